/*
 * Hosts a recharge fragment for the room id passed in the roomid extra and fills the content frame
 * with it. The fragment instance is saved under a key with the activity state and reused on
 * re-creation, and activity results are forwarded to it.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;
import com.alsania.fragment.RechargeFragment;

public class ProductsActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private RechargeFragment contentFragment;
    private int roomId;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the hosted fragment once it exists.
        if(contentFragment!=null){
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        roomId = getIntent().getIntExtra("roomid",0);
        fragmentManager = getSupportFragmentManager();
        // After re-creation the saved fragment is reused instead of a new one being built from the
        // room id.
        if (savedInstanceState != null) {
            contentFragment = (RechargeFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if(contentFragment==null) {
            contentFragment = RechargeFragment.newInstance(roomId);
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, contentFragment, "gold").commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        fragmentManager.putFragment(savedInstanceState, "mContent", contentFragment);
    }
}
