// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Billing answers unpaid: pay() returns
// the user-cancelled result (resultStatus 6001) unless a test set another with setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={cancelled};result={}";

	private static String testResult;

	/** Tests only: the result string the next payments return; null restores the cancel answer. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores orderInfo and returns at once; the SDK blocks while the user pays.
	 */
	public String pay(String orderInfo) {
		return testResult != null ? testResult : CANCELLED;
	}
}
