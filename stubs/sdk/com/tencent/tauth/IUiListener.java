// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the listener that login and share calls report to.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
