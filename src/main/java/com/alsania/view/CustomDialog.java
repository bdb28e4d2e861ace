/*
 * A BaseDialog whose seven-argument showDialog builds a ShowDismissDialog tied to a
 * ShowBottomFragment host, instead of a plain Dialog. It keeps its own copies of the dialog, the
 * content view and the flags, and every overridden method reads or writes only those copies. The
 * eight-argument showDialog and showDefaultDialog are inherited unchanged, so they still use
 * BaseDialog's own fields, which the setters here never touch.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.hailang.ui.R;
import com.alsania.show.chat.ShowBottomFragment;

@SuppressLint("NewApi")
public class CustomDialog extends BaseDialog {
    private ShowDismissDialog dialog2;
    private View contentView2;
    private boolean canceledOnTouchOutside2 = true;
    private DialogInterface.OnCancelListener cancelListener2;
    private boolean cancelable2 = false;
    /**
     * The fragment passed to every ShowDismissDialog this class builds.
     */
    private ShowBottomFragment host;

    public CustomDialog(ShowBottomFragment host) {
        this.host = host;
    }

    @Override
    public Dialog showDialog(Context contxt, View view, float width,
                             int gravity) {

        // Dynamic dispatch sends this call to the seven-argument override in this class, not to
        // BaseDialog's version.
        return showDialog(contxt, view, width, gravity, -100, -100, 0);
    }

    /**
     * @param view       View
     * @param width      float
     * @param gravity    int
     * @param animations int
     */
    @Override
    public Dialog showDialog(Context contxt, View view, float width,
                             int gravity, int animations) {
        return showDialog(contxt, view, width, gravity, -100, -100, animations);
    }

    /**
     * @param view         View
     * @param width        float
     * @param gravity      int
     * @param layoutWidth  显示的Dialog的宽度
     * @param layoutHeight 显示的Dialog的高度
     * @param animations   int
     */
    @SuppressLint("NewApi")
    @Override
    public Dialog showDialog(Context contxt, View view, float width,
                             int gravity, int layoutWidth, int layoutHeight, int animations) {
        contentView2 = view;
        // Built with the plain dialog style and the host fragment.
        dialog2 = new ShowDismissDialog(contxt,
                R.style.dialog, host);
        dialog2.setCancelable(cancelable2);
        if (cancelListener2 != null)
            dialog2.setOnCancelListener(cancelListener2);
        view.setMinimumWidth((int) (dialog2.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * width));
        dialog2.setContentView(view);
        dialog2.getWindow().setGravity(gravity);
        if (animations != 0) {
            dialog2.getWindow().setWindowAnimations(animations);
        }
        if (layoutWidth != -100 && layoutHeight != -100) {
            dialog2.getWindow().setLayout(layoutWidth, layoutHeight);
        }
        // When canceledOnTouchOutside2 is true, its default, Android also makes the dialog
        // cancelable, which overrides cancelable2 = false.
        dialog2.setCanceledOnTouchOutside(canceledOnTouchOutside2);
        dialog2.show();
        return dialog2;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Call this only after a show call, because dialog2 is null before then. A later show call
        // builds a new dialog that does not have this listener.
        dialog2.setOnDismissListener(listener);
    }

    /**
     * 设置点击Dialog外是否消失,true 点击消失，false 点击不消失
     *
     * @param canceledOnTouchOutside
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Writes only the local flag, so the inherited show methods keep BaseDialog's own setting.
        this.canceledOnTouchOutside2 = canceledOnTouchOutside;
    }

    /**
     * @return true showing,false no show
     */
    @Override
    public boolean isShowing() {
        if (dialog2 != null && dialog2.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (dialog2.isShowing()) {
            dialog2.dismiss();
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable2 = flag;
    }

    @Override
    public void cancel() {
        if (dialog2.isShowing()) {
            dialog2.cancel();
        }
    }

    @Override
    public View getContentView() {
        // Returns the view from this class's showDialog, not one passed through the inherited show
        // methods.
        return contentView2;
    }
}
