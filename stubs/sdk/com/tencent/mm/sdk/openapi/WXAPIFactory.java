// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no Weixin
// client on this device: the API reports it as not installed, so sign-in, share and pay stop
// before sending anything. A test may call setTestClient to report an installed client; requests
// sent to it are taken and never answered, so nothing is paid. Only when a test also sets a
// sign-in answer (setTestAuthResult) does a sign-in request get answered, as the Weixin client
// answers: by starting the app's wxapi.WXEntryActivity with the answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static boolean testInstalled;
	private static int testSupportApi;
	private static BaseReq lastRequest;
	private static SendAuth.Resp testAuthResult;

	/** Tests only: report an installed Weixin client with the given supported API level. */
	public static void setTestClient(boolean installed, int supportApi) {
		testInstalled = installed;
		testSupportApi = supportApi;
		lastRequest = null;
		testAuthResult = null;
	}

	/** Tests only: the answer the installed client gives the next sign-in requests. */
	public static void setTestAuthResult(SendAuth.Resp resp) {
		testAuthResult = resp;
	}

	/** Tests only: the last request the installed client was sent (since setTestClient). */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}

	/**
	 * appId and checkSignature are ignored, unlike the SDK, which ties the handle to the app id.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new ClientApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new ClientApi(context);
	}

	private static class ClientApi implements IWXAPI {

		private final Context context;

		ClientApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return testInstalled;
		}

		@Override
		public void unregisterApp() {
		}

		@Override
		public boolean isWXAppInstalled() {
			// This returns only the test flag, false by default, where the SDK looks for the
			// installed Weixin client.
			return testInstalled;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return testInstalled && testSupportApi > 0;
		}

		@Override
		public int getWXAppSupportAPI() {
			return testInstalled ? testSupportApi : 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (testInstalled) {
				lastRequest = req;
				if (req instanceof SendAuth.Req && testAuthResult != null) {
					Bundle answer = new Bundle();
					testAuthResult.state = ((SendAuth.Req) req).state;
					testAuthResult.toBundle(answer);
					String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
					context.startActivity(new Intent().setClassName(context.getPackageName(), entry)
							.putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
			return testInstalled;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Any extras become a sign-in answer for onResp; the SDK picks onReq or onResp by
			// message type.
			if (intent.getExtras() == null) {
				return false;
			}
			handler.onResp(new SendAuth.Resp(intent.getExtras()));
			return true;
		}
	}
}
