// Stand-in for the Tencent Unipay plug-in SDK (com.tencent.unipay.plugsdk.IUnipayServiceCallBack):
// the pay result callback, implemented by extending Stub.
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBack {

	void UnipayCallBack(int resultCode, int payChannel, int payState, int provideState, int saveAmt,
			String resultMsg, String saveType) throws RemoteException;

	void UnipayNeedLogin() throws RemoteException;

	abstract class Stub implements IUnipayServiceCallBack {
	}
}
