/*
 * Hosts a single FamilyFragment in the content frame. It keeps the same instance across recreation
 * by storing it in the saved state under the key mContent and restoring it in onCreate.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;
import com.alsania.fragment.FamilyFragment;

public class FamilyActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private FamilyFragment contentFragment;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result on to the hosted fragment once that fragment exists.
        if (contentFragment != null)
        	contentFragment.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	public void init() {
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.content_frame);
        
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
        	contentFragment = (FamilyFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        // A new fragment is built only when nothing was restored, and it gets the launching
        // intent's extras as its arguments; the replace below runs in both cases.
        if (contentFragment == null) {
	        contentFragment = new FamilyFragment();
	        contentFragment.setArguments(getIntent().getExtras());
        }
        
        fragmentManager.beginTransaction()
		        .replace(R.id.content_frame, contentFragment)
		        .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentManager.putFragment(outState, "mContent", contentFragment);
    }
}
