// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelbase): the base of every request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
