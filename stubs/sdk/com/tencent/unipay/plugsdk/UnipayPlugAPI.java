// Stand-in for the Tencent Unipay plug-in SDK (com.tencent.unipay.plugsdk.UnipayPlugAPI). Billing
// answers unpaid: each save call reports result code -1 (not paid) to the callback at once, unless
// a test set another code with setTestResultCode.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;

public class UnipayPlugAPI {

	private static int testResultCode = -1;

	private IUnipayServiceCallBack callBack;

	/** Tests only: the result code the next payments report; 0 is paid. */
	public static void setTestResultCode(int resultCode) {
		testResultCode = resultCode;
	}

	public UnipayPlugAPI(Context context) {
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	public void bindUnipayService() {
	}

	public void unbindUnipayService() {
	}

	public void setEnv(String env) {
	}

	public void setOfferId(String offerId) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
			byte[] resData) throws RemoteException {
		report(acctType);
	}

	public void SaveGoods(String userId, String userKey, String sessionId, String sessionType, String zoneId,
			String pf, String pfKey, String tokenUrl, byte[] resData, String extra) throws RemoteException {
		report("goods");
	}

	private void report(String saveType) throws RemoteException {
		if (callBack != null) {
			callBack.UnipayCallBack(testResultCode, 0, testResultCode == 0 ? 0 : -1, testResultCode == 0 ? 0 : -1,
					0, testResultCode == 0 ? "paid" : "not paid", saveType);
		}
	}
}
