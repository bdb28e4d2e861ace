/*
 * Hosts a StoreFragment in the content frame and forwards activity results to it. On a fresh start
 * the enter_vip extra picks the fragment's start index, 1 when true and 0 otherwise; after
 * recreation the fragment saved under the key mContent is reused instead.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;
import com.alsania.fragment.StoreFragment;

public class StorActivity extends BaseActivity {
	private StoreFragment storeFragment;
	private FragmentManager fragmentManager;

	@Override
	public void init() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the fragment whenever one exists.
		if(storeFragment!=null)storeFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();
		Intent parentIntent = getIntent();
		if (savedInstanceState != null) {
			storeFragment = (StoreFragment) fragmentManager.getFragment(savedInstanceState, "mContent");

		}

		if (storeFragment == null) {
			boolean vip = parentIntent.getBooleanExtra("enter_vip", false);
			if (vip) {
				storeFragment = StoreFragment.newInstance(1);
			} else {
				storeFragment = StoreFragment.newInstance(0);
			}
		}

		// Runs on every create, so a restored fragment is also put back in the frame under the tag
		// store.
		fragmentManager.beginTransaction().replace(R.id.content_frame, storeFragment, "store").commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragmentManager.putFragment(outState, "mContent",
				storeFragment);
	}

	@Override
	public void refresh(Object... params) {
		
	}
}
