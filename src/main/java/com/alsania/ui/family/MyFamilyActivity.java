/*
 * Shows one family's profile in a pull-to-refresh list whose only row is an inflated header, and
 * sends the user's taps to the edit, notice, member, level, owner, chat, join and quit actions.
 * onCreate reads the family id and init wires the views. onRefresh, the header refresh callback
 * registered in init, sends request 10101, and onResume starts that view's refresh each time the
 * screen comes back. refresh receives every server reply, stores the returned FamilyInfo and calls
 * bindFamilyInfo to fill the header. The info, join (10099) and quit (10103) requests share the
 * single requesting flag, so only one of them can be outstanding at a time, and refresh clears it.
 */
package com.alsania.ui.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.BadgeCounter;
import com.alsania.model.FamilyInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的家族
 */
public class MyFamilyActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener{
	/**
	 * Loader obtained in onCreate; bindFamilyInfo uses it to fetch the poster, the medal icon and
	 * up to six member covers by URL.
	 */
	ImageLoader imageLoader;
	
    private TextView titleView;
    private Button rightButton;
    private PullToRefreshView refreshView;
    private ListView listView;
    
    private View headerView;
    private ImageView iconView;
    private ImageView posterView;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    
    private RelativeLayout memberLayout;
    private TextView memberText;
    /**
     * Six fixed avatar and badge pairs; bindFamilyInfo fills slot n from persons index n-1 and
     * hides the slots past the list size.
     */
    private ImageView member1Avatar;
    private ImageView member1Badge;
    private ImageView member2Avatar;
    private ImageView member2Badge;
    private ImageView member3Avatar;
    private ImageView member3Badge;
    private ImageView member4Avatar;
    private ImageView member4Badge;
    private ImageView member5Avatar;
    private ImageView member5Badge;
    private ImageView member6Avatar;
    private ImageView member6Badge;
    
    private TextView reputationText;
    private RelativeLayout classLayout;
    private TextView classText;
    private ImageView classArrow;
    private RelativeLayout ownerLayout;
    private TextView ownerText;
    private TextView introText;
    private TextView createTimeText;
    
    private Button quitButton;
    /**
     * The chat row and its label belong to the activity layout, not the header, so initHeader
     * looks them up on the activity rather than on headerView.
     */
    private LinearLayout chatLayout;
    private TextView chatText;
    
