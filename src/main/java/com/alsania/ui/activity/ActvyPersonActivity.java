/*
 * Shows one participant's page inside a contest: a header with avatar, rank, vote count and
 * declaration, then one ListView built from a concatenated adapter holding the video list, the
 * photo section, the voter strip and the comment list. onCreate reads the contest id and
 * participant id, init builds every view and adapter, and a pull-to-refresh calls loadActivity.
 * The reply reaches refresh, which stores the ContestDetail in activityInfo and posts message 10
 * so that bindActivityData fills the views. Scrolling to the footer pages in more comments with
 * request 10043. The fields reloadState and returningFromCamera carry state across returns from
 * other screens, and a broadcast receiver can restart the load, start an upload or append a new
 * photo.
 */
package com.alsania.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.ConcatAdapter;
import com.alsania.adapter.PersonListAdapter;
import com.alsania.adapter.VideoAdapter;
import com.alsania.adapter.VoteSection;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.Comment;
import com.alsania.model.ContestDetail;
import com.alsania.model.UserInfo;
import com.alsania.net.StructureKey;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UploadService;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ItemCache;
import com.alsania.ui.MediaActivity;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 每个活动下面的各个参与玩家的详情界面
 */
public class ActvyPersonActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private ListView listView;    //下拉刷新的listview
    private RelativeLayout headerView;    // listview的头部
    private LoadMoreFooter loadingHelper;    //底部
    private View footerView;      //底部view

    private PullToRefreshView refreshView;  //下拉刷新
    private int headerImageSize;    //作为头部背景图片的宽高大小

    private int screenWidth;    //屏幕宽度
    private ButtonClickListener clickListener;
    private ImageView headerImage;    //头部背景图片
    private ImageView avatarView;    //头像
    private ImageView sexIcon;    //性别
    private TextView nicknameText;//昵称

    private TextView rankText;    //排名
    private TextView voteNumText;    //票数

    private TextView declarationText;    //宣言
    private TextView ageText;      //年龄
    private TextView starsText;//星座

    /* Topbar栏 */
    private TextView titleText;//标题

    private UserInfo accountManager;//当前用户信息
    private LinearLayout voteRankLayout;    // 投票人头像
    private RelativeLayout voteLayout;// 投票
    private RelativeLayout leaveMessageLayout;//留言
    private Button addPhotoButton;    //照相
    private Button addVideoButton;//录课

    private PersonListAdapter feedAdapter;//留言列表适配器
    private VideoAdapter videoAdapter;    //视频适配器
    private ConcatAdapter mergeAdapter; //合并多个适配器与View，供ListView显示
    private VoteSection voteSection; //照片区块
    private LinearLayout otherPageLayout;//他人页
    /**
     * Set to 1 when a comment screen returns, so the next 10039 reply only rebinds comments. Set
     * to 2 when the card screen opens, so onResume rebuilds ItemCache from activityInfo and then
     * resets it to 0.
     */
    private int reloadState; //0 正常；1 只刷新留言；2 返回时刷新照片缓存

    private List<Comment> messageList = new ArrayList<Comment>();// 留言列表

    private ActivityReceiver updateReceiver;//广播接收器
    private int audioDuration;//音视频的播放时长
    private RelativeLayout cardLayout;
    private RelativeLayout askVoteLayout;
    /**
     * Both ids stay 0 when the starting intent lacks the "aid" or "fuid" extra. Every request and
     * every launched screen carries them.
     */
    private int activityId = 0;    //活动id
    private int friendUid = 0; //活动参与人的id
    /**
     * Paging state for comments: before each page request the scroll listener resets startIndex to
     * the number of comments already held.
     */
    private int startIndex = 0;    //从记录开始
    private int pageSize = 20;    //每页需要获取的数目
    /**
     * Cleared once a comment page returns fewer than pageSize items, or none. After that the
     * scroll listener stops asking for pages.
     */
    private boolean hasMore = true;
    /**
     * Guards against duplicate page requests, because onScroll fires many times while the footer
     * stays visible. refresh clears it on every reply.
     */
    private boolean loadingMessages = false; //留言是否正在加载

    /**
     * Null until the first successful 10039 reply, so click handlers check it before reading
     * contest data.
     */
    private ContestDetail activityInfo;// 活动的详情
    private AlbumPhoto photoInfo;//图片的详情
    /**
     * Written by onScrollStateChanged and read by onScroll, so a page load starts only while the
     * list is moving and not on layout-time scroll callbacks.
     */
    private int scrollState;//滚动状态

    /**
     * Assigned at the end of init: 4 when the viewer is the participant, 5 otherwise.
     * refreshVoteSection passes the current value to voteSection.updatePhotos.
     */
    private int sectionType = 0;    //区块类型：4 自己，5 他人
    private BaseDialog photoDialog;//选择照片方式的对话框
    private TextView messageNumText; //留言的条数

    /**
     * Assigned at the end of onCreate from the library's getInstance. bindActivityData reads it
     * when message 10 is handled.
     */
    ImageLoader imageLoader;//头像下载器

    /**
     * 从拍照界面返回时不自动刷新
     */
    private boolean returningFromCamera = false;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity.
     * Messages 10 and 11 posted from refresh therefore run their view updates on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //绑定活动数据
                case 10:
                    bindActivityData();
                    break;
                //更新留言界面
                case 11:
                    feedAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the avatar and header-background loads. Each response writes the same bitmap into
     * both views and hides avatarView; a failed load leaves both views unchanged.
     */
    private ImageLoader.ImageListener avatarImageListener = new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            avatarView.setImageBitmap(container.getBitmap());
            avatarView.setVisibility(View.INVISIBLE);
            headerImage.setImageBitmap(container.getBitmap());
        }
    };

    /**
     * Must run after clickListener is created, which init does first; otherwise both nav buttons
     * would get a null listener.
     */
    private void bindViews() {
        findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        findViewById(R.id.btn_nav_right_more).setOnClickListener(clickListener);
    }

    /**
     * 加载活动详细信息
     *
     * @param aid  活动标识
     * @param fuid 活动参与人id
     */
    private void loadActivity(int aid, int fuid) {
        // The reply comes back through refresh under case 10039. Whether it triggers a full rebind
        // or only a comment rebind depends on reloadState.
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        hashMap.put("aid", aid);
        hashMap.put("fuid", fuid);
        //请求参与人id为fuid的详情
        addTask(new ServiceRequest(10039, hashMap), this);
    }


    /**
     * 获取留言
     *
     * @param aid        活动标识
     * @param auid       活动参与人id
     * @param startIndex 起始位移
     * @param recordNum  个数
     */
    private void loadMessages(int aid, int auid, int startIndex, int recordNum) {
        // Puts the footer in loading state 1. refresh switches it to state 2 once the last page
        // has arrived.
        loadingHelper.setState(1);
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        hashMap.put("aid", aid);
        hashMap.put("fuid", auid);
        hashMap.put("startindex", startIndex);
        hashMap.put("recordnum", recordNum);
        addTask(new ServiceRequest(10043, hashMap), this);
    }

    /** 启动上传服务上传音频 */
    private void startUploadService(Intent intent) {
        // Reset first, so a broadcast without "allTime" uploads with duration 0. The same field is
        // later attached to new photos from the receiver and from reply 10045.
        audioDuration = 0;
        Bundle bundle = intent.getExtras();
        String audioPath = null;//音频路径
        String phontPath = null;//图片路径
        if (bundle.containsKey("auidoPath")) {
            audioPath = bundle.getString("auidoPath");
        }
        if (bundle.containsKey("picPath")) {
            phontPath = bundle.getString("picPath");
        }
        if (bundle.containsKey("allTime")) {
            audioDuration = bundle.getInt("allTime");//录课时长
        }

        String mTag = null;//标签
        if (bundle.containsKey("mTag")) {
            mTag = bundle.getString("mTag");
        }
        ArrayList<String> shareLists = null; //分享对象
        if (bundle.containsKey("share")) {
            shareLists = (ArrayList<String>) bundle.getSerializable("share");
        }

        String et_picture_discrible = null;// 描述文字
        if (bundle.containsKey("et_picture_discrible")) {
            et_picture_discrible = bundle.getString("et_picture_discrible");
        }

        DebugLog.logDebug("newVideo", "audioPath = " + audioPath
                + "picPath = " + phontPath);

        // Each optional extra is read only when its key is present, so absent values reach the
        // upload bundle as null.
        Intent uploadAudio = new Intent(this, UploadService.class);
        uploadAudio.setAction("com.alsania.upload.AUDIO");
        Bundle uploadAudioBundle = new Bundle();
        uploadAudioBundle.putInt("aid", activityId);//活动id
        uploadAudioBundle.putInt("duration", audioDuration);//音频时长
        // "shareTo" is left out of the bundle entirely when the share list is null or empty.
        if (shareLists != null && !shareLists.isEmpty()) {
            uploadAudioBundle.putSerializable("shareTo", shareLists);//分享对象
        }
        uploadAudioBundle.putString("tags", mTag);// 标签
        uploadAudioBundle.putString("note", et_picture_discrible);
        uploadAudioBundle.putString("audiopath", audioPath);// 上传路径
        uploadAudioBundle.putString("phontPath", phontPath);// 上传路径
        uploadAudio.putExtras(uploadAudioBundle);
        startService(uploadAudio);//开启上传服务
    }

    /**
     * 绑定Actvity数据
     */
    private void bindActivityData() {
        //设置标题名
        titleText.setText(activityInfo.getTitle());
        //设置留言个数
        messageNumText.setText("(" + activityInfo.getCommentNum() + ")");

        // Both loads use the same URL and the same listener, so whichever finishes sets both
        // avatarView and headerImage.
        imageLoader.displayImage(activityInfo.getAvatar(), avatarView, avatarImageListener);
        imageLoader.displayImage(activityInfo.getAvatar(), headerImage, avatarImageListener);

        // The sex icon stays hidden; gender is shown as the background of a separate view. Gender
        // 1 picks the men drawable and any other value picks the women drawable.
        sexIcon.setVisibility(View.GONE);
        if (activityInfo.getGender() == 1) {
            findViewById(R.id.acperson_user_sextext).setBackgroundResource(
                    R.drawable.actryperson_men);
        } else {
            findViewById(R.id.acperson_user_sextext).setBackgroundResource(
                    R.drawable.actryperson_wemen);
        }
        nicknameText.setText(activityInfo.getNickname());//设置昵称
        rankText.setText(activityInfo.getRank() + "");//排名
        voteNumText.setText(activityInfo.getVoteNumDesc() + getString(R.string.vote));//票数
        declarationText.setText(activityInfo.getIntro());//宣言

        starsText.setText(Utils.getConstellation(activityInfo.getBirthday()));//星座
        ageText.setText(Utils.getAge(activityInfo.getBirthday())
                + getString(R.string.activity_age));

        // Refills ItemCache with this participant's photos. The add-photo button compares
        // ItemCache.getItemCount() with maxPhotoNum.
        ItemCache.setItems(activityInfo.getAlbumPhotos());//设置照片

        // The photo and video sections are refreshed only when their flag equals 1; otherwise they
        // keep whatever they showed before.
        if (activityInfo.hasPhoto == 1) {
            refreshVoteSection();
        }
        if (activityInfo.hasVideo == 1) {
            refreshRankSection();
        }
        // With fewer than 7 voters every avatar is shown; with 7 or more only the first six are
        // shown. In both cases a "more" icon is appended, so 3 voters give 4 children and 10
        // voters give 7. A later rebind clears the strip first, so icons never pile up.
        if (activityInfo.getVoters().size() < 7) {//投票人的头像个数
            voteRankLayout.removeAllViews();
            for (int i = 0; i < activityInfo.getVoters().size(); i++) {
                ImageView image = new ImageView(this);
                // Each voter avatar is a square one eighth of the screen width, for example 135 px
                // on a 1080 px screen, with 2 px margins on every side.
                LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(screenWidth / 8,
                        screenWidth / 8);
                Params.rightMargin = 2;
                Params.leftMargin = 2;
                Params.topMargin = 2;
                Params.bottomMargin = 2;
                image.setLayoutParams(Params);
                image.setBackgroundResource(R.drawable.default_placeholder_image);
                imageLoader.displayImage(activityInfo.getVoters().get(i).getAvatar(), image);
                voteRankLayout.addView(image);
            }
            addMoreImageView();
        } else {// 多余就不显示
            voteRankLayout.removeAllViews();
            int moreVoters = 6;
            for (int i = 0; i < moreVoters; i++) {
                ImageView image = new ImageView(this);
                LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(screenWidth / 8,
                        screenWidth / 8);
                Params.rightMargin = 2;
                Params.leftMargin = 2;
                Params.topMargin = 2;
                Params.bottomMargin = 2;
                image.setLayoutParams(Params);
                image.setBackgroundResource(R.drawable.default_placeholder_image);
                imageLoader.displayImage(activityInfo.getVoters().get(i).getAvatar(), image);
                voteRankLayout.addView(image);
            }
            addMoreImageView();
        }

        // Replaces the comment list with the one in the detail reply. Later pages from request
        // 10043 are appended to this same list.
        messageList = activityInfo.getComments();
        feedAdapter.setPersons(messageList);//设置留言
        mergeAdapter.notifyDataSetChanged(); //更新适配器

    }

    /**
     * 在投票人头像后添加“更多”图标
     */
    private void addMoreImageView() {
        ImageView moreVote = new ImageView(this);
        LinearLayout.LayoutParams voteParams = new LinearLayout.LayoutParams(screenWidth / 8,
                screenWidth / 8);
        moreVote.setLayoutParams(voteParams);
        moreVote.setBackgroundResource(R.drawable.activity_user_card_more_vote_image);
        voteRankLayout.addView(moreVote);
    }

    /**
     * 刷新照片区块
     */
    private void refreshVoteSection() {
        // Does nothing before the first detail reply. The cast needs getAlbumPhotos to return an
        // ArrayList at runtime, or it throws ClassCastException.
        if (activityInfo != null) {
            voteSection.updatePhotos((ArrayList<AlbumPhoto>) activityInfo.getAlbumPhotos(),
                    activityInfo, sectionType, activityInfo.minPhotoNum);
            mergeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新视频区块
     */
    private void refreshRankSection() {
        if (activityInfo != null) {
            videoAdapter.updateVideos((ArrayList) activityInfo
                    .getMedia(), activityInfo, activityInfo.minVideoNum);
            //更新适配器
            mergeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 打开系统图库界面选取图片
     */
    private void pickImageFromGallery() {
        //选择照片的意图
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 marks the gallery pick in the result callback.
        startActivityForResult(intent, 2);
    }

    /**
     * 打开系统相机拍照
     */
    private void captureImageFromCamera() {
        //打开系统相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //拍照结果保存到指定路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "temp.jpg")));
        // Request code 3. The image goes to a fixed file name in the external storage root, so
        // each capture replaces the previous file.
        startActivityForResult(intent, 3);
    }

    /**
     * 刷新
     *
     * @param view PullToRefreshView
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        // The pull header keeps showing until refresh calls resetHeader when any reply arrives.
        loadActivity(activityId, friendUid); //请求参与人id为friendUid的详情
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void init() {
        //初始化Button点击监听器
        clickListener = new ButtonClickListener();

        //初始化View控件
        bindViews();

        // Selecting the title lets it scroll as a marquee if its layout sets that ellipsize mode;
        // nicknameText is selected below for the same reason.
        titleText.setSelected(true);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_acperson);
        refreshView.setOnHeaderRefreshListener(this);

        //个人详情的ListView
        listView = (ListView) findViewById(R.id.lv_acperson_context);

        //listView的头部，为用户头像与用户信息
        headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.acperson_header,
                null);

        //为listView设置底部View
        loadingHelper = new LoadMoreFooter(this);
        footerView = loadingHelper.createFooter();

        //合并多个适配器与View，供ListView显示
        mergeAdapter = new ConcatAdapter();

        // The adapters are built while activityInfo is still null. They receive real data later,
        // through updateVideos, updatePhotos and setPersons.
        View voteView = View.inflate(this, R.layout.acperson_vote_layout, null);
        videoAdapter = new VideoAdapter(this, activityInfo, friendUid);//视频适配器
        voteSection = new VoteSection(this, activityInfo, friendUid, sectionType);//照片区块
        feedAdapter = new PersonListAdapter(this, messageList, this, activityId, friendUid);//留言列表适配器

        /*包含拍照和录视频的动作*/
        View acMainModule = View.inflate(this, R.layout.act_add_more, null);//拍照的布局
        // The same layout is inflated twice, so the photo and video buttons share the id
        // btn_acperson_add_photo. The click handler tells them apart only by the tag set on the
        // photo button.
        final View acMainModule2 = View.inflate(this, R.layout.act_add_more, null);//录课的布局

        addPhotoButton = (Button) acMainModule.findViewById(R.id.btn_acperson_add_photo);//拍照的按钮
        TextView photoText = (TextView) acMainModule.findViewById(R.id.tv_text);//文字：相册
        photoText.setText(R.string.photo_album);

        addVideoButton = (Button) acMainModule2.findViewById(R.id.btn_acperson_add_photo);//录课的按钮
        TextView videoText = (TextView) acMainModule2.findViewById(R.id.tv_text);
        videoText.setText(R.string.acquirement);

        // The tag's text does not matter; only whether it is non-null is checked.
        addPhotoButton.setTag("hello");
        addPhotoButton.setOnClickListener(clickListener);
        addVideoButton.setOnClickListener(clickListener);
        //mergeAdapter依次包含各区块的View与适配器
        mergeAdapter.addView(acMainModule2, true);//录课
        mergeAdapter.addAdapter(videoAdapter);//视频列表
        mergeAdapter.addView(acMainModule, true);//拍照
        mergeAdapter.addAdapter(voteSection);//照片区块
        mergeAdapter.addView(voteView, true);//投票人与留言条数
        mergeAdapter.addAdapter(feedAdapter);//留言列表

        // Header and footer are added before setAdapter, because older Android versions reject
        // addHeaderView after an adapter is set. Because the footer is a list item, it counts in
        // totalItemCount for the scroll check.
        listView.addHeaderView(headerView);//设置头部布局
        listView.addFooterView(footerView);//设置底部
        listView.setAdapter(mergeAdapter);//设置适配器
        feedAdapter.notifyDataSetChanged();//刷新适配器

        //listView头部：用户头像布局
        avatarView = (ImageView) findViewById(R.id.ibtn_acperson_user_avator);
        sexIcon = (ImageView) findViewById(R.id.iv_acperson_user_sex);
        nicknameText = (TextView) findViewById(R.id.tv_acperson_user_nickname);
        headerImage = (ImageView) findViewById(R.id.acperson_header_image);
        // The header background is a square whose side equals the screen width.
        ViewGroup.LayoutParams lp = headerImage.getLayoutParams(); //该图片作为头像的背景
        lp.height = headerImageSize;
        lp.width = headerImageSize;
        headerImage.setLayoutParams(lp);
        nicknameText.setSelected(true);

        //listView包含的区域：用户数据(排名、票数、宣言)
        rankText = (TextView) findViewById(R.id.tv_acperson_rank);//排名
        voteNumText = (TextView) findViewById(R.id.tv_acperson_vote_number);//票数
        declarationText = (TextView) findViewById(R.id.tv_acperson_shuoshuo);//宣言

        otherPageLayout = (LinearLayout) findViewById(R.id.ll_other_acti_page);//他人主页
        leaveMessageLayout = (RelativeLayout) findViewById(R.id.rl_leave_message);//留言
        askVoteLayout = (RelativeLayout) findViewById(R.id.rl_ask_vote);//拉票
        cardLayout = (RelativeLayout) findViewById(R.id.rl_card);
        ageText = (TextView) findViewById(R.id.tv_acperson_user_age);
        starsText = (TextView) findViewById(R.id.tv_acperson_user_stars);

        leaveMessageLayout.setOnClickListener(clickListener);
        askVoteLayout.setOnClickListener(clickListener);
        cardLayout.setOnClickListener(clickListener);

        //listView包含的区域：投票
        voteLayout = (RelativeLayout) findViewById(R.id.rl_vote);
        // Only the vote area's background differs here; the click handler checks the same
        // comparison to choose between asking for votes and voting.
        if (friendUid == accountManager.getUserId()) {  //当前用户即参与人
            voteLayout.setBackgroundResource(R.drawable.acperson_ticket);
        } else {
            voteLayout.setBackgroundResource(R.drawable.vote_bg);
        }

        voteLayout.setOnClickListener(clickListener);
        declarationText.setOnClickListener(clickListener);

        //listView包含的区域：投票人与留言数
        voteRankLayout = (LinearLayout) voteView.findViewById(R.id.ll_vote_rank);
        messageNumText = (TextView) voteView.findViewById(R.id.tv_acperson_message_num);

        // Uses a separate listener instance, which behaves the same because ButtonClickListener
        // keeps no state.
        voteRankLayout.setOnClickListener(new ButtonClickListener());

        /** 滑动到底部自动加载更多 **/
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Ignores scroll callbacks while the list is idle, including the ones fired during
                // first layout.
                if (scrollState != SCROLL_STATE_IDLE) {//如果滚动了，并且最后一个Item出现了
                    // Fires when the last visible position is the last item, which is the footer.
                    // For example, firstVisibleItem 5, visibleItemCount 10 and totalItemCount 15
                    // give 14 == 14.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loadingMessages) {//获取更新的数据
                        loadingMessages = true;
                        // Asks from the current list size, so with 20 comments loaded the next
                        // page starts at index 20.
                        startIndex = messageList.size();
                        loadMessages(activityId, friendUid, startIndex, pageSize);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActvyPersonActivity.this.scrollState = scrollState;
            }
        });
        // Only the participant sees the add-photo and add-video buttons; other viewers see the
        // other-page links instead.
        if (friendUid == accountManager.getUserId()) {//是用户自己
            addPhotoButton.setVisibility(View.VISIBLE);
            addVideoButton.setVisibility(View.VISIBLE);
            otherPageLayout.setVisibility(View.GONE);
            sectionType = 4;
        } else {//他人
            addPhotoButton.setVisibility(View.GONE);
            addVideoButton.setVisibility(View.GONE);
            otherPageLayout.setVisibility(View.VISIBLE);
            sectionType = 5;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each pair of request and result codes is checked on its own. The declaration screen
        // opened with code 800 must return result 900 with a "declaration" extra, or data is null
        // here.
        if (resultCode == 900 && requestCode == 800) {//宣言修改后更新显示
            String declatation = data.getStringExtra("declaration");
            declarationText.setText(declatation);
        }

        // The comment screen opened with code 666 returns 888. reloadState 1 makes the 10039 reply
        // refresh only the comments.
        if (resultCode == 888 && requestCode == 666) {//留言后重新加载
            reloadState = 1;
            loadActivity(activityId, friendUid);
        }
        // Reads activityInfo's photo list, so it needs a prior successful detail reply.
        if (resultCode == 212 && requestCode == 820) {
            ItemCache.setItems(activityInfo.getAlbumPhotos());
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acperson);

        /* 注册广播 */
        IntentFilter actionFilter = new IntentFilter("com.haixiu.updata.activity");//刷新
        // One receiver handles three actions: restart the load, upload recorded audio, and add a
        // new photo.
        actionFilter.addAction("movableAction_lehai");// 上传音频
        actionFilter.addAction("activity_notify_lehai"); // 新照片
        updateReceiver = new ActivityReceiver();
        // Not exported, so that only this app's own broadcasts start an upload from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, actionFilter);
        }

        // 获取屏幕宽度
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Gets the same display width as screenWidth, through the window service.
        headerImageSize = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();//作为头部背景图片的宽高大小

        // 获取当前用户信息
        accountManager = AppPrefs.getUserInfo(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Parsing through toString accepts the id as either an Integer or a String extra; a
            // non-numeric value throws NumberFormatException.
            if (extras.containsKey("aid")) {
                activityId = Integer.parseInt(extras.get("aid").toString());
            }
            if (extras.containsKey("fuid")) {
                friendUid = Integer.parseInt(extras.get("fuid").toString());
            }
        }
        // init must run before startRefresh, because it creates refreshView and registers this
        // activity as its header listener.
        init();
        refreshView.startRefresh();

        imageLoader = ImageLoader.getInstance(getApplicationContext());//获取单例

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is unregistered before the base
        // teardown.
        unregisterReceiver(updateReceiver);// 注销广播
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first launch startRefresh is called here
        // as well. After the camera screen the flag skips exactly one refresh and is then cleared.
        if (!returningFromCamera) {//拍照
            refreshView.startRefresh();
        } else {
            returningFromCamera = false;
        }
        // Runs after the card screen opened from the nav button returns. It reads activityInfo,
        // which that button can set before any detail has loaded.
        if (reloadState == 2) {
            ItemCache.setItems(activityInfo.getAlbumPhotos());
            reloadState = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Any reply, whatever its status, closes the progress dialog, stops the pull header and
        // unregisters this activity from RequestDispatcher.
        Utils.dismissProgressDialog(this);
        RequestDispatcher.unregisterActivity(this);
        refreshView.resetHeader();//重新刷新头部

        // Any reply clears it: the activity is unregistered above, so a page still in flight
        // may never answer.
        loadingMessages = false;
        // params[0] is the request code and params[1] the result map. With a null map, only the
        // cleanup above happens.
        int method = (Integer) params[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) params[1];
        if (hashMap != null) {
            // Assumes every reply map carries an Integer status code; a missing one throws on
            // unboxing.
            int statusCode = (Integer) hashMap.get(StructureKey.statusCodeKey);
            String message = (String) hashMap.get(StructureKey.messageKey);
            switch (method) {
                //查询人的详情
                case 10039:
                    if (statusCode == 0) {
                        activityInfo = (ContestDetail) hashMap.get("user");
                        // Normally the full rebind is posted as message 10. After a comment screen
                        // returns (reloadState 1), only the comment list and count are updated
                        // here, and the flag returns to 0.
                        if (reloadState != 1) {
                            Message msg = new Message();
                            msg.what = 10;
                            messageHandler.sendMessage(msg);
                        } else {
                            messageList = activityInfo.getComments();
                            messageNumText.setText("(" + activityInfo.getCommentNum() + ")");

                            feedAdapter.setPersons(messageList);
                            feedAdapter.notifyDataSetChanged();
                            reloadState = 0;
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                //查询留言
                case 10043:
                    if (statusCode == 0) {
                        List<Comment> messages = (List<Comment>) hashMap.get("messages");
                        // A short page ends paging. With pageSize 20 and 7 messages returned,
                        // hasMore becomes false, the footer switches to state 2, and the 7 items
                        // are still appended.
                        if (messages == null || messages.size() < pageSize) {
                            hasMore = false;
                            loadingHelper.setState(2);
                        }
                        if (messages != null) {
                            messageList.addAll(messages);
                        }
                        startIndex = startIndex + messageList.size();
                        Message msg = new Message();
                        msg.what = 11;
                        messageHandler.sendMessage(msg);
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                // Stores the returned photo and stamps it with the duration kept from the last
                // audio upload broadcast.
                case 10045:
                    if (statusCode == StructureKey.statusCodeSuccess) {
                        photoInfo = (AlbumPhoto) hashMap.get("photo");
                        photoInfo.setDuration(audioDuration);
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 接收相关的消息：刷新、音频上传、新照片
     */
    private class ActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts come only from this app, because of the registration flags in onCreate on
            // newer Android. Each action maps to one branch; any other action is ignored.
            if ("com.haixiu.updata.activity".equals(action)) {//刷新
                refreshView.startRefresh();
            } else if ("movableAction_lehai".equals(action)) {//音频上传
                startUploadService(intent);
            } else if ("activity_notify_lehai".equals(action)) {//新照片
                // Needs a "photo" extra and an already loaded activityInfo. The photo is appended
                // to the detail's own list before ItemCache is rebuilt and a reload starts.
                AlbumPhoto albumPhoto = (AlbumPhoto) intent.getSerializableExtra("photo");
                albumPhoto.setDuration(audioDuration);//音频时长
                activityInfo.getAlbumPhotos().add(albumPhoto);//图片数组
                ItemCache.setItems(activityInfo.getAlbumPhotos());
                refreshView.startRefresh();
            }
        }

    }

    /**
     * One listener serves every clickable view on this screen and dispatches on the view id.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.rl_vote://投票
                    if (activityInfo != null) {
                        //如果用户id为自己
                        if (friendUid == accountManager.getUserId()) {
                            // For the participant, asking for votes is allowed only when the
                            // contest status is 2; any other status shows a toast and stops.
                            if (activityInfo.getStatus() != 2) {
                                Utils.showToast(ActvyPersonActivity.this,
                                        R.string.activity_not_statr);
                                return;
                            }

                            Intent askVote = new Intent(ActvyPersonActivity.this,
                                    AskForVoteActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("fuid", friendUid);
                            bundle.putInt("aid", activityId);
                            bundle.putString("aname", activityInfo.getTitle());
                            bundle.putString("nickname", activityInfo.getNickname());
                            // "picurl" is sent only when the album has photos, and it uses the
                            // first photo's large URL.
                            if (activityInfo.getAlbumPhotos() != null
                                    && activityInfo.getAlbumPhotos().size() > 0)
                                bundle.putString("picurl", activityInfo.getAlbumPhotos().get(0)
                                        .getBigUrl());

                            askVote.putExtras(bundle);
                            startActivity(askVote);

                        } else {//用户id不为自己id：投票
                            Intent intent = new Intent(ActvyPersonActivity.this,
                                    VoteActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("fuid", friendUid);
                            bundle.putInt("aid", activityId);
                            bundle.putSerializable("uids", activityInfo.getVoters());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.rl_leave_message://评论信息
                    if (activityInfo != null) {
                        Intent intent = new Intent(ActvyPersonActivity.this,
                                LeaveMessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fuid", friendUid);
                        bundle.putInt("aid", activityId);
                        bundle.putString("title", getString(R.string.leave_message));
                        bundle.putInt("buid", friendUid);
                        bundle.putString("bnickname", activityInfo.getNickname());
                        intent.putExtras(bundle);
                        // Request code 666 pairs with result 888 in onActivityResult, which
                        // reloads the comments.
                        startActivityForResult(intent, 666);
                    }
                    break;
                case R.id.btn_nav_right_more: {//我的卡片
                    Intent cardActivityIntent = new Intent(ActvyPersonActivity.this,
                            CardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", friendUid);
                    cardActivityIntent.putExtras(bundle);
                    startActivity(cardActivityIntent);
                    // Marks the return from the card screen so onResume rebuilds ItemCache.
                    reloadState = 2;
                    break;
                }
                case R.id.rl_ask_vote://拉票
                    if (activityInfo != null) {
                        Intent askVote = new Intent(ActvyPersonActivity.this,
                                AskForVoteActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fuid", friendUid);
                        bundle.putInt("aid", activityId);
                        bundle.putString("aname", activityInfo.getTitle());
                        bundle.putString("nickname", activityInfo.getNickname());
                        if (activityInfo.getAlbumPhotos() != null
                                && activityInfo.getAlbumPhotos().size() > 0)
                            bundle.putString("picurl", activityInfo.getAlbumPhotos().get(0)
                                    .getBigUrl());
                        askVote.putExtras(bundle);
                        startActivity(askVote);
                    }
                    break;
                case R.id.tv_acperson_shuoshuo://宣言：个人信息
                    // Only the participant can edit the declaration. Request 800 pairs with result
                    // 900, which writes the new text straight into declarationText.
                    if (friendUid == accountManager.getUserId()) {
                        if (activityInfo != null) {
                            Intent intent = new Intent();
                            intent.putExtra("type", 3);
                            intent.putExtra("declaration", activityInfo.getIntro());
                            intent.setClass(ActvyPersonActivity.this, AdviceActivity.class);
                            intent.putExtra("aid", activityId);
                            startActivityForResult(intent, 800);
                        }
                    }
                    break;
                case R.id.ll_vote_rank://投过票的人
                    // The strip always ends with the "more" icon once data is bound, so more than
                    // one child means at least one voter is shown.
                    if (voteRankLayout.getChildCount() > 1) {
                        Intent intent = new Intent(ActvyPersonActivity.this,
                                ActivityVoterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fuid", friendUid);
                        bundle.putInt("aid", activityId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_acperson_add_photo://添加照片或视频
                    // A non-null tag marks the photo button; the untagged one is the video button.
                    if (v.getTag() != null) {
                        if (activityInfo == null) {
                            return;
                        }
                        // Blocks adding once the cached photo count reaches the limit; for
                        // example, with maxPhotoNum 9 and 9 cached photos, only the toast is
                        // shown.
                        if (ItemCache.getItemCount() >= activityInfo.maxPhotoNum) {
                            Utils.showToast(ActvyPersonActivity.this, getString(R.string.activity_photo_max)
                                    + activityInfo.maxPhotoNum + getString(R.string.activity_photo_unit));
                        } else {
                            Intent cameraIntent = new Intent(ActvyPersonActivity.this, TakePictureActivity.class);
                            cameraIntent.putExtra("classname", "ActvyPersonActivity");
                            ActvyPersonActivity.this.startActivity(cameraIntent);
                            // Makes the next onResume skip its automatic refresh.
                            returningFromCamera = true;
                        }
                    } else {
                        if (activityInfo == null) {
                            return;
                        }
                        // The video limit counts activityInfo's media list rather than a cache;
                        // MediaActivity also receives the maximum allowed duration.
                        if (activityInfo.getMedia().size() >= activityInfo.maxVideoNum) {
                            Utils.showToast(ActvyPersonActivity.this, getString(R.string.activity_video_max)
                                    + activityInfo.maxVideoNum + getString(R.string.unit_a));
                        } else {
                            Intent videoIntent = new Intent(ActvyPersonActivity.this, MediaActivity.class);
                            videoIntent.putExtra("aid", activityId);
                            videoIntent.putExtra("maxDuration", activityInfo.maxVideoDuration);
                            ActvyPersonActivity.this.startActivity(videoIntent);
                        }
                    }
                    break;
                case R.id.bt_cancle:
                    photoDialog.dismiss();
                    break;
                case R.id.bt_men:
                    pickImageFromGallery();
                    photoDialog.dismiss();
                    break;
                case R.id.bt_women:
                    captureImageFromCamera();
                    photoDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
