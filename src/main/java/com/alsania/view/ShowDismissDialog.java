/*
 * Every dismissal of this dialog first calls toggleGiftPanel(true) on the fragment passed in, then
 * closes the window through Dialog.dismiss(), so the fragment is updated before the window goes.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.show.chat.ShowBottomFragment;

public class ShowDismissDialog extends Dialog {
    private ShowBottomFragment callback;

    public ShowDismissDialog(Context context, int style,
                             ShowBottomFragment callback) {
        super(context, style);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        callback.toggleGiftPanel(true);
        super.dismiss();
    }
}
