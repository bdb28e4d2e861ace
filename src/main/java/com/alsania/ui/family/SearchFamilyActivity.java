/*
 * Searches families by keyword and lists the results in pages of 20, loading the next page when
 * the user scrolls to the end. A search tap resets paging and calls searchFamilies, which sends
 * request 10105 with the keyword, start index and page size. refresh appends the reply to
 * families, advances startIndex and sets hasMore, then refreshList updates the footer and adapter.
 * The loading and hasMore flags gate every request, and tapping a result opens MyFamilyActivity
 * for that family.
 */
package com.alsania.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.FamilyAdapter;
import com.alsania.model.FamilyInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索家族
 */
public class SearchFamilyActivity extends BaseActivity{
	
	private SearchClickListener listener;
    private Button searchButton;
    private EditText keywordInput;
    /**
     * Last submitted keyword; scroll paging reuses it, so editing the input without tapping search
     * does not change later pages.
     */
    private String keyword;
    private ListView resultList;
    private LoadMoreFooter footer;
    private FamilyAdapter adapter;
    /**
     * Latest scroll state; onScroll does nothing while it is idle, so onScroll calls made without
     * user scrolling, such as after the list fills, start no load.
     */
    private int scrollState;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Offset of the next page, equal to the number of results received since the last new search.
     */
    private int startIndex=0;
    private int pageSize = 20;
    private List<FamilyInfo> families = new ArrayList<FamilyInfo>();
    
	private class SearchClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_serch_family:
				// Empty or whitespace-only input gets a toast and no request.
				keyword = keywordInput.getText().toString().trim();
				if(TextUtils.isEmpty(keyword)){
					Utils.showToast(getApplicationContext(), R.string.content_cannot_benull);
					return;
				}
				// With startIndex at 0, refresh replaces the old results instead of appending. A
				// tap while a page is still loading sends nothing because loading is still set.
				startIndex = 0;
				hasMore = true;
				searchFamilies(keyword);
				break;
			default:
				break;
			}
		}
		
	}
	private void refreshList(){
		// Footer state 0 while more pages may exist, 2 once the last page has arrived.
		if(hasMore){
			footer.setState(0);
		}else{
			footer.setState(2);
		}
		adapter.notifyDataSetChanged();
	}
	private void searchFamilies(String keyword){
		if(!loading&&hasMore){
			loading = true;
			// The first page uses footer state 0, later pages state 1.
			if(startIndex == 0){
				footer.setState(0);
			}else{
				footer.setState(1);
			}
			Map<Object,Object> params = new HashMap<Object, Object>();
			params.put("keyword", keyword);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			addTask(new ServiceRequest(10105,params),this);
			Utils.showProgressDialog(this);
		}
	}
	@Override
	public void init() {
		listener = new SearchClickListener();
		TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText(R.string.family_search);
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		searchButton = (Button) findViewById(R.id.btn_serch_family);
		leftButton.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
		keywordInput = (EditText) findViewById(R.id.et_search_keyword);
		resultList = (ListView) findViewById(R.id.lv_search_family);
		footer = new LoadMoreFooter(this);
		resultList.addFooterView(footer.createFooter());
		adapter = new FamilyAdapter(getApplicationContext(), families);
		resultList.setAdapter(adapter);
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SearchFamilyActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					return;
				// Fires when the last visible position is the last list position, footer included;
				// e.g. 20 results plus the footer give totalItemCount 21, so it fires once
				// position 20 is visible.
				if ((firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)) {
					// 加载更多
					searchFamilies(keyword);
				}
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past families.size() belong to the footer and are ignored.
				if (position < families.size()) {
					Intent intent = new Intent(getApplicationContext(),
							MyFamilyActivity.class);
					intent.putExtra("family_id", families.get(position)
							.getFamilyId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_search);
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

	@Override
	public void refresh(Object... params) {
		// Cleanup comes first so a failed or null reply still allows the next request.
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		int action = ((Integer)params[0]).intValue();
		Object objResult = params[1];
		if(objResult!=null){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>)objResult;
			switch (action) {
			case 10105:
					int statuCode  = (Integer)map.get(ApiEndpoints.statusCodeKey);
					String error = (String)map.get(ApiEndpoints.messageKey);
					if(statuCode == 0){
						@SuppressWarnings("unchecked")
						List<FamilyInfo> famlis = (List<FamilyInfo>)map.get("familys");
						// With pageSize 20, a first page of 20 sets startIndex to 20 and hasMore
						// to true, and a next page of 7 makes it 27 and hasMore false. An empty
						// reply ends paging and, on a first page, clears the old results.
						if(famlis!=null&&famlis.size()>0){
							if (startIndex == 0) {
								families.clear();
							}
							families.addAll(famlis);
							startIndex += famlis.size();
							if(famlis.size()<pageSize){
								hasMore = false;
							}else{
								hasMore = true;
							}
						}else{
							if (startIndex == 0) {
								families.clear();
							}
							hasMore = false;
						}
					}else{
						Utils.showToast(getApplicationContext(), error);
					}
					// Runs on failure too, so the footer and list are redrawn from the current
					// hasMore.
					refreshList();
				break;
			default:
				break;
			}
		}
	}


}
