/*
 * Generic host that creates a fragment from the className extra and passes it all intent extras as
 * arguments. It saves the instance under the key mContent and restores that same instance on
 * recreation.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;

public class FragmentContainerActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private Fragment contentFragment;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result on to the hosted fragment.
        if (contentFragment != null) {
        	contentFragment.onActivityResult(requestCode, resultCode, data);
        }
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
        	contentFragment = fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        // Runs only when nothing was restored. The className extra must name a Fragment subclass,
        // because Fragment.instantiate creates it by reflection.
        if (contentFragment == null) {
        	String className = getIntent().getStringExtra("className");
	        contentFragment = Fragment.instantiate(getApplicationContext(), className, getIntent().getExtras());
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
