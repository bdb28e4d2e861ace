/*
 * Shows a user's album photos as a two-column list in which each adapter row holds two square
 * picture cells, laid out one of two ways by photoType. In type 1 the first grid cell is an
 * add-photo cell, so every photo shifts one slot right. In type 2, photos fill cells directly, and
 * when the list length equals maxPhotos and hasMore is set, a prompt row leading to StorActivity
 * follows the photos. getCount writes showPrompt, which getView reads, so getView relies on
 * getCount having run first. Cell clicks open the photo; praise clicks in type 2 send a request
 * whose reply returns through the handler into onPraiseResult, which updates the item at
 * praiseIndex.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ApplyActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.StorActivity;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.StorageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 容器，用于存放图片与照片墙
 */
public class PhotoCardAdapter extends BaseAdapter {

	private UserInfo userInfo;
	private FoxMessageDao photoManager;
	private LoginInfoStore settingsManager;
	private LayoutParams firstPicParams;
	private LayoutParams secondPicParams;
	/**
	 * Only 1 and 2 are handled; any other value gives zero rows.
	 */
	private int photoType = 1;
	private Context context;
	private List<AlbumPhoto> items;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Set by the caller; together with maxPhotos, it decides whether type 2 ends with the prompt
	 * row.
	 */
	public boolean hasMore;
	/**
	 * Read once in the constructor from getThumbCount for the user stored in AppPrefs.
	 */
	int maxPhotos;// 小照片展示数量
	/**
	 * Written by getCount and read by getView for the prompt row.
	 */
	boolean showPrompt;

	private String nickname;
	private int uid;
	private int relation;
	private String avatar;
	private int gender;

	/** 是否忽略下一次的点击 */
	private boolean skipNextClick;

	/**
	 * Cells are square with width (screen width - 3*margin)/2; there are three margins because
	 * each cell has a left margin and the second also has a right one. A 720 px screen with a 10
	 * px margin gives 345 px cells.
	 */
	public PhotoCardAdapter(Context context, List<AlbumPhoto> items,
			Activity activity, int type) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		this.photoType = type;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int margin = context.getResources().getDimensionPixelOffset(
				R.dimen.album_margin);
		int width = (wm.getDefaultDisplay().getWidth() - margin * 3) / 2;

		firstPicParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		firstPicParams.width = width;
		firstPicParams.height = width;
		firstPicParams.topMargin = margin;
		firstPicParams.leftMargin = margin;

		secondPicParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		secondPicParams.width = width;
		secondPicParams.height = width;
		secondPicParams.topMargin = margin;
		secondPicParams.leftMargin = margin;
		secondPicParams.rightMargin = margin;

