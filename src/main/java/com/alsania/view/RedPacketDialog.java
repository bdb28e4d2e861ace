package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.show.chat.ShowChatFragment;

/**
 * 功能:发红包弹框
 */
public class RedPacketDialog extends Dialog{
    private ShowChatFragment callback;

    public RedPacketDialog(Context context, int theme, ShowChatFragment callback) {
        super(context, theme);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Every dismissal first lets the chat fragment open the next send-packet popup.
        callback.resetTalentPopup();
        super.dismiss();
    }
}
