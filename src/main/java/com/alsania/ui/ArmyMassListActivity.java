/*
 * Lists the mass messages of one army group, whose id comes from the "jid" extra, in pages of 20
 * with pull-to-refresh and load-on-scroll. onRefresh and onScroll call loadMassList, which posts
 * the request and hands the reply to handleMassResult. That method replaces or appends to
 * massList, advances startIndex and sets hasMore. requestSeq tags each request so that only the
 * reply to the newest one is applied. Tapping an item's tv_army_mass view opens AudioShowActivity
 * for its room, asking first when Wi-Fi is not connected.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ArmyMassAdapter;
import com.alsania.model.MassListParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群发列表
 * 
 */
public class ArmyMassListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.HeaderRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadMoreFooter loadFooter;
	private View footerView;
	private int scrollState;
	private int groupId;
	private boolean loading = false;
	/**
	 * Incremented for every request sent; a reply is applied only while its captured value still
	 * equals this field.
	 */
	private int requestSeq = 0;
	/**
	 * Starts false, so scrolling loads nothing until a page of at least 20 rows has arrived.
	 */
	private boolean hasMore = false;
	private int startIndex = 0;
	private ArrayList<ArmyMassInfo> massList = new ArrayList<ArmyMassInfo>();
	private ArmyMassAdapter massAdapter;
	private UserInfo userInfo;

	private void loadMassList() {
		// Only one request at a time; onRefresh gets past this check by forcing loading back to
		// false.
		if (!loading) {
			loading = true;
			if (startIndex == 0) {
				loadFooter.setState(0);
			} else {
				loadFooter.setState(1);
			}
			RequestParams params = new RequestParams();
			params.putParam("uid", userInfo.getUserId());
			params.putParam("armyGroupId", groupId);
			params.putParam("startindex", startIndex);
			// This page size must match the threshold of 20 in handleMassResult that decides
			// hasMore.
			params.putParam("recordnum", 20);
			String url = BaseRequest
					.encodeRequest(
							"armyservice/custarmygroupsendmass/getarmymasslist.do",
							1);
			MassListParser massParser = new MassListParser();
			// Example: a page load holds seq 3 when the user pulls to refresh. The refresh sends
			// seq 4, so the late seq 3 reply is dropped, and loading stays true until the seq 4
			// reply arrives.
			final int seq = ++requestSeq;
			new BaseRequest(url, params, massParser, this)
					.executeDefault(new ResultListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onComplete(BaseRequest request, Object result) {
							HashMap<Object, Object> receiveMap = (HashMap<Object, Object>) result;
							if (seq == requestSeq) {
								handleMassResult(receiveMap);
							}
						}
					});
		}
	}

	private void enterAudioShow(int roomId) {
		// Without Wi-Fi a dialog asks first. Only the positive button starts the show; the
		// negative button just closes the dialog.
		boolean networkOK = Utils.isWifiConnected(this);
		if (!networkOK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.show_not_found_wifi);

			builder.setPositiveButton("继续观看",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(ArmyMassListActivity.this,
									AudioShowActivity.class);
							intent.putExtra("roomid", roomId);
							intent.putExtra("media_url", "");
							startActivity(intent);

						}
					});
			builder.setNegativeButton("暂不观看",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();
		} else {
			Intent intent = new Intent(this, AudioShowActivity.class);
			intent.putExtra("roomid", roomId);
			intent.putExtra("media_url", "");
			startActivity(intent);
		}
	}

	private void handleMassResult(HashMap<Object, Object> receiveMap) {
		refreshView.resetHeader();
		// loading is cleared even for a null or failed reply, so the next scroll or pull can send
		// a new request.
		loading = false;
		if (receiveMap != null) {
			int counter = ((Integer) receiveMap
					.get(ApiEndpoints.statusCodeKey));
			String msg = (String) receiveMap.get(ApiEndpoints.messageKey);
			if (counter == ApiEndpoints.successCode) {
				ArrayList<ArmyMassInfo> infos = (ArrayList<ArmyMassInfo>) receiveMap
						.get("masslist");
				// Example: with startIndex 20, a reply of 13 items sets startIndex to 33, sets
				// hasMore false and puts the footer in state 2.
				if (startIndex == 0) {
					massList.clear();
				}
				if (infos != null && !infos.isEmpty()) {
					massList.addAll(infos);
					if (infos.size() >= 20) {
						hasMore = true;
					} else {
						hasMore = false;
					}
					startIndex = startIndex + infos.size();
				} else {
					hasMore = false;
				}
				// The footer state follows hasMore: state 0 while more pages remain, state 2 once
				// the end is reached.
				if (hasMore) {
					loadFooter.setState(0);
				} else {
					loadFooter.setState(2);
				}
				massAdapter.setItems(massList);

			} else {
				Utils.showToast(this, msg);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		// Forcing loading to false lets a refresh start while a page is in flight; the sequence
		// check then discards that page's reply.
		loading = false;
		loadMassList();

	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nav_title)).setText(getResources()
				.getString(R.string.team_dynamic));
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		loadFooter = new LoadMoreFooter(this);
		footerView = loadFooter.createFooter();
		listView.addFooterView(footerView);
		massAdapter = new ArmyMassAdapter(this, this);
		listView.setAdapter(massAdapter);
		listView.setOnScrollListener(this);

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.tv_army_mass:
			// The view's tag must hold an ArmyMassInfo; a missing tag throws NullPointerException
			// here.
			int roomId = ((ArmyMassInfo) v.getTag()).getRoomId();
			enterAudioShow(roomId);
			break;
		default:
			break;
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_manager_layout);
		userInfo = AppPrefs.getUserInfo(this);
		groupId = getIntent().getIntExtra("jid", 0);
		init();
	}

	@Override
	public void onScroll(AbsListView view, int firstItem, int visibleItem,
			int totalItem) {
		// Zero is the idle state, so only an active scroll that reaches the last item, footer
		// included, asks for the next page.
		if (scrollState != 0) {
			if ((firstItem + visibleItem - 1) == (totalItem - 1)) {
				if (hasMore && !loading) {
					loadMassList();
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

	}

}
