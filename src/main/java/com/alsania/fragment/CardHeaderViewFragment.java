/*
 * Builds and drives the header of a user's profile card: a large avatar backdrop blurred from the
 * big avatar, a small round avatar, nickname, live-broadcast state, family badge, activity entry,
 * four counters (praise, following, visitors, fans), location, gender, age, star sign, intro and
 * three tabs. A host inflates the view, then calls setUserInfoWithContext to store the viewed page
 * info, the viewed user's id and the logged-in user; bindUserCard reads all of these to fill every
 * view, and setUserInfo later rebinds new page info while keeping that context. The selected tab
 * lives in currentTab and changes through taps, selectTab or rebinding, each reported through the
 * optional CardActionListener. Counter, badge and state taps start other activities with ids taken
 * from the page info.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.ui.family.MyFamilyActivity;
import com.alsania.ui.notificationbox.VisitorNotificationActivity;
import com.alsania.ui.relation.RelationPraseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 个人卡片头部View.
 *
 */
public class CardHeaderViewFragment extends Fragment {

	/**
	 * Tab codes held in currentTab and passed to CardActionListener.onTabSelected and selectTab;
	 * they differ from the layout ids below, which tabClickListener switches on.
	 */
	public static final int TAB_ARCHIVE_INFO = 1;
	public static final int TAB_SHOW_PHOTO = 2;
    public static final int TAB_MOTOR_INFO = 3;

    //tab 成就
    private static final int ARCHIVE_TAB_LAYOUT_ID = R.id.user_card_archive_tab;
    //tab 靓照
    private static final int PHOTO_TAB_LAYOUT_ID = R.id.user_card_photo_tab;
    //tab 特权
    private static final int MOTOR_TAB_LAYOUT_ID = R.id.user_card_motor_tab;

    //家族
    private static final int FAMILY_LAYOUT_ID = R.id.ll_user_card_family;
    //活动
    private static final int ACTIVITY_LAYOUT_ID = R.id.iv_user_card_activity;
    //点赞
    private static final int USER_CARD_PRAISE_PROFILE_LAYOUT=R.id.user_card_praise_profile_layout;
    //关注
    private static final int USER_CARD_ATTENTION_PROFILE_LAYOUT=R.id.user_card_attention_profile_layout;
    //粉丝
    private static final int USER_CARD_FANS_PROFILE_LAYOUT=R.id.user_card_fans_profile_layout;
	//访客
    private static final int USER_CARD_VISITOR_PROFILE_LAYOUT=R.id.user_card_visitor_profile_layout;

    //当前正在浏览的user信息.
	private UserPageInfo userInfo;
	/**
	 * Inflated once in onCreateView and reused afterwards; every bind method looks its views up
	 * from it, so none of them can run before onCreateView.
	 */
	private View rootView;

    /**
     * Obtained in onCreate; bindUserCard and the blur fallback use it to load the avatars and the
     * family icon.
     */
    private ImageLoader imageLoader;

	/**
	 * One of the TAB_* codes, or 0 until the first bindUserCard; the tab listeners compare against
	 * it to skip re-selecting the current tab.
	 */
	private int currentTab;

    /**
     * Optional; every call site checks it for null, and onDetach clears it.
     */
    private CardActionListener cardListener;


    //用户id
	private int userId;
	//登录用户信息
	private UserInfo userManager;
	//被查看的用户的标签
	private List<String> labels;
	/**
	 * The large backdrop image view; assigned in bindUserCard and read later by the posted blur
	 * task and its fallback.
	 */
	private ImageView avatarView;
    /**
     * 接收广播消息.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppConstants.notificationNumAction.equals(intent.getAction()) && "com.haixiu.receive_openfiremsg".equals(intent.getAction())) {
            }
        }
    };

    /**
     * Called from onCreate; listens on the hosting activity for the two actions added below, and
     * onDetach unregisters the same receiver.
     */
    private void registerActionReceiver() {
        IntentFilter filter= new IntentFilter();
        filter.addAction(AppConstants.notificationNumAction);
        filter.addAction("com.haixiu.receive_openfiremsg");
        getActivity().registerReceiver(actionReceiver, filter);
    }


