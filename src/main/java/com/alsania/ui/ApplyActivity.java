/*
 * Lets the user apply to an activity by writing a declaration of up to 50 characters, attaching
 * photos and videos, and then submitting their ids. Photos arrive in three ways: from
 * onActivityResult (gallery request 11 or camera request 22), which queues an upload, from the
 * audio-upload broadcast, which starts UploadService, or from a photo broadcast handled by the
 * inner receiver. Videos arrive only as MediaInfo broadcasts. The shared actionType field records
 * which request is pending, so refresh knows whether to append a photo, drop selectedPhoto, or
 * close the screen with result 101. The photos and mediaItems lists are passed to their adapters,
 * and each change to a list is followed by a refresh of its adapter.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.PhotoGridAdapter;
import com.alsania.adapter.VideoGridAdapter;
import com.alsania.model.ActivityDetail;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UploadService;
import com.alsania.ui.takepicture.PictrueUploadActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Copied from the stored user at the end of init.
	 */
	private int userId;
	/**
	 * Read from the "aid" extra, and 0 when the extra is absent; it is sent with every upload and
	 * with the final submission.
	 */
	private int activityId;
	private UserInfo userInfo;
	/**
	 * Its hasPhoto and hasVideo flags (1 means enabled), minimum counts and maximums control both
	 * list visibility in init and the checks in submitActivity. init reads it without a null
	 * check, so the launching intent must supply it.
	 */
	private ActivityDetail activityInfo;
	private EditText descriptionEdit;
	private Button applyButton;
	private TextView countText;
	private Button backButton;
	private PhotoGridAdapter photoAdapter;
	/**
	 * The same list object is given to PhotoGridAdapter and ItemCache, and each change to it is
	 * followed by setPhotos.
	 */
	private ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
	private ListView photoList;
	private ListView videoList;
	/**
	 * Set from outside through setSelectedPhoto; it is used by the view and delete dialog actions
	 * and removed from photos after a successful delete.
	 */
	private AlbumPhoto selectedPhoto;
	private VideoGridAdapter mediaAdapter;
	BaseDialog photoDialog;
	private ApplyReceiver receiver;
	// 1：添加照片
	// 2：删除照片
	// 3：提交请求
	// 0：无动作
	private int actionType = 0;

	/**
	 * Together with tags and note, this holds metadata from the last audio upload, which is
	 * applied to the next photo added in refresh or by the photo broadcast.
	 */
	private int duration;
	private String tags;
	private String note;
	/**
	 * Videos reported by broadcasts, whose ids are joined into "mids" on submit.
	 */
	private ArrayList<MediaInfo> mediaItems = new ArrayList<MediaInfo>();
	/**
	 * Counts the remaining characters down from 50 and trims anything typed beyond the limit.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence charSequence;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can test its length.
			charSequence = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, 42 characters shows 8; a paste that goes past 50 shows a negative
			// number until the trim below runs.
			int sum = 50 - s.length();
			countText.setText("" + sum);
			editStart = descriptionEdit.getSelectionStart();
			editEnd = descriptionEdit.getSelectionEnd();
			// Past 50, it deletes from one character before the selection start up to the
			// selection end, which removes the character just typed. It then re-sets the text and
			// puts the cursor back at the old selection end; setText fires this watcher again, and
			// that pass stops once the length is within 50.
			if (charSequence.length() > 50) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editEnd;
				descriptionEdit.setText(s);
				descriptionEdit.setSelection(tempSelection);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityId = getIntent().getIntExtra("aid", 0);
		activityInfo = (ActivityDetail) getIntent().getSerializableExtra(
				"activityInfo");
		setContentView(R.layout.activity_apply);
		userInfo = AppPrefs.getUserInfo(ApplyActivity.this);
		// Registers the photo list with ItemCache up front; the type-800 removal broadcast
		// registers it again after a photo is removed.
		ItemCache.setItems(photos);
		// Each action here must match a string that onReceive compares against, or its broadcasts
		// are dropped.
		IntentFilter intentFilter = new IntentFilter(
				"com.haixiu.updata.activity");
		intentFilter.addAction("applyAction_lehai");
		intentFilter.addAction("activity_notify_lehai");
		receiver = new ApplyReceiver();
		// Not exported, so that only this app's own broadcasts start an upload from here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		// Must run after setContentView and after activityInfo has been read.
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

	/**
	 * Sets actionType to 1 and clears duration, tags and note before reading the bundle, so an
	 * earlier upload's values never carry over; with no extras it returns after clearing.
	 * Otherwise it copies the extras into an AUDIO intent for UploadService under the new keys
	 * aid, duration, shareTo, tags, note, audiopath and phontPath.
	 */
	private void startAudioUpload(Intent intent) {
		actionType = 1;
		String audioPath = null;
		String picPath = null;
		duration = 0;
		tags = null;
		note = null;
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		if (bundle.containsKey("auidoPath"))
			audioPath = bundle.getString("auidoPath");
		if (bundle.containsKey("picPath"))
			picPath = bundle.getString("picPath");
		if (bundle.containsKey("allTime"))
			duration = bundle.getInt("allTime");
		if (bundle.containsKey("mTag"))
			tags = bundle.getString("mTag");
		ArrayList share = null;
		if (bundle.containsKey("share"))
			share = (ArrayList) bundle
					.getSerializable("share");
		if (bundle.containsKey("et_picture_discrible"))
			note = bundle.getString("et_picture_discrible");
		DebugLog.logDebug("newVideo", "audioPath = " + audioPath + "picPath = "
				+ picPath);
		Intent i = new Intent(this, UploadService.class);
		i.setAction("com.alsania.upload.AUDIO");
		Bundle b = new Bundle();
		b.putInt("aid", activityId);
		b.putInt("duration", duration);
		// shareTo is added only for a non-empty list, so the service sees either a populated list
		// or no key at all.
		if (share != null && !share.isEmpty()) {
			b.putSerializable("shareTo", share);
		}
		b.putString("tags", tags);
		b.putString("note", note);
		b.putString("audiopath", audioPath);
		b.putString("phontPath", picPath);
		i.putExtras(b);
		startService(i);
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
		if (data != null) {
			int statuscode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			if (statuscode == 0) {
				if (actionType == 1) {
					// For an add, the result carries the uploaded photo, which takes the metadata
					// saved by startAudioUpload.
					AlbumPhoto photo = (AlbumPhoto) data.get("photo");
					photo.setDuration(duration);
					if (tags != null) {
						photo.setTags(tags);
					}
					if (note != null) {
						photo.setNote(note);
					}
					photos.add(photo);
					photoAdapter.setPhotos(photos);
				} else if (actionType == 2) {
					photos.remove(selectedPhoto);
					photoAdapter.setPhotos(photos);
				} else if (actionType == 3) {
					Intent intent = new Intent();
					// Result code 101 tells the caller that the application was sent.
					setResult(101, intent);
					this.finish();
				}
			} else {
				actionType = 0;
				String message = (String) data.get(ApiEndpoints.messageKey);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
		RequestDispatcher.unregisterActivity(this);
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		applyButton = (Button) findViewById(R.id.btn_activity_apply);
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.apply_activity);
	}

	/**
	 * Checks run in order: empty text, more than 50 characters, too few videos (only when hasVideo
	 * is 1), and too few photos (only when hasPhoto is 1). The first failing check shows a toast
	 * and nothing is sent.
	 */
	private void submitActivity() {
		String description = descriptionEdit.getText().toString();
		if (TextUtils.isEmpty(description)) {
			Utils.showToast(this, R.string.input_activity_text);
		} else if (description.length() > 50) {
			Utils.showToast(this, R.string.activity_text_alert);
		}
		else if(activityInfo.hasVideo==1&&mediaItems.size()<activityInfo.minVideoNum){
			Utils.showToast(this,getString(R.string.activity_text_alert3)+activityInfo.minVideoNum+getString(R.string.upload_media_media));
		}
		else if (activityInfo.hasPhoto==1&&photos.size() < activityInfo.minPhotoNum) {
			Utils.showToast(this,getString(R.string.activity_text_alert3)+activityInfo.minPhotoNum+"图片");
		}else {
			// Ids are joined with commas in list order; for example, photo ids 5, 9 and 12 give
			// "5,9,12", and an empty list gives "".
			StringBuilder photoIds = new StringBuilder();
			for (int i = 0; i < photos.size(); i++) {
				if (i == 0) {
					photoIds.append(photos.get(i).getPhotoId() + "");
				} else {
					photoIds.append("," + photos.get(i).getPhotoId());
				}
			}
			StringBuilder mediaIds = new StringBuilder();
			for (int i = 0; i < mediaItems.size(); i++) {
				if (i == 0) {
					mediaIds.append(mediaItems.get(i).getMediaId() + "");
				} else {
					mediaIds.append("," + mediaItems.get(i).getMediaId());
				}
			}
			String pids = photoIds.toString();
			String mids = mediaIds.toString();
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("aid", activityId);
			params.put("pids", pids);
			params.put("mids", mids);
			params.put("declaration", description);
			ServiceRequest request = new ServiceRequest(10047, params);
			addTask(request, this);
			// Marks the pending request as the submission, so a successful refresh finishes the
			// screen.
			actionType = 3;
			Utils.showProgressDialog(this);
		}
	}

	/**
	 * Requires selectedPhoto to be set; onClick sets actionType to 2 before calling this, so
	 * refresh removes the photo on success.
	 */
	public void deleteActivityPhoto() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("pid", selectedPhoto.getPhotoId());
		params.put("type", "delete_act_image");
		ServiceRequest request = new ServiceRequest(10021, params);
		addTask(request, this);
		Utils.showProgressDialog(this);
	}

	/**
	 * Saves the index for the full-screen viewer and reuses a two-button dialog layout: the first
	 * button views the photo, the second deletes it, and the extra "all" button is hidden. Every
	 * click goes to onClick.
	 */
	public void showPhotoDialog(int index) {
		selectedIndex = index;
		View photoView = LayoutInflater.from(this).inflate(
				R.layout.sex_selecte_dialog, null);
		TextView tvTitle = (TextView) photoView.findViewById(R.id.tv_title);// 标题
		tvTitle.setText(R.string.change_please);
		Button bt_male = (Button) photoView.findViewById(R.id.bt_men);
		bt_male.setText(R.string.watch_big_photo);
		Button bt_female = (Button) photoView.findViewById(R.id.bt_women);
		bt_female.setText(R.string.menu_delete);
		Button bt_cancle = (Button) photoView.findViewById(R.id.bt_cancle);// 取消
		photoView.findViewById(R.id.bt_all).setVisibility(View.GONE);
		bt_male.setOnClickListener(this);
		bt_female.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		photoDialog = new BaseDialog();
		photoDialog.setCancelable(true);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.showDialog(ApplyActivity.this, photoView, 1.0F, Gravity.BOTTOM);
	}

	public void setSelectedPhoto(AlbumPhoto photo) {
		selectedPhoto = photo;
	}

	private int selectedIndex;

	@Override
	public void init() {
		bindViews();
		countText = (TextView) findViewById(R.id.tv_num);
		countText.setText("50");
		descriptionEdit = (EditText) findViewById(R.id.ed_des);
		descriptionEdit.addTextChangedListener(textWatcher);
		photoList = (ListView) findViewById(R.id.lv_activity_apply_photos);
		videoList = (ListView) findViewById(R.id.lv_video);
		
		if (activityInfo.hasPhoto == 1) {
			photoList.setVisibility(View.VISIBLE);
		} else {
			photoList.setVisibility(View.GONE);
		}
		
		if (activityInfo.hasVideo == 1) {
			videoList.setVisibility(View.VISIBLE);
		} else {
			videoList.setVisibility(View.GONE);
		}
		
		backButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		photoAdapter = new PhotoGridAdapter(this, photos, this, 1, activityInfo.maxPhotoNum);
		mediaAdapter = new VideoGridAdapter(this, mediaItems, 1, activityId, activityInfo.maxVideoDuration, activityInfo.maxVideoNum);
		
		// This local shadows the userInfo field and is built from the stored user to be shown by
		// the video adapter.
		UserPageInfo userInfo = new UserPageInfo();
		userInfo.setRoomId(this.userInfo.getUserId());
		userInfo.setNickname(this.userInfo.getNickname());
		userInfo.setAvatar(this.userInfo.getAvatar());
		mediaAdapter.setShowData(userInfo);
		photoList.setAdapter(photoAdapter);
		videoList.setAdapter(mediaAdapter);
		userId = this.userInfo.getUserId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		actionType = 1;
		PhotoUtils.clearPhotoCache();
		boolean noError = true;
		try {
			if (resultCode == Activity.RESULT_OK && requestCode == 11) {
				Uri selectedImage = data.getData();
				// A gallery result without a URI shows a toast and queues nothing.
				if (selectedImage == null) {
					Utils.showToast(getApplicationContext(),R.string.network_get_photo_fail);
					return;
				}
				String newPhotoPath = PhotoUtils.getPhotoPath(selectedImage,
						this);
				int angle = -1;
				File file = PhotoUtils.saveRotatedPhoto(this, newPhotoPath,
						angle);
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("aid", activityId);
				params.put("imagePath", file.getPath());
				ServiceRequest request;

				request = new ServiceRequest(10045, params);
				addTask(request, getApplicationContext());
				Utils.showProgressDialog(this);
				noError = false;
			}
		} catch (Exception e) {
			noError = true;
		}
		try {
			if (noError && resultCode == Activity.RESULT_OK && requestCode == 22) {
				try {
					File file = new File(Environment.getExternalStorageDirectory(), "temp");
					String newPhotoPath = file.getAbsolutePath();
					int angle = -1;
					file = PhotoUtils.saveRotatedPhoto(this,
							newPhotoPath, angle);
					HashMap<Object, Object> params = new HashMap<Object, Object>();
					params.put("aid", activityId);
					params.put("imagePath", file.getPath());
					ServiceRequest request;
					request = new ServiceRequest(10045, params);
					addTask(request, getApplicationContext());
					Utils.showProgressDialog(this);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_activity_apply:
			submitActivity();
			break;
		case R.id.bt_men:
			// Opens the full-screen viewer at the index saved by showPhotoDialog.
			Intent intent = new Intent();
			intent.setClass(ApplyActivity.this, PhotoScrollActivity.class);
			intent.putExtra("index", selectedIndex);
			intent.putExtra("phototype", 4);
			intent.putExtra("relation", 0);
			intent.putExtra("gender", userInfo.getGender());
			intent.putExtra("fnickname", selectedPhoto.getNickname());
			startActivity(intent);
			photoDialog.dismiss();
			break;
		case R.id.bt_women:
			actionType = 2;
			deleteActivityPhoto();
			photoDialog.dismiss();
			break;
		case R.id.bt_cancle:
			photoDialog.dismiss();
			break;
		}
	}

	/**
	 * On the update action, type 0 adds a MediaInfo, type 800 removes the photo at "index", and
	 * any other type removes a MediaInfo. An extra of the wrong class is ignored.
	 */
	private class ApplyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.haixiu.updata.activity".equals(action)) {
				if (intent.getIntExtra("type", 0) == 0) {
					Object extra = intent.getSerializableExtra("MediaInfo");
					if (!(extra instanceof MediaInfo)) {
						return;
					}
					MediaInfo media = (MediaInfo) extra;
					mediaItems.add(media);
					mediaAdapter.setItems(mediaItems);
				}else if(intent.getIntExtra("type", 0) == 800){
					int index= intent.getIntExtra("index", -1);
					// Ignores a missing index (which defaults to -1) or one past the end of the
					// list.
					if(index >= 0 && index < photos.size()){
						photos.remove(index);
						ItemCache.setItems(photos);
						photoAdapter.setPhotos(photos);
					}
				} else {
					Object extra = intent.getSerializableExtra("MediaInfo");
					if (!(extra instanceof MediaInfo)) {
						return;
					}
					MediaInfo media = (MediaInfo) extra;
					// Removes the first entry equal to the received MediaInfo; if none is equal,
					// the list is unchanged.
					mediaItems.remove(media);
					mediaAdapter.setItems(mediaItems);
				}
			} else if (PictrueUploadActivity.broadcastAction.equals(action)) {
				startAudioUpload(intent);
			} else if ("activity_notify_lehai".equals(action)) {
				// Adds the photo directly with the current metadata, without using or changing
				// actionType.
				Object extra = intent.getSerializableExtra("photo");
				if (!(extra instanceof AlbumPhoto)) {
					return;
				}
				AlbumPhoto photo = (AlbumPhoto) extra;
				photo.setDuration(duration);
				if (tags != null) {
					photo.setTags(tags);
				}
				if (note != null) {
					photo.setNote(note);
				}
				photos.add(photo);
				photoAdapter.setPhotos(photos);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters here because registration happens in onCreate; the receiver must not outlive
		// the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
