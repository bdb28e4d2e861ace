/*
 * Shows an audio-and-picture screen: onCreate inflates the layout and then calls init, which looks
 * up the views, makes this activity the click listener of six of them and attaches a touch
 * listener to the play area. Clicks are routed by view id in onClick, where only the left
 * navigation button has an action, closing the screen; every other id reaches the default branch.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;

public class AudioPicture extends BaseActivity implements View.OnClickListener {

	private Button navLeftButton;
	private LinearLayout startButtonLayout;
	private Button navRightButton;
	private ImageView bitmapImage;
	private TextView timeText;
	private Button closeButton;
	private TextView downAudioText;
	private TextView recordTimeText;
	private ImageView voiceImage;
	private EditText cribEdit;
	private TextView maxNumText;
	private RelativeLayout playLayout;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Touch listener for the play area; onTouch returns false for every action, the cancel case
	 * included, so the touch is never consumed and the view's own handling still receives it.
	 */
	public class AudioPictureTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				
				break;
			}
			return false;
		}
	}
	/**
	 * Must run after setContentView, because each findViewById searches the inflated layout and
	 * would return null before it.
	 */
	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		bitmapImage = (ImageView) findViewById(R.id.iv_audio_picture_bitmap);
		recordTimeText = (TextView) findViewById(R.id.tv_audio_picture_record_time);
		voiceImage = (ImageView) findViewById(R.id.audio_picture_voice);
		cribEdit = (EditText) findViewById(R.id.et_audio_picture_crib);
		maxNumText = (TextView) findViewById(R.id.tv_audio_picture_maxnum);
		playLayout = (RelativeLayout) findViewById(R.id.rl_audio_picture_play);
		startButtonLayout = (LinearLayout) findViewById(R.id.ll_audio_picture_start_button);
		downAudioText = (TextView) findViewById(R.id.tv_down_audio);
		timeText = (TextView) findViewById(R.id.tv_audio_picture_time);
		closeButton = (Button) findViewById(R.id.bt_audio_picture_close);
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
		bitmapImage.setOnClickListener(this);
		recordTimeText.setOnClickListener(this);
		cribEdit.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		playLayout.setOnTouchListener(new AudioPictureTouchListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before init so that the views init looks up already exist.
		setContentView(R.layout.auido_picture);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void refresh(Object... params) {

	}

}