    /**
     * Callbacks to the host: a tab change with a TAB_* code, a tap on the small avatar of the
     * user's own card, and a tap on the start-broadcast entry shown on a non-anchor's own card.
     */
    public interface CardActionListener{
        void onTabSelected(int tabId);
        void onAvatarClick();
        void onStartLive();
    }

    /**
     * 刷新类型的Item；赞，关注，访客，粉丝.
     * @param parent      容器父类.
     * @param itemLayoutId      LayoutId.
     * @param title        >赞
     * @param number       10.2万.
     */
	private void bindProfileItem(View parent, int itemLayoutId, String title, int number) {
		// Also attaches profileClickListener, so the item layout becomes the tap target and its id
		// picks the branch there.
		View itemLayouot = parent.findViewById(itemLayoutId);
        itemLayouot.setOnClickListener(profileClickListener);
        String numberStr = number + "";
        ((TextView) itemLayouot.findViewById(R.id.tv_profile_layout_title)).setText(title);
        String numberString;
        // Up to 9999 the count is shown as is; from 10000 to 99999 it is rounded to one decimal of
        // 万 units, e.g. 12345 → 1.2345 → 12.345 → 12 → "1.2万", and 99999 rounds up to "10.0万";
        // from 100000 the integer quotient is used, e.g. 123456 → "12万"; 99999999 and above show
        // "1亿".
        if (number <= 9999) {
            numberString = number+"";
        } else if (number < 100000) {
            float f = (float) number / 10000;
            numberString = ((float) Math.round(f * 10)) / 10 + "万";
        } else {
            if (number < 99999999){
                numberString = number / 10000 + "万";
            }else{
                numberString = "1亿";
            }
        }
        ((TextView) itemLayouot.findViewById(R.id.tv_profile_layout_number)).setText(numberString);
	}

    /**
     * 绑定顶部资料的点击事件.
     *
     */
    private View.OnClickListener profileClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id identifies which header element was tapped; each branch builds the
            // extras its target activity reads.
            switch (v.getId()){
                case FAMILY_LAYOUT_ID:
                    int familyId=userInfo.getFamilyId();
                    // A non-positive family id leaves the tap with no effect.
                    if(familyId>0){
                        Intent intent=new Intent(getActivity(), MyFamilyActivity.class);
                        intent.putExtra("family_id",familyId);
                        startActivity(intent);
                    }
                    break;
                case ACTIVITY_LAYOUT_ID:
                    // Passes the activity id as aid and the page's room id as fuid.
                    Intent intent = new Intent(getActivity().getBaseContext(), ActvyPersonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("aid", userInfo.getActivityId());
                    bundle.putInt("fuid", userInfo.getRoomId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Reached only on the logged-in user's own card, since bindUserCard attaches this
                // listener to the small avatar only there.
                case R.id.iv_avator_icon:
                    if(cardListener!=null)
                        cardListener.onAvatarClick();
                    break;
                // Following and fans open the same activity, told apart by tab 1 and tab 2; isMe
                // is true when the viewed user is the logged-in user, so userManager must already
                // be set.
                case USER_CARD_ATTENTION_PROFILE_LAYOUT:
                    intent=new Intent(getActivity().getBaseContext(),FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 1);
                    if(userId==userManager.getUserId())
                        intent.putExtra("isMe", true);
                    else
                        intent.putExtra("isMe", false);
                    startActivity(intent);
                    break;
                case USER_CARD_FANS_PROFILE_LAYOUT:
                    intent=new Intent(getActivity().getBaseContext(),FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 2);
                    if(userId==userManager.getUserId())
                        intent.putExtra("isMe", true);
                    else
                        intent.putExtra("isMe", false);
                    startActivity(intent);
                    break;
                // Visitors are keyed by the room id rather than the user id, with currentType
                // fixed at 1.
                case USER_CARD_VISITOR_PROFILE_LAYOUT:
                    intent=new Intent();
                    intent.setClass(getActivity().getBaseContext(), VisitorNotificationActivity.class);
                    intent.putExtra("id", userInfo.getRoomId());
                    if(userId==userManager.getUserId())
                        intent.putExtra("isMe", true);
                    else
                        intent.putExtra("isMe", false);
                    intent.putExtra("currentType",1);
                    startActivity(intent);
                    break;
                // The praise list gets both the room id and the viewed user's id.
                case USER_CARD_PRAISE_PROFILE_LAYOUT:
                    intent=new Intent();
                    intent.setClass(getActivity().getBaseContext(), RelationPraseActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("id",userInfo.getRoomId());
                    bundle.putInt("userId", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 点击Tab，刷新Tab选中状态.
     */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Re-tapping the current tab returns before the listener call, so onTabSelected fires
			// only on a real change; an unmatched id falls to default and reports currentTab
			// unchanged.
			switch (v.getId()) {
            case ARCHIVE_TAB_LAYOUT_ID:
                if (currentTab != TAB_ARCHIVE_INFO) {
                    currentTab= TAB_ARCHIVE_INFO;
                    // All three tabs are restyled on every change so exactly one shows the
                    // selected style.
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, true);
                } else {
                    return;
                }
                break;
            case PHOTO_TAB_LAYOUT_ID:
                if (currentTab != TAB_SHOW_PHOTO) {
                    currentTab = TAB_SHOW_PHOTO;
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, true);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
				} else {
					return;
				}
				break;
            case MOTOR_TAB_LAYOUT_ID:
                if (currentTab != TAB_MOTOR_INFO) {
                    currentTab = TAB_MOTOR_INFO;
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, true);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
                } else {
                    return;
                }
                break;
			default:
				break;
			}
            if(cardListener!=null)
                cardListener.onTabSelected(currentTab);

		}
	};

