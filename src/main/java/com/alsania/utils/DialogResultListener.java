/*
 * Callback for the outcome of a dialog. NoticeDialog reports true only for its left button.
 */
package com.alsania.utils;

public interface DialogResultListener {
	public void onResult(boolean isSucceed);
}
