/*
 * First step of registration: collects account, password, gender and agreement consent, checks
 * them locally, then asks the server with request 10054 whether the account is available. The
 * reply reaches handler, and on success onRegisterResult passes every collected value to the
 * nickname screen. Tapping a gender button also writes a default avatar JPEG into the cache
 * directory. The requesting flag blocks a second check until a reply arrives, and the register
 * button's style only reflects whether both fields have text.
 */
package com.alsania.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * BaseFragment calls createContentView and initViews; findView and getBaseActivity come from that
 * base class.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Read from the arguments and passed on unchanged to the nickname screen.
     */
    private int roomId;
    private RelativeLayout rootLayout;
	private TextView agreementText;
	private Button agreeButton,maleButton,femaleButton;
	private EditText accountInput, passwordInput;
    private Button registerButton;
    private InputMethodManager inputMethodManager;
    private Context context;
    private Bitmap avatarBitmap;
    private String account, password,registerType;
    /**
     * True from the moment a check request is sent until onRegisterResult runs.
     */
    private boolean requesting;
    /**
     * 1 for male and 2 for female; initViews sets it to 1.
     */
    private int gender;
    private ScrollView scrollView;
    /**
     * Puts the room id in the arguments so it survives fragment recreation; onCreate reads it back
     * and expects those arguments to exist.
     */
    public static RegisterFragment newInstance(int roomid) {
        RegisterFragment myFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("roomid", roomid);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        roomId = bundle.getInt("roomid");
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.lehai_reg_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        context = getActivity();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        accountInput = (EditText) findView(R.id.et_lehai_reg_account);
        passwordInput = (EditText) findView(R.id.et_reg_password);
        maleButton = (Button) findView(R.id.btn_register_gender_man);
        femaleButton = (Button) findView(R.id.btn_register_gender_woman);
        registerButton = (Button) findView(R.id.btn_lehai_reg);
        agreeButton = (Button) findView(R.id.btn_reg_agree);
        agreementText = (TextView) findView(R.id.tv_reg_lehai_agreement);
        scrollView=(ScrollView)findView(R.id.sv_reg_list_root);
        rootLayout=(RelativeLayout)findView(R.id.rl_reg_container);
        // Tapping the background clears focus from both inputs, moves focus to the scroll view and
        // hides the keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountInput.hasFocus()) {
                    accountInput.clearFocus();
                }
                if (passwordInput.hasFocus()) {
                    passwordInput.clearFocus();
                }
                scrollView.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        
        // A single watcher serves both inputs, so either edit re-evaluates the pair.
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(accountWatcher);
        
        // Defaults are agreement accepted and male selected; no avatar file is written until a
        // gender button is tapped.
        agreeButton.setSelected(true);
        maleButton.setSelected(true);
        gender=1;
        femaleButton.setSelected(false);
        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
    }
    
    /**
     * After each edit, picks the button style from whether both fields have text. For example,
     * account "abc" with an empty password gives the unclickable style.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                updateRegisterButton(false);
            } else {
                updateRegisterButton(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Hides the keyboard when the base class reports its data ready.
     */
    @Override
    public void onDataReady() {
        inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lehai_reg:
                submitRegister();
                break;
            case R.id.tv_reg_lehai_agreement:
                this.openAgreement();
                break;
            case R.id.btn_reg_agree:
                // Toggles consent; submitRegister refuses to continue while it is not selected.
                if(agreeButton.isSelected()){
                	agreeButton.setSelected(false);
                }else{
                	agreeButton.setSelected(true);
                }
                break;
            case R.id.btn_register_gender_man:
            	// Selecting a gender sets the code, swaps the highlighted button and overwrites
            	// file_avatar.jpg in the cache with that gender's default avatar; any failure is
            	// only logged.
            	gender=1;
            	maleButton.setSelected(true);
            	femaleButton.setSelected(false);
            	try {
					avatarBitmap = BitmapFactory.decodeStream(this
							.getResources().openRawResource(R.drawable.boy_avatar));
					saveBitmapToCache(avatarBitmap, "file_avatar.jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            case R.id.btn_register_gender_woman:
            	gender=2;
            	maleButton.setSelected(false);
            	femaleButton.setSelected(true);
            	try {
					avatarBitmap = BitmapFactory.decodeStream(this
							.getResources().openRawResource(R.drawable.girl_avatar));
					saveBitmapToCache(avatarBitmap, "file_avatar.jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
        }
    }

    /**
     * Changes only the background; the button stays clickable and submitRegister does its own
     * checks.
     */
    protected void updateRegisterButton(boolean updateFlag) {
        if (updateFlag) {
            registerButton.setBackgroundResource(R.drawable.custom_login_blue_button);
        } else {
            registerButton.setBackgroundResource(R.drawable.custom_unclickable_button);
        }

    }

    /**
     * Writes the bitmap as full-quality JPEG to the cache directory under file_name and returns
     * the compress result.
     */
    private boolean saveBitmapToCache(Bitmap bitmap, String file_name) {
        FileOutputStream fOut = null;
        try {
            File file = new File(context.getCacheDir(), file_name);
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
    }

    /**
     * Checks run in order and only the first failure is reported; an invalid account or password
     * also clears that field. Both values are trimmed first, so "  bob " becomes "bob".
     */
    private void submitRegister() {
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(context, getString(R.string.input_login_name));
        } else if (TextUtils.isEmpty(password)) {
            Utils.showToast(context, getString(R.string.input_pwd));
        } else if (!Utils.isValidAccount(account)) {
            Utils.showToast(context, getString(R.string.error_login_name));
            accountInput.setText("");
        } else if (!Utils.isValidPassword(password)) {
            Utils.showToast(context, getString(R.string.error_pwd));
            passwordInput.setText("");
        } else if (!(gender==1||gender==2)) {
            Utils.showToast(context, getString(R.string.select_gender));
        } else if (!agreeButton.isSelected()) {
            Utils.showToast(context, getString(R.string.register_disagree_note));
        } else {
            inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
            // Only username registration is produced here.
            registerType = "username";
            checkAccount();
        }
    }

    /**
     * The requesting guard ignores extra taps while a check is pending; the request asks the
     * server about the account value with type "account".
     */
    private void checkAccount() {
        if (!requesting) {
            requesting = true;
            Utils.showProgressDialog(context, getString(R.string.check_account), false, false);
            HashMap<Object,Object> params = new HashMap<Object, Object>();
            params.put("value", account);
            params.put("type", "account");
            ServiceRequest request = new ServiceRequest(10054, params);
            getBaseActivity().addTask(request, getBaseActivity(), handler);
        }
    }

    /**
     * Any exception thrown while handling the reply is logged and swallowed, so it cannot crash
     * the message loop.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                try {
                    onRegisterResult(msg.what, msg.obj, msg.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Clears requesting and dismisses the dialog before reading the result, so every reply
     * re-enables submission; a null result map does nothing more.
     */
    protected void onRegisterResult(Object... args) {
        requesting = false;
        Utils.dismissProgressDialog(context);
        HashMap<String, Object> result = (HashMap<String, Object>) args[1];
        if (result != null) {
            Integer status = (Integer) result.get(ApiEndpoints.statusCodeKey);
            String msg = (String) result.get(ApiEndpoints.messageKey);
            // Status 0 means the account is available; any other status shows the server's
            // message.
            if (status == 0) {
                // 成功时跳转至输入昵称界面
                Intent intent = new Intent(context, NickNamAfterRegisterActivity.class);
                intent.putExtra("roomid", roomId);
                intent.putExtra("account", account);
                intent.putExtra("password", password);
                intent.putExtra("registerType", registerType);
                intent.putExtra("gender", gender);
                startActivity(intent);

            } else {
                Utils.showToast(context, msg);
            }
        }
    }

    /**
     * Opens the registration agreement page in HtmlDisplayActivity with a fixed title and
     * currentType 2.
     */
    private void openAgreement() {
        Intent intent = new Intent();
        intent.setClass(context, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", "http://static.example/mobile/agreement/m_agreement.html");
        startActivity(intent);
    }


}
