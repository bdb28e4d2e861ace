// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): takes what the Weixin client sends the app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
