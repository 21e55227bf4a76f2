/*
 * Sends a purchase request to a payment provider and, for Google Play, runs it as a chain of
 * asynchronous billing callbacks: connect, look up the in-app product, open the purchase screen,
 * then wait for the purchase update. Each purchase builds its own BillingClient, which the nested
 * listeners share. Results go back through the caller's payListener, as onPaySuccess with the
 * purchase JSON or onPayFail with a message.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Arrays;
import java.util.List;

public class SdkPayManager {
	
	private SdkPayManager() {
	}
	
	/**
	 * Single private class, preventing multi-threaded creation.
	 */
	private static class holder{
		/**
		 * Built when getInstance first loads holder; the JVM initializes a class once, so every
		 * caller gets the same object.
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
		// Any other type code fails at once, before any billing client is built.
		if(type == SdkType.Google_Play){
			GooglePlayPay(act, strShopId, strOrder, callback);
		}else{
			callback.onPayFail("Unsupported payment type: " + type);
		}
	}

	/**
	 * Connects to Google Play, looks up the in-app item and opens its purchase flow. Only a purchase
	 * that Google Play reports as PURCHASED reaches onPaySuccess; every other answer is a failure.
	 */
	private void GooglePlayPay(final Activity act,final String strShopId,final String strOrder,final payListener callback){
		// A one-slot array lets the anonymous listeners reach the client, which is assigned only
		// after the purchase listener has been created.
		final BillingClient[] client = new BillingClient[1];
		client[0] = BillingClient.newBuilder(act).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
				// The purchase update ends this attempt, so the connection is closed before
				// success or failure is decided.
				client[0].endConnection();
				if(result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
					for(Purchase purchase : purchases) {
						// The product check stops a purchase of some other item in the same update
						// from counting as this item's success.
						if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(strShopId)) {
							callback.onPaySuccess(purchase.getOriginalJson());
							return;
						}
					}
				}
				callback.onPayFail("Purchase not completed: " + result.getResponseCode() + " " + result.getDebugMessage());
			}
		}).build();
		client[0].startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if(result.getResponseCode() != BillingResponseCode.OK) {
					client[0].endConnection();
					callback.onPayFail(result.getResponseCode() + " " + result.getDebugMessage());
					return;
				}
				QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(
						QueryProductDetailsParams.Product.newBuilder().setProductId(strShopId).setProductType(ProductType.INAPP).build())).build();
				client[0].queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
						// The isEmpty check guards details.get(0) below, so an unmatched product
						// id fails here.
						if(result.getResponseCode() != BillingResponseCode.OK || details.isEmpty()) {
							client[0].endConnection();
							callback.onPayFail("Item " + strShopId + " not found: " + result.getDebugMessage());
							return;
						}
						// strOrder is attached to the purchase as its account id, and only the
						// first returned product detail is used.
						BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(strOrder).setProductDetailsParamsList(Arrays.asList(
								BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build();
						// An OK launch only means the purchase screen opened; the outcome arrives
						// later in onPurchasesUpdated, so the connection stays open.
						BillingResult launch = client[0].launchBillingFlow(act, flowParams);
						if(launch.getResponseCode() != BillingResponseCode.OK) {
							client[0].endConnection();
							callback.onPayFail(launch.getResponseCode() + " " + launch.getDebugMessage());
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				// A dropped connection is reported as a failure, and no reconnect is attempted.
				callback.onPayFail("Billing service disconnected");
			}
		});
	}
}
