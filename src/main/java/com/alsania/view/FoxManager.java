/*
 * Shows a draggable, animated overlay in its own window through WindowManager and, when it is
 * tapped, a dialog listing the stored messages of the logged-in user. One instance is kept in a
 * static field, built from the first context and shareHandler given to getInstance(); later
 * arguments are ignored. showFox() must run before toggleAnimation() or hideFox(), since it
 * creates floatView and the window layout, and isFoxShown records whether that view is attached.
 * Drag positions are saved through LoginInfoStore and read back on the next showFox(). The context
 * is cast to ShowselfService when the dialog opens, so it must be that service.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hailang.ui.R;
import com.alsania.adapter.FoxDialogAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ActivityGroup;
import com.alsania.model.UserInfo;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;

import java.util.List;

public class FoxManager {
    private static WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private RelativeLayout floatView;
    private ImageView foxTail;
    private int screenWidth;
    /**
     * Public and static; isFoxShowing() returns it.
     */
    public static boolean isFoxShown;
    private Context context;
    /**
     * Set once a drag passes the 5 px threshold; onTouch() returns it, so a drag is consumed and
     * not also taken as a tap.
     */
    boolean moved;
    private static FoxManager instance;
    private Dialog listDialog;
    private ListView messageList;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private RelativeLayout listWrap;
    /**
     * Taps counted by registerTap(); reset when the overlay is shown or hidden.
     */
    private int tapCount;
    private com.sina.weibo.sdk.a.a.a_2 shareHandler;
    private List<ActivityGroup> messages;
    private FoxDialogAdapter messageAdapter;
    private LoginInfoStore prefs;
    /**
     * Picks which of the two tail animations toggleAnimation() starts next.
     */
    boolean animFrame;

    public static FoxManager getInstance(Context context,
                                         com.sina.weibo.sdk.a.a.a_2 shareHandler) {
        if (instance == null) {
            instance = new FoxManager(context, shareHandler);
        }
        return instance;
    }

    private FoxManager(Context context, com.sina.weibo.sdk.a.a.a_2 shareHandler) {
        this.context = context;
        this.shareHandler = shareHandler;
        prefs = LoginInfoStore.getInstance();
    }

    public static FoxManager peekInstance() {
        return instance;
    }

    public static boolean isFoxShowing() {
        return isFoxShown;
    }

    /**
     * Each call inflates and attaches a new overlay view with a new layout, so it is paired with
     * hideFox(), which removes it.
     */
    public void showFox() {
        tapCount = 0;
        floatView = (RelativeLayout) View.inflate(context,
                R.layout.foxdialog, null);
        foxTail = (ImageView) floatView.findViewById(R.id.iv_fox_tail);
        foxTail.setOnClickListener(new FoxClickListener());
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        windowParams = new WindowManager.LayoutParams();
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE leaves key input to the window behind the overlay; TRANSLUCENT lets
        // its transparent parts show through.
        windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        // 位置以 "x#y" 的格式保存
        String fposition = prefs.getFoxPosition();
        // With no saved position the overlay starts at x = -screen width and y = -150; a saved
        // "120#-40" gives x 120 and y -40.
        if (fposition == null) {
            windowParams.x = -screenWidth;
            windowParams.y = -150;
        } else {
            windowParams.x = Integer.parseInt(fposition.split("#")[0]);
            windowParams.y = Integer.parseInt(fposition.split("#")[1]);
        }

        windowManager.addView(floatView, windowParams);
        isFoxShown = true;
        toggleAnimation();
        foxTail.setOnTouchListener(new FoxTouchListener());
    }

    /**
     * Alternates the tail background between two animations on each call, starting with
     * fox_animation; the background must be an AnimationDrawable for the cast and start().
     */
    public void toggleAnimation() {
        if (animFrame) {
            foxTail.setBackgroundResource(R.drawable.fox_animation2);
            animFrame = false;
        } else {
            foxTail.setBackgroundResource(R.drawable.fox_animation);
            animFrame = true;
        }
        AnimationDrawable anim = (AnimationDrawable) foxTail.getBackground();
        anim.start();
    }

    /**
     * Closes the message dialog first, then detaches the overlay; a call while hidden does
     * nothing.
     */
    public void hideFox() {
        if (isFoxShown) {
            if (listDialog != null && listDialog.isShowing()) {
                listDialog.dismiss();
            }
            windowManager.removeView(floatView);
            isFoxShown = false;
            tapCount = 0;
        }
    }

    /**
     * Returns true on every second call and then counts again: successive calls return false,
     * true, false, true.
     */
    public boolean registerTap() {
        ++tapCount;
        if (tapCount == 2) {
            tapCount = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the message dialog unless one is already showing; with no stored messages for the user
     * it hides the overlay instead.
     */
    private void showMessageDialog() {
        if (listDialog == null || !listDialog.isShowing()) {
            FoxMessageDao messageDao = FoxMessageDao.getInstance();
            UserInfo info = AppPrefs.getUserInfo(context);
            int count = messageDao.getFoxMessageCount(info.getUserId());
            if (count <= 0) {
                hideFox();
            } else {
                try {

                    listDialog = new Dialog(context, R.style.dialog);
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.fox_list_dialog, null);
                    messageList = (ListView) view
                            .findViewById(R.id.lv_fox_dialog_messages);
                    leftBtn = (ImageView) view.findViewById(R.id.iv_left_btn);
                    rightBtn = (ImageView) view.findViewById(R.id.iv_right_btn);
                    listWrap = (RelativeLayout) view
                            .findViewById(R.id.rl_wrap_listview);

                    ((ShowselfService) context).pushId = info.getUserId();
                    messages = messageDao.getAllFoxMessages(info.getUserId());
                    messageAdapter = new FoxDialogAdapter(context, messages,
                            this, listDialog, shareHandler);
                    messageList.setAdapter(messageAdapter);
                    // The list area is 65dp per message, capped at 325dp, five rows; three
                    // messages give 195dp. The params are applied to the root view of the dialog
                    // layout.
                    if (messages.size() > 5) {
                        ViewGroup.LayoutParams params = listWrap.getLayoutParams();
                        params.height = DensityUtils.dip2px(context, 325);
                        view.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = listWrap.getLayoutParams();
                        params.height = DensityUtils.dip2px(context, 65)
                                * messages.size();
                        view.setLayoutParams(params);

                    }
                    leftBtn.setOnClickListener(new FoxClickListener());
                    rightBtn.setOnClickListener(new FoxClickListener());
                    listDialog.setContentView(view);
                    listDialog.setCancelable(true);
                    // Of the two setType() calls the second, TYPE_SYSTEM_ALERT, is the type in
                    // effect when show() runs.
                    listDialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                    listDialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    listDialog.show();
                    WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();
                    Display d = ((WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    // Full display width in portrait and half in landscape: a 1920x1080 display
                    // gives a width of 960.
                    if (d.getHeight() > d.getWidth()) {
                        p.width = (int) (d.getWidth() * 1.0);
                    } else {
                        p.width = (int) (d.getWidth() * 0.5);
                    }
                    listDialog.getWindow().setAttributes(p);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Serves the tail and both dialog buttons; the button ids exist only in the dialog layout, so
     * listDialog is set whenever they fire.
     */
    private class FoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_fox_tail:
                    showMessageDialog();
                    break;
                case R.id.iv_left_btn:
                    // The home screen is started from the app's current activity, not from the
                    // stored context.
                    Intent homeIntent = new Intent(
                            ShowSelfApp.getInstance().getCurrentActivity(),
                            HomeActivity.class);
                    ShowSelfApp.getInstance().getCurrentActivity()
                            .startActivity(homeIntent);
                    listDialog.dismiss();
                    break;
                case R.id.iv_right_btn:
                    listDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * With unread messages left only the dialog closes and the overlay stays; with none the
     * overlay is hidden as well.
     */
    public void refreshUnread() {
        UserInfo info = AppPrefs.getUserInfo(context);
        boolean isUnread = FoxMessageDao.getInstance().getFoxMessageCount(
                info.getUserId()) > 0;
        if (isUnread) {
            if (listDialog != null) {
                listDialog.dismiss();
            }
        } else {
            instance.hideFox();
        }
    }

    /**
     * Moves the overlay window with the finger once it has travelled 5 px and saves the position
     * when the gesture ends.
     */
    private class FoxTouchListener implements View.OnTouchListener {
        int downX;
        int downY;

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) me.getRawX();
                    downY = (int) me.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_UP:
                    prefs.setFoxPosition(windowParams.x, windowParams.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newX = (int) me.getRawX();
                    int newY = (int) me.getRawY();
                    int xMove = newX - downX;
                    int yMove = newY - downY;
                    // Until the threshold is passed the distance is measured from the down point:
                    // after a down at (100, 200), a move to (103, 202) is ignored, and a move to
                    // (106, 200) gives 6 px, sets moved and shifts x by 6.
                    if (!moved) {
                        moved = Math.abs(xMove) >= 5 || Math.abs(yMove) >= 5;
                    }
                    if (moved) {
                        windowParams.x += xMove;
                        windowParams.y += yMove;
                        windowManager.updateViewLayout(floatView, windowParams);
                        // After each shift the anchor becomes the current point, so the next move
                        // adds only the new distance.
                        downX = (int) me.getRawX();
                        downY = (int) me.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel saves the position too, so a drag the system interrupts is still
                    // stored.
                    prefs.setFoxPosition(windowParams.x, windowParams.y);
                    break;
            }

            return moved;
        }

    }

}
