/*
 * Shows a pull-to-refresh list of albums for one category, with a looping category gallery above
 * it and a gender filter chosen from a bottom dialog. Any refresh trigger (pull, gallery
 * selection, gender choice, broadcast, or the delayed start in initViews) resets the page offset
 * and sends request 10114 through the host activity. The response comes back through the handler
 * into onTaskResult, which updates the shared albums, categories and paging fields and then calls
 * updateAdapter. The loading and reloadPending flags keep at most one request in flight, and
 * scrolling to the list's end fetches the next page while hasMore is true.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.AlbumGridAdapter;
import com.alsania.adapter.AlbumListAdapter;
import com.alsania.adapter.LoopTitleAdapter;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.BadgeCounter;
import com.alsania.model.CategoryItem;
import com.alsania.net.StatusCode;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ItemCache;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.HotShowGallery;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 达人秀Fragment
 */
public class HotPhotoFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener
{

	/**
	 * Host activity, cast in onCreate; it queues the network tasks and holds the broadcast
	 * receiver registration.
	 */
	private BaseActivity activity;
	private Context context;
	private TextView titleView, notificationView;
	private LoopTitleAdapter galleryAdapter;
	private AlbumGridAdapter gridAdapter;
	private HotShowGallery gallery;
	private Button rightButton;
	private Button leftButton;
	private ListView albumList;
	private AlbumListAdapter albumAdapter;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footer;
	/**
	 * Footer row added to albumList in initViews, so it counts in the list's totalItemCount during
	 * scrolling.
	 */
	private View footerView;
	/** 通过scrollState的值，可以判断目前是否处于滚动状态 **/
	private int scrollState;
	/**
	 * Rebuilt on each showGenderDialog call and kept so the shared click listener can dismiss it.
	 */
	private Dialog genderDialog;
	private List<AlbumPhoto> albums;
	private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
	/**
	 * startIndex is the offset of the next page to request and grows by the number of albums each
	 * page returns; pageSize is also the threshold that decides hasMore.
	 */
	private int startIndex = 0, pageSize = 24;
	/**
	 * Gender filter sent with every request; the dialog buttons set it to 2, 1 or 3.
	 */
	private int gender = 2;
	/**
	 * Starts at 999 until a successful response supplies a default_category other than -1; after
	 * that it follows the gallery selection.
	 */
	private int categoryId = 999;
	/**
	 * False once a page returns fewer than pageSize albums or no album list; it stops scroll
	 * paging and sets the footer state.
	 */
	private boolean hasMore = true;
	/**
	 * True from loadAlbums until onTaskResult runs, which blocks a second concurrent request.
	 */
	private boolean loading = false;
	/**
	 * Set when a refresh arrives mid-request, so the next response is dropped and the first page
	 * is requested again.
	 */
	private boolean reloadPending = false;
	/**
	 * Registered in initViews and unregistered and nulled in onDestroy.
	 */
	UpdateReceiver receiver;
	float alpha = 0.0f;
	/**
	 * Gallery position to restore; -1 until the first gallery placement, after which it holds the
	 * raw gallery position from onItemSelected.
	 */
	private int selectedPosition = -1;
	/**
	 * Cleared only once a response supplies a usable default category, so the server default is
	 * adopted at most once.
	 */
	private boolean firstLoad = true;
	/**
	 * Taken from the category's display number, where a value of 1 means true; passed to the list
	 * adapter.
	 */
	private boolean singleCategory = true;
	/**
	 * Category type of the current category; 1 selects the list adapter and anything else the grid
	 * adapter.
	 */
	private int listType = 1;
	/**
	 * Which adapter is attached to albumList (1 list, 2 grid, 0 before the first bind), so a type
	 * change re-attaches the other adapter.
	 */
	private int adapterType;

