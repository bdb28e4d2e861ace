/*
 * Builds, shows and controls one Android Dialog around a view the caller supplies. Each show
 * method creates a new Dialog, copies onto it the cancelable flag, the outside-touch flag and a
 * cancel listener if one is held, sizes the view against the display width, and shows it. The new
 * dialog replaces the previous one in the dialog field, and isShowing, dismiss and cancel act on
 * that latest one. setCancelable and setCanceledOnTouchOutside only affect dialogs built after
 * they are called.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.hailang.ui.R;

public class BaseDialog {
    /**
     * Latest dialog built by a show method; null until the first show call, and replaced by each
     * later one.
     */
    private Dialog dialog;
    private View contentView;
    /**
     * Defaults to true, so a touch outside the window closes the dialog unless this is changed
     * before showing.
     */
    private boolean canceledOnTouchOutside = true;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Defaults to false; it is read only when a show method builds a dialog.
     */
    private boolean cancelable = false;


    public Dialog showDialog(Context contxt, View view, float width, int gravity) {

        // Passing -100 for both layout sizes leaves the window layout alone, and passing 0 for
        // animations keeps the style's default animation.
        return showDialog(contxt, view, width, gravity, -100, -100, 0);
    }

    /**
     * @param view       View
     * @param width      float
     * @param gravity    int
     * @param animations int
     */
    public Dialog showDialog(Context contxt, View view, float width, int gravity, int animations) {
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
    public Dialog showDialog(Context contxt, View view, float width, int gravity, int layoutWidth, int layoutHeight, int animations) {
        contentView = view;
        // Uses the transparent dialog style; the eight-argument overload takes the style from the
        // caller instead.
        dialog = new Dialog(contxt, R.style.dialog_transparent);
        dialog.setCancelable(cancelable);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        // The minimum width is a fraction of the default display width. For example, a 1080-pixel
        // display and a width of 0.8 give (int) 864.0, so the view is at least 864 pixels wide.
        view.setMinimumWidth((int) (dialog.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * width));
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        if (animations != 0) {
            dialog.getWindow().setWindowAnimations(animations);
        }
        // setLayout runs only when both sizes differ from -100; giving one real size with -100 for
        // the other leaves the layout unchanged.
        if (layoutWidth != -100 && layoutHeight != -100) {
            dialog.getWindow().setLayout(layoutWidth, layoutHeight);
        }
        // This runs after setCancelable, and when it is true Android also makes the dialog
        // cancelable, so the default true overrides a false cancelable flag.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * @param view         View
     * @param width        float
     * @param gravity      int
     * @param layoutWidth  显示的Dialog的宽度
     * @param layoutHeight 显示的Dialog的高度
     * @param animations   int
     * @param style        dialog的样式
     */
    public Dialog showDialog(Context contxt, View view, float width, int gravity, int layoutWidth, int layoutHeight, int animations, int style) {
        contentView = view;
        dialog = new Dialog(contxt, style);
        dialog.setCancelable(cancelable);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        view.setMinimumWidth((int) (dialog.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * width));
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        if (animations != 0) {
            dialog.getWindow().setWindowAnimations(animations);
        }
        if (layoutWidth != -100 && layoutHeight != -100) {
            dialog.getWindow().setLayout(layoutWidth, layoutHeight);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * 设置点击Dialog外是否消失,true 点击消失，false 点击不消失
     *
     * @param canceledOnTouchOutside
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * @return true showing,false no show
     */
    public boolean isShowing() {
        // Returns false before any show call, because dialog is still null then.
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * @param view         View
     * @param width        float
     * @param gravity      int
     * @param layoutWidth  显示的Dialog的宽度
     * @param layoutHeight 显示的Dialog的高度
     * @param animations   int
     */
    public Dialog showDefaultDialog(Context contxt, View view, float width, int gravity, int layoutWidth, int layoutHeight, int animations) {
        contentView = view;

        // Same steps as showDialog, but with the plain dialog style instead of the transparent
        // one.
        dialog = new Dialog(contxt, R.style.dialog);
        dialog.setCancelable(cancelable);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        view.setMinimumWidth((int) (dialog.getWindow().getWindowManager()
                .getDefaultDisplay().getWidth() * width));
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        if (animations != 0) {
            dialog.getWindow().setWindowAnimations(animations);
        }
        if (layoutWidth != -100 && layoutHeight != -100) {
            dialog.getWindow().setLayout(layoutWidth, layoutHeight);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        // Only a dialog still on screen is dismissed, so a second call does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCancelable(boolean flag) {
        cancelable = flag;
    }

    public void cancel() {
        // Unlike dismiss, cancel also fires the cancel listener that was attached at show time.
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public View getContentView() {
        // The view from the latest show call, or null before any show call.
        return contentView;
    }

}
