package org.cocos2dx.javascript;

/**
 * Receives the outcome of a payment started by SdkPayManager.PaySdkStartByType.
 */
public interface payListener {
	void onPaySuccess(String strOrder);
	void onPayFail(String reason);
}
