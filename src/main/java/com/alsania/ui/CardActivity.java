/*
 * Hosts one UserCardFragment in the content frame, built from the launching intent's extras or
 * restored from saved state under the "mContent" key. Activity results are forwarded to that
 * fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;
import com.alsania.fragment.UserCardFragment;

public class CardActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private UserCardFragment contentFragment;
	
	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is null only before onCreate has run, so results that arrive earlier reach
		// only the base class.
		if (contentFragment != null) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		fragmentManager = getSupportFragmentManager();
		// putFragment in onSaveInstanceState stores the fragment under "mContent", and this lookup
		// reuses it after recreation instead of building a fresh one with fresh arguments.
		if (savedInstanceState != null) {
			contentFragment = (UserCardFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
		}
		if (contentFragment == null) {
			contentFragment = new UserCardFragment();
			contentFragment.setArguments(getIntent().getExtras());
		}
		fragmentManager.beginTransaction().replace(R.id.content_frame, contentFragment).commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragmentManager.putFragment(outState, "mContent", contentFragment);
	}

	@Override
	public void init() {
		
	}

}
