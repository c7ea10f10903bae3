/*
 * Stand-in for the payment provider's billing service that the magazine part's BuyActivity hands
 * its signed order to. No billing service is available here, so every order comes back unpaid.
 */
package com.payment.billing;

import android.app.Activity;

public class BillingService {

	public interface PayCallback {
		void onPayResult(boolean paid, String message);
	}

	/** Submits the order text and reports the outcome on the UI thread. */
	public static void pay(final Activity activity, String orderJson, final PayCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(false, "支付服务不可用，订单未支付");
			}
		});
	}
}
