/*
 * Gives an app one object for the offer wall. Each action method forwards to an
 * OfferWallController built in the constructor and passes the listener most recently set for that
 * action. A listener therefore has to be set before its action is called, or the controller
 * receives null. The endpoint is static, so every manager instance shares it.
 */
package cn.domob.offer.wall.data;

import android.content.Context;

public class DomobOfferWallManager
{

	/**
	 * Null until setEndpoint is called.
	 */
	private static String mAdUrl = null;
	OfferWallController mOfferWallController;
	AddWallListener mAddWallListener;
	CheckPointsListener mCheckPointsListener;
	ConsumeListener mConsumeListener;
	
	// 带有userid的构造
	public DomobOfferWallManager(Context context,String publisherID, String userID)
	{
		mOfferWallController = new OfferWallController(context,publisherID,userID);
	}
	
	// 不带userid的构造
	public DomobOfferWallManager(Context context,String publisherID)
	{
		// Delegates to the full constructor with a null userID.
		this(context, publisherID,null);
	}
	

	public void setAddWallListener(AddWallListener addWallListener)
	{
		this.mAddWallListener = addWallListener;
	}

	public void loadOfferWall()
	{
		mOfferWallController.requestAddWall(mAddWallListener);
	}
	
	public void setCheckPointsListener(CheckPointsListener checkPointsListener)
	{
		this.mCheckPointsListener = checkPointsListener;
	}

	public void checkPoints()
	{
		mOfferWallController.checkPoints(mCheckPointsListener);
	}

	public void setConsumeListener(ConsumeListener consumeListener)
	{
		this.mConsumeListener = consumeListener;
	}

	public	void consumePoints(int consumePoint)
	{
		// The point count is passed as its decimal string, so 50 becomes "50".
		mOfferWallController.consumePoints(mConsumeListener,""+consumePoint);
	}


	public interface AddWallListener
	{
		public void onAddWallSucess();

		public void onAddWallFailed(DomobOfferWallErrorInfo status);

		public void onAddWallClose();
	}
	public interface ConsumeListener
	{
		
		public void onConsumeSucess(int totalPoint, int consumePoint,ConsumeStatus status);

		public void onConsumeFailed(DomobOfferWallErrorInfo status);
	}
	
	/**
	 * Sets the ad url endpoint string.
	 */
	public static void setEndpoint(String adurl)
	{
		mAdUrl = adurl;
	}
	
	/**
	 * get ad url endpoint string
	 */
	public static String getEndpoint()
	{
		return mAdUrl;
	}
	

	public interface CheckPointsListener
	{
		public void onCheckPointsSucess(int points, int count);

		public void onCheckPointsFailed(DomobOfferWallErrorInfo status);
	}

	public enum ConsumeStatus
	{
		NONE, SUCCEED, OUT_OF_POINT, ORDER_REPEAT
	}

}
