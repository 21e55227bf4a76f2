/*
 * Two callbacks, one for each way a started payment can end.
 */
package org.cocos2dx.javascript;

/**
 * Receives the outcome of a payment started by SdkPayManager.PaySdkStartByType: the completed
 * purchase as Google Play reports it (its JSON), or the reason of a failure.
 */
public interface payListener {
	void onPaySuccess(String purchaseJson);
	void onPayFail(String reason);
}
