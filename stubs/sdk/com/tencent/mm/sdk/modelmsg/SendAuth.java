// Stand-in for the Weixin open SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in request.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;

		public Req() {
		}

		/**
		 * This constructor ignores the bundle, unlike the SDK, which reads the request from it.
		 */
		public Req(Bundle bundle) {
		}
	}

	/** The answer to a sign-in: a code for Weixin's token service, and the request's state. */
	public static class Resp extends BaseResp {

		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("errCode");
			code = bundle.getString("code");
			state = bundle.getString("state");
		}

		public void toBundle(Bundle bundle) {
			bundle.putInt("errCode", errCode);
			bundle.putString("code", code);
			bundle.putString("state", state);
		}
	}
}
