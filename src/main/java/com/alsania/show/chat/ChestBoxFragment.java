/*
 * Shows the room's toolbox entries from the activity's chestBoxList as a paged grid of 12 per
 * page, with one radio-button dot per page, and acts on taps. initViews rebuilds all of it: it
 * clears boxItems, refills it through loadBoxItems, works out the page count, builds the dots and
 * a new ChestPagerAdapter, returns to currentPage, and may show a guide overlay. Taps arrive in
 * onBoxClick with a position inside the current page. Subscribe and unsubscribe requests are
 * queued through activity.addTask with the handler, and their replies reach onTaskResult;
 * poster-switch replies reach handleResult. onCreate sets the activity, context, user and settings
 * fields that every other method reads.
 */
package com.alsania.show.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.HotActResponse;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.ChestPagerAdapter;
import com.alsania.show.model.PagedResult;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DialogResultListener;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChestBoxFragment extends BaseFragment {

	private Context appContext;
	private UserInfo userInfo;
	private AudioShowActivity activity;
	private LoginInfoStore settings;
	private ViewPager pager;
	private RadioGroup indicatorGroup;
	private RadioGroup.LayoutParams indicatorParams;
	private ChestPagerAdapter chestAdapter;
	/**
	 * Uid of the room's first anchor, set in initViews and sent as "fuid" with every subscribe or
	 * unsubscribe request.
	 */
	private int fuid;
	private RelativeLayout guideLayer;
	private int screenWidth;
	private int screenHeight;

	private ImageLoader imageLoader;
	private ImageView anchorHead;

	/**
	 * Flat list of the entries shown; the entry for a tap is at currentPage * 12 + position, so
	 * its order must match the adapter's layout.
	 */
	private ArrayList<PagedResult> boxItems = new ArrayList<PagedResult>();

	/**
	 * Passes what, obj and arg1 to onTaskResult as varargs, so there response[0] is the message id
	 * and response[1] is the reply body.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				onTaskResult(msg.what, msg.obj, msg.arg1);
			}
		}

	};

	/**
	 * Number of 12-entry pages, recomputed in initViews and used as the modulus when mapping a
	 * page to its dot.
	 */
	private int pageCount = 0;

	/**
	 * Kept across rebuilds so initViews puts the pager back on the same page, and used by
	 * onBoxClick to turn a tap position into a boxItems index.
	 */
	private int currentPage = 0;

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Records the page for onBoxClick and checks the dot at position % pageCount.
			currentPage = position;

			((RadioButton) indicatorGroup.getChildAt(position % pageCount))
					.setChecked(true);

		}
	}

	/**
	 * 显示新用户引导页
	 */
	private void showGuide(RelativeLayout pGuide, RelativeLayout pLayout, int leftMargin, int topMargin,
			int rightMargin, int bottomMargin) {

		// Adds the guide layer to pLayout and centres it horizontally, with a top margin of three
		// quarters of the screen width plus topMargin dp; on a 1080-pixel-wide screen with
		// topMargin 48 that is 810 pixels plus dip2px(48).
		pLayout.addView(pGuide);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is the value RelativeLayout treats as true for a rule that takes no anchor
                // view.
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		lp.setMargins(leftMargin, screenWidth * 3 / 4
				+ DensityUtils.dip2px(activity, topMargin), rightMargin,
				bottomMargin);

		pGuide.setLayoutParams(lp);

		// The guide content shows the first anchor's avatar, loaded through AnchorHeadListener,
		// which rounds the bitmap.
		View view = View.inflate(activity, R.layout.audio_show_box_guide, null);
				anchorHead = (ImageView) view.findViewById(R.id.iv_audio_show_box_anchor_head);

		imageLoader.displayImage(activity.roomInfo.getAnchors().get(0).getAvatar(),anchorHead, new AnchorHeadListener(anchorHead));

				pGuide.addView(view);
	}

	/**
	 * On status code 0 it flips the activity's stage mode and rebuilds the grid, so entry 24 picks
	 * up its new type; the server message is toasted whatever the status.
	 */
	private void handleResult(HashMap<Object, Object> response) {
		if (response != null) {
			int statusCode = (Integer) response.get(ApiEndpoints.statusCodeKey);
			String message = (String) response.get(ApiEndpoints.messageKey);
			if (statusCode == 0) {
				activity.toggleStageMode();
				refreshBoxes();
			}
			System.out.println("message........" + message);
			Utils.showToast(activity, message);
		}
	}

	/**
	 * Dismisses the progress dialog and unregisters the activity before reading the reply. Only id
	 * 20004 is handled, and the body's "action" value picks the branch: 34 and 35 are the codes
	 * that toggleSubscribe and showUnsubscribeDialog send. On success it sets activity.subscribed
	 * and calls initViews so entry 5's type flips; otherwise it toasts the server message.
	 */
	private void onTaskResult(Object... response) {
		Utils.dismissProgressDialog(activity);
		RequestDispatcher.unregisterActivity(activity);
		int messageId = (Integer) response[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> messageBody = (HashMap<Object, Object>) response[1];
		if (messageBody != null) {
			int statusCode = (Integer) messageBody
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) messageBody.get(ApiEndpoints.messageKey);
			switch (messageId) {
			case 20004:
				switch ((Integer) messageBody.get("action")) {
				case 34:
					if (statusCode == 0) {
						Utils.showToast(appContext,
								"开通主播提醒成功");
						activity.subscribed = 1;
						initViews();
					} else {
						Utils.showToast(appContext, message);
					}
					break;
				case 35:
					if (statusCode == 0) {
						Utils.showToast(appContext,
								"关闭主播提醒成功");
						activity.subscribed = 0;
						initViews();
					} else {
						Utils.showToast(appContext, message);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Makes one dot per page, and only when there are at least two pages, so a single page or an
	 * empty grid shows no dots; the first dot starts checked.
	 */
	private void buildIndicators(int count) {

		if (count > 1) {

			for (int i = 0; i < count; i++) {
				RadioButton videoList = new RadioButton(appContext);
				// An empty BitmapDrawable hides the default radio circle, so only the background
				// selector is drawn.
				videoList.setButtonDrawable(new BitmapDrawable());
				videoList
						.setBackgroundResource(R.drawable.show_chestbox_radio);
				videoList.setLayoutParams(indicatorParams);
				indicatorGroup.addView(videoList);
			}

			((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		}

	}

	/**
	 * Sends type 15 and the current stageMode, the value from before the change; the local mode is
	 * flipped only later, in handleResult, once the server answers with code 0.
	 */
	private void sendPosterSetting() {

		RequestParams params = new RequestParams();
		params.putParam("type", 15);
		params.putParam("roomposter_display", activity.stageMode);

		String url = BaseRequest.encodeRequest(
				ApiEndpoints.updateRoomPosterSwitch,
				0);

		HotActResponse responseBean = new HotActResponse();
		BaseRequest baseRequest = new BaseRequest(url, params, responseBean,
				appContext);
		baseRequest.executeDefault(new ResultListener() {

			@Override
			public void onComplete(BaseRequest pRequest, Object pResponse) {
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> response = (HashMap<Object, Object>) pResponse;
				handleResult(response);
			}
		});

	}

	/**
	 * Subscribed 1 asks for confirmation before sending action 35, subscribed 0 sends action 34 at
	 * once, and any other value does nothing.
	 */
	private void toggleSubscribe() {
		if (activity.subscribed == 1) {
			showUnsubscribeDialog();
		} else if (activity.subscribed == 0) {
			HashMap<Object, Object> requestData = new HashMap<Object, Object>();
			requestData.put("roomid", activity.getRoomId());
			requestData.put("fuid", fuid);
			requestData.put("action", 34);
			ServiceRequest mroomRequest = new ServiceRequest(
					20004, requestData);
			activity.addTask(mroomRequest, appContext,
					handler);
		}
	}

	/**
	 * Appends to boxItems without clearing it, so initViews clears first. Entries with hasMore
	 * false are left out. It writes type into the PagedResult objects shared with
	 * activity.chestBoxList.
	 */
	private void loadBoxItems() {
		if (activity.chestBoxList != null && activity.chestBoxList.size() > 0) {
			for (int i = 0; i < activity.chestBoxList.size(); i++) {
				int nativeCode = activity.chestBoxList.get(i).pageIndex;
				boolean hasMore = activity.chestBoxList.get(i).hasMore;
				PagedResult existResult = activity.chestBoxList.get(i);
				existResult.type = 1;
				if (hasMore) {
					// type starts at 1 and becomes 2 for pageIndex 5 when not subscribed, 12 when
					// gift effects are on, and 24 when stageMode is 0; every other index is added
					// as it is.
					switch (nativeCode) {
					case 5:
						if (activity.subscribed == 1) {
							existResult.type = 1;
						} else if (activity.subscribed == 0) {
							existResult.type = 2;
						}
						boxItems.add(existResult);
						break;
					case 9:
						boxItems.add(existResult);
						break;
					case 1126:
						boxItems.add(existResult);
						break;
					case 12:
						if (settings.isGiftEffect(userInfo.getUserId())) {
							existResult.type = 2;
						} else {
							existResult.type = 1;
						}
						boxItems.add(existResult);
						break;
					case 24:
						if (activity.stageMode == 1) {
							existResult.type = 1;
						} else if (activity.stageMode == 0) {
							existResult.type = 2;
						}
						boxItems.add(existResult);
						break;
					default:
						boxItems.add(existResult);
						break;
					}
				}
			}
		}
	}

	/**
	 * Only the positive button queues the action 35 request; the negative button just closes the
	 * dialog.
	 */
	private void showUnsubscribeDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.startremind_title).setMessage("您确定要取消订阅主播"+activity.anchorInfo.getNickname()+"的开播通知吗？")
			.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<Object, Object> requestData = new HashMap<Object, Object>();
					requestData.put("roomid", activity.getRoomId());
					requestData.put("fuid", fuid);
					requestData.put("action",
							35);
					ServiceRequest request = new ServiceRequest(
							20004, requestData);
					activity.addTask(request, appContext,
							handler);
				}
			}).setNegativeButton(R.string.negative, null).show();
	}

	/**
	 * Only appends entries; it neither rebuilds the dots nor refreshes the adapter.
	 */
	@Override
	public void onDataReady() {
		loadBoxItems();
	}

	/**
	 * Guests get the login dialog and needLogin is set; fast repeat taps are ignored. The entry
	 * index is currentPage * 12 + position, so page 1, position 3 gives 15. Its title picks the
	 * branch: "NativeCode", "Game" or "H5Page"; any other title does nothing.
	 */
	public void onBoxClick(final int position) {
		if (Utils.isGuest()) {
			activity.needLogin = true;
			Utils.showLoginDialog(activity, activity.getRoomId(), getBaseActivity().getSsoHandler());
		} else {
			if (!Utils.isFastDoubleClick()) {
				if (boxItems.get(currentPage * 12
						+ position).title.equals("NativeCode")) {
					// NativeCode
					if (boxItems.get(
							currentPage * 12 + position).pageIndex == 5) {
						toggleSubscribe();
					} else if (boxItems.get(
							currentPage * 12 + position).pageIndex == 12) {
						// Turning gift effects off needs confirmation, while turning them on
						// happens at once; both paths call initViews so entry 12's type follows
						// the new setting.
						if (settings.isGiftEffect(userInfo.getUserId())) {
                            new AlertDialog.Builder(activity).setTitle(R.string.gift_effects).setMessage("关闭礼物特效后，您将无法看到送礼动画和进场座驾动画。")
                                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            settings.setGiftEffect(
                                                    userInfo.getUserId(), false);
                                            Utils.showToast(appContext,
                                                    "关闭礼物特效成功");
                                            initViews();
                                        }
                                    }).setNegativeButton(R.string.negative, null).show();
						} else {
							settings.setGiftEffect(userInfo.getUserId(), true);
							Utils.showToast(appContext, "开启礼物特效成功");
							initViews();
						}
					} else if (boxItems.get(
							currentPage * 12 + position).pageIndex == 24) {
						// Stage modes 1 and 0 show different dialog texts, but a confirm in either
						// calls sendPosterSetting; any other mode shows nothing.
						if (activity.stageMode == 1) {
							Utils.showCustomDialog(activity, getString(R.string.room_post_open_title),
									getString(R.string.room_post_open_note),getString(R.string.positive),appContext.getResources().getColor(R.color.custom_dialog_negative_btn),getString(R.string.negative),appContext.getResources().getColor(R.color.custom_dialog_positive_btn),  new DialogResultListener() {

										@Override
										public void onResult(boolean value) {
											if(value){
												sendPosterSetting();
											}

										}
									}, true);
						} else if (activity.stageMode == 0) {
							Utils.showCustomDialog(activity, getString(R.string.room_post_close_title),
									getString(R.string.room_post_close_note),getString(R.string.positive),appContext.getResources().getColor(R.color.custom_dialog_negative_btn),getString(R.string.negative),appContext.getResources().getColor(R.color.custom_dialog_positive_btn),  new DialogResultListener() {

										@Override
										public void onResult(boolean value) {
											if(value){
												sendPosterSetting();
											}

										}
									}, true);
						}
					} else {
						// Any other native code goes to the input fragment with both its pageIndex
						// and its absolute index in boxItems.
						activity.inputFragment
								.handleToolbarAction(
										boxItems.get(currentPage
												* 12
												+ position).pageIndex,
										currentPage * 12
                                        + position);
					}
				} else if (boxItems.get(
						currentPage * 12 + position).title
						.equals("Game")) {
                    // For "Game" entries the pageSize field is passed as the room action value.
                    activity.inputFragment.sendRoomAction(boxItems.get(currentPage
                            * 12 + position).pageSize);
                    if (boxItems.get(
                            currentPage * 12 + position).pageSize == 58) {

                    }
				} else if (boxItems.get(
						currentPage * 12 + position).title
						.equals("H5Page")) {
					// For "H5Page" entries the cursor field holds the link; errors while
					// formatting or showing it are printed and dropped.
					try {
						String link = boxItems.get(
								currentPage * 12 + position).cursor;
						String sendLink = Utils.formatUrl(link);
						activity.showPoster(sendLink);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	protected View createContentView() {
		return View.inflate(appContext, R.layout.show_chestbox_dialog, null);
	}

	@Override
	protected void initViews() {

		// Nothing is built until the activity has room info, because the anchor uid and the guide
		// avatar both come from it.
		if(activity.roomInfo!=null){
			pager = (ViewPager) findView(R.id.vp_show_gift_scroll);

			guideLayer = new RelativeLayout(activity);

			indicatorGroup = (RadioGroup) findView(R.id.radioGroup);
			indicatorParams = new RadioGroup.LayoutParams(
					DensityUtils.dip2px(appContext, 7),
					DensityUtils.dip2px(appContext, 7));
			indicatorParams.rightMargin = DensityUtils.dip2px(appContext, 10);

			fuid = activity.roomInfo.getAnchors().get(0).getUid();

			// Clearing first keeps a rebuild from adding every entry a second time, since
			// loadBoxItems appends.
			boxItems.clear();
			loadBoxItems();

			// Old dots are removed so buildIndicators starts from an empty group.
			indicatorGroup.removeAllViews();

			// Ceiling division: 24 entries give 2 pages, 25 give 3, and 0 give 0.
			if (boxItems.size() % 12 == 0) {
				pageCount = boxItems.size() / 12;
			} else {
				pageCount = (boxItems.size() / 12) + 1;
			}
			buildIndicators(pageCount);
			pager.setOnPageChangeListener(new PageChangeListener());
			// A new adapter is made on every rebuild and is given this fragment along with
			// boxItems.
			chestAdapter = new ChestPagerAdapter(appContext, boxItems, this);
			pager.setAdapter(chestAdapter);
			pager.setCurrentItem(currentPage);

			// The guide is shown while the stored box-guide flag is set and the user's crHours is
			// under 72; the layer gets a background at alpha 150 of 255.
			if(LoginInfoStore.getInstance().getBoxGuide()&&userInfo.getCrHours()<72){
				activity.boxGuideLayout.setVisibility(View.VISIBLE);
				activity.boxGuideLayout.setBackgroundResource(R.drawable.ll_show_box_guide_bg);
				activity.boxGuideLayout.getBackground().setAlpha(150);
				showGuide(guideLayer, activity.boxGuideLayout, 0, 48, 0, 0);
			}
		}
	}
	
	/**
	 * Public entry point that rebuilds the whole grid through initViews.
	 */
	public void refreshBoxes(){
		initViews();
	}
	/**
	 * The fields are filled before super.onCreate, so they are already set when BaseFragment's own
	 * onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = (AudioShowActivity) getActivity();
		appContext = activity.getApplicationContext();
		userInfo = AppPrefs.getUserInfo(appContext);
		settings = LoginInfoStore.getInstance();
        imageLoader = com.android.volley.toolbox.ImageLoader.getInstance(appContext);
		super.onCreate(savedInstanceState);
	}
	
    /**
     * Errors are ignored; a loaded avatar is set as a round bitmap with a 0f argument.
     */
    public class AnchorHeadListener implements com.android.volley.toolbox.ImageLoader.ImageListener{
        private ImageView imageView;
        public AnchorHeadListener(ImageView pImageView) {
            super();
            imageView=pImageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));
        }

    }
	

}
