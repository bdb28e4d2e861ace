/*
 * Takes a recorded video passed in by the launching intent (media path, duration, cover path and
 * thumbnail) and lets the user pick one tag, write a description of up to 50 characters and choose
 * share targets before starting an upload service. onCreate reads the intent extras and the tag
 * list, then calls init to build the views, the tag grid and the share icons. The publish button
 * gathers the selected tag and share targets into a confirm dialog, whose positive button starts
 * UploadMediaService when aid is 0 and UploadService otherwise. Back or the left button asks
 * first, then deletes the cover and media files. Fields url, bigmap, sel, aid and time are shared
 * state read at upload time, and onActivityResult may replace bigmap with a newly taken or picked
 * photo.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.LabelAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.database.MediaDatabase;
import com.alsania.model.ChoiceItem;
import com.alsania.model.MediaRecord;
import com.alsania.model.UserInfo;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboConfig;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.share.ShareCompletion;
import com.alsania.service.UploadMediaService;
import com.alsania.service.UploadService;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.alsania.view.MyGridVeiw;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布视频活动
 */
public class PutvideoActivity extends BaseActivity implements View.OnClickListener, ShareCompletion,LoginListener {
	private LinearLayout layout_putvideo_back;
	private RelativeLayout rl_small_bitmap;
	private RelativeLayout rl_describe_parent;
	private EditText et_video_discrible;
	private TextView tv_max_number,tv_talent_replace;
	private Button btn_nav_left, btn_nav_right;
	private String url;
	private Bitmap bitmap;
	/**
	 * Character limit for the description; afterTextChanged shows max minus the current length, so
	 * 12 typed characters display 38.
	 */
	private int max = 50;
	/**视频时长*/
	private int time;
	/**屏幕宽度*/
	private int width;
	private ArrayList<ChoiceItem> tagList;
	private LabelAdapter tAdapter;
	private MyGridVeiw gv_tag;
	/**标识*/
	public static int UPLOAD_KIND_VIDEO = 2;
	public static int UPLOAD_KIND_AUDIO = 1;
	private ImageView iv_bitmap;
	/**视频大图文件的路径*/
	private String bigmap;
	private UserInfo info;
	/**音频视频的标签*/
	private String sel;
	/**图片文件的地址*/
	private String pic;
	private Bitmap bitmapRead;
	/**从手机中选择照片的bitmap对象*/
	private Bitmap phoneBitmap;
	/**
	 * Intent extra "aid", default 0. Zero builds the share row and uploads through a MediaRecord
	 * and UploadMediaService; any other value uses the "act_media_tag" tag key and passes aid to
	 * UploadService.
	 */
	private int aid;
	private String [] mTags;
	private Tencent mTencent;
	private com.sina.weibo.sdk.a.a_2 mWeiboAuth;
	private com.sina.weibo.sdk.a.a.a_2 mShareHandler;
	private FoxMessageDao foxMessageDao;
	/**
	 * showExitConfirm shows its dialog only while this is true; when false it finishes directly.
	 */
	private boolean isClose = true;
	private MediaDatabase database;
	private boolean isSyncWeibo = true;
	/**
	 * Order matters: index 0 is the Weibo icon, 1 iv_qwb, 2 iv_qz. onClick maps these indexes to
	 * share codes and onDone clears indexes 1 and 2. The list is filled only in init when aid is
	 * 0, so otherwise it stays empty.
	 */
	private ArrayList<ImageView> shareViewList = new ArrayList<ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs before super.onCreate, so the layout must be set here first for its
		// findViewById calls to work.
		setContentView(R.layout.putvideo);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		Intent intent = getIntent();
		url = intent.getStringExtra("path");
		time = intent.getIntExtra("duration", 0);
		bigmap = intent.getStringExtra("bigmap");
		// Thumbnail shown in iv_bitmap and recycled in onDestroy.
		bitmap = intent.getParcelableExtra("smallmap");
		aid=intent.getIntExtra("aid", 0);
		foxMessageDao = FoxMessageDao.getInstance();
		database=MediaDatabase.getInstance(this);
		String tags;
		// The tag list comes from a different prompt key depending on whether aid is set.
		if (aid!=0) {
			tags = foxMessageDao.getPrivilegePrompt(131,
					0, 0, "act_media_tag");
		} else {
			tags = foxMessageDao.getPrivilegePrompt(131,
					0, 0, "0");
		}
		if (!TextUtils.isEmpty(tags)) {
			// 视频标签以逗号分隔
			mTags = tags.split(",");
		} else {
			// A null or empty prompt falls back to the bundled tag array, so mTags is normally
			// non-empty.
			mTags = ShowSelfApp.getInstance().getResources()
					.getStringArray(R.array.tags);
		}
		info = AppPrefs.getUserInfo(this);
		DebugLog.logDebug("PutvideoActivity", "mTagContent ="+tags);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Frees the intent thumbnail's pixel memory; nulling the field keeps a recycled bitmap
		// from being used again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {

