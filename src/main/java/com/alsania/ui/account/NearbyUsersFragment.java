/*
 * Shows a paged list of nearby users, filtered by a gender type and by the coordinates copied at
 * the last refresh. A pull-down refresh resets paging and asks for the first page. Scrolling to
 * the end of the list while it is moving asks for the next page. Each reply reaches onTaskResult,
 * which appends users, advances startIndex and sets hasMore from the page size. requestSeq makes
 * sure only the reply to the newest request is applied. The shared nav-bar button opens a gender
 * picker, and choosing a gender clears the list and restarts the refresh.
 */
package com.alsania.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.NearbyUserAdapter;
import com.alsania.model.PersonInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.StorActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LocationHelper;
import com.alsania.utils.ProfileConstants;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.BaseDialog;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyUsersFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.HeaderRefreshListener {
	/**
	 * Backing list shared with the adapter. It is replaced when a first page arrives, emptied when
	 * a gender is chosen, and set to null in onDestroy.
	 */
	private List<PersonInfo> users;
	private PullToRefreshView refreshLayout;
	private ListView listView;
	private NearbyUserAdapter adapter;
	private LoadMoreFooter loadMoreView;
	private View footerView;
	private BaseActivity activity;
	private Context context;
	private boolean hasMore;
	/**
	 * True while a request is outstanding. It blocks requestUsers from sending a second one and is
	 * cleared by onTaskResult and by onRefresh.
	 */
	private boolean loading;
	/**
	 * Last state reported by onScrollStateChanged. Paging only fires while this is not idle, so
	 * laying out the list alone never loads a page.
	 */
	private int scrollState;
	// genderType = 3"全部", 1"男",2"女"
	private int genderType;
	/**
	 * Offset of the next page, equal to the number of users received since the last reset. For
	 * example, two full pages of 40 give 80.
	 */
	private int startIndex;
	private int pageSize;
	/**
	 * Incremented by every requestUsers call. A reply whose captured sequence differs from this
	 * value is ignored.
	 */
	private int requestSeq;
	/**
	 * Set to null in onDestroy so late messages and the delayed auto-refresh stop reaching
	 * onTaskResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				onTaskResult((Integer) msg.what, msg.obj, msg.arg1);
			}
		}
	};
	private Button genderButton = null;
	/**
	 * Snapshot of the location, taken in onCreate and on each refresh, so every page of one
	 * refresh uses the same point.
	 */
	private double longitude;
	private double latitude;

	public NearbyUsersFragment() {
		this.users = new ArrayList<PersonInfo>();
		this.hasMore = true;
		this.loading = false;
		// Starts unfiltered (3, all genders) with pages of 40 users.
		this.genderType = 3;
		this.startIndex = 0;
		this.pageSize = 40;
	}

	/* 下拉加载 */
	@Override
	public void onRefresh(PullToRefreshView view) {
		this.startIndex = 0;
		this.hasMore = true;
		// Clearing loading lets the first page go out even if an earlier request is unanswered.
		// That older reply is then dropped by the requestSeq check.
		this.loading = false;
		this.longitude = ProfileConstants.longitude;
		this.latitude = ProfileConstants.latitude;
		this.loadMoreView.setState(0);
		requestUsers();
	}

	/* 网络请求结果回调 */
	public void onTaskResult(Object... params) {
		// Cleared before the isAdded check so a detached fragment is not left refusing every later
		// request.
		this.loading = false;
		if (!isAdded()) {
			return;
		}
		// params[1] is msg.obj, which is expected to be a map holding the status code, message and
		// "users". A null map skips the list update but still resets the header and footer.
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			Integer statusCode = (Integer) result
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) result.get(ApiEndpoints.messageKey);
			if (statusCode == 0) {
				// startIndex 0 means this is the first page after a refresh, so it replaces the
				// old entries instead of appending to them.
				if (startIndex == 0) {
					this.users.clear();
				}
				List<PersonInfo> nearbyUsers = (List<PersonInfo>) result
						.get("users");
				if (nearbyUsers != null) {
					this.users.addAll(nearbyUsers);
					// A short page marks the end. With pageSize 40, a reply of 25 sets hasMore
					// false and startIndex 0+25=25. A reply of exactly 40 keeps hasMore true, and
					// the next page is requested at offset 40.
					if (nearbyUsers.size() < pageSize) {
						this.hasMore = false;
					} else {
						this.hasMore = true;
					}
					startIndex = startIndex + nearbyUsers.size();
				} else {
					/* 没有获取到用户列表 */
					this.hasMore = false;
				}
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
		refreshState();
	}

	/* 刷新列表，重置下拉状态为初始状态 */
	private void refreshState() {
		// Runs after every reply, failed ones included, so the pull header never stays in its
		// loading state.
		refreshLayout.resetHeader();
		// 判断距上次弹出“商店”提示对话框是否已超过间隔，或从未弹过
		if (System.currentTimeMillis() - AppPrefs.getNearByDate() > 8640000L
				|| AppPrefs.getNearByDate() == 0) {
			// 弹出商店提示框
			showStoreDialog();
			// 记录本次弹出提示的时间
			AppPrefs.markNearByDate();
		}
		if (this.hasMore)
			this.loadMoreView.setState(0);
		else
			this.loadMoreView.setState(2);
		adapter.notifyDataSetChanged();
	}

	// 弹出商店提示对话框
	private void showStoreDialog() {
		// The positive button opens StorActivity. The negative button only closes the dialog.
		new AlertDialog.Builder(activity)
				.setNegativeButton(R.string.negative, null)
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context
										.getApplicationContext(),
										StorActivity.class);
								startActivity(intent);
							}
						}).setMessage(R.string.nearby_alert).show();

	}

	// 弹出没有定位信息的对话框
	private void showNoLocationDialog() {
		// Informational only. The positive button does nothing beyond closing the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.nearby_alert2)
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/* 加载下一页 */
	private void requestUsers() {
		// Skipped silently when the end has been reached or a reply is pending.
		if (this.hasMore && !this.loading) {
			this.loading = true;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", this.genderType);
			params.put("startIndex", this.startIndex);
			params.put("recordNum", this.pageSize);
			// These are the coordinates copied at the last refresh, not live values.
			params.put("longitude", this.longitude);
			params.put("latitude", this.latitude);

			// Request 10056 is handed to the activity's task queue, and its result comes back to
			// the handler created below.
			ServiceRequest request = new ServiceRequest(10056, params);
			// Each request captures its own sequence. A later refresh or page request raises
			// requestSeq, so a slower, older reply fails the check below.
			final int seq = ++this.requestSeq;
			this.activity.addTask(request, this.context, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (handler != null && seq == requestSeq) {
						onTaskResult((Integer) msg.what, msg.obj, msg.arg1);
					}
				}
			});
		}
	}

	/* 选择性别的弹出框 */
	public void showGenderDialog() {
		// The dialog is shown at the bottom with a width factor of 1.0. Each button carries the
		// dialog as its tag so onClick can close it.
		final BaseDialog dialog = new BaseDialog();
		View root = LayoutInflater.from(context).inflate(
				R.layout.nearbyusers_dialog, null);
		Button girlBtn = (Button) root.findViewById(R.id.btn_one);
		Button boyBtn = (Button) root.findViewById(R.id.btn_two);
		Button allBtn = (Button) root.findViewById(R.id.btn_three);
		Button cancelBtn = (Button) root.findViewById(R.id.btn_cancel);
		dialog.setCanceledOnTouchOutside(true);
		dialog.showDialog(activity, root, 1.0f, Gravity.BOTTOM);
		girlBtn.setTag(dialog);
		boyBtn.setTag(dialog);
		allBtn.setTag(dialog);
		cancelBtn.setTag(dialog);
		girlBtn.setOnClickListener(this);
		boyBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		BaseDialog dialog = null;
		// The nav-bar button has no dialog tag, so dialog stays null there. Only the dialog-button
		// cases below dismiss it.
		if (v.getTag() != null && v.getTag() instanceof BaseDialog) {
			dialog = (BaseDialog) v.getTag();
		}
		switch (v.getId()) {
		/* 切换性别显示选择弹出框 */
		case R.id.btn_nav_right:
			showGenderDialog();
			break;
		/* 选择了女生 */
		case R.id.btn_one:
			// Girl maps to 2. The list is emptied at once so entries of the previous filter do not
			// stay visible before the refresh starts.
			this.genderType = 2;
			this.users.clear();
			this.adapter.notifyDataSetChanged();
			this.genderButton.setText(R.string.select_gender_girl);
			dialog.dismiss();
			this.refreshLayout.startRefresh();
			break;
		/* 选择了男生 */
		case R.id.btn_two:
			this.genderType = 1;
			this.users.clear();
			this.adapter.notifyDataSetChanged();
			this.genderButton.setText(R.string.select_gender_boy);
			dialog.dismiss();
			this.refreshLayout.startRefresh();
			break;
		/* 选择了全部 */
		case R.id.btn_three:
			this.genderType = 3;
			this.users.clear();
			this.adapter.notifyDataSetChanged();
			this.genderButton.setText(R.string.select_gender_all);
			dialog.dismiss();
			this.refreshLayout.startRefresh();
			break;
		/* 取消选择 */
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, because requests go through its addTask. Toasts and
		// inflation use the application context.
		this.activity = (BaseActivity) getActivity();
		this.context = activity.getApplicationContext();

		// Location updates start here, but ProfileConstants may still hold 0,0. That case is
		// checked in onCreateView.
		LocationHelper.getInstance(context).startLocation();
		// The coordinates are read here and again on each refresh.
		longitude = ProfileConstants.longitude;
		latitude = ProfileConstants.latitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.refresh_layout, null, false);
		// 用户列表组件
		this.listView = (ListView) root.findViewById(R.id.lv_store_content);
		this.refreshLayout = (PullToRefreshView) root
				.findViewById(R.id.refresh_activity);
		this.refreshLayout.setOnHeaderRefreshListener(this);// 处理下拉刷新
		this.adapter = new NearbyUserAdapter(this.activity, this.users);
		this.loadMoreView = new LoadMoreFooter(this.activity);
		this.footerView = this.loadMoreView.createFooter();
		this.listView.addFooterView(this.footerView);
		this.listView.setAdapter(this.adapter);
		// 处理滚动加载
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last visible position equals the last item, counting the footer. For
				// example, 40 users plus the footer give a total of 41; first 30 and visible 11
				// give 30+11-1=40=41-1.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						if (hasMore) {
							requestUsers();
							loadMoreView.setState(1);
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				NearbyUsersFragment.this.scrollState = scrollState;
			}
		});
		// 处理导航栏上的“右边按钮”
		this.genderButton = (Button) activity.findViewById(R.id.btn_nav_right);
		this.genderButton.setText(R.string.select_gender_all);
		this.genderButton.setVisibility(View.VISIBLE);
		this.genderButton.setOnClickListener(this);
		// Coordinates that are both 0.0 count as no location. A dialog is shown, and no automatic
		// refresh is scheduled.
		if (ProfileConstants.latitude == 0.0
				&& ProfileConstants.longitude == 0.0) {
			showNoLocationDialog();
			return root;
		}
		// 延时自动刷新
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.startRefresh();
			}
		}, 200);

		return root;
	}

	@Override
	public void onDestroy() {
		// Nulling the handler makes pending result messages no-ops, and releasing the list drops
		// the loaded users.
		this.handler = null;
		if (this.users != null) {
			this.users.clear();
			this.users = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.genderButton.setVisibility(View.VISIBLE);
	}

}
