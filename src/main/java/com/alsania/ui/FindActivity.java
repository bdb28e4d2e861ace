/*
 * Shows a titled screen whose body is a fragment named by the className extra; the title and type
 * also come from the intent. Type 1, the default, hides the right button, and any other type shows
 * it and makes it open FriendActivity with the signed-in user's id as fuid.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.AppPrefs;

public class FindActivity extends BaseActivity implements View.OnClickListener{
	private Button rightButton;
	private String className;
	private String title;
	private int type = 1;
	@Override
	public void refresh(Object... params) {}

	@Override
	public void init() {
		Button backButton = (Button)findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		TextView titleTextView = (TextView)findViewById(R.id.tv_nav_title);
		
		rightButton = (Button)findViewById(R.id.btn_nav_right);
		
		if(type != 1) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}else {
			rightButton.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The class name doubles as the fragment tag, so a fragment restored after recreation is
		// reused instead of being added a second time. The commit runs even when nothing was
		// added.
		if (fragmentManager.findFragmentByTag(className) == null) {
			Fragment fragment = Fragment.instantiate(getBaseContext(), className);
			transaction.add(R.id.find_content, fragment, className);
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			onBackPressed();
			break;
		case R.id.btn_nav_right:
			Intent intent = new Intent(this,FriendActivity.class);
			intent.putExtra("fuid", AppPrefs.getUserInfo(getApplicationContext()).getUserId());
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.find_content_layout);
        // init reads className, title and type, so all three must be set before it runs.
        className = getIntent().getStringExtra("className");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 1);
        init();
	}
	
}
