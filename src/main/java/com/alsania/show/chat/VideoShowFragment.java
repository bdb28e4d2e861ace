/*
 * Runs the video stage of a live show room: it plays the anchor's stream in a KSYMediaPlayer when
 * the show is live, and otherwise shows a slideshow of the anchor's album photos, while also
 * driving the overlay controls, stamps, poster banners and the anchor upgrade bar. refreshPlayback
 * picks the path from the live status. For a live show, requestEnterRoom's response posts the
 * media URL as message 0 to EventHandler on the background eventThread, which loads it into the
 * player. For other statuses, fetchPhotos sends request 1011, photosHandler fills photoUrls and
 * sends MSG_SUCCESS to EventHandler, which downloads the bitmaps and asks the main handler to show
 * them. playState, mediaUrl, photoUrls and photoBitmaps are shared by the main thread, the event
 * thread and the player callbacks, and onCreate builds the handlers and starts eventThread before
 * anything posts to them.
 */
package com.alsania.show.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.alsania.adapter.PosterPagerAdapter;
import com.alsania.model.ActivityBanner;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.ScoreParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResponseParser;
import com.alsania.request.ResultListener;
import com.alsania.service.ServiceRequest;
import com.alsania.show.database.ShowResStore;
import com.alsania.show.model.AnchorInfo;
import com.alsania.show.model.BaseUser;
import com.alsania.show.model.ChatMessage;
import com.alsania.show.view.ScrollingTextView;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.GlobalMsgEffect;
import com.alsania.utils.LiveShowVideoIP;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;
import com.alsania.view.ShowPosterViewPager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * showActivity, context, handler, overlayLayout and similar members are used here but not declared
 * in this class, so they come from ShowInfoFragment.
 */
public class VideoShowFragment extends ShowInfoFragment {
	/**
	 * Cycles through ImageViews built from photoBitmaps whenever the stage shows photos instead of
	 * a stream.
	 */
	private ViewFlipper photoFlipper;
	private ScrollingTextView messageView; // 滚动字

	/**
	 * Obtained in initViews and used for the stamp, the poster banners and the stage background
	 * image.
	 */
	ImageLoader imageLoader;
	private SurfaceView playerSurface;      //播放视频surface
	private SurfaceHolder playerHolder;
	private RelativeLayout videoLayout;
	private LinearLayout loadingLayout;
	private LinearLayout photoLayout;
	private LinearLayout tipLayout;
	/**
	 * Created in initPlayer and set to null by releasePlayer, which is why every listener and
	 * lifecycle method checks it for null before use.
	 */
	private KSYMediaPlayer mediaPlayer;
	/**
	 * Codes for the main-thread handler: MSG_CHECK_PLAYER reconnects while no frame has been
	 * shown, MSG_FETCH_PHOTOS requests the album, MSG_SHOW_PHOTOS builds the flipper and
	 * MSG_PLAY_NEXT calls refreshPlayback(null).
	 */
	private final int MSG_CHECK_PLAYER = 1212;
	private final int MSG_FETCH_PHOTOS = 1213;
	private final int MSG_SHOW_PHOTOS = 1214;
	private final int MSG_PLAY_NEXT = 1215;
	private String streamKey = null;
	private final int MSG_NONE = 0;
	/**
	 * Code for EventHandler that downloads photoUrls into bitmaps; message 0 on the same handler
	 * carries a stream URL to play.
	 */
	private final int MSG_SUCCESS = 1;
	/**
	 * Only STATE_IDLE lets EventHandler load a URL it already played and lets refreshPlayback
	 * start a new attempt. The static constants it uses are declared below but initialized at
	 * class load, so this starts at 0.
	 */
	private int playState = STATE_IDLE;
	static private int STATE_IDLE = 0;
	static private int STATE_PREPARING = 1;
	static private int STATE_PLAYING = 2;
	/**
	 * Recorded in onPrepared; the size-changed listener reacts only once both values are positive.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Last URL handed to the player or received from the enter-room response. EventHandler
	 * compares against it to skip reloading the same URL while playback is not idle.
	 */
	private String mediaUrl;
	/**
	 * Set in onPrepared. MSG_CHECK_PLAYER resolves the stream again only while this is still
	 * false.
	 */
	private boolean firstFrameShown = false;
	/**
	 * Background looper for EventHandler, so player loading and photo downloads stay off the main
	 * thread. refreshPlayback checks isAlive before posting to it.
	 */
	private HandlerThread eventThread;
	/**
	 * Set by onPause and cleared by onResume. The completion and stall handlers check it so they
	 * leave the UI alone while the fragment is paused.
	 */
	private boolean paused;
	public UserInfo userConfig;
	/**
	 * Queried in initViews for the URL of the stage background image.
	 */
	private ShowResStore imageConfig;
	boolean exiting;
	/**
	 * Counts restarts after onCompletion while the show is live. onPrepared resets it to 0, so at
	 * most maxRetry consecutive restarts happen without a successful prepare.
	 */
	private int retryCount;
	private int maxRetry = 10;
	/**
	 * When set, the next completion replays once regardless of retryCount, and the flag is then
	 * cleared.
	 */
	private boolean replayPending;
	private ProgressBar loadProgress;
	private TextView loadingText;
	/**
	 * Floats so that shortage / scoreUp divides as a fraction. scoreUp is the span needed for the
	 * next level and shortage is the amount already gained; the label shows scoreUp minus
	 * shortage.
	 */
	private float shortage;
	private float scoreUp;
	/**
	 * Only positive values passed to setFlowerCount replace it, so onResume can redraw the last
	 * known count.
	 */
	private int flowerCount;
	private TextView flowerCountView;
	/**
	 * Builds the scrolling line from the anchor nickname plus the text from getStampUrl when that
	 * is non-blank, or plus a fixed greeting otherwise. Without anchor info the line is empty,
	 * e.g. nickname "A" and text "hi" give "A hi".
	 */
	private void updateStatusText() {
	    if (messageView != null) {
	        String text = "";
	        if (showActivity != null && showActivity.anchorInfo != null) {
	            String desc = showActivity.anchorInfo.getStampUrl();
	            if (desc != null && desc.trim().length() > 0) {
	                text = showActivity.anchorInfo.getNickname() + " " + desc;
	            } else {
	                text = showActivity.anchorInfo.getNickname() + " 期待再次与您相遇哦~~";
	            }
	        }
	        messageView.setText(text);
	    }
	}
	
