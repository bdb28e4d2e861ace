/*
 * Hosts a NotificationFragment: onCreate sets the layout and puts a new fragment into
 * fl_mine_message, committing even after state has been saved. init and refresh do nothing.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.hailang.ui.R;
import com.alsania.fragment.NotificationFragment;

/**
 * 消息界面
 *
 */
public class MessageActivity extends BaseActivity {
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		fragmentManager = getSupportFragmentManager();
		NotificationFragment notiFragment = new NotificationFragment();
		if (null != notiFragment) {
			fragmentManager.beginTransaction().replace(R.id.fl_mine_message, notiFragment).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... params) {
	}

}
