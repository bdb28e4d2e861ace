/*
 * Builds the content of a dialog listing rooms the user manages, with paging, pull-to-refresh, and
 * per-row delete and enter buttons. Pages come from serv_get_manage_rooms_shall.php through
 * requestRooms and are handled in onRoomsLoaded. A delete click also goes through the refresh
 * header: markForDelete stores the room id and starts a refresh, and onRefresh then sends
 * requestDeleteRoom instead of reloading. onRefresh and onScroll share the loading flag, so
 * neither starts a request while one is pending, and startIndex counts the rows received so far.
 * After a successful delete the room is taken out of the local list instead of reloading it.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ManageRoomsResponse;
import com.alsania.model.RoomStatus;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomManageDialog implements View.OnClickListener,
		AbsListView.OnScrollListener,PullToRefreshView.HeaderRefreshListener {
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private ImageView closeButton;
	private LoadMoreFooter footer;
	private RoomManageAdapter adapter;

	private BaseDialog dialog;
	private Context context;
	private View rootView;

	/**
	 * Room the user is in now; entering it again shows a notice instead of opening it.
	 */
	private int roomId;
	/**
	 * Total from manage_room_num in load and delete replies, shown in the title.
	 */
	private int roomCount;
	/**
	 * Set by markForDelete and cleared by the next onRefresh, which then deletes pendingRoomId.
	 */
	private boolean refreshPending;
	private int pendingRoomId;

	private final int pageSize = 20;
	private int startIndex;
	private boolean hasMore;
	private boolean loading;
	private int scrollState;

	private ArrayList<RoomStatus> rooms = new ArrayList<RoomStatus>();
	
	public RoomManageDialog(Context context, BaseDialog dialog, int roomid) {
		this.context = context;
		this.dialog = dialog;
		this.roomId = roomid;
	}

	private void updateTitle() {
		
		// The title shows only the count in parentheses, e.g. "(7)".
		titleView.setText("(" + roomCount + ")");
	}

	private void markForDelete(int roomid) {
		refreshPending = true;
		pendingRoomId = roomid;
		refreshView.startRefresh();
	}

	/**
	 * Removes the first room with a matching id; nothing changes if none matches.
	 */
	private void removeRoom(int roomId) {
		if (rooms != null && rooms.size() > 0) {
			for(int i=0;i<rooms.size();i++){
				if(roomId == rooms.get(i).getRoomId()){
					rooms.remove(i);
					break;
				}
			}
			
		}

	}

	/**
	 * Only paging values are sent; startIndex is the offset and pageSize the row count.
	 */
	private void requestRooms() {
		RequestParams params = new RequestParams();
		params.putParam("startindex", startIndex);
		params.putParam("recordnum", pageSize);

		String url = BaseRequest.encodeRequest(
				"serv_get_manage_rooms_shall.php", 0);
		BaseRequest request = new BaseRequest(url, params,
				new ManageRoomsResponse(), context);
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				// The result is cast straight to a map; null goes to onRoomsLoaded's null branch.
				onRoomsLoaded(data);
			}
		});
	}

	private void requestDeleteRoom() {
		RequestParams params = new RequestParams();
		// roomid_arr holds the single id followed by a comma, e.g. "123,"; the id is also sent
		// alone with action 45.
		params.putParam("roomid_arr", pendingRoomId + ",");
		params.putParam("roomid", pendingRoomId);
		params.putParam("action", 45);

		String url = BaseRequest.encodeRequest(
				"serv_interact_shall.php", 0);
		BaseRequest request = new BaseRequest(url, params,
				new ManageRoomsResponse(), context);
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				onDeleteResult(data);
			}
		});
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.show_room_manage_dialog, null);
		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.refresh_room_manage_view);
		listView = (ListView) rootView.findViewById(R.id.lv_room_manage);
		titleView = (TextView) rootView.findViewById(R.id.tv_room_manage_title);
		// Each newly built view starts with a zero count and no pending delete.
		roomCount = 0;
		refreshPending = false;
		updateTitle();

		closeButton = (ImageView) rootView
				.findViewById(R.id.iv_room_manage_close);

		startIndex = 0;
		loading = false;

		closeButton.setOnClickListener(this);
		footer = new LoadMoreFooter((Activity) context);
		// The footer is added before setAdapter, as ListView on older Android versions requires.
		listView.addFooterView(footer.createFooter());
		listView.setOnScrollListener(this);
		adapter = new RoomManageAdapter(context);
		listView.setAdapter(adapter);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startRefresh();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	protected void onRoomsLoaded(HashMap<Object, Object> data) {
		// Any reply, including a null one, ends the header animation and clears loading before
		// parsing.
		loading = false;
		refreshView.resetHeader();
		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String statusMsg = (String) data.get(ApiEndpoints.messageKey);

			switch (statusCode) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<RoomStatus> addedRooms = (ArrayList<RoomStatus>) data
						.get("manage_rooms");
				// The count and title are updated even when the page itself is empty.
				roomCount = (Integer) data.get("manage_room_num");
				updateTitle();

				// A first-page reply replaces the list instead of appending to it.
				if (startIndex == 0) {
					rooms.clear();
				}

				if (addedRooms != null && !addedRooms.isEmpty()) {
					rooms.addAll(addedRooms);
					// A full page of 20 rows means more may follow; e.g. 8 rows sets hasMore to
					// false.
					if (addedRooms.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}

					startIndex += addedRooms.size();
				} else {
					hasMore = false;
				}

				if (hasMore) {
					footer.setState(0);
				} else {
					footer.setState(2);
				}
				// The adapter caches the list size in setRooms, so it must be called after every
				// change and before notifyDataSetChanged.
				adapter.setRooms(rooms);
				adapter.notifyDataSetChanged();
				break;
			default:
				Utils.showToast(context, statusMsg);
				footer.setState(2);
				break;
			}
		} else {
			// With no data the footer follows the existing hasMore value.
			if (hasMore) {
				footer.setState(0);
			} else {
				footer.setState(2);
			}
		}
	}

	protected void onDeleteResult(HashMap<Object, Object> data) {
		loading = false;
		refreshView.resetHeader();

		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String statusMsg = (String) data.get(ApiEndpoints.messageKey);

			switch (statusCode) {
			case 0:
				// A successful delete takes the new total from the reply and drops the room
				// locally.
				roomCount = (Integer) data.get("manage_room_num");
				updateTitle();
				removeRoom(pendingRoomId);
				adapter.setRooms(rooms);
				adapter.notifyDataSetChanged();
				break;
			default:
				// On failure only the server message is shown; the room stays in the list.
				Utils.showToast(context, statusMsg);
				break;
			}
		} else {
			if (hasMore) {
				footer.setState(0);
			} else {
				footer.setState(2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// True when the last visible position is the last position, footer included; e.g. 10 + 11
		// - 1 = 20 = 21 - 1.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				loading = true;
				requestRooms();
			} else if (!hasMore) {
				footer.setState(2);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		if (loading) {
			return;
		}

		loading = true;
		// A pending delete takes over this refresh; otherwise the list restarts at offset 0.
		if (refreshPending) {
			refreshPending = false;
			requestDeleteRoom();
		} else {
			startIndex = 0;
			requestRooms();
		}
	}

	/**
	 * Shows the list last passed to setRooms; its count is the size recorded at that call.
	 */
	private class RoomManageAdapter extends BaseAdapter {

		private class ItemClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				// The tag is the row's RoomStatus, set in getView on both buttons.
				RoomStatus room = (RoomStatus) view.getTag();
				switch (view.getId()) {
				case R.id.btn_delete:
					markForDelete(room.getRoomId());
					break;

				case R.id.btn_enter:
					if (roomId == room.getRoomId()) {
						Utils.showToast(RoomManageDialog.this.context,
								R.string.notice_already_in_room);
					} else {
						Intent intent = new Intent(RoomManageDialog.this.context,
								AudioShowActivity.class);
						// Opens the room view for the clicked room, passing its id as roomid.
						intent.putExtra("roomid", room.getRoomId());
						RoomManageDialog.this.context.startActivity(intent);
					}
					break;
				}
			}

		}
		private Context context;
		private ArrayList<RoomStatus> rooms;
		private int count = 0;

		private ItemClickListener clickListener;

		public RoomManageAdapter(Context context) {
			this.context = context;
			clickListener = new ItemClickListener();
		}

		public void setRooms(ArrayList<RoomStatus> rooms) {
			this.rooms = rooms;
			count = rooms.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			RoomManageAdapter.ViewHolder holder;

			// Rows are inflated once and later reused, with their child views kept in a ViewHolder
			// tag.
			if (contentView == null) {
				holder = new ViewHolder();

				contentView = LayoutInflater.from(context).inflate(
						R.layout.show_room_manage_dialog_item, parent, false);

				holder.nicknameText = (TextView) contentView
						.findViewById(R.id.tv_nickname);
				holder.avatarImage = (ImageView) contentView
						.findViewById(R.id.iv_avatar_img);
				holder.levelIcon = (ImageView) contentView
						.findViewById(R.id.iv_level);
				holder.roomIdText = (TextView) contentView
						.findViewById(R.id.tv_room_id);
				holder.deleteButton = (Button) contentView
						.findViewById(R.id.btn_delete);
				holder.enterButton = (Button) contentView
						.findViewById(R.id.btn_enter);
				holder.statusText = (TextView) contentView
						.findViewById(R.id.iv_status);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			RoomStatus room = rooms.get(position);
			ImageLoader.getInstance(RoomManageDialog.this.context).displayImage(
					room.getAvatar(), holder.avatarImage);
			holder.nicknameText.setText(room.getNickname());
			holder.roomIdText.setText(String.format("(%s)", room.getRoomId()));
			holder.levelIcon.setVisibility(View.GONE);
			// The level icon is shown only when the room has a level image URL.
			if (!TextUtils.isEmpty(room.getLevelUrl())) {
				holder.levelIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(RoomManageDialog.this.context)
						.displayImage(room.getLevelUrl(), holder.levelIcon);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}
			// Live status 1 gets the live drawable and text; any other value gets the rest ones.
			if (room.getLiveStatus() == 1) {
				holder.statusText
						.setBackgroundResource(R.drawable.room_manage_item_status_live);
				holder.statusText.setText("直播中");
			} else {
				holder.statusText
						.setBackgroundResource(R.drawable.room_manage_item_status_rest);
				holder.statusText.setText("休息中");
			}

			// Tags are set again on every bind so reused rows act on the room now shown.
			holder.deleteButton.setTag(room);
			holder.deleteButton.setOnClickListener(clickListener);

			holder.enterButton.setTag(room);
			holder.enterButton.setOnClickListener(clickListener);

			return contentView;
		}

		public class ViewHolder {
			TextView nicknameText;
			ImageView avatarImage;
			ImageView levelIcon;
			TextView roomIdText;
			Button deleteButton;
			Button enterButton;
			TextView statusText;
		}
	}
}
