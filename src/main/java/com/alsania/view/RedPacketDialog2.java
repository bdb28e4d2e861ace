/*
 * A Dialog that tells the chat fragment to reset its gift popup each time it is dismissed, before
 * the normal dismissal runs.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.show.chat.ShowChatFragment;

public class RedPacketDialog2 extends Dialog {
	
	private ShowChatFragment callback;
	
	public RedPacketDialog2(Context context, int theme, ShowChatFragment callback) {
		super(context, theme);
		this.callback = callback;
	}
	
	@Override
	public void dismiss() {
		callback.resetGiftPopup();
		super.dismiss();
	}

}
