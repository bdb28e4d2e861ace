/*
 * Builds the send-red-packet dialog for a chat room and shows it only after the packet config
 * arrives. The constructor creates a RedPacketDialog bound to the chat fragment, inflates the
 * layout and requests config 20101. handleResult fills in the limits, rule texts, balance and the
 * copy-count spinner, switches to the send layout and shows the window. The confirm button checks
 * amount and copies against those limits and sends request 20102. canSend blocks repeat sends
 * until that reply arrives, and every dismissal goes through RedPacketDialog, which notifies the
 * fragment first.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.ContentInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:发红包
 */
public class RedPacketSendController {
    private Context context;
    private Activity activity;
    private ShowChatFragment callback;
    private RedPacketDialog dialog;
    private int uid;
    private int roomId;
    private boolean requesting = false;
    private int packetType = 0;
    /**
     * Amount and copy limits parsed from the config reply and enforced as inclusive ranges in
     * sendPacket.
     */
    private int maxAmount;
    private int minAmount;
    private int maxCopies;
    private int minCopies;
    /**
     * Copy count parsed from the spinner's current selection. It stays 0 until an item is
     * selected.
     */
    private int selectedCount;
    /**
     * Cleared when a send request is enqueued and restored when the 20102 reply is handled.
     */
    private boolean canSend = true;
    /**
     * Copy-count choices from the config reply, in the order the server lists them.
     */
    private String[] numberOptions = null;

    public RedPacketSendController(ShowChatFragment callback, Context context, int roomId, int uid) {
        this.callback = callback;
        this.context = context;
        // The context must be an Activity. Requests also cast it to BaseActivity to reach addTask.
        this.activity = (Activity) context;
        this.roomId = roomId;
        this.uid = uid;
        dialog = new RedPacketDialog(context, R.style.red_packet_dialog_style, callback);
        initViews();
    }

