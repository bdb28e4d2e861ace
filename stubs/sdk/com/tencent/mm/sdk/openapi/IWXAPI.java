// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.openapi.IWXAPI): the handle to the Weixin client.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Hands the answer that the Weixin client started the app's entry screen with to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
