/*
 * A dialog whose dismiss() override calls the activity's recyclePacket() and never calls
 * Dialog.dismiss(); closeWithoutCallback() is the method that actually closes the window.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.ui.show.AudioShowActivity;

public class AudioShowCloseDialog extends Dialog {
    private AudioShowActivity activity;

    public AudioShowCloseDialog(Context context, int style, AudioShowActivity activity) {
        super(context, style);
        this.activity = activity;
    }

    public void closeWithoutCallback() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        this.activity.recyclePacket();
    }
}
