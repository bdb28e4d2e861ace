/*
 * Plays one video and shows its comments, praise count and per-viewer action buttons. onCreate
 * reads the launch extras and init wires the views, the player controller and the click listeners,
 * then asks for the first comment page. Each server request goes through addTask with this
 * activity as the callback, and refresh dispatches each reply by its numeric request id, updating
 * the shared mediaInfo, comment list and counters before redrawing them. The video URI is first
 * set when the first successful comment-page reply reaches updateViews, and onPrepared then starts
 * playback. Share, follow, report, delete and chat actions branch off dialogs built on demand.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.model.Comment;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.photo.ReportPhotoActivity;
import com.alsania.ui.photo.SharePhotoActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.MyVideoView;
import com.alsania.utils.talent.show.PlayerController;
import com.alsania.view.BaseDialog;
import com.alsania.view.LoadMoreFooter;
import com.sina.weibo.sdk.a.a.a_2;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, WeixinShare.WeixinShareListener, LoginListener {
    /**
     * Static, so one value is shared by every instance of this activity in the process; set true
     * in onPrepared and reset to false on every onResume.
     */
    public static boolean isPrepared = false;
    /**
     * Toggled by the display-mode listener in init and reset in onPause; the listener reads it to
     * pick between entering and leaving full screen.
     */
    public static boolean isFullScreen = false;
    public static String TITLE_EXTRA = "title";
    public static String IS_LIVE_EXTRA = "isLive";
    public static String IS_SAVE_EXTRA = "isSave";
    /**
     * Footer below the comment list. Its state is set to 0 before a first page and while more
     * pages remain, to 1 before a later page, and to 2 once no more pages remain.
     */
    private LoadMoreFooter loader;
    private PhotoCommentAdapter commentAdapter;
    private Button leftButton, rightButton;
    private RelativeLayout praiseLayout, commentLayout, chatLayout1, shareLayout, giftLayout, chatLayout, downLayout, deleteLayout, moreLayout, yourCardLayout;
    private ImageView praiseIcon;
    private TextView praiseNumberView, commentNumberView, titleView, videoCommentNumber;
    private TextView videoDescribe;
    private ListView commentListView;
    private View footerView, loadingView;
    private ImageView videoBgView;
    private ImageView videoStartView;
    private EditText commentEditText;
    private TextView textNumView;
    private MyVideoView videoView;
    private PlayerController videoController;
    /**
     * Rebuilt in every showMoreMenu call: index 0 holds the follow or unfollow label and index 1
     * the report label.
     */
    private String[] menuItems;
    private MenuClickListener menuClickListener;
    /**
     * Playback position in milliseconds, captured in onPause; onPrepared seeks to it only when it
     * is nonzero, so zero means play from the start.
     */
    private int savedPosition;
    /**
     * Last state reported by onScrollStateChanged; onScroll only pages while this is not idle.
     */
    private int scrollState;
    private String videoUrl;
    /**
     * Set by updateViews and reused when request 200 returns in onActivityResult to reload the
     * same video.
     */
    private Uri videoUri;
    private int videoId;
    /**
     * Null until the first successful comment-page reply, which replaces it on every later page.
     * Several handlers dereference it without a null check.
     */
    private MediaInfo mediaInfo;
    /**
     * Offset sent as startindex with each comment page. It grows by the size of each returned page
     * and is reset to 0 to reload the list from the top.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set before the comment-page, praise and comment-send requests, and cleared at the start of
     * refresh for any reply. Comment paging, praise and sending a comment skip their request while
     * it is set.
     */
    private boolean requesting = false;
    /**
     * Remembers which action was last sent under request id 10021. Praise and both delete actions
     * share that id, so refresh reads this to tell their replies apart.
     */
    private String requestType = "";
    private String praiseType = "praisemedia";
    private String deleteType = "deletemedia";
    private String deleteActType = "delete_act_media";
    private Dialog menuDialog;
    private BaseDialog commentPopup;
    /**
     * Launch mode from the intent. Values 5, 15 and 10 choose which extras are read, which buttons
     * show and which update broadcast is sent.
     */
    private int currentType;
    private int userId;
    /**
     * Set by MenuClickListener to 2 when the viewer already follows (relation 2 or 3) and to 1
     * otherwise. On success, refresh maps 1 to relation 2 and any other value to 0.
     */
    private int followType;
    private List<Comment> comments;
    /**
     * Used for the remaining-characters counter, for the truncation in textWatcher and for the
     * length check in sendComment.
     */
    private int maxCommentLength = 50;
    /**
     * Becomes false once a page returns fewer than pageSize comments or no list at all, which
     * stops scroll paging and sets the footer to state 2.
     */
    private boolean hasMore = true;
    /**
     * Comment being replied to. Null means the new comment is addressed to the video owner.
     */
    private Comment replyTo;
    /**
     * minVideo is read only from the launch intent. For mediaType 3, deleteMedia refuses to delete
     * when mediaNum is positive and equal to minVideo.
     */
    private int minVideo, mediaType;
    private int mediaNum;
    private int selfUserId;
    private UserInfo userInfo;
    /**
     * Assigned when Sina sharing is chosen, and given each activity result while it is non-null.
     */
    private a_2 sinaShareHandler;
    private Tencent tencent;
    /**
     * Both are recorded by ShareMenuListener for the chosen share destination.
     */
    private int shareType;
    private int shareTo;
    /**
     * Ensures updateViews, which sets the video URI, runs only for the first successful page with
     * startIndex 0, not on later reloads.
     */
    private boolean firstLoad = true;
    private FrameLayout titleBar;
    private RelativeLayout contentLayout;
    private Window window;

    /**
     * Reads the launch extras, loads the current user and registers with the Weixin share helper
     * before init builds the screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        new MyVideoView(getApplicationContext());

        super.onCreate(savedInstanceState);

        // QQ SDK instance. ShareManager.loginQq uses it in the share menu, and onActivityResult
        // forwards every result to it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        comments = new ArrayList<Comment>();
        Intent intent = this.getIntent();
        currentType = intent.getIntExtra("currentType", 0);
        // Types 5 and 15 read only the ids and mediaType, so videoUrl stays null and the URL
        // carried in mediaInfo is played. Every other type also reads the direct URL and the two
        // counts that deleteMedia checks.
        if (currentType == 5) {
            mediaType = intent.getIntExtra("mediaType", -1);
            userId = intent.getIntExtra("userId", -1);
            videoId = intent.getIntExtra("videoId", -1);
        } else if (currentType == 15) {
            mediaType = intent.getIntExtra("mediaType", -1);
            userId = intent.getIntExtra("userId", -1);
            videoId = intent.getIntExtra("videoId", -1);
        } else {
            videoUrl = intent.getStringExtra("vurl");
            minVideo = intent.getIntExtra("min_video", -1);
            mediaNum = intent.getIntExtra("media_num", -1);
            mediaType = intent.getIntExtra("mediaType", -1);
            userId = intent.getIntExtra("userId", -1);
            videoId = intent.getIntExtra("videoId", -1);
        }
        // Must come before init, which finds every view in this layout.
        setContentView(R.layout.player);
        // selfUserId is compared with the owner id in updateViews to choose between the owner's
        // and the visitor's button sets.
        userInfo = AppPrefs.getUserInfo(this);
        selfUserId = userInfo.getUserId();

        // The same singleton is configured three times with this activity, so its share callbacks
        // such as onBusy and onFailure arrive here.
        WeixinShare.getInstance(this).initApi(this);
        WeixinShare.getInstance(this).setListener(PlayerActivity.this);
        WeixinShare.getInstance(this).setActivity(this);

        init();
    }

    @Override
    public void init() {
        menuClickListener = new MenuClickListener();
        titleBar=(FrameLayout)findViewById(R.id.player_titile);
        /* 获取playerLayout控件 */
        videoBgView = (ImageView) findViewById(R.id.iv_videobg);
        videoDescribe = (TextView) findViewById(R.id.video_describe);
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.upload_media_media));
        videoStartView = (ImageView) findViewById(R.id.iv_videobg_start);

        rightButton = (Button) findViewById(R.id.btn_nav_right);
        // Gives the right button its pressed and normal images and a fixed size of 50 by 30 dp,
        // converted to pixels for the current density.
        rightButton.setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.right_more_btn_pressed, R.drawable.right_more_btn));
        ViewGroup.LayoutParams NsameParams = rightButton.getLayoutParams();
        NsameParams.width = DensityUtils.dip2px(getApplicationContext(), 50);
        NsameParams.height = DensityUtils.dip2px(getApplicationContext(), 30);
        rightButton.setLayoutParams(NsameParams);
        rightButton.setVisibility(View.VISIBLE);

        /* 获得播放控制按扭 */
        praiseLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_praise);
        commentLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_comment);
        chatLayout1 = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat1);
        shareLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_share);
        giftLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_gift);
        chatLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat);
        downLayout = (RelativeLayout) findViewById(R.id.fl_down);
        deleteLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_delete);
        moreLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_more);
        moreLayout.setVisibility(View.GONE);
        yourCardLayout = (RelativeLayout) findViewById(R.id.fl_your_card);
        praiseNumberView = (TextView) findViewById(R.id.tv_photoscroll_praise_number);
        commentNumberView = (TextView) findViewById(R.id.tv_photoscroll_comment_number);
        praiseIcon = (ImageView) findViewById(R.id.iv_photoscroll_praise);
        videoCommentNumber = (TextView) findViewById(R.id.video_comment_number);
        // 获取视频评论
        commentListView = (ListView) findViewById(R.id.lv_media_comment);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView after an adapter is set.
        loader = new LoadMoreFooter(this);
        footerView = loader.createFooter();
        commentListView.addFooterView(footerView);
        // The adapter shares the comments list, so the changes refresh makes to it show up when
        // refreshCommentList calls notifyDataSetChanged.
        commentAdapter = new PhotoCommentAdapter(this, comments, videoId, userId, 1);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires on layout passes. Requiring a non-idle state means only an
                // actual user scroll can trigger paging.
                if (scrollState != SCROLL_STATE_IDLE) {
                    // True when the last visible position is the last item, which is the footer.
                    // With 20 comments plus the footer, first 15 and 6 visible gives 15 + 6 - 1 =
                    // 20, equal to 21 - 1, so the next page loads.
                    if ((firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1) {
                        if (hasMore && !requesting) {
                            loadComments();
                        }
                    }
                }
            }
        });
        // First page request; its reply also supplies mediaInfo, which starts the video through
        // updateViews.
        loadComments();

        // Half the display height, used as the normal player height. The display-mode listener
        // captures it to restore that height when leaving full screen.
        int height = this.getWindowManager().getDefaultDisplay().getHeight() / 2;
        contentLayout=(RelativeLayout)findViewById(R.id.playerContent);
        contentLayout.getLayoutParams().height = height;

        loadingView = findViewById(R.id.player_load);

        videoView = (MyVideoView) findViewById(R.id.player_myVideoView);
        View controller = findViewById(R.id.ll_video_controller);
        window=this.getWindow();
        videoController = new PlayerController(this);
        videoView.setMediaController(videoController);
        videoController.setCenterIcon(videoStartView);
        videoController.attachToView(controller);
        videoController.setDisplayModeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving full screen restores the half-height layout and the title bar, clears
                // the full-screen window flags and sets isFullScreen back to false.
                if (isFullScreen) {
                    // The same params object is given to both the container and the video view, so
                    // both take the new height.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    layoutParams.height = height;
                    contentLayout.setLayoutParams(layoutParams);
                    videoView.setLayoutParams(layoutParams);
                    titleBar.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Clears only the FLAG_FULLSCREEN bit and keeps the other window attribute
                    // flags.
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.setAttributes(params);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    isFullScreen=false;
                } else {
                    // Entering full screen makes the container fill its parent, hides the title
                    // bar and sets the full-screen window flag while keeping portrait orientation.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentLayout.setLayoutParams(layoutParams);
                    videoView.setLayoutParams(layoutParams);
                    titleBar.setVisibility(View.GONE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen=true;
                }
            }
        });

        // The controller's previous and next buttons report to this activity's onClick.
        videoController.setPrevNextListeners(this, this);
        // The three player callbacks are implemented by this activity: onPrepared starts playback,
        // onError shows the error dialog and onCompletion does nothing.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        // 注册点击事件
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        chatLayout1.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        yourCardLayout.setOnClickListener(this);

        // Type 10 hides the description's container but keeps its space in the layout, because
        // INVISIBLE is used rather than GONE.
        if (currentType == 10) {
            ((View) videoDescribe.getParent()).setVisibility(View.INVISIBLE);
        }


    }

    @Override
    protected void onStart() {
        // The loading view shows on every start and stays until onPrepared hides it. When
        // mediaInfo is already loaded, for example on return from another screen, the thumbnail is
        // shown again at once.
        loadingView.setVisibility(View.VISIBLE);
        if (mediaInfo != null)
            ImageLoader.getInstance(getApplicationContext()).displayImage(mediaInfo.getThumbUrl(), videoBgView);
        super.onStart();

    }

    @Override
    public void finish() {
        // Always reports RESULT_OK. When mediaInfo exists, the current relation value goes back as
        // the relation extra.
        Intent intent = new Intent();
        if (mediaInfo != null) {
            intent.putExtra("relation", mediaInfo.getRelation());
        }
        PlayerActivity.this.setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tencent.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the handler created in the Sina share path, once that path has
        // run.
        if (sinaShareHandler != null) {
            sinaShareHandler.a(requestCode, resultCode, data);
        }

        // Request 200 reloads the saved URI with the loading view shown. Request 501 is ignored.
        // Request 666 with result 888 counts as a new comment and reloads the list from the top.
        if (requestCode == 200) {
            loadingView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(videoUri);
        } else if (requestCode != 501) {
            if (resultCode == 888 && requestCode == 666) {
                refreshAfterChange();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Error code 8008 is swallowed without a dialog. Any other code shows a non-cancelable
        // dialog whose only button closes the activity. Returning true marks the error as handled,
        // so MediaPlayer does not call onCompletion afterwards.
        if (what != 8008) {
            if (videoView != null) {
                int messageId;

                // Only the progressive-playback error gets its own message; every other code uses
                // the generic unknown-error text.
                if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
                } else {
                    messageId = android.R.string.VideoView_error_text_unknown;
                }
                new AlertDialog.Builder(this).setTitle(android.R.string.VideoView_error_title).setMessage(messageId)
                        .setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PlayerActivity.this.finish();
                            }
                        }).setCancelable(false).show();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position so onPrepared can seek back to it when the video is prepared again.
        isFullScreen=false;
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so isPrepared stays false until onPrepared reports a fresh
        // preparation.
        isPrepared = false;
        super.onResume();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Swaps the loading view and thumbnail for the video and its controller, restores any
        // saved position, then asks for media info and starts playback.
        loadingView.setVisibility(View.GONE);
        videoBgView.setVisibility(View.GONE);
        isPrepared = true;
        // 显示视频控制器
        findViewById(R.id.ll_video_controller).setVisibility(View.VISIBLE);
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
        }
        // Sends request 10127 for the media info each time the video is prepared.
        requestMediaInfo();
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A single dispatcher for the buttons wired in init and for the cancel and send buttons of
        // the comment dialog, matched by view id.
        switch (v.getId()) {
            // 视频播放返回点击
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nav_right:
                showMoreMenu();
                break;
            // 评论对话框的取消点击
            case R.id.bt_cancle:
                commentPopup.dismiss();
                break;
            // 评论对话框的发送点击
            case R.id.bt_send:
                // The dialog is dismissed first; sendComment then reads commentEditText, which is
                // still held in the field.
                commentPopup.dismiss();
                sendComment();
                break;
            // 点赞点击
            case R.id.fl_photoscroll_praise:
                praiseMedia();
                break;
            // 视频评论点击
            case R.id.fl_photoscroll_comment:
                // A null target means the comment is addressed to the video owner rather than a
                // reply to another comment.
                showCommentDialog((Comment) null);
                break;
            // 发私信点击
            case R.id.fl_photoscroll_chat1:
            // Both chat buttons lead to the same chat screen; updateViews decides which one is
            // visible.
            case R.id.fl_photoscroll_chat:
                openChat();
                break;
            case R.id.fl_photoscroll_share:
                showShareDialog();
                break;
            case R.id.fl_photoscroll_delete:
                confirmDelete();
                break;
            case R.id.fl_photoscroll_gift:
                openGift();
                break;
            case R.id.fl_your_card:
                intent = new Intent(getApplicationContext(), CardActivity.class);
                // A zero owner id falls back to the uid carried in mediaInfo.
                if (userId == 0) {
                    intent.putExtra("id", mediaInfo.getUid());
                } else {
                    intent.putExtra("id", userId);
                }
                startActivity(intent);
                break;
            case R.id.fl_photoscroll_more:
                showShareDialog();
                break;
        }

    }

    @Override
    public void refresh(Object... params) {
        // Receives the reply to every request this activity sends. The progress dialog and the
        // requesting flag are cleared first, for any reply, even when the result is null.
        Utils.dismissProgressDialog(this);
        requesting = false;
        RequestDispatcher.unregisterActivity(this);
        // params[0] is the request id passed to ServiceRequest, and params[1] is the result map,
        // which carries the status code.
        int id = ((Integer) params[0]).intValue();
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        // A null result returns before the list and counters are redrawn.
        if (result == null) {
            return;
        }
        int code = ((Integer) result.get(ApiEndpoints.statusCodeKey)).intValue();
        switch (id) {
            // Comment page reply. On success mediaInfo is replaced, and the launch video id, plus
            // the direct URL when one was passed, is written back into it.
            case 10050:
                if (code == ApiEndpoints.successCode) {
                    mediaInfo = (MediaInfo) result.get("mediainfo");
                    mediaInfo.setMediaId(videoId);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        mediaInfo.setVideoUrl(videoUrl);
                    }
                    // startIndex 0 means a first load or a reload. The list is cleared, and only
                    // the very first such page runs updateViews.
                    if (startIndex == 0) {

                        if (mediaInfo != null && firstLoad) {
                            updateViews();
                            firstLoad = false;
                        }
                        comments.clear();
                    }
                    List<Comment> list = (List<Comment>) result.get("messages");
                    if (list != null) {
                        comments.addAll(list);
                        // With pageSize 20, a reply of 20 items keeps hasMore true and moves
                        // startIndex to 20; a following reply of 7 sets hasMore false and moves it
                        // to 27.
                        if (list.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        startIndex += list.size();
                    } else {
                        hasMore = false;
                    }
                } else {
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                }
                break;
            // 关注
            case 10052:
                // Follow reply: codes 0 and -770 both update the relation, to 2 after a follow
                // (followType 1) and to 0 otherwise. Both branches show the server message.
                if (code == 0 || code == -770) {

                    if (followType == 1) {
                        mediaInfo.setRelation(2);
                    } else {

                        mediaInfo.setRelation(0);
                    }
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                } else {
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                }
                break;
            // 点赞..
            case 10021:
                // Request 10021 serves praise and both delete actions, so requestType decides. A
                // praise marks relation 1, adds one to the count and sends a broadcast chosen by
                // currentType.
                if (code == 0) {
                    if (requestType.equals(praiseType)) {
                        sendBroadcast(new Intent("com.haixiu.updata"));
                        Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                        mediaInfo.setRelation(1);
                        mediaInfo.setPraiseCount(mediaInfo.getPraiseCount() + 1);
                        if (currentType == 5) {
                            sendBroadcast(new Intent("com.haixiu.updata_show"));
                        } else if (currentType == 15) {
                            sendBroadcast(new Intent("com.haixiu.updata_load"));
                        } else {
                            sendBroadcast(new Intent("com.haixiu.updata"));
                        }
                        updatePraiseButton();
                    } else if (requestType.equals(deleteType) || requestType.equals(deleteActType)) {
                        sendBroadcast(new Intent("com.haixiu.updata"));
                        sendBroadcast(new Intent("com.haixiu.updata.activity").putExtra("MediaInfo", mediaInfo).putExtra("type", 1));
                        Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                        finish();
                    }
                } else if (code == -670) {
                    sendBroadcast(new Intent("com.haixiu.updata"));
                    sendBroadcast(new Intent("com.haixiu.updata.activity").putExtra("MediaInfo", mediaInfo).putExtra("type", 1));
                    finish();
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                } else {
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                }
                break;
            // 发评论
            case 10051:
                // Comment sent: refreshAfterChange adds one to the comment count and reloads the
                // list from the top.
                if (code == 0) {
                    Utils.showToast(this, getString(R.string.discuss_succ));
                    refreshAfterChange();
                } else {
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                }
                break;
            // 删除评论
            case 10065:
                // Comment deleted: the list reloads from the top. The local comment count drops by
                // one for every type except 5.
                if (code == ApiEndpoints.successCode) {
                    startIndex = 0;
                    if (currentType == 5) {

                    } else if (currentType == 15) {
                        mediaInfo.setCommentCount(mediaInfo.getCommentCount() - 1);
                    } else {
                        mediaInfo.setCommentCount(mediaInfo.getCommentCount() - 1);
                    }
                    loadComments();
                } else {
                    Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
                }
                break;
            // Share-data reply; on code 0 the share_data map goes to handleShareData.
            case 10124:
                if (code == 0) {
                    HashMap<Object, Object> map = (HashMap<Object, Object>) result.get("share_data");
                    handleShareData(map);
                }
                break;

        }
        // Runs for every non-null reply, including ids with no case here such as 10127, so the
        // footer and counters always match the current state.
        refreshCommentList();
        updateCounts();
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

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.dismissProgressDialog(PlayerActivity.this);
            }
        });
    }

    @Override
    public void onStart2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(PlayerActivity.this);
            }
        });
    }

    /**
     * Asks the server for share text for one destination. Target 1 sends the Sina token, targets 4
     * and 5 the QQ token, and any other target an empty token. mediaInfo must already be loaded.
     */
    private void requestShareData(int target) {
        String s_token = "";
        if (target == 1) {
            s_token = ShareManager.getAccessToken("SINA");
        } else if ((target == 4) || (target == 5)) {
            s_token = ShareManager.getAccessToken("QQ");
        }

        int auid = AppPrefs.getUserInfo(this).getUserId();
        String anickname = AppPrefs.getUserInfo(this).getNickname();
        String bnickname = this.mediaInfo.getNickname();

        // subtype is 3 when the viewer owns the video, 1 when the owner's gender is 1, and 2
        // otherwise. For example, a visitor viewing an owner whose gender is 2 sends subtype 2.
        int subtype = 1;
        if (auid == userId) {
            subtype = 3;
        } else if (this.mediaInfo.getGender() != 1) {
            subtype = 2;
        }

        HashMap<Object, Object> param = new HashMap<Object, Object>();
        param.put("type", 2);
        param.put("subtype", subtype);
        if (!TextUtils.isEmpty(mediaInfo.getNote()))
            videoDescribe.setText(mediaInfo.getNote());
        param.put("pid", mediaInfo.getMediaId());
        // The target is sent as a string, while the other numeric values are sent as integers.
        param.put("target", "" + target);
        param.put("token", s_token);
        param.put("anickname", anickname);
        param.put("bnickname", bnickname);
        param.put("act_name", "");
        ServiceRequest request = new ServiceRequest(10124, param);
        addTask(request, this);
    }

    /**
     * Uses only the first entry of the shares array. Server targets 2 and 3 share straight to
     * Weixin friends and moments. Targets 1, 4 and 5 map to 5, 1 and 2, and any other value to 0,
     * for the share editor.
     */
    private void handleShareData(HashMap<Object, Object> result) {
        JSONArray jsonArray = (JSONArray) result.get("shares");
        JSONObject json = jsonArray.optJSONObject(0);
        String title = json.optString("text_info");
        String content = json.optString("hidden_info");
        String imageUrl = (String) result.get("pic_url");
        if (TextUtils.isEmpty(imageUrl))
            imageUrl = mediaInfo.getThumbUrl();
        int target = 0;
        switch (json.optInt("target")) {
            case 1:
                target = 5;
                break;
            case 2:
                WeixinShare.getInstance(this).shareLinkToFriend(title, title, imageUrl, content);
                break;
            case 3:
                WeixinShare.getInstance(this).shareLinkToMoments(title, title, imageUrl, content);
                break;
            case 4:
                target = 1;
                break;
            case 5:
                target = 2;
                break;
        }
        // Every target except the two Weixin ones opens SharePhotoActivity with the text, the
        // hidden info and maxnum, the characters left for the title.
        if ((json.optInt("target") != 2) && (json.optInt("target") != 3)) {
            // Trims the start of the title so that title and content fit 140 characters. With a
            // 100-character title and 60-character content: 160 > 140 and 100 > 20, so
            // substring(20, 99) keeps 79 characters, and maxNum is 140 - 60 = 80.
            if (title.length() + content.length() > 140 && title.length() > title.length() + content.length() - 140) {
                title = title.substring(title.length() + content.length() - 140, title.length() - 1);
            }
            int maxNum = 140 - content.length();
            Intent intent = new Intent(PlayerActivity.this, SharePhotoActivity.class);
            intent.putExtra("content", title);
            intent.putExtra("hidden_info", content);
            intent.putExtra("picurl", imageUrl);
            intent.putExtra("currentType", ProfileConstants.defaultType);
            intent.putExtra("shareto", target);
            intent.putExtra("gender", mediaInfo.getGender());
            intent.putExtra("maxnum", maxNum);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback after super.onDestroy and drops the player and controller references.
        videoView.stopPlayback();
        videoView = null;
        videoController = null;
    }

    /**
     * 动态播放器更新显示数据
     */
    public void updateViews() {
        // Setting the URI starts preparation, and onPrepared later starts playback. The rest picks
        // the button set from the launch type and from whether the viewer owns the video.
        ImageLoader.getInstance(getApplicationContext()).displayImage(mediaInfo.getThumbUrl(), videoBgView);
        videoUri = Uri.parse(mediaInfo.getVideoUrl());
        videoView.setVideoURI(videoUri);
        if (!TextUtils.isEmpty(mediaInfo.getNote()))
            videoDescribe.setText(mediaInfo.getNote());
        // Type 10: the owner sees only delete, while a visitor sees chat, gift, card and the menu
        // button.
        if (currentType == 10) {
            /* 自己 */
            if (userId == selfUserId) {
                praiseLayout.setVisibility(View.GONE);
                praiseLayout.setClickable(false);
                praiseLayout.setEnabled(false);
                praiseIcon.setBackgroundResource(R.drawable.praise_media_disable_button_image);
                rightButton.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                chatLayout1.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.GONE);
                downLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                yourCardLayout.setVisibility(View.GONE);
                rightButton.setEnabled(false);
            }
            /* 别人 */
            else {

                praiseLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                chatLayout1.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.GONE);
                downLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                yourCardLayout.setVisibility(View.VISIBLE);
                updatePraiseButton();
            }
        } else {
            /* 自己 */
            if (userId == selfUserId) {
                praiseLayout.setVisibility(View.VISIBLE);
                praiseLayout.setClickable(false);
                praiseLayout.setEnabled(false);
                praiseIcon.setBackgroundResource(R.drawable.praise_media_disable_button_image);
                rightButton.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                chatLayout1.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.GONE);
                downLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                yourCardLayout.setVisibility(View.GONE);
                rightButton.setEnabled(false);
            } else {// 其他
                praiseLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                chatLayout1.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.VISIBLE);
                downLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                if (currentType == 5) {
                    yourCardLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                } else {
                    yourCardLayout.setVisibility(View.GONE);
                }
                rightButton.setVisibility(View.VISIBLE);
                updatePraiseButton();
            }
        }
    }

    public void loadComments() {
        // The footer shows state 0 for a first page and state 1 for later pages.
        // refreshCommentList then sets it to 0 or 2 when the reply arrives.
        if (startIndex == 0) {
            loader.setState(0);
        } else {
            loader.setState(1);
        }

        HashMap<Object, Object> param = new HashMap<Object, Object>();
        param.put("type", 1);
        param.put("pid", videoId);
        param.put("startindex", startIndex);
        param.put("recordnum", pageSize);

        ServiceRequest request = new ServiceRequest(10050, param);

        // Set before addTask so a scroll during the request cannot send a second page request;
        // refresh clears it.
        requesting = true;
        addTask(request, this);

    }

    public void updateCounts() {
        // Counters stay as they are until mediaInfo has loaded.
        if (mediaInfo == null) {
            return;
        }
        int praiseNumber = mediaInfo.getPraiseCount();
        int commentNumber = mediaInfo.getCommentCount();
        // A zero count hides its view. The comment count shows in two places, plainly and in
        // parentheses, e.g. 3 and "(3)".
        if (praiseNumber > 0) {
            praiseNumberView.setVisibility(View.VISIBLE);
            praiseNumberView.setText(String.valueOf(praiseNumber));
        } else {
            praiseNumberView.setVisibility(View.GONE);
        }
        if (commentNumber > 0) {
            videoCommentNumber.setVisibility(View.VISIBLE);
            videoCommentNumber.setText(String.valueOf("(" + commentNumber + ")"));
            commentNumberView.setVisibility(View.VISIBLE);
            commentNumberView.setText(String.valueOf(commentNumber));
        } else {
            commentNumberView.setVisibility(View.GONE);
            videoCommentNumber.setVisibility(View.GONE);
        }
    }

    private void refreshCommentList() {
        // Footer state 2 once the last page has arrived, 0 while more may follow; then the adapter
        // redraws from the shared list.
        if (hasMore) {
            loader.setState(0);
        } else {
            loader.setState(2);
        }
        commentAdapter.notifyDataSetChanged();
    }

    private void updatePraiseButton() {
        // All three branches behave the same. A nonzero relation disables praise, and relation 0
        // enables it unless mediaType is 4, in which case the button keeps its current state.
        if (currentType == 5) {
            if (mediaInfo != null) {
                if (mediaInfo != null && mediaInfo.getRelation() != 0) {
                    praiseLayout.setEnabled(false);
                    praiseIcon.setBackgroundResource(R.drawable.praise_media_disable_button_image);
                } else {
                    if (mediaType != 4) {
                        praiseLayout.setEnabled(true);
                        praiseIcon.setBackgroundResource(R.drawable.praise_media_button_image);
                    }
                }
            }
        } else if (currentType == 15) {
            if (mediaInfo != null) {
                if (mediaInfo != null && mediaInfo.getRelation() != 0) {
                    praiseLayout.setEnabled(false);
                    praiseIcon.setBackgroundResource(R.drawable.praise_media_disable_button_image);
                } else {
                    if (mediaType != 4) {
                        praiseLayout.setEnabled(true);
                        praiseIcon.setBackgroundResource(R.drawable.praise_media_button_image);
                    }
                }
            }
        } else {
            if (mediaInfo != null) {
                if (mediaInfo != null && mediaInfo.getRelation() != 0) {
                    praiseLayout.setEnabled(false);
                    praiseIcon.setBackgroundResource(R.drawable.praise_media_disable_button_image);
                } else {
                    if (mediaType != 4) {
                        praiseLayout.setEnabled(true);
                        praiseIcon.setBackgroundResource(R.drawable.praise_media_button_image);
                    }
                }
            }
        }
    }

    public void showMoreMenu() {
        // The menu cannot open before mediaInfo loads, because its labels depend on the relation.
        if (mediaInfo == null) {
            return;
        }
        // Relation 2 or 3 offers unfollow, and any other relation offers follow. The second button
        // is always report.
        if (mediaInfo.getRelation() == 2 || mediaInfo.getRelation() == 3) {
            menuItems = new String[]{getString(R.string.canle_attention), getString(R.string.report)};
        } else {
            menuItems = new String[]{getString(R.string.card_user_follow), getString(R.string.report)};
        }
        menuDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.upload_media, null);
        Button button1 = (Button) view.findViewById(R.id.btn_audio);
        Button button2 = (Button) view.findViewById(R.id.btn_video);
        Button button3 = (Button) view.findViewById(R.id.btn_cancle);
        // Type 10 hides the first button. Type 5 turns it into share, and MenuClickListener then
        // shares instead of following when the relation is not 2 or 3.
        if (currentType == 10) {
            button1.setVisibility(View.GONE);
        } else {
            if (currentType == 5) {
                button1.setText(getString(R.string.share_bigphoto_menu));
            } else {
                button1.setText(menuItems[0]);
            }
        }
        button2.setText(menuItems[1]);
        button3.setText(getString(R.string.negative));
        button1.setOnClickListener(menuClickListener);
        button2.setOnClickListener(menuClickListener);
        button3.setOnClickListener(menuClickListener);
        menuDialog.setContentView(view);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width sheet pinned to the bottom
        // that closes when touched outside.
        menuDialog.getWindow().setLayout(-1, -2);
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        menuDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    public void showCommentDialog(Comment destUser) {
        // Remembered for sendComment, which addresses the comment to this user when it is set.
        replyTo = destUser;
        commentPopup = new BaseDialog();
        View view = View.inflate(this, R.layout.comment_layout, null);
        // 评论对话框取消按钮注册事件
        view.findViewById(R.id.bt_cancle).setOnClickListener(this);
        // 评论对话框发送按钮注册事件
        view.findViewById(R.id.bt_send).setOnClickListener(this);
        commentEditText = (EditText) view.findViewById(R.id.et_share_media_content);
        textNumView = (TextView) view.findViewById(R.id.tv_share_media_textnum);

        // The shared textWatcher writes into textNumView and commentEditText, which are replaced
        // with this dialog's views just above.
        commentEditText.addTextChangedListener(textWatcher);
        commentPopup.showDialog(this, view, 1f, Gravity.TOP);

        // Toggles the soft keyboard about 200 ms after the dialog is shown, using a new
        // single-thread scheduler each time.
        Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }, 200, TimeUnit.MILLISECONDS);

    }

    public void confirmDelete() {
        // Only the positive button deletes; the negative button just closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.delete_video_prompt1)).setPositiveButton(R.string.right,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMedia();
                    }

                }).setNegativeButton(R.string.not, null).create().show();
    }

    private void deleteMedia() {
        HashMap<Object, Object> param = new HashMap<Object, Object>();
        param.put("pid", videoId);
        // For mediaType 3, deletion is refused when mediaNum is positive and equals minVideo. With
        // mediaNum 3 and minVideo 3 a toast quotes the minimum and no request is sent, while
        // mediaNum 0 skips the check.
        if (mediaType == 3) {
            if (mediaNum > 0 && mediaNum == minVideo) {
                Utils.showToast(this, getString(R.string.delete_video_prompt2) + minVideo + "个"
                );
                return;
            } else {
                requestType = deleteActType;
            }
        } else {
            requestType = deleteType;
        }
        // The type value also stays in requestType, so the 10021 reply is treated as a deletion.
        param.put("type", requestType);
        ServiceRequest request = new ServiceRequest(10021, param);
        addTask(request, this);
        Utils.showProgressDialog(this);
    }

    private void praiseMedia() {
        // Skipped while any request that set requesting is pending, so repeated taps send one
        // praise.
        if (!requesting) {
            requesting = true;
            requestType = praiseType;
            HashMap<Object, Object> param = new HashMap<Object, Object>();
            param.put("pid", videoId);
            param.put("type", requestType);
            // fuid is the owner of the video being praised.
            param.put("fuid", userId);
            ServiceRequest request = new ServiceRequest(10021, param);
            addTask(request, this);
            Utils.showProgressDialog(this);
        }
    }

    private void openGift() {
    }

    private void refreshAfterChange() {
        // Adds one to the local comment count, sends the update broadcast for the current launch
        // type and reloads the comments from offset 0. mediaInfo must be loaded.
        mediaInfo.setCommentCount(mediaInfo.getCommentCount() + 1);
        if (currentType == 5) {
            sendBroadcast(new Intent("com.haixiu.updata_show"));
        } else if (currentType == 15) {
            sendBroadcast(new Intent("com.haixiu.updata_load"));
        } else {
            sendBroadcast(new Intent("com.haixiu.updata"));
        }
        startIndex = 0;
        loadComments();
    }

    private void openChat() {

        // Opens a chat with the video owner, passing the avatar, nickname and gender from
        // mediaInfo.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("fuid", userId);
        intent.putExtra("favatar", mediaInfo.getAvatar());
        intent.putExtra("fnickname", mediaInfo.getNickname());
        intent.putExtra("f_gender", mediaInfo.getGender());

        this.startActivity(intent);

    }

    private void sendComment() {
        // The text is trimmed first, so a comment of only spaces counts as empty.
        String content = commentEditText.getText().toString().trim();
        if (content != null && content.length() > 0) {
            // Over 50 characters after trimming is rejected with a toast. Within the limit, the
            // comment is sent only if no other request is pending.
            if (content.length() > maxCommentLength) {
                Utils.showToast(this, getString(R.string.content_toomuch));
            } else {
                if (!requesting) {
                    requesting = true;
                    HashMap<Object, Object> param = new HashMap<Object, Object>();
                    param.put("type", 1);
                    param.put("pid", videoId);
                    // A reply names the commented user as buid; otherwise the owner id and
                    // nickname are used. auid and anickname always describe the signed-in user.
                    if (replyTo != null) {
                        param.put("buid", replyTo.getUserId());
                        param.put("bnickname", replyTo.getNickname());
                    } else {
                        param.put("buid", userId);
                        param.put("bnickname", mediaInfo.getNickname());
                    }
                    param.put("fuid", userId);
                    param.put("auid", AppPrefs.getUserInfo(PlayerActivity.this).getUserId());
                    param.put("anickname", AppPrefs.getUserInfo(PlayerActivity.this).getNickname());
                    param.put("note", content);
                    ServiceRequest request = new ServiceRequest(10051, param);
                    addTask(request, this);
                }
            }
        } else {
            Utils.showToast(this, getString(R.string.canot_be_null));
        }
    }

    private void requestFollow() {
        // type carries followType, 1 to follow or 2 to unfollow; the reply comes back to refresh
        // as request 10052.
        HashMap<Object, Object> param = new HashMap<Object, Object>();
        param.put("fuid", userId);
        param.put("type", followType);
        ServiceRequest request = new ServiceRequest(10052, param);
        addTask(request, this);
        Utils.showProgressDialog(this);
    }

    private void reportMedia() {
        // Reports go through ReportPhotoActivity with the media id and a fixed type and
        // currentType.
        Intent intent = new Intent(this, ReportPhotoActivity.class);
        intent.putExtra("pid", videoId);
        intent.putExtra("type", "reportmedia");
        intent.putExtra("currentType", 6);
        startActivity(intent);

    }

    private void showShareDialog() {
        BaseDialog popup = new BaseDialog();

        // One listener holds this popup, so any button, including cancel, closes it before acting.
        ShareMenuListener menuListener = new ShareMenuListener(popup);
        View layout = View.inflate(this, R.layout.share_layout, null);
        layout.findViewById(R.id.share_other).setOnClickListener(menuListener);
        layout.findViewById(R.id.share_wx).setOnClickListener(menuListener);
        layout.findViewById(R.id.share_sina).setOnClickListener(menuListener);
        layout.findViewById(R.id.share_qzone).setOnClickListener(menuListener);
        layout.findViewById(R.id.bt_cancle).setOnClickListener(menuListener);
        layout.findViewById(R.id.share_qwb).setOnClickListener(menuListener);
        popup.showDialog(this, layout, 1f, Gravity.BOTTOM);
    }

    public void requestMediaInfo() {
        HashMap<Object, Object> param = new HashMap<Object, Object>();
        // The media id is sent as a string under mid.
        param.put("mid", String.valueOf(videoId));
        ServiceRequest request = new ServiceRequest(10127, param);
        addTask(request, this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // lastText is set in onTextChanged to the same text the later afterTextChanged call
        // receives.
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the characters left, which goes negative for a moment when the limit is
            // passed.
            int number = maxCommentLength - s.length();
            textNumView.setText(number + "");
            selectionStart = commentEditText.getSelectionStart();
            selectionEnd = commentEditText.getSelectionEnd();
            // Over the limit, the character before the cursor is deleted. Typing a 51st character
            // at the end deletes range (50, 51). setText then runs the watcher again, this time
            // with 50 characters, so nothing more is removed.
            if (lastText.length() > maxCommentLength) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                commentEditText.setText(s);
                commentEditText.setSelection(tempSelection);

            }
        }

    };

    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cancel button only closes the menu. The other two act first and then close it.
            switch (v.getId()) {
                case R.id.btn_cancle:
                    menuDialog.dismiss();
                    break;
                case R.id.btn_audio:
                    // Relation 2 or 3 sends an unfollow. Otherwise type 5 opens the share dialog
                    // and any other type sends a follow.
                    if (mediaInfo.getRelation() == 2 || mediaInfo.getRelation() == 3) {
                        followType = 2;
                        requestFollow();
                    } else {
                        if (currentType == 5) {
                            showShareDialog();
                        } else {
                            followType = 1;
                            requestFollow();
                        }
                    }
                    menuDialog.dismiss();
                    break;
                case R.id.btn_video:
                    reportMedia();
                    menuDialog.dismiss();
                    break;

            }
        }

    }

    private class ShareMenuListener implements View.OnClickListener {
        private BaseDialog popup;

        public ShareMenuListener(BaseDialog popup) {
            super();
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            // The popup closes before any action, so the cancel button needs no case of its own.
            popup.cancel();
            switch (v.getId()) {
                // The other destination asks for share data with target 3. Weixin uses target 2
                // and records shareTo 4.
                case R.id.share_other:
                    shareTo = 3;
                    requestShareData(3);
                    break;
                case R.id.share_wx:
                    shareTo = 4;
                    requestShareData(2);
                    break;
                // QZone and the second QQ option first sign in through QQ, and only then request
                // share data with target 4 or 5.
                case R.id.share_qzone:
                    shareType = 1;
                    ShareManager.loginQq(tencent, PlayerActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            requestShareData(4);
                        }
                    }, null);
                    break;
                case R.id.share_sina:
                    // Sina first authorizes; the login callbacks below then request share data
                    // with target 1.
                    sinaShareHandler = ShareManager.authorizeSina(PlayerActivity.this, PlayerActivity.this);
                    break;
                case R.id.share_qwb:
                    shareType = 2;
                    ShareManager.loginQq(tencent, PlayerActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            requestShareData(5);
                        }
                    }, null);
                    break;
            }
        }

    }

    @Override
    public void onAlreadyLoggedIn(WeiboLoginManager loginManager) {
        // Called whether Weibo was already signed in or has just finished signing in; both paths
        // request Sina share data.
        requestShareData(1);
    }

    @Override
    public void onLoginCompleted(WeiboLoginManager loginManager) {
        this.onAlreadyLoggedIn(loginManager);
    }

}
