package org.cocos2dx.javascript;

import android.app.Activity;

public class SdkPayManager {
	
	private SdkPayManager() {
	}
	
	/**
	 * Single private class, preventing multi-threaded creation.
	 */
	private static class holder{
		/**
		 * Built on the first getInstance call, when holder is loaded; class initialization runs
		 * once, so no locking is needed.
		 */
		private static final SdkPayManager INSTANCE = new SdkPayManager();
	}
	
	public static final SdkPayManager getInstance() {
		return holder.INSTANCE;
	}

	/**
	 * Start the payment process
	 * 
	 * @param act App activity
	 * @param strShopId Item ID
	 * @param type Payment service provider
	 */
	public void PaySdkStartByType(final Activity act,String strShopId,String strOrder,final int type,final payListener callback){
	}
}