	/**
	 * Timestamp checkStall measures from; 0 means nothing to check, and checkStall resets it to 0
	 * so it fires only once per value.
	 */
	private long lastStallTime;
	/**
	 * Created while the fragment is constructed, so it runs on that thread's looper. It receives
	 * the result of album request 1011 sent from fetchPhotos through showActivity.addTask.
	 */
	private Handler photosHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops results that arrive after the activity started exiting, so no view or toast is
			// touched on a closing screen.
			if (null == VideoShowFragment .this || null == showActivity || showActivity.isExiting()) {
				DebugLog.logVerbose("VideoShowFragment", "mGetPhotosAbstractHandler -> mShouldExitActivity=true");
				return;
			}
			switch (msg.what) {
				case 1011:
					HashMap<Object,Object> dataMap = (HashMap<Object,Object>)msg.obj;
					if(null != dataMap){
						int statusCode = (Integer)dataMap.get(ApiEndpoints.statusCodeKey);
						String message = (String)dataMap.get(ApiEndpoints.messageKey);
						if(statusCode==ApiEndpoints.successCode){
							List<AlbumPhoto> albumPhotos=(List<AlbumPhoto>)dataMap.get("album");
							// Replaces rather than appends, so a new album result never adds to
							// the URLs from an earlier one.
							photoUrls.clear();
							if(albumPhotos!=null&&albumPhotos.size()>0){
							    for (AlbumPhoto albumPhoto : albumPhotos) {
	                                photoUrls.add(albumPhoto.getBigUrl());
                                }
							}else if(showActivity!=null&&showActivity.anchorInfo!=null){
							    photoUrls.add(showActivity.anchorInfo.getAvatar());
							}
							// The download itself happens on eventThread; this thread only hands
							// over the URL list.
							eventHandler.sendEmptyMessage(MSG_SUCCESS);
						}else{
							Utils.showToast(showActivity.getApplicationContext(), message);
						}
					}
					// Runs on failure too, so the scrolling text reflects the current anchor
					// either way.
					updateStatusText();
					break;
				}
		}
	};

	private boolean requesting = false;

	/**
	 * requesting blocks a second enter-room call while one is in flight. It is cleared in
	 * handleEnterResponse for every response.
	 */
	private void requestEnterRoom() {
		if(!requesting){
			requesting = true;
			RequestParams params = new RequestParams();
			params.putParam("roomid", showActivity.getRoomId());

			ResponseParser parser = new ResponseParser(1);
			String url = BaseRequest.encodeRequest("serv_pre_enterroom_shall.php", 0);
			BaseRequest request = new BaseRequest(url, params, parser, context);
			// The result goes through handleEnterResponse, which clears requesting before anything
			// else.
			request.executeDefault(new ResultListener() {
				@Override
				public void onComplete(BaseRequest request, Object result) {
					VideoShowFragment.this.handleEnterResponse(result);
				}
			});
		}
	}

	/**
	 * LiveShowVideoIP resolves an IP for the current stream URL. A non-null IP is rewritten into
	 * the URL and posted to EventHandler as a play request; a null IP starts no playback.
	 */
	private LiveShowVideoIP.IpCallback streamUrlListener = new LiveShowVideoIP.IpCallback() {
		@Override
		public void onResult(String ip) {
			if (ip != null) {
				String origUrl = currentStreamUrl();
				String newUrl = buildStreamUrl(ip, origUrl);
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = newUrl;
				eventHandler.sendMessage(msg);
			}
		}
	};
	
	private String buildStreamUrl(String ip, String origUrl) {
		String mediaUrl = null;
		try {
			URL url = new URL(origUrl);
			mediaUrl = url.getProtocol() + "://" + ip + url.getPath();
			if (url.getQuery() != null) {
				mediaUrl += "?" + url.getQuery();
			}
			// After the old query is copied a '?' is already present, so wsHost is appended with
			// '&'; otherwise it starts the query.
			if (mediaUrl.indexOf('?') != -1) {
				mediaUrl += "&wsHost=" + url.getHost();
			} else {
				mediaUrl += "?wsHost=" + url.getHost();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return mediaUrl;
	}

	/**
	 * Handles the back button, the task award panel and the anchor avatar. isFastDoubleClick
	 * discards rapid repeated taps before any branch runs.
	 */
	private View.OnClickListener mainClickListener= new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (view.getId()) {
			case R.id.btn_nav_left:
				showActivity.finish();
				break;
			case R.id.iv_home_get_task_award:
				// Guests get the login dialog instead, and needLogin is set on the activity before
				// the dialog opens.
				if (Utils.isGuest()) {
					showActivity.needLogin = true;
					Utils.showLoginDialog(showActivity,showActivity.getRoomId(),getBaseActivity().getSsoHandler());
				} else {
					startActivity(new Intent(showActivity, TaskAwardActivity.class));
				}
				break;
			case R.id.iv_home_cancle_task_award:
				findView(R.id.rl_home_task_award).setVisibility(View.GONE);
				// initViews shows this panel only while isAutoRefresh is true, so clearing it
				// keeps the panel hidden when the views are built again.
				ShowSelfApp.setAutoRefresh(false);
				break;
			case R.id.iv_head_icon:
				if (Utils.isGuest()) {
					showActivity.needLogin = true;
					Utils.showLoginDialog(showActivity,showActivity.getRoomId(),getBaseActivity().getSsoHandler());
					break;
				}
				AnchorInfo anchorInfo = showActivity.anchorInfo;
				// Tapping one's own avatar as the anchor opens CardActivity; any other user gets
				// the user menu for the anchor.
				if (showActivity.loginUser.getUserId() == anchorInfo.getUid()) {
					Intent cardIntent = new Intent(context, CardActivity.class);
					cardIntent.putExtra("id", showActivity.anchorInfo.getUid());
					startActivity(cardIntent);
					break;
				}
				BaseUser seenUser = new BaseUser();
				seenUser.setAvatar(anchorInfo.getAvatar());
				seenUser.setNickname(anchorInfo.getNickname());
				seenUser.setType(2);
				seenUser.setUid(anchorInfo.getUid());
				showActivity.showUserMenu(seenUser);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides the layout and detaches it from videoLayout.
	 */
	private void removeLayout(LinearLayout relativeLayout) {
		relativeLayout.setVisibility(View.GONE);
		this.videoLayout.removeView(relativeLayout);
	}

	/**
	 * Reads shortage and score_up from the upgrade result and redraws the label and bar. With an
	 * icon 20 px wide, a track 220 px wide, shortage 30 and scoreUp 120, the ratio is 0.25, the
	 * bar is 200*0.25+20 = 70 px and the label shows 90.
	 */
	private void handleBrickResponse(HashMap<Object, Object> handleResult) {
		if (null != handleResult) {
			int statusCode = (Integer) handleResult.get(ApiEndpoints.statusCodeKey);
			String message = (String) handleResult.get(ApiEndpoints.messageKey);
			if (statusCode == ApiEndpoints.successCode) {
				shortage = (Integer)handleResult.get("shortage");
				scoreUp = (Integer)handleResult.get("score_up");
				brickNumberView.setText("还差"+ (int)(scoreUp -shortage)+ "秀钻");
				// No progress hides the bar completely instead of drawing it at the icon width.
				if (shortage == 0) {
					presentBrickView.setVisibility(View.GONE);
				} else {
					presentBrickView.setVisibility(View.VISIBLE);
					// The icon width is the bar's minimum, so the bar grows from the icon width up
					// to the full track width as the ratio goes from 0 to 1.
					int ss = findView(R.id.iv_show_anchor_brick).getWidth();
					int s1 = brickView.getWidth();
					float a = shortage / scoreUp;
					int w = (int)((s1-ss)*a + ss);
					presentBrickView.setWidth(w);
				}
			} else {
				//获取失败
				Utils.showToast(ShowSelfApp.getInstance().getApplicationContext(), message);
			}
		}
	}

	
    /**
     * The player only gets its display when surfaceCreated hands it the holder, and each surface
     * size change reapplies the scaling mode.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
			if (mediaPlayer != null) {
				mediaPlayer.setVideoScalingMode(2);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder sh) {
			if (mediaPlayer != null) {
		        mediaPlayer.setDisplay(sh);			
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder sh) {
			Log.d("VideoShowFragment", "surfaceDestroyed");
			if (mediaPlayer != null) {
			}
		}
    };
    
	/**
	 * Registers the surface callback, makes the volume keys adjust the music stream, builds the
	 * player and attaches every listener before any URL is loaded, so the first prepare already
	 * reports to this class.
	 */
	private void initPlayer() {
		playerSurface = (SurfaceView)findView(R.id.player_surface);
		playerHolder  = playerSurface.getHolder();
		playerHolder.addCallback(surfaceCallback);
		playerSurface.setKeepScreenOn(true);
		getBaseActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new KSYMediaPlayer.Builder(context).build();
		mediaPlayer.setVideoScalingMode(2);
		mediaPlayer.setOnBufferingUpdateListener(bufferListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnSeekCompleteListener(seekListener);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setBufferTimeMax(2.0f);
	}


	/**
	 * Runs on the main thread. Code 1 hides the overlay and status bar and shows the flower, box
	 * and poster areas; code 2 does the reverse. Each code also sends the same code to
	 * showActivity.vipHandler so the VIP area follows along.
	 */
	private void initHandler() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (null == VideoShowFragment.this || null == showActivity || showActivity.isExiting()) {
					DebugLog.logVerbose("VideoShowFragment", "initHandler -> mShouldExitActivity=true");
					return;
				}
				switch (message.what) {
					case 1:
						// Only acts when the overlay is currently shown, so repeated hide requests
						// do nothing.
						if (overlayLayout.isShown()) {
	                        overlayLayout.setVisibility(View.GONE);
	                        statusLayout.setVisibility(View.GONE);
	                        showActivity.vipHandler.sendEmptyMessage(1);
	                        brickLayout.setVisibility(View.GONE);
	                        flowerLayout.setVisibility(View.VISIBLE);	      
	                        boxLayout.setVisibility(View.VISIBLE);
	                        // The box area's final visibility follows hasBadge, which checkBadge
	                        // sets.
	                        if(hasBadge){
	        					boxLayout.setVisibility(View.VISIBLE);
	        				}else{
	        					boxLayout.setVisibility(View.GONE);
	        				}
	                        // The poster area comes back only when the stage mode is 0.
	                        if(showActivity.stageMode == 0) {
	                        	posterLayout.setVisibility(View.VISIBLE);
	                        }
						}
						break;
					case 2:
						if (!overlayLayout.isShown()) {
							overlayLayout.setVisibility(View.VISIBLE);
							statusLayout.setVisibility(View.VISIBLE);
							showActivity.vipHandler.sendEmptyMessage(2);
							
							brickLayout.setVisibility(View.VISIBLE);
							flowerLayout.setVisibility(View.GONE);
							boxLayout.setVisibility(View.GONE);
							posterLayout.setVisibility(View.GONE);
						}
						break;
     				// Delegates to the hide path of code 1.
     				case 13:
						sendEmptyMessage(1);
						if (isResumed()) {
						}
						break;
				case MSG_FETCH_PHOTOS:
					fetchPhotos(0, 5);
					break;
					case MSG_SHOW_PHOTOS:
						showPhotoFlip();
						break;
					case MSG_PLAY_NEXT:
						refreshPlayback(null);
						break;
					case 15:
						hideStamp();
						break;
					case 16:
						if (tipLayout != null) {
							removeLayout(tipLayout);
						}
						break;
                    // Resolves the stream IP again only while no frame has been shown yet.
                    case MSG_CHECK_PLAYER:
                        if (!firstFrameShown) {
                            connectStream();
                        }
                        break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Filled on the main thread by photosHandler and read by EventHandler through a copy.
	 */
	private List<String> photoUrls = new ArrayList<String>();
	/**
	 * showPhotoFlip, clearPhotos and EventHandler lock on this list while clearing or iterating
	 * it.
	 */
	private List<Bitmap> photoBitmaps = new ArrayList<Bitmap>();
	/**
	 * Marks that a slideshow was already requested, so repeated refreshPlayback calls do not fetch
	 * again. stopPlayback, pausePlayback, clearPhotos and onPlayerReady clear it.
	 */
	private boolean flipping = false;
	/**
	 * Requests count album records starting at start for the current anchor; the caller passes 0
	 * and 5 for the first five. The result comes back to photosHandler under request id 1011.
	 */
	private void fetchPhotos(int start, int count) {
		//获取图片。
		HashMap<Object, Object> requestParams = new HashMap<Object, Object>();
		requestParams.put("fuid", showActivity.anchorInfo.getUid());
		requestParams.put("startindex", start);
		requestParams.put("recordnum", count);
		requestParams.put("type", 0);
		requestParams.put("gender", 0);
		ServiceRequest request = new ServiceRequest(1011, requestParams);
		showActivity.addTask(request, context, photosHandler);
	}

	/**
	 * Setting the field to null after release makes the null checks elsewhere skip the player from
	 * then on.
	 */
	private void releasePlayer()
	{
		if(mediaPlayer!=null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Removes the IP callback so a late resolution cannot start playback, then removes pending
	 * messages from all three handlers. It stops the player only while it is playing and returns
	 * to STATE_IDLE so a later refreshPlayback can start again.
	 */
	private void stopPlayback() {
		DebugLog.logVerbose("VideoShowFragment", "stop start");
		LiveShowVideoIP.getInstance().removeCallback(streamUrlListener);
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(13);
			handler.removeMessages(14);
			handler.removeMessages(MSG_CHECK_PLAYER);
			handler.removeMessages(MSG_FETCH_PHOTOS);
			handler.removeMessages(MSG_SHOW_PHOTOS);
		}
		if (eventHandler != null) {
			eventHandler.removeMessages(MSG_SUCCESS);
			eventHandler.removeMessages(0);
		}
		if (photosHandler != null) {
			photosHandler.removeMessages(1011);
		}
		// In onDestroy the player is already released before this runs, so only the message
		// removal takes effect there.
		if (null != mediaPlayer && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		playState = STATE_IDLE;
		if (photoFlipper != null && photoFlipper.isFlipping()) {
			photoFlipper.stopFlipping();
		}
		flipping = false;
        DebugLog.logVerbose("VideoShowFragment", "stop end");
	}

	private void connectStream() {
		String url = currentStreamUrl();
		if (url != null) {
			LiveShowVideoIP.getInstance().requestVideoIp(url, streamUrlListener);
		}
	}
	
	/**
	 * Uses the media URL of the first anchor in roomInfo, and returns null when roomInfo is
	 * missing.
	 */
	private String currentStreamUrl() {
		String url = null;
		if (showActivity.roomInfo != null) {
			url = showActivity.roomInfo.getAnchors().get(0).getMediaUrl();
		}
		return url;
	}

	/**
	 * Rebuilds the flipper from photoBitmaps under the list lock, one full-size ImageView per
	 * bitmap. Two or more photos flip every 4000 ms; a single photo uses 15000 ms. Nothing happens
	 * when the list is empty.
	 */
	private void showPhotoFlip() {
		synchronized(photoBitmaps) {
			if(!photoBitmaps.isEmpty()) {
				if (photoFlipper.isFlipping()) {
					photoFlipper.stopFlipping();
				}
				photoFlipper.removeAllViews();
				for (Bitmap bitmap : photoBitmaps) {
					ImageView imageView = new ImageView(showActivity);
					imageView.setImageBitmap(bitmap);
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT
					);
					imageView.setLayoutParams(layoutParam);
					photoFlipper.addView(imageView);
				}
				// The slideshow replaces the loading overlay.
				loadingLayout.setVisibility(View.GONE);
			    Animation animationIn = AnimationUtils.loadAnimation(showActivity, R.anim.in_alpha);
			    Animation animationOut = AnimationUtils.loadAnimation(showActivity, R.anim.out_alpha);
				if (photoBitmaps.size() >= 2) {
					photoFlipper.setFlipInterval(4000);
				} else {
					photoFlipper.setFlipInterval(15000);
				}
			    photoFlipper.setInAnimation(animationIn);
			    photoFlipper.setOutAnimation(animationOut);
				photoFlipper.startFlipping();
			}
		}
	}

	@SuppressLint("NewApi")
	private void showLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (loadingText != null) {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText("正在加载...");
		}
		if (loadProgress != null) {
		    loadProgress.setVisibility(View.VISIBLE);
		}
		if (photoFlipper != null) {
			if (photoFlipper.isFlipping()) {
				photoFlipper.stopFlipping();
			} 
		}
		if (photoLayout != null) {
			photoLayout.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= 16) {
				photoLayout.setBackground(null);
			}
		}
	}

	/**
	 * Falls back to the photo background with the status text and marks playback idle so a later
	 * URL can load.
	 */
	private void showPoster2() {
		if (playState != STATE_IDLE) {
			DebugLog.logVerbose("VideoShowFragment", "video stop play");
			playState = STATE_IDLE;
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (photoLayout != null) {
		    photoLayout.setBackgroundResource(R.drawable.photo_live_show_bk);
			photoLayout.setVisibility(View.VISIBLE);
		}
        updateStatusText();
	}

	/**
	 * Views are removed before the bitmaps are recycled, so no ImageView is left holding a
	 * recycled bitmap.
	 */
	private void clearPhotos() {
		if (photoFlipper.isFlipping()) {
			photoFlipper.stopFlipping();
		}
		photoFlipper.removeAllViews();
		synchronized (photoBitmaps) {
			for (Bitmap bitmap : photoBitmaps) {
				bitmap.recycle();
			}
			photoBitmaps.clear();
		}
		photoUrls.clear();
		flipping = false;
	}

	@Override
	public void onDataReady() {
	}

    /**
     * Zero or negative arguments keep the stored count; the view then shows the stored count, or
     * "0".
     */
    public void setFlowerCount(int flowerCount) {
        if(flowerCount > 0) {
            this.flowerCount=flowerCount;
        }
        if(this.flowerCount!=0){
            flowerCountView.setText(""+this.flowerCount);
        }else{
            flowerCountView.setText("0");
        }
    }
	
	/**
	 * Progress is worked out from a base, a target and a current value. Example: base=100,
	 * target=220, current=130 give scoreUp 120 and shortage 30, so the label shows 90 still needed.
	 */
	public void updateBrickProgress(int base,int target,int current) {
		scoreUp=target-base;
		shortage= current-base;
		brickNumberView.setText("还差"+ (int)(scoreUp - shortage)+"秀钻");
		// No progress over base hides the bar entirely.
		if (current-base == 0) {
			presentBrickView.setVisibility(View.GONE);
		}else {
			presentBrickView.setVisibility(View.VISIBLE);
			int ss = findView(R.id.iv_show_anchor_brick).getWidth();
			int s1 = brickView.getWidth();
			float f = shortage / scoreUp;
			int w = (int)((s1-ss)*f + ss);
			presentBrickView.setWidth(w);
		}
	}

	public void addChatMessage(ChatMessage message) {
	}

	/**
	 * Clears requesting before checking the result, so any reply, even one that is not JSON,
	 * allows the next enter-room call. Only statuscode 0 with a non-empty media_url_app leads to
	 * playback.
	 */
	protected void handleEnterResponse(Object result) {
		requesting = false;
		if (result instanceof JSONObject) {
			JSONObject json = ((JSONObject) result);
			int code = json.optInt("statuscode");
			requesting = false;
			if (code == 0) {
				JSONObject data = json.optJSONObject("data");
				String mediaUrl = data.optString("media_url_app");
				if (TextUtils.isEmpty(mediaUrl))
					return;
				this.mediaUrl = mediaUrl;
				if (handler != null) {
					// Posts 50 ms later to the main thread, which then hands the URL to
					// EventHandler only if the event thread is alive and playback is still idle.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (null == VideoShowFragment.this || null == showActivity || showActivity.isExiting()) {
								DebugLog.logVerbose("VideoShowFragment", "onError() -> sub thread -> mShouldExitActivity=true");
								return;
							}
							if (eventThread.isAlive() && eventHandler != null) {
								if (playState == STATE_IDLE) {
									String url = VideoShowFragment.this.mediaUrl;
									Message msg = Message.obtain();
									msg.what = 0;
									msg.obj = url;
									eventHandler.sendMessage(msg);
								}
							}
						}
					}, 50);
				}

			}
		}
	}
	
	/**
	 * Removing the pending code 15 first gives the newest stamp its full duration in milliseconds,
	 * instead of an older hide cutting it short.
	 */
	public void showStamp(String stampUrl, int duration) {
		imageLoader.displayImage(stampUrl, stampView);
		handler.removeMessages(15);
		handler.sendEmptyMessageDelayed(15, duration);
		stampView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A touch hides a visible overlay at once; otherwise it shows the overlay and schedules a hide
	 * 10 s later. Removing pending code 1 first restarts that timer. Returning false leaves the
	 * touch unconsumed.
	 */
	class StageTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handler.removeMessages(1);
			if (overlayLayout.isShown()) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessageDelayed(1, 10000L);
			}
			return false;
		}
	}

	/**
	 * Creates one ImageView per banner, tagged with its link, and when there are two or more
	 * banners adds a second copy of each. The pager starts at posterViews.size()*500, e.g. 2
	 * banners give 4 views and item 2000.
	 */
	public void setPosterList(List<ActivityBanner> datas, int stageMode) {
		posterViews = new ArrayList<View>();
		posterPager.setAdapter(null);
		posterPager.removeAllViews();
		if(null!=datas&&datas.size()>0){
			int size =  datas.size();
			for(int i=0; i < size;i++){
				ImageView tag = new ImageView(showActivity.getApplicationContext());
				tag.setOnClickListener(tagClickListener);
				tag.setTag(datas.get(i).getRefHtml());
				imageLoader.displayImage(datas.get(i).getImage(), tag);
				posterViews.add(tag);
			}
			if(posterViews.size() > 1){
				for(int i=0; i < size;i++){
					ImageView tag = new ImageView(showActivity.getApplicationContext());
					tag.setOnClickListener(tagClickListener);
					tag.setTag(datas.get(i).getRefHtml());
					imageLoader.displayImage(datas.get(i).getImage(), tag);
					posterViews.add(tag);
				}
			}
		}
		infoAdapter = new PosterPagerAdapter(posterViews);
		posterPager.setAdapter(infoAdapter);
		posterPager.setCurrentItem(posterViews.size()*500, 1);
		posterPager.startAutoScroll();
	}

	private List<View> posterViews;

	/**
	 * Opens the poster link stored as the view's tag; any exception from showPoster is printed
	 * instead of propagating.
	 */
	private View.OnClickListener tagClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			String tag = (String) view.getTag();
			try {
				showActivity.showPoster(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected View createContentView() {
		return View.inflate(context, R.layout.show_video, null);
	}
	
	/**
	 * Adds the gifted amount to the progress. While some remains, the label and bar are redrawn as
	 * in handleBrickResponse; once the target is reached, fresh figures are requested. Example:
	 * scoreUp 120, shortage 110, adding 15 gives 125, so requestUpgradeInfo runs.
	 */
	public void addFlowers(int flowerCount) {
		this.shortage += flowerCount;
		if(scoreUp-shortage > 0){
			brickNumberView.setText("还差"+ (int)(scoreUp - shortage)+ "秀钻");
			if (shortage == 0) {
				presentBrickView.setVisibility(View.GONE);
			} else {
				presentBrickView.setVisibility(View.VISIBLE);
				int ss = findView(R.id.iv_show_anchor_brick).getWidth();
				int s1 = brickView.getWidth();
				float f = shortage / scoreUp;
				int w = (int)((s1-ss)*f + ss);
				presentBrickView.setWidth(w);
			}
		}else{
			requestUpgradeInfo();
		}
	 }
	
	/**
	 * With a null URL the path follows the live status. Status 1 shows loading and requests the
	 * room when idle; statuses 2 and 3 show cached photos or the poster plus a photo fetch; other
	 * statuses change nothing. A non-empty URL is played directly when idle.
	 */
	public void refreshPlayback(String mediaUrl) {
	    if (mediaUrl == null) {
	        if (showActivity.showInfo != null) {
	            int stateType = showActivity.showInfo.getLiveStatus();
	            switch (stateType) {
	                case 1:
	                    if (playState == STATE_IDLE) {
	                        showLoading();	 	
	                        if (eventThread.isAlive() && eventHandler != null && mediaUrl == null) {
	                            requestEnterRoom();
	                        }
	                    }
	                    break;
	                case 2:
	                case 3:
	                    // flipping blocks a second fetch or show while one is already under way.
	                    if (!flipping) {
	                        if (!photoBitmaps.isEmpty()) {
	                            handler.sendEmptyMessage(MSG_SHOW_PHOTOS);
	                            flipping = true;
	                        } else if (eventThread.isAlive() && eventHandler != null) {
	                            showPoster2();
	                            handler.sendEmptyMessage(MSG_FETCH_PHOTOS);
	                            flipping = true;
	                        }
	                    }
	                    break;
	            }
	        }
	    } else if (mediaUrl != null && mediaUrl.length() > 0 && playState == STATE_IDLE) {
	        showLoading();
	        if (eventThread.isAlive() && eventHandler != null) {
	            // Clears the slideshow and recycles its bitmaps before the stream takes the stage.
	            clearPhotos();
	            Message msg = Message.obtain();
	            msg.what = 0;
	            msg.obj = mediaUrl;
	            eventHandler.sendMessage(msg);
	        }
	    }
	}
	
	@Override
	protected void initViews() {
		stageLayout = (FrameLayout) findView(R.id.fl_show_stage);
		stageLayout.getLayoutParams().height = showActivity.screenWidth*3/4;
		audioBoxNumView = (TextView) findView(R.id.tv_audio_box_num);
		
		photoFlipper = (ViewFlipper) findView(R.id.photo_live_show_view_flipper);
		messageView = (ScrollingTextView) findView(R.id.photo_live_show_message);
		photoLayout = (LinearLayout)findView(R.id.photo_live_show_stage);
		photoLayout.setBackgroundResource(R.drawable.photo_live_show_bk);
		
		photoFlipper = (ViewFlipper) findView(R.id.photo_live_show_view_flipper);
		messageView = (ScrollingTextView) findView(R.id.photo_live_show_message);
		stampView = (ImageView) findView(R.id.iv_stamp);
		videoLayout = (RelativeLayout) findView(R.id.relativeLayout_video);
		vipLayout=(LinearLayout)findView(R.id.ll_vip);
		// The VIP row height is (screen width - 40dp)*3/26 + 8dp in integer math; if dip2px gives
		// 120 and 24 on a 1080 px screen, that is 2880/26 = 110, plus 24, giving 134 px.
		vipLayout.getLayoutParams().height =(showActivity.screenWidth-DensityUtils.dip2px(context, 40.0f))*3/26+DensityUtils.dip2px(context, 8.0f);
		overlayLayout = (FrameLayout) findView(R.id.fl_show_title);
		overlayLayout.setVisibility(View.GONE);
		loadingLayout = (LinearLayout)findView(R.id.player_load);
		imageLoader = ImageLoader.getInstance(context); 
		loadProgress =(ProgressBar)findView(R.id.pr_show_gressbar);
		loadingText = (TextView) findView(R.id.tv_log_load);
		backButton = (ImageView) findView(R.id.btn_nav_left);
		backButton.setOnClickListener(mainClickListener);
		
		noticeLayout = (FrameLayout) findView(R.id.tv_global_msg);
		chatSender= new GlobalMsgEffect(showActivity,noticeLayout);
		
		
		statusLayout = (RelativeLayout) findView(R.id.rl_stage_status);
		statusLayout.setVisibility(View.GONE);
		
		avatarView = (ImageView) findView(R.id.iv_head_icon);
		avatarView.setOnClickListener(mainClickListener);
		backgroundView = (ImageView) findView(R.id.iv_anchor_level);
		nameView = (TextView) findView(R.id.tv_anchor_nickname);
		idView = (TextView) findView(R.id.tv_roomid);

		statusView = (ImageView) findView(R.id.iv_clock);
		timeView = (TextView) findView(R.id.tv_last_starttime);
		
		posterPager = (ShowPosterViewPager) findView(R.id.pager_stage_poster);
		posterLayout = (RelativeLayout) findView(R.id.rl_stage_poster);
		posterLayout.setVisibility(View.GONE);

		if(ShowSelfApp.isAutoRefresh() && AppPrefs.getOtherSwitch(context,"mission_switch")) {
			findView(R.id.rl_home_task_award).setVisibility(View.VISIBLE);
		} else {
			findView(R.id.rl_home_task_award).setVisibility(View.GONE);
		}
		findView(R.id.iv_home_get_task_award).setOnClickListener(mainClickListener);
		findView(R.id.iv_home_cancle_task_award).setOnClickListener(mainClickListener);
		// Shows the overlay for 10 s when the live guide flag is false or the user's hours reach
		// 72.
		if(!LoginInfoStore.getInstance().getLiveGuide()||userConfig.getCrHours()>=72L){
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessageDelayed(1, 10000L);
		}

		// 动态配置背景图
		ImageView bg = new ImageView(context);
		// bg is never added to a layout; it only serves as the loader's target, and
		// posterImageListener copies the loaded bitmap onto loadingLayout.
		String imageUrl = imageConfig.queryContent(1002);
		imageLoader.displayImage(imageUrl, bg, posterImageListener);

		flowerCountView=(TextView) findView(R.id.tv_audio_flower_num);
		brickLayout=(RelativeLayout) findView(R.id.rl_show_anchor_brick);
	    flowerLayout=(RelativeLayout) findView(R.id.rl_audio_flower);
		boxLayout=(RelativeLayout) findView(R.id.rl_audio_box);
		
		presentBrickView = (TextView) findView(R.id.tv_show_anchor_present_brick);
		brickView = (TextView) findView(R.id.tv_show_anchor_brick);
		brickNumberView=(TextView) findView(R.id.tv_show_anchor_number);
		// Guests get the login dialog; logged-in users send game action 57 through the activity.
		boxLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (Utils.isGuest()) {
					showActivity.needLogin = true;
					Utils.showLoginDialog(showActivity,showActivity.getRoomId(),getBaseActivity().getSsoHandler());
				} else {
					showActivity.sendGameAction(57);
				}
			}
		});
		
		
		initPlayer();
	}

	public void setStreamKey(String key) {
		streamKey = key;
	}

	/**
	 * Called for the forwarded PK weapon message (type 235). The message carries nothing the
	 * stage reads, so the stage shows nothing for it.
	 */
	public void playWeaponEffect() {
	}

	/**
	 * Puts the loaded stage background onto the loading layout; load errors leave the background
	 * unchanged.
	 */
	private ImageLoader.ImageListener posterImageListener = new ImageLoader.ImageListener() {
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			Bitmap bitmap = response.getBitmap();
			loadingLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
	/**
	 * Resets playState to STATE_IDLE and stops the slideshow. Once pendingPlay is true, onPrepared
	 * and the info callback call this again right after setting STATE_PLAYING.
	 */
	public void onPlayerReady() {
		pendingPlay = true;
		playState = STATE_IDLE;
			
		if (photoFlipper != null && photoFlipper.isFlipping()) {
					photoFlipper.stopFlipping();
	     }
	    flipping = false;
	}
	
	private boolean pendingPlay;
    private IMediaPlayer.OnBufferingUpdateListener bufferListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };

    /**
     * Replays after completion in one of two cases: a pending replay, or a live show with retries
     * left. Otherwise, when the screen is closing, paused or no longer live, it marks playback
     * idle and shows the photo background on the UI thread. Any other case does nothing.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            DebugLog.logWarning("VideoShowFragment", "onCompletion");
            if (replayPending) {
                handler.sendEmptyMessage(MSG_PLAY_NEXT);
                replayPending = false;
            } else if (retryCount < maxRetry && showActivity.roomInfo != null && showActivity.showInfo.getLiveStatus() == 1) {
                retryCount++;
                handler.sendEmptyMessage(MSG_PLAY_NEXT);
            } else if (showActivity.isFinishing() || showActivity.isExiting() || paused
                    || showActivity.roomInfo == null || showActivity.showInfo.getLiveStatus() != 1) {
                playState = STATE_IDLE;
                if (!exiting && showActivity != null && !showActivity.isExiting() && !paused) {
                    // The runnable checks again before drawing, since the screen may start exiting
                    // or pause between posting and running.
                    showActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == VideoShowFragment.this || null == showActivity || showActivity.isExiting() || paused) {
                                return;
                            }
                            showPoster2();
                        }
                    });
                }
            }
        }
    };
    /**
     * Records the video size, starts playback, resets retryCount and hides the loading layout
     * through runOnUiThread.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mediaPlayer != null) {
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                mediaPlayer.setVideoScalingMode(2);
                mediaPlayer.start();
                // From now on EventHandler uses reload on this player instead of setDataSource and
                // prepareAsync.
                playerPrepared = true;
            }
            firstFrameShown = true;
            retryCount = 0;
            showActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            playState = STATE_PLAYING;
            if (pendingPlay) {
                VideoShowFragment.this.onPlayerReady();
            }
        }
    };
    /**
     * Logs every player error, with a separate message for code 1, and returns false.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case 1:
                {
                    Log.e("VideoShowFragment", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                }
                break;
                default:
                {
                    Log.e("VideoShowFragment", "OnErrorListener, Error:" + what + ",extra:" + extra);
                }
            }
            return false;
        }
    };
    /**
     * Info code 50001 hides the loading layout and marks playback as playing, the same as
     * onPrepared does.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case 50001:
                {
                    showActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    playState = STATE_PLAYING;
                    if (pendingPlay) {
                        VideoShowFragment.this.onPlayerReady();
                    }
                }
                break;
            }
            return false;
        }
    };
    /**
     * Reacts only after onPrepared has stored a positive size and the new size differs. It
     * re-reads the size from the player and reapplies the scaling mode.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNumerator, int sarDenominator)
        {
            if (videoWidth > 0 && videoHeight > 0) {
                if (width != videoWidth || height != videoHeight) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    if (mediaPlayer != null) {
                        mediaPlayer.setVideoScalingMode(2);
                    }
                }
            }
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Log.e("VideoShowFragment", "onSeekComplete...............");
        }
    };

	/**
	 * Forces STATE_IDLE so the URL from the new enter-room reply is not skipped, then shows
	 * loading. It does nothing without roomInfo or a player.
	 */
	public void resumeStream() {
		if (showActivity.roomInfo != null && mediaPlayer != null) {
			playState = STATE_IDLE;
			showLoading();
			requestEnterRoom();
		}
	}

	/**
	 * Fires once 15000 ms have passed since lastStallTime while playing and not paused; e.g. a
	 * time of 1000 with now at 16000 triggers. It then returns to STATE_IDLE with the loading
	 * view.
	 */
	public void checkStall() {
		if (lastStallTime > 0 && null != showActivity && !showActivity.isExiting() && !paused && playState == STATE_PLAYING) {
			long now = System.currentTimeMillis();
			if (now - lastStallTime >= 15000) {
				lastStallTime = 0;
				showActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == VideoShowFragment.this || null == showActivity || showActivity.isExiting() || paused) {
							return;
						}
						playState = STATE_IDLE;
						showLoading();
					}
				});
			}
		}
	}
	
	/**
	 * Asks for the anchor's upgrade figures; ScoreParser's result is read as a map by
	 * handleBrickResponse.
	 */
	public void requestUpgradeInfo() {
		RequestParams params = new RequestParams();
		params.putParam("anchor_uid", showActivity.anchorInfo.getUid());
		String url = BaseRequest.encodeRequest("serv_getanchor_upgrade.php", 0);
		ScoreParser parser = new ScoreParser();
		BaseRequest request = new BaseRequest(url, params, parser, ShowSelfApp.getInstance().getApplicationContext());
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> handleResult = (HashMap<Object, Object>) result;
				handleBrickResponse(handleResult);
			}
		});
	}

	/**
	 * Unlike clearPhotos, this drops the bitmaps from the list without recycling them and ignores
	 * any exception from pausing the player.
	 */
	public void pausePlayback() {
		playState = STATE_IDLE;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {}
		}		
	    
		if (photoFlipper.isFlipping()) {
			photoFlipper.stopFlipping();
		}
		photoFlipper.removeAllViews();
		if (photoBitmaps != null) {
			photoBitmaps.clear();
		}
		if (photoUrls != null) {
			photoUrls.clear();
		}
		flipping = false;
	}
	
	/**
	 * Also reached through handler code 15 after showStamp's duration ends.
	 */
	public void hideStamp() {
		stampView.setVisibility(View.GONE);
	}
	
	public void hidePoster(){
		// isShown also requires every ancestor to be visible, not only this view.
		if(posterLayout.isShown()){
			posterLayout.setVisibility(View.GONE);
		}
	}
	
	public void showPoster(){
		if(!posterLayout.isShown()){
			posterLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setAudioBoxNum(String verityCode) {
		audioBoxNumView.setText(verityCode);
	}

	public void setPosterTime(int time) {
		posterPager.setTime(time);
		
	}

	private FrameLayout stageLayout;
	private ImageView backButton;
	private LinearLayout vipLayout;
    private RelativeLayout statusLayout;
    private RelativeLayout posterLayout;
    private ShowPosterViewPager posterPager;
    private ImageView stampView;
    private RelativeLayout flowerLayout;
    private TextView brickNumberView;
    private TextView presentBrickView;
    private TextView brickView;
    private TextView audioBoxNumView;
    private RelativeLayout brickLayout;
    private RelativeLayout boxLayout;
    private boolean hasBadge;

    private boolean playerPrepared = false;
    /**
     * Set in onPause when it paused a playing player, so onResume can restart that player instead
     * of refreshing.
     */
    private boolean resumeNeeded = false;

	/**
	 * hasBadge becomes true when any entry of shallChests equals 3127; an empty list leaves it
	 * false.
	 */
	public void checkBadge() {
		hasBadge=false;
		for (int index = 0; index < showActivity.shallChests.size(); index++) {
			if(showActivity.shallChests.get(index)==3127){
				hasBadge=true;
			}
		}
	}
	
	/**
	 * Order matters: handler exists before initViews posts to it, showActivity and context are set
	 * before the helpers that need them, and eventThread is started before getLooper, which waits
	 * for the looper of a started thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		initHandler();

		showActivity = (AudioShowActivity) getActivity();
		context = showActivity.getApplicationContext();
		imageConfig = new ShowResStore();

		messageHelper = new SmileyReplacer(context);
		eventThread = new HandlerThread("event handler thread", 10);
		eventThread.start();
		eventHandler = new EventHandler(eventThread.getLooper());
		userConfig = AppPrefs.getUserInfo(context);

		
		// Called last, after every field the fragment relies on has been set.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Releases the player before stopPlayback, so only message removal happens there. It then
	 * nulls the handlers so EventHandler drops later work, quits the event thread, recycles the
	 * photos and stops the poster auto-scroll.
	 */
	@Override
	public void onDestroy() {
		DebugLog.logWarning("VideoShowFragment", "onDestroy start");
		super.onDestroy();
        releasePlayer();
		stopPlayback();
		handler = null;
		photosHandler = null;
        eventHandler = null;
		if (null != eventThread) {
			eventThread.quit();
		}
		clearPhotos();
		if(posterPager!=null){
			posterPager.stopAutoScroll();
		}
		DebugLog.logWarning("VideoShowFragment", "onDestroy end");
	}

	/**
	 * Pauses only a playing player and remembers that in resumeNeeded.
	 */
	@Override
	public void onPause() {
		DebugLog.logVerbose("VideoShowFragment", "onPause start");
		paused = true;
		super.onPause();
		if (null != mediaPlayer) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
                resumeNeeded = true;
			}
		}
		DebugLog.logVerbose("VideoShowFragment", "onPause end");
	}

	/**
	 * Restarts a player that onPause paused; otherwise it runs the normal playback selection.
	 */
	@Override
	public void onResume() {
		DebugLog.logVerbose("VideoShowFragment", "onResume start");
		paused = false;
		super.onResume();
		setFlowerCount(flowerCount);
		if(null!=mediaPlayer && resumeNeeded) {
			mediaPlayer.start();
		} else {
		    refreshPlayback(null);
		}
		DebugLog.logVerbose("VideoShowFragment", "onResume end");
	}
	
	/**
	 * onStart and onResume may both call refreshPlayback; requesting, flipping and playState
	 * absorb the second call.
	 */
	@Override
	public void onStart() {
		DebugLog.logVerbose("VideoShowFragment", "onStart start");
		super.onStart();
		stageLayout.setOnTouchListener(new StageTouchListener());
		refreshPlayback(null);
		DebugLog.logVerbose("VideoShowFragment", "onStart end");
	}

	/**
	 * Stops playback and clears pending messages but keeps the player, which onDestroy releases
	 * later.
	 */
	@Override
	public void onStop() {
		DebugLog.logVerbose("VideoShowFragment", "onStop start");
		super.onStop();
		
		stopPlayback();
		DebugLog.logVerbose("VideoShowFragment", "onStop end");
	}

	private EventHandler eventHandler;

	// Runs on the background event thread: starts playback and downloads album photos
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Returns early once onDestroy has set handler to null, so no player or download work runs
		 * after teardown.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (null == VideoShowFragment.this || null == showActivity || showActivity.isExiting() || handler == null) {
				DebugLog.logVerbose("VideoShowFragment", "EventHandler -> mShouldExitActivity=true");
				return;
			}
			switch (msg.what) {
			case 0:
				String url = (String) msg.obj;
				// Loads when the URL is new or different, or when playback is idle; e.g. the same
				// URL while playing is skipped, and while idle it is reloaded.
				if (mediaUrl == null || !mediaUrl.equals(url) || playState == STATE_IDLE) {
					mediaUrl = url;
					DebugLog.logVerbose("VideoShowFragment", "EVENT_PLAY Url: " + url);
					try {
					    // A player that has prepared before is reused through reload; a fresh one
					    // needs setDataSource and an asynchronous prepare.
					    if (playerPrepared) {
					        mediaPlayer.reload(mediaUrl, true);
					    } else {
					        mediaPlayer.setDataSource(mediaUrl);
					        mediaPlayer.prepareAsync();
					    }
					    // Any exception while loading leaves playState as it was.
					    playState = STATE_PREPARING;
					} catch (Exception e) {
					}	
					exiting = false;
				}
				break;
			case MSG_SUCCESS:
				// Recycles and clears the previous bitmaps under the list lock before downloading
				// the new set.
				synchronized (photoBitmaps) {
					for (Bitmap bitmap : photoBitmaps) {
						bitmap.recycle();
					}
					photoBitmaps.clear();
				}
				// Iterates a copy because photosHandler may clear photoUrls on the main thread
				// meanwhile. Downloads run one after another with a 10 s connect timeout, and any
				// URL that fails or does not decode is skipped.
				for (String url2 : new ArrayList<String>(photoUrls)) {
					try {
						URL picUrl = new URL(url2);
						HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
						conn.setConnectTimeout(10000);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						InputStream inputStream = conn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						if (bitmap != null) {
							photoBitmaps.add(bitmap);
						}
						inputStream.close();
					} catch (Exception ex) {
					}
				}
				// Reads handler into a local once, since onDestroy may set the field to null on
				// the main thread between the check and the send.
				Handler mainHandler = handler;
				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(MSG_SHOW_PHOTOS);
				}
				break;
			default:
				break;
			}
		}
	}
}