		// The share icons are wired only for aid 0. Selections only accumulate here: a valid
		// stored token selects indexes 1 and 2, a restored Weibo session selects index 0, and
		// login type 1 or 2 adds index 0 or indexes 1 and 2 respectively.
		if (aid==0) {
			findViewById(R.id.share_layout).setVisibility(View.GONE);
			shareViewList.add((ImageView)findViewById(R.id.iv_sina));
			shareViewList.add((ImageView)findViewById(R.id.iv_qwb));
			shareViewList.add((ImageView)findViewById(R.id.iv_qz));
			for(ImageView iv:shareViewList){
				iv.setOnClickListener(this);
			}
			// 授权信息有效时默认选中对应的分享项
			boolean isSinaOpen = isWeiboTokenVaild();
			if (isSinaOpen) {
				shareViewList.get(1).setSelected(true);
				shareViewList.get(2).setSelected(true);
			}
			boolean isAuthorRight = authorizeWeibo();
			if(isAuthorRight){
				shareViewList.get(0).setSelected(true);
			}
			
			int autoLogin = AppPrefs.getUserInfo(this).getLoginType();
			switch(autoLogin){
			case 1:
				//微博
				shareViewList.get(0).setSelected(true);			
				break;
			case 2:
				//qq
				shareViewList.get(1).setSelected(true);	
				shareViewList.get(2).setSelected(true);	
				break;
			}
		}

		layout_putvideo_back = (LinearLayout) findViewById(R.id.ll_putvideo_back);

		rl_small_bitmap = (RelativeLayout) findViewById(R.id.rl_small_bitmap);
		
		rl_describe_parent = (RelativeLayout) findViewById(R.id.rl_describe_parent);
		

		et_video_discrible = (EditText) findViewById(R.id.et_video_discrible);
		iv_bitmap = (ImageView) findViewById(R.id.iv_bitmap);

		WindowManager wm = this.getWindowManager();
		// Screen width in pixels; all sizes below derive from it.
		width = wm.getDefaultDisplay().getWidth();

		// Header height is half of width plus 25dp; for width 1080 and 25dp at 75px this gives
		// (1080 + 75) / 2 = 577.
		layout_putvideo_back.getLayoutParams().height = (width + DensityUtils.dip2px(this, 25)) / 2;

		// The thumbnail and description boxes are equal squares of half of width minus 40dp; for
		// 1080 and 120px that is 480.
		rl_small_bitmap.getLayoutParams().height = (width - DensityUtils.dip2px(this, 40)) / 2;

		rl_small_bitmap.getLayoutParams().width = (width - DensityUtils.dip2px(this, 40)) / 2;
		
		rl_describe_parent.getLayoutParams().height = (width - DensityUtils.dip2px(this, 40)) / 2;
		
		rl_describe_parent.getLayoutParams().width = (width - DensityUtils.dip2px(this, 40)) / 2;

		btn_nav_left = (Button) findViewById(R.id.btn_nav_left);
		btn_nav_right = (Button) findViewById(R.id.btn_nav_right);
		
