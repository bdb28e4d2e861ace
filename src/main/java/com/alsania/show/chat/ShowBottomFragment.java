/*
 * Drives the lower half of an audio live-show screen: a five-tab pane switcher (public chat,
 * private chat, remind, audience members, chest box), the gift, flower, speak and song buttons,
 * the VIP avatar row and top-three gift podium, the global and broadcast banners, and a two-sided
 * PK score bar. The host AudioShowActivity supplies room state, the shared click listener and the
 * request queue. Requests are posted with uiHandler, and their replies return through
 * handleMessage into handleNetMessage, while message 101 re-syncs the PK switch. setupFragments
 * has to run after initViews and before setTabMessage, because it creates the three web panes and
 * starts the free-flower countdown. That countdown is a chain of ArcView animations, and each
 * finished arc adds one flower until maxFlower.
 */
package com.alsania.show.chat;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.CompositeKey;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.BaseUser;
import com.alsania.show.model.RoomInfo;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.BroadEffectManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.SmileyEffectManager;
import com.alsania.utils.Utils;
import com.alsania.view.ArcView;

import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one room screen. Its public methods are called by the host activity to push
 * room data, chat lines, banners and PK scores into the views.
 */
public class ShowBottomFragment extends BaseFragment {
	/**
	 * Set by the cast in onCreate. A host of any other type throws ClassCastException there.
	 */
	private AudioShowActivity audioShowActivity;
	/**
	 * The application context, not the activity, is used for toasts, image loading, animations and
	 * inflating the content view.
	 */
	private Context appContext;
	/**
	 * Built in the constructor and set to null in onDestroy. handleMessage and setPkEnabled both
	 * check for null, so messages that arrive after destruction are dropped.
	 */
	private Handler uiHandler;
	private RelativeLayout publicTalkTab, privateTalkTab, chestBoxTab,
			memberTab, remindTab;
	private ImageView clickSongButton, giftButtonToggle, showGiftButton,
			speakButton, flowerBundleButton;
	private TextView publicTalkText, privateTalkText, chestBoxText,
			memberText, remindText;
	private View publicDot, privateDot, chestBoxDot, memberBar, privateBar,
			publicBar, chestBoxBar, remindDot;
	private FrameLayout publicContainer, privateContainer, memberContainer,
			chestBoxContainer, remindContainer;
	private FragmentManager childFragmentManager;
	/**
	 * Created lazily the first time the members tab is opened. Until then it is null, and
	 * setAudienceCount and refreshMembers reach it only when the members pane is on screen.
	 */
	private AudienceListFragment memberFragment;
	/**
	 * All three are created together in setupFragments and are tagged "remind", "private_talk" and
	 * "public_talk", which match the tab strings.
	 */
	private ShowWebFragment remindFragment, publicTalkFragment,
			privateTalkFragment;

	private RelativeLayout giftPanel;
	private RelativeLayout giftButtonLayout;
	private LinearLayout giftButtonContainer;
	private LinearLayout vipContainer;
	private LinearLayout giftVipLayout;

	private FrameLayout smallGlobalMsg;
	private SmileyEffectManager smallMsgController;
	private FrameLayout broadcastMsg;
	private BroadEffectManager broadcastMsgController;
	/**
	 * Holds one of the five tab strings used by switchTab. The two banner methods show messages
	 * only while it is "public_talk" or "private_talk".
	 */
	private String currentTab;

	private ImageView vipAvatar1, vipAvatar2, vipAvatar3, vipAvatar4,
			vipAvatar5, vipAvatar6, vipAvatar7;
	private ImageView championIcon, secondPlaceIcon, thirdPlaceIcon,
			championImage, secondPlaceImage, thirdPlaceImage;
	private TextView championGiftNum, secondPlaceGiftNum, thirdPlaceGiftNum,
			championGiftName, secondPlaceGiftName, thirdPlaceGiftName;

	private TextView followedNumber;
	private RelativeLayout followButtonLayout;
	private RelativeLayout followedButtonLayout;
	private RelativeLayout flowerLayout;
	private TextView flowerCount;
	private ArcView arcView;
	private ImageView flowerIcon;

	private RelativeLayout smallGlobalMsgLayout;

	/**
	 * 当前可赠送的鲜花数量
	 */
	private int flowerRemaining = 0;
	/**
	 * 可以领取的鲜花数量上限，最多为10
	 */
	private int maxFlower;
	/**
	 * 每朵鲜花自动增长的时间间隔（毫秒）
	 */
	private int flowerGrowInterval;
	/**
	 * 鲜花不足时的提示文字
	 */
	static String flowerTip = null;
	/**
	 * 用于判断是否正在请求发送鲜花
	 */
	private boolean flowerRequesting;
	/**
	 * True while an ArcView countdown is running. startFlowerCountdown clears it before deciding
	 * whether to start a new arc, and the flower-send reply checks it so a second countdown is not
	 * started on top of a running one.
	 */
	protected boolean flowerInProgress;

	/**
	 * Set from the "song_switch" preference in setupFragments and never set back to false. It
	 * decides whether the song button shows in rooms whose type is not 2.
	 */
	private boolean songSwitchOn = false;
	/**
	 * The gift panel state the user last chose with the toggle button. When the VIP layout is
	 * hidden, the panel is reopened only if this flag is true.
	 */
	private boolean giftPanelOpen = true;

	private RelativeLayout pkBarLayout;
	private ImageView pkTypeIcon, pkContributionIcon, pkLevelOther,
			pkWinOther, pkMultipleLeft, pkMultipleRight, pkIconOther,
			pkIconSelf, pkWinSelf, pkSwitchButton, pkExplainButton;
	private ClipDrawable pkLeftClip, pkRightClip, pkLeftWarningClip,
			pkRightWarningClip;
	private TextView pkNameOther, pkNameSelf, pkThumbLeft, pkThumbRight,
			pkContributionText, pkNumberLeft, pkNumberRight, pkNumberLeftBig,
			pkNumberRightBig;
	private ImageView pkbarLeft, pkbarLeftWarning, pkbarRight,
			pkRightWarning, pkThumbWarningRight, pkThumbWarningLeft;

	/**
	 * pkModeTwo and pkModeOne are the two values of pkScoreMode that the bar updates react to.
	 * Mode two clamps a score at pkTotal, and mode one wraps it and counts the laps as a
	 * multiplier.
	 */
	public final int pkModeTwo = 2;
	public final int pkModeOne = 1;
	/**
	 * Zero until startPk sets it. With zero, neither bar update clamps nor wraps, so a score above
	 * pkTotal is drawn as it is.
	 */
	private int pkScoreMode = 0;
	/**
	 * The score that fills one bar. startPk replaces it with needProcess, and the bar updates
	 * divide by it and by a quarter of it.
	 */
	private int pkTotal = 10000;
	/**
	 * selfScore and otherScore are running totals. addSelfScore and addOtherScore add to them, and
	 * they drive the left and right bars respectively.
	 */
	private int selfScore = 0;
	private int otherScore = 0;
	/**
	 * The room opened when the opponent's avatar is tapped. startPk sets it.
	 */
	private int pkRoomId = 0;
	/**
	 * startPk sets its base to remainTime seconds before now. In the default count-up mode it
	 * therefore first reads remainTime and counts on from there.
	 */
	private Chronometer pkTimer;
	/**
	 * A side whose score is below this value switches to the warning bar and warning thumb.
	 */
	private int pkWarnThreshold = 0;
	// colors
	private int selectedTextColor = AppConstants.notificationColor;
	private int normalTextColor = Color.parseColor("#353535");

	/**
	 * Converts dp to px by multiplying by display density and adding 0.5 before the int cast,
	 * which rounds non-negative results to the nearest pixel. For example, 110 dp at density 2.75
	 * gives 302.5 + 0.5 = 303.
	 */
	public static int dpToPx(Context context, double d) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (scale * d + 0.5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This has to happen before any view code runs, since initViews and the click handling
		// read the activity's listener, room id and room info.
		audioShowActivity = (AudioShowActivity) getActivity();
		appContext = audioShowActivity.getApplicationContext();
		childFragmentManager = getChildFragmentManager();
		// Public chat is the starting tab, so the banners are allowed until the user switches
		// away.
		currentTab = "public_talk";
		super.onCreate(savedInstanceState);
	}

