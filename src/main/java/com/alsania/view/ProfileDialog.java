/*
 * A Dialog built with a theme the caller gives; its constructor casts the context to
 * ProfileActivity and keeps it, so any other context fails with a ClassCastException. dismiss only
 * calls Dialog's own dismiss.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.ui.ProfileActivity;

/**
 * 详情对话框控件
 */

public class ProfileDialog extends Dialog{

    private ProfileActivity profileActivity;

    public ProfileDialog(Context context, int layoutRes) {
        super(context,layoutRes);
        profileActivity = (ProfileActivity)context;
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
}
