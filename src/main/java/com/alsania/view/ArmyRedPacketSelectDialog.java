/*
 * Builds and shows a bottom-anchored dialog for sending a red packet of coins to a room, after
 * first loading its limits and rules from the server. On construction it inflates the layout and
 * issues request 20101. Only a successful 20101 response fills in the hint, limits, rule texts and
 * balance and then shows the dialog. The send button checks the typed amount against the loaded
 * limits before issuing request 20102. The shared responseHandler routes both responses into
 * handleResult, and the canSend flag blocks a second send until the 20102 response arrives.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
 * 
 * 类描述：选择军团红包列表
 */
public class ArmyRedPacketSelectDialog {
    private Context context;
    private boolean requesting = false;
    /**
     * Sent as packetType in both the config request and the send request; nothing here changes it
     * from 1.
     */
    private int packetType = 1;
 
    private TextView rule1View;
    private TextView rule2View;
    private RedPacketDialog2 dialog;
    private EditText valueEdit;

    /**
     * Cleared when a send request goes out and set again only in the 20102 branch of handleResult,
     * so if that response carries a null map the flag stays false and later sends are silently
     * ignored.
     */
    private boolean canSend = true;
    private RelativeLayout sendLayout;

    private View rootView;

    private String[] options = null;

    private ShowChatFragment callback;
    private int roomId;
    /**
     * The four limits stay 0 until a successful 20101 response parses them, so sendPacket run
     * before that accepts only an amount of exactly 0.
     */
    private int maxAmount;
    private int maxCount;
    private int minAmount;
    private int extraLimit;
    private TextView titleView;
    private ImageButton closeButton;
    private int userId;
    private Button sendButton;
    private TextView surplusView;

    /**
     * Runs on the thread that created this object and forwards what, obj and arg1 as the three
     * varargs of handleResult; any exception there, such as a failed number parse or cast, is
     * printed instead of being thrown out of the message loop.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (responseHandler != null) {
                try {
                    handleResult(msg.what, msg.obj, msg.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
	/**
	 * The context is later cast to BaseActivity to queue requests, so it must be one; the dialog
	 * is created before initViews because the config response ends by showing it.
	 */
	public ArmyRedPacketSelectDialog(ShowChatFragment showChatFragment, Context context, int roomId, int userId) {
        this.callback = showChatFragment;
		this.context = context;
        this.roomId = roomId;
        this.userId = userId;
        dialog = new RedPacketDialog2(context, R.style.red_packet_dialog_style, callback);
		initViews();
	}

