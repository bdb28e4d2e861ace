// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelbase): the base of every answer the Weixin client sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only two of the SDK's error codes are declared here.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
