/*
 * Shows a pull-to-refresh list of products used to vote in a friend's contest entry, with a list
 * header holding Sina and QQ share buttons. A pull calls onRefresh, which resets startIndex and
 * sends request 1008; confirming a tapped row sends request 1010 through vote. Both replies come
 * back through refresh, which updates the list and balance, clears the requesting flag and the
 * progress dialog, and for a vote starts a new refresh. Sharing opens ExposureSelfActivity with a
 * share type and text that depend on whether the current user owns the entry (user id equal to
 * friendUid). The QQ path logs in first when no unexpired QQ token is stored.
 */
package com.alsania.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.VoteActivityAdapter;
import com.alsania.model.ShopProduct;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboClient;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ExposureSelfActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 拉票页
 */
public class AskForVoteActivity extends BaseActivity implements LoginListener, PullToRefreshView.HeaderRefreshListener {

	private Button btnNavLeft;
	private TextView tvNavTitle;
	private TextView tvMyMoney;
	private TextView sinaText;
	private TextView qqText;
	private TextView listTitleText;
	private RelativeLayout sinaLayout;
	private RelativeLayout qqLayout;
	private View headerView;
	private ListView lvProducts;
	/**
	 * Backing list shared with the adapter; it is only cleared and refilled in place, never
	 * reassigned after init, so the adapter keeps seeing the same list.
	 */
	private List<ShopProduct> products;
	private com.sina.weibo.sdk.a.a_2 sinaAuthInfo;
	private UserInfo userInfo;
	/**
	 * Offset sent as startindex; onRefresh sets it to 0 and each successful 1008 reply advances it
	 * by the number of products returned.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	private int myMoney = 0;
	/**
	 * Set by vote to the confirmed product's index in products.
	 */
	private int selectedIndex = -1;
	private int activityId = 0;
	/**
	 * Contest owner's user id from the fuid extra, 0 when absent; it is compared with the current
	 * user's id to pick the share text and is sent with each vote.
	 */
	private int friendUid = 0;
	private WeiboClient shareInfo;
	private com.sina.weibo.sdk.a.a.a_2 sinaSsoHandler;
	private String activityName;
	private String nickname;
	private String picUrl;
	private VoteActivityAdapter adapter;
	private PullToRefreshView refreshView;
	/**
	 * Blocks a second 1008 request while one is pending; refresh clears it whenever any reply
	 * arrives.
	 */
	private boolean requesting = false;
	private Tencent mTencent;
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Handles the back button and both share rows of the list header; init registers it on
			// all three views.
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.ll_headerview_sina:
				loginSina();
				break;
			case R.id.ll_headerview_qq:
				shareToQq();
				break;
			}
		}
	};

	private void loginSina() {
		sinaAuthInfo = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		// The auth info and handler are built fresh on each tap, and onActivityResult forwards
		// results to this handler once it exists.
		sinaSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this, sinaAuthInfo);
		// Both outcomes of the login manager, already logged in or login completed, reach
		// shareToSina through the LoginListener methods.
		new WeiboLoginManager(this, 100, this, sinaSsoHandler).authorize();
	}

	private void shareToSina() {
		Intent intent = new Intent();
		intent.setClass(this, ExposureSelfActivity.class);
		intent.putExtra("picurl", picUrl);
		Random random = new Random();
		// nextInt(4) yields 0 to 3, so contestShareTexts must hold at least four entries.
		int toShareIndex = random.nextInt(4);
		// The owner sharing their own entry gets type 3 and a contest text with their nickname;
		// anyone else gets type 2 and a text naming themselves, the activity and the owner's
		// nickname.
		if (userInfo.getUserId() == friendUid) {
			intent.putExtra("type", 3);
			intent.putExtra("content", String.format(ProfileConstants.contestShareTexts[toShareIndex], userInfo.getNickname()));
		} else {
			intent.putExtra("type", 2);
			intent.putExtra("content", String.format(ProfileConstants.photoVoteShareText, userInfo.getNickname(), activityName, nickname));
		}
		startActivity(intent);
	}

	private void refreshViews() {
		refreshView.resetHeader();
		// The header's list title shows only when at least one product is loaded.
		if (products.size() > 0) {
			listTitleText.setVisibility(View.VISIBLE);
		} else {
			listTitleText.setVisibility(View.GONE);
		}
		// Label is the my_money string followed by the latest balance, e.g. the string plus 35
		// after a reply whose money is 35.
		tvMyMoney.setText(getResources().getString(R.string.my_money) + myMoney);
		adapter.notifyDataSetChanged();
	}

	private void loadProducts() {
		// A call while requesting is true is dropped, not queued.
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type", "LAR");
			// startindex is the current offset and recordnum the page size, 20 unless changed.
			map.put("startindex", startIndex);
			map.put("recordnum", pageSize);
			ServiceRequest request = new ServiceRequest(1008, map);
			addTask(request, this);
		}
	}

	private class ProductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Position 0 is the header view added in init, so products start at position 1;
			// tapping the first product row at position 1 votes for products.get(0).
			if (position > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AskForVoteActivity.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.activity_askvote_alert);
				builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						vote(position - 1);
					}
				});
				builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		}

	}

	/**
	 * Shown when a vote reply has code -300; the positive button opens ProductsActivity and the
	 * negative one only closes the dialog.
	 */
	private void showNoMoneyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_money_alert);
		builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(AskForVoteActivity.this, ProductsActivity.class);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	private void shareToQq() {
		// QQ credentials are kept under type 2 in LoginInfoStore, with expiretime as a millisecond
		// timestamp string; login runs when the open id or token is empty or that time has passed.
		HashMap<Object, Object> loginInfo = LoginInfoStore.getInstance().getLoginInfo(2);
		String openId = (String) loginInfo.get("account");
		String oAuthToken = (String) loginInfo.get("accesstoken");
		String expireTime = (String) loginInfo.get("expiretime");
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(oAuthToken) || Long.parseLong(expireTime) <= System.currentTimeMillis()) {
			IUiListener loginListener = new IUiListener() {

				@Override
				public void onError(UiError error) {
					Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Object response) {
					JSONObject jsonObject = (JSONObject) response;
					String account = jsonObject.optString("openid");
					String accessToken = jsonObject.optString("access_token");
					// expires_in is in seconds, so it becomes an absolute millisecond time kept as
					// a string, e.g. 3600 becomes now plus 3,600,000.
					String expiresIn = jsonObject.optLong("expires_in") * 1000 + System.currentTimeMillis() + "";
					// Both ids must be non-empty and the expiry in the future before the
					// credentials are saved for later taps.
					if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(account) && Long.parseLong(expiresIn) > System.currentTimeMillis()) {
						LoginInfoStore.getInstance().saveThirdPartyLogin(2, account, accessToken, expiresIn);
						Intent intent = new Intent();
						intent.setClass(AskForVoteActivity.this, ExposureSelfActivity.class);
						Random random = new Random();
						int toShareIndex = random.nextInt(4);
						// Same choice as in shareToSina but with QQ types: 6 for the owner's own
						// entry, 5 otherwise; the token and open id travel with the intent.
						if (userInfo.getUserId() == friendUid) {
							intent.putExtra("type", 6);
							intent.putExtra("content", String.format(ProfileConstants.contestShareTexts[toShareIndex], userInfo.getNickname()));
						} else {
							intent.putExtra("type", 5);
							intent.putExtra("content", String.format(ProfileConstants.photoVoteShareText, userInfo.getNickname(), activityName, nickname));
						}
						intent.putExtra("token", accessToken);
						intent.putExtra("openid", account);
						intent.putExtra("picurl", picUrl);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancel() {
					Toast.makeText(getApplicationContext(), R.string.author_cancel, Toast.LENGTH_SHORT).show();
				}
			};
			// The session held by mTencent is cleared before a new login is requested.
			mTencent.logout(this);
			mTencent.login(this,
					"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
					loginListener);
		} else {
			// Stored credentials are still valid, so the share screen opens directly with them.
			Intent intent = new Intent();
			intent.setClass(this, ExposureSelfActivity.class);
			Random random = new Random();
			int toShareIndex = random.nextInt(4);
			if (userInfo.getUserId() == friendUid) {
				intent.putExtra("type", 6);
				intent.putExtra("content", String.format(ProfileConstants.contestShareTexts[toShareIndex], userInfo.getNickname()));
			} else {
				intent.putExtra("type", 5);
				intent.putExtra("content", String.format(ProfileConstants.photoVoteShareText, userInfo.getNickname(), activityName, nickname));
			}
			intent.putExtra("token", oAuthToken);
			intent.putExtra("openid", openId);
			intent.putExtra("picurl", picUrl);
			startActivity(intent);
		}
	}

	/**
	 * 投票
	 */
	public void vote(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// This progress dialog is dismissed in refresh when the 1010 reply arrives.
		Utils.showProgressDialog(this);
		ShopProduct product = products.get(selectedIndex);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// The vote request carries the chosen product id, the activity id and the contest owner's
		// id.
		map.put("pid", product.getProductId());
		map.put("actid", activityId);
		map.put("fuid", friendUid);
		ServiceRequest request = new ServiceRequest(1010, map);
		addTask(request, this);
	}

	@Override
	public void onAlreadyLoggedIn(WeiboLoginManager loginManager) {
		shareToSina();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Resetting the offset makes the 1008 reply clear the list before adding the returned
		// products.
		startIndex = 0;
		loadProducts();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

	@Override
	public void onLoginCompleted(WeiboLoginManager loginManager) {
		shareToSina();
	}

	@Override
	public void init() {
		shareInfo = WeiboClient.getInstance("YOUR_WEIBO_APP_KEY");
		btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
		tvNavTitle = (TextView) findViewById(R.id.tv_nav_title);
		btnNavLeft.setOnClickListener(navClickListener);
		tvNavTitle.setText(R.string.notification_askvote);
		tvMyMoney = (TextView) findViewById(R.id.tv_product_my_money);
		tvMyMoney.setText(getResources().getString(R.string.my_money));
		// The share rows and list title live in a separate header view that becomes list position
		// 0, which is why item clicks subtract one.
		headerView = LayoutInflater.from(this).inflate(R.layout.askvote_act_header_view, null);
		sinaLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_sina);
		qqLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_qq);
		sinaLayout.setOnClickListener(navClickListener);
		qqLayout.setOnClickListener(navClickListener);
		sinaText = (TextView) headerView.findViewById(R.id.tv_headerview_sina);
		qqText = (TextView) headerView.findViewById(R.id.tv_headerview_qq);
		listTitleText = (TextView) headerView.findViewById(R.id.tv_headerview_list_title);
		sinaText.setText(R.string.activity_askvote_sina);
		qqText.setText(R.string.activity_askvote_qq);
		listTitleText.setText(R.string.activity_askvote_showself);
		lvProducts = (ListView) findViewById(R.id.lv_system_product);
		// addHeaderView runs before setAdapter, the order older ListView versions require.
		lvProducts.addHeaderView(headerView);
		products = new ArrayList<ShopProduct>();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_product);
		refreshView.setOnHeaderRefreshListener(this);
		adapter = new VoteActivityAdapter(this, products);
		lvProducts.setAdapter(adapter);
		lvProducts.setOnItemClickListener(new ProductItemClickListener());
		// Starts the first load once the views are wired; this activity is the refresh view's
		// header listener.
		refreshView.startRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Tencent SDK deliver the QQ login outcome to the listener
		// passed in shareToQq.
		mTencent.onActivityResult(requestCode, resultCode, data);
		// the Sina handler only exists once a Sina login was started
		if (sinaSsoHandler != null) {
			sinaSsoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mTencent must exist before any QQ tap or activity result, so it is created first.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		setContentView(R.layout.askforvote_layout);
		userInfo = AppPrefs.getUserInfo(this);
		// Every extra is optional: missing ids stay 0 and missing strings stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("fuid")) {
			friendUid = bundle.getInt("fuid");
		}
		if (bundle != null && bundle.containsKey("aid")) {
			activityId = bundle.getInt("aid");
		}
		if (bundle != null && bundle.containsKey("aname")) {
			activityName = bundle.getString("aname");
		}
		if (bundle != null && bundle.containsKey("nickname")) {
			nickname = bundle.getString("nickname");
		}
		if (bundle != null && bundle.containsKey("picurl")) {
			picUrl = bundle.getString("picurl");
		}
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from a stopped state, such as after sharing or visiting products, starts a
		// new refresh.
		refreshView.startRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Every reply dismisses the progress dialog and clears requesting, vote replies included,
		// so a vote reply also unblocks loadProducts.
		Utils.dismissProgressDialog(this);
		requesting = false;
		int identifier = ((Integer) params[0]).intValue();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int code = -1;
			String message = "";
			switch (identifier) {
			case 1008:
				code = (Integer) result.get(ApiEndpoints.statusCodeKey);
				message = (String) result.get(ApiEndpoints.messageKey);
				if (ApiEndpoints.successCode == code) {
					myMoney = (Integer) result.get("money");
					// A reply to a request from offset 0 replaces the list; e.g. a first page of
					// 20 items leaves 20 products and startIndex at 20.
					if (startIndex == 0) {
						products.clear();
					}
					@SuppressWarnings("unchecked")
					List<ShopProduct> temps = (List<ShopProduct>) result.get("products");
					if (temps != null) {
						products.addAll(temps);
						startIndex += temps.size();
					}
				} else {
					Utils.showToast(this, message);
				}
				break;

			case 1010:
				code = (Integer) result.get(ApiEndpoints.statusCodeKey);
				message = (String) result.get(ApiEndpoints.messageKey);
				// A new refresh starts after every vote reply, successful or not, before the
				// outcome is shown.
				refreshView.startRefresh();
				if (ApiEndpoints.successCode == code) {
					Utils.showToast(this, R.string.activity_askvote_success);
				} else if (code == -300) {
					showNoMoneyDialog();
				} else {
					Utils.showToast(this, message);
				}
				break;

			}
		}
		// Runs even when the result is null, so the pull header is always reset and the adapter
		// notified.
		refreshViews();
		RequestDispatcher.unregisterActivity(this);
	}
}
