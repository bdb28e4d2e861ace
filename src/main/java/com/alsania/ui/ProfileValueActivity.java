/*
 * Shows a person's profile scores in a tabbed screen. onCreate reads the tab flag, gender and
 * target id from the intent extras, and init builds three detached layouts and a segment control
 * whose listener swaps the matching layout into the container. Selecting a tab whose data is not
 * yet cached sends request 10014 with a category, and pendingFlag tags that tab so only one
 * request runs at a time. refresh receives the reply, caches it per tab and in currentData, then
 * posts a message whose handler formats the timestamp and fills the layout named in arg1.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.model.ScoreSummary;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.EnCustomSegmentView;

import java.util.Calendar;
import java.util.HashMap;

public class ProfileValueActivity extends BaseActivity {
	private Button backButton;
	
	private LinearLayout contentContainer;
	
	private UserInfo loginUser;
	private int gender;
	private int targetId;
	private int userId;
	private Bundle extras;
	
	/**
	 * Points at whichever cached summary was stored last; the handler reads it, so it must be set
	 * before any message is sent.
	 */
	private ScoreSummary currentData;
	/**
	 * Cache per tab: firstData for flag 1 (category 5), secondData for flag 2 (category 2),
	 * thirdData for flag 3 (category 3); a non-null entry stops a repeat request when that tab is
	 * selected again.
	 */
	private ScoreSummary firstData;
	private ScoreSummary secondData;
	private ScoreSummary thirdData;
	
	private RelativeLayout firstLayout;
	private TextView firstOverageValue;
	private TextView firstCostValue;
	private TextView firstValueView;
	private TextView firstTotalRank;
	private TextView firstTime;
	private TextView firstTotal;
	private TextView firstAdd;
	
	private RelativeLayout secondLayout;
	private TextView secondTitle;
	private TextView secondValueTitle;
	private TextView secondValue;
	private TextView secondTotalRank;
	private TextView secondTime;
	private TextView secondTotal;
	private TextView secondAdd;
	private TextView secondHowAdd;
	
	private RelativeLayout thirdLayout;
	private TextView thirdValue;
	private TextView thirdTotalRank;
	private TextView thirdTime;
	private TextView thirdTotal;
	private TextView thirdAdd;
		//中间tab标签
		private int flag = 0;	//1.money_value, 2.cool/beauty_value, 3.affine_value
		// Flag of the tab whose 10014 request is in flight, 0 when none is. One request at a time,
		// since replies carry no tab and may arrive in any order.
		private int pendingFlag = 0;
		
		/**
		 * Sends request 10014 for the target's value in one category, unless a request is already
		 * in flight, in which case the call does nothing and nothing is queued. Callers must set
		 * flag first, because its value is copied into pendingFlag to tag the reply.
		 */
		private void requestProfileValue(int targetId, int category){
			//要求服务器返回属性值
			if(pendingFlag != 0)
				return;
			pendingFlag = flag;
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("fuid", targetId );
			data.put("category", category );
			// The activity is passed as the callback, so the reply comes back through refresh.
			addTask(new ServiceRequest(10014, data), this);
		}
		
		@Override
		public void init() {
			//用户信息
			loginUser = AppPrefs.getUserInfo(this);
			
			backButton = (Button) findViewById(R.id.btn_profile_value_leftButton);
			backButton.setOnClickListener(new BackClickListener());
			
			contentContainer = (LinearLayout) this.findViewById(R.id.ll_profile_value);
			
			//第二个
			secondLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.profile_value_second, null);
			// Layouts are inflated without a parent and attached only when their tab is selected,
			// so their views can be looked up and filled while detached.
			secondTitle = (TextView) secondLayout.findViewById(R.id.tv_value_second_title);
			secondValueTitle = (TextView) secondLayout.findViewById(R.id.tv_value_second_value_title);
			secondValue = (TextView) secondLayout.findViewById(R.id.tv_value_second_value);
			secondTotalRank = (TextView) secondLayout.findViewById(R.id.tv_value_second_total_rank);
			secondTime = (TextView) secondLayout.findViewById(R.id.tv_value_second_time);
			secondTotal = (TextView) secondLayout.findViewById(R.id.tv_value_second_total);
			secondAdd = (TextView) secondLayout.findViewById(R.id.tv_value_second_add);
			secondHowAdd = (TextView) secondLayout.findViewById(R.id.tv_value_second_how_add);
			//第三个
			thirdLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.profile_value_third, null);
			thirdValue = (TextView) thirdLayout.findViewById(R.id.tv_value_third_value);
			thirdTotalRank = (TextView) thirdLayout.findViewById(R.id.tv_value_third_total_rank);
			thirdTime = (TextView) thirdLayout.findViewById(R.id.tv_value_third_time);
			thirdTotal = (TextView) thirdLayout.findViewById(R.id.tv_value_third_total);
			thirdAdd = (TextView) thirdLayout.findViewById(R.id.tv_value_third_add);

			//第一个
			firstLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.profile_value_first, null);
			this.firstOverageValue = (TextView)firstLayout.findViewById(R.id.tv_value_first_overage_value);
			this.firstCostValue = (TextView)firstLayout.findViewById(R.id.tv_value_first_cost_value);
			this.firstValueView = (TextView)firstLayout.findViewById(R.id.tv_value_first_value);
			this.firstTotalRank = (TextView)firstLayout.findViewById(R.id.tv_value_first_total_rank);
			this.firstTime = (TextView)firstLayout.findViewById(R.id.tv_value_first_time);
			this.firstTotal = (TextView)firstLayout.findViewById(R.id.tv_value_first_total);
			this.firstAdd = (TextView)firstLayout.findViewById(R.id.tv_value_first_add);
			
			 // Viewing one's own profile adds the money tab as a third label; otherwise only two
			 // tabs exist. gender 1 selects the cool and handsome texts, and any other value the
			 // beauty texts, both for the first label and for the second layout's headings.
			 String[] labels = null;
			if(loginUser.getUserId() == targetId){
				if(gender == 1){
					labels = new String []{getString(R.string.card_cool_value), getString(R.string.affine_value), getString(R.string.money_value)};
					secondTitle.setText(getString(R.string.handsome_value_intro));
					secondValueTitle.setText(getString(R.string.handsome_value_rightnow));
					secondHowAdd.setText(getString(R.string.handsome_value_raise));
				}else{
					labels = new String []{getString(R.string.card_beauty_value), getString(R.string.affine_value), getString(R.string.money_value)};
					secondTitle.setText(getString(R.string.beauty_announcement));
					secondValueTitle.setText(getString(R.string.beauty_real_time));
					secondHowAdd.setText(getString(R.string.beauty_increase_what));
				} 
			}else{
				if(gender == 1){
					labels = new String[] {getString(R.string.card_cool_value), getString(R.string.affine_value)};
					secondTitle.setText(getString(R.string.handsome_value_intro));
					secondValueTitle.setText(getString(R.string.handsome_value_rightnow));
					secondHowAdd.setText(getString(R.string.handsome_value_raise));
				}else{
					labels = new String[] {getString(R.string.card_beauty_value), getString(R.string.affine_value)};
					secondTitle.setText(getString(R.string.beauty_announcement));
					secondValueTitle.setText(getString(R.string.beauty_real_time));
					secondHowAdd.setText(getString(R.string.beauty_increase_what));
				} 
			}
			
			EnCustomSegmentView seg = (EnCustomSegmentView) findViewById(R.id.cs_profile_value_segment);
			// Maps the incoming flag to a tab position, the inverse of the listener's mapping:
			// flag 1 to position 2, flag 2 to 0, flag 3 to 1, anything else to 0. For example flag
			// 3 opens the affine tab at position 1.
			int defaultTab = 2;
			switch (flag) {
			case 1:
				break;
			case 2:
				defaultTab = 0;
				break;
			case 3:
				defaultTab = 1;
				break;
			default:
				defaultTab = 0;
				break;
			}
			seg.setSegments(labels, segmentListener, defaultTab);
			// Calling the listener here attaches the default tab's layout and sends its first
			// request.
			segmentListener.onSegmentChanged(defaultTab);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.profile_value_tab);
			
			 // The extras bundle is used without a null check; getInt returns 0 for a missing key,
			 // so a missing gender selects the beauty texts and a missing flag opens position 0.
			 extras = getIntent().getExtras();
			 flag = extras.getInt("flag");
			 gender = extras.getInt("gender");
			 targetId = extras.getInt("id");
			 if(extras.containsKey("userId"))
				 userId = extras.getInt("userId");
			 
			// init runs after setContentView so findViewById can resolve the screen's views.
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
		
		private class BackClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.btn_profile_value_leftButton:
						finish();
						break;
					default: break;
				}
			}
		}
		
		/**
		 * Each position sets flag before requesting, since requestProfileValue copies flag into
		 * pendingFlag. Position to flag to category: 0 to 2 to 2, 1 to 3 to 3, 2 to 1 to 5.
		 */
		private EnCustomSegmentView.OnSegmentChangeListener segmentListener = new EnCustomSegmentView.OnSegmentChangeListener() {
			@Override
			public void onSegmentChanged(int position) {
				switch (position) {
				case 0:
					flag = 2;
					
					// Removing first matters because a view can have only one parent; the
					// container holds exactly one tab layout at a time.
					contentContainer.removeAllViews();
					contentContainer.addView(secondLayout);
					
					// If another tab's request is still pending this sends nothing, and the tab
					// stays empty until it is selected again after that reply.
					if(secondData == null){
						//向服务端请求所需要的值
						requestProfileValue(targetId, 2);
					}
					
					break;
				case 1: 
					flag = 3;
					
					contentContainer.removeAllViews();
					contentContainer.addView(thirdLayout);
					
					if(thirdData == null){
						//向服务端请求所需要的值
						requestProfileValue(targetId, 3);
					}
					break;
				case 2:
					flag = 1;
					
					contentContainer.removeAllViews();
					contentContainer.addView(firstLayout);
					if(firstData == null){
						//向服务端请求所需要的值
						requestProfileValue(targetId, 5);
					}
					
					break;
				default:
					break;
				}
			}
		};
		
		//把服务器获得的值添加到界面上
		public Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The timestamp is built from currentData before msg.what is checked, so
				// currentData must be non-null for every message; refresh sets it just before
				// sending.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentData.getCreatedAt());
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so January gives 0 and month + 1 prints 1.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// 24-hour clock
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				// Minutes below 10 get a leading zero, so hour 9 and minute 5 print as 9:05 rather
				// than 9:5.
				String minuteStr = "" + minute;
				if(minute < 10)
					minuteStr = "0" + minute;
				String time = getString(R.string.cut_off) + year + getString(R.string.year) + (month + 1) + getString(R.string.month) + day + getString(R.string.day)+"  "+hour+":"+minuteStr;
				
				switch (msg.what) {
				case 1:
					
					// The message's arg1, set by refresh(), names the tab that asked for the data
					// and chooses which layout gets filled.
					switch (msg.arg1) {
					// Only the money layout shows the two money fields; all three layouts show
					// total score, rank description, time, last total and change, each score
					// followed by the score suffix.
					case 1:
						firstOverageValue.setText(""+currentData.getMoney());
						firstCostValue.setText(""+currentData.getRemainingMoney());
						firstValueView.setText(currentData.getTotalScore()+getString(R.string.score));
						firstTotalRank.setText(""+currentData.getTotalRankDesc());
						firstTime.setText(time);
						firstTotal.setText(currentData.getLastTotalScore()+getString(R.string.score));
						firstAdd.setText(currentData.getChangeScore()+getString(R.string.score));
						break;
					case 2:
						secondValue.setText(currentData.getTotalScore()+getString(R.string.score));
						secondTotalRank.setText(""+currentData.getTotalRankDesc());
						secondTime.setText(time);
						secondTotal.setText(currentData.getLastTotalScore()+getString(R.string.score));
						secondAdd.setText(currentData.getChangeScore()+getString(R.string.score));
						break;
					case 3:
						thirdValue.setText(currentData.getTotalScore()+getString(R.string.score));
						thirdTotalRank.setText(""+currentData.getTotalRankDesc());
						thirdTime.setText(time);
						thirdTotal.setText(currentData.getLastTotalScore()+getString(R.string.score));
						thirdAdd.setText(currentData.getChangeScore()+getString(R.string.score));
						break;
					}
					
					break;
				default:
					break;
				}
			};
		};
		
		
		/**
		 * 服务器后台回调函数 刷新数据
		 */
		@Override
		public void refresh(Object... params) {
			// params[0] is the request id and [1] is the result map. A null map skips
			// handling, but the task is still removed below.
			int action = (Integer) params[0];
			// Unchecked cast: the dispatcher is expected to pass a String-keyed map or null.
			HashMap<String, Object> result = (HashMap<String, Object>) params[1];
			// Replies to 10014 use the tab recorded when the request was sent; other actions, or a
			// 10014 with nothing pending, fall back to the tab now shown. Example: a request sent
			// on flag 2, then a switch to flag 3, still stores its reply in secondData and fills
			// the second layout.
			int replyFlag = (action == 10014 && pendingFlag != 0) ? pendingFlag : flag;
			// Cleared whether or not the reply succeeds or has a map, so the next tab selection
			// can send again.
			if(action == 10014)
				pendingFlag = 0;
			if(result != null){
				int res = (Integer) result.get(ApiEndpoints.statusCodeKey); // 服务器返回码
				String resMess = (String) result.get(ApiEndpoints.messageKey); // 服务器返回信息
				switch(action){

					case 10014:

						if(res == ApiEndpoints.successCode){
							// The reply is filed under the tab that sent the request, kept in
							// pendingFlag, because the request map carries only fuid and category.
							switch (replyFlag) {
							case 1:
								firstData = (ScoreSummary)result.get("profilevalue");
								currentData = firstData;
								break;
							case 2:
								secondData = (ScoreSummary)result.get("profilevalue");
								currentData = secondData;
								break;
							case 3:
								thirdData = (ScoreSummary)result.get("profilevalue");
								currentData = thirdData;
								break;
							}
							// The views are not touched here; the update is posted to the handler,
							// with arg1 carrying the tab to fill.
							Message msgSet = new Message();
							msgSet.what = 1;
							msgSet.arg1 = replyFlag;
							handler.sendMessage(msgSet);
						} else {
							// Any status other than ApiEndpoints.successCode shows the server
							// message and leaves the cached data unchanged.
							Utils.showToast(this, resMess);
						}
						break;

				}
			}
			// Runs after every reply, including one whose result map is null.
			RequestDispatcher.unregisterActivity(this);
		}
	}