		tv_max_number = (TextView) findViewById(R.id.tv_max_number);
		tv_talent_replace = (TextView) findViewById(R.id.tv_talent_replace);
		tv_talent_replace.setVisibility(View.GONE);
		btn_nav_right.setVisibility(View.VISIBLE);
		btn_nav_right.setText(R.string.publish);
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.talant_video);
		TextView editdone = (TextView) findViewById(R.id.tv_mannage_reminder);
		editdone.setVisibility(View.VISIBLE);
		gv_tag = (MyGridVeiw) findViewById(R.id.gv_tag);
		// The first tag starts selected, so sel gets a value at publish even if the user never
		// taps the grid.
		if (mTags != null && mTags.length != 0) {
			tagList = new ArrayList<ChoiceItem>();
			for (int i = 0; i < mTags.length; i++) {
				ChoiceItem choiceItem = new ChoiceItem();
				choiceItem.text = mTags[i];
				choiceItem.selected = false;
				if (i == 0) {
					choiceItem.selected = true;
				}
				choiceItem.index = i;
				tagList.add(choiceItem);
			}
			tAdapter = new LabelAdapter(this, tagList);
			gv_tag.setAdapter(tAdapter);
			gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Single selection: every item is cleared before the tapped one is set, then
					// the grid redraws.
					for (ChoiceItem choice : tagList) {
						choice.selected = false;
					}
					tagList.get(position).selected = true;
					tAdapter.notifyDataSetChanged();
				}

			});
		}
		if (bitmap != null) {
			iv_bitmap.setImageBitmap(bitmap);
		}

		tv_talent_replace.setOnClickListener(this);
		et_video_discrible.setOnClickListener(this);
		btn_nav_left.setOnClickListener(this);
		btn_nav_right.setOnClickListener(this);

		et_video_discrible.addTextChangedListener(new TextWatcher() {
			// Holds the text as it stood after the latest change; afterTextChanged compares its
			// length against max.
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the remaining-character counter, and when the text exceeds max removes
				// the character before the cursor, resets the text and restores the cursor
				// position.
				int tempNumber = max - s.length();
				tv_max_number.setText(tempNumber + "");
				editStart = et_video_discrible.getSelectionStart();
				editEnd = et_video_discrible.getSelectionEnd();
				if (temp.length() > max) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					et_video_discrible.setText(s);
					et_video_discrible.setSelection(tempSelection);
				}
			}
		});
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Tencent SDK can deliver QQ login results started from the share icons.
		mTencent.onActivityResult(requestCode, resultCode, data);

		// Only present after authorizeWeibo or a Weibo icon tap created it.
		if (mShareHandler != null) {
			mShareHandler.a(requestCode, resultCode, data);
		}
		// Request 111 comes from TakePictureActivity; a "picPath" result loads a rotated copy,
		// scales it for display, and makes it the cover path used by the upload.
		if (resultCode == 111 && requestCode == 111) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("picPath")) {
				pic = bundle.getString("picPath");
				bigmap = pic;
				phoneBitmap = ImageUtils.zoomBitmap(loadBitmap(pic));
				iv_bitmap.setImageBitmap(phoneBitmap);
			}
		}

		// RESULT_OK with a content Uri resolves the file path, saves a rotated copy and uses it as
		// the new cover; any exception is printed and the previous preview remains.
		if (resultCode == RESULT_OK && requestCode == 111) {
			try {
				Uri uri = data.getData();
				if (uri != null) {
					String photoPath = PhotoUtils.getPhotoPath(uri, this);
					pic = PhotoUtils.saveRotatedPhoto(this, photoPath, -1).getAbsolutePath();
					bigmap = pic;
					phoneBitmap = ImageUtils.zoomBitmap(BitmapFactory.decodeFile(pic));
					iv_bitmap.setImageBitmap(phoneBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 加载图片
	 */
	public Bitmap loadBitmap(String path) {
		// saveRotatedPhoto writes a rotated copy of the file at path, which is then decoded and
		// kept in bitmapRead; a null path returns null.
		if (path != null) {
			File file_bitmap = null;
			file_bitmap = PhotoUtils.saveRotatedPhoto(getApplicationContext(), path, -1);
			bitmapRead = BitmapFactory.decodeFile(file_bitmap.getAbsolutePath());
			return bitmapRead;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.tv_talent_replace:
			intent = new Intent(this, TakePictureActivity.class);
			intent.putExtra("classname", "PutvideoActivity");
			startActivityForResult(intent, 111);
			break;
		case R.id.btn_nav_left:
				showExitConfirm();
			break;
		case R.id.btn_nav_right:
			// If the media path or cover path is null, nothing is uploaded: a please-wait toast
			// shows and the screen closes.
			boolean sourcePath = url == null;
			boolean bigmapPath = bigmap == null;
			if (sourcePath || bigmapPath) {
				Utils.showToast(getApplicationContext(),ShowSelfApp.getInstance().getResources()
								.getString(R.string.please_wait));
				finish();
			} else {
				// When more than one item were selected the last one would win. sel is read
				// for every aid.
				if (tagList != null && tagList.size() > 0) {
					for (ChoiceItem item : tagList) {
						if (item.selected) {
							sel = item.text;
						}
					}
				}
				if (aid==0) {
					// Selected icons map to share codes by index: 0 to 5, 1 to 2, 2 to 1; all
					// three selected gives [5, 2, 1], none gives an empty list.
					ArrayList<Integer> shareTo = new ArrayList<Integer>();
					for (int index = 0; index < shareViewList.size(); index ++){
						if (shareViewList.get(index).isSelected()) {
							if (index == 0) {
								shareTo.add(5);
							}else if (index == 1) {
								shareTo.add(2);
							} else if (index == 2) {
								shareTo.add(1);
							}
						}
					}
					showUploadConfirm(shareTo);
				}else {
					// Non-zero aid uploads without share targets.
					showUploadConfirm(null);
				}
				DebugLog.logDebug("PutvideoActivity", "mFile path = "+this.bigmap);
			}
			break;
			/*微博*/
		case R.id.iv_sina:
			// Turning the Weibo icon on starts authorization and replaces mShareHandler; the
			// selection toggles whatever the authorization outcome.
			if(!view.isSelected()){
				mShareHandler = ShareManager.authorizeSina(this,PutvideoActivity.this);
			}
			view.setSelected(!view.isSelected());
			break;
		case R.id.iv_qwb:
			if(!view.isSelected()){
				// Login runs only when the icon is switched on; onDone later clears both QQ icons.
				ShareManager.loginQq(mTencent,this,null, this);
			}
			view.setSelected(view.isSelected()==true ? false:true);
			break;
		/*qq空间*/
		case R.id.iv_qz:
			if(!view.isSelected()){
				ShareManager.loginQq(mTencent,this,null, this);
			}
			view.setSelected(view.isSelected()==true ? false:true);
			break;
		}
	}

	private void showUploadConfirm(final ArrayList<Integer> shareTo) {
		// The prompt shows the file size in whole kilobytes by integer division, e.g. 5,000,000
		// bytes shows 4882.
		final File file = new File(url);
		new AlertDialog.Builder(PutvideoActivity.this)
				.setTitle(R.string.prompt)
				.setMessage(
						ShowSelfApp.getInstance().getResources().getString(R.string.upload_prompt_prefix)
								+ file.length() / 1024
								+ShowSelfApp.getInstance().getResources().getString(R.string.upload_prompt_suffix))
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a network only a toast shows; the dialog closes and the
								// publish button stays enabled.
								boolean isNet = Utils.isNetworkAvailable(PutvideoActivity.this);
								if (!isNet) {
									Toast.makeText(PutvideoActivity.this, "当前没有网络连接",
											Toast.LENGTH_SHORT).show();
								} else {
									// Disabling publish keeps a second tap from starting another
									// upload before the screen closes.
									btn_nav_right.setEnabled(false);
									if (aid == 0) {
										// The record carries the user id, cover path, chosen tag,
										// current time in milliseconds, size in KB, duration,
										// description and media path.
										MediaRecord record = new MediaRecord(
												info.getUserId(),
												"0",
												bigmap,
												sel,
												System.currentTimeMillis(),
												file.length() / 1024,
												time,
												et_video_discrible.getText()
														.toString(), url, 0, 0);
										startMediaUploadService(record,shareTo);
										finish();
									} else {
										startUploadService(
												sel,
												et_video_discrible.getText()
														.toString(),
												url,
												bigmap,
												time,
												shareTo);
									}

									finish();
								}

							}
						})
				.setNegativeButton(R.string.negative,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * 启动上传服务
	 */
	private void startUploadService(
			String tag,String describe,String path, String bigmap,int time,
			ArrayList<Integer> shareTo) {
	    DebugLog.logDebug("PutvideoActivity", "phonte ="+bigmap);
		// The bundle keys "mediopath" and "phontPath" are the names the upload services receive as
		// they stand.
		Intent intent = new Intent(this, UploadService.class);
		intent.setAction("com.alsania.upload.VIDEO");
		Bundle bundle = new Bundle();
		bundle.putInt("aid", aid);
		bundle.putInt("duration", time);
		// An empty share list is not stored, so null and empty look the same to the service.
		if (shareTo != null && !shareTo.isEmpty()) {
			bundle.putSerializable("shareTo", shareTo);
		}
		bundle.putString("tags", tag);
		bundle.putString("note", describe);
		bundle.putString("mediopath", path);
		bundle.putString("phontPath", bigmap);
		intent.putExtras(bundle);
		startService(intent);
	}
	/**
	 * Same bundle keys as startUploadService but without aid, plus the whole record under
	 * "videoInfo"; values are read back from the record's getters.
	 */
	public void startMediaUploadService(MediaRecord record, ArrayList<Integer> shareTo) {
		Intent intent = new Intent(this, UploadMediaService.class);
		intent.setAction("com.alsania.upload.VIDEO");
		Bundle bundle = new Bundle();
		bundle.putInt("duration", record.getDuration());
		if (shareTo != null && !shareTo.isEmpty()) {
			bundle.putSerializable("shareTo", shareTo);
		}
		bundle.putString("tags", record.getTags());
		bundle.putString("note", record.getNote());
		bundle.putString("mediopath", record.getMediaPath());
		bundle.putString("phontPath", record.getPhotoPath());
		bundle.putSerializable("videoInfo", record);
		intent.putExtras(bundle);
		startService(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) opens the exit dialog and is consumed; repeats
		// from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				showExitConfirm();
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitConfirm() {
		if (isClose) {
			new AlertDialog.Builder(PutvideoActivity.this)
			.setTitle(R.string.prompt)
			.setMessage(
					R.string.share_audio_finish
					)
					.setPositiveButton(
							R.string.right,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Confirming discards the recording: the cover file, possibly
									// a picked photo copy, and the media file are deleted before
									// closing.
									if (bigmap!=null) {
										File coverFile=new File(bigmap);
										coverFile.delete();
									}
									if(url!=null){
										File mediaFile=new File(url);
										mediaFile.delete();
									}
									finish();
								}
							})
					.setNegativeButton(
							R.string.not,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							})
					.create().show();
		}else{
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private boolean authorizeWeibo(){
		WeiboConfig.setAppKey("YOUR_WEIBO_APP_KEY");
		// Builds the Weibo auth objects and keeps mShareHandler so onActivityResult can forward
		// results to it.
		mWeiboAuth = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.videoapp.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		mShareHandler = new com.sina.weibo.sdk.a.a.a_2(this, mWeiboAuth);
		WeiboLoginManager loginManager = new WeiboLoginManager(this, 100, this, mShareHandler);
		// Returns whether a saved session could be restored; init uses this to preselect the Weibo
		// icon.
		return loginManager.tryRestoreSession();
  }
	
	/**
	 * 判断授权信息是否有效
	 * return boolean true表示仍然有效，false表示授权信息为空或者已失效
	 */
	private boolean isWeiboTokenVaild() {
		// Reads stored login info of type 2; the result is true only when account and token are
		// non-empty and the stored expiry in milliseconds is later than now, e.g. expiry 2000
		// against now 1500 gives true.
		boolean flag = false;
		HashMap<Object, Object> map = LoginInfoStore.getInstance()
				.getLoginInfo(2);
		String account = (String) map.get("account");
		String token = (String) map.get("accesstoken");
		String loseTime = (String) map.get("expiretime");
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
			long currentTime = System.currentTimeMillis();
			long tempTime = Long.parseLong(loseTime);
			if (tempTime > currentTime) {
				flag = true;
			}
		}
		return flag;
	}
	@Override
	public void onLoginCompleted(WeiboLoginManager loginManager) {
		
	}

	@Override
	public void onAlreadyLoggedIn(WeiboLoginManager loginManager) {
		
	}

	@Override
	public void onDone() {
		// Clears the two QQ share icons (indexes 1 and 2) when this callback fires.
		shareViewList.get(1).setSelected(false);
		shareViewList.get(2).setSelected(false);
	}

	@Override
	public void refresh(Object... params) {
		
	}

}