    /**
     * Runs at construction and again when the send button is tapped. Each successful reply
     * rebuilds the spinner and shows the dialog again.
     */
    private void requestPacketConf() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("packetType", packetType);
        ServiceRequest request = new ServiceRequest(20101, params);
        ((BaseActivity) context).addTask(request, context, resultHandler);
    }

    /**
     * Forwards what, obj and arg1 to handleResult. Any exception, such as a number-format failure
     * while parsing the config, is printed, and the dialog is left as it was.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (RedPacketSendController.this.resultHandler != null)
                try {
                    handleResult(msg.what, msg.obj, msg.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * vals[0] is the request code and vals[1] the reply map; the third value is not read. A null
     * map does nothing.
     */
    @SuppressWarnings("unchecked")
    private void handleResult(Object... vals) {
        requesting = false;
        int what = ((Integer) vals[0]).intValue();
        HashMap<String, Object> result = (HashMap<String, Object>) vals[1];
        if (result != null) {
            int statusCode = ((Integer) result.get(ApiEndpoints.statusCodeKey)).intValue();
            String message = (String) result.get(ApiEndpoints.messageKey);
            switch (what) {
                case 20101:
                    //成功
                    if (statusCode == ApiEndpoints.successCode) {
                        String address;
                        String min;
                        // Config fields are reused by position. Address and date are the minimum
                        // and maximum amount, remark and icon the minimum and maximum copies.
                        // Image holds the copy options, title and time feed the rules, and phone
                        // is the shown balance. For example, address "10" and date "1000" give
                        // hint "10-1000".
                        ContentInfo gameConf = (ContentInfo) result.get("gameConf");
                        String color = context.getResources().getString(R.color.red_packet_red);
                        address = gameConf.getAddress() + "-" + gameConf.getDate();
                        amountEdit.setHint(address);
                        maxAmount = Integer.parseInt(gameConf.getDate());
                        maxCopies = Integer.parseInt(gameConf.getIcon());
                        minAmount = Integer.parseInt(gameConf.getAddress());
                        minCopies = Integer.parseInt(gameConf.getRemark());

                        String numbers = gameConf.getImage();

                        // The rule templates are filled with title and time. The highlight offsets
                        // 9 and 3 are fixed, so they mark the inserted value only where the
                        // templates place it at those indices.
                        address = context.getResources().getString(R.string.red_packet_send_rule1);
                        min = String.format(address, gameConf.getTitle());
                        address = context.getResources().getString(R.string.red_packet_send_rule2);
                        String max = String.format(address, gameConf.getTime());
                        List<String> numberList = new ArrayList<String>();
                        // Splits on single spaces. "5 10 20" becomes the options "5", "10" and
                        // "20", in that order, copied through a list into the array.
                        String[] numberArr = numbers.split(" ");
                        for (int i = 0, size = numberArr.length; i < size; i++) {
                            numberList.add(numberArr[i]);
                        }
                        numberOptions = new String[numberList.size()];
                        for (int i = 0, size = numberList.size(); i < size; i++) {
                            numberOptions[i] = numberList.get(i);
                        }
                        Utils.setTextSpanColor(ruleOneView, color, min, 9, 9 + gameConf.getTitle().length());
                        Utils.setTextSpanColor(ruleTwoView, color, max, 3, 3 + gameConf.getTime().length());
                        surplusView.setText(gameConf.getPhone());
                        if (numberOptions != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.layout_redpacket_spinner, numberOptions);
                            adapter.setDropDownViewResource(R.layout.drop_down_item);
                            numberSpinner.setAdapter(adapter);
                            // The spinner listener is the only place selectedCount is set. Each
                            // selection parses the chosen text as an int.
                            numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String selected = parent.getItemAtPosition(position).toString();
                                    selectedCount = Integer.parseInt(selected);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        // The send layout is made visible before the window is sized and shown.
                        showSendView();
                        showDialog();
                    } else {
                        //失败
                        Utils.showToast(context.getApplicationContext(), message);
                    }
                    break;
                // On success the server message is shown as a toast and the dialog is dismissed,
                // which also resets the fragment's popup. On failure the message is shown and the
                // dialog stays open for another try. Either way canSend is restored.
                case 20102:
                    if (statusCode == ApiEndpoints.successCode) {
                        //成功
                        Utils.showToast(context.getApplicationContext(), message);
                        dialog.dismiss();
                    } else {
                        //失败
                        Utils.showToast(context.getApplicationContext(), message);
                    }
                    canSend = true;
            }
        }
    }

    private ImageButton closeButton;
    private Button sendButton;
    private Button recordMineButton;
    private Button recordRoomButton;

    private EditText amountEdit;
    private Spinner numberSpinner;
    private TextView surplusView;

    private RelativeLayout mainLayout;
    private RelativeLayout recordMineLayout;
    private RelativeLayout recordRoomLayout;
    private RelativeLayout sendLayout;

    private TextView titleView;
    private TextView ruleOneView;
    private TextView ruleTwoView;

    private Button sendConfirmButton;

    /**
     * All sections share one inflated view. The config request at the end means the dialog appears
     * only after a successful 20101 reply; a failed reply only shows a toast.
     */
    private void initViews() {
        dialogView = View.inflate(context, R.layout.dialog_redpacket_select, null);
        titleView = (TextView) dialogView.findViewById(R.id.textView_title);
        closeButton = (ImageButton) dialogView.findViewById(R.id.imageButton_close);
        sendButton = (Button) dialogView.findViewById(R.id.button_red_packet_send);
        recordMineButton = (Button) dialogView.findViewById(R.id.button_record_mine);
        recordRoomButton = (Button) dialogView.findViewById(R.id.button_record_room);

        mainLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_red_packet_main);
        recordMineLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_red_packet_record_mine);
        recordRoomLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_red_packet_record_room);
        sendLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_red_packet_send);

        ruleOneView = (TextView) dialogView.findViewById(R.id.textView_rule1);
        ruleTwoView = (TextView) dialogView.findViewById(R.id.textView_rule2);
        surplusView = (TextView) dialogView.findViewById(R.id.textView_red_packet_surplus_lebi);
        amountEdit = (EditText) dialogView.findViewById(R.id.editText_value);
        numberSpinner = (Spinner) dialogView.findViewById(R.id.editText_number);

        closeButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        recordMineButton.setOnClickListener(clickListener);
        recordRoomButton.setOnClickListener(clickListener);

        sendConfirmButton = (Button) dialogView.findViewById(R.id.button_red_packet_send_send);
        sendConfirmButton.setOnClickListener(clickListener);
        requestPacketConf();
    }

    /**
     * Turns the shared dialog into the send form by hiding the main and both record sections and
     * setting the send title.
     */
    private void showSendView() {
        titleView.setText(context.getResources().getString(R.string.red_packet_send));
        mainLayout.setVisibility(View.GONE);
        recordMineLayout.setVisibility(View.GONE);
        recordRoomLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 发红包监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // The send button fetches the config again, the close button dismisses through
            // RedPacketDialog, and confirm runs sendPacket.
            switch (v.getId()) {
                case R.id.button_red_packet_send:
                    requestPacketConf();
                    break;
                case R.id.imageButton_close:
                    dialog.dismiss();
                    break;
                case R.id.button_red_packet_send_send:
                    sendPacket();
                    break;
            }
        }
    };

    /**
     * 请求发包
     */
    private void sendPacket() {
        // Empty input shows a prompt and sends nothing.
        if ("".equals(amountEdit.getText().toString())) {
            Utils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.red_packet_send_error_nothing));
            return;
        }
        try {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            // Non-numeric or out-of-range text makes parseInt throw, which the catch turns into
            // the generic error toast.
            int amount = Integer.parseInt(amountEdit.getText().toString());
            int copies = selectedCount;
            // Both bounds are inclusive. With limits 10 to 1000, an amount of 5 shows the error
            // and clears the field. copies 0 fails whenever minCopies is above 0.
            if (minAmount > amount || amount > maxAmount || minCopies > copies || copies > maxCopies) {
                Utils.showToast(context, context.getResources().getString(R.string.red_packet_send_error));
                amountEdit.setText("");
                return;
            }
            // Checked after validation, so bad input still gets feedback while an earlier send is
            // pending, but a valid second send is dropped silently.
            if (!canSend) {
                return;
            }
            params.put("coinAmount", amount);
            params.put("copies", copies);
            params.put("uid", uid);
            params.put("roomId", roomId);
            params.put("packetType", packetType);
            ServiceRequest request = new ServiceRequest(20102, params);
            ((BaseActivity) context).addTask(request, context, resultHandler);
            // Cleared only after the request is enqueued, so a validation failure never blocks
            // later sends.
            canSend = false;
        } catch (Exception e) {
            Utils.showToast(context, context.getResources().getString(R.string.red_packet_send_error));
        }
    }

    private View dialogView;

    /**
     * 显示发送对话框
     */
    public void showDialog() {
        // The content is given a minimum width of 80% of the display. The window is the display
        // width minus 50 px, 350dp tall, and placed 25 px from the left and 20 px from the bottom.
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        dialogView.setMinimumWidth((int) (display.getWidth() * 0.8f));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        lp.height = DensityUtils.dip2px(context, 350.0f);
        lp.y = 20;
        lp.x = 25;
        lp.width = display.getWidth() - 50;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
