/*
 * Registration screen that holds two fragments in register_container, swapped by tag ("phone_reg"
 * or "lehai_reg"). init always shows the phone fragment first. A segment control to switch between
 * the two appears only when the reg_switch preference is on, and otherwise a fixed phone-register
 * title is shown. Fragments are reused by tag through the FragmentManager and new ones receive the
 * roomid extra.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.account.PhoneRegisterFragment;
import com.alsania.ui.account.RegisterFragment;
import com.alsania.utils.AppPrefs;
import com.alsania.view.EnCustonmSegmentRegist;

public class RegisterActivity extends BaseActivity {
    /**
     * Set on every successful switch, so it is non-null once init has run.
     */
    public BaseFragment currentFragment;

    private Button leftButton;
    private RelativeLayout switchLayout;
    private TextView titleView;
    private EnCustonmSegmentRegist segment;

    private ImageView phoneIcon;
    private ImageView lehaiIcon;

    private FragmentManager fragmentManager;

    private int roomId;

    /**
     * Icon visibility follows the tag even when the fragment is reused, and an unknown tag leaves
     * fragment null so nothing changes.
     */
    protected void switchRegisterFragment(String tag) {
        BaseFragment fragment = null;
        if ("phone_reg".equals(tag)) {
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            phoneIcon.setVisibility(View.VISIBLE);
            lehaiIcon.setVisibility(View.INVISIBLE);
            if (fragment==null){
                fragment = PhoneRegisterFragment.newInstance(roomId);
            }
        } else if ("lehai_reg".equals(tag)) {
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            phoneIcon.setVisibility(View.INVISIBLE);
            lehaiIcon.setVisibility(View.VISIBLE);
            if(fragment==null){
                fragment = RegisterFragment.newInstance(roomId);
            }
        }
        // fragmentManager is assigned in onCreate before init calls this, and that order is
        // required.
        if (fragmentManager != null && fragment!=null) {
            currentFragment = fragment;
            // A fragment already attached is not added again, so reselecting the current segment
            // only updates the icons.
            if(!fragment.isAdded()){
                fragmentManager.beginTransaction().replace(R.id.register_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        lehaiIcon = (ImageView) findViewById(R.id.iv_lehai);
        switchLayout = (RelativeLayout) findViewById(R.id.rl_switch);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_nav_title);

        segment = (EnCustonmSegmentRegist) findViewById(R.id.cs_register_segment);
        // Runs before the segment listener can fire, which is what sets currentFragment for its
        // first call.
        switchRegisterFragment("phone_reg");
        if (AppPrefs.getOtherSwitch(this, "reg_switch")) {
            String registTitles[] = {getString(R.string.phone_register_title), getString(R.string.lehai_register_title)};
            segment.setSegments(registTitles, segmentListener, 0);
            switchLayout.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            titleView.setText(R.string.phone_register_title);
        }
    }

    private EnCustonmSegmentRegist.SegmentListener segmentListener = new EnCustonmSegmentRegist.SegmentListener() {

        @Override
        public void onSegmentChanged(int segmentIndex) {
            // Called on the outgoing fragment before the switch replaces it.
            currentFragment.onDataReady();
            switch (segmentIndex) {
                case 0:
                    switchRegisterFragment("phone_reg");
                    break;
                case 1:
                    switchRegisterFragment("lehai_reg");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_layout);
        fragmentManager = getSupportFragmentManager();
        roomId = this.getIntent().getIntExtra("roomid", 0);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the activity instead of popping the fragment back stack, and
        // repeated key events go only to super.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