	@Override
	public void onDataReady()
	{
		// A null badge text hides the counter; any other text is shown as is.
		String text = BadgeCounter.getInstance().getTotalBadge();
		if(text == null)
		{
			notificationView.setVisibility(View.GONE);
		}else
		{
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(text);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view)
	{
		// Any refresh restarts paging at the first page, even when the request is deferred.
		startIndex = 0;
		// While another request is pending, its response is dropped and the new first-page
		// request is sent once it returns.
		if(loading)
		{
			reloadPending = true;
		}else
		{
			loadAlbums();
		}
	}

	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... params)
	{
		// Cleared first so the loadAlbums call below is not blocked by its own guard.
		loading = false;
		if(reloadPending)
		{
			reloadPending = false;
			loadAlbums();
			return;
		}
		// params come from the handler as (action, response map, arg1).
		int action = (Integer)params[0];
		HashMap<String, Object> map = (HashMap<String, Object>)params[1];
		if(map != null)
			switch(action)
			{
				case 10114:
					int statusCode = (Integer)map.get(StatusCode.statusCodeKey);
					String message = (String)map.get(StatusCode.messageKey);
					if(StatusCode.successCode == statusCode)
					{
						// The response's default_category must be an Integer; it also identifies
						// which category this page belongs to.
						int defaultCategoryId = (Integer)map.get("default_category");
						if(firstLoad && defaultCategoryId != -1)
						{
							categoryId = defaultCategoryId;
							firstLoad = false;
						}
						// A page for a category other than the current one is dropped here, before
						// updateAdapter, so the header and footer keep their state.
						if(defaultCategoryId != categoryId)
						{
							return;
						}
						// A first-page response replaces both lists. Later pages append albums, and
						// a returned category list replaces the categories.
						if(startIndex == 0)
						{
							albums.clear();
							categories.clear();
						}
						List<CategoryItem> cats = (List<CategoryItem>)map.get("category_lists");
						if(cats != null)
						{
							categories.clear();
							categories.addAll(cats);
							// Finds the current category in the new list to update listType and
							// singleCategory; if none matches, both keep their previous values.
							for(int i = 0; i < cats.size(); i++)
							{
								if(categoryId == categories.get(i).getCategoryId())
								{
									listType = categories.get(i).getCategoryType();
									if(categories.get(i).getDisplayNum() == 1)
									{
										singleCategory = true;
									}else
									{
										singleCategory = false;
									}
								}
							}
						}
						List<AlbumPhoto> alb = (List<AlbumPhoto>)map.get("album");
						if(alb != null)
						{
							albums.addAll(alb);
							ItemCache.setItems(albums);
							// With pageSize 24, a page of 24 keeps hasMore true and moves
							// startIndex from 0 to 24; a page of 10 sets hasMore false.
							if(alb.size() < pageSize)
							{
								hasMore = false;
							}else
							{
								hasMore = true;
							}
							startIndex += alb.size();
						}else
						{
							hasMore = false;
						}
						// Runs after the categories are updated so the gallery position is
						// computed from the new list.
						refreshGallery();
					}else
						// Prompt error message
						Utils.showToast(context, message);
					break;
				default:
					break;
			}
		// Also reached on a failed status or a null map, so the header is reset and the footer set
		// in every case except the two early returns.
		updateAdapter();
	}

