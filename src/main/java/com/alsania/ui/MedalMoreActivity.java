/*
 * Shows a user's or anchor's medal list with a level image and medal count, starting from data
 * passed in the launching Intent. onCreate reads the extras, gets the login user, image loader and
 * click listener, then calls init, which needs all three. On the logged-in user's own page the
 * adapter runs in mode 1, and tapping a row control sends a show-medal update; on success the list
 * is cleared and requested again, and onMedalListLoaded swaps in the new list. The right nav text
 * toggles the user's overall medal visibility flag through a separate request.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.MedalListAdapter;
import com.alsania.model.RoomDetailResponse;
import com.alsania.model.StatusRequest;
import com.alsania.model.UserInfo;
import com.alsania.model.VehiclePropsParser;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ChallengeInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 勋章列表界面
 */
public class MedalMoreActivity extends BaseActivity {
	private Button navLeftButton;
	private TextView navTitleText;
	private ListView gloryList;
	private TextView medalNumLabel;
	private TextView medalNumText;
	/**
	 * Replaced by the Intent's "list" extra in onCreate and later by each server reply; the
	 * adapter receives this list through setItems.
	 */
	private ArrayList<ChallengeInfo> medalList = new ArrayList<ChallengeInfo>();
	private MedalListAdapter adapter;
	/**
	 * Picks the data set: 7 reads anchor keys and titles, 6 reads user keys; any other value sets
	 * neither titles nor reload keys.
	 */
	private int position;
	private int userId;
	private String levelUrl;
	private int medalNum;
	private ImageLoader imageLoader;
	private LinearLayout userMedalLayout;
	private ButtonClickListener clickListener;
	/**
	 * Stays 0 unless init finds the viewed user id equal to the logged-in user's id; the adapter
	 * gets this value at construction.
	 */
	private int adapterMode = 0;
	private ImageView helpImage;
	/**
	 * Overall medal visibility flag from the Intent; onMedalStatusUpdated flips it between 0 and 1
	 * after a successful request, and refreshRightText picks the label from it.
	 */
	private int userMedalStatus;
	private TextView rightMoreText;
	private UserInfo loginUser;
	private ImageView levelImage;
	private TextView levelText;

