/*
 * Shows a swipeable full-screen gallery of album photos with an action bar and a voice-note player
 * that follow currentIndex. The photos come from ItemCache, which onCreate may first replace with
 * one photo built from string extras. photoType from the extras decides which actions
 * applyPhotoTypeLayout shows and what showMoreMenu offers. Praise, delete, follow and share
 * requests go out as ServiceRequest tasks through addTask, and their results come back to refresh
 * by action code, with requestType telling the 10021 cases apart. Audio runs through
 * AudioPlayer.getInstance(), and its callbacks plus com.haixiu.* broadcasts keep the play icon,
 * spinner and progressHandler in step.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PhotoPagerAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.image.ImageSaver;
import com.alsania.image.SaveImageListener;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.ui.photo.ReportPhotoActivity;
import com.alsania.ui.photo.SharePhotoActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.AudioPlayer;
import com.alsania.utils.zoom.graphics.FastBitmapDrawable;
import com.alsania.view.BaseDialog;
import com.tencent.tauth.Tencent;
import com.sina.weibo.sdk.a.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoScrollActivity extends BaseActivity implements WeixinShare.WeixinShareListener,LoginListener,AudioPlayer.PlaybackCallback{
	/**
	 * Index into photos of the page shown. It is static, so the value outlives this activity and
	 * every instance shares it; onCreate sets it from the "index" extra, or to 0 when that key is
	 * missing.
	 */
	public static int currentIndex = 0;

	/**
	 * downloadPhoto reads the drawable from this view; when it is null the save fails at once
	 * through saveListener.onFailure.
	 */
	public ImageView photoView;

	private Button backButton;
	private TextView titleView;
	private RelativeLayout praiseLayout;
	private ImageView praiseIcon;
	private RelativeLayout commentLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout giftLayout;
	private RelativeLayout giftWeightLayout;
	private RelativeLayout chatLayout;
	private RelativeLayout deleteLayout;
	private RelativeLayout moreLayout;
	private RelativeLayout downLayout;
	private RelativeLayout chat1Layout;
	private TextView praiseCountView;
	private TextView commentCountView;

	private FoxMessageDao appConfig;
	private boolean isPlaying;
	private int ownerUid;
	private String ownerNickname;
	private int ownerGender;
	private UserInfo prefs;
	private LoginInfoStore dataManager;
	/**
	 * Set to 4 or 3 by the share dialog, but handleShareData declares a local of the same name, so
	 * this field's value never reaches the share intent.
	 */
	private int shareTarget;

	public List<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
	private AudioPlayer audioPlayer;
	private boolean isPrepared;
	private ViewPager photoPager;
	private PhotoPagerAdapter photoAdapter;
	
	private a_2 weiboShareHandler;
	private Tencent tencentApi;
	private int shareChannel;
	/**
	 * Tells refresh which kind of 10021 request the pending result belongs to; it is compared
	 * against praiseType, deleteType, "delete_act_image" and downloadType, so it must be set
	 * before the matching addTask.
	 */
	private String requestType = "";
	private String praiseType = "praisephoto";
	private String deleteType = "deleteimage";
	private String downloadType = "download";
	private String downloadActType = "download_act";
	/**
	 * Stops a second praise or delete while one is outstanding; refresh and saveListener.onFailure
	 * clear it. downloadPhoto sets it without checking it.
	 */
	private boolean isRequesting = false;
	/**
	 * Stays 0 only when the extras bundle is empty; otherwise onCreate sets the "phototype" extra
	 * or 3, before init and applyPhotoTypeLayout branch on it.
	 */
	private int photoType = 0;
	private int relationType = 0;
	private int followType;
	private int minPhotoCount;
	/**
	 * 用户头像
	 */
	private String ownerAvatar;
	/**
	 * Static latch for the delete dialog: 1 lets a confirm start deletePhoto, 0 blocks further
	 * confirms until a refusal, an early finish, a failed save or a 10021 result sets it back to
	 * 1.
	 */
	private static int deleteGuard = 1;
	private int currentType;

	// #################################
	// 语音相关
	/**
	 * 播放语音的区域
	 */
	private View playLayout;
	/**
	 * 播放按钮
	 */
	private View playButton;
	/**
	 * 语音说明
	 */
	private TextView descView;
	/**
	 * 语音播放的进度
	 */
	private SeekBar playSeekBar;
	/**
	 * 显示播放时间的textview
	 */
	private TextView timeView;
	/**
	 * 播放按钮
	 */
	private ImageView playIcon;
	/**
	 * 正在缓冲音频的进度条
	 */
	private ProgressBar loadingBar;

	/**
	 * Registered in onCreate for the three com.haixiu play actions and unregistered in onDestroy.
	 */
	private PlayStateReceiver playStateReceiver;

	/**
	 * 是否暂停
	 */
	private boolean isPaused;
	/**
	 * 正在播放的item的下标
	 */
	private int playingIndex = -1;

	/**
	 * 更新播放进度的handler
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Moves the seek bar only while the clip playing belongs to the page shown, then
			// reposts itself every 500 ms. The loop runs until something calls
			// removeMessages(100).
			if (playingIndex == currentIndex) {
				playSeekBar.setProgress(audioPlayer.getPosition());
			}
			// arg1 carries the position, but handleMessage reads the player again and ignores
			// arg1.
			Message message = obtainMessage();
			message.what = 100;
			message.arg1 = audioPlayer.getPosition();
			sendMessageDelayed(message, 500);
		}
	};
	AlbumPhoto currentPhoto;

	ImageLoader imageLoader;

	private class PlayStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Lets other screens pause, stop or reset this screen's playback by broadcast.
			if ("com.haixiu.pause_play".equals(action)) {
				pausePlayback();
			} else if ("com.haixiu.stop_play".equals(action)) {
				stopPlayback();
			} else if ("com.haixiu.reset_play_state".equals(action)) {
				// resetPlayback acts only while this activity is paused, so the reset this screen
				// sends itself before starting a clip leaves its own state alone.
				resetPlayback();
			}
		}
	}

	/**
	 * One listener serves the navigation buttons, the action bar, the card area and the player,
	 * dispatched by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				Intent intent = new Intent();
				intent.putExtra("relation", relationType);
				// Result code 212 carries relationType back, so the caller sees a follow or
				// unfollow made here; onKeyDown sets the same result for the back key.
				PhotoScrollActivity.this.setResult(212, intent);
				finish();
				break;
			case R.id.fl_photoscroll_praise:
				praisePhoto();
				break;
			case R.id.fl_photoscroll_comment:
				openComments();
				break;
			case R.id.fl_photoscroll_share:
				showShareDialog();
				break;
			case R.id.fl_photoscroll_gift:
				openGift();
				break;
			case R.id.fl_photoscroll_chat:
				openChat();
				break;
			case R.id.fl_photoscroll_chat1:
				openChat();
				break;
			// 跳转到卡片
			case R.id.layout_card:
				Intent cardIntent = new Intent(getApplicationContext(),
						CardActivity.class);
				// ownerUid is 0 when no "fuid" int extra was given, so the photo's own user id is
				// used instead.
				if (ownerUid == 0) {
					cardIntent.putExtra("id", currentPhoto.getUserId());
				} else {
					cardIntent.putExtra("id", ownerUid);
				}
				startActivity(cardIntent);
				break;
			case R.id.fl_photoscroll_delete:
				showDeleteConfirm();
				break;
			// The "more" layout and the fl_down layout both save the current image.
			case R.id.fl_photoscroll_more:
				downloadPhoto();
				break;
			case R.id.btn_nav_right_more:
				showMoreMenu();
				break;
			case R.id.fl_down:
				downloadPhoto();
				break;
			case R.id.player:// 播放按钮
				// A selected icon means audio is playing, so a tap pauses it.
				if (playIcon.isSelected()) {
					pausePlayback();
				} else {
					// The icon flips right away for both branches, before preparation finishes, and
					// before play, so a clip that fails at once is shown as stopped by onError3.
					playIcon.setSelected(!playIcon.isSelected());
					// isPlaying means this page's clip was already prepared, so playback resumes
					// from the paused position instead of reloading.
					if (isPlaying) {
						audioPlayer.resume();
						Message message = progressHandler.obtainMessage();
						message.what = 100;
						message.arg1 = audioPlayer.getPosition();
						progressHandler.sendMessage(message);
					} else {
						// 播放语音之前，先发通知，去重置其他地方的状态
						sendBroadcast(new Intent("com.haixiu.reset_play_state"));
						// Records which page owns the clip, so the handler and onPrepared2 ignore
						// it once the user has swiped to another photo.
						playingIndex = currentIndex;
						// The button stays disabled and the spinner stays shown until onPrepared2,
						// onCompletion2 or onError3 re-enables it.
						playButton.setEnabled(false);
						playIcon.setVisibility(View.GONE);
						loadingBar.setVisibility(View.VISIBLE);
						progressHandler.removeMessages(100);
						isPrepared = false;
						isPlaying = false;
						audioPlayer.setCallback(PhotoScrollActivity.this);
						audioPlayer.play(currentPhoto.getAudioUrl(), PhotoScrollActivity.this);// initial播放资源
						// 保存当前的语音url
						AppPrefs.savePlayUrl(currentPhoto.getAudioUrl(),
								getApplicationContext());
						AppPrefs.savePlayUid(currentPhoto.getUserId(),
								getApplicationContext());
						currentPhoto.getPhotoId();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tracks the image save started by downloadPhoto. On success it reports the download to the
	 * server as a 10021 request carrying requestType, which refresh only answers by clearing flags
	 * and the dialog.
	 */
	private SaveImageListener saveListener = new SaveImageListener() {

		@Override
		public void onStart() {
			Utils.showProgressDialog(PhotoScrollActivity.this);
		}

		@Override
		public void onFailure() {
			isRequesting = false;
			// A failed save also reopens the delete latch.
			deleteGuard = 1;
			Utils.dismissProgressDialog(PhotoScrollActivity.this);
			Toast.makeText(getApplicationContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess() {
			Utils.dismissProgressDialog(PhotoScrollActivity.this);
			Toast.makeText(getApplicationContext(), getString(R.string.download_succ), Toast.LENGTH_SHORT).show();
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("pid", currentPhoto.getPhotoId());
			data.put("type", requestType);
			ServiceRequest request = new ServiceRequest(10021, data);
			addTask(request, PhotoScrollActivity.this);
		}
	};

	/**
	 * 重置播放状态
	 */
	private void resetPlayback() {
		// Runs only while the activity is in the background, when another screen has started
		// playing. It clears the play state so this screen shows stopped on return; it does not
		// stop the player itself.
		if (isPaused) {
			progressHandler.removeMessages(100);
			isPlaying = false;
			isPrepared = false;
			playSeekBar.setProgress(0);
			playIcon.setSelected(false);
			playingIndex = -1;
		}
	}

	/**
	 * 处理分享的数据
	 * 
	 * @param data
	 */
	private void handleShareData(HashMap<Object, Object> data) {
		// Uses only the first entry of the server's "shares" array. A target of 2 or 3 is shared
		// straight through WeixinShare; the other targets open SharePhotoActivity with a channel
		// code derived from the target.
		JSONArray shareArray = (JSONArray) data.get("shares");
		JSONObject shareObj = shareArray.optJSONObject(0);
		AlbumPhoto photo = photos.get(currentIndex);
		String shareText = shareObj.optString("text_info");
		String hiddenStr = shareObj.optString("hidden_info");

		// The server's pic_url wins; the current photo's big URL is the fallback.
		String imageUrl = (String) data.get("pic_url");
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = photo.getBigUrl();
		}
		int shareTarget = 0;
		// Maps the server target to the channel code SharePhotoActivity expects: 1→5, 4→1, 5→2;
		// any other value leaves 0.
		switch (shareObj.optInt("target"))
		{
		case 1:
			shareTarget = 5;
            break;
        case 2: // 微信好友圈
            shareTarget = 0;
            WeixinShare.getInstance(this).shareLinkToFriend(shareText, shareText, imageUrl, hiddenStr);
            WeixinShare.getInstance(this).setActivity(this);
            break;
            
        case 3://微信朋友圈
        	WeixinShare.getInstance(this).shareLinkToMoments(shareText, shareText, imageUrl, hiddenStr);
            shareTarget = 0;
            break;
        case 4:
			shareTarget = 1;
            break;
        case 5:
        	shareTarget = 2;
            break;
            
		}
		// Trims the visible text so that text plus hidden info fit 140 chars. For example, text
		// 150 and hidden 20 give an excess of 30, so substring(30, 149) keeps 119 chars, and
		// maxnum becomes 140 − 20 = 120.
		if (shareObj.optInt("target") != 2 && shareObj.optInt("target") != 3) {
			if (shareText.length() + hiddenStr.length() > 140) {
				if (shareText.length() > shareText.length() + hiddenStr.length()
						- 140) {
					shareText = shareText.substring(shareText.length()
							+ hiddenStr.length() - 140, shareText.length() - 1);
				}
			}
			int num = 140 - hiddenStr.length();
			Intent intent = new Intent(this, SharePhotoActivity.class);
			intent.putExtra("content", shareText);
			intent.putExtra("hidden_info", hiddenStr);
			intent.putExtra("picurl", imageUrl);
			intent.putExtra("currentType", ProfileConstants.defaultType);
			intent.putExtra("shareto", shareTarget);
			intent.putExtra("gender", ownerGender);
			intent.putExtra("maxnum", num);
			startActivity(intent);
		}
	}

	/**
	 * 请求分享的数据
	 * 
	 * @param shareTo
	 */
	private void shareTo(int shareTo) {
		// Asks the server for share content for the current photo and channel; the 10124 result
		// goes to handleShareData. Sina (1) sends the Sina token, QQ (4, 5) the QQ token, and
		// other channels an empty token.
		String token = "";
		int type = 1;
		if(shareTo == 1){
			token = ShareManager.getAccessToken("SINA");
		}else if(shareTo == 4 || shareTo ==5){
			token =ShareManager.getAccessToken("QQ");
		}
		int ani_id = AppPrefs.getUserInfo(this).getUserId();
		String anickname = AppPrefs.getUserInfo(this).getNickname();
		String bnickname = ownerNickname;
		AlbumPhoto photo = photos.get(currentIndex);
		int subtype;
		int pid = photo.getPhotoId();
		// subtype 3 marks the viewer's own photo. Otherwise the gender comes from ownerGender, or
		// from the photo when ownerGender is 0: ownerGender 0 with photo gender 1 gives 1,
		// ownerGender 2 gives 2.
		if (ani_id == ownerUid) {
			subtype = 3;
		} else {
			if (ownerGender == 0) {
				if (photo.getGender() == 1) {
					subtype = 1;// 男
				} else {
					subtype = 2;// 女
				}
			} else {
				if (ownerGender == 1) {
					subtype = 1; // 男
				} else {
					subtype = 2; // 女
				}
			}
		}
		
		// Types 4 and 5 share as type 3; every other type shares as type 1.
		if (photoType == 4 || photoType == 5) {
			type = 3;
		} else {
			type = 1;
		}
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("type", type);
		data.put("subtype", subtype);
		data.put("pid", pid);
		data.put("target", shareTo + "");
		data.put("token", token);
		data.put("anickname", anickname);
		data.put("bnickname", bnickname);
		data.put("act_name", "");
		ServiceRequest request = new ServiceRequest(
				10124, data);
		addTask(request, this);
	}

    /**
     * Called when the clip is ready. isPlaying is set only if the user is still on the clip's
     * page. While the activity is paused the clip stays prepared but does not start, and the next
     * tap on the player resumes it through the isPlaying branch.
     */
    @Override
    public void onPrepared2() {
        if (playingIndex == currentIndex) {
            isPlaying = true;
        }
        isPrepared = true;
        playButton.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        if (!isPaused) {
            audioPlayer.resume();
            if (playingIndex == currentIndex) {
                playIcon.setSelected(true);
            }
            Message message = progressHandler.obtainMessage();
            message.what = 100;
            message.arg1 = audioPlayer.getPosition();
            progressHandler.sendMessage(message);
        }
    }

    @Override
    public void onCompletion2() {
        // isPrepared is left as it was here, while onError3 clears it.
        isPlaying = false;
        // 播放完成，将进度置为0，handler停止更新播放进度
        playSeekBar.setProgress(0);
        progressHandler.removeMessages(100);
        // A clip that fails to load also ends here, so the button and icon come back.
        playButton.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setSelected(false);
        playingIndex = -1;
    }

    @Override
    public void onError3(Exception exception) {
        // Failure clears both flags and playingIndex, and puts the button back, so the next tap
        // reloads the clip from scratch.
        DebugLog.logInfo("onPlayError", exception.getMessage());
        isPlaying = false;
        isPrepared = false;
        playingIndex = -1;
        playButton.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        playIcon.setSelected(false);
    }

    /**
	 * 停止播放
	 */
	private void stopPlayback() {
		progressHandler.removeMessages(100);
		isPlaying = false;
		audioPlayer.stop();
		isPrepared = false;
		if (playSeekBar != null) {
			playSeekBar.setProgress(0);
			playIcon.setSelected(false);
		}
		playingIndex = -1;
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		audioPlayer.pause();
		progressHandler.removeMessages(100);
		playIcon.setSelected(false);
	}

	/**
	 * Shows or hides each action per photoType: 1 and 4 show delete, 2 and the default show praise
	 * and chat, 5 shows gift weight, card and the second chat. It then looks up the player views,
	 * which checkCurrentPhoto and stopPlayback use, so it must run before them. Case 4 leaves
	 * downLayout as inflated, and only the default hides shareLayout.
	 */
	private void applyPhotoTypeLayout() {
		DebugLog.logInfo("打印currentPhotoType", photoType + "");
		switch (photoType) {
		case 1:
			praiseLayout.setVisibility(View.GONE);
			praiseLayout.setClickable(false);
			praiseIcon
					.setBackgroundResource(R.drawable.praise_photo_disable_button_image);
			commentLayout.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.GONE);
			giftWeightLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			chatLayout.setVisibility(View.GONE);
			chat1Layout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			praiseLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			chatLayout.setVisibility(View.VISIBLE);
			chat1Layout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.GONE);
			updatePraiseButton();
			break;
		case 4:
			praiseLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			giftLayout.setVisibility(View.GONE);
			giftWeightLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			chatLayout.setVisibility(View.GONE);
			chat1Layout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			break;
		case 5:
			praiseLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			giftLayout.setVisibility(View.GONE);
			giftWeightLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
			chatLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			chat1Layout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_card).setOnClickListener(clickListener);
			break;
		default:
			praiseLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.VISIBLE);

			shareLayout.setVisibility(View.GONE);
			giftLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			chatLayout.setVisibility(View.VISIBLE);
			chat1Layout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.GONE);
			findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_card).setOnClickListener(clickListener);
			updatePraiseButton();
			break;
		}

		// ############################################
		// 语音相关
		// 播放区域整体
		playLayout = findViewById(R.id.layout_player);
		// 播放按钮
		playButton = findViewById(R.id.player);
		// 播放按钮下面的时间区域
		timeView = (TextView) findViewById(R.id.tv_time);
		playIcon = (ImageView) findViewById(R.id.iv_player);
		playSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// Consumes every touch so the user cannot drag the bar; only code moves its progress.
		playSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 播放界面左上角的语音说明
		descView = (TextView) findViewById(R.id.tv_desc);
		loadingBar = (ProgressBar) findViewById(R.id.pb);
		
		
		playButton.setOnClickListener(clickListener);
		// The area's id matches no case in clickListener, so taps outside the button itself do
		// nothing.
		playLayout.setOnClickListener(clickListener);
	}

	private void updatePageIndicator() {
		// For example, index 2 of 5 photos shows "3/5".
		titleView.setText((currentIndex + 1) + "/" + photos.size());
	}

	/**
	 * A nonzero actionId means the photo was already praised, so the button is disabled. For
	 * photoType 1 the button is never re-enabled here.
	 */
	private void updatePraiseButton() {
		if (photos.size() != 0) {
			currentPhoto = photos.get(currentIndex);
			if (currentPhoto != null && currentPhoto.getActionId() != 0) {
				// 已经抢过了，按钮不可点击
				praiseLayout.setEnabled(false);
				praiseIcon
						.setBackgroundResource(R.drawable.praise_photo_disable_button_image);
			} else if (photoType != 1) {
				praiseLayout.setEnabled(true);
				praiseIcon.setBackgroundResource(R.drawable.praise_photo_button_image);
			}
		}

	}

	/**
	 * followType is 1 to follow or 2 to unfollow, set by the menu; refresh turns a 10052 success
	 * into relationType 2 or 0.
	 */
	private void followUser() {
		currentPhoto = photos.get(currentIndex);
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("fuid", currentPhoto.getUserId());
		data.put("type", followType);
		ServiceRequest request = new ServiceRequest(10052, data);
		addTask(request, this);
		Utils.showProgressDialog(this);
	}

	/**
	 * Ignored while another request is pending. On success refresh sets actionId to 1 and adds one
	 * to the praise count.
	 */
	private void praisePhoto() {
		if (!isRequesting) {
			isRequesting = true;
			requestType = praiseType;
			currentPhoto = photos.get(currentIndex);
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("pid", currentPhoto.getPhotoId());
			data.put("type", requestType);
			ServiceRequest request = new ServiceRequest(10021, data);
			addTask(request, this);
			Utils.showProgressDialog(this);
		}
	}

	/**
	 * requestType is chosen first because saveListener.onSuccess sends it; album types 4 and 5
	 * report download_act. The bitmap is taken only from a FastBitmapDrawable; otherwise null goes
	 * to saveImage with the URL.
	 */
	private void downloadPhoto() {
		isRequesting = true;
		if (photoType == 4 || photoType == 5) {
			requestType = downloadActType;
		} else {
			requestType = downloadType;
		}
		currentPhoto = photos.get(currentIndex);
		if (photoView != null) {
			Drawable drawable = photoView.getDrawable();
			Bitmap bitmap = null;
			if(drawable instanceof FastBitmapDrawable){
				bitmap = ((FastBitmapDrawable)drawable).getBitmap();
			}
			ImageSaver.getInstance().saveImage(getApplicationContext(), currentPhoto.getBigUrl(), bitmap, saveListener);
		} else {
			saveListener.onFailure();
		}
	}

	/**
	 * Opened with request code 101; onActivityResult takes the new comment count when the result
	 * is 202.
	 */
	private void openComments() {
		currentPhoto = photos.get(currentIndex);
		Intent intent = new Intent(this, PhotoCommentsActivity.class);
		intent.putExtra("pid", currentPhoto.getPhotoId());
		intent.putExtra("fuid", currentPhoto.getUserId());
		if (ownerNickname != null) {
			intent.putExtra("fnickname", ownerNickname);
		} else {
			intent.putExtra("fnickname", currentPhoto.getNickname());
		}
		intent.putExtra("imageurl", currentPhoto.getBigUrl());
		startActivityForResult(intent, 101);
	}

	/**
	 * 展示分享的dialog
	 */
	private void showShareDialog() {
		Dialog shareDialog = new Dialog(this, R.style.dialog);
		ShareClickListener shareClickListener = new ShareClickListener(
				shareDialog);
		View dialogView = View.inflate(this, R.layout.share_layout, null);
		dialogView.findViewById(R.id.share_other).setOnClickListener(
				shareClickListener);
		dialogView.findViewById(R.id.share_wx).setOnClickListener(
				shareClickListener);
		dialogView.findViewById(R.id.share_sina).setOnClickListener(
				shareClickListener);
		dialogView.findViewById(R.id.share_qzone).setOnClickListener(
				shareClickListener);
		dialogView.findViewById(R.id.bt_cancle).setOnClickListener(
				shareClickListener);
		dialogView.findViewById(R.id.share_qwb).setOnClickListener(shareClickListener);
		shareDialog.setContentView(dialogView);
		shareDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}

	private void openGift() {
	}

	/**
	 * The chat partner falls back to ownerUid and ownerAvatar when the photo lacks them. The
	 * currentType extra is 2 for photoType 3 (which also copies the photo's gender and nickname
	 * into the owner fields), 5 for photoType 2, and currentType 1 overrides either one; for
	 * example photoType 2 with currentType 1 sends 1.
	 */
	private void openChat() {
		AlbumPhoto photo = photos.get(currentIndex);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("fuid", photo.getUserId() == 0 ? ownerUid : photo.getUserId());
		if (TextUtils.isEmpty(photo.getAvatar())) {
			intent.putExtra("favatar", ownerAvatar);
		} else {
			intent.putExtra("favatar", photo.getAvatar());
		}
		if (photoType == 3) {
			ownerGender = photo.getGender();
			ownerNickname = photo.getNickname();
			intent.putExtra("currentType", 2);
		} else if (photoType == 2) {
			intent.putExtra("currentType", 5);
		}
		if (currentType == 1) {
			intent.putExtra("currentType", 1);
		}
		intent.putExtra("f_gender", ownerGender);
		intent.putExtra("fnickname", ownerNickname);
		startActivity(intent);
	}

	private void deletePhoto() {
		if (!isRequesting) {
			// Refuses to drop an album of type 4 below minPhotoCount: with minPhotoCount 3 and
			// exactly 3 photos it shows the toast and reopens the delete latch.
			if (photoType == 4 && photos.size() == minPhotoCount) {
				String message = getString(R.string.album_at_lease1)
						+ minPhotoCount
						+ getString(R.string.max_upload_photo);
				Utils.showToast(this,message);
				deleteGuard = 1;
				return;
			}
			isRequesting = true;
			int index = photos.size() - 1;
			// An empty list, or an index past the end, closes the screen instead of sending a
			// request.
			if (index == -1) {
				finish();
				deleteGuard = 1;
			} else {
				if (currentIndex > index) {
					finish();
					deleteGuard = 1;
				} else {
					AlbumPhoto photo = photos.get(currentIndex);
					HashMap<Object, Object> data = new HashMap<Object, Object>();
					data.put("pid", photo.getPhotoId());
					if (photoType == 4) {
						requestType = "delete_act_image";
						data.put("type", requestType);
					} else {
						requestType = deleteType;
						data.put("type", requestType);
					}
					ServiceRequest request = new ServiceRequest(10021, data);
					addTask(request, this);
					Utils.showProgressDialog(this);
				}
			}
		}
	}

	/**
	 * Builds one to three entries by photoType and relationType and puts them on the three buttons
	 * of a reused dialog layout. MenuClickListener acts by button and photoType, so the entry
	 * order here must match it.
	 */
	private void showMoreMenu() {
		String[] items = null;
		if (photoType == 5) {
			items = new String[] { getString(R.string.report) };
		} else if (photoType == 2) {
			if (relationType == 2 || relationType == 3) {
				items = new String[] {
						getString(R.string.share_bigphoto_menu),
						getString(R.string.canle_attention),
						getString(R.string.report) };
			} else {
				items = new String[] {
						getString(R.string.photo_download),
						getString(R.string.card_user_follow),
						getString(R.string.report) };
			}
		} else if (photoType == 3) {
			items = new String[] { getString(R.string.photo_download),
					getString(R.string.share_bigphoto_menu),
					getString(R.string.report) };
		}
		BaseDialog genderDialog = new BaseDialog();
		MenuClickListener molistener = new MenuClickListener(genderDialog);
		View dialogView = View.inflate(this, R.layout.sex_selecte_dialog, null);
		Button menButton = (Button) dialogView.findViewById(R.id.bt_men);
		Button womenButton = (Button) dialogView.findViewById(R.id.bt_women);
		Button allButton = (Button) dialogView.findViewById(R.id.bt_all);
		menButton.setOnClickListener(molistener);
		womenButton.setOnClickListener(molistener);
		allButton.setOnClickListener(molistener);
		dialogView.findViewById(R.id.bt_cancle).setOnClickListener(molistener);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.more_bigphoto_menu));
		// Two entries fill the first two buttons, one entry only the first; the third button is
		// left only for three-entry lists.
		if (items.length == 2) {
			menButton.setText(items[0]);
			womenButton.setText(items[1]);
			allButton.setVisibility(View.GONE);
		} else if (items.length == 1) {
			menButton.setText(items[0]);
			womenButton.setVisibility(View.GONE);
			allButton.setVisibility(View.GONE);
		} else {
			menButton.setText(items[0]);
			womenButton.setText(items[1]);
			allButton.setText(items[2]);
		}
		genderDialog.showDialog(this, dialogView, 1.0f, Gravity.BOTTOM);
	}

	// #######################################################
	// 举报
	private void openReport() {
		AlbumPhoto photo = photos.get(currentIndex);
		Intent intent = new Intent(this, ReportPhotoActivity.class);
		intent.putExtra("pid", photo.getPhotoId());
		startActivity(intent);
	}

	/**
	 * Sina authorization ends in onLoginCompleted, which calls shareTo(1). The QQ buttons run
	 * shareTo after the QQ login runnable fires. Weixin and other share at once, and cancel hits
	 * no case, so it only closes the dialog.
	 */
	private class ShareClickListener implements View.OnClickListener {
		private Dialog shareDialog;

		public ShareClickListener(Dialog dialog) {
			shareDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			shareDialog.cancel();
			switch (v.getId()) {
			
			case R.id.share_sina:// 新浪

				weiboShareHandler = ShareManager.authorizeSina(PhotoScrollActivity.this,PhotoScrollActivity.this );
				break;

			case R.id.share_qwb:
				shareChannel = 2;
				ShareManager.loginQq(tencentApi, PhotoScrollActivity.this, new Runnable() {

					@Override
					public void run() {
						shareTo(5);
					}
				}, null);
				break;

			case R.id.share_qzone:// QQ空间
				shareChannel = 1;
				ShareManager.loginQq(tencentApi, PhotoScrollActivity.this, new Runnable() {

					@Override
					public void run() {
						shareTo(4);
					}
				}, null);
				break;
						
			case R.id.share_wx:
				shareTarget = 4;
				shareTo(2);
				break;

			case R.id.share_other:
				shareTarget = 3;
				shareTo(3);
				break;
			}
		}
	}

	/**
	 * Button meaning depends on photoType: the second button unfollows (relation 2 or 3) or
	 * follows for type 2 and shares for type 3, and the third button always reports. The dialog is
	 * dismissed after any tap.
	 */
	private class MenuClickListener implements View.OnClickListener {
		private BaseDialog menuDialog;

		public MenuClickListener(BaseDialog dialog) {
			menuDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// men
			case R.id.bt_men:
				// The first button saves the image, except for photoType 5, where it reports, and
				// photoType 2 with relation 2 or 3, where it shares.
				if (photoType == 2 && (relationType == 2 || relationType == 3)) {
					showShareDialog();
				} else if (photoType == 3) {
					// 保存图片
					downloadPhoto();
				} else if (5 == photoType) {
					// 举报
					openReport();
				} else {
					// 保存图片
					downloadPhoto();
				}
				break;
			// women
			case R.id.bt_women:
				if (photoType != 5) {
					if (photoType == 2) {
						if (relationType == 2 || relationType == 3) {
							followType = 2;
							followUser();
						} else {
							followType = 1;
							followUser();
						}
					} else if (photoType == 3) {
						showShareDialog();
					}
				}
				break;
			// all
			case R.id.bt_all:
				openReport();
				break;
			}
			menuDialog.dismiss();
		}
	}

	

	/**
	 * Forwards every result to the QQ and Weibo SDK objects so their login flows can finish, then
	 * handles the comments result. A 202 result from 101 with no intent counts as zero comments
	 * and hides the count.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		tencentApi.onActivityResult(requestCode, resultCode, data);
		if (weiboShareHandler != null) {
			weiboShareHandler.a(requestCode, resultCode, data);
		}
		if (resultCode == 202
				&& requestCode == 101) {
			int commentNum;
			if (data != null) {
				commentNum = data.getIntExtra("commentNum", 0);
			} else {
				commentNum = 0;
			}
			if (commentNum > 0) {
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(String.valueOf(commentNum));
				currentPhoto.setCommentCount(commentNum);
			} else {
				commentCountView.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Sets the player area up for the current photo: hidden with neither audio nor note, the
	 * button hidden with a note only, and the note row hidden with audio only. When this page owns
	 * the clip it restores the selected icon, or the spinner if the clip is still loading. photos
	 * is null after onDestroy, so a late call shows a toast and closes.
	 */
	public void checkCurrentPhoto() {
		if (photos == null) {
			Utils.showToast(getApplicationContext(), "图片信息已失效，请重新进入");
			finish();
			return;
		}
		AlbumPhoto photo = photos.get(currentIndex);
		// 如果既没有音频地址，也没有语音说明，那么不显示语音
		if (TextUtils.isEmpty(photo.getAudioUrl()) && TextUtils.isEmpty(photo.getNote())) {
			playLayout.setVisibility(View.GONE);
		} else {// 否则显示语音
			// 设置是否可以点击
			playButton.setEnabled(true);
			// 展示布局
			playLayout.setVisibility(View.VISIBLE);
			// 如果不存在音频地址，那么隐藏播放按钮，那么显示文字的语音说明
			if (TextUtils.isEmpty(photo.getAudioUrl())) {
				playButton.setVisibility(View.GONE);
				playSeekBar.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
				playSeekBar.setVisibility(View.VISIBLE);
			}
			// 如果语音说明的文字为空，说明没有添加语音说明
			if (!TextUtils.isEmpty(photo.getNote())) {
				((View) descView.getParent()).setVisibility(View.VISIBLE);
				descView.setText(photo.getNote());
			} else {
				((View) descView.getParent()).setVisibility(View.GONE);
			}
			// A duration of 12 shows 12" and sets the bar's max to 12000, so the bar fills only if
			// getPosition() reports milliseconds.
			timeView.setText(photo.getDuration() + "\"");
			playSeekBar.setProgress(0);
			playSeekBar.setMax(photo.getDuration() * 1000);
			playIcon.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			if (playingIndex != currentIndex) {
				isPlaying = false;
				playIcon.setSelected(false);
			} else {
				isPlaying = true;
				// 如果已经准备好，那么显示播放按钮和进度条，否则显示buffer动画
				if (isPrepared) {
					if (audioPlayer.isPlaying()) {
						playIcon.setSelected(true);
					} else {
						playIcon.setSelected(false);
					}
				} else {
					playIcon.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void finish() {
		stopPlayback();
		sendBroadcast(new Intent("com.haixiu.reset_play_state"));
		super.finish();
	}

	/**
	 * The static latch lets a positive press start at most one delete until something sets it back
	 * to 1.
	 */
	public void showDeleteConfirm() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.delete_pic_prompt))
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (deleteGuard == 1) {
									deleteGuard = 0;
									deletePhoto();
								}
							}
						})
				.setNegativeButton(R.string.negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	/**
	 * The top navigation and the bottom bar are always shown or hidden together, following the
	 * navigation's current state.
	 */
	public void toggleNavigation() {
		View view = findViewById(R.id.photoscorll_navigation);
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
		}

	}

	public void refreshPhotoInfo() {
		updatePageIndicator();
		updatePraiseButton();
	}

	/**
	 * Binds the views and listeners, copies the ItemCache photos into photos, and builds the pager
	 * at currentIndex. The more button appears only for types other than 1 and 4. When the cache
	 * is empty finish() is called but nothing returns early, so the pager is still built over an
	 * empty list.
	 */
	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		if (photoType != 1 && photoType != 4) {
			findViewById(R.id.btn_nav_right_more).setOnClickListener(clickListener);
			findViewById(R.id.btn_nav_right_more).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_nav_right_more).setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.right_more_btn_pressed, R.drawable.right_more_btn));
		}

		backButton.setOnClickListener(clickListener);
		praiseLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_praise);
		praiseIcon = (ImageView) findViewById(R.id.iv_photoscroll_praise);
		commentLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_comment);
		shareLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_share);
		giftLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_gift);
		giftWeightLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_gift_weight);
		chatLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat);
		deleteLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_delete);
		moreLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_mores);
		downLayout = (RelativeLayout) findViewById(R.id.fl_down);
		praiseCountView = (TextView) findViewById(R.id.tv_photoscroll_praise_number);
		commentCountView = (TextView) findViewById(R.id.tv_photoscroll_comment_number);
		chat1Layout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat1);
		praiseLayout.setOnClickListener(clickListener);
		commentLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		giftLayout.setOnClickListener(clickListener);
		chatLayout.setOnClickListener(clickListener);
		chat1Layout.setOnClickListener(clickListener);
		deleteLayout.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		downLayout.setOnClickListener(clickListener);

		if (ItemCache.getItems() != null) {
			photos.addAll(ItemCache.getItems());
		} else {
			finish();
		}

		updatePageIndicator();

		// Each page gets the photo type, owner id and owner gender through this bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("photoType", photoType);
		bundle.putInt("fuid", ownerUid);
		bundle.putInt("gender", ownerGender);

		photoPager = (ViewPager) findViewById(R.id.vp_photo_scroll);
		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),
				photos, bundle);
		photoPager.setAdapter(photoAdapter);
		photoPager.setCurrentItem(currentIndex);
		photoPager.setOffscreenPageLimit(1);
	}

	/**
	 * Each count is shown only when it is above zero.
	 */
	public void updateCounts() {
		currentPhoto = photos.get(currentIndex);
		int praiseCount = currentPhoto.getPraiseCount();
		int commentCount = currentPhoto.getCommentCount();
		if (praiseCount > 0) {
			praiseCountView.setVisibility(View.VISIBLE);
			praiseCountView.setText(String.valueOf(praiseCount));
		} else {
			praiseCountView.setVisibility(View.GONE);
		}
		if (commentCount > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(commentCount));
		} else {
			commentCountView.setVisibility(View.GONE);
		}
	}

	// #################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the extras are read before init and applyPhotoTypeLayout, which branch on
		// photoType and need ItemCache filled, and the counts are read only after init has filled
		// photos.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoscroll_act);
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// 注册播放语音的广播接收者
		playStateReceiver = new PlayStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.haixiu.pause_play");
		intentFilter.addAction("com.haixiu.stop_play");
		intentFilter.addAction("com.haixiu.reset_play_state");
		registerReceiver(playStateReceiver, intentFilter);

		Bundle bundle = getIntent().getExtras();
		if (!bundle.isEmpty()) {
			if (bundle.containsKey("index")) {
				currentIndex = bundle.getInt("index");
			} else {
				currentIndex = 0;
			}
			if (bundle.containsKey("phototype")) {
				photoType = bundle.getInt("phototype");
			} else {
				// Without a "phototype" extra the screen behaves as type 3.
				photoType = 3;
			}
			if (bundle.containsKey("relation")) {
				relationType = bundle.getInt("relation");
			}
			if (bundle.containsKey("fnickname")) {
				ownerNickname = bundle.getString("fnickname");
			}
			if (bundle.containsKey("fuid")) {
				// Bundle.getInt returns 0 for a value stored as a String, so when fuid arrives as
				// a string ownerUid stays 0 and the card and chat fall back to the photo's user
				// id.
				ownerUid = bundle.getInt("fuid");
			}
			if (bundle.containsKey("favatar")) {
				ownerAvatar = bundle.getString("favatar");
			}
			if (bundle.containsKey("gender")) {
				ownerGender = bundle.getInt("gender");
			}
			if (bundle.containsKey("currentType")) {
				currentType = bundle.getInt("currentType");
			}
			if (bundle.containsKey("min_photo")) {
				minPhotoCount = bundle.getInt("min_photo");
			}
			// 由参数构造单张图片数据并放入缓存
			if (bundle.containsKey("pid")) {
				AlbumPhoto Ealbumphoto = new AlbumPhoto();
				Ealbumphoto.setActionId(Integer.parseInt(bundle
						.getString("actionid")));
				Ealbumphoto.setAvatar(Utils.formatUrl(bundle
						.getString("favatar")));
				Ealbumphoto.setBigUrl(Utils.formatUrl(bundle
						.getString("bigurl")));
				Ealbumphoto.setCommentCount(Integer.parseInt(bundle
						.getString("commentnum")));
				Ealbumphoto.setNickname(bundle.getString("fnickname"));
				Ealbumphoto.setAudioUrl(Utils.formatUrl(bundle
						.getString("audio_url")));
				if(bundle.containsKey("duration")){
					Ealbumphoto.setDuration(Integer.parseInt(bundle
							.getString("duration")));
				}
				Ealbumphoto.setNote(bundle.getString("note"));
				Ealbumphoto.setPhotoId(Integer.parseInt(bundle
						.getString("pid")));
				Ealbumphoto.setPraiseCount(Integer.parseInt(bundle
						.getString("praisenum")));
				Ealbumphoto.setUserId(Integer.parseInt(bundle
						.getString("fuid")));
				Ealbumphoto.setUrl(Utils.formatUrl(bundle.getString("url")));
				List<AlbumPhoto> datas_cache = new ArrayList<AlbumPhoto>();
				datas_cache.add(Ealbumphoto);
				ItemCache.setItems(datas_cache);
			}
			WeixinShare.getInstance(this).setActivity(this);
			WeixinShare.getInstance(this).setListener(this);
		}
		appConfig = FoxMessageDao.getInstance();
		prefs = AppPrefs.getUserInfo(this);
		dataManager = LoginInfoStore.getInstance();
		audioPlayer = AudioPlayer.getInstance();
		init();
		applyPhotoTypeLayout();
		if (photos.size() > 0) {
			currentPhoto = photos.get(currentIndex);
			updateCounts();
		}
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		// A posted runnable, so the removeMessages(100) calls that stop the progress loop do not
		// cancel it.
		progressHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkCurrentPhoto();
			}
		}, 1000);
	}

	/**
	 * Nulling photos makes a late checkCurrentPhoto close the screen instead of reading the list.
	 * Clearing the saved play URL and uid leaves no stale entry for this clip in AppPrefs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playStateReceiver);
		WeixinShare.getInstance(this).release();
		WeixinShare.resetInstance();
		if (photos != null) {
			photos.clear();
		}
		photos = null;
		stopPlayback();
		AppPrefs.savePlayUrl("", this);
		AppPrefs.savePlayUid(0, this);
	}

	/**
	 * The back key returns the same 212 result as the navigation back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("relation", relationType);
				PhotoScrollActivity.this.setResult(212, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by onPrepared2, to hold a clip that finishes preparing in the background, and by
		// resetPlayback.
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		dataManager = LoginInfoStore.getInstance();
		isPaused = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Receives every request result: params[0] is the action code and params[1] the result map.
	 * Clearing the flag and the dialog first means even a null result unblocks new requests.
	 */
	@Override
	public void refresh(Object... params) {
		isRequesting = false;
		Utils.dismissProgressDialog(this);
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<?, ?> result = (HashMap<?, ?>) params[1];
		if (result == null) {
			return;
		}
		switch (action) {
		case 10021:
			int code = (Integer) result.get(ApiEndpoints.statusCodeKey);
			if (code == 0) {
				if (requestType.equals(praiseType)) {
					Utils.showToast(this, (String)result.get(ApiEndpoints.messageKey));
					currentPhoto = photos.get(currentIndex);
					currentPhoto.setActionId(1);
					currentPhoto.setPraiseCount(currentPhoto.getPraiseCount() + 1);
					updateCounts();
					refreshPhotoInfo();
				} else if (requestType.equals(deleteType)||requestType.equals("delete_act_image")) {
					// When the last photo is deleted, the new screen opens one index earlier: with
					// 5 photos and index 4 it reopens at 3. Otherwise the same index now shows the
					// photo that followed the deleted one.
					int itemIndex = -1;
					if(currentIndex == photos.size()-1)
					{
						itemIndex = photos.size()-2;
					}
					photos.remove(currentIndex);
					if (photos.size() > 0) {
						ItemCache.setItems(photos);
						// Relaunches this activity with its own intent over the shortened list,
						// then finish() closes this one.
						Intent intent = getIntent();
						if (itemIndex != -1) {
							intent.putExtra("index", itemIndex);
						} else {
							intent.putExtra("index", currentIndex);
						}
						startActivity(intent);
					}
					sendBroadcast(new Intent("com.haixiu.updata"));
					sendBroadcast(new Intent("com.haixiu.updata.activity").putExtra("type", 800).putExtra("index", currentIndex));
					deleteGuard = 1;
					Utils.showToast(this, (String)result.get(ApiEndpoints.messageKey));
					finish();
				} else if (requestType.equals(downloadType)) {
				}
			}else{
				Utils.showToast(this, (String)result.get(ApiEndpoints.messageKey));
			}
			deleteGuard = 1;
			break;
		case 10052:
			int status = (Integer) result.get(ApiEndpoints.statusCodeKey);
			// Both 0 and -770 count as success here and update relationType.
			if (status == 0 || status == -770) {
				if (followType == 1) {
					relationType = 2;
				} else {
					relationType = 0;
				}
				Utils.showToast(this, (String)result.get(ApiEndpoints.messageKey));
				sendBroadcast(new Intent("com.haixiu.updata"));
			}else{
				Utils.showToast(this, (String)result.get(ApiEndpoints.messageKey));
			}
			break;
		case 10124:
			int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			if (statusCode == 0) {
				// The "share_data" map must hold the "shares" array that handleShareData reads.
				HashMap<Object, Object> data = (HashMap<Object, Object>) result.get("share_data");
				handleShareData(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sina login, new or existing, leads straight to a Sina share request.
	 */
	@Override
	public void onLoginCompleted(WeiboLoginManager loginManager) {
		shareTo(1);
	}

	@Override
	public void onAlreadyLoggedIn(WeiboLoginManager loginManager) {
		onLoginCompleted(loginManager);
	}

	@Override
	public void onFailure() {
		// Wrapped in runOnUiThread, so the dialog and toast calls run on the main thread whatever
		// thread delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Utils.dismissProgressDialog(PhotoScrollActivity.this);
			}
		});
	}

	@Override
	public void onStart2() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Utils.showProgressDialog(PhotoScrollActivity.this);
			}
		});
	}

	@Override
	public void onBusy() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.shareing_wait), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only delegates to the base class; results come back through refresh.
	 */
	@Override
	public void addTask(ServiceRequest task, Context context) {
		super.addTask(task, context);
	}
}
