/*
 * Shows the guard props of an anchor, grouped into pages that arrive as a serialized list from the
 * launching intent. The upper list picks a group and the lower list shows that group's props. The
 * flag isMore marks the selected group and selectedIndex holds its position. When the current user
 * is that anchor, the screen also offers a switch toggle. Using a prop or toggling the switch goes
 * through BaseRequest with ResultListener callbacks. Renewing goes through addTask, and its reply
 * comes back through handler into refresh. Both the use and load paths replace wardProps with the
 * server's new list, re-mark the selected group and refill both adapters.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.AnchorAdapter;
import com.alsania.adapter.MotoringCardAdapter;
import com.alsania.model.PagedList;
import com.alsania.model.RoomDetailResponse;
import com.alsania.model.UserInfo;
import com.alsania.model.WardPropsParser;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.UserProfile;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ThumbnailListener;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class WardMoreActivity extends BaseActivity {
	private Button navLeftButton;
	private TextView switchText;
	private TextView titleView;
	private UserInfo userInfo;
	private ListView carListView, anchorListView;
	private int anchorUid;
	/**
	 * wardSwitch starts from the saved preference and is flipped only after the server accepts a
	 * toggle. targetUid is the page value of the selected group, and selectedIndex is that group's
	 * position in wardProps.
	 */
	private int wardSwitch, targetUid, selectedIndex;
	private ImageLoader imageLoader;
	private WardClickListener clickListener;
	private AnchorAdapter wardAdapter;
	private MotoringCardAdapter propAdapter;
	private ArrayList<PagedList> wardProps = new ArrayList<PagedList>();
	/**
	 * 1 when the viewed anchor is the current user; passed to MotoringCardAdapter when it is
	 * created.
	 */
	private int isOwner = 0; // 是不是主播

	private class WardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				WardMoreActivity.this.finish();
				break;
			case R.id.iv_card_motoring_icon1:
			case R.id.iv_card_motoring_icon2: {
				UserProfile prop = (UserProfile) view.getTag();
				enterRoom(prop);
				break;
			}
			// A prop is used for the group marked isMore, so the loop takes that group's page
			// value as the target user id. If several groups were marked, the last one would win.
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2: {
				UserProfile prop = (UserProfile) view.getTag();
				for (int i = 0; i < wardProps.size(); i++) {
					if (wardProps.get(i).isMore()) {
						targetUid = wardProps.get(i).getPage();
					}
				}
				useWardProp(prop);
				break;
			}
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2: {
				UserProfile prop = (UserProfile) view.getTag();
				showPropDialog(prop);
				break;
			}
			case R.id.tv_nav_right_more: {
				toggleWardSwitch();
				break;
			}
			default:
				break;
			}

		}
	}

	/**
	 * The positive button opens ProductsActivity; the fast double-click check keeps it from
	 * opening twice.
	 */
	private void showErrorDialog(String message) {
		new AlertDialog.Builder(WardMoreActivity.this).setTitle(R.string.send_gift_alert).setMessage(message)
				.setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Utils.isFastDoubleClick()) {
							Intent intent = new Intent(WardMoreActivity.this, ProductsActivity.class);
							startActivity(intent);
						}
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	/**
	 * Applies a fresh list fetched after a renewal. It re-marks the group at selectedIndex, which
	 * assumes the new list is at least that long, then refills both adapters.
	 */
	private void handleWardProps(HashMap<Object, Object> data) {
		if (data != null) {
			int code = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String message = (String) data.get(ApiEndpoints.messageKey);
			if (code == ApiEndpoints.successCode) {
				propAdapter.notifyDataSetChanged();
				wardProps = (ArrayList<PagedList>) data.get("wardPropsBean");
				wardProps.get(selectedIndex).setMore(true);
				wardAdapter.setItems(wardProps);
				propAdapter.setCards(wardProps.get(selectedIndex).getItems());

			} else {
				Utils.showToast(WardMoreActivity.this, message);
			}
		}
	}

	/**
	 * Requests the first 20 records (start index 0) of type 2 for this anchor and passes the
	 * parsed map to handleWardProps.
	 */
	private void loadWardProps() {
		RequestParams params = new RequestParams();
		params.putParam("anchor_uid", anchorUid);
		params.putParam("type", 2);
		params.putParam("startindex", 0);
		params.putParam("recordnum", 20);
		String url = BaseRequest.encodeRequest("serv_getprop_shall.php", 0);
		RoomDetailResponse wardPropsParser = new RoomDetailResponse();
		BaseRequest baseRequest = new BaseRequest(url, params, wardPropsParser, this);
		baseRequest.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleWardProps(data);
			}
		});
	}

	/**
	 * Sends the switch value, prop id, target user and prop type to the update endpoint behind a
	 * modal progress dialog. On success it swaps in the returned groups, keeping the same group
	 * selected and scrolled into view. Any message the server sends is shown whether the call
	 * succeeded or not.
	 */
	private void useWardProp(final UserProfile prop) {
		Utils.showProgressDialog(this, null, false, false);
		RequestParams requestParams = new RequestParams();
		requestParams.putParam("ward_switch", wardSwitch);
		requestParams.putParam("ward_id", prop.getFans());
		requestParams.putParam("fuid", targetUid);
		requestParams.putParam("type", prop.getVisits());
		String url = BaseRequest.encodeRequest(ApiEndpoints.updateWardSwitch, 0);
		WardPropsParser wardPropsParser = new WardPropsParser();
		BaseRequest baseRequest = new BaseRequest(url, requestParams, wardPropsParser, this);
		baseRequest.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				Utils.dismissProgressDialog(WardMoreActivity.this);
				if (data != null) {
					if (data.get("statuscode") != null
							&& (Integer) data.get("statuscode") == ApiEndpoints.successCode) {
						// The old list is emptied before the reference is replaced by the reply's
						// list.
						if (wardProps != null) {
							wardProps.clear();
						}
						wardProps = (ArrayList<PagedList>) data.get("wardPropsBean");
						wardProps.get(selectedIndex).setMore(true);
						anchorListView.setSelection(selectedIndex);
						wardAdapter.setItems(wardProps);
						propAdapter.setCards(wardProps.get(selectedIndex).getItems());
					}
					if (data.get("message") != null) {
						Utils.showToast(WardMoreActivity.this, (String) data.get("message"));
					}
				}
			}
		});
	}

	// 进入房间
	private void enterRoom(final UserProfile prop) {
		// Without Wi-Fi the user must confirm first; both paths start AudioShowActivity with the
		// same room id.
		if (!Utils.isWifiConnected(this)) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(R.string.show_not_found_wifi);
			adb.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(WardMoreActivity.this, AudioShowActivity.class);
					intent.putExtra("roomid", prop.getGender());
					startActivity(intent);
				}
			});
			adb.setNegativeButton("暂不观看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			Dialog dialog = adb.create();
			dialog.show();
		} else {
			Intent intent = new Intent(WardMoreActivity.this, AudioShowActivity.class);
			intent.putExtra("roomid", prop.getGender());
			startActivity(intent);
		}
	}

	/**
	 * Sends the renewal as action 10085 with handler, so the reply reaches refresh on the main
	 * thread.
	 */
	private void renewWardProp(UserProfile prop) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("uid", anchorUid);
		data.put("fuid", prop.getWealth());
		data.put("type", 2);
		data.put("admin_pid", prop.getScore());
		data.put("used", 2);
		data.put("roomid", prop.getGender());
		addTask(new ServiceRequest(10085, data), this, handler);

	}

	/**
	 * 切换座驾功能开关
	 */
	public void toggleWardSwitch() {

		// Sends the current switch value and flips it locally only after a success status. A value
		// of 1 becomes 0, and any other value becomes 1. The new value is saved to preferences,
		// and the label is updated to match init.
		Utils.showProgressDialog(this, null, false, false);
		RequestParams requestParams = new RequestParams();
		requestParams.putParam("ward_switch", wardSwitch);
		String url = BaseRequest.encodeRequest(ApiEndpoints.updateWardSwitch, 0);
		ResponseParser wardPropsParser = new ResponseParser(2);
		BaseRequest baseRequest = new BaseRequest(url, requestParams, wardPropsParser, this);
		baseRequest.executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				Utils.dismissProgressDialog(WardMoreActivity.this);
				if (data != null) {
					if (data.get("statuscode") != null
							&& (Integer) data.get("statuscode") == ApiEndpoints.successCode) {

						if (wardSwitch == 1) {
							wardSwitch = 0;
							switchText.setText(R.string.ward_car_switch_on);
						} else {
							wardSwitch = 1;
							switchText.setText(R.string.ward_car_switch_off);
						}
						AppPrefs.saveCardSwitch(wardSwitch);
					}
					if (data.get("message") != null) {
						Utils.showToast(WardMoreActivity.this, (String) data.get("message"));
					}
				}
			}
		});

	}

	/**
	 * Shows the prop's picture, texts, buy price and renewal price, with a renew button and a
	 * close button. Renewing needs a second confirmation in an AlertDialog, and confirming closes
	 * this dialog before sending the renewal.
	 */
	public void showPropDialog(final UserProfile prop) {
		final BaseDialog dialog = new BaseDialog();
		View dialogView = View.inflate(this, R.layout.show_prop_dialog, null);
		ImageView propImage = (ImageView) dialogView.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayShowImage(prop.getSignature(), propImage, new ThumbnailListener(propImage, this));
		TextView contentTextView = (TextView) dialogView.findViewById(R.id.tv_content);
		contentTextView.setText(prop.getCity());
		TextView goldTextView = (TextView) dialogView.findViewById(R.id.tv_show_prop_gold);
		TextView renewalsTextView = (TextView) dialogView.findViewById(R.id.tv_show_prop_renewals);
		goldTextView.setText(getString(R.string.text_buy_price) + prop.getFollow() + getString(R.string.text_buy_unit));
		renewalsTextView
				.setText(getString(R.string.text_renew_price) + prop.getCoins() + getString(R.string.text_buy_unit));
		TextView descrTextView = (TextView) dialogView.findViewById(R.id.show_prop_descr);
		descrTextView.setText(prop.getHobby());
		Button button = (Button) dialogView.findViewById(R.id.bt_buy);
		button.setText(R.string.text_renew);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					AlertDialog.Builder adb = new AlertDialog.Builder(WardMoreActivity.this);
					adb.setMessage(R.string.dialog_text_ask_renew);
					adb.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (!Utils.isFastDoubleClick()) {
								dialog.cancel();
								renewWardProp(prop);
							}
						}
					});

					adb.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (!Utils.isFastDoubleClick()) {
								dialog.cancel();
							}
						}
					});
					Dialog ad = adb.create();
					ad.show();
				}
			}
		});
		View closeDialog = dialogView.findViewById(R.id.iv_close);
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.showDialog(this, dialogView, 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	@Override
	public void init() {

		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		switchText = (TextView) findViewById(R.id.tv_nav_right_more);
		// The label follows the same mapping as toggleWardSwitch: value 1 shows the "off" string
		// and anything else shows the "on" string.
		if (wardSwitch == 1) {
			switchText.setText(R.string.ward_car_switch_off);
		} else {
			switchText.setText(R.string.ward_car_switch_on);
		}
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("守护");
		titleView.setSelected(true);

		navLeftButton.setOnClickListener(clickListener);
		switchText.setOnClickListener(clickListener);
		carListView = (ListView) findViewById(R.id.lv_glory_user);
		anchorListView = (ListView) findViewById(R.id.lv_glory_anchor);
		// Only the anchor sees the switch toggle.
		if (anchorUid == userInfo.getUserId()) {
			isOwner = 1;
			switchText.setVisibility(View.VISIBLE);
		} else {
			switchText.setVisibility(View.GONE);
		}

		wardAdapter = new AnchorAdapter(this);
		anchorListView.setAdapter(wardAdapter);

		// Needs at least one group in the intent list; the first group starts selected and its
		// props fill the lower list.
		wardProps.get(0).setMore(true);
		selectedIndex = 0;
		wardAdapter.setItems(wardProps);

		propAdapter = new MotoringCardAdapter(this, isOwner, clickListener);
		carListView.setAdapter(propAdapter);
		propAdapter.setCards(wardProps.get(0).getItems());

		// Tapping a group marks only that position as isMore, saves it as selectedIndex and shows
		// its props. Clearing the other flags matters because the use buttons pick the target from
		// the flag.
		anchorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < wardProps.size(); i++) {
					if (i == position)

						wardProps.get(i).setMore(true);
					else
						wardProps.get(i).setMore(false);
				}
				selectedIndex = position;
				wardAdapter.setItems(wardProps);
				propAdapter.setCards(wardProps.get(position).getItems());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);

		Intent intent = this.getIntent();
		// The rest of the screen depends on this list; init reads its first entry.
		wardProps = (ArrayList<PagedList>) intent.getSerializableExtra("list");
		anchorUid = intent.getIntExtra("id", 0);
		wardSwitch = AppPrefs.getCardSwitch();
		imageLoader = ImageLoader.getInstance(this);
		userInfo = AppPrefs.getUserInfo(this);
		clickListener = new WardClickListener();
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		HashMap<Object, Object> jo = (HashMap<Object, Object>) params[1];
		if (jo != null) {
			int code = (Integer) jo.get(ApiEndpoints.statusCodeKey);
			String message = (String) jo.get(ApiEndpoints.messageKey);
			if (code == 0) {
				loadWardProps();
				Utils.showToast(WardMoreActivity.this, message);
			} else if (code == -300 || code == -310) {
				showErrorDialog(message);
			} else {
				Utils.showToast(WardMoreActivity.this, message);
			}
		}
	}

	/**
	 * Forwards each message to refresh as (what, obj, arg1). refresh reads only the reply map in
	 * obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				int action = msg.what;
				refresh(msg.what, msg.obj, msg.arg1);
			}
		}
	};
}
