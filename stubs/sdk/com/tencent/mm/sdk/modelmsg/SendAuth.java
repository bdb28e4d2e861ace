// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in request.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		public Req() {
		}

		public Req(Bundle bundle) {
		}
	}
}
