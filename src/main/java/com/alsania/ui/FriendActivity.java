/*
 * Shows one of two list tabs for the user id in the fuid extra. The title says whether it is the
 * viewer's own or another user's following or fans list, based on the tab and isMe extras.
 * onCreate clamps the tab to 1 or 2, init sets the title and calls showTab, and showFragment swaps
 * the fragments by tag.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.ui.account.FanListFragment;
import com.alsania.ui.account.FriendListFragment;

public class FriendActivity extends BaseActivity {
	private boolean isSelf;
	private int userId;
	public Button rightButton;
	public FriendListFragment currentFragment;
	// 传递进来的标签页类型，一共只有1&&2两个标签页。
	int tabType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		userId = getIntent().getIntExtra("fuid", 0);
		tabType = getIntent().getIntExtra("tab", 1);
		isSelf = getIntent().getBooleanExtra("isMe", true);
		
		// 判断传过来的标签页是否有效。
		if (tabType > 2 || tabType < 1) {
			tabType = 1;
		}
		init();
	}

	@Override
	public void refresh(Object... params) {
	}
	private String currentTag = null;

	private void showTab(int idx) {
		String tag = null;
		switch (idx) {
		case 1:
			tag = "follow";
			break;
		case 2:
			tag = "fans";
			break;
		}
		showFragment(tag);
	}

	private void showFragment(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// The previous tab's fragment is detached rather than removed, so a later call can attach
		// it again by its tag.
		if (!TextUtils.isEmpty(currentTag)) {
			Fragment currentFra = fragmentManager
					.findFragmentByTag(currentTag);
			if (null != currentFra) {
				transaction.detach(currentFra);
			}
		}
		currentTag = tag;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		// A new FriendListFragment is built on every call and kept in currentFragment, but it is
		// added only when the fans tag has no fragment yet; the follow tag adds a FanListFragment
		// instead.
		currentFragment = FriendListFragment.newInstance(userId);
		if (null == fragment) {
			if (tag.endsWith("follow")) {
				fragment = FanListFragment.newInstance(userId);
				transaction.add(R.id.fl_friend_content, fragment, tag);
				rightButton.setVisibility(View.GONE);
				
			} else {
				transaction.add(R.id.fl_friend_content, currentFragment, tag);
				rightButton.setVisibility(View.GONE);
			}
		} else {
			transaction.attach(fragment);
		}
		transaction.commit();
	}
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left: {
				finish();
			}
				break;
			}
		}

	};
	
	@Override
	public void init() {
		TextView title =  (TextView)findViewById(R.id.tv_nav_title);
		if (tabType == 1) {
			if (isSelf) {
				title.setText("我关注的人");
			} else {
				title.setText("Ta关注的人");
			}
		} else {
			if (isSelf) {
				title.setText("我的粉丝");
			} else {
				title.setText("Ta的粉丝");
			}
			
		}
		Button backButton = (Button)findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(backClickListener);
		// rightButton must be found before showTab, because showFragment hides it whenever it adds
		// a fragment.
		rightButton = (Button)findViewById(R.id.btn_nav_right);
		showTab(tabType);
	}
}
