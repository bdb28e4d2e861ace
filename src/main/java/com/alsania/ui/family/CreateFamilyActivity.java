/*
 * Shows the web page named by the "url" extra inside a WebView added in code, with a bottom button
 * that sends request 10100 with type 6. The submitting flag stops repeat taps until refresh
 * receives the answer. Status 0 opens CreateFamilyEditActivity and closes this screen; any other
 * status shows the server message. The WebView is built in init and detached and destroyed in
 * onDestroy.
 */
package com.alsania.ui.family;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWebViewClient;

import java.util.HashMap;

public class CreateFamilyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to DialogWebViewClient for page loading; the submit request uses the separate Utils
     * progress dialog.
     */
    private ProgressDialog progressDialog;
    private LinearLayout webContainer;
    private WebView webView;
    private Button nextButton;
    private String url;
    /**
     * Set while a 10100 is pending and cleared first thing in refresh.
     */
    private boolean submitting;


    private void submitCreate() {
        if (!submitting) {
            submitting = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // Type 6 is the value this screen sends under action 10100, which the other family
            // screens use with other types.
            map.put("type", 6);
            ServiceRequest request = new ServiceRequest(10100, map);
            this.addTask(request, this);
            Utils.showProgressDialog(this);
        }
    }

    @Override
    public void init() {
        progressDialog = new ProgressDialog(this);
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.add_family);
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);
        nextButton = (Button) findViewById(R.id.btn_nextactivity_bottombtn);
        nextButton.setVisibility(View.VISIBLE);
        //使用webview
        webContainer = (LinearLayout) findViewById(R.id.ll_nextactivity_webview);
        // Built in code and added to the container so that onDestroy can remove and destroy it.
        webView = new WebView(this);
        DialogWebViewClient wvc = new DialogWebViewClient(progressDialog);
        webView.setWebViewClient(wvc);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(url);
        webContainer.addView(webView);

        leftButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nextactivity_bottombtn:
                submitCreate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_create);
        // Read before init, because init loads this url straight away.
        url = getIntent().getStringExtra("url");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its container before destroy, then the field is cleared.
        webContainer.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();

    }

    @Override
    public void refresh(Object... params) {
        // The flag, the dispatcher registration and the dialog are reset before the response is
        // read, so a failure still lets the user submit again.
        submitting = false;
        RequestDispatcher.unregisterActivity(this);
        Utils.dismissProgressDialog(this);
        int action = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        String msg = "";
        int code = -1;
        if (map != null) {
            switch (action) {
                case 10100:
                    code = (Integer) map.get(ApiEndpoints.statusCodeKey);
                    msg = (String) map.get(ApiEndpoints.messageKey);
                    // Only status 0 counts as success here.
                    if (code == 0) {
                        Intent intent = new Intent(getApplicationContext(), CreateFamilyEditActivity.class);
                        startActivity(intent);
                        // Finishing here means going back from the edit screen skips this page.
                        finish();
                    } else {
                        Utils.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        }
    }
}
