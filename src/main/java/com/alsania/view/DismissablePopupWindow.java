/*
 * A PopupWindow that, when built with notifyOnDismiss set to true, calls resetChangePersonArrow on
 * a ShowChatFragment every time it is dismissed, before the window itself closes.
 */
package com.alsania.view;

import android.view.View;
import android.widget.PopupWindow;

import com.alsania.show.chat.ShowChatFragment;

// 设置可以监听Dismiss的PopupWindow
public class DismissablePopupWindow extends PopupWindow {

    /**
     * Must not be null when notifyOnDismiss is true, because dismiss calls it without a check.
     */
    private ShowChatFragment dismissListener;

    private boolean notifyOnDismiss;

    public DismissablePopupWindow(View contentView, int width, int height,
                                  ShowChatFragment dismissListener, boolean notifyOnDismiss) {
        super(contentView, width, height);
        this.dismissListener = dismissListener;
        this.notifyOnDismiss = notifyOnDismiss;
    }

    @Override
    public void dismiss() {
        // The fragment is told before super.dismiss runs, so the popup is still showing at that
        // moment.
        if (notifyOnDismiss) {
            dismissListener.resetChangePersonArrow();
        }
        super.dismiss();
    }

}
