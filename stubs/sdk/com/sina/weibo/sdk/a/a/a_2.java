// Stand-in for the Weibo SDK's SSO handler (obfuscated name com.sina.weibo.sdk.a.a.a_2, kept as
// the code calls it). There is no Weibo client here, so nobody signs in on their own: authorize
// reports onCancel unless a test set a result with setTestResult. It answers at once, so
// a(requestCode, resultCode, data), the activity-result hook, has nothing pending.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class a_2 {

	/** What an authorization reports. onComplete gets "uid", "access_token" and "expires_in" (seconds). */
	public interface Listener {

		void onComplete(Bundle values);

		void onCancel();
	}

	private static Bundle testResult;

	/** Tests only: the values the next authorizations give; null cancels. */
	public static void setTestResult(Bundle values) {
		testResult = values;
	}

	public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
	}

	public void authorize(Listener listener) {
		if (testResult != null) {
			listener.onComplete(testResult);
		} else {
			listener.onCancel();
		}
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}
}
