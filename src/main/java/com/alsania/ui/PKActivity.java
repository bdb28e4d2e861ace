/*
 * Shows a paged list of people for the selected board, with a gallery of board titles across the
 * top and a pull-to-refresh container around the list. Each load goes through loadBoards, which
 * sends request 1012 carrying the current gender, category, area, city and paging offset. The
 * result arrives in refresh, which updates the boards, appends people and advances startIndex.
 * Pulling the header, choosing a board in the gallery, or returning from SiftActivity all restart
 * paging. Scrolling to the last row fetches the next page. The loading and hasMore flags stop
 * requests from overlapping or running past the last page.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.AlbumGridAdapter3;
import com.alsania.adapter.TitleListAdapter;
import com.alsania.model.CategoryInfo;
import com.alsania.model.ChannelInfo;
import com.alsania.model.PersonInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives gallery selection and click callbacks and the pull-to-refresh header callback, so every
 * reload goes through methods of this class.
 */
public class PKActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, PullToRefreshView.HeaderRefreshListener {

	private Gallery titleGallery;
	private ListView listView;
	private TitleListAdapter boardAdapter;
	private AlbumGridAdapter3 personAdapter;
	private Button backButton;
	private LoadMoreFooter loadingFooter;
	private View footerView;
	private List<PersonInfo> personList;
	private PullToRefreshView refreshView;
	/**
	 * Offset of the next page; it grows by the size of each page received and returns to 0 on a
	 * full reload.
	 */
	private int startIndex = 0;
	/**
	 * Page size sent as recordnum; a reply shorter than this ends paging.
	 */
	private int pageSize = 24;
	/**
	 * Only 1 and 2 are used: 1 selects menBoards and the man label, and 2 selects womenBoards and
	 * the female label.
	 */
	private int gender = 2;
	private int category = 0;
	private int boardType = 1;
	/**
	 * Board lists from the latest successful reply; currentBoards is whichever of the two matches
	 * gender.
	 */
	private ArrayList<CategoryInfo> menBoards, womenBoards, currentBoards;
	private boolean hasMore = true;
	/**
	 * loading is set when a request goes out and cleared in refresh, so only one page request is
	 * in flight at a time.
	 */
	private boolean loading = false;
	private LinearLayout sexButton;
	private TextView genderText, cityText;
	private Handler handler = new Handler();
	private int areaId, cityId;
	/**
	 * Gallery position the user last selected, or -1 so that updateBoards falls back to the
	 * server's default category.
	 */
	private int selectedPosition = -1;
	/**
	 * When true, the next successful reply adopts default_category as the current category.
	 */
	private boolean firstLoad = true;
	/**
	 * Last scroll state from the list; onScroll ignores calls while it is 0, which is
	 * AbsListView's idle state.
	 */
	private int scrollState, defaultCategory,defaultArea;
	private String homeArea;
	private List<ChannelInfo> categoryList;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_board_left:
				finish();
				break;
			case R.id.sex_btn: {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SiftActivity.class);
				intent.putExtra("gender", gender);
				intent.putExtra("area_id", areaId);
				intent.putExtra("area_name", cityText.getText());
				// The request code 5656 is checked again in onActivityResult, together with result
				// code 333.
				startActivityForResult(intent, 5656);
			}
				break;
			}
		}
	};

	private void updateBoards() {
		int position = -1;
		// The ternary keeps the previous value when a board doesn't match, so position ends as the
		// index of the last board whose subcategory equals gender and whose category equals
		// defaultCategory, or -1 if none does.
		for (CategoryInfo board : currentBoards) {
			position = (gender == board.getSubcategory())
					&& board.getCategory() == defaultCategory ? currentBoards
					.indexOf(board) : position;
		}
		// The adapter is created once and then only handed new titles.
		if (boardAdapter != null) {
			boardAdapter.setTitles(currentBoards);
		} else {
			boardAdapter = new TitleListAdapter(currentBoards, this);
			titleGallery.setAdapter(boardAdapter);
		}
		// A selection the user made wins over the server default.
		if (selectedPosition != -1) {
			titleGallery.setSelection(selectedPosition);
		} else {
			if (position != -1 && position != 0) {
				// The selection index is the list index times 1000, for example a match at 3
				// selects 3000; with no match, or a match at 0, it uses size × 1000 instead.
				titleGallery.setSelection(position * 1000);
			} else {
				titleGallery.setSelection(currentBoards.size() * 1000);
			}
		}
	}

	private void loadBoards(int category) {
		// Does nothing while a request is pending or after the last page, so repeated scroll
		// triggers send at most one request.
		if (hasMore && !loading) {
			loading = true;

			HashMap<Object, Object> values = new HashMap<Object, Object>();
			values.put("type", boardType);
			values.put("category", category);
			values.put("gender", gender);
			values.put("startindex", startIndex);
			values.put("recordnum", pageSize);
			values.put("area_id", areaId);
			values.put("city", cityId);
			// 1012 is the action that refresh switches on when the reply comes back.
			ServiceRequest request = new ServiceRequest(1012, values);
			addTask(request, this);
		}
	}

	private void finishRefresh() {
		refreshView.resetHeader();
		if (hasMore) {
			// The footer shows state 0 while more pages remain and state 2 once paging has ended;
			// loadMore sets state 1 while a page is loading.
			loadingFooter.setState(0);
		} else {
			loadingFooter.setState(2);
		}
		// Runs after every reply, including errors and ignored replies, so the header is always
		// reset and the list redrawn.
		personAdapter.notifyDataSetChanged();
	}

	private void loadMore() {
		loadingFooter.setState(1);
		loadBoards(category);
	}

	private void reloadFirstPage() {
		// Clearing hasMore and startIndex lets loadBoards run again after paging ended; the old
		// rows are cleared only when the first page arrives.
		startIndex = 0;
		hasMore = true;
		loadingFooter.setState(0);
		loadBoards(category);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		reloadFirstPage();
	}

	@Override
	public void init() {
		titleGallery = (Gallery) findViewById(R.id.gl_title);
		titleGallery.setOnItemSelectedListener(this);
		titleGallery.setOnItemClickListener(this);
		titleGallery.setCallbackDuringFling(false);

		loadingFooter = new LoadMoreFooter(this);
		footerView = loadingFooter.createFooter();

		backButton = (Button) findViewById(R.id.btn_board_left);
		backButton.setOnClickListener(clickListener);

		sexButton = (LinearLayout) findViewById(R.id.sex_btn);
		cityText = (TextView) findViewById(R.id.tv_city_selected);
		genderText = (TextView) findViewById(R.id.tv_gender_selected);
		sexButton.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.lv_total_board);
		listView.setBackgroundColor(Color.parseColor("#00000000"));
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.addFooterView(footerView);

		personList = new ArrayList<PersonInfo>();
		personAdapter = new AlbumGridAdapter3(this,personList);
		listView.setAdapter(personAdapter);
		listView.setOnScrollListener(new ScrollListener());

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_board);
		refreshView.setOnHeaderRefreshListener(this);
		// Starts the first load on open; this activity is the refresh header's listener.
		refreshView.startRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only answers from the filter screen that finished with result code 333 are handled.
		if (requestCode == 5656 && resultCode == 333) {
			areaId = data.getIntExtra("area_id", 0);
			int sex = data.getIntExtra("gender", 2);
			String name = data.getStringExtra("area_name");
			cityText.setText(name);
			// When the gender is unchanged, only the area has changed, so a plain reload is
			// enough. A gender change resets the selection, the first-load flag and the category
			// before reloading. For any other sex value, the area text is updated but no reload
			// starts.
			if (sex == 1) {
				if (gender == 1) {
					refreshView.startRefresh();
				} else if (gender == 2) {
					gender = sex;
					genderText.setText(getString(R.string.gender_man));
					selectedPosition = -1;
					firstLoad = true;
					// Uses the first of menBoards when an earlier response has supplied any.
					if (menBoards != null && !menBoards.isEmpty()) {
						category = menBoards.get(0).getCategory();
					}
					refreshView.startRefresh();
				}
			} else if (sex == 2) {
				if (gender == 1) {
					gender = sex;
					genderText.setText(getString(R.string.gender_feman));
					selectedPosition = -1;
					firstLoad = true;
					if (womenBoards != null && !womenBoards.isEmpty()) {
						category = womenBoards.get(0).getCategory();
					}
					refreshView.startRefresh();
				} else if (gender == 2) {
					refreshView.startRefresh();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestDispatcher.unregisterActivity(this);
		// Hands the people list to ListRecycler once the screen is gone.
		ListRecycler.recycle(personList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembers the choice so that later board updates keep it, then empties the list and
		// reloads for that board's category.
		this.selectedPosition = position;
		category = boardAdapter.getTitle(position).getCategory();
		personList.clear();
		personAdapter.notifyDataSetChanged();
		refreshView.startRefresh();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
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
		// Clearing loading first lets the next page request through, even when this reply is an
		// error or is ignored.
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> lr = (HashMap<String, Object>) params[1];
		if (lr != null) {
			switch (action) {
			case 1012:
				Integer statuscode = (Integer) lr.get(ApiEndpoints.statusCodeKey);
				String message = (String) lr.get(ApiEndpoints.messageKey);
				if (ApiEndpoints.successCode == statuscode) {
					// Area list, default area and home area name are stored in CurrentState on
					// each successful reply, before the category check.
					categoryList = (List<ChannelInfo>) lr.get("areas");
					homeArea = (String) lr.get("home_area");
					defaultArea = (Integer) lr.get("default_area");
					CurrentState.setCurrentList(categoryList);
					CurrentState.setCurrentIndex(defaultArea);
					CurrentState.setCurrentName(homeArea);
					defaultCategory = lr.get("default_category") == null ? 0
							: (Integer) lr.get("default_category");
					// The first successful reply after opening, or after a gender change, makes
					// the server's default category current.
					if (firstLoad) {
						category = defaultCategory;
						firstLoad = false;
					}
					// a response for a category that is no longer selected is ignored
					if (defaultCategory != category) {
						break;
					}
					// A reply for offset 0 replaces the list; later pages append to it.
					if (startIndex == 0) {
						personList.clear();
					}
					List<PersonInfo> list = (List<PersonInfo>) lr.get("persons");
					menBoards = (ArrayList<CategoryInfo>) lr.get("boards_men");
					womenBoards = (ArrayList<CategoryInfo>) lr
							.get("boards_women");
					currentBoards = (gender == 1) ? menBoards : womenBoards;
					if (currentBoards != null && !currentBoards.isEmpty()) {
						updateBoards();
					}

					if (list != null) {
						personList.addAll(list);
						// A short page ends paging. For example, with pageSize 24, a reply of 24
						// leaves hasMore true and moves startIndex from 0 to 24, while a reply of
						// 10 sets hasMore false.
						if (list.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += list.size();
					} else {
						hasMore = false;
					}
				} else {
					Utils.showToast(
							getApplicationContext(),
							message);
				}
				break;
			}
		}
		finishRefresh();
	}

	public class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (scrollState == 0) {
				return;
			}

			// lastItem counts the footer row. For example, first 20, visible 5 and total 26 give
			// 24, which is not 25, so no load starts; once 21 is first visible, 25 is the last row
			// and loadMore runs.
			int lastItem = firstVisibleItem + visibleItemCount - 1;

			if (lastItem == totalItemCount - 1) {
				// loadMore is posted to the handler instead of being called here, so it runs after
				// this scroll callback returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadMore();
					}
				});
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			PKActivity.this.scrollState = scrollState;
		}
	}
}