		photoManager = FoxMessageDao.getInstance();
		userInfo = AppPrefs.getUserInfo(context);
		settingsManager = LoginInfoStore.getInstance();
		// Uses the user read from AppPrefs, not the uid set later through setUid.
		maxPhotos = photoManager.getThumbCount(userInfo.getUserId());

	}

	public void setUid(int uid) {
		this.uid = uid;

	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;

	}

	/**
	 * Swaps the list without notifying, unlike updateItems; the caller must refresh the view.
	 */
	public void setItems(List<AlbumPhoto> newItems) {
		items = newItems;

	}

	@SuppressWarnings("rawtypes")
	public void onPraiseResult(Object... args) {
		Utils.dismissProgressDialog(context);
		int tag = (Integer) args[0];
		HashMap result = (HashMap) args[1];
		if (result != null) {
			switch (tag) {
			case 10021:

				if (result != null) {
					int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
					if (statusCode == 0) {
						String success = (String) result.get(ApiEndpoints.messageKey);
						Utils.showToast(context, success);
						items.get(praiseIndex).setActionId(1);
						 items.get(praiseIndex).setPraiseCount(items.get(praiseIndex).getPraiseCount() + 1);
						notifyDataSetChanged();
					} else {
						Utils.showToast(context, (String) result.get(ApiEndpoints.messageKey));
					}
				}
				break;
			}
		}
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void updateItems(List<AlbumPhoto> items) {
		this.items = items;

		notifyDataSetChanged();
	}

	public void setGender(int gender) {
		this.gender = gender;

	}
	public void setPhotoType(int type) {
		 this.photoType = type;

	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			if (photoType == 1) {
				// 多出一个添加照片的格子
				count = items.size() + 1;
			} else if (photoType == 2) {
				if (maxPhotos == items.size() && hasMore) {
					count = maxPhotos + 1;
					showPrompt = true;
				} else {
					count = items.size();
					showPrompt = false;
				}
			}
			if (count % 2 == 0) {
				count = count / 2;
			} else {
				count = count / 2 + 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Assigned in the constructor and used for every row inflate.
	 */
	private LayoutInflater inflater;
	/**
	 * Position of the last praised photo, set by PraiseClickListener before the request and read
	 * back by onPraiseResult.
	 */
	private int praiseIndex;

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		if (convertView != null && !(convertView instanceof RelativeLayout)) {
			holder = (PhotoViewHolder) convertView.getTag();
		} else {
			holder = new PhotoViewHolder();
			convertView = inflater.inflate(R.layout.card_lv_item, null);
			holder.firstPicContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_first_pic);
			holder.firstPicContainer.setLayoutParams(firstPicParams);
			holder.firstPhoto = (ImageView) convertView
					.findViewById(R.id.iv_card_photo1);
			holder.firstDuration = (TextView) convertView
					.findViewById(R.id.tv_first_audio_time);
			holder.firstNote = (TextView) convertView
					.findViewById(R.id.tv_note1);
			holder.firstPraiseCount = (TextView) convertView
					.findViewById(R.id.tv_first_audio_praisenum);
			holder.firstLocation = (TextView) convertView
					.findViewById(R.id.tv_first_audio_location);

			holder.secondPicContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_second_pic);
			holder.secondPicContainer.setLayoutParams(secondPicParams);
			holder.secondPhoto = (ImageView) convertView
					.findViewById(R.id.iv_card_photo2);
			holder.secondDuration = (TextView) convertView
					.findViewById(R.id.tv_second_audio_time);
			holder.secondNote = (TextView) convertView
					.findViewById(R.id.tv_note2);
			holder.secondPraiseCount = (TextView) convertView
					.findViewById(R.id.tv_first_audio_praisenum2);
			holder.secondLocation = (TextView) convertView
					.findViewById(R.id.tv_first_audio_location2);

			holder.thirdPicContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_third_pic);
			holder.fourthPicContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_four_pic);
			holder.thirdPicContainer.setVisibility(View.GONE);
			holder.fourthPicContainer.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		switch (photoType) {
		case 1:
			// In type 1, grid cell k holds photo k-1. For row 0 the test compares -1 with the size
			// and always passes, so the add cell shows even with no photos.
			if (index * 2 - 1 < items.size()) {
				// Row 0's first cell is the add-photo cell: a placeholder image, overlays hidden,
				// the praise click removed, and a click listener for position 0.
				if (index * 2 == 0) {
					imageLoader.displayImage(null, holder.firstPhoto, R.drawable.add_pic_bg);
					holder.firstDuration.setVisibility(View.GONE);
					holder.firstPhoto.setTag(R.color.transparent, null);
					holder.firstNote.setVisibility(View.GONE);
					holder.firstPraiseCount.setVisibility(View.GONE);
					holder.firstPraiseCount.setOnClickListener(null);
					holder.firstLocation.setVisibility(View.GONE);
					holder.firstPicContainer
							.setOnClickListener(new PhotoClickListener(
									index * 2));
				} else {
					// In row 2 this is photo 3, and the second cell shows photo 4.
					AlbumPhoto item = items.get(index * 2 - 1);
					imageLoader.displayImage(item.getUrl(),
							holder.firstPhoto);
					if (!TextUtils.isEmpty(item.getAudioUrl())) {
						holder.firstDuration.setVisibility(View.VISIBLE);
						holder.firstDuration.setText(item.getDuration()
								+ "\"");
					} else {
						holder.firstDuration.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.getNote())) {
						holder.firstNote.setVisibility(View.VISIBLE);
						holder.firstNote.setText(item
								.getDisplayNote());
					} else {
						holder.firstNote.setVisibility(View.GONE);
					}
					// The praise count is always visible; a zero count shows as 0.
					if (item.getPraiseCount() > 0) {
						holder.firstPraiseCount.setVisibility(View.VISIBLE);
						holder.firstPraiseCount.setText(""
								+ item.getPraiseCount());
					} else {
						holder.firstPraiseCount.setVisibility(View.VISIBLE);
						holder.firstPraiseCount.setText("0");
					}
					// A location equal to the text "null" is treated as missing, like an empty
					// one.
					if (TextUtils.isEmpty(item.getLocation())
							|| "null".equals(item.getLocation())) {
						holder.firstLocation.setVisibility(View.GONE);
						holder.firstLocation.setText("");
					} else {
						holder.firstLocation.setVisibility(View.VISIBLE);
						holder.firstLocation.setText(""
								+ item.getLocation());
					}
					holder.firstPicContainer.setVisibility(View.VISIBLE);
					holder.firstPicContainer
							.setOnClickListener(new PhotoClickListener(
									index * 2 - 1));
					holder.firstPraiseCount
							.setOnClickListener(new PraiseClickListener(
									index * 2 - 1));
				}
			} else {
				holder.firstPicContainer.setVisibility(View.GONE);
			}

			// The second cell in type 1 shows photo index*2, so row 0 shows photo 0 beside the add
			// cell.
			if (index * 2 < items.size()) {
				AlbumPhoto item = items.get(index * 2);
				holder.secondPicContainer
						.setOnClickListener(new PhotoClickListener(index * 2));
				holder.secondPicContainer.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getUrl(),
						holder.secondPhoto);
				if (!TextUtils.isEmpty(item.getAudioUrl())) {
					holder.secondDuration.setVisibility(View.VISIBLE);
					holder.secondDuration.setText(item.getDuration()
							+ "\"");
				} else {
					holder.secondDuration.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(item.getNote())) {
					holder.secondNote.setVisibility(View.VISIBLE);
					holder.secondNote.setText(item.getDisplayNote());
				} else {
					holder.secondNote.setVisibility(View.GONE);
				}
				if ((TextUtils.isEmpty(item.getLocation()))
						|| "null".equals(item.getLocation())) {
					holder.secondLocation.setVisibility(View.GONE);
					holder.secondLocation.setText("");
				} else {
					holder.secondLocation.setVisibility(View.VISIBLE);
					holder.secondLocation.setText(item.getLocation());
				}
				if (item.getPraiseCount() > 0) {
					holder.secondPraiseCount.setVisibility(View.VISIBLE);
					holder.secondPraiseCount.setText(""
							+ item.getPraiseCount());
				} else {
					holder.secondPraiseCount.setVisibility(View.VISIBLE);
					holder.secondPraiseCount.setText("0");
				}
				holder.secondPraiseCount
						.setOnClickListener(new PraiseClickListener(index * 2));
			} else {
				holder.secondPicContainer.setVisibility(View.GONE);
			}

			break;
		case 2:
			// The prompt row replaces the recycled view with a freshly inflated layout. It is used
			// when showPrompt is set and the row's first cell number equals maxPhotos, for example
			// row 3 when maxPhotos is 6. Its text comes from getPrivilegePrompt for the gender and
			// the stored user's level, and tapping it opens StorActivity with enter_vip set.
			if (index * 2 == maxPhotos && showPrompt) {
				RelativeLayout layout = (RelativeLayout) View.inflate(context,
						R.layout.card_small_photo_prompt, null);
				TextView textView = (TextView) layout
						.findViewById(R.id.tv_card_small_photo_prompt);
				String prompt = photoManager.getPrivilegePrompt(
						ProfileConstants.smallPhotoPromptKey, gender,
						userInfo.getLevel(), "0");
				textView.setText(prompt);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					     context.startActivity(new Intent(context, StorActivity.class).putExtra("enter_vip", true));

					}
				});
				convertView = layout;

			} else {
				// Type 2 maps cells straight to photos: row r shows photos 2r and 2r+1, and a
				// missing photo hides its cell.
				if (index * 2 < items.size()) {
					AlbumPhoto item = items.get(index * 2);
					holder.firstPicContainer.setVisibility(View.VISIBLE);
					 imageLoader.displayImage(item.getUrl(), holder.firstPhoto);
					if (!TextUtils.isEmpty(item.getAudioUrl())) {
						holder.firstDuration.setVisibility(View.VISIBLE);
						holder.firstDuration.setText(item.getDuration() + "\"");
					} else {
						holder.firstDuration.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.getNote())) {
						holder.firstNote.setVisibility(View.VISIBLE);
						holder.firstNote.setText(item.getDisplayNote());
					} else {
						holder.firstNote.setVisibility(View.GONE);
					}
					holder.firstLocation.setTextColor(Color.RED);
					if (!TextUtils.isEmpty(item.getLocation()) && !"null".equals(item.getLocation())) {
						holder.firstLocation.setVisibility(View.VISIBLE);
						holder.firstLocation.setText(item.getLocation());
					} else {
						holder.firstLocation.setVisibility(View.GONE);
						holder.firstLocation.setText("");
					}
					if (item.getPraiseCount() > 0) {
						holder.firstPraiseCount.setVisibility(View.VISIBLE);
						holder.firstPraiseCount.setText("" + item.getPraiseCount());
					} else {
						holder.firstPraiseCount.setVisibility(View.VISIBLE);
						holder.firstPraiseCount.setText("0");
					}
					holder.firstPicContainer
							.setOnClickListener(new PhotoClickListener(index * 2));
					holder.firstPraiseCount
							.setOnClickListener(new PraiseClickListener(index * 2));
				} else {
					holder.firstPicContainer.setVisibility(View.GONE);
				}

				if (index * 2 + 1 < items.size()) {
					AlbumPhoto item = items.get(index * 2 + 1);
					holder.secondPicContainer
							.setOnClickListener(new PhotoClickListener(index * 2 + 1));
					holder.secondPicContainer.setVisibility(View.VISIBLE);
					 imageLoader.displayImage(item.getUrl(), holder.secondPhoto);
					if (!TextUtils.isEmpty(item.getAudioUrl())) {
						holder.secondDuration.setVisibility(View.VISIBLE);
						holder.secondDuration.setText(item.getDuration() + "\"");
					} else {
						holder.secondDuration.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.getNote())) {
						holder.secondNote.setVisibility(View.VISIBLE);
						holder.secondNote.setText(item.getDisplayNote());
					} else {
						holder.secondNote.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(item.getLocation()) && !"null".equals(item.getLocation())) {
						holder.secondLocation.setVisibility(View.VISIBLE);
						holder.secondLocation.setText(item.getLocation());
					} else {
						holder.secondLocation.setVisibility(View.GONE);
						holder.secondLocation.setText("");
					}
					if (item.getPraiseCount()> 0) {
						holder.secondPraiseCount.setVisibility(View.VISIBLE);
						holder.secondPraiseCount.setText("" + item.getPraiseCount());
					} else {
						holder.secondPraiseCount.setVisibility(View.VISIBLE);
						holder.secondPraiseCount.setText("0");
					}
					holder.secondPraiseCount
							.setOnClickListener(new PraiseClickListener(index * 2 + 1));
				} else {
					holder.secondPicContainer.setVisibility(View.GONE);
				}
			}
			break;
		}
		return convertView;
	}

	private class PhotoViewHolder {

		FrameLayout firstPicContainer;
		FrameLayout secondPicContainer;
		FrameLayout thirdPicContainer;
		FrameLayout fourthPicContainer;

		ImageView firstPhoto;
		ImageView secondPhoto;

		TextView firstDuration;
		TextView secondDuration;

		TextView firstNote;// 照片心情
		TextView secondNote;

		TextView firstPraiseCount;
		TextView secondPraiseCount;

		TextView firstLocation;
		TextView secondLocation;

	}

	/**
	 * Acts only in type 2; in type 1 a praise tap does nothing. It stores the position in
	 * praiseIndex and sends a request tagged 10021 with the photo id and type praisephoto. The
	 * request is queued through the host, which must be a BaseActivity, with the adapter's
	 * handler, and the progress dialog it shows is dismissed in onPraiseResult.
	 */
	private class PraiseClickListener implements OnClickListener {
		private int position;

		public PraiseClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (photoType == 2) {
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("pid", items.get(position).getPhotoId());
				praiseIndex = position;
				params.put("type", "praisephoto");
				ServiceRequest task = new ServiceRequest(10021, params);
				((BaseActivity) activity).addTask(task, context, handler);
				Utils.showProgressDialog(context);
			}

		}
	}

	/**
	 * Opens the photo at its stored position. The position is a photo index, except that in type 1
	 * position 0 also stands for the add cell.
	 */
	private class PhotoClickListener implements OnClickListener {
		private int position;

		public PhotoClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A set skipNextClick swallows exactly one click and is then reset.
			if (skipNextClick) {
				skipNextClick = false;
				return;
			}

			// 类型1的第一个格子是添加照片按钮
			if (position == 0 && photoType == 1
					&& v.getId() == R.id.fl_first_pic) {
				// The host is matched by its simple class name. In ApplyActivity with 12 photos,
				// the add cell opens the photo dialog for photo 0 instead of adding one. Elsewhere
				// it starts TakePictureActivity, or shows a toast when isSdCardMounted is false.
				if ("ApplyActivity".equals(activity.getClass().getSimpleName())
						&& items.size() == 12) {
					ApplyActivity applyActivity = (ApplyActivity) activity;
					applyActivity.setSelectedPhoto(items.get(position));
					applyActivity.showPhotoDialog(position);
				} else {
					if (StorageUtil.isSdCardMounted()) {
						Intent intent = new Intent(activity,
								TakePictureActivity.class);
						activity.startActivity(intent);
					} else {
						Utils.showToast(activity, "没有SD卡");
					}
				}
			} else {
				// Row 0's second cell also carries position 0, but its id is fl_second_pic, so it
				// lands here and opens photo 0. Outside ApplyActivity, PhotoScrollActivity is
				// started for result with request code 11, given the photo type under two keys and
				// the profile fields set through the setters.
				if ("ApplyActivity"
						.equals(activity.getClass().getSimpleName())) {
					ApplyActivity applyActivity = (ApplyActivity) activity;
					applyActivity.setSelectedPhoto(items.get(position));
					applyActivity.showPhotoDialog(position);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, PhotoScrollActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("phototype", photoType);
					intent.putExtra("relation", relation);
					intent.putExtra("fnickname", nickname);
					intent.putExtra("fuid", uid);
					intent.putExtra("favatar", avatar);
					intent.putExtra("gender", gender);
					intent.putExtra("currentType",photoType);
					activity.startActivityForResult(intent, 11);
				}
			}
		}
	}

	/**
	 * Built with the looper of the thread that creates the adapter, and forwards what and obj to
	 * onPraiseResult; arg1 is passed along but not read there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler != null) {
				int tag = msg.what;
				onPraiseResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};

}