    /**
     * Latest details from a successful 10101 reply; null until then, and read by both the click
     * listener and bindFamilyInfo.
     */
    private FamilyInfo familyInfo;
    /**
     * Read from the launching intent in onCreate and sent with every request; stays 0 if the extra
     * is absent.
     */
    private int familyId;
    /**
     * Set when a request is sent and cleared in refresh; while it is set, requestFamilyInfo,
     * quitFamily and requestJoin send nothing.
     */
    private boolean requesting;
	/**
	 * Attached to header rows and buttons by bindFamilyInfo; created in onCreate.
	 */
	private ActionClickListener clickListener;
	/**
	 *页面点击事件
	 */
	private class ActionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent;
			// The notice, level and quit cases re-check getIsFamilyMember and getMyClass, so those
			// rows act only when the values meet that case's condition, even when the row is shown
			// and has a listener.
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// Passes the id, name, images and introduction currently on screen so the edit
				// screen starts from them.
				intent = new Intent(getApplicationContext(),
						FamilyEditActivity.class);
				intent.putExtra("family_id", familyInfo.getFamilyId());
				intent.putExtra("family_poster",
						familyInfo.getFamilyImageUrl());
				intent.putExtra("family_icon", familyInfo.getFamilyMedalImgUrl());
				intent.putExtra("family_name", familyInfo.getFamilyName());
				intent.putExtra("family_introduction",
						familyInfo.getFamilyIntroduction());
				startActivity(intent);
				break;
			case R.id.ll_family_chat:
				// Value 1 opens the chat and 0 sends a join request; any other value does nothing.
				if(familyInfo.getIsFamilyMember()== 1){
					openFamilyChat();
				}else if(familyInfo.getIsFamilyMember() == 0){
					requestJoin();
				}
				break;
			case R.id.rl_family_notice:
				// The notice row is shown to every member (value 1) but only opens the editor when
				// getMyClass is not 0; type 1 and the notice text go as extras.
				if(familyInfo.getIsFamilyMember()==1&&familyInfo.getMyClass()!=0){
					intent = new Intent(getApplicationContext(),FamilyIntroductionActivity.class);
					intent.putExtra("family_id", familyInfo.getFamilyId());
					intent.putExtra("type", 1);
					intent.putExtra("context", familyInfo.getFamilyNotice());
					startActivity(intent);
				}
				break;
			case R.id.rl_family_member:
				intent = new Intent(getApplicationContext(),FamilyMemberActivity.class);
				intent.putExtra("family_id", familyInfo.getFamilyId());
				startActivity(intent);
				break;
			case R.id.rl_family_class:
				if(familyInfo.getIsFamilyMember()==1&&familyInfo.getMyClass()!=0){
					intent = new Intent(getApplicationContext(),FamilyClassActivity.class);
					intent.putExtra("family_id", familyInfo.getFamilyId());
					intent.putExtra("url", familyInfo.getFamilyClassUrl());
					intent.putExtra("family_class", familyInfo.getFamilyClass());
					intent.putExtra("upgrade_desc", familyInfo.getUpgradeDesc());
					startActivity(intent);
				}
				break;
			case R.id.rl_family_owner:
				intent = new Intent(getApplicationContext(),CardActivity.class);
				intent.putExtra("id", familyInfo.getFamilyOwnerId());
				startActivity(intent);
				break;
			case R.id.btn_family_quit:
				// getMyClass 2 opens the member list with category 1 instead of quitting; other
				// members get a confirmation dialog whose positive button calls quitFamily; for
				// non-members the tap does nothing.
				if(familyInfo.getIsFamilyMember()==1&&familyInfo.getMyClass()==2){
					intent = new Intent(getApplicationContext(),FamilyMemberActivity.class);
					intent.putExtra("family_id", familyInfo.getFamilyId());
					intent.putExtra("category", 1);
					startActivity(intent);
				}else if(familyInfo.getIsFamilyMember()==1&&familyInfo.getMyClass()!=2){
					String msg = getString(R.string.family_exit_alert);
					showErrorDialog(msg);
				}
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 *初始化头部组件 
	 */
	private void initHeader() {
		// Inflated without a parent because init adds it to the ListView as a header.
		headerView = LayoutInflater.from(this).inflate(R.layout.family_my_header, null);
		View posterLayout = headerView.findViewById(R.id.rl_family_poster);
		android.view.ViewGroup.LayoutParams params = posterLayout.getLayoutParams();
		// The poster area is made half as tall as the screen is wide, e.g. 540 px on a 1080 px
		// wide display, a 2:1 banner.
		params.height = getWindowManager().getDefaultDisplay().getWidth()/2;
		posterView = (ImageView) headerView.findViewById(R.id.iv_family_image);
		iconView = (ImageView) headerView.findViewById(R.id.iv_family_icon);
		
		noticeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_family_notice);
		noticeText = (TextView) headerView.findViewById(R.id.tv_notice);
		
		memberLayout = (RelativeLayout) headerView.findViewById(R.id.rl_family_member);
		memberText = (TextView) headerView.findViewById(R.id.tv_family_member);
		member1Avatar = (ImageView) headerView.findViewById(R.id.iv_member1);
		member2Avatar = (ImageView) headerView.findViewById(R.id.iv_member2);
		member3Avatar = (ImageView) headerView.findViewById(R.id.iv_member3);
		member4Avatar = (ImageView) headerView.findViewById(R.id.iv_member4);
		member5Avatar = (ImageView) headerView.findViewById(R.id.iv_member5);
		member6Avatar = (ImageView) headerView.findViewById(R.id.iv_member6);
		member1Badge = (ImageView) headerView.findViewById(R.id.iv_member1_class);
		member2Badge = (ImageView) headerView.findViewById(R.id.iv_member2_class);
		member3Badge = (ImageView) headerView.findViewById(R.id.iv_member3_class);
		member4Badge = (ImageView) headerView.findViewById(R.id.iv_member4_class);
		member5Badge = (ImageView) headerView.findViewById(R.id.iv_member5_class);
		member6Badge = (ImageView) headerView.findViewById(R.id.iv_member6_class);
		
		reputationText = (TextView) headerView.findViewById(R.id.tv_family_reputation);
		classLayout = (RelativeLayout) headerView.findViewById(R.id.rl_family_class);
		classText = (TextView) headerView.findViewById(R.id.tv_family_class);
		classArrow = (ImageView) headerView.findViewById(R.id.iv_family_class_rightarrow);
		
		ownerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_family_owner);
		ownerText = (TextView) headerView.findViewById(R.id.tv_family_owner);
		introText = (TextView) headerView.findViewById(R.id.tv_family_introduction);
		createTimeText = (TextView) headerView.findViewById(R.id.tv_family_createtime);
		
		quitButton = (Button) headerView.findViewById(R.id.btn_family_quit);
		chatLayout = (LinearLayout) findViewById(R.id.ll_family_chat);
		chatText = (TextView) findViewById(R.id.ll_family_chat_text);
	}
	/**
	 *退出家族时确认对话框
	 */
	private void showErrorDialog(String message) {
		// Confirms quitting: the positive button runs quitFamily, and the negative button has no
		// listener, so it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(R.string.positive,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						quitFamily();
					}
				}).setNegativeButton(R.string.negative, null).show();
	}
	/**
	 *填充家族基本信息到界面
	 */
	private void bindFamilyInfo(){
		titleView.setText(TextFormatter.getInstance().format(familyInfo.getFamilyName()));
		titleView.setSelected(true);
		// The edit button appears only for a member (1) whose getMyClass is not 0; otherwise GONE
		// removes it from the layout.
		if(familyInfo.getIsFamilyMember() == 1&&familyInfo.getMyClass()!=0){
			rightButton.setOnClickListener(clickListener);
			rightButton.setVisibility(View.VISIBLE);
		}else {
			rightButton.setVisibility(View.GONE);
		}
		imageLoader.displayImage(familyInfo.getFamilyImageUrl(), posterView);
		imageLoader.displayImage(familyInfo.getFamilyMedalImgUrl(),iconView);
		if(familyInfo.getIsFamilyMember() == 1){
			noticeLayout.setOnClickListener(clickListener);
			noticeLayout.setVisibility(View.VISIBLE);
		}else{
			noticeLayout.setVisibility(View.GONE);
		}
		noticeText.setText(familyInfo.getFamilyNotice());
		memberLayout.setOnClickListener(clickListener);
		// Label plus current and maximum counts, e.g. 12 of 50 members gives label(12/50).
		memberText.setText(getString(R.string.family_users)+"("+familyInfo.getMemberCount()+"/"+familyInfo.getMemberCountMax()+")");
		int count = 0;
		// A null persons list counts as empty, which hides all six slots.
		if(familyInfo.getPersons() == null){
			count = 0;
		}else{
			count = familyInfo.getPersons().size();
		}
		// Slot n is shown only when count > n-1, so 3 persons fill slots 1 to 3 and hide 4 to 6,
		// and beyond six persons only the first six appear. A badge with level 2 uses the owner
		// drawable, 1 the admin drawable, and any other level hides it.
		if (count>0) {
				member1Avatar.setVisibility(View.VISIBLE);
				member1Badge.setVisibility(View.VISIBLE);
				imageLoader.displayImage(familyInfo.getPersons().get(0).getRoomCover(),member1Avatar);
				if(familyInfo.getPersons().get(0).getLevel() == 2){
					member1Badge.setBackgroundResource(R.drawable.family_owner);
				}else if(familyInfo.getPersons().get(0).getLevel() == 1){
					member1Badge.setBackgroundResource(R.drawable.family_admin);
				}else{
					member1Badge.setVisibility(View.GONE);
				}
		} else {
				member1Avatar.setVisibility(View.GONE);
				member1Badge.setVisibility(View.GONE);
		}
		if(count>1){
			member2Avatar.setVisibility(View.VISIBLE);
			member2Badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(familyInfo.getPersons().get(1).getRoomCover(),member2Avatar);
			if(familyInfo.getPersons().get(1).getLevel() == 2){
				member2Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(familyInfo.getPersons().get(1).getLevel() == 1){
				member2Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				member2Badge.setVisibility(View.GONE);
			}
		}else{
			member2Avatar.setVisibility(View.GONE);
			member2Badge.setVisibility(View.GONE);
		}
		if(count>2){
			member3Avatar.setVisibility(View.VISIBLE);
			member3Badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(familyInfo.getPersons().get(2).getRoomCover(),member3Avatar);
			if(familyInfo.getPersons().get(2).getLevel() == 2){
				member3Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(familyInfo.getPersons().get(2).getLevel() == 1){
				member3Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				member3Badge.setVisibility(View.GONE);
			}
		}else{
			member3Avatar.setVisibility(View.GONE);
			member3Badge.setVisibility(View.GONE);
		}
		if(count>3){
			member4Avatar.setVisibility(View.VISIBLE);
			member4Badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(familyInfo.getPersons().get(3).getRoomCover(),member4Avatar);
			if(familyInfo.getPersons().get(3).getLevel() == 2){
				member4Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(familyInfo.getPersons().get(3).getLevel() == 1){
				member4Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				member4Badge.setVisibility(View.GONE);
			}
		}else{
			member4Avatar.setVisibility(View.GONE);
			member4Badge.setVisibility(View.GONE);
		}
		if(count>4){
			member5Avatar.setVisibility(View.VISIBLE);
			member5Badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(familyInfo.getPersons().get(4).getRoomCover(),member5Avatar);
			if(familyInfo.getPersons().get(4).getLevel() == 2){
				member5Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(familyInfo.getPersons().get(4).getLevel() == 1){
				member5Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				member5Badge.setVisibility(View.GONE);
			}
		}else{
			member5Avatar.setVisibility(View.GONE);
			member5Badge.setVisibility(View.GONE);
		}
		if(count>5){
			member6Avatar.setVisibility(View.VISIBLE);
			member6Badge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(familyInfo.getPersons().get(5).getRoomCover(),member6Avatar);
			if(familyInfo.getPersons().get(5).getLevel() == 2){
				member6Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(familyInfo.getPersons().get(5).getLevel() == 1){
				member6Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				member6Badge.setVisibility(View.GONE);
			}
		}else{
			member6Avatar.setVisibility(View.GONE);
			member6Badge.setVisibility(View.GONE);
		}
		// Appending "" hands setText a CharSequence; an int passed directly would be taken as a
		// string resource id.
		reputationText.setText(familyInfo.getFamilyPopularity()+"");
		classText.setText("LV"+familyInfo.getFamilyClass());
		// INVISIBLE keeps the arrow's space, so the level text stays where it is; the row gets a
		// listener only in the visible case.
		if(familyInfo.getIsFamilyMember()==1&&familyInfo.getMyClass()!=0){
			classArrow.setVisibility(View.VISIBLE);
			classLayout.setOnClickListener(clickListener);
		}else{
			classArrow.setVisibility(View.INVISIBLE);
		}
		ownerLayout.setOnClickListener(clickListener);
		ownerText.setText(familyInfo.getFamilyOwnerName());
		introText.setText(TextFormatter.getInstance().format(familyInfo.getFamilyIntroduction()));	
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		// getCreateDate is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
		// e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms. The date is formatted in the device's
		// default time zone.
		Date date = new Date(familyInfo.getCreateDate()*1000L);
		String createDate = formatter.format(date);
		createTimeText.setText(createDate);
		// getMyClass 2 gets the transfer label and other members the exit label. Non-members (0)
		// see the chat row relabelled as a join request and the quit button hidden; other
		// membership values leave both unchanged.
		if(familyInfo.getIsFamilyMember() == 1&&familyInfo.getMyClass()==2){
			quitButton.setText(R.string.make_over_fimaly);
		}else if(familyInfo.getIsFamilyMember() == 1&&familyInfo.getMyClass()!=2){
			quitButton.setText(R.string.family_exit);
		}else if(familyInfo.getIsFamilyMember() == 0){
			chatText.setText(R.string.family_ask_in);
			quitButton.setVisibility(View.GONE);
		}
		// Chat and quit listeners are always attached, and onClick decides what a tap does.
		chatLayout.setOnClickListener(clickListener);
		quitButton.setOnClickListener(clickListener);
	}
	
	/**
	 *请求家族基本信息
	 */
	private void requestFamilyInfo(){
		// Sends only family_id; case 10101 in refresh handles the reply.
		if(!requesting){
			requesting = true;
			Map<Object,Object> params = new HashMap<Object, Object>();
			params.put("family_id", familyId);
			ServiceRequest request = new ServiceRequest(10101, params);
			addTask(request,this);
		}
	}
	/**
	 *打开家族聊天
	 */
	private void openFamilyChat(){
		Intent intent = new Intent(getApplicationContext(),FamilyDiscussActivity.class);
		intent.putExtra("family_id", familyInfo.getFamilyId());
		intent.putExtra("family_name", familyInfo.getFamilyName());
		startActivity(intent);
	}
	/**
	 *退出家族
	 */
	private void quitFamily(){
		if(!requesting){
			requesting = true;
			Map<Object,Object> params = new HashMap<Object, Object>();
			params.put("type", 5);
			params.put("family_id", familyId);
			// Sends the signed-in user's id as fuid with type 5; refresh dismisses the progress
			// dialog shown here.
			int creatorId = AppPrefs.getUserInfo(getApplicationContext()).getUserId();
			params.put("fuid", creatorId);
			addTask(new ServiceRequest(10103,params),this);
			Utils.showProgressDialog(this);
		}
	}
	/**
	 *申请加入家族
	 */
	private void requestJoin() {
		// On success refresh opens the introduction screen with type 2 and a hint string.
		if(!requesting){
			requesting = true;
			Map<Object,Object> params = new HashMap<Object, Object>();
			params.put("type", 1);
			params.put("family_id", familyId);
			addTask(new ServiceRequest(10099,params),this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// A header pull reloads the details, but the call does nothing while another request holds
		// requesting.
		requestFamilyInfo();
	}

	@Override
	public void init() {
		// A separate listener instance serves the back button; the header uses clickListener from
		// onCreate.
		View.OnClickListener listener = new ActionClickListener();
		titleView = (TextView)findViewById(R.id.tv_nav_title);
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(listener);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		// The right button loses its background and gets no listener here; bindFamilyInfo decides
		// whether to show it and wire it.
		rightButton.setBackgroundDrawable(null);
		
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_my_family_content);
		initHeader();
		// The header is added before setAdapter, and with a null adapter the list shows only the
		// header.
		listView.addHeaderView(headerView);
		listView.setAdapter(null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resets the order badge count to 0 and broadcasts notificationNumAction to receivers
		// registered for that action.
		if(requestCode == 522){
			   BadgeCounter.getInstance().setOrderCount(0);
		       Intent badgeIntent = new Intent();
		       badgeIntent.setAction(AppConstants.notificationNumAction);
		       sendBroadcast(badgeIntent);
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_mine);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null && bundle.containsKey("family_id")){
			// Parsing toString accepts an Integer or a numeric String extra, e.g. 42 or "42" both
			// give 42.
			familyId = Integer.parseInt(bundle.get("family_id").toString());
		}
		// Must exist before the first reply reaches bindFamilyInfo, which attaches it to the
		// header views.
		clickListener = new ActionClickListener();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the pull-to-refresh view's refresh on every resume, including the return from
		// screens opened here.
		refreshView.startRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Handles the reply to all three requests: params[0] is the action number and params[1]
		// the result map. The shared cleanup runs first, so requesting, the header and the
		// progress dialog are reset whatever the outcome.
		requesting = false;
		RequestDispatcher.unregisterActivity(this);
		refreshView.resetHeader();
		Utils.dismissProgressDialog(this);
		int action = ((Integer)params[0]).intValue();
		Object objResult = params[1];
		if(objResult!=null){
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>)objResult;
			// Status 0 means success in every case below. The message is shown on failure, and for
			// 10103 also on success.
			int statuCode  = (Integer)map.get(ApiEndpoints.statusCodeKey);
			String error = (String)map.get(ApiEndpoints.messageKey);
			switch (action) {
			case 10103:
				Utils.showToast(getApplicationContext(), error);
				if(statuCode == 0){
					// A successful quit closes the screen.
					finish();
				}
				break;
			case 10101:
				if(statuCode == 0){
					familyInfo = (FamilyInfo)map.get("familyinfo");
					// A success with no familyinfo leaves the previous data on screen.
					if(familyInfo!=null){
						bindFamilyInfo();
					}
				}else{
					Utils.showToast(getApplicationContext(), error);
				}
				break;
			case 10099:
				if (statuCode==0) {
					Intent intent = new Intent(getApplicationContext(), FamilyIntroductionActivity.class);
					intent.putExtra("family_id", familyId);
					intent.putExtra("type", 2);
					intent.putExtra("hint", getString(R.string.family_ckeck_hint));
					startActivity(intent);
				}else{
					Utils.showToast(getApplicationContext(), error);
				}
				break;
			default:
				break;
			}
		}
	}

}
