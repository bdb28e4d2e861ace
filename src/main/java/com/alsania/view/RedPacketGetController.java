/*
 * Shows a grab-red-packet popup near the bottom-left of the show activity and swaps its content
 * among four inflated layouts according to the server reply. The constructor stores the ids and
 * calls initViews, which inflates every layout, binds the shared click listener and then calls
 * show() to display the get layout. Tapping the get button sends request 20105 through the
 * activity's task queue. resultHandler then puts the success, limit or nothing layout into the
 * same dialog. The requesting flag allows one outstanding grab request, and closing from the get
 * layout also sends cancel request 20108.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.sina.weibo.sdk.a.a.a_2;
import com.alsania.model.RankedSummary;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 功能:抢红包
 */
public class RedPacketGetController {
    private AudioShowActivity activity;
    private int uid;
    private String name;
    private String iconUrl;
    /**
     * Amount taken from the first packet's total in a successful grab reply and shown in
     * moneyView.
     */
    private int moneyValue;
    private AudioShowCloseDialog dialog;

    private View getView;
    private View successView;
    private View nothingView;
    private View limitView;
    private ImageButton getCloseButton;
    private ImageButton successCloseButton;
    private ImageButton nothingCloseButton;
    private Button getButton;
    private Button limitCloseButton;

    private TextView nothingNameView;
    private TextView limitNameView;
    private TextView getNameView;
    private TextView successNameView;
    private TextView moneyView;
    private TextView countLimitView;

    private ImageView getIconView;
    private ImageView successIconView;
    private ImageView nothingIconView;

    /**
     * Starts as STATE_IDLE and becomes STATE_GRABBABLE after any non-null grab reply; callers read
     * it through getState.
     */
    private int state = STATE_IDLE;
    public static int STATE_IDLE = 0;
    public static int STATE_GRABBABLE = 1;
    private int roomId;
    private int gameId;
    private int targetUid;
    /**
     * True while a grab request may be sent. requestGetPacket clears it and the 20105 reply
     * restores it.
     */
    private boolean requesting = true;
    /**
     * Sent with every grab request; the shown code never changes it from 0.
     */
    private int packetType = 0;
    /**
     * Picks one of five window offsets in showAt.
     */
    private int styleIndex;
    /**
     * Handed to the login dialog when a guest taps the get button.
     */
    protected a_2 shareInfo;

