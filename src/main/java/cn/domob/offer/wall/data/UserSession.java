package cn.domob.offer.wall.data;

/**
 * Static holders shared by the whole process. Both values stay null until set, and OfferWallClient
 * leaves out ipb and userid while they are null or empty.
 */
public class UserSession {
	
	private static String userId;
	private static String publisherId;

	/**
	 * 设置Publisher ID.
	 *
	 * @param id Offer Wall Publisher ID
	 */
	static void setPublisherId(final String id) {
		publisherId = id;

	}

	/**
	 * 获取Publiser Id.
	 *
	 * @return Publiser Id
	 */
	static String getPublisherId() {
		return publisherId;
	}
	
	/**
	 * 获取账户的userId
	 * 
	 * @return 账户的userId
	 */
	public static  String getUserId(){
		
		return userId;
	}
	
	/**
	 * 设置账户的userId
	 * 
	 * @param id 账户的userId
	 */
	public static void setUserId(final String id){
		
		userId = id;
	}
}