	@Override
	protected View createContentView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.hot_photo_content, null);
	}

	@Override
	protected void initViews()
	{
		// The footer must exist before addFooterView below, and loadAlbums sets its state.
		footer = new LoadMoreFooter(activity);
		footerView = footer.createFooter();
		leftButton = (Button)findView(R.id.btn_nav_left);
		titleView = (TextView)findView(R.id.tv_nav_title);
		rightButton = (Button)findView(R.id.btn_nav_right);
		notificationView = (TextView)findView(R.id.tv_notification_num);

		titleView.setText(R.string.hot_show);
		rightButton.setText(R.string.select_gender_girl);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		// A broadcast with this action triggers a refresh through UpdateReceiver.
		filter.addAction("com.haixiu.updata_show");
		activity.registerReceiver(receiver, filter);
		gallery = (HotShowGallery)findView(R.id.gl_title);
		gallery.setOnItemSelectedListener(new GallerySelectedListener());
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				view.setSelected(true);
			}
		});
		albumList = (ListView)findView(R.id.lv_hotphoto_album);
		albumList.addFooterView(footerView);
		// Created here, before the delayed first refresh, since onTaskResult and updateAdapter
		// both use it.
		albums = new ArrayList<AlbumPhoto>();
		albumList.setOnScrollListener(new AlbumScrollListener());
		refreshView = (PullToRefreshView)findView(R.id.refresh_hotphoto);
		refreshView.setOnHeaderRefreshListener(this);
		// Keeps the gallery from firing selection callbacks while a fling is in progress, so each
		// fling starts at most one refresh, when it settles.
		gallery.setCallbackDuringFling(false);
		leftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
		// The first load starts 200 ms after the views are set up, through the header refresh
		// listener set above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				refreshView.startRefresh();
			}
		}, 200);
	}

	private void refreshGallery()
	{
		if(categories != null && !categories.isEmpty())
		{
			// Takes the last category whose id matches; stays -1 when none does.
			int position = -1;
			for(int i = 0; i < categories.size(); i++)
			{
				if(categoryId == categories.get(i).getCategoryId())
				{
					position = i;
				}
			}
			// The gallery adapter is created once, from the categories list this fragment keeps
			// refilling.
			if(galleryAdapter == null)
			{
				galleryAdapter = new LoopTitleAdapter(categories, context);
				gallery.setAdapter(galleryAdapter);
			}
			// First placement centres the selection in the looping range; later calls reuse the
			// raw position stored by onItemSelected.
			if(selectedPosition == -1)
			{
				selectedPosition = position;
				// Index i uses categories.size() * 100 + i, which maps back to index i but is not
				// the first position. For example, with 5 categories index 0 maps to 500 and
				// index 2 maps to 502.
				if(selectedPosition == 0)
				{
					gallery.setSelection(categories.size() * 100);
				}else
				{
					gallery.setSelection(categories.size() * 100 + selectedPosition);
				}

			}else
			{
				gallery.setSelection(selectedPosition);
			}
		}
	}

	/**
	 * 获得相册数据
	 */
	private void loadAlbums()
	{
		// Calls made while a request is in flight do nothing; onRefresh sets reloadPending for
		// that case.
		if(!loading)
		{
			loading = true;
			// The footer is set to state 0 for a first-page request and state 1 when a later page
			// is requested.
			if(startIndex == 0)
			{
				footer.setState(0);
			}else
			{
				footer.setState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			com.alsania.model.UserInfo userInfo = AppPrefs.getUserInfo(context);
			params.put("fuid", userInfo.getUserId());
			params.put("type", categoryId);
			params.put("gender", gender);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			// The request carries the action code 10114 that onTaskResult matches, and its result
			// comes back to the handler passed here.
			ServiceRequest request = new ServiceRequest(10114, params);
			activity.addTask(request, context, handler);
		}
	}

	@SuppressWarnings("deprecation")
	private void showGenderDialog()
	{
		// A full-width dialog anchored to the bottom, which closes when touched outside; all four
		// buttons go to clickListener.
		genderDialog = new Dialog(activity, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.nearbyusers_dialog, null);
		Button button1 = (Button)view.findViewById(R.id.btn_one);
		Button button2 = (Button)view.findViewById(R.id.btn_two);
		Button button3 = (Button)view.findViewById(R.id.btn_three);
		Button canceButton = (Button)view.findViewById(R.id.btn_cancel);
		genderDialog.setContentView(view);
		genderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		genderDialog.getWindow().setGravity(Gravity.BOTTOM);
		genderDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		genderDialog.setCanceledOnTouchOutside(true);
		genderDialog.show();
		button1.setOnClickListener(clickListener);
		button2.setOnClickListener(clickListener);
		canceButton.setOnClickListener(clickListener);
		button3.setOnClickListener(clickListener);
	}

	/**
	 * 图片自动滚动效果Gallery OnItem选中事件监听器
	 */
	private class GallerySelectedListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int location, long id)
		{
			// location is the gallery's looping position, which the adapter's getTitle maps to a
			// CategoryItem.
			CategoryItem title = galleryAdapter.getTitle(location);
			selectedPosition = location;
			categoryId = title.getCategoryId();
			listType = title.getCategoryType();
			if(title.getDisplayNum() == 1)
			{
				singleCategory = true;
			}else
			{
				singleCategory = false;
			}
			// Starting a refresh resets startIndex, so the new category loads from its first page.
			refreshView.startRefresh();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	}

	/**
	 * 达人秀ListView滚动事件监听器
	 */
	public class AlbumScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// With firstVisibleItem 0, visibleItemCount 10 and totalItemCount 25, lastItem is 9,
			// so no load; it loads only when the footer row at index 24 is visible.
			int lastItem = firstVisibleItem + visibleItemCount - 1;
			// Paging only while the user is scrolling, so onScroll calls made while the list is
			// idle do not fetch pages.
			if(scrollState != OnScrollListener.SCROLL_STATE_IDLE)
			{
				if(lastItem == totalItemCount - 1)
				{
					if(hasMore && !loading)
					{
						loadAlbums();
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state)
		{
			scrollState = state;
		}

	}

	/**
	 * 视图事件监听器
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_nav_left:
					activity.finish();
					break;
				case R.id.btn_nav_right:
					showGenderDialog();
					break;
				// Each gender choice scrolls the list back and refreshes from the first page with
				// the new filter.
				case R.id.btn_one:
					gender = 2;
					rightButton.setText(R.string.select_gender_girl);
					genderDialog.dismiss();
					albumList.scrollTo(0, 0);
					refreshView.startRefresh();
					break;
				case R.id.btn_two:
					gender = 1;
					rightButton.setText(R.string.select_gender_boy);
					genderDialog.dismiss();
					albumList.scrollTo(0, 0);
					refreshView.startRefresh();
					break;
				case R.id.btn_cancel:
					genderDialog.dismiss();
					break;
				case R.id.btn_three:
					gender = 3;
					rightButton.setText(R.string.select_gender_all);
					genderDialog.dismiss();
					albumList.scrollTo(0, 0);
					refreshView.startRefresh();
					break;
				default:
					break;
			}

		}
	};

	// The task handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// onDestroy nulls the handler, so messages still queued after that are ignored.
			if(HotPhotoFragment.this.handler != null)
			{
				int action = msg.what;
				// Passed to onTaskResult as action, response map and arg1.
				onTaskResult(action, msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * 刷新广播接收器
	 */
	class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refreshes the list from the first page with the current category and gender.
			refreshView.startRefresh();
		}
	}

	public void updateAdapter()
	{
		// Rebinds the current albums into ItemCache, resets the pull header and chooses the footer
		// state, with 0 while more pages exist and 2 otherwise.
		ItemCache.setItems(albums);
		refreshView.resetHeader();
		if(hasMore)
		{
			footer.setState(0);
		}else
		{
			footer.setState(2);
		}
		// Example: list type 1 binds albumAdapter (adapterType 1); a category of type 2 creates
		// gridAdapter and sets adapterType 2; going back to type 1 reaches the last branch and
		// re-attaches albumAdapter.
		if(listType == 1)
		{
			if(albumAdapter != null && adapterType == 1)
			{
				albumAdapter.setData(singleCategory, albums, categoryId);
			}else if(albumAdapter == null)
			{
				albumAdapter = new AlbumListAdapter(activity, albums, categoryId, singleCategory);
				albumList.setAdapter(albumAdapter);
			}else
			{
				albumList.setAdapter(albumAdapter);
				albumAdapter.setData(singleCategory, albums, categoryId);
			}
			adapterType = 1;
		}else
		{
			if(gridAdapter != null && adapterType == 2)
			{
				gridAdapter.setData(albums, categoryId);
			}else if(gridAdapter == null)
			{
				gridAdapter = new AlbumGridAdapter(activity, albums, categoryId);
				albumList.setAdapter(gridAdapter);
			}else
			{
				albumList.setAdapter(gridAdapter);
				gridAdapter.setData(albums, categoryId);
			}
			adapterType = 2;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity and its application context are cached before the base onCreate, so both
		// fields are set before any later lifecycle step.
		activity = (BaseActivity)this.getActivity();
		context = activity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		// Nulling the handler first makes late task results a no-op, and the receiver is
		// unregistered only once.
		handler = null;
		if(receiver != null)
		{
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
		ListRecycler.recycle(albums);
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinds the adapter on each resume with the data already held.
		updateAdapter();
	}

}
