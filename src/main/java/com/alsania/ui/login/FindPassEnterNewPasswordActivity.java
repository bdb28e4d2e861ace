/*
 * Collects and submits a new password for an account that has already passed code verification,
 * using the account and token passed in the launching intent. onCreate reads the extras before
 * calling init, because init picks the title from fastLogin. submitNewPassword checks the two
 * fields locally, then queues request 10131 through addTask. The reply arrives in refresh, which
 * clears the busy flag and shows the server message. On success it opens the login list, or the
 * home screen in the fast-login case.
 */
package com.alsania.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 填写新密码界面
 */
public class FindPassEnterNewPasswordActivity extends BaseActivity {
    private Button navLeftButton;
    private Button finishButton;
    /**
     * Set when a request is queued and cleared only in refresh, so repeated taps on the finish
     * button send at most one request at a time.
     */
    private boolean submitting = false;
    private TextView titleView;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private String account;
    private String newPassword;
    private String token;
    private boolean fastLogin;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_findpass_finish:
                    submitNewPassword();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        // The checks run in order and stop at the first failure: both fields non-empty, then
        // equal, then at least 6 characters after trimming. For example, "abc12" typed twice
        // passes the match test but fails the length test.
        newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            Utils.showToast(this, R.string.input_pwd);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Utils.showToast(this, R.string.input_pwd);
        } else if (!confirmPassword.equals(newPassword)) {
            Utils.showToast(this, R.string.pw_not_equal);
        } else if (newPassword.length() < 6) {
            Utils.showToast(this, R.string.error_pwd);
        } else {
            // The guard comes after validation, so invalid input still gets its toast while a
            // request is pending.
            if (submitting) {
                return;
            }
            submitting = true;
            Utils.showProgressDialog(this);
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("account", account);
            data.put("password", newPassword);
            data.put("token", token);
            ServiceRequest mServiceRequest = new ServiceRequest(10131, data);
            this.addTask(mServiceRequest, this);
        }
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        finishButton = (Button) findViewById(R.id.btn_findpass_finish);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_pw);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_pw);

        navLeftButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);

        if (fastLogin) {
            titleView.setText(getResources().getString(R.string.set_password));
        } else {
            titleView.setText(getResources().getString(R.string.find_password));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpass_submit_act);
        // account and token come from FindPassGetIdentifyActivity after the code check and are
        // sent back unchanged with the new password.
        account = getIntent().getStringExtra("account");
        token = getIntent().getStringExtra("token");
        fastLogin = getIntent().getBooleanExtra("fastLogin", false);
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        submitting = false;
        // params[1] is the response map. A null map skips all feedback, but the dialog and flag
        // are still reset and the activity is still unregistered.
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            int statusCode = ((Integer) data.get(ApiEndpoints.statusCodeKey)).intValue();
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (ApiEndpoints.successCode == statusCode) {
                Utils.showToast(this, message);
                if (!fastLogin) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    startActivity(intent);
                    // In the fast-login flow the stored fast-login flag is cleared once the
                    // password has been set.
                    LoginInfoStore.getInstance().setFastLogin(false);
                }
                finish();
            } else {
                Utils.showToast(this, message);
            }
        }
        RequestDispatcher.unregisterActivity(this);
    }
}