	/**
	 * result[0] is the request code that selects the branch and result[1] the response map; a null
	 * map is ignored without any message.
	 */
	@SuppressWarnings("unchecked")
    private void handleResult(Object... result) {
		requesting = false;
        int requestCode = (Integer) result[0];
        HashMap<String, Object> map = (HashMap<String, Object>) result[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map
					.get(ApiEndpoints.messageKey);
			switch (requestCode) {
			case 20101:
				if (statusCode == ApiEndpoints.successCode) {
					ContentInfo content = (ContentInfo) map.get("gameConf");
					String color = context.getResources().getString(R.color.army_money);
					String value = content.getAddress() + "-" + content.getDate();
					valueEdit.setHint(value);
					// The hint reads min-max: with address "10" and date "500" the hint is
					// "10-500", minAmount becomes 10 and maxAmount 500; a non-numeric value throws
					// here, is caught by the handler, and the dialog is never shown.
					maxAmount = Integer.parseInt(content.getDate());
					maxCount = Integer.parseInt(content.getIcon());
					minAmount = Integer.parseInt(content.getAddress());
					extraLimit = Integer.parseInt(content.getRemark());
					
					String option = content.getImage();
					String rule1 = String.format(context.getResources().getString(R.string.army_red_packet_send_rule1), content.getTitle());
					String rule2 = String.format(context.getResources().getString(R.string.army_red_packet_send_rule2), content.getTime());
					
					List<String> optionList = new ArrayList<String>();
					// Splits on single spaces, so "5 10 20" gives three options, while a doubled
					// space yields an empty entry.
					String[] opts = option.split(" ");
					for (String opt : opts) {
						optionList.add(opt);
					}
					
					options = new String[optionList.size()];
					for (int i = 0, len = optionList.size(); i < len; i++) {
						options[i] = optionList.get(i);
					}
					
					// Colours the characters from offset 9 for the length of the title, and in
					// rule2 from offset 3 for the length of the time; these offsets only cover the
					// inserted values if the format strings place them at those positions.
					Utils.setTextSpanColor(rule1View, color, rule1, 9, 9 + content.getTitle().length());
					Utils.setTextSpanColor(rule2View, color, rule2, 3, 3 + content.getTime().length());
					
					//乐币余额
					surplusView.setText(content.getPhone());
					
					if (options != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.layout_redpacket_spinner, options);
                        adapter.setDropDownViewResource(R.layout.drop_down_item);
					}
					// The dialog becomes visible only here, so a failed config request shows a
					// toast with the server message and no dialog.
					showDialog();
				} else {
					Utils.showToast(context.getApplicationContext(),
							message);
				}
				break;
			case 20102:
				if (statusCode == ApiEndpoints.successCode) {
                    Utils.showToast(context.getApplicationContext(), message);
					dialog.dismiss();
				} else {
                    Utils.showToast(context.getApplicationContext(), message);
				}
				// Reset after both success and failure, so a rejected send can be retried; only
				// success also closes the dialog.
				canSend = true;
				break;
			}
		}
	}
	

	/**
	 * Clicks that Utils.isFastDoubleClick reports as too quick are dropped before either action
	 * runs.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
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
	 * 	初始化UI
	 */
	private void initViews() {
		rootView = View.inflate(context, R.layout.dialog_army_redpacket_select, null);
        titleView = (TextView) rootView.findViewById(R.id.textView_title);
        closeButton = (ImageButton) rootView.findViewById(R.id.imageButton_close);
        sendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_red_packet_send);
		rule1View = (TextView) rootView.findViewById(R.id.textView_rule1);
		rule2View = (TextView) rootView.findViewById(R.id.textView_rule2);
		surplusView = (TextView) rootView.findViewById(R.id.textView_red_packet_surplus_lebi);
		valueEdit = (EditText) rootView.findViewById(R.id.editText_value);
		closeButton.setOnClickListener(clickListener);
		sendButton = (Button) rootView.findViewById(R.id.button_red_packet_send_send);
		sendButton.setOnClickListener(clickListener);
		
		// Starts the config load as soon as the views exist, so every construction costs one
		// network request.
		requestPacketConfig();
	}

	/**
	 * 	请求红包配置
	 */
	private void requestPacketConfig() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("packetType", packetType);
        ((BaseActivity) context).addTask(new ServiceRequest(20101, params), context, responseHandler);
	}
	
	/**
	 * Three outcomes: empty text shows the "nothing" toast; text that does not parse as an int is
	 * caught and shows the range error; a number outside minAmount..maxAmount shows the range
	 * error and clears the field.
	 */
	private void sendPacket() {
		String string = context.getResources().getString(R.string.army_red_packet_send_error_nothing);
		if (("").equals(valueEdit.getText().toString())) {
            Utils.showToast(context.getApplicationContext(), string);
        } else {
			try {
                HashMap<Object, Object> params = new HashMap<>();
				int amount = Integer.parseInt(valueEdit.getText().toString());
				// Both bounds are inclusive: with limits 10 and 500, inputs 10 and 500 pass, 501
				// is rejected.
				if (amount >= minAmount && amount <= maxAmount) {
					if (canSend) {
                        params.put("coinAmount", amount);
						// The request always sends copies as 0, and maxCount and extraLimit are
						// not used when building it.
						params.put("copies", 0);
						params.put("uid", userId);
						params.put("roomId", roomId);
						params.put("packetType", packetType);
                        ((BaseActivity) context).addTask(new ServiceRequest(20102, params), context, responseHandler);
                        canSend = false;
					}
				} else {
					Utils.showToast(context, context
							.getResources().getString(R.string.army_red_packet_send_error));
					valueEdit.setText("");
				}
			} catch (Exception e) {
				Utils.showToast(context, context
						.getResources().getString(R.string.army_red_packet_send_error));
			}
		}
	}
	
	/**
	 * Sizes the window before setting the content: width is the screen width minus 50 px, so 1080
	 * gives 1030, and the minimum width is 80 percent, 864 px.
	 */
	public void showDialog() {
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        rootView.setMinimumWidth((int) (display.getWidth() * 0.8f));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // 350 dp is converted to pixels for the current density, placed 25 px from the left and 20
        // px from the bottom.
        lp.height = DensityUtils.dip2px(context, 350.0f);
        lp.y = 20;
        lp.x = 25;
        lp.width = display.getWidth() - 50;
        window.setAttributes(lp);
        dialog.setContentView(rootView);
        // Switches the window type only when the context is not an Activity.
        if (!(context instanceof Activity)) {
        	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
	
}