    /**
     * 图片加载监听器.
     */
    private class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        public AvatarImageListener(ImageView imageView){
            this.imageView=imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Shows a rounded copy of the loaded bitmap rather than the raw one.
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * 设置Tab的标题和数目.
     * @param tvId  tab_id.
     * @param strTitle tab名称.
     * @param number   个数.
     */
	private void setTabCategory(int tvId, String strTitle, int number) {
		// Makes the tab visible each time it is filled, then sets its count and title.
		View categoryLayout = rootView.findViewById(tvId);
        categoryLayout.setVisibility(View.VISIBLE);
        TextView numberTextView = (TextView) categoryLayout.findViewById(R.id.tv_card_head_show_num);
        //数目大于0时才显示.
        if (number > 0) {
            numberTextView.setVisibility(View.VISIBLE);
            numberTextView.setText("(" + number + ")");
        } else {
            // GONE rather than INVISIBLE, so a zero count takes no space beside the title;
            // bindUserCard always passes 0 for the 成就 and 特权 tabs.
            numberTextView.setVisibility(View.GONE);
        }
		TextView titleTextView = (TextView) categoryLayout .findViewById(R.id.tv_user_card_tab_category_title);
		titleTextView.setText(strTitle);
	}

    /**
     * 根据个人卡片的Tab切换，更新选中的显示的TabView.
     * @param tabViewLayoutId tab_view layoutId.
     * @param isSelected      是否选中.
     */
	private void setTabSelected(int tabViewLayoutId, boolean isSelected) {
        // Selected style: arrow shown, title and count in AppConstants.notificationColor at 16dip;
        // unselected: arrow INVISIBLE so it keeps its space and the tab does not shift, text
        // #505050 at 14dip.
        View mediaTab = rootView.findViewById(tabViewLayoutId);
        mediaTab.setVisibility(View.VISIBLE);
		ImageView mediaArrowImageView = (ImageView) mediaTab.findViewById(R.id.iv_user_card_tab_media_arrow);
		if (isSelected){
            mediaArrowImageView.setVisibility(View.VISIBLE);
        } else{
            mediaArrowImageView.setVisibility(View.INVISIBLE);
        }
        TextView numberTextView = (TextView) mediaTab.findViewById(R.id.tv_card_head_show_num);
        TextView titleTextView = (TextView) mediaTab.findViewById(R.id.tv_user_card_tab_category_title);
		int titleColor = Color.parseColor("#505050");
		int textSize = 14;
		if (isSelected) {
			titleColor = AppConstants.notificationColor;
			textSize = 16;
		}
        titleTextView.setTextColor(titleColor);
        // Sizes are in dip so they scale with screen density.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        numberTextView.setTextColor(titleColor);
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

    /**
     * 虚化头像图片.
     * @param bitmap  头像图片.
     */
    private void applyBlurAvatar(final Bitmap bitmap) {
		// Called from the loader thread in bindUserCard; posting to rootView moves the blur and
		// the view update onto the UI thread.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				// ScriptIntrinsicBlur needs API 17; below that the backdrop is left without a
				// blurred image.
				if (Build.VERSION.SDK_INT > 16)
					blurBitmapInto(bitmap, avatarView, 20);
			}
		});
	}

    /**
     * 用RenderScript实现图片虚化.
     * @param source  原图.
     * @param outimg  输出的ImageView.
     * @param radius  模糊半径.
     */
    @SuppressLint("NewApi")
    private void blurBitmapInto(Bitmap source, ImageView outimg, float radius) {
        try {
            // Uses the view's measured size, so layout must have run; a zero width or height makes
            // createBitmap throw, which the catch turns into the unblurred fallback.
            int width = outimg.getMeasuredWidth();
            int height = outimg.getMeasuredHeight();
            Bitmap blurred = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(blurred);
            // 把原图缩放画到与输出View同样大小的图层上.
            canvas.drawBitmap(source, null, new RectF(0, 0, width, height), null);

            // A new RenderScript context is created per call and destroyed at the end of the
            // success path.
            RenderScript rs = RenderScript.create(getActivity());
            Allocation overlayAlloc = Allocation.createFromBitmap(rs, blurred);
            // Blurring in place: the same allocation is both input and output, and the result is
            // copied back into blurred.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
            blur.setInput(overlayAlloc);
            // The radius of 20 passed from applyBlurAvatar lies inside the intrinsic's accepted
            // range, which ends at 25.
            blur.setRadius(radius);
            blur.forEach(overlayAlloc);
            overlayAlloc.copyTo(blurred);
            // The blur is set as the view's background, whereas the fallback below loads the big
            // avatar as the view's image.
            outimg.setBackground(new BitmapDrawable(getResources(), blurred));
            rs.destroy();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above falls back to loading the big avatar unblurred.
            imageLoader.displayImage(userInfo.getBigAvatar(), avatarView);
        }
    }

	/**
	 * 绑定头像, 昵称, 开播状态等View.
	 */
	private void bindUserCard(int tab) {
		 // Called by both setters with a TAB_* code; it reads userInfo, userId and userManager, so
		 // userManager must already be set, and it rebinds every field and the tab state each
		 // time.
		 avatarView = (ImageView) rootView.findViewById(R.id.iv_card_user_avator);
        ImageView avatorIconView = (ImageView) rootView.findViewById(R.id.iv_avator_icon);
         // Only the owner's card makes the small avatar tappable, leading to
         // CardActionListener.onAvatarClick.
         if(userId == userManager.getUserId())
             avatorIconView.setOnClickListener(profileClickListener);
        //昵称
        TextView nieckNameTextView = (TextView) rootView.findViewById(R.id.tv_user_nickname);
        ImageView avatarFlag = (ImageView) rootView.findViewById(R.id.iv_user_card_family_icon);
        // Family badge and position start hidden and are shown below only when the page info has a
        // family icon.
        avatarFlag.setVisibility(View.GONE);
        TextView familyPosTextView = (TextView) rootView.findViewById(R.id.tv_user_card_family_location);
        familyPosTextView.setVisibility(View.GONE);
        //开播显示视图
        RelativeLayout stateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_card_state);
        final ImageView stateImageView = (ImageView) rootView.findViewById(R.id.iv_user_card_state);
        final TextView stateTextView=(TextView) rootView.findViewById(R.id.tv_user_card_state);
		if (userInfo != null) {
             // Own and other users' cards differ: an own anchor card has no tap action, an own
             // non-anchor card offers to start broadcasting, and another user's card opens the
             // audio show.
             if(userId == userManager.getUserId()){
                 //自己的
                 if(userInfo.getIsAnchor()==1&&userInfo.getAnchorStatus()==1){
                     //是主播
                     stateLayout.setVisibility(View.VISIBLE);
                     stateImageView.setVisibility(View.VISIBLE);
                     stateLayout.setOnClickListener(null);
                     // An online value of 1 shows the resting state; any other value shows the
                     // live animation.
                     if(userInfo.getOnline()==1){
                         //休息中.
                         stateImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_rest));
                         stateTextView.setText("休息中  >");
                     }else{
                         stateImageView.setImageResource(R.drawable.user_card_state_living);
                         // The living drawable is an animation; stopping it first when it is
                         // running makes each rebind restart it from its first frame.
                         AnimationDrawable animationDrawable = (AnimationDrawable) stateImageView.getDrawable();
                         if(animationDrawable.isRunning())
                             animationDrawable.stop();
                         animationDrawable.start();
                         stateTextView.setText("直播中  >");
                     }
                 }else{
                     //不是主播
                     stateLayout.setVisibility(View.VISIBLE);
                     stateImageView.setVisibility(View.GONE);
                     stateTextView.setText("我要开播  >");
                     //点击开播
                    stateLayout.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if(cardListener!=null)
                                cardListener.onStartLive();
                         }
                     });
                 }
             }else{
                 //别人的
                if(userInfo.getIsAnchor()==1&&userInfo.getAnchorStatus()==1){
                      //是主播
                      stateLayout.setVisibility(View.VISIBLE);
                     if(userInfo.getOnline()==1){
                         //休息中.
                         stateImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_rest));
                         stateTextView.setText("休息中  >");
                     }else{
                         stateImageView.setImageResource(R.drawable.user_card_state_living);
                         AnimationDrawable animationDrawable = (AnimationDrawable) stateImageView.getDrawable();
                         if(animationDrawable.isRunning())
                             animationDrawable.stop();
                         animationDrawable.start();
                         stateTextView.setText("直播中  >");
                     }

                 }else{
                     // Non-anchors get no visible state, though the click listener below is still
                     // attached to the hidden layout.
                     stateLayout.setVisibility(View.GONE);
                     //不是主播
                 }
                 //跳转语音播放界面.
                 stateLayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Reads userInfo when tapped, so it uses whatever page info is bound at
                         // that moment.
                         Intent intent = new Intent(getActivity(), AudioShowActivity.class);
                         intent.putExtra("roomid", userInfo.getRoomid());
                         intent.putExtra("media_url", userInfo.getMediaUrl());
                         getActivity().startActivity(intent);
                     }
                 });
             }
             //设置昵称文字.
			nieckNameTextView.setText(userInfo.getNickname());
            try {
                // The big avatar is loaded on a separate thread because Utils.loadBitmap may do
                // I/O (it throws IOException); the result goes to applyBlurAvatar, which posts
                // back to the UI thread, and load errors are only printed, leaving the backdrop
                // unset.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String avatarUrl=userInfo.getBigAvatar();
                            Bitmap bitmap = Utils.loadBitmap(Environment
                                    .getExternalStorageDirectory(), avatarUrl);
                            applyBlurAvatar(bitmap);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only if starting the thread fails; shows the small avatar in the
                // backdrop view instead.
                imageLoader.displayImage(userInfo.getAvatar(), avatarView);
            }
            // The small avatar is loaded separately and rounded through AvatarImageListener.
            imageLoader.displayImage(userInfo.getAvatar(),avatorIconView,new AvatarImageListener(avatorIconView));
			//设置“家族”，家族入口和家族入口点击事件.
            if (userInfo.getFamilyIcon()!=null&&!userInfo.getFamilyIcon().equals("")) {
                avatarFlag.setVisibility(View.VISIBLE);
                imageLoader.displayImage(userInfo.getFamilyIcon(), avatarFlag);
                familyPosTextView.setVisibility(View.VISIBLE);
                familyPosTextView.setText(userInfo.getFamilyPosition());
                LinearLayout linearLayout=(LinearLayout)rootView.findViewById(R.id.ll_user_card_family);
                // The family row becomes tappable only here, so a card without a family icon has
                // no family entry.
                linearLayout.setOnClickListener(profileClickListener);
            }
		}
        //设置活动按钮，点击活动按钮事件.
        ImageView actvyView = (ImageView) rootView.findViewById(R.id.iv_user_card_activity);
        // An activity id of 0 hides the entry; otherwise the button opens ActvyPersonActivity
        // through profileClickListener.
        if (userInfo.getActivityId() == 0) {
            actvyView.setVisibility(View.GONE);
        } else {
            actvyView.setVisibility(View.VISIBLE);
            actvyView.setOnClickListener(profileClickListener);
        }
		View layout = rootView .findViewById(R.id.lv_user_card_profile);
        layout.setVisibility(View.VISIBLE);
        //"赞"
        bindProfileItem(layout, USER_CARD_PRAISE_PROFILE_LAYOUT, "赞", userInfo.getPraiseNum());
		//"关注"
        bindProfileItem(layout, USER_CARD_ATTENTION_PROFILE_LAYOUT, "关注", userInfo.getFollowings());
		//访客
        bindProfileItem(layout, USER_CARD_VISITOR_PROFILE_LAYOUT, "访客", userInfo.getVisitorNum());
		//粉丝数目
        bindProfileItem(layout, USER_CARD_FANS_PROFILE_LAYOUT, "粉丝", userInfo.getFollowers());
        // City name from Utils.getCityName, else the full location string; null or empty shows 火星;
        // otherwise the text is split on spaces and the second token kept, e.g. "广东 深圳" → "深圳", or
        // the first token when there is only one.
        String location = Utils.getCityName(userInfo.getLocation());
        if(location == null)
            location = userInfo.getLocationFullStr();
        if (location == null || location.equals("")) {
            location = "火星";
        }else if(!TextUtils.isEmpty(location)){
            String [] content = location.split(" ");
            if(content!=null){
                if(content.length > 1){
                    location = content[1];
                }else{
                    location = content[0];
                }
            }
        }
        ((TextView) rootView.findViewById(R.id.tv_user_card_location)).setText(location);
		ImageView sexImageView = (ImageView) rootView .findViewById(R.id.iv_user_sex);
        TextView ageTextView = (TextView)rootView.findViewById(R.id.tv_user_age);
        ageTextView.setVisibility(View.VISIBLE);
		// Gender 1 gets the male icon; every other value gets the female icon.
		if (userInfo.getGender() == 1) {
			sexImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_head_man));
		} else {
			sexImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_card_head_woman));
		}
        // Age and star sign are both derived from the birthday by Utils helpers.
        ageTextView.setText(Utils.getAge(userInfo.getBirthday()) + "岁");
        TextView starTextView = (TextView)rootView.findViewById(R.id.tv_card_user_stars);
        starTextView.setVisibility(View.VISIBLE);
        starTextView.setText(Utils.getConstellation(userInfo.getBirthday()) + "座");
		((TextView) rootView.findViewById(R.id.tv_user_card_shuoshuo)).setText(TextFormatter.getInstance().format(userInfo.getIntro()));
        // The 成就 and 特权 tabs always get 0, hiding their counts; only the photo tab shows a number,
        // which setPhotoCount can later replace.
        setTabCategory(ARCHIVE_TAB_LAYOUT_ID, "成就", 0);
        setTabCategory(PHOTO_TAB_LAYOUT_ID, "靓照", userInfo.getPhotoNum());
        setTabCategory(MOTOR_TAB_LAYOUT_ID, "特权", 0);
        //设置之前选中的Tab.
        if (tab== TAB_MOTOR_INFO) {
            setTabSelected(MOTOR_TAB_LAYOUT_ID, true);
            setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
            setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
        } else if (tab== TAB_SHOW_PHOTO) {
            setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
            setTabSelected(PHOTO_TAB_LAYOUT_ID, true);
            setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
        } else {
            setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
            setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
            setTabSelected(ARCHIVE_TAB_LAYOUT_ID, true);
        }
        // Unlike a repeated tap, rebinding reports the tab whenever a listener is set, even if the
        // tab is unchanged.
        currentTab =tab;
        if(cardListener!=null)
            cardListener.onTabSelected(currentTab);
	}

    public void setPhotoCount(int count) {
        // Updates only the photo tab's count; needs rootView, so it must follow onCreateView.
        setTabCategory(PHOTO_TAB_LAYOUT_ID, "靓照", count);
    }

    /**
     * 更新头部View
     * @param userPageInfo 用户信息
     * @param currentTab 当前选中的tab
     */
    public void setUserInfo(UserPageInfo userPageInfo, int currentTab) {
        // Unlike setUserInfoWithContext, this keeps the earlier userId, userManager and labels.
        // A null page info is ignored.
        if (userPageInfo == null)
            return;
        this.userInfo = userPageInfo;
        bindUserCard( currentTab);
    }

    /**
     * 初始化上下文.
     * @param userPageInfo  用户信息.
     * @param defaultTab    tab类型
     * @param userId        用户id.
     * @param userInfo      登录用户信息
     * @param labels        标签
     */
    public void setUserInfoWithContext(UserPageInfo userPageInfo, int defaultTab,
                                       int userId, UserInfo userInfo, List<String> labels) {
        // Null page info ignores the whole call, so none of the context fields change.
        if(userPageInfo!=null){
            this.userInfo=userPageInfo;
            this.userId=userId;
            this.userManager=userInfo;
            this.labels=labels;
            bindUserCard(defaultTab);
        }
    }

    public void setCardListener(CardActionListener cardListener) {
        // A listener set after binding receives only later tab reports.
        this.cardListener = cardListener;
    }

    /**
     * Public handles to layout parts, assigned in onCreateView and null before it.
     */
    public RelativeLayout lineHideLayout;
    public LinearLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Both happen before any binding: bindUserCard depends on imageLoader, and onDetach
        // unregisters the receiver registered here.
        imageLoader=ImageLoader.getInstance(getActivity());
        registerActionReceiver();
	}

    /**
     * Programmatic counterpart of tabClickListener, keyed by TAB_* codes instead of layout ids;
     * re-selecting the current tab returns without notifying, while an unknown index reports the
     * unchanged tab.
     */
    public void selectTab(int index) {
        switch (index) {
            case TAB_ARCHIVE_INFO:
                if (currentTab != 1) {
                    currentTab= TAB_ARCHIVE_INFO;
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, true);
                } else {
                    return;
                }
                break;
            case TAB_SHOW_PHOTO:
                if (currentTab != TAB_SHOW_PHOTO) {
                    currentTab = TAB_SHOW_PHOTO;
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, false);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, true);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
                } else {
                    return;
                }
                break;
            case TAB_MOTOR_INFO:
                if (currentTab != TAB_MOTOR_INFO) {
                    currentTab = TAB_MOTOR_INFO;
                    setTabSelected(MOTOR_TAB_LAYOUT_ID, true);
                    setTabSelected(PHOTO_TAB_LAYOUT_ID, false);
                    setTabSelected(ARCHIVE_TAB_LAYOUT_ID, false);
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        if(cardListener!=null)
            cardListener.onTabSelected(currentTab);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view re-creation, so the same view tree, with its bound data and
		// click listeners, is returned instead of inflating again.
		if(rootView!=null){
            return rootView;
        }else{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            rootView =inflater.inflate(R.layout.fragment_card_header_view, container, false);
            View avatarLayout = rootView.findViewById(R.id.iv_card_user_avator);
            lineHideLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_line_hide);
            tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_tab);
            //设置头像的布局给头像的高
            ViewGroup.LayoutParams layoutParams=avatarLayout.getLayoutParams();
            // The backdrop's height is set to the screen width in pixels, so it is as tall as the
            // screen is wide.
            layoutParams.height=width;
            avatarLayout.setLayoutParams(layoutParams);
            // Runs only on first inflation, matching the cached rootView.
            bindTabClicks();
            return rootView;
        }
	}

    /**
     * 绑定成就，靓照，特权三个Tab的点击事件.
     */
    private void bindTabClicks() {
        rootView.findViewById(MOTOR_TAB_LAYOUT_ID).setOnClickListener(tabClickListener);
        rootView.findViewById(PHOTO_TAB_LAYOUT_ID).setOnClickListener(tabClickListener);
        rootView.findViewById(ARCHIVE_TAB_LAYOUT_ID).setOnClickListener(tabClickListener);
    }
	@Override
	public void onDetach() {
		super.onDetach();
        // Clearing the listener stops later callbacks from reaching a detached host.
        cardListener=null;
        // Pairs with registerActionReceiver in onCreate.
        if (actionReceiver != null)
            getActivity().unregisterReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