	/**
	 * Looks up every view in the inflated layout and attaches the listeners. The PK bar starts
	 * hidden, and the chest dot starts from the persisted flag.
	 */
	@Override
	protected void initViews() {
		remindContainer = (FrameLayout) findView(R.id.fl_remind);
		memberContainer = (FrameLayout) findView(R.id.fl_member);
		privateContainer = (FrameLayout) findView(R.id.fl_private);
		publicContainer = (FrameLayout) findView(R.id.fl_public);
		chestBoxContainer = (FrameLayout) findView(R.id.fl_chest_box);
		publicTalkTab = (RelativeLayout) findView(R.id.rl_public_talk);
		publicTalkText = (TextView) findView(R.id.tv_public_talk);
		publicDot = findView(R.id.dot_public_talk);
		privateTalkTab = (RelativeLayout) findView(R.id.rl_private_talk);
		privateTalkText = (TextView) findView(R.id.tv_private_talk);
		privateDot = findView(R.id.dot_private_talk);
		chestBoxDot = findView(R.id.dot_chest_box);
		memberTab = (RelativeLayout) findView(R.id.rl_member);
		memberText = (TextView) findView(R.id.tv_members);
		remindTab = (RelativeLayout) findView(R.id.rl_remind);
		remindText = (TextView) findView(R.id.tv_remind);
		remindDot = findView(R.id.dot_remind);
		chestBoxTab = (RelativeLayout) findView(R.id.rl_chest_box);
		chestBoxText = (TextView) findView(R.id.tv_chest_box);
		chestBoxBar = findView(R.id.bar_chest_box);
		memberBar = findView(R.id.bar_member);
		privateBar = findView(R.id.bar_private_talk);
		publicBar = findView(R.id.bar_public_talk);

		giftButtonContainer = (LinearLayout) findView(R.id.ll_show_giftbutton);
		giftPanel = (RelativeLayout) findView(R.id.rl_giftbutton_expand);
		giftButtonLayout = (RelativeLayout) findView(R.id.rl_show_giftbutton);
		clickSongButton = (ImageView) findView(R.id.iv_clicksong);
		giftButtonToggle = (ImageView) findView(R.id.iv_show_giftbutton);
		flowerLayout = (RelativeLayout) findView(R.id.rl_flower);
		flowerCount = (TextView) findView(R.id.tv_flower);
		showGiftButton = (ImageView) findView(R.id.iv_show_gift);
		flowerBundleButton = (ImageView) findView(R.id.im_flower_bundle);
		flowerIcon = (ImageView) findView(R.id.iv_flower_icon);
		speakButton = (ImageView) findView(R.id.iv_speak);
		arcView = (ArcView) findView(R.id.arc);
		followedNumber = (TextView) findView(R.id.tv_followed_number);
		followButtonLayout = (RelativeLayout) findView(R.id.rl_follow);
		followedButtonLayout = (RelativeLayout) findView(R.id.rl_followed);
		giftVipLayout = (LinearLayout) findView(R.id.ll_gift_vip);
		// Only one of the two follow layouts is visible at a time, as bindRoomInfo decides. Both
		// feed the same listener, which tells them apart by id.
		followButtonLayout.setOnClickListener(clickListener);
		followedButtonLayout.setOnClickListener(clickListener);
		championIcon = (ImageView) findView(R.id.iv_champion);
		secondPlaceIcon = (ImageView) findView(R.id.iv_secondplace);
		thirdPlaceIcon = (ImageView) findView(R.id.iv_thirdplace);
		championImage = (ImageView) findView(R.id.iv_loaderchampion);
		secondPlaceImage = (ImageView) findView(R.id.iv_loadersecondplace);
		thirdPlaceImage = (ImageView) findView(R.id.iv_loaderthirdplace);
		championGiftNum = (TextView) findView(R.id.tv_champion_giftnum);
		secondPlaceGiftNum = (TextView) findView(R.id.tv_secondplace_giftnum);
		thirdPlaceGiftNum = (TextView) findView(R.id.tv_thirdplace_giftnum);
		championGiftName = (TextView) findView(R.id.tv_champion_giftname);
		secondPlaceGiftName = (TextView) findView(R.id.tv_secondplace_giftname);
		thirdPlaceGiftName = (TextView) findView(R.id.tv_thirdplace_giftname);
		// Podium and VIP avatar clicks go to the host activity's listener. showTopThreeRank and
		// showVipList store the matching entry as each view's tag.
		championIcon.setOnClickListener(audioShowActivity.clickListener);
		secondPlaceIcon.setOnClickListener(audioShowActivity.clickListener);
		thirdPlaceIcon.setOnClickListener(audioShowActivity.clickListener);
		vipContainer = (LinearLayout) findView(R.id.ll_vip);
		// vipContainer is assigned again from the same id and forced visible.
		vipContainer = (LinearLayout) findView(R.id.ll_vip);
		vipContainer.setVisibility(View.VISIBLE);
		vipAvatar1 = (ImageView) findView(R.id.iv_vip1);
		vipAvatar2 = (ImageView) findView(R.id.iv_vip2);
		vipAvatar3 = (ImageView) findView(R.id.iv_vip3);
		vipAvatar4 = (ImageView) findView(R.id.iv_vip4);
		vipAvatar5 = (ImageView) findView(R.id.iv_vip5);
		vipAvatar6 = (ImageView) findView(R.id.iv_vip6);
		vipAvatar7 = (ImageView) findView(R.id.iv_vip7);
		vipAvatar1.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar2.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar3.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar4.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar5.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar6.setOnClickListener(audioShowActivity.clickListener);
		vipAvatar7.setOnClickListener(audioShowActivity.clickListener);
		flowerLayout.setOnClickListener(clickListener);
		showGiftButton.setOnClickListener(clickListener);
		speakButton.setOnClickListener(clickListener);
		flowerBundleButton.setOnClickListener(clickListener);
		publicTalkTab.setOnClickListener(clickListener);
		memberTab.setOnClickListener(clickListener);
		privateTalkTab.setOnClickListener(clickListener);
		remindTab.setOnClickListener(clickListener);
		chestBoxTab.setOnClickListener(clickListener);
		giftButtonLayout.setOnClickListener(clickListener);
		clickSongButton.setOnClickListener(clickListener);
		giftButtonToggle.setOnClickListener(clickListener);

		smallGlobalMsgLayout = (RelativeLayout) findView(R.id.rl_small_global_msg_and_broadcast);
		smallGlobalMsg = (FrameLayout) findView(R.id.small_global_msg);
		broadcastMsg = (FrameLayout) findView(R.id.broadcast_msg);
		// Both banner managers get the room's frame and run the message queue inside it. The
		// smiley manager also receives the room id.
		smallMsgController = new SmileyEffectManager(audioShowActivity,
				smallGlobalMsg, audioShowActivity.getRoomId());
		broadcastMsgController = new BroadEffectManager(audioShowActivity,
				broadcastMsg);

		// pk
		pkLevelOther = (ImageView) findView(R.id.iv_pk_level_other);
		pkWinOther = (ImageView) findView(R.id.imageView_pk_win_other);
		pkExplainButton = (ImageView) findView(R.id.imageView_pk_explain);
		pkMultipleRight = (ImageView) findView(R.id.imageView_pk_multiple_right);
		pkMultipleLeft = (ImageView) findView(R.id.imageView_pk_multiple_left);
		pkIconOther = (ImageView) findView(R.id.imageView_pk_icon_other);
		pkNameOther = (TextView) findView(R.id.textView_pk_name_other);
		pkContributionIcon = (ImageView) findView(R.id.imageView_pk_contribution);
		pkExplainButton = (ImageView) findView(R.id.imageView_pk_explain);
		pkTypeIcon = (ImageView) findView(R.id.imageView_pk_tpye);
		pkContributionText = (TextView) findView(R.id.textView_pk_contribution);
		pkTimer = (Chronometer) findView(R.id.chronometer_pk_time);
		pkBarLayout = (RelativeLayout) findView(R.id.rl_pkbar);
		pkBarLayout.setVisibility(View.GONE);
		pkbarLeft = (ImageView) findView(R.id.pkbar_left);
		pkbarLeftWarning = (ImageView) findView(R.id.pkbar_left_warning);
		pkbarRight = (ImageView) findView(R.id.pkbar_right);
		pkRightWarning = (ImageView) findView(R.id.pkbar_right_warning);
		pkNumberLeft = (TextView) findView(R.id.textView_pkbar_number_left);
		pkNumberLeftBig = (TextView) findView(R.id.textView_pkbar_number_left_big);
		pkNumberRight = (TextView) findView(R.id.textView_pkbar_number_right);
		pkNumberRightBig = (TextView) findView(R.id.textView_pkbar_number_right_big);
		pkThumbLeft = (TextView) findView(R.id.tv_pkbar_thumb_left);
		pkThumbRight = (TextView) findView(R.id.tv_pkbar_thumb_right);
		pkNameSelf = (TextView) findView(R.id.textView_pk_name_self);
		pkWinSelf = (ImageView) findView(R.id.imageView_pk_win_self);
		pkIconSelf = (ImageView) findView(R.id.imageView_pk_icon_self);
		pkThumbWarningLeft = (ImageView) findView(R.id.iv_pkbar_thumb_warning_left);
		pkThumbWarningRight = (ImageView) findView(R.id.iv_pkbar_thumb_warning_right);
		pkSwitchButton = (ImageView) findView(R.id.iv_pk_switch);
		// The casts need these ImageViews to hold ClipDrawables in the layout. A ClipDrawable's
		// level, from 0 to 10000, sets how much of the bar is drawn, and the bar updates set it.
		pkLeftClip = (ClipDrawable) pkbarLeft.getDrawable();
		pkRightClip = (ClipDrawable) pkbarRight.getDrawable();
		pkLeftWarningClip = (ClipDrawable) pkbarLeftWarning.getDrawable();
		pkRightWarningClip = (ClipDrawable) pkRightWarning.getDrawable();
		pkSwitchButton.setOnClickListener(clickListener);
		pkExplainButton.setOnClickListener(clickListener);

		// The bundled font is used only for the two multiplier thumbs and the contribution number.
		Typeface typeFace = Typeface.createFromAsset(
				audioShowActivity.getAssets(), "fonts/BookAntiquaBoldItalic.TTF");
		pkThumbLeft.setTypeface(typeFace);
		pkThumbRight.setTypeface(typeFace);
		pkContributionText.setTypeface(typeFace);
		
		// The chest-box dot mirrors a flag kept in LoginInfoStore. switchTab clears that flag when
		// the chest tab is opened, so the dot stays off across screens until something sets the
		// flag again.
		if (LoginInfoStore.getInstance().getChestDot()) {
			chestBoxDot.setVisibility(View.VISIBLE);
		} else {
			chestBoxDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the persisted chest flag. flowerReceiver calls this when the box-tip broadcast
	 * arrives.
	 */
	public void refreshChestDot() {
		if (LoginInfoStore.getInstance().getChestDot()) {
			chestBoxDot.setVisibility(View.VISIBLE);
		} else {
			chestBoxDot.setVisibility(View.GONE);
		}

	}

	/**
	 * The single listener for tabs and bottom buttons. It drops a click when
	 * Utils.isFastDoubleClick reports it came too soon after the last one. For actions that need
	 * an account, a guest instead gets the login dialog, and needLogin is set on the activity.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.rl_public_talk:
				switchTab("public_talk");
				break;
			case R.id.rl_private_talk:
				switchTab("private_talk");
				break;
			case R.id.rl_member:
				switchTab("members");
				break;
			case R.id.rl_remind:
				switchTab("remind");
				break;
			case R.id.rl_chest_box:
				switchTab("chest_box");
				break;
			case R.id.rl_follow:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else {
					RoomInfo roomInfo = audioShowActivity.roomInfo;
					// Follow statuses 2 and 3 both count as already following, the same test
					// bindRoomInfo uses, so a follow request is sent only for other statuses.
					if (roomInfo.getFollowStatus() != 2
							&& roomInfo.getFollowStatus() != 3) {
						audioShowActivity.requestFollow(1);
					}
				}
				break;
			// Unfollowing is not sent from here. It goes through the activity's prompt dialog.
			case R.id.rl_followed:
				audioShowActivity
						.showPromptDialog(getString(R.string.unfollow_alerat));
				break;
			// For logged-in users this button does nothing here. Only guests get the login prompt.
			case R.id.im_flower_bundle:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				}
				break;
			case R.id.rl_flower:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else {
					// A flower can be sent only while the show is live and at least one flower has
					// grown. An empty counter shows flowerTip, and a null or empty tip shows
					// nothing.
					if (!isLive()) {
						Utils.showToast(appContext, "主播休息中，鲜花不能赠送呦！");
					} else if (flowerRemaining > 0) {
						sendFlower(false);
					} else {

						if (!TextUtils.isEmpty(flowerTip)) {
							Utils.showToast(appContext, flowerTip);
						}
					}
				}
				break;
			case R.id.iv_show_gift:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else {
					audioShowActivity.inputFragment.requestPackGifts();
				}
				break;
			case R.id.iv_speak:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else if (audioShowActivity.roomInfo.getSpeakState() == 1) {
					Utils.showToast(appContext, "您已经被禁言，请稍后再试");
				} else {
					audioShowActivity.inputFragment.setInputVisible(false);
				}
				break;
			case R.id.iv_clicksong:
				if (Utils.isGuest()) {
					audioShowActivity.needLogin = true;
					Utils.showLoginDialog(audioShowActivity,
							audioShowActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else if (audioShowActivity.roomInfo.getAnchorStatus() == 1) {
					audioShowActivity.inputFragment.showClickSongDialog();
				} else {
					Utils.showToast(appContext, "主播已下线");
				}
				break;
			case R.id.iv_show_giftbutton:
				// The flag is flipped, but the open or close choice below comes from whether the
				// panel is on screen right now.
				giftPanelOpen = !giftPanelOpen;
				if (giftPanel.isShown()) {
					toggleGiftPanel(false);
				} else {
					toggleGiftPanel(true);
				}
				break;
			case R.id.iv_pk_switch:

				// A GONE bar means it is collapsed, so this opens it and swaps the switch icon to
				// "up". showPkBar itself returns without animating when pkEnabled is false.
				if (pkBarLayout != null) {
					if (pkBarLayout.getVisibility() == View.GONE) {
						showPkBar();
						pkSwitchButton.setImageDrawable(audioShowActivity
								.getResources().getDrawable(
										R.drawable.icon_pk_switch_up));
					} else {
						pkSwitchButton.setImageDrawable(audioShowActivity
								.getResources().getDrawable(
										R.drawable.icon_pk_switch_down));
						hidePkBar();
					}
				}
				break;
			case R.id.imageView_pk_explain:
				// Opens the PK rules page in HtmlDisplayActivity, passing the title and page
				// address as the "title" and "url" extras.
				Intent intent = new Intent(appContext,
						HtmlDisplayActivity.class);
				intent.putExtra("title", getResources().getString(
						R.string.pk_rule_title));
				intent.putExtra("url",
						"http://www.liveshow.example/sresource/m/help/pkhelp.html");
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Every tab is first reset to unselected: transparent background, hidden bar, normal text
	 * color. The matching branch then selects one tab, shows its container and hides the others. A
	 * string other than the five known tags leaves every tab unselected and the containers as they
	 * were.
	 */
	private void switchTab(String tab) {
		currentTab = tab;
		publicTalkTab.setBackgroundColor(Color.TRANSPARENT);
		publicBar.setVisibility(View.GONE);
		publicTalkText.setTextColor(normalTextColor);
		privateTalkTab.setBackgroundColor(Color.TRANSPARENT);
		privateBar.setVisibility(View.GONE);
		privateTalkText.setTextColor(normalTextColor);
		memberTab.setBackgroundColor(Color.TRANSPARENT);
		memberBar.setVisibility(View.GONE);
		memberText.setTextColor(normalTextColor);
		remindTab.setBackgroundColor(Color.TRANSPARENT);
		remindText.setTextColor(normalTextColor);
		chestBoxTab.setBackgroundColor(Color.TRANSPARENT);
		chestBoxBar.setVisibility(View.GONE);
		chestBoxText.setTextColor(normalTextColor);

		// Both chat panes keep the banner strip and the gift button row. Opening a pane lowers its
		// unread dot to INVISIBLE, so the tab keeps its layout space.
		if (tab.equals("public_talk")) {
			smallGlobalMsgLayout.setVisibility(View.VISIBLE);
			publicBar.setVisibility(View.VISIBLE);
			publicTalkText.setTextColor(selectedTextColor);
			publicDot.setVisibility(View.INVISIBLE);
			publicContainer.setVisibility(View.VISIBLE);
			privateContainer.setVisibility(View.GONE);
			remindContainer.setVisibility(View.GONE);
			memberContainer.setVisibility(View.GONE);
			chestBoxContainer.setVisibility(View.GONE);
			giftButtonLayout.setVisibility(View.VISIBLE);
		} else if (tab.equals("private_talk")) {
			smallGlobalMsgLayout.setVisibility(View.VISIBLE);
			privateBar.setVisibility(View.VISIBLE);
			privateTalkText.setTextColor(selectedTextColor);
			privateDot.setVisibility(View.INVISIBLE);
			publicContainer.setVisibility(View.GONE);
			privateContainer.setVisibility(View.VISIBLE);
			remindContainer.setVisibility(View.GONE);
			memberContainer.setVisibility(View.GONE);
			chestBoxContainer.setVisibility(View.GONE);
			giftButtonLayout.setVisibility(View.VISIBLE);
		} else if (tab.equals("members")) {
			smallGlobalMsgLayout.setVisibility(View.GONE);
			memberText.setTextColor(selectedTextColor);
			memberBar.setVisibility(View.VISIBLE);
			// The members list is created once and found again by its tab tag. On later visits the
			// existing list is only told to stopRefresh.
			if (childFragmentManager.findFragmentByTag(tab) == null) {
				memberFragment = new AudienceListFragment();
				FragmentTransaction fragmentTransaction = childFragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.fl_member, memberFragment, tab);
				fragmentTransaction.addToBackStack(null);
				// commitAllowingStateLoss lets the switch succeed even after the activity has
				// saved its state. In that case the transaction may not survive a restore.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				memberFragment.stopRefresh();
			}
			memberContainer.setVisibility(View.VISIBLE);
			publicContainer.setVisibility(View.GONE);
			privateContainer.setVisibility(View.GONE);
			remindContainer.setVisibility(View.GONE);
			chestBoxContainer.setVisibility(View.GONE);
			giftButtonLayout.setVisibility(View.GONE);
		} else if (tab.equals("remind")) {
			smallGlobalMsgLayout.setVisibility(View.GONE);
			remindText.setTextColor(selectedTextColor);
			remindDot.setVisibility(View.INVISIBLE);
			publicContainer.setVisibility(View.GONE);
			privateContainer.setVisibility(View.GONE);
			memberContainer.setVisibility(View.GONE);
			chestBoxContainer.setVisibility(View.GONE);
			remindContainer.setVisibility(View.VISIBLE);
			giftButtonLayout.setVisibility(View.VISIBLE);
		} else if (tab.equals("chest_box")) {
			smallGlobalMsgLayout.setVisibility(View.GONE);
			// The dot is hidden and the persisted flag cleared together, so refreshChestDot and
			// the next initViews agree.
			chestBoxDot.setVisibility(View.GONE);
			chestBoxBar.setVisibility(View.VISIBLE);
			LoginInfoStore.getInstance().setChestDot(false);
			chestBoxText.setTextColor(selectedTextColor);
			// Created once like the members list. A later visit reuses it without calling anything
			// on it here.
			if (childFragmentManager.findFragmentByTag(tab) == null) {
				ChestBoxFragment chestBoxFragment = new ChestBoxFragment();
				FragmentTransaction fragmentTransaction = childFragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.fl_chest_box,
						chestBoxFragment, tab);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
			memberContainer.setVisibility(View.GONE);
			publicContainer.setVisibility(View.GONE);
			privateContainer.setVisibility(View.GONE);
			remindContainer.setVisibility(View.GONE);
			chestBoxContainer.setVisibility(View.VISIBLE);
			giftButtonLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Pending messages 100 and 14 are removed. Any other message still queued is ignored
		// because handleMessage sees the null handler.
		uiHandler.removeMessages(100);
		uiHandler.removeMessages(14);
		uiHandler = null;
		super.onDestroy();
	}

	/**
	 * args[0] is the message code and args[1] the reply map. The map must hold an Integer status
	 * code, which the cast unboxes. A null map is ignored, and only codes 1008 and 20006 are acted
	 * on.
	 */
	private void handleNetMessage(Object... args) {
		int msgId = (Integer) args[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) args[1];
		if (map == null) {
			return;
		}
		int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);
		switch (msgId) {
		// The gift-list reply carries the coin balance under "money". The gift input is refreshed
		// only after roomInfo holds the new value.
		case 1008:
			// The balance updates only when the status equals ApiEndpoints.successCode.
			if (ApiEndpoints.successCode == statusCode) {
				int coinNumber = (Integer) map.get("money");
				audioShowActivity.roomInfo.setMoney(coinNumber);
				audioShowActivity.inputFragment.refreshGiftMoney();
			}
			break;
		case 20006:
			// Cleared before the status check, so a failed send also lets the next tap send again.
			flowerRequesting = false;
			// This reply counts success as status 0, not ApiEndpoints.successCode. The grow speed
			// is in seconds, and 0 falls back to 60 s; a speed of 30 gives a flowerGrowInterval of
			// 30000 ms.
			if (statusCode == 0) {
				int limitNum = (Integer) map.get("flower_limit_num");
				int speed = (Integer) map.get("flower_grow_speed");
				if (speed != 0) {
					flowerGrowInterval = speed * 1000;
				} else {
					flowerGrowInterval = 60 * 1000;
				}
				audioShowActivity.freeFlowerId = (Integer) map
						.get("free_flowerid");
				String newUrl = (String) map.get("flower_url");
				if(newUrl != null){
					audioShowActivity.flowerUrl = newUrl;
				}
				 ImageLoader.getInstance(appContext).displayImage(
				 audioShowActivity.flowerUrl, flowerIcon);
				// One flower is taken off the counter, matching the single flower that
				// sendFlower(false) requests.
				flowerRemaining--;
				// Only the activity's limit is updated here. maxFlower is recomputed from it in
				// refreshFlowerState.
				audioShowActivity.flowerLimitNum = limitNum;
				flowerCount.setText(flowerRemaining + "");
				String gift_effect = (String) map.get("anim");
				if (!TextUtils.isEmpty(gift_effect)) {
					audioShowActivity.playAnimation(gift_effect, null);
				}
				String newTip = (String) map.get("descr");
				if (!TextUtils.isEmpty(newTip)) {
					flowerTip = newTip;
					Utils.showToast(appContext, flowerTip);
				}
				// A counter that had reached maxFlower stops the countdown chain. Spending one
				// drops it below the cap, so the countdown is restarted here unless an arc is
				// already running.
				if (isLive()) {
					if (!flowerInProgress) {
						startFlowerCountdown(flowerGrowInterval);
					}
				}
			} else {
				Utils.showToast(appContext, message);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 赠送鲜花
	 * 
	 * @param betch
	 *            是否一次赠送10朵
	 */
	private void sendFlower(boolean betch) {
		// flowerRequesting allows one send request in flight at a time. The 20006 reply clears it.
		if (!flowerRequesting) {
			flowerRequesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 1);
			params.put("send_num", betch ? 10 : 1);// 赠送鲜花的数量
			params.put("roomid", audioShowActivity.getRoomId());// 主播房间id
			// The receiver is the first anchor in roomInfo, so the anchors list must not be empty.
			params.put("fuid", audioShowActivity.roomInfo.getAnchors()
					.get(0).getUid());// 主播uid
			// freeFlowerId is kept on the activity and updated from each successful flower reply.
			params.put("giftid", audioShowActivity.freeFlowerId); // 鲜花的礼物id
			params.put("roomid", audioShowActivity.getRoomId()); // 房间id
			params.put("gifttpl_id", 0);
			// The reply comes back to uiHandler with what 20006 and is handled in
			// handleNetMessage.
			ServiceRequest request = new ServiceRequest(20006, params);
			audioShowActivity.addTask(request, appContext, uiHandler);
		}
	}

	/**
	 * Sets the members tab label to the formatted count. The visitor count is forwarded only when
	 * it is non-null and the members pane is on screen. Any exception is printed and swallowed, so
	 * a bad count never reaches the caller.
	 */
	public void setAudienceCount(String message, String visitorCounter) {
		try {
			this.memberText
					.setText("观众(" + Utils.formatCount(message) + ")");
			if (visitorCounter != null && memberContainer.isShown()) {
				memberFragment.updateVisitorCount(visitorCounter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the opponent's side. The number labels always show the raw score, while the thumb
	 * position and clip level use the score after mode two clamps it or mode one wraps it.
	 */
	public void updateRightPkBar(int progress) {
		int pkbarWidth = dpToPx(appContext, 110);
		pkNumberRight.setText(progress + "");
		pkNumberRightBig.setText(progress + "");
		int quarter = pkTotal / 4;
		pkbarRight.setVisibility(View.VISIBLE);
		pkRightWarning.setVisibility(View.GONE);
		pkThumbWarningRight.setVisibility(View.GONE);
		// Below the warning threshold, the warning bar and thumb icon replace the normal bar. Both
		// bars get the same level below, so the swap keeps the same length.
		if (progress < pkWarnThreshold) {
			pkThumbWarningRight.setVisibility(View.VISIBLE);
			pkbarRight.setVisibility(View.GONE);
			pkRightWarning.setVisibility(View.VISIBLE);
		}
		// Picks the multiplier icon by quarters of pkTotal, using the raw score before any
		// wrapping. With pkTotal 10000, scores 0 to 2499 show zero, 2500 to 4999 show one, and
		// 10000 and above show four. A pkTotal below 4 makes quarter zero, and this division then
		// throws ArithmeticException.
		switch (progress / quarter) {
		case 0:
			pkMultipleRight.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_zero));
			break;
		case 1:
			pkMultipleRight.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_one));
			break;
		case 2:
			pkMultipleRight.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_two));
			break;
		case 3:
			pkMultipleRight.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_three));
			break;
		default:
			pkMultipleRight.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_four));
			break;
		}
		// The thumb digit counts laps. With pkTotal 10000 in mode one, a score of 23000 wraps to
		// 3000 with multiplier 3. In mode two it clamps to 10000 with multiplier 1. A score equal
		// to pkTotal does not wrap, since the test is strictly greater.
		int pkMutiple = 1;
		if (pkScoreMode == pkModeTwo) {
			if (progress > pkTotal) {
				progress = pkTotal;
			}
		} else if (pkScoreMode == pkModeOne) {
			while (progress > pkTotal) {
				progress -= pkTotal;
				pkMutiple++;
			}
		}
		pkThumbRight.setText(pkMutiple + "");
		int maxLevel = 10000;
		// Maps the score onto the 0 to 10000 clip range. A wrapped score of 3000 of 10000 gives
		// 3000. Above 5000, the large number label is shown in place of the small one.
		int rateLong = progress * maxLevel / pkTotal;
		if (rateLong > 5000) {
			pkNumberRight.setVisibility(View.GONE);
			pkNumberRightBig.setVisibility(View.VISIBLE);
		} else {
			pkNumberRight.setVisibility(View.VISIBLE);
			pkNumberRightBig.setVisibility(View.GONE);
		}
		// set pkThumb position
		int totalLength = rateLong;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkThumbRight
				.getLayoutParams();
		// The thumb's left margin is the filled share of a 110 dp bar plus 10 px. At density 2
		// with 3000 of 10000, that is 220 * 3000 / 10000 + 10 = 76 px.
		params.setMargins(pkbarWidth * progress / pkTotal + 10, 0, 0, 0);
		int width = 350;
		// The clip level is nudged: below 4000 it gains 350, otherwise it loses 300. So 3000 draws
		// at 3350 and 6000 at 5700.
		if (rateLong < 4000) {
			totalLength += width;
		} else {
			totalLength -= 300;
		}
		pkRightClip.setLevel(totalLength);
		pkRightWarningClip.setLevel(totalLength);
	}

	public void showOtherWinner() {
		pkWinOther.setVisibility(View.VISIBLE);
		pkWinSelf.setVisibility(View.GONE);
	}

	/**
	 * Mirror of updateRightPkBar for the user's own side. The only difference is that the thumb is
	 * placed with a right margin instead of a left one.
	 */
	public void updateLeftPkBar(int progress) {
		int pkbarWidth = dpToPx(appContext, 110);
		pkNumberLeft.setText(progress + "");
		pkNumberLeftBig.setText(progress + "");
		int quarter = pkTotal / 4;
		pkbarLeft.setVisibility(View.VISIBLE);
		pkbarLeftWarning.setVisibility(View.GONE);
		pkThumbWarningLeft.setVisibility(View.GONE);
		if (progress < pkWarnThreshold) {
			pkThumbWarningLeft.setVisibility(View.VISIBLE);
			pkbarLeft.setVisibility(View.GONE);
			pkbarLeftWarning.setVisibility(View.VISIBLE);
		}
		// The multiplier icon uses the same quarter bands as the right bar, computed on the raw
		// score.
		switch (progress / quarter) {
		case 0:
			pkMultipleLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_zero));
			break;
		case 1:
			pkMultipleLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_one));
			break;
		case 2:
			pkMultipleLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_two));
			break;
		case 3:
			pkMultipleLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_three));
			break;
		default:
			pkMultipleLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_pk_four));
			break;
		}

		int pkMutiple = 1;
		if (pkScoreMode == pkModeTwo) {
			if (progress > pkTotal) {
				progress = pkTotal;
			}
		} else if (pkScoreMode == pkModeOne) {
			while (progress > pkTotal) {
				progress -= pkTotal;
				pkMutiple++;
			}
		}
		pkThumbLeft.setText(pkMutiple + "");
		int maxLevel = 10000;
		int rateLong = progress * maxLevel / pkTotal;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pkThumbLeft
				.getLayoutParams();
		params.setMargins(0, 0, pkbarWidth * progress / pkTotal + 10, 0);
		if (rateLong > 5000) {
			pkNumberLeft.setVisibility(View.GONE);
			pkNumberLeftBig.setVisibility(View.VISIBLE);
		} else {
			pkNumberLeft.setVisibility(View.VISIBLE);
			pkNumberLeftBig.setVisibility(View.GONE);
		}
		int totalLength = rateLong;
		int width = 350;
		if (rateLong < 4000) {
			totalLength += width;
		} else {
			totalLength -= 300;
		}
		pkLeftClip.setLevel(totalLength);
		pkLeftWarningClip.setLevel(totalLength);
	}

	/**
	 * showOtherWinner, showSelfWinner and this method keep at most one win badge visible.
	 */
	public void hidePkWinners() {
		pkWinOther.setVisibility(View.GONE);
		pkWinSelf.setVisibility(View.GONE);
	}

	public void showSelfWinner() {
		pkWinSelf.setVisibility(View.VISIBLE);
		pkWinOther.setVisibility(View.GONE);
	}

	/**
	 * These three setters are private and are used only by startPk.
	 */
	private void setPkScoreMode(int mode) {
		this.pkScoreMode = mode;
	}

	private void setSelfScore(int score) {
		this.selfScore = score;
	}

	private void setOtherScore(int score) {
		this.otherScore = score;
	}

	/**
	 * 开始鲜花倒计时，arcView是鲜花上的计时圆弧
	 * 
	 * @param time
	 *            相邻两朵鲜花之间的增长时间间隔
	 */
	private void startFlowerCountdown(int time) {
		flowerInProgress = false;
		if (isLive()) {
			if (flowerRemaining >= 0 && flowerRemaining < maxFlower
					&& !Utils.isGuest()) {
				arcView.setVisibility(View.VISIBLE);
				flowerInProgress = true;
				arcView.startAnimation(time, new ArcView.OnAnimationEndListener() {

					@Override
					public void onAnimationEnd() {
						// The range is checked again when the arc ends, because the counter may
						// have been reset or spent while the arc ran.
						if (flowerRemaining >= 0
								&& flowerRemaining < maxFlower) {
							flowerRemaining++;
							flowerCount.setText(flowerRemaining + "");
							flowerCount.setVisibility(View.VISIBLE);
							startFlowerCountdown(flowerGrowInterval);
						}
					}
				});
			} else if (flowerRemaining >= 0 && flowerRemaining < 1
					&& Utils.isGuest()) {
				arcView.setVisibility(View.VISIBLE);
				flowerBundleButton.setVisibility(View.GONE);
				flowerIcon.setVisibility(View.VISIBLE);
				flowerInProgress = true;
				arcView.startAnimation(time, new ArcView.OnAnimationEndListener() {

					@Override
					public void onAnimationEnd() {
						if (flowerRemaining >= 0 && flowerRemaining < 1) {
							flowerRemaining++;
							flowerCount.setText("");
							startFlowerCountdown(flowerGrowInterval);
							flowerCount.setVisibility(View.GONE);
						}

					}
				});
			} else if (Utils.isGuest()) {
				flowerBundleButton.setVisibility(View.VISIBLE);
				flowerIcon.setVisibility(View.GONE);
				growFlowerIcon();
				flowerLayout.setVisibility(View.GONE);
			}
		} else {
			// When the show is not live, the counter is reset to zero and the arc and count are
			// hidden.
			flowerCount.setText("");
			arcView.setVisibility(View.GONE);
			flowerCount.setVisibility(View.GONE);
			flowerRemaining = 0;
		}
	}

	/**
	 * Null-safe. Only a live status of 1 counts as live, so a missing showInfo means not live.
	 */
	private boolean isLive() {
		return audioShowActivity != null
				&& audioShowActivity.showInfo != null
				&& audioShowActivity.showInfo.getLiveStatus() == 1;
	}

	/**
	 * 展示一条消息
	 * 
	 * @param type
	 *            1公聊，2私聊，3提醒，4公聊和私聊，5公聊和提醒，6私聊和提醒，7全部
	 * @param content
	 *            消息内容
	 */
	public void setTabMessage(int type, String content) {
		// Each target pane gets the content appended. Its tab dot is raised only when that pane is
		// not on screen, and switchTab clears it later. Values outside 1 to 7 are ignored. The web
		// fragments come from setupFragments, which must run first.
		switch (type) {
		case 1:
			publicTalkFragment.appendItem(content);
			if (!publicContainer.isShown()) {
				publicDot.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			privateTalkFragment.appendItem(content);
			if (!privateContainer.isShown()) {
				privateDot.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			remindFragment.appendItem(content);
			if (!remindContainer.isShown()) {
				remindDot.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			publicTalkFragment.appendItem(content);
			privateTalkFragment.appendItem(content);
			if (!publicContainer.isShown()) {
				publicDot.setVisibility(View.VISIBLE);
			}
			if (!privateContainer.isShown()) {
				privateDot.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			publicTalkFragment.appendItem(content);
			remindFragment.appendItem(content);
			if (!publicContainer.isShown()) {
				publicDot.setVisibility(View.VISIBLE);
			}
			if (!remindContainer.isShown()) {
				remindDot.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			privateTalkFragment.appendItem(content);
			remindFragment.appendItem(content);
			if (!privateContainer.isShown()) {
				privateDot.setVisibility(View.VISIBLE);
			}
			if (!remindContainer.isShown()) {
				remindDot.setVisibility(View.VISIBLE);
			}
			break;
		case 7:
			publicTalkFragment.appendItem(content);
			privateTalkFragment.appendItem(content);
			remindFragment.appendItem(content);
			if (!publicContainer.isShown()) {
				publicDot.setVisibility(View.VISIBLE);
			}
			if (!privateContainer.isShown()) {
				privateDot.setVisibility(View.VISIBLE);
			}
			if (!remindContainer.isShown()) {
				remindDot.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	public void bindRoomInfo(RoomInfo roomInfo) {
		// A null roomInfo leaves the view as it was. Follow statuses 2 and 3 show the "followed"
		// layout, and anything else shows the follow button.
		if (roomInfo != null) {
			this.followedNumber.setText("" + roomInfo.getFollowerCount());
			if (roomInfo.getFollowStatus() == 2
					|| roomInfo.getFollowStatus() == 3) {
				followedButtonLayout.setVisibility(View.VISIBLE);
				followButtonLayout.setVisibility(View.GONE);
			} else {
				followedButtonLayout.setVisibility(View.GONE);
				followButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The argument is unboxed, so it must not be null. Showing the VIP layout closes the gift
	 * panel. Hiding it reopens the panel only when the user last left it open.
	 */
	public void setGiftVipVisible(Boolean visible) {
		if (visible) {
			giftVipLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(appContext,
					R.anim.bottom_enter);
			giftVipLayout.setAnimation(animation);
			animation.start();
			toggleGiftPanel(false);
		} else {
			if (giftPanelOpen) {
				toggleGiftPanel(true);
			}
			giftVipLayout.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(appContext,
					R.anim.bottom_exit);
			giftVipLayout.setAnimation(animation);
			animation.start();
		}

	}

	public void showSmallGlobalMsg(String nickName, String contentBefore,
			String contentAfter, String bgColor, int alpha) {
		// Banners are shown only on the two chat tabs; on other tabs the message is dropped.
		if (currentTab.equals("public_talk")
				|| currentTab.equals("private_talk")) {
			smallGlobalMsg.setVisibility(View.VISIBLE);
			// alpha is a percentage turned into an alpha byte. For example, 80 gives 80 * 255 /
			// 100 = 204, which is "cc", and with bgColor "#FF0000" the color becomes "#ccFF0000".
			// alpha must stay within 0 to 100 and bgColor must be six hex digits, or
			// Color.parseColor throws IllegalArgumentException.
			String hexAlpha = String.format("%02x", alpha * 255 / 100);
			String colorInfo = "#"
					+ hexAlpha
					+ bgColor.replace("#", "");
			smallGlobalMsg.setBackgroundColor(Color.parseColor(colorInfo));
			smallMsgController.addMessage(nickName, contentBefore, contentAfter);
		}
	}

	public void showBroadcastMsg(String nickName, String contentBefore,
			String contentAfter, String bgColor, int alpha) {
		if (currentTab.equals("public_talk")
				|| currentTab.equals("private_talk")) {
			broadcastMsg.setVisibility(View.VISIBLE);
			// Same percentage-to-alpha conversion as the small banner. An alpha of 100 gives "ff",
			// which is fully opaque.
			String hexAlpha = String.format("%02x", alpha * 255 / 100);
			String colorInfo = "#"
					+ hexAlpha
					+ bgColor.replace("#", "");
			broadcastMsg.setBackgroundColor(Color.parseColor(colorInfo));
			broadcastMsgController.addMessage(nickName, contentBefore,
					contentAfter);
		}
	}

	/**
	 * The lint suppression covers View.setBackground, which needs API 16.
	 */
	@SuppressLint("NewApi")
	public void showTopThreeRank(List<CompositeKey> ranks) {
		// Tags are cleared first, so after the loop a null tag marks an empty podium slot. Only
		// the first three entries are used, and extras are ignored. Each entry's tag is the image
		// URL to load, and the entry itself becomes the icon's tag.
		championIcon.setTag(null);
		secondPlaceIcon.setTag(null);
		thirdPlaceIcon.setTag(null);
		int count = ranks.size();
		for (int i = 0; i < count; i++) {
			switch (i) {
			case 0:
				ImageLoader.getInstance(appContext).displayImage(
						ranks.get(i).getTag(), championImage);
				championIcon.setTag(ranks.get(i));
				championGiftName.setText(ranks.get(i).getLabel());
				championGiftNum.setVisibility(View.VISIBLE);
				championGiftNum.setText(ranks.get(i).getCount() + "");
				championIcon.setBackground(getResources().getDrawable(
						R.drawable.champion_bg_null));
				break;
			case 1:
				ImageLoader.getInstance(appContext).displayImage(
						ranks.get(i).getTag(), secondPlaceImage);
				secondPlaceIcon.setTag(ranks.get(i));
				secondPlaceGiftName.setText(ranks.get(i).getLabel());
				secondPlaceGiftNum.setVisibility(View.VISIBLE);
				secondPlaceGiftNum.setText(ranks.get(i).getCount() + "");
				secondPlaceIcon.setBackground(getResources().getDrawable(
						R.drawable.secondplace_bg_null));
				break;
			case 2:
				ImageLoader.getInstance(appContext).displayImage(
						ranks.get(i).getTag(), thirdPlaceImage);
				thirdPlaceIcon.setTag(ranks.get(i));
				thirdPlaceGiftName.setText(ranks.get(i).getLabel());
				thirdPlaceGiftNum.setVisibility(View.VISIBLE);
				thirdPlaceGiftNum.setText(ranks.get(i).getCount() + "");
				thirdPlaceIcon.setBackground(getResources().getDrawable(
						R.drawable.thirdplace_bg_null));
				break;
			}
		}
		// An empty slot gets its image cleared, the default rank label and the empty-slot
		// background. With an empty list, all three slots are reset this way.
		if (championIcon.getTag() == null) {
			championImage.setImageBitmap(null);
			championIcon.setTag(null);
			championGiftName.setText(R.string.big_gift_rank);
			championIcon.setBackground(getResources().getDrawable(
					R.drawable.champion_bg));
		}
		if (secondPlaceIcon.getTag() == null) {
			secondPlaceImage.setImageBitmap(null);
			secondPlaceIcon.setTag(null);
			secondPlaceGiftName.setText(R.string.big_gift_rank);
			secondPlaceIcon.setBackground(getResources().getDrawable(
					R.drawable.secondplace_bg));
		}
		if (thirdPlaceIcon.getTag() == null) {
			thirdPlaceImage.setImageBitmap(null);
			thirdPlaceIcon.setTag(null);
			thirdPlaceGiftName.setText(R.string.big_gift_rank);
			thirdPlaceIcon.setBackground(getResources().getDrawable(
					R.drawable.thirdplace_bg));
		}
	}

	/**
	 * Works like showTopThreeRank with seven slots. Avatars load through BlurImageListener, and
	 * each filled slot keeps its BaseUser as the tag. Entries past the seventh are ignored.
	 */
	public void showVipList(List<BaseUser> vipUsers) {
		vipAvatar1.setTag(null);
		vipAvatar2.setTag(null);
		vipAvatar3.setTag(null);
		vipAvatar4.setTag(null);
		vipAvatar5.setTag(null);
		vipAvatar6.setTag(null);
		vipAvatar7.setTag(null);
		int count = vipUsers.size();
		for (int i = 0; i < count; i++) {
			switch (i) {
			case 0:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar1,
						new BlurImageListener(vipAvatar1));
				vipAvatar1.setTag(vipUsers.get(i));
				break;
			case 1:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar2,
						new BlurImageListener(vipAvatar2));
				vipAvatar2.setTag(vipUsers.get(i));
				break;
			case 2:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar3,
						new BlurImageListener(vipAvatar3));
				vipAvatar3.setTag(vipUsers.get(i));
				break;
			case 3:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar4,
						new BlurImageListener(vipAvatar4));
				vipAvatar4.setTag(vipUsers.get(i));
				break;
			case 4:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar5,
						new BlurImageListener(vipAvatar5));
				vipAvatar5.setTag(vipUsers.get(i));
				break;
			case 5:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar6,
						new BlurImageListener(vipAvatar6));
				vipAvatar6.setTag(vipUsers.get(i));
				break;
			case 6:
				ImageLoader.getInstance(appContext).displayImage(
						vipUsers.get(i).getAvatar(), vipAvatar7,
						new BlurImageListener(vipAvatar7));
				vipAvatar7.setTag(vipUsers.get(i));
				break;
			}
		}
		// Empty slots show the placeholder background. Filled slots get their background removed,
		// so only the loaded avatar is drawn.
		if (vipAvatar1.getTag() == null) {
			vipAvatar1.setImageBitmap(null);
			vipAvatar1.setTag(R.color.transparent, null);
			vipAvatar1.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar1.setBackgroundResource(0);
		}
		if (vipAvatar2.getTag() == null) {
			vipAvatar2.setImageBitmap(null);
			vipAvatar2.setTag(R.color.transparent, null);
			vipAvatar2.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar2.setBackgroundResource(0);
		}
		if (vipAvatar3.getTag() == null) {
			vipAvatar3.setImageBitmap(null);
			vipAvatar3.setTag(R.color.transparent, null);
			vipAvatar3.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar3.setBackgroundResource(0);
		}
		if (vipAvatar4.getTag() == null) {
			vipAvatar4.setImageBitmap(null);
			vipAvatar4.setTag(R.color.transparent, null);
			vipAvatar4.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar4.setBackgroundResource(0);
		}
		if (vipAvatar5.getTag() == null) {
			vipAvatar5.setImageBitmap(null);
			vipAvatar5.setTag(R.color.transparent, null);
			vipAvatar5.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar5.setBackgroundResource(0);
		}
		if (vipAvatar6.getTag() == null) {
			vipAvatar6.setImageBitmap(null);
			vipAvatar6.setTag(R.color.transparent, null);
			vipAvatar6.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar6.setBackgroundResource(0);
		}
		if (vipAvatar7.getTag() == null) {
			vipAvatar7.setImageBitmap(null);
			vipAvatar7.setTag(R.color.transparent, null);
			vipAvatar7.setBackgroundResource(R.drawable.show_vip_placeholder);
		} else {
			vipAvatar7.setBackgroundResource(0);
		}
	}

	/**
	 * An image callback bound to one view. On success the view's image is replaced with
	 * Utils.toRoundBitmap of the loaded bitmap, and on error the view is left as it is.
	 */
	public class BlurImageListener implements ImageLoader.ImageListener {
		private ImageView target;

		public BlurImageListener(ImageView target) {
			this.target = target;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer,
				boolean isImmediate) {

			target.setImageBitmap(Utils.toRoundBitmap(
					imageContainer.getBitmap(), 0.0F));
		}

	}

	/**
	 * Adds to the running totals and redraws at once. The user's own score is drawn on the left
	 * bar and the opponent's on the right.
	 */
	public void addSelfScore(int score) {
		selfScore += score;
		updateLeftPkBar(selfScore);
	}

	public void addOtherScore(int score) {
		otherScore += score;
		updateRightPkBar(otherScore);
	}

	/**
	 * Resets the PK display from a full state snapshot: badges, warning threshold, room, timer,
	 * names, scores, mode and target. The bars are redrawn at the end, after pkTotal has been
	 * replaced, because both updates divide by it.
	 */
	public void startPk(String otherNickName, String selfNickName,
			String otherImageUrl, String selfImageUrl, int pkModel,
			int contributionPoints, int leftProcess, int rightProcess,
			int needProcess, int leftWinned, int rightWinned, int remainTime,
			int roomId, String otherUrl, String levelUrl, int warnProcess,
			int extraRound) {

		hidePkWinners();
		this.pkWarnThreshold = warnProcess;
		this.pkRoomId = roomId;
		pkTimer.setBase(SystemClock.elapsedRealtime() - remainTime * 1000);
		pkTimer.start();
		pkContributionText.setText(contributionPoints + "");
		pkNameOther.setText(otherNickName);
		pkNameSelf.setText(selfNickName);
		ImageLoader.getInstance(appContext).displayImage(levelUrl,
				pkLevelOther);

		setOtherScore(rightProcess);
		setSelfScore(leftProcess);
		setPkScoreMode(pkModel);
		pkTotal = needProcess;
		// A leftWinned of 2 raises the opponent's badge, and a rightWinned of 2 raises the user's
		// own badge. The value 1 and any other value change nothing.
		switch (leftWinned) {
		case 1:
			break;
		case 2:
			showOtherWinner();
			break;
		}
		switch (rightWinned) {
		case 1:
			break;
		case 2:
			showSelfWinner();
			break;
		}
		// Mode 2 uses the extra-points icons. Mode 1 uses the limit icons, with the gold type icon
		// when extraRound is 1. Other combinations keep the previous icons.
		if (pkModel == 2) {
			pkContributionIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_extrapoints_last));
			pkTypeIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_extrapoints));
		} else if (pkModel == 1 && extraRound == 0) {
			pkContributionIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_limit_last));
			pkTypeIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_limit));
		} else if (pkModel == 1 && extraRound == 1) {
			pkContributionIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_limit_last));
			pkTypeIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_pk_record_gold));
		}

		// The avatars are loaded only when both URLs are present; otherwise the old images stay.
		if (otherImageUrl != null && selfImageUrl != null) {
			ImageLoader.getInstance(appContext).displayImage(otherImageUrl,
					pkIconOther, new BlurImageListener(pkIconOther));
			ImageLoader.getInstance(appContext).displayImage(selfImageUrl,
					pkIconSelf, new BlurImageListener(pkIconSelf));

		}
		// Tapping the opponent's avatar opens a new AudioShowActivity for the PK room, read from
		// pkRoomId when tapped.
		pkIconOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(audioShowActivity, 
						 AudioShowActivity.class);
				intent.putExtra("roomid", pkRoomId);
				audioShowActivity.startActivity(intent);
			}
		});
		updateLeftPkBar(selfScore);
		updateRightPkBar(otherScore);
	}

	/**
	 * Calling it with the current state does nothing, because each direction first checks isShown.
	 * isShown is true only when the panel and all its ancestors are visible.
	 */
	public void toggleGiftPanel(boolean open) {
		if (open) {
			if (!giftPanel.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(appContext,
						R.anim.bottom_enter_new);
				giftPanel.setAnimation(animation);
				giftPanel.startAnimation(animation);
				giftPanel.setVisibility(View.VISIBLE);
				giftButtonToggle.setImageDrawable(getResources().getDrawable(
						R.drawable.tv_show_giftbutton_spread_close));
			}
		} else {
			if (giftPanel.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(appContext,
						R.anim.bottom_exit_new);
				giftPanel.setAnimation(animation);
				giftPanel.startAnimation(animation);
				giftPanel.setVisibility(View.GONE);
				giftButtonToggle.setImageDrawable(getResources().getDrawable(
						R.drawable.tv_show_giftbutton_spread));
			}
		}

	}

	@Override
	protected View createContentView() {
		// The layout is inflated without a parent.
		return View.inflate(appContext, R.layout.show_notice, null);
	}

	/**
	 * shrinkFlowerIcon and growFlowerIcon call each other when their one-second scale ends, making
	 * the bundle button pulse between full and three-quarter size. Each step runs only while the
	 * button is shown, so hiding it ends the loop.
	 */
	private void shrinkFlowerIcon() {
		if (flowerBundleButton.isShown()) {
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f / 4.0f * 3, 1.0f, 1.0f / 4.0f * 3,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			animationSet.addAnimation(scaleAnimation);
			flowerBundleButton.startAnimation(animationSet);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					growFlowerIcon();
				}
			});
		}
	}

	private void growFlowerIcon() {
		if (flowerBundleButton.isShown()) {
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f / 4.0f * 3, 1.0f, 1.0f / 4.0f * 3,	1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			animationSet.addAnimation(scaleAnimation);
			flowerBundleButton.startAnimation(animationSet);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					shrinkFlowerIcon();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void showPkBar() {
		// Does nothing unless PK is enabled. As the bar's enter animation starts, the switch
		// button slides down 85 dp over 300 ms.
		if (pkEnabled) {
			Animation animation = AnimationUtils.loadAnimation(appContext,
					R.anim.top_enter);
			pkBarLayout.setAnimation(animation);
			animation.start();
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
							pkSwitchButton, "translationY", 0,
							DensityUtils.dip2px(appContext, 85.0F));
					objectAnimator.setDuration(300);
					objectAnimator.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			pkBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs whether or not PK is enabled. The switch button slides from -85 dp back to 0 while the
	 * bar leaves.
	 */
	public void hidePkBar() {
		Animation animation = AnimationUtils
				.loadAnimation(appContext, R.anim.top_exit);
		pkBarLayout.setAnimation(animation);
		animation.start();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@SuppressLint("NewApi")
			@Override
			public void onAnimationStart(Animation animation) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
						pkSwitchButton, "translationY",
						DensityUtils.dip2px(appContext, -85.0F), 0);
				objectAnimator.setDuration(300);
				objectAnimator.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		pkBarLayout.setVisibility(View.GONE);
	}

	/**
	 * A single transaction places the three web panes under their tab tags, and only the public
	 * pane stays visible. Then the controls are configured for the room type, where type 2 gets
	 * the remind tab and no flower, gift or song buttons. After that, follow state, audience
	 * count, chest boxes and flower settings are loaded from the activity, and refreshFlowerState
	 * starts the countdown.
	 */
	public void setupFragments() {
		publicTalkFragment = new ShowWebFragment();
		privateTalkFragment = new ShowWebFragment();
		remindFragment = new ShowWebFragment();
		FragmentTransaction fragmentTransaction = childFragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fl_remind, remindFragment, "remind");
		fragmentTransaction.replace(R.id.fl_private, privateTalkFragment,
				"private_talk");
		fragmentTransaction.replace(R.id.fl_public, publicTalkFragment,
				"public_talk");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
		privateContainer.setVisibility(View.GONE);
		remindContainer.setVisibility(View.GONE);
		if (AppPrefs.getOtherSwitch(appContext, "song_switch")) {
			songSwitchOn = true;
		}

		if (audioShowActivity.roomInfo.getRoomType() != 2) {
			remindTab.setVisibility(View.GONE);
			flowerLayout.setVisibility(View.VISIBLE);
			showGiftButton.setVisibility(View.VISIBLE);
			speakButton.setVisibility(View.VISIBLE);
			giftButtonContainer
					.setBackgroundResource(R.drawable.rl_show_giftbutton_dis);
			if (songSwitchOn) {
				clickSongButton.setVisibility(View.VISIBLE);
			} else {
				clickSongButton.setVisibility(View.GONE);
			}
			chestBoxTab.setVisibility(View.VISIBLE);
		} else {
			remindTab.setVisibility(View.VISIBLE);
			flowerLayout.setVisibility(View.GONE);
			showGiftButton.setVisibility(View.GONE);
			clickSongButton.setVisibility(View.GONE);
			speakButton.setVisibility(View.VISIBLE);
			chestBoxTab.setVisibility(View.GONE);
		}
		updateSpeakIcon();
		bindRoomInfo(audioShowActivity.roomInfo);
		setAudienceCount(
				audioShowActivity.roomInfo.getAudienceCount(),
				null);
		ChestBoxFragment chestBoxFragment = (ChestBoxFragment) childFragmentManager
				.findFragmentByTag("chest_box");
		if (chestBoxFragment != null) {
			chestBoxFragment.refreshBoxes();
		}

		// The activity's grow speed is in seconds, and 0 means the 60-second default.
		if (audioShowActivity.flowerGrowSpeed == 0) {
			flowerGrowInterval = 60 * 1000;
		} else {
			flowerGrowInterval = audioShowActivity.flowerGrowSpeed * 1000;
		}
		if (!Utils.isGuest()) {
			flowerCount.setText("0");
			flowerCount.setVisibility(View.VISIBLE);
		}

		// Only an empty description gets the default tip. A null description leaves flowerTip
		// null, and the flower click then shows nothing.
		if ("".equals(audioShowActivity.flowerDesc)) {
			flowerTip = "鲜花正在增长，请耐心等待！";
		} else {
			flowerTip = audioShowActivity.flowerDesc;
		}
		refreshFlowerState();
	}

	/**
	 * Resets the counter to zero and caps maxFlower at 10, so a limit of 25 gives 10 and a limit
	 * of 6 gives 6. The arc is reset to -90 degrees before any countdown starts. Members see the
	 * counter and the flower icon, and guests have the count hidden.
	 */
	public void refreshFlowerState() {
		flowerRemaining = 0;
		if (audioShowActivity.flowerLimitNum > 10) {
			maxFlower = 10;
		} else {
			maxFlower = audioShowActivity.flowerLimitNum;
		}

		if (!Utils.isGuest()) {
			ImageLoader.getInstance(appContext).displayImage(
					audioShowActivity.flowerUrl, flowerIcon);
			flowerCount.setText(flowerRemaining + "");
			flowerCount.setVisibility(View.VISIBLE);
			flowerBundleButton.setVisibility(View.GONE);
		} else {
			flowerCount.setText("");
			flowerCount.setVisibility(View.GONE);
			flowerLayout.setVisibility(View.VISIBLE);
		}
		arcView.setCurrentDegress(-90.0F);
		if (isLive()) {
			startFlowerCountdown(flowerGrowInterval);
		} else {
			flowerCount.setText("");
			arcView.setVisibility(View.GONE);
			flowerCount.setVisibility(View.GONE);
			flowerRemaining = 0;
		}
	}

	public void updateSpeakIcon() {
		// Speak state 0 shows the normal icon. Every other value shows the disabled one.
		if (audioShowActivity.roomInfo.getSpeakState() == 0) {
			speakButton.setImageResource(R.drawable.show_speak);
		} else {
			speakButton.setImageResource(R.drawable.show_speak_disable);
		}
	}

	@Override
	public void onDataReady() {

	}

	public void switchToPublicTalk() {
		switchTab("public_talk");
	}

	/**
	 * Asks for the first 20 IAP gift records. The 1008 reply is used only to update the coin
	 * balance.
	 */
	public void requestGiftList() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", "IAP");
		params.put("startindex", 0);
		params.put("recordnum", 20);
		params.put("subcategory", "android");
		ServiceRequest request = new ServiceRequest(1008, params);
		audioShowActivity.addTask(request, appContext, uiHandler);
	}

	/**
	 * Refreshes the list only while the members pane is on screen, whereas refreshMemberList does
	 * it whenever the list exists.
	 */
	public void refreshMembers() {
		if (memberContainer.isShown()) {
			memberFragment.stopRefresh();
		}
	}

	public void refreshMemberList() {
		if (memberFragment != null) {
			memberFragment.stopRefresh();
		}
	}

	/**
	 * Read by showPkBar and updatePkSwitch. Change it through setPkEnabled so the views follow.
	 */
	public boolean pkEnabled = false;

	/**
	 * The flag is set at once, but the view change is posted as message 101 and runs on the
	 * handler's thread.
	 */
	public void setPkEnabled(boolean enable) {
		pkEnabled = enable;
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * When enabled, shows the switch with its "up" icon and opens the bar. When disabled,
	 * collapses a visible bar and hides the switch.
	 */
	private void updatePkSwitch() {
		if (pkEnabled) {
			pkSwitchButton.setVisibility(View.VISIBLE);
			pkSwitchButton.setImageDrawable(audioShowActivity.getResources()
					.getDrawable(R.drawable.icon_pk_switch_up));
			showPkBar();
		} else {
			if (pkBarLayout != null && pkBarLayout.getVisibility() == View.VISIBLE) {
				hidePkBar();
			}
			pkSwitchButton.setVisibility(View.GONE);
		}
	}

	public ShowBottomFragment() {
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// fragment must be created on a thread that has one. Message 101 re-syncs the PK switch,
		// and every other message is a network reply passed on with what, obj and arg1.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (uiHandler != null) {
					if (msg.what == 101) {
						updatePkSwitch();
					} else {
						handleNetMessage(msg.what, msg.obj, msg.arg1);
					}
				}
			}
		};
	}

	/**
	 * Reacts only to the box-tip action, by re-reading the chest dot flag.
	 */
	private BroadcastReceiver flowerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AppConstants.boxTipAction.equals(action)) {
				refreshChestDot();
			}
		}
	};
}
