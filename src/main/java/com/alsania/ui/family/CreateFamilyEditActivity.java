/*
 * Form for a new family's name and introduction; the right nav button checks the trimmed lengths
 * and sends request 10100 with type 1 and both texts. The submitting flag blocks repeat sends
 * until refresh runs. On status 0 the server message is shown and the screen closes; on any other
 * status the message is shown and the form stays open so it can be edited and resent.
 */
package com.alsania.ui.family;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class CreateFamilyEditActivity extends BaseActivity {

    /**
     * A single listener serves both nav buttons and tells them apart by view id.
     */
    private FamilyEditClickListener clickListener;
    private EditText nameEdit;
    private EditText introEdit;
    /**
     * True while a 10100 is pending; refresh clears it.
     */
    private boolean submitting;

    private void submitFamily(String familyName, String intro) {
        if (!submitting) {
            submitting = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // Type 1 carries the name and introduction under keys family_name and
            // family_introduction.
            map.put("type", 1);
            map.put("family_name", familyName);
            map.put("family_introduction", intro);
            ServiceRequest request = new ServiceRequest(10100, map);
            this.addTask(request, this);
            // The dialog is shown after the task is queued and is dismissed in refresh.
            Utils.showProgressDialog(this);
        }
    }

    @Override
    public void init() {
        clickListener = new FamilyEditClickListener();
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.add_family);
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);
        Button rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.VISIBLE);
        // The right nav button is shown, given the R.string.replay text and used as the submit
        // action.
        rightButton.setText(R.string.replay);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        nameEdit = (EditText)findViewById(R.id.et_family_name);
        introEdit = (EditText)findViewById(R.id.et_family_introduction);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_create_edit);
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
    public void refresh(Object... params) {
        // These are reset before the response is read, so a failed send can be retried.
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
                    // Both branches show msg; only success finishes the screen.
                    if (code == 0) {
                        Utils.showToast(getApplicationContext(), msg);
                        finish();
                    } else {
                        Utils.showToast(getApplicationContext(), msg);
                    }
                    break;
            }
        }
    }


    private class FamilyEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    // Both texts are trimmed before checking, so leading and trailing spaces do
                    // not count toward the lengths.
                    String familyName = nameEdit.getText().toString().trim();
                    String intro = introEdit.getText().toString().trim();
                    // The name must be 3 to 15 characters inclusive: "ab" (2) is rejected, 15
                    // characters pass and 16 are rejected.
                    if (familyName.length() < 3 || familyName.length() > 15) {
                        Utils.showToast(getApplicationContext(), R.string.family_name_alert1);
                        return;
                    }
                    // The introduction must be 15 to 300 characters inclusive; failing either
                    // check returns before any request is sent.
                    if (intro.length() < 15 || intro.length() > 300) {
                        Utils.showToast(getApplicationContext(), R.string.fimaly_introduce_min);
                        return;
                    }
                    // submitFamily drops the call if a request is already pending.
                    submitFamily(familyName, intro);
                    break;
            }
        }
    }
}
