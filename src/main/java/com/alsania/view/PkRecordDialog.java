/*
 * Builds the content view for a dialog that lists PK records in an expandable list, loading them
 * page by page with service request 20106 for the current room. createView wires the
 * pull-to-refresh header, scroll listener and load-more footer, then starts a refresh. onRefresh
 * and onScroll both go through requestRecords, whose reply arrives on handler and then in
 * onMessage. Both paths check the shared loading flag before sending, and startIndex counts the
 * rows received so far so the next page starts after them.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.PkRecordAdapter;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.ArmySummary;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PK记录列表弹框
 */
public class PkRecordDialog implements View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.HeaderRefreshListener {
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ExpandableListView listView;
	private ImageView closeButton;
	private LoadMoreFooter footer;
	private PkRecordAdapter adapter;

	private BaseDialog dialog;
	private Context context;
	private View rootView;

	private int roomId;
	/**
	 * Type sent with each request; onMessage only parses rows when it is 0.
	 */
	private int recordType;

	/**
	 * Sent as recordnum; a reply with fewer rows than this ends paging.
	 */
	private final int pageSize = 20;
	/**
	 * Offset of the next page: reset to 0 on refresh and advanced by each reply's row count, e.g.
	 * 0, then 20, then 40.
	 */
	private int startIndex;
	private boolean hasMore;
	/**
	 * Set when a request is sent and cleared in onMessage; onRefresh and onScroll send nothing
	 * while it is set.
	 */
	private boolean loading;
	/**
	 * Last value from onScrollStateChanged; onScroll ignores calls while it is idle, so paging
	 * only starts during a touch scroll or fling.
	 */
	private int scrollState;

	/**
	 * Rows from every page so far, handed to the adapter after each reply.
	 */
	private ArrayList<ArmySummary> records = new ArrayList<ArmySummary>();

	public PkRecordDialog(Context context, BaseDialog dialog, int roomid) {
		this.context = context;
		this.dialog = dialog;
		this.roomId = roomid;
	}

	/**
	 * 请求记录列表
	 * 
	 * @param type
	 *            记录类型
	 */
	private void requestRecords(int type) {
		// The reply is delivered to handler, so context must be a BaseActivity for the cast in the
		// task call below.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("startindex", startIndex);
		params.put("recordnum", pageSize);
		params.put("roomId", roomId);
		params.put("type", type);
		ServiceRequest request = new ServiceRequest(20106, params);
		((BaseActivity) context).addTask(request, context, handler);
	}

	/** 更新标题 */
	private void updateTitle() {
		String pkString = context.getResources().getString(
				R.string.room_pk_record_title);
		titleView.setText(pkString);
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.show_pk_record_dialog, null);
		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.refresh_notification_follow);
		listView = (ExpandableListView) rootView
				.findViewById(R.id.lv_notification_follow);
		titleView = (TextView) rootView.findViewById(R.id.tv_room_manage_title);
		updateTitle();

		closeButton = (ImageView) rootView
				.findViewById(R.id.iv_room_manage_close);
		// The first request made after building the view starts at offset 0.
		startIndex = 0;
		closeButton.setOnClickListener(this);

		// The footer needs an Activity, so context must be one.
		footer = new LoadMoreFooter((Activity) context);
		listView.addFooterView(footer.createFooter());
		listView.setOnScrollListener(this);
		adapter = new PkRecordAdapter(context, records);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		refreshView.setOnHeaderRefreshListener(this);
		// The first page is requested from onRefresh, the listener registered just above.
		refreshView.startRefresh();
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The arrow is swapped before the list toggles: an expanded group is about to
				// collapse, so it gets the down arrow. Returning false leaves the expand or
				// collapse itself to the list.
				if (parent.isGroupExpanded(groupPosition)) {
					v.findViewById(R.id.iv_anchor_rank_arrow)
							.setBackgroundResource(R.drawable.room_pk_record_arrow_dowm);
				} else {
					v.findViewById(R.id.iv_anchor_rank_arrow)
							.setBackgroundResource(R.drawable.room_pk_record_arrow_up);
				}

				return false;
			}
		});
		return rootView;
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		if (loading) {
			return;
		}

		loading = true;
		// A refresh restarts from the first page and scrolls to the top; onMessage clears records
		// when startIndex is 0.
		startIndex = 0;
		listView.setSelection(0);
		requestRecords(recordType);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// True when the last visible position is the last position, which includes the footer.
		// E.g. first 15, 10 visible, 25 total: 15 + 10 - 1 = 24 = 25 - 1.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				loading = true;
				requestRecords(recordType);
			} else if (!hasMore) {
				footer.setState(2);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					// Exceptions thrown while parsing the reply, such as a failed cast, are
					// printed instead of propagating.
					onMessage(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	public void onMessage(Object... args) {
		// Any reply, including one with null data, ends the header animation and clears loading
		// before parsing.
		refreshView.resetHeader();
		loading = false;

		int function = (Integer) args[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>) args[1];

		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String statusMsg = (String) data.get(ApiEndpoints.messageKey);

			switch (function) {
			case 20106:
				switch (statusCode) {
				case 0:
					if (recordType == 0) {
						ArrayList<ArmySummary> addedRooms = (ArrayList<ArmySummary>) data
								.get("roomPkList");
						// A first-page reply replaces the list instead of appending to it.
						if (startIndex == 0) {
							records.clear();
						}

						if (addedRooms != null && !addedRooms.isEmpty()) {
							records.addAll(addedRooms);
							// A full page of 20 rows means more may follow; e.g. 13 rows sets
							// hasMore to false.
							if (addedRooms.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}

							startIndex += addedRooms.size();
						} else {
							hasMore = false;
						}
					}

					if (hasMore) {
						footer.setState(0);
					} else {
						footer.setState(2);
					}
					if (recordType == 0) {
						adapter.setGroups(records);
					}
					break;
				default:
					// Any non-zero status shows the server message and puts the footer in state 2,
					// the same state used when no more pages remain.
					Utils.showToast(context, statusMsg);
					footer.setState(2);
					break;
				}
			}
		}
	}
}
