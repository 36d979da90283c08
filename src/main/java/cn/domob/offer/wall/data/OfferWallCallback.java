package cn.domob.offer.wall.data;

/**
 * OfferWallView状态变化的回调
 */
public interface OfferWallCallback {
	/**
	 * 此方法表示已经和OfferWallView绑定
	 */
	public void onViewAttached(OfferWallView view);

	/**
	 * 此方法表示已经和OfferWallView解绑定
	 */
	public void onViewDetached(OfferWallView view);

	/**
	 * 此方法表示OfferWallView加载offer成功
	 * 
	 * @param view
	 *            加载offer的OfferWallView
	 */
	public void onOfferLoaded(OfferWallView view);

	/**
	 * 此方法表示OfferWallView加载offer失败
	 * 
	 * @param view
	 *            加载offer的OfferWallView
	 */
	public void onOfferFailed(OfferWallView view);

}
