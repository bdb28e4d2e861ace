// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no Weixin
// client on this device: the API reports it as not installed, so sign-in, share and pay stop
// before sending anything. A test may call setTestClient to report an installed client; requests
// sent to it are taken and never answered, so nobody signs in and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static boolean testInstalled;
	private static int testSupportApi;
	private static BaseReq lastRequest;

	/** Tests only: report an installed Weixin client with the given supported API level. */
	public static void setTestClient(boolean installed, int supportApi) {
		testInstalled = installed;
		testSupportApi = supportApi;
		lastRequest = null;
	}

	/** Tests only: the last request the installed client was sent (since setTestClient). */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new ClientApi();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new ClientApi();
	}

	private static class ClientApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return testInstalled;
		}

		@Override
		public void unregisterApp() {
		}

		@Override
		public boolean isWXAppInstalled() {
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
			}
			return testInstalled;
		}
	}
}
