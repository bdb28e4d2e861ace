/*
 * Shows the user's blacklist as a paged list and lets them unblock one entry or all of them. Pages
 * are fetched with service request 10058 from startIndex, ten records at a time, on
 * pull-to-refresh and when scrolling reaches the list's end; each unblock sends request 10059. The
 * operation field records which kind of request was sent last, and refresh reads it to decide
 * whether a response adds a page, removes one row or counts toward clearing the whole list. Edit
 * mode lives in each entry's admin flag: the adapter shows a row's cancel button only when it is
 * set, and the finish button on the right turns it off again.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo3;
import com.alsania.net.ServiceInterface;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 黑名单Activity
 * 
 */
public class BlacklistActivity extends BaseActivity implements View.OnClickListener,
		com.alsania.view.PullToRefreshView.HeaderRefreshListener {
	private BlacklistAdapter adapter;
	private Dialog confirmDialog;
	/**
	 * 0 for a page load, 1 for a single unblock, 2 for unblocking every entry; set before the
	 * request goes out and read by refresh.
	 */
	private int operation;
	private Button rightButton;
	/**
	 * Backs the adapter; each entry's admin flag marks whether its unblock button is shown.
	 */
	private List<UserInfo3> blacklist = new ArrayList<UserInfo3>();
	private Dialog moreDialog;
	private PullToRefreshView refreshView;
	private ListView listView;
	/**
	 * Last scroll state reported by the list; the scroll listener only loads more while it is not
	 * idle.
	 */
	private int scrollState;
	private View footerView;
	private LoadMoreFooter loadingFooter;
	/**
	 * Offset of the next page; reset to 0 by onRefresh and advanced by the size of each page
	 * received.
	 */
	private int startIndex = 0;
	private boolean hasMore = true;
	private int recordNum = 10;
	/**
	 * Set while a page request is outstanding so scrolling cannot send a second one; refresh
	 * clears it on any response.
	 */
	private boolean loading = false;
	/**
	 * Number of unblock-all responses received so far, counted whether each succeeded or failed.
	 */
	private int processedCount;
	private TextView rightMoreText;
	/**
	 * Row whose entry refresh removes after a single unblock succeeds.
	 */
	private int selectedPosition;

	/**
	 * Long press on a row puts only that entry into edit mode and swaps the right-hand navigation
	 * control to the finish button; returning false leaves the long press unconsumed.
	 */
	private class ItemLongClickListener implements View.OnLongClickListener {
		private int position;

		public ItemLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			selectedPosition = position;
			blacklist.get(position).setAdmin(true);
			rightButton.setVisibility(View.VISIBLE);
			rightMoreText.setVisibility(View.GONE);
			refreshAdapter();
			return false;
		}
	}

	/**
	 * Rounds each loaded avatar with Utils.toRoundBitmap before showing it; on an error the view
	 * keeps whatever it had.
	 */
	private class AvatarImageListener implements
			ImageLoader.ImageListener {
		private ImageView avatarView;

		public AvatarImageListener(ImageView avatar) {
			avatarView = avatar;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			Bitmap avatar = response.getBitmap();
			avatar = Utils.toRoundBitmap(avatar, 0);
			avatarView.setImageBitmap(avatar);
		}
	}

	/**
	 * Binds blacklist entries to recycled row views through a ViewHolder kept in each row's tag.
	 */
	private class BlacklistAdapter extends BaseAdapter {
		private ViewHolder holder;
		ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());

		private class ViewHolder {
			ImageView avatar;
			TextView nameText;
			TextView ageText;
			TextView starText;
			TextView timeText;
			ImageView sexImage;
			Button cancelButton;
			TextView introText;
		}

		public BlacklistAdapter() {
		}

		@Override
		public int getCount() {
			return blacklist.size();
		}

		@Override
		public Object getItem(int position) {
			return blacklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are attached on every call rather than only at inflation, because a recycled
		 * row may now show a different position and entry.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final UserInfo3 item = blacklist.get(position);
			item.getUid();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.setting_blacklist_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_setting_blacklist_avatar);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_name);
				holder.ageText = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_age);
				holder.starText = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_star);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_time);
				holder.sexImage = (ImageView) convertView
						.findViewById(R.id.iv_blacklist_sex);
				holder.cancelButton = (Button) convertView
						.findViewById(R.id.bt_setting_backlist_cancel);
				holder.introText = (TextView)convertView.findViewById(R.id.tv_friend_notification_intro);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setOnLongClickListener(new ItemLongClickListener(
					position));
			if(item.getIntro() !=null){
				holder.introText.setText(item.getIntro());
			}
			imageLoader.displayImage(item.getAvatar(),
					holder.avatar, new AvatarImageListener(holder.avatar));

			// Tapping the avatar opens CardActivity with the entry's uid as the id extra.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inent = new Intent(getApplicationContext(),
							CardActivity.class);
					inent.putExtra("id", item.getUid());
					startActivity(inent);
				}
			});

			// The cancel button is visible only for entries in edit mode and opens the
			// single-unblock confirmation for this position.
			if (item.isAdmin()) {
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUnblockConfirm(position);
					}
				});
			} else {
				holder.cancelButton.setVisibility(View.GONE);
			}

			holder.nameText.setText(item.getNickname());

			// Age and constellation both come from the birthday; the suffix characters are
			// appended to the values when set below.
			int age = Utils.getAge(item.getBirthday());
			String constellation = Utils.getConstellation(item.getBirthday());
			String time = Utils.formatTime(item.getDateline());
			holder.ageText.setText(age + "岁");
			// Gender 2 shows the woman icon; any other value shows the man icon.
			if (item.getGender() == 2) {
				holder.sexImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_user_card_head_woman));
			} else {
				holder.sexImage.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_user_card_head_man));
			}
			holder.starText.setText(constellation + "座");
			holder.timeText.setText(time);

			return convertView;
		}
	}

	/**
	 * Resets the pull header, sets the footer to 0 while more pages remain or 2 once hasMore is
	 * false, and redraws the list; the scroll listener sets state 1 when a load starts.
	 */
	private void updateListState() {
		refreshView.resetHeader();
		if (hasMore) {
			loadingFooter.setState(0);
		} else {
			loadingFooter.setState(2);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends one unblock request for the given uid; the response arrives in refresh, which
	 * interprets it by the current operation.
	 */
	private void unblockUser(int uid) {
		HashMap<Object, Object> maps = new HashMap<Object, Object>();
		maps.put("fuid", uid);
		maps.put("type", 2);
		ServiceRequest request = new ServiceRequest(10059,
				maps);
		addTask(request, this);
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Confirming stores the position and sends one unblock; refresh removes the entry at that
	 * position when the request succeeds.
	 */
	private void showUnblockConfirm(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_black_alert);
		builder.setNegativeButton(R.string.negative,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// processedCount is reset so refresh's final check sees 0 and unregisters
						// after this single response.
						operation = 1;
						processedCount = 0;
						selectedPosition = position;
						unblockUser(blacklist.get(position).getUid());
						dialog.dismiss();
						Utils.showProgressDialog(BlacklistActivity.this);
					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Confirming sends one unblock request per entry and shows a single progress dialog for the
	 * whole batch.
	 */
	private void showClearConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_black_list);
		builder.setNegativeButton(R.string.negative,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On an empty list nothing is sent and no dialog is shown.
						if (blacklist.size() > 0) {
							operation = 2;
							processedCount = 0;
							Utils.showProgressDialog(BlacklistActivity.this);
							// With three entries, three requests go out; the third response brings
							// processedCount to 3, equal to the list size, and refresh then
							// dismisses the dialog and clears the list.
							for (UserInfo3 userinfo : blacklist) {
								unblockUser(userinfo.getUid());
							}
						}

					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * operation is set to 0 even when no request is sent because hasMore is false or a page is
	 * already loading.
	 */
	private void loadBlacklist() {
		operation = 0;
		if (hasMore && !loading) {
			loading = true;
			HashMap<Object, Object> maps = new HashMap<Object, Object>();
			maps.put("startIndex", startIndex);
			maps.put("recordNum", recordNum);
			ServiceRequest request = new ServiceRequest(
					10058, maps);
			addTask(request, this);
		}
	}

	/**
	 * Starts again from the first page; refresh clears the old entries when a response arrives
	 * with startIndex still 0.
	 */
	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadingFooter.setState(0);
		loadBlacklist();
	}

	@Override
	public void init() {
		TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		rightMoreText = (TextView) findViewById(R.id.tv_nav_right_more);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightMoreText.setVisibility(View.VISIBLE);
		rightMoreText.setText(R.string.unlock_black);
		rightButton.setVisibility(View.GONE);
		rightButton.setText(R.string.finish);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_activity_rank);
		titleText.setText(R.string.blacklist);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightMoreText.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		loadingFooter = new LoadMoreFooter(this);
		footerView = loadingFooter.createFooter();
		listView.addFooterView(footerView);
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				BlacklistActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (scrollState != SCROLL_STATE_IDLE) {
					// True when the last adapter item, the footer included, is visible: with
					// firstVisibleItem 5, 6 visible and 11 in total, 5 + 6 - 1 = 10 equals 11 - 1.
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						if (hasMore) {
							loadBlacklist();
							loadingFooter
									.setState(1);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.tv_nav_right_more:
			// Opens a bottom dialog whose first option leads to clearing the whole list and whose
			// second puts every row into edit mode.
			moreDialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.card_dialog, null);
			TextView oneText = (TextView) view.findViewById(R.id.btn_one);
			TextView twoText = (TextView) view.findViewById(R.id.btn_two);
			TextView cancelText = (TextView) view.findViewById(R.id.btn_cancel);
			oneText.setText("解除全部");
			twoText.setText("解除");
			oneText.setTextColor(Color.parseColor("#007aff"));
			twoText.setTextColor(Color.parseColor("#007aff"));
			cancelText.setTextColor(Color.parseColor("#007aff"));
			moreDialog.setContentView(view);
			moreDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			moreDialog.getWindow().setGravity(Gravity.BOTTOM);
			moreDialog.getWindow().setWindowAnimations(R.style.animationStyle);
			moreDialog.setCanceledOnTouchOutside(true);
			moreDialog.show();
			oneText.setOnClickListener(this);
			twoText.setOnClickListener(this);
			cancelText.setOnClickListener(this);
			break;
		case R.id.btn_one:
			showClearConfirm();
			moreDialog.dismiss();
			break;
		// Turns edit mode on for every entry; with an empty list only the dialog is dismissed.
		case R.id.btn_two:
			if (blacklist != null && blacklist.size() > 0) {
				for (int i = 0; i < blacklist.size(); i++) {
					blacklist.get(i).setAdmin(true);
				}
				refreshAdapter();
				rightMoreText.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
			}
			moreDialog.dismiss();
			break;
		case R.id.btn_cancel:
			moreDialog.dismiss();
			break;
		// Leaves edit mode on every entry and restores the more control; with an empty list the
		// screen closes instead.
		case R.id.btn_nav_right:
			if (blacklist != null && blacklist.size() > 0) {
				for (int i = 0; i < blacklist.size(); i++) {
					blacklist.get(i).setAdmin(false);
				}
				refreshAdapter();
				rightMoreText.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist);
		init();
		// init registered this activity as the refresh view's header listener before the first
		// refresh is started here.
		refreshView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (blacklist != null) {
			blacklist.clear();
			blacklist = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * params[1] is the response map and a status code of 0 counts as success; loading is cleared
	 * first so any answer allows the next page request.
	 */
	@Override
	public void refresh(Object... params) {
		loading = false;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		if (data != null) {
			Integer statusCode = (Integer) data
					.get(ServiceInterface.statusCodeKey);
			String statusMessage = (String) data
					.get(ServiceInterface.messageKey);
			if (statusCode == 0) {
				if (operation == 0) { // loadmore
					// A response for the first page replaces the list, so a pull-to-refresh does
					// not duplicate entries.
					if (startIndex == 0) {
						blacklist.clear();
					}
					List<UserInfo3> template = (List<UserInfo3>) data
							.get("blockusers");
					if (template != null) {
						blacklist.addAll(template);
						// A page shorter than recordNum is the last: with recordNum 10 and 4
						// entries returned, hasMore becomes false and startIndex grows by 4.
						if (template.size() < recordNum) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += template.size();
					} else {
						hasMore = false;
					}
					// Once entries are present, the more control is shown again if it was hidden
					// and the finish button is hidden.
					if (blacklist.size() > 0 && !rightMoreText.isShown()) {
						rightMoreText.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.GONE);
					}
				} else if (operation == 1) { // unblock one item
					blacklist.remove(selectedPosition);
					Utils.dismissProgressDialog(this);
				} else if (operation == 2) { // unblock all items
					// Every response in the batch counts; once the count matches the list size the
					// dialog is dismissed and the list emptied.
					processedCount++;
					if (processedCount == blacklist.size()) {
						Utils.dismissProgressDialog(this);
						blacklist.clear();
					}
				}
			} else {
				// Failures in a batch count too, so one failed unblock does not keep the progress
				// dialog open.
				if (operation == 2) {
					processedCount++;
					if (processedCount == blacklist.size()) {
						Utils.dismissProgressDialog(this);
						blacklist.clear();
					}
				}
				if (operation == 1) {
					Utils.dismissProgressDialog(this);
				}
				Utils.showToast(getApplicationContext(), statusMessage);
			}
		}
		updateListState();
		// Unregisters when processedCount is 0, as after page loads and single unblocks, or when
		// it equals the current list size.
		if (processedCount == 0) {
			RequestDispatcher.unregisterActivity(this);
		} else if (processedCount == blacklist.size()) {
			RequestDispatcher.unregisterActivity(this);
		}
	}

}