	/**
	 * One listener serves the back button, the right nav text and the two row controls the adapter
	 * is given; row controls carry their ChallengeInfo as the view tag, which updateMedalShow
	 * reads.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				ChallengeInfo cInfo = (ChallengeInfo) v.getTag();
				updateMedalShow(cInfo);
				break;
			case R.id.tv_nav_right_more:
				setUserMedalTotalStatus();
				break;

			}
		}

	}

	/**
	 * Binds views and fills them from the Intent values; refreshRightText runs only after
	 * rightMoreText is found because it writes to that view.
	 */
	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navTitleText = (TextView) findViewById(R.id.tv_nav_title);
		helpImage = (ImageView) findViewById(R.id.iv_medal_help);
		rightMoreText = (TextView) findViewById(R.id.tv_nav_right_more);
		levelText = (TextView) findViewById(R.id.tv_medal_more_level);
		userMedalLayout = (LinearLayout) findViewById(R.id.ll_user_medal);
		medalNumLabel = (TextView) findViewById(R.id.tv_medal_num);
		levelImage=(ImageView) findViewById(R.id.iv_medal_more_level);
		medalNumText = (TextView) findViewById(R.id.tv_medal_num_text);
		refreshRightText();
		rightMoreText.setOnClickListener(clickListener);
		// The toggle text is shown only for position 6 on one's own page; position 7 always hides
		// it.
		if (position == 7) {
			rightMoreText.setVisibility(View.GONE);
			navTitleText.setText(getResources().getString(R.string.anchor_medal_tip));
			levelText.setText(getResources().getString(R.string.medal_more_star_level));
		} else if (position == 6) {
			if(userId==loginUser.getUserId()){
				rightMoreText.setVisibility(View.VISIBLE);
			}else{
				rightMoreText.setVisibility(View.GONE);
			}
			navTitleText.setText(getResources().getString(R.string.user_medal_tip));
			levelText.setText(getResources().getString(R.string.medal_more_user_level));
		}
		medalNumLabel.setText(getResources().getString(R.string.medal_more_num));
		navTitleText.setSelected(true);
		// The listener resizes the level image to 15dp high once a bitmap arrives.
		imageLoader.displayImage(levelUrl,levelImage,new LevelImageListener(levelImage));
		medalNumText.setText(medalNum+getResources().getString(R.string.medal_more_numtext));
		navLeftButton.setOnClickListener(clickListener);
		gloryList = (ListView) findViewById(R.id.lv_glory_user);
		// The own-medal section is hidden first and shown only on the logged-in user's own page,
		// together with adapter mode 1.
		userMedalLayout.setVisibility(View.GONE);
		if(userId==loginUser.getUserId()){
			adapterMode = 1;
			userMedalLayout.setVisibility(View.VISIBLE);
		}
		// The adapter is built only after adapterMode is settled, since the mode is fixed at
		// construction.
		adapter = new MedalListAdapter(MedalMoreActivity.this,adapterMode,clickListener);
		gloryList.setAdapter(adapter);
		adapter.setItems(medalList);
		helpImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the medal help page in HtmlDisplayActivity with a title and a fixed page
				// address.
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), HtmlDisplayActivity.class);
				intent.putExtra("title",getResources().getString(R.string.medal_help));
				intent.putExtra("url", "http://www.app-help.example/sresource/html/activity/help_medalapp.html");
				startActivity(intent);
			}
		});
	}

	/**
	 * 更换勋章显示
	 * 
	 * @param cInfo
	 */
	private void updateMedalShow(ChallengeInfo cInfo) {
		// Sends the tapped medal's level and amount as admin_pid and status, fixed action and
		// roomid values, and the viewed user id; VehiclePropsParser parses the reply, which goes
		// to onMedalListCleared with showResult true, so success triggers a reload.
		RequestParams param = new RequestParams();
		param.putParam("admin_pid", cInfo.getLevel());
		param.putParam("status", cInfo.getAmount());
		param.putParam("action", 52);
		param.putParam("uid", userId);
		param.putParam("roomid", 7000000);
		String url = BaseRequest.encodeRequest("serv_update_medalshow.php", 0);
		VehiclePropsParser parser = new VehiclePropsParser();
		new BaseRequest(url, param, parser, this).executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				final HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onMedalListCleared(map, true);
			}
		});
	}

	/**
	 * 显示勋章列表
	 * 
	 * @param map
	 */
	private void onMedalListLoaded(HashMap<Object, Object> map) {
		// A null map is ignored with no message; otherwise failures show the server message.
		if (map != null) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map.get(ApiEndpoints.messageKey);
			if (code == ApiEndpoints.successCode) {
				adapter.notifyDataSetChanged();
				// For position 7 the anchor_medal, anchor_level_url and anchor_medal_num keys are
				// read, for 6 the user_ equivalents; with any other position the fields keep their
				// earlier values.
				if (position == 7) {
					medalList = (ArrayList<ChallengeInfo>) map.get("anchor_medal");
					levelUrl = (String) map.get("anchor_level_url");
					medalNum = (Integer) map.get("anchor_medal_num");
				} else if (position == 6) {
					medalList = (ArrayList<ChallengeInfo>) map.get("user_medal");
					levelUrl = (String) map.get("user_level_url");
					medalNum = (Integer) map.get("user_medal_num");
				}
				// The level image and count are redrawn from the new values before the adapter
				// receives the list.
				imageLoader.displayImage(levelUrl,levelImage,new LevelImageListener(levelImage));
				medalNumText.setText(medalNum+getResources().getString(R.string.medal_more_numtext));
				adapter.setItems(medalList);
			} else {
				Utils.showToast(MedalMoreActivity.this, message);
			}
		}
	}

	/**
	 * 处理勋章显示状态的修改结果
	 * 
	 */
	private void onMedalStatusUpdated(HashMap<Object, Object> map, Boolean showResult) {
		if (map != null) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map.get(ApiEndpoints.messageKey);
			if (code == ApiEndpoints.successCode) {
				// Only 0 and 1 are flipped; any other value is kept, and refreshRightText then
				// leaves the label unchanged.
				if (userMedalStatus == 0) {
					userMedalStatus = 1;
				} else if (userMedalStatus == 1) {
					userMedalStatus = 0;
				}
				refreshRightText();
				Utils.showToast(MedalMoreActivity.this, message);
			} else {
				Utils.showToast(MedalMoreActivity.this, message);
			}
		}
	}

	/**
	 * 修改勋章总显示状态
	 */
	private void setUserMedalTotalStatus() {
		// Sends the current flag with type 10; the flag itself is flipped only when the reply
		// reports success.
		RequestParams param = new RequestParams();
		param.putParam("uid", userId);
		param.putParam("type", 10);
		param.putParam("usermedal_totalstatus", userMedalStatus);
		param.putParam("uid", userId);
		String url = BaseRequest.encodeRequest("serv_update_medalshow.php", 0);
		StatusRequest parser = new StatusRequest();
		new BaseRequest(url, param, parser, this).executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				final HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onMedalStatusUpdated(map, true);
			}
		});
	}

	/**
	 * 处理勋章更换结果，成功后清空列表并重新请求
	 * 
	 * @param map
	 * @param showResult
	 */
	private void onMedalListCleared(HashMap<Object, Object> map, Boolean showResult) {
		if (map != null) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map.get(ApiEndpoints.messageKey);
			if (code == ApiEndpoints.successCode) {
				// The list is null when the Intent held no "list" extra, hence the check.
				if (medalList != null) {
					medalList.clear();
				}
				// Only with showResult true is the message shown and the list fetched again;
				// updateMedalShow always passes true.
				if (showResult) {
					Utils.showToast(MedalMoreActivity.this, message);
					requestMedalList();
				}
			} else {
				Utils.showToast(MedalMoreActivity.this, message);
			}

		}
	}

	/**
	 * 请求勋章列表
	 */
	private void requestMedalList() {
		// Requests the first 20 records (startindex 0, recordnum 20) for the viewed user with type
		// 2; RoomDetailResponse parses the reply for onMedalListLoaded.
		RequestParams param = new RequestParams();
		param.putParam("anchor_uid", userId);
		param.putParam("type", 2);
		param.putParam("startindex", 0);
		param.putParam("recordnum", 20);
		String url = BaseRequest.encodeRequest("serv_getprop_shall.php", 0);
		RoomDetailResponse parser = new RoomDetailResponse();
		new BaseRequest(url, param, parser, this).executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				final HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				onMedalListLoaded(map);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_more_layout);
		Intent intent = getIntent();
		// Extras left out of the Intent default to 0, and level_url to null.
		medalList = (ArrayList<ChallengeInfo>) intent.getSerializableExtra("list");
		userId = intent.getIntExtra("id", 0);
		position = intent.getIntExtra("position", 0);
		medalNum = intent.getIntExtra("medal_num", 0);
		levelUrl = intent.getStringExtra("level_url");
		userMedalStatus = intent.getIntExtra("usermedal_totalstatus", 0);
		// These three are set before init, which uses the loader, the login user id and the
		// listener.
		imageLoader = ImageLoader.getInstance(this);
		loginUser = AppPrefs.getUserInfo(this);
		clickListener = new ButtonClickListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 刷新右上角文字
	 */
	private void refreshRightText() {
		// Status 0 shows the hide-medals label, 1 the show-medals label; other values leave the
		// text untouched.
		if (userMedalStatus == 0) {
			rightMoreText.setText("隐藏勋章");
		} else if (userMedalStatus == 1) {
			rightMoreText.setText("显示勋章");
		}
	}
	/**
	 * Scales the level image to a fixed 15dp height while keeping the bitmap's aspect ratio, with
	 * a 4dp left margin. Example: a 60x20 bitmap gives width 60*15/20 = 45, so 45dp; the division
	 * is integer, so a 50x20 bitmap gives 37 rather than 37.5.
	 */
	private class LevelImageListener implements ImageLoader.ImageListener{
		private ImageView imageView;
		private LinearLayout.LayoutParams parentParams;
		public LevelImageListener(ImageView imageView){
			this.imageView=imageView;
			parentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		/**
		 * Load failures leave the image view as it was.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Responses without a bitmap are ignored, so the view keeps its previous image and
			// size.
			if (response == null) {
				return;
			}
			if (response.getBitmap()!=null) {
				parentParams.height = DensityUtils.dip2px(MedalMoreActivity.this, 15.0F);
				parentParams.width = DensityUtils.dip2px(MedalMoreActivity.this, (response.getBitmap().getWidth()*15)/response.getBitmap().getHeight());
				parentParams.leftMargin=DensityUtils.dip2px(MedalMoreActivity.this, 4.0F);
				imageView.setLayoutParams(parentParams);
				imageView.setImageBitmap(response.getBitmap());
			}
		}
		
	}
}
