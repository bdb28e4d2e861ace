/*
 * Shows one photo as a page of the pager in the hosting scroll activity. The photo, its type, the
 * owner's fuid and gender, and the page index are read from the arguments. When the page is built
 * it loads a small preview and the big image. For the page shown at that moment, it first checks
 * the photo type and the user's VIP state, and may show a prompt instead of loading. A loaded big
 * image can trigger incrementVipNumInfo on the shared charge manager. The page also acts as the
 * pager's page-change listener, pointing the activity at the selected page's zoom view, and a
 * single tap toggles the activity's navigation.
 */
package com.alsania.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.UserInfo;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;

public class PhotoPageFragment extends Fragment implements
		ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

	private AlbumPhoto photo;
	private ImageViewTouch bigImageView;
	private NetworkImageView smallImageView;
	private TextView hintText;
	private ImageLoader imageLoader;
	private int photoType;
	// 大图加载成功后是否增加浏览数
	private boolean reportView;
	// 当前用户的id，增加浏览数时使用
	private int currentIndex;
	private int fuid, gender;
	private int index;
	private FoxMessageDao chargeManager;
	private PhotoScrollActivity scrollActivity;
	private UserInfo currentUser;
	private LoginInfoStore levelManager;
	private ViewPager pager;
	
	public static PhotoPageFragment newInstance(Bundle args) {
		// The caller's bundle is copied, so later changes the caller makes to it do not reach this
		// page.
		Bundle copy = new Bundle(args);
		PhotoPageFragment fragment = new PhotoPageFragment();
		fragment.setArguments(copy);
		return fragment;
	}

	private void loadSmallImage() {
		if (photo != null && photo.getUrl() != null) {
			smallImageView.setImageUrl(photo.getUrl(), imageLoader);
		}
	}

	/**
	 * Both values are kept for imageListener. The first is passed on to incrementVipNumInfo, and
	 * the second decides whether that call is made at all. Callers pass the current user's id as
	 * the first value.
	 */
	private void loadImage(int currentIndex, boolean reportView) {
		this.currentIndex = currentIndex;
		this.reportView = reportView;
		if (photo != null && photo.getBigUrl() != null) {
			bigImageView.setImageUrl(photo.getBigUrl(), imageLoader,
					imageListener);
		}
	}

	/**
	 * 页面被选择的时候更新当前图片并检查查看权限
	 */
	@Override
	public void onPageSelected(int position) {
		// The pager keeps one listener, so the page holding it hands the selection on to the
		// selected page, which becomes the activity's photoView.
		PhotoPageFragment page = (PhotoPageFragment) pager.getAdapter().instantiateItem(pager, position);
		if (page != this) {
			page.onPageSelected(position);
			return;
		}
		// The activity's photoView and currentIndex, and its three refresh calls, are handled
		// first, so they follow the selected page even when a prompt is shown below.
		this.scrollActivity.photoView = bigImageView;//赋值当前view
		this.scrollActivity.currentIndex = position ;
		this.scrollActivity.checkCurrentPhoto();
		this.scrollActivity.refreshPhotoInfo();
		this.scrollActivity.updateCounts();
		// 自己的照片可免费查看
		boolean isSelfPhoto = photoType == 1;
		// This leaves isSelfPhoto true when photoType is 1 or 4.
		isSelfPhoto = isSelfPhoto ? isSelfPhoto : photoType == 4;
		// 是否VIP
		boolean vip = chargeManager.hasVipQuota(currentUser.getUserId());
		boolean visible = chargeManager.checkVipLimit("2",
				currentUser.getUserId(), fuid);
		// 如果查看其他用户的照片则进行相应的判断
		if (!isSelfPhoto) {
			// Unlike onCreateView, this path only shows prompts; it never loads the image or
			// counts a view.
			if (vip) { // 如果是VIP再判断是否已经到次数
				if (visible) {
					// 可查看，无需提示
				} else {
					// Prompt 114 uses the gender from the arguments for types 2 and 5, and the
					// photo's own gender for type 3. Any other type shows nothing.
					if (photoType == 2
							|| photoType == 5) {
						Utils.showPromptDialog(getActivity(),
								chargeManager.getPrivilegePrompt(
										114,
										gender, currentUser.getGender(), "0"),
								getString(R.string.this_may_have), null);
					} else if (photoType == 3) {
						Utils.showPromptDialog(getActivity(),
								chargeManager.getPrivilegePrompt(
										114,
										photo.getGender(),
										currentUser.getGender(), "0"),
								getString(R.string.this_may_have), null);
					}
				}
			} else { // 如果不是VIP，则提示升级VIP
				Utils.showPromptDialog(
						getActivity(),
						chargeManager.getPrivilegePrompt(
								110,
								0,
								currentUser.getGender(),
								levelManager.getVip()
										+ ""), getString(R.string.happy_upgrad),
						null);
			}

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			this.photo = (AlbumPhoto) arg.getSerializable("photo");
			this.photoType = arg.getInt("photoType");
			this.fuid = arg.getInt("fuid");
			this.gender = arg.getInt("gender");
			this.index = arg.getInt("index");
		}
		scrollActivity = (PhotoScrollActivity) getActivity();
		imageLoader = ImageLoader.getInstance(scrollActivity);
		chargeManager = FoxMessageDao.getInstance();
		currentUser = AppPrefs.getUserInfo(getActivity());
		levelManager = LoginInfoStore.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.bigphoto, null);
		bigImageView = (ImageViewTouch) contentView
				.findViewById(R.id.iv_big_photo);
		smallImageView = (NetworkImageView) contentView
				.findViewById(R.id.iv_small_photo);
		hintText = (TextView) contentView.findViewById(R.id.tv_big_photo);
		bigImageView.setSingleTapListener(this);
		// The container is taken to be the pager that hosts this page.
		pager = (ViewPager) container;
		// setOnPageChangeListener keeps one listener: the page whose view was created last.
		pager.setOnPageChangeListener(this);
		// Only the page that is the current item when it is built goes through the checks.
		// Neighbouring pages load without counting, so a view is counted only for a page that was
		// current at build time.
		if (index == pager.getCurrentItem()) {
			// 自己的照片可免费查看
			boolean isSelfPhoto = photoType == 1;
			isSelfPhoto = isSelfPhoto ? isSelfPhoto : photoType == 4;
			// 是否VIP
			boolean vip = chargeManager.hasVipQuota(currentUser.getUserId());
			boolean visible = chargeManager.checkVipLimit("2",
					currentUser.getUserId(), fuid);
			if (isSelfPhoto) { // 如果是自己的相册，则直接查看，不计数
				loadSmallImage();
				loadImage(currentUser.getUserId(), false);
			} else { // 如果查看其他用户的照片则进行相应的判断
				// A VIP within the limit loads the image with counting on. In both prompt branches
				// nothing is loaded, so the page stays empty.
				if (vip) { // 如果是VIP再判断是否已经到次数
					if (visible) {
						loadSmallImage();
						loadImage(currentUser.getUserId(), true);
					} else {
						if (photoType == 2
								|| photoType == 5) {
							Utils.showPromptDialog(getActivity(),
									chargeManager.getPrivilegePrompt(
											114,
											gender, currentUser.getGender(), "0"),
									getString(R.string.this_may_have), null);
						} else if (photoType == 3) {
							Utils.showPromptDialog(getActivity(),
									chargeManager.getPrivilegePrompt(
											114,
											photo.getGender(),
											currentUser.getGender(), "0"),
									getString(R.string.this_may_have), null);
						}
					}
				} else { // 如果不是VIP，则提示升级VIP
					Utils.showPromptDialog(
							getActivity(),
							chargeManager.getPrivilegePrompt(
									110,
									0,
									currentUser.getGender(),
									levelManager.getVip()
											+ ""), getString(R.string.happy_upgrad),
							null);
				}

			}
		}else{
			loadSmallImage();
			loadImage(currentUser.getUserId(), false);
		}
		// Binds the activity's photoView to this page when this photo sits at the activity's
		// currentIndex in the shared photo list.
		if (this.scrollActivity.photos.indexOf(this.photo) == this.scrollActivity.currentIndex) {
			this.scrollActivity.photoView = bigImageView;
		}
		return contentView;
	}

	private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hintText.setText(R.string.big_img_load_fail);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			bigImageView.setImageBitmap(response.getBitmap());
			Animation animation = AnimationUtils.loadAnimation(
					ShowSelfApp.getInstance(), R.anim.scale);
			bigImageView.startAnimation(animation);
			hintText.setVisibility(View.GONE);
			smallImageView.setVisibility(View.GONE);
			bigImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// reportView is true only for the current page showing another user's photo, when the
			// VIP check passed. Only then is incrementVipNumInfo called, with the stored user id
			// and the photo owner's id.
			if (reportView) {
				// add charge item
				chargeManager.incrementVipNumInfo(currentIndex,
						photo.getUserId(), "2");
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logInfo("Fragment", "onDestroy");
		// Both views drop their bitmaps when the page is destroyed.
		bigImageView.setImageBitmap(null);
		smallImageView.setImageBitmap(null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DebugLog.logInfo("Fragment", "onLowMemory");
		// System.gc only asks the runtime to collect; the collection is not guaranteed to run.
		System.gc();
	}

	@Override
	public void onSingleTapConfirmed() {
		// A tap toggles the activity's navigation instead of closing anything, unlike the
		// single-photo dialog.
		this.scrollActivity.toggleNavigation();
	}

}
