/*
 * Shows a family level page in a WebView loaded from the "url" extra, with the upgrade text from
 * the "upgrade_desc" extra above it and an upgrade button. A tap sends request 10100 with type 3,
 * family_id and the current class, guarded by the upgrading flag until refresh runs. On status 0
 * the class and description come from the response, so a later tap sends the new level. Status
 * -300 opens a dialog offering ProductsActivity, and any other status shows the server message.
 * The WebView is built in init and destroyed in onDestroy.
 */
package com.alsania.ui.family;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWebViewClient;

import java.util.HashMap;

public class FamilyClassActivity extends BaseActivity implements View.OnClickListener {
    private Button upgradeButton;
    private ProgressDialog progressDialog;
    private TextView descView;
    private LinearLayout webContainer;
    private WebView webView;
    private String url;
    private String upgradeDesc;

    /**
     * The current level sent as family_curr_class; a successful response replaces it with
     * family_class.
     */
    private int familyClass;
    /**
     * Taken from the "family_id" extra, and 0 when that extra is missing.
     */
    private int familyId;

    /**
     * Set while an upgrade request is pending; refresh clears it.
     */
    private boolean upgrading;

    private void submitUpgrade() {
        if (!upgrading) {
            upgrading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("type", 3);
            map.put("family_id", familyId);
            map.put("family_curr_class", familyClass);
            ServiceRequest request = new ServiceRequest(10100, map);
            this.addTask(request, this);
            Utils.showProgressDialog(this);
        }
    }

    /**
     * Shows the server message under the prompt title; the positive button opens ProductsActivity,
     * and the null negative listener only closes the dialog.
     */
    private void showUpgradeError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt).setMessage(message);
        builder.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ProductsActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.negative, null);
        builder.show();
    }


    @Override
    public void init() {
        progressDialog = new ProgressDialog(this);
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.family_level);
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);
        upgradeButton = (Button) findViewById(R.id.btn_nextactivity_bottombtn);
        // The same bottom button that CreateFamilyActivity uses is relabelled here as the upgrade
        // action.
        upgradeButton.setText(R.string.upgrade);
        upgradeButton.setVisibility(View.VISIBLE);

        webContainer = (LinearLayout) findViewById(R.id.ll_nextactivity_webview);
        descView = (TextView) findViewById(R.id.tv_desc);
        // Shows the description from the intent until a successful upgrade replaces it.
        descView.setText(upgradeDesc);

        // Built in code and added to the container so onDestroy can detach and destroy it.
        webView = new WebView(this);
        DialogWebViewClient wvc = new DialogWebViewClient(progressDialog);
        webView.setWebViewClient(wvc);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(url);
        webContainer.addView(webView);

        leftButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nextactivity_bottombtn:
                submitUpgrade();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the family_create layout, which holds the tv_desc view found in init.
        setContentView(R.layout.family_create);
        url = getIntent().getStringExtra("url");
        // Both ids default to 0 when the extras are missing.
        familyClass = getIntent().getIntExtra("family_class", 0);
        familyId = getIntent().getIntExtra("family_id", 0);
        upgradeDesc = getIntent().getStringExtra("upgrade_desc");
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
        // Detached from the container before destroy, then the field is cleared.
        webContainer.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void refresh(Object... params) {
        // Reset before the response is read, so a failed upgrade can be tried again.
        upgrading = false;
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
                    if (code == 0) {
                        // family_class must be present on success, since casting to Integer and
                        // unboxing a missing value would throw.
                        familyClass = (Integer) map.get("family_class");
                        upgradeDesc = (String) map.get("upgrade_desc");
                        // Only the text view is updated; the WebView page is not reloaded.
                        descView.setText(upgradeDesc);
                        Utils.showToast(getApplicationContext(), msg);
                    } else if (code == -300) {
                        showUpgradeError(msg);
                    } else {
                        Utils.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        }
    }
}
