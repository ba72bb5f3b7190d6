package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment service, which can't be had here. No payment is made: every
 * order is answered unpaid, in Alipay's result form.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Called off the main thread, as the real service is. */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={unpaid: no payment service here};result={}";
	}
}
