// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): sign-in and Qzone share.
// There is no QQ client here, so nobody signs in on their own: login and shareToQzone report
// onCancel unless a test set a result with setTestLoginResult / setTestShareResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	private static JSONObject testLoginResult;
	private static JSONObject testShareResult;
	private static Bundle lastShareParams;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Tests only: the reply the next logins give (openid, access_token, expires_in ...); null cancels. */
	public static void setTestLoginResult(JSONObject result) {
		testLoginResult = result;
	}

	/** Tests only: the reply the next Qzone shares give; null cancels (and forgets the last share). */
	public static void setTestShareResult(JSONObject result) {
		testShareResult = result;
		lastShareParams = null;
	}

	/** Tests only: what the last Qzone share was given. */
	public static Bundle getLastShareParams() {
		return lastShareParams;
	}

	/**
	 * This answers at once with no QQ client or web page, where the SDK opens a sign-in screen.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (testLoginResult != null) {
			listener.onComplete(testLoginResult);
		} else {
			listener.onCancel();
		}
	}

	/**
	 * This is empty here; the SDK's logout clears the signed-in session.
	 */
	public void logout(Context context) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		if (testShareResult != null) {
			listener.onComplete(testShareResult);
		} else {
			listener.onCancel();
		}
	}

	/** The stand-in answers at once, so no activity result is pending. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
