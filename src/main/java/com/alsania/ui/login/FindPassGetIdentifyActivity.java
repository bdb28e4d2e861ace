/*
 * Runs the first step of password recovery: it requests a verification code for an account, then
 * submits that code to get a token for the next screen. Both requests go through addTask with keys
 * 10034 and 20019, and refresh tells them apart by params[0]. A shared requesting flag keeps only
 * one of them in flight. A successful code request starts a one-second countdown on
 * countdownHandler that blocks repeat requests through pinCounting. A successful code check opens
 * FindPassEnterNewPasswordActivity with the account, token and fastLogin flag.
 */
package com.alsania.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 获得验证码界面
 */
public class FindPassGetIdentifyActivity extends BaseActivity {
    private Button navLeftButton;
    private Button submitButton;
    private Button getPinButton;
    /**
     * Shared by both requests, so a pending code request also blocks submitting the code, and the
     * other way round.
     */
    private boolean requesting = false;
    /**
     * Kept true by updatePinButton while countdownSeconds is above 0; the click handler ignores
     * the get-code button while it is set.
     */
    private boolean pinCounting;
    private EditText accountEdit;
    private EditText pinEdit;
    private TextView titleView;
    private String account;
    private int countdownSeconds;
    private boolean fastLogin = false;

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownHandler == null) {
                return;
            }
            try {
                if (msg.what == 0) {
                    // Each tick lowers the count by one and re-posts itself after 1000 ms only
                    // while the count stays positive, so the chain stops by itself at 0.
                    countdownSeconds--;
                    updatePinButton();
                    if (countdownSeconds > 0) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_get_pin:
                    if (!pinCounting) {
                        requestPinCode();
                    }
                    break;
                case R.id.btn_findpass_getidentify_submit:
                    submitPinCode();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 获取验证码
     */
    private void requestPinCode() {
        // The account field is read again here and in submitPinCode. The last value read is the
        // one refresh passes on to the next screen.
        account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(this, R.string.register_get_pin_num_note);
        } else {
            if (requesting) {
                return;
            }
            requesting = true;
            Utils.showProgressDialog(this, getString(R.string.getpining), false, false);
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("type", 2);
            data.put("account", account);
            ServiceRequest mServiceRequest = new ServiceRequest(10034, data);
            this.addTask(mServiceRequest, this);
        }
    }

    /**
     * 提交用户输入的验证码
     */
    private void submitPinCode() {
        account = accountEdit.getText().toString().trim();
        String pinCode = pinEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(this, R.string.register_get_pin_num_note);
        } else if (TextUtils.isEmpty(pinCode)) {
            Utils.showToast(this, R.string.input_code);
        } else {
            if (requesting) {
                return;
            }
            requesting = true;
            Utils.showProgressDialog(this);
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("yz", pinCode);
            data.put("account", account);
            ServiceRequest mServiceRequest = new ServiceRequest(20019, data);
            this.addTask(mServiceRequest, this);
        }
    }

    /**
     * 按倒计时更新获取验证码按钮
     */
    protected void updatePinButton() {
        // For example, at 42 the button shows the wait background with 42 followed by the wait
        // text. At 0 it returns to the normal background and label and unlocks.
        if (countdownSeconds > 0) {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setText(countdownSeconds + getString(R.string.register_pin_button_wait));
            pinCounting = true;
        } else {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setText(getString(R.string.register_pin_button));
            pinCounting = false;
        }
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        accountEdit = (EditText) findViewById(R.id.et_findpass_account);
        pinEdit = (EditText) findViewById(R.id.et_findpass_pin);
        submitButton = (Button) findViewById(R.id.btn_findpass_getidentify_submit);
        getPinButton = (Button) findViewById(R.id.btn_get_pin);

        navLeftButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        getPinButton.setOnClickListener(clickListener);

        if (fastLogin) {
            titleView.setText(getResources().getString(R.string.set_password));
            // In fast-login mode the account comes from the AppPrefs user info. The field is
            // disabled and unfocusable, so codes are requested only for that user.
            UserInfo userInfo = AppPrefs.getUserInfo(this);
            accountEdit.setText(userInfo.getUserName());
            accountEdit.setEnabled(false);
            accountEdit.setFocusable(false);
            pinEdit.setSelected(true);
        } else {
            titleView.setText(getResources().getString(R.string.find_password));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpass_get_act);
        fastLogin = getIntent().getBooleanExtra("fastLogin", false);
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        requesting = false;
        // params[0] is the request key and params[1] the response map. A null map skips everything
        // except resetting the flag and dialog and unregistering.
        int key = (Integer) params[0];
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            int statusCode = ((Integer) data.get(ApiEndpoints.statusCodeKey)).intValue();
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (ApiEndpoints.successCode == statusCode) {
                switch (key) {
                    case 10034:
                        // The message is only queued here. When it is handled after the assignment
                        // below, the first tick turns 60 into 59. The button then counts from 59
                        // down to 1 over about a minute before it unlocks.
                        countdownHandler.sendEmptyMessage(0);
                        countdownSeconds = 60;
                        Utils.showToast(this, message);
                        break;
                    case 20019:
                        // This token from the server is what FindPassEnterNewPasswordActivity
                        // sends back with the new password.
                        String token = (String) data.get("token");
                        Intent intent = new Intent();
                        intent.setClass(this, FindPassEnterNewPasswordActivity.class);
                        intent.putExtra("fastLogin", fastLogin);
                        intent.putExtra("account", account);
                        intent.putExtra("token", token);
                        startActivity(intent);
                        break;
                }
            } else {
                Utils.showToast(this, message);
            }
        }
        RequestDispatcher.unregisterActivity(this);
    }
}