    /**
     * Volley image listener that shows the loaded bitmap in rounded form in the given view. Load
     * errors are ignored, so the view keeps whatever image it already had.
     */
    public class RedPacketImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public RedPacketImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0f));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /**
     * uid is the user who grabs, and targetUid is the profile opened from the icons. Building the
     * controller shows the dialog at once, because initViews ends by calling show().
     */
    public RedPacketGetController(AudioShowActivity activity, int uid, String name, String iconUrl, int roomId, int gameId, int targetUid, int styleIndex, a_2 shareHandler) {
        this.activity = activity;
        this.name = name;
        this.iconUrl = iconUrl;
        this.roomId = roomId;
        this.uid = uid;
        this.gameId = gameId;
        this.targetUid = targetUid;
        this.styleIndex = styleIndex;
        shareInfo = shareHandler;
        initViews();
    }

    /**
     * Sends only while requesting is true. Clearing the flag right after enqueueing means a second
     * tap before the reply sends nothing, and the handler re-enables it.
     */
    private void requestGetPacket(int uid, int roomId, int gameId) {
        if (requesting) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("uid", uid);
            params.put("roomId", roomId);
            params.put("gameId", gameId);
            params.put("packetType", packetType);
            ServiceRequest request = new ServiceRequest(20105, params);
            // The handler's switch uses 20105 as msg.what, so this code must match the case in
            // resultHandler.
            activity.addTask(request, activity, resultHandler);
            requesting = false;
        }
    }

    private void requestCancel(int uid, int roomId, int gameId) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", uid);
        params.put("roomId", roomId);
        params.put("gameId", gameId);
        ServiceRequest request = new ServiceRequest(20108, params);
        // No handler is passed, so the cancel reply is not processed here.
        activity.addTask(request, activity);
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * built the controller. Only the 20105 reply is handled.
     */
    private Handler resultHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 20105:
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result != null) {
                        int statusCode = ((Integer) result.get(ApiEndpoints.statusCodeKey)).intValue();
                        message = (String) result.get(ApiEndpoints.messageKey);
                        if (statusCode == ApiEndpoints.successCode) {
                            List<RankedSummary> packets = (List<RankedSummary>) result.get("packets");
                            // On success the first packet replaces name, iconUrl and moneyValue
                            // with its title, description and total. The success layout uses these
                            // values.
                            RankedSummary info = packets.get(0);
                            name = info.getTitle();
                            iconUrl = info.getDescription();
                            moneyValue = info.getTotal();
                            successNameView.setText(name + activity.getResources().getString(R.string.red_packet_get_first_suffix));
                            // remainCount is optional. The highlight starts at index 9 because the
                            // fixed prefix before the number is nine characters long. For example,
                            // remainCount 12 colours indices 9 to 11.
                            if (result.containsKey("remainCount")) {
                                int remainCount = (Integer) result.get("remainCount");
                                String countString = "亲,今天还可抢红包" + remainCount + "次呦";
                                countLimitView.setVisibility(View.VISIBLE);
                                Utils.setTextSpanColor(countLimitView, "#dc4160", countString, 9, 9 + String.valueOf(remainCount).length());
                            } else {
                                countLimitView.setVisibility(View.GONE);
                            }

                            ImageLoader.getInstance(activity).displayImage(iconUrl, successIconView, new RedPacketImageListener(successIconView));
                            moneyView.setText(moneyValue + "");
                            dialog.setContentView(successView);
                        } else if (statusCode == -2001) {
                            String limit = "您今天已经抢了" + message + "次红包";
                            Utils.setTextSpanColor(limitNameView, "#d65645", limit, 7, 7 + String.valueOf(message).length());
                            dialog.setContentView(limitView);
                        } else {
                            Utils.showToast(activity.getApplicationContext(), message);
                            ImageLoader.getInstance(activity).displayImage(iconUrl, nothingIconView, new RedPacketImageListener(nothingIconView));
                            nothingNameView.setText(name);
                            dialog.setContentView(nothingView);
                        }
                        // Set only when a reply map arrived. requesting is reset below even for a
                        // null result, so the get button works again.
                        setState(STATE_GRABBABLE);
                    }
                    requesting = true;
                    break;
            }
        }
    };

    /**
     * One listener serves the views of all four layouts. Fast repeated taps are dropped before the
     * switch on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.button_redpacket_get:
                    //判断是否登录
                    if (Utils.isGuest()) {
                        Utils.showLoginDialog(activity, roomId, shareInfo);
                        activity.needLogin = true;
                        return;
                    }
                    if (dialog != null) {
                        requestGetPacket(uid, roomId, gameId);
                    }
                    break;
                case R.id.imageView_icon:
                case R.id.imageView_icon_redpacket_nothing:
                case R.id.imageView_icon_redpacket_get:
                    // All three icon views open CardActivity for targetUid, except when targetUid
                    // equals ApiEndpoints.successCode.
                    if (targetUid != ApiEndpoints.successCode) {
                        Intent intent = new Intent(activity, CardActivity.class);
                        intent.putExtra("id", targetUid);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.imageButton_close:
                    closeDialog();
                    break;
                // Only the get layout's close button sends the cancel request before dismissing.
                // The other close buttons just dismiss.
                case R.id.imageButton_redpacket_get_close:
                    requestCancel(uid, roomId, gameId);
                    closeDialog();
                    break;
                case R.id.button_limit_close:
                    closeDialog();
                    break;
                case R.id.imageButton_redpacket_nothing_close:
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * Each layout is inflated once and reused when content is swapped. Text set by an earlier
     * reply stays until it is overwritten.
     */
    private void initViews() {
        getView = View.inflate(activity, R.layout.dialog_redpacket_get, null);
        successView = View.inflate(activity, R.layout.dialog_redpacket_success, null);
        nothingView = View.inflate(activity, R.layout.dialog_redpacket_nothing, null);
        limitView = View.inflate(activity, R.layout.dialog_redpacket_limit, null);
        limitCloseButton = (Button) limitView.findViewById(R.id.button_limit_close);
        limitNameView = (TextView) limitView.findViewById(R.id.textView_name_limit);
        getButton = (Button) getView.findViewById(R.id.button_redpacket_get);
        nothingNameView = (TextView) nothingView.findViewById(R.id.textView_redpacket_nothing_name);
        nothingIconView = (ImageView) nothingView.findViewById(R.id.imageView_icon_redpacket_nothing);
        getCloseButton = (ImageButton) getView.findViewById(R.id.imageButton_redpacket_get_close);
        getIconView = (ImageView) getView.findViewById(R.id.imageView_icon_redpacket_get);
        getNameView = (TextView) getView.findViewById(R.id.textView_redpacket_get_name);
        nothingCloseButton = (ImageButton) nothingView.findViewById(R.id.imageButton_redpacket_nothing_close);
        successNameView = (TextView) successView.findViewById(R.id.textView_name);
        countLimitView = (TextView) successView.findViewById(R.id.textView_count_limit);
        moneyView = (TextView) successView.findViewById(R.id.textView_money);
        successIconView = (ImageView) successView.findViewById(R.id.imageView_icon);
        nothingIconView = (ImageView) nothingView.findViewById(R.id.imageView_icon_redpacket_nothing);
        successCloseButton = (ImageButton) successView.findViewById(R.id.imageButton_close);
        nothingIconView.setOnClickListener(clickListener);
        getIconView.setOnClickListener(clickListener);
        successIconView.setOnClickListener(clickListener);
        nothingCloseButton.setOnClickListener(clickListener);
        successCloseButton.setOnClickListener(clickListener);
        limitCloseButton.setOnClickListener(clickListener);
        getButton.setOnClickListener(clickListener);
        getCloseButton.setOnClickListener(clickListener);
        // Ending with show() makes construction display the dialog, so the dialog field is set
        // before any click can reach requestGetPacket.
        show();
    }

    /**
     * Creates a new dialog on each call and replaces the dialog field. It then refreshes the get
     * layout's name and icon and places the window through showAt.
     */
    public void show() {
        dialog = new AudioShowCloseDialog(activity, R.style.red_packet_dialog_style, activity);
        dialog.setCanceledOnTouchOutside(false);
        getNameView.setText(name);
        ImageLoader.getInstance(activity).displayImage(iconUrl, getIconView, new RedPacketImageListener(getIconView));
        showAt(dialog, getView);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Closes through the dialog's closeWithoutCallback, whereas closeDialog uses dismiss.
     */
    public void displayDialog() {
        dialog.closeWithoutCallback();
    }

    public void closeDialog() {
        dialog.dismiss();
    }

    /**
     * LEFT|BOTTOM gravity makes lp.x and lp.y offsets from the left and bottom edges. Height is
     * 330dp in pixels and width is the display width minus 100 px. styleIndex 2, for example,
     * gives x 65 and y 50. Values outside 0 to 4 keep the window's existing offsets.
     */
    public void showAt(Dialog dialog, View view) {
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        lp.height = DensityUtils.dip2px(activity, 330.0f);
        lp.width = display.getWidth() - 100;
        switch (styleIndex) {
            case 0:
                lp.y = 20;
                lp.x = 45;
                break;
            case 1:
                lp.y = 35;
                lp.x = 55;
                break;
            case 2:
                lp.y = 50;
                lp.x = 65;
                break;
            case 3:
                lp.y = 65;
                lp.x = 75;
                break;
            case 4:
                lp.y = 70;
                lp.x = 85;
                break;
        }
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        if (!(activity instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
