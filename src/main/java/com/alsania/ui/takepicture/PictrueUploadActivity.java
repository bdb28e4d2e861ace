/*
 * Shows a captured picture, with an optional recorded audio clip, and lets the user pick one tag
 * from a grid, write a description of up to 50 characters and choose share targets before
 * publishing. onCreate reads the file paths and publish type from the launching intent, loads the
 * tag list and then calls init. init builds the views and preselects share icons from stored QQ
 * and Weibo login state. Publishing either broadcasts the form on broadcastAction (types 2 and 3)
 * or starts UploadService through startUpload, and the activity finishes in every publish case.
 * Back and the left button ask for confirmation and return to PictureAcitivityPreview.
 */
package com.alsania.ui.takepicture;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.LabelAdapter;
import com.alsania.model.ChoiceItem;
import com.alsania.database.FoxMessageDao;
import com.alsania.share.ShareCompletion;
import com.alsania.oauth.WeiboClient;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.oauth.LoginListener;
import com.alsania.service.UploadService;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ShareManager;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.talent.show.VoiceRecorder;
import com.alsania.view.MyGridVeiw;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片预览页面
 */
public class PictrueUploadActivity extends BaseActivity implements View.OnClickListener, ShareCompletion, LoginListener {
    private static final String TAG = "PictrueUploadActivity";

    /**
     * Static, so the value chosen by onCreate for type 2 or 3 stays for later instances; it is
     * only read when publishType is 2 or 3.
     */
    public static String broadcastAction = "movableAction_lehai";
    private ImageView bitmapImage;
    private EditText describeEdit;
    private TextView maxNumberText;
    private int screenWidth;
    private RelativeLayout audioPlayLayout;
    private TextView audioText;
    private ImageView audioBitImage;
    private Button leftButton;
    private TextView titleText;
    private Button rightButton;
    private VoiceRecorder audioPlayer;
    /**
     * Clip length reported by VoiceRecorder.loadDuration in init, shown as a seconds label and
     * sent with the upload.
     */
    private int audioSeconds;
    /**
     * Time of the last fresh playback start, used with clickTime to ignore a new start within 1000
     * ms.
     */
    private long lastPlayTime;
    private long clickTime;
    /**
     * The "aid" intent extra, 0 when absent; success and failure toasts are shown only when it is
     * 0.
     */
    private int activityId;
    private FoxMessageDao configManager;
    /**
     * Tag texts from the comma-separated server config, or from R.array.tags_array when the config
     * is empty.
     */
    private String[] tagArray;
    private int maxLength = 50;
    /**
     * Text of the tag that is selected when publish is pressed; the grid keeps exactly one item
     * selected.
     */
    private String selectedTag;
    /* 音频 */
    private String audioPath = null;
    /* 图片 */
    private Bitmap originBitmap;
    /**
     * Scaled copy of the decoded picture that is shown in the preview and recycled in onDestroy.
     */
    private Bitmap thumbBitmap;
    private String picPath;
    private int publishType; // 为2或3时通过广播提交
    /**
     * Passed back to PictureAcitivityPreview as "isfinish" when the user leaves through the exit
     * dialog.
     */
    private boolean finishFlag;
    private LinearLayout backLayout;
    private RelativeLayout smallBitmapLayout;
    private RelativeLayout describeLayout;
    private ArrayList<ChoiceItem> tagItems;
    private LabelAdapter tagAdapter;
    private MyGridVeiw tagGrid;
    /**
     * True until playback starts; the completion listener sets it back, so clicks in between pause
     * or resume instead of restarting.
     */
    private boolean canPlay = true;
    private com.sina.weibo.sdk.a.a_2 weiboAuth;
    private com.sina.weibo.sdk.a.a.a_2 weiboShareHandler;
    private Tencent tencent;

    public void refresh(Object... params) {

    }

    /**
     * 上传
     */
    private void startUpload(String tags, String note, String audiopath,
                             String pictrueSizePath, int seconds,
                             ArrayList<Integer> share) {
        // Every value goes to UploadService as an extra under fixed keys, so the key names here
        // must match what the service reads.
        Intent uploadService = new Intent(PictrueUploadActivity.this,
                UploadService.class);
        uploadService.setAction("com.alsania.upload.AUDIO");
        Bundle bundle = new Bundle();
        bundle.putInt("aid", activityId);
        bundle.putInt("duration", seconds);
        // With no share target selected, the "shareTo" key is left out rather than sent as an
        // empty list.
        if (!share.isEmpty()) {
            bundle.putSerializable("shareTo", share);
        }
        bundle.putString("tags", tags);
        bundle.putString("note", note);
        bundle.putString("audiopath", audiopath);
        bundle.putString("phontPath", pictrueSizePath);
        uploadService.putExtras(bundle);
        startService(uploadService);
    }

    /**
     * 新浪分享权限是否有效
     */
    private boolean initWeiboAuth() {
        WeiboClient.setAppKey("YOUR_WEIBO_APP_KEY");
        // Builds the Weibo auth objects and keeps weiboShareHandler, which onActivityResult needs
        // later; the result is whether a saved session could be restored.
        weiboAuth = new com.sina.weibo.sdk.a.a_2(
                PictrueUploadActivity.this,
                "YOUR_WEIBO_APP_KEY",
                "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog");
        weiboShareHandler = new com.sina.weibo.sdk.a.a.a_2(PictrueUploadActivity.this, weiboAuth);
        WeiboLoginManager weiboClient = new WeiboLoginManager(
                PictrueUploadActivity.this,
                100,
                PictrueUploadActivity.this,
                weiboShareHandler);
        return weiboClient.tryRestoreSession();
    }

    /**
     * qq分享权限是否有效
     */
    private boolean isTokenValid() {
        // Reads the stored QQ login record (type 2); the token counts as valid only if account and
        // token are non-empty and the expiry, compared as epoch milliseconds, is still in the
        // future.
        HashMap<Object, Object> map = LoginInfoStore.getInstance().getLoginInfo(2);
        String qqAccount = (String) map.get("account");
        String qqAccessToken = (String) map.get("accesstoken");
        String expiretime = (String) map.get("expiretime");
        // Example: an expiretime of "1000" is long past, so the method returns false and the QQ
        // icons stay unselected.
        return !TextUtils.isEmpty(qqAccount) && !TextUtils.isEmpty(qqAccessToken) && Long.parseLong(expiretime) > System.currentTimeMillis();
    }

    @Override
    public void init() {
        // The order of adding fixes the indexes used everywhere: 0 is Sina, 1 is QQ Weibo, 2 is
        // QZone, matching the share codes in onClick and the QQ indexes cleared in onDone.
        shareIcons.add((ImageView) findViewById(R.id.iv_sina));
        shareIcons.add((ImageView) findViewById(R.id.iv_qwb));
        shareIcons.add((ImageView) findViewById(R.id.iv_qz));
        for (ImageView imageView : shareIcons) {
            imageView.setOnClickListener(this);
        }
        // A valid QQ token preselects both QQ-based targets, because one QQ login covers both.
        if (isTokenValid()) {
            shareIcons.get(1).setSelected(true);
            shareIcons.get(2).setSelected(true);
        }
        if (initWeiboAuth()) {
            shareIcons.get(0).setSelected(true);
        }
        // The last login type also preselects targets: type 1 turns on Sina, type 2 turns on both
        // QQ icons, in addition to any set above.
        int lastType = AppPrefs.getUserInfo(this).getLoginType();
        if (lastType == 1) {
            shareIcons.get(0).setSelected(true);
        } else if (lastType == 2) {
            shareIcons.get(1).setSelected(true);
            shareIcons.get(2).setSelected(true);
        }
        bitmapImage = (ImageView) findViewById(R.id.iv_bitmap);
        describeEdit = (EditText) findViewById(R.id.et_video_discrible);
        maxNumberText = (TextView) findViewById(R.id.tv_max_number);
        audioPlayLayout = (RelativeLayout) findViewById(R.id.tv_auido_play);
        audioText = (TextView) findViewById(R.id.tv_audio_text);
        audioBitImage = (ImageView) findViewById(R.id.picture_audio_bit);
        TextView mannageReminderTv = (TextView) this.findViewById(R.id.tv_mannage_reminder);
        mannageReminderTv.setVisibility(View.GONE);
        leftButton = (Button) this.findViewById(R.id.btn_nav_left);
        titleText = (TextView) this.findViewById(R.id.tv_nav_title);
        titleText.setText(R.string.picture_preview_title);
        rightButton = (Button) this.findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.publish);
        describeEdit.setHint(R.string.write_you_wang_say);
        /** 标签布局 */
        findViewById(R.id.rl_tags).setVisibility(View.VISIBLE);
        tagGrid = (MyGridVeiw) findViewById(R.id.gv_tag);
        backLayout = (LinearLayout) findViewById(R.id.ll_putvideo_back);
        smallBitmapLayout = (RelativeLayout) findViewById(R.id.rl_small_bitmap);
        describeLayout = (RelativeLayout) findViewById(R.id.rl_describe_parent);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Header height is half of screen width plus 120 dp; with a 1080 px screen and dip2px
        // returning 360, the height is (1080 + 360) / 2 = 720 px.
        backLayout.getLayoutParams().height = (screenWidth + DensityUtils
                .dip2px(this, 120f)) / 2;

        if (tagArray == null || tagArray.length == 0) {
            return;
        }
        // Wraps each tag text in a ChoiceItem; only index 0 starts selected, so publishing without
        // touching the grid sends the first tag.
        tagItems = new ArrayList<ChoiceItem>();
        for (int cc = 0; cc < tagArray.length; cc++) {
            ChoiceItem ch = new ChoiceItem();
            ch.text = tagArray[cc];
            ch.selected = false;
            if (cc == 0) {
                ch.selected = true;
            }
            ch.index = cc;
            tagItems.add(ch);
        }
        tagAdapter = new LabelAdapter(this, tagItems);
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing every item before selecting the clicked one keeps the choice single,
                // which the publish loop relies on.
                for (ChoiceItem choiceItem : tagItems) {
                    choiceItem.selected = false;
                }
                tagItems.get(position).selected = true;
                tagAdapter.notifyDataSetChanged();
            }
        });
        // The thumbnail and description boxes share one size: width is half of the screen minus 40
        // dp and height is half of the screen plus 40 dp; with 1080 px and dip2px giving 120, that
        // is 480 by 600 px.
        smallBitmapLayout.getLayoutParams().height = (screenWidth + DensityUtils
                .dip2px(this, 40f)) / 2;
        smallBitmapLayout.getLayoutParams().width = (screenWidth - DensityUtils
                .dip2px(this, 40f)) / 2;
        describeLayout.getLayoutParams().height = (screenWidth + DensityUtils
                .dip2px(this, 40f)) / 2;
        describeLayout.getLayoutParams().width = (screenWidth - DensityUtils
                .dip2px(this, 40f)) / 2;
        /** 录音布局 */
        if (audioPath != null && new File(audioPath).exists()) {
            DebugLog.logDebug(TAG, "auidoPath = " + audioPath + "picPath = " + picPath);
            audioSeconds = audioPlayer
                    .loadDuration(this, Uri.parse("file://" + audioPath));
            audioPlayLayout.setVisibility(View.VISIBLE);
            audioText.setText(audioSeconds + "\"");
            audioPlayLayout.setOnClickListener(this);
            audioBitImage.setVisibility(View.VISIBLE);
        }
        /** 图片布局 */
        if (picPath != null) {
            // decodeFile can return null for an unreadable file, so scaling and display happen
            // only for a decoded bitmap.
            originBitmap = BitmapFactory.decodeFile(picPath);
            if(originBitmap != null){
                thumbBitmap = ImageUtils.zoomBitmap(originBitmap);
            }
        }
        if (thumbBitmap != null) {
            bitmapImage.setImageBitmap(thumbBitmap);
        }
        describeEdit.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        describeEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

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
                // The counter shows the remaining characters out of maxLength; for example 47
                // characters show "3".
                int number = maxLength - s.length();
                maxNumberText.setText("" + number);
                /** 删除edit中已有光标位置的前一个字符，替换成新字符 */
                selectionStart = describeEdit.getSelectionStart();
                selectionEnd = describeEdit.getSelectionEnd();
                // Past 50 characters, the character before the cursor (the one just typed) is
                // removed, and setText runs this watcher again with the shortened text, which
                // refreshes the counter.
                if (temp.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    describeEdit.setText(s);
                    describeEdit.setSelection(tempSelection);
                }
            }
        });
    }

    private ArrayList<ImageView> shareIcons = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDK login flows return through activity results, so the result goes to Tencent and,
        // when a Weibo handler exists, to weiboShareHandler.
        tencent.onActivityResult(requestCode, resultCode, data);
        if (weiboShareHandler != null) {
            weiboShareHandler.a(requestCode, resultCode, data);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sina:
            case R.id.iv_qz:
            case R.id.iv_qwb:
                // Turning an icon on first starts authorization (Sina, or QQ for both QQ icons),
                // and the icon is marked selected at once without waiting for the login to finish.
                if (v.getId() == R.id.iv_sina) {
                    if (!v.isSelected())
                        weiboShareHandler = ShareManager.authorizeSina(this, PictrueUploadActivity.this);
                } else {
                    if (!v.isSelected())
                        ShareManager.loginQq(tencent, this, null, PictrueUploadActivity.this);
                }
                v.setSelected(v.isSelected() ? false : true);
                break;
            case R.id.btn_nav_left:
                showExitDialog();
                break;
            case R.id.btn_nav_right:
                /** 发音频wang和图片 */
                ArrayList<Integer> share = new ArrayList<Integer>();
                // The selected icons, as the share types that UploadService takes: 5 is Sina, 2 QQ
                // Weibo and 1 QZone.
                for (int index = 0; index < shareIcons.size(); index++) {
                    if (shareIcons.get(index).isSelected()) {
                        if (index == 0) {
                            share.add(5);
                        } else if (index == 1) {
                            share.add(2);
                        } else if (index == 2) {
                            share.add(1);
                        }
                    }
                }
                // With both picture and audio, the audio path and duration are published; the
                // branch below sends only the picture.
                if (picPath != null && audioPath != null) {
                    for (ChoiceItem tag : tagItems) {
                        if (tag.selected) {
                            selectedTag = tag.text;
                        }
                    }
                    // Types 2 and 3 hand the form to a receiver through a broadcast instead of
                    // uploading here, with extra keys that differ from the service bundle.
                    if (publishType == 2 || publishType == 3) {

                        final Intent intent = new Intent();
                        intent.setAction(broadcastAction);
                        intent.putExtra("mTag", selectedTag);
                        intent.putExtra("et_picture_discrible",
                                describeEdit.getText().toString());
                        intent.putExtra("auidoPath", audioPath);
                        intent.putExtra("share", share);
                        intent.putExtra("picPath", picPath);
                        intent.putExtra("allTime", audioSeconds);
                        sendBroadcast(intent);
                    } else {
                        startUpload(selectedTag, describeEdit.getText().toString(), audioPath,
                                picPath, audioSeconds, share);
                        // Disabling publish stops a second tap from starting another upload before
                        // finish takes effect.
                        rightButton.setEnabled(false);
                        if (activityId == 0) {
                            Utils.showToast(this.getApplicationContext(),
                                    R.string.photo_uploading);
                        }
                    }
                    this.finish();
                } else {
                    /** 发图片wang */
                    if (picPath != null) {
                        for (ChoiceItem tag : tagItems) {
                            if (tag.selected) {
                                selectedTag = tag.text;
                            }
                        }
                        if (publishType == 2 || publishType == 3) {

                            // Picture-only broadcast omits "auidoPath" and "allTime", so receivers
                            // must handle those extras being absent.
                            final Intent intent = new Intent();
                            intent.setAction(broadcastAction);
                            intent.putExtra("mTag", selectedTag);
                            intent.putExtra("et_picture_discrible",
                                    describeEdit.getText().toString());
                            intent.putExtra("share", share);
                            intent.putExtra("picPath", picPath);
                            sendBroadcast(intent);
                        } else {
                            // The upload goes out with no audio path and a duration of 0.
                            startUpload(selectedTag,
                                    describeEdit.getText().toString(), null,
                                    picPath, 0, share);
                            rightButton.setEnabled(false);
                            if (activityId == 0) {
                                Utils.showToast(this.getApplicationContext(),
                                        R.string.photo_uploading);
                            }
                        }
                        this.finish();
                        /** 发送失败 */
                    } else {
                        // Without a picture there is nothing to publish; the activity closes,
                        // showing a failure toast only when activityId is 0.
                        if (activityId == 0) {
                            Utils.showToast(this.getApplicationContext(),
                                    R.string.photo_upload_failed);
                        }
                        this.finish();
                    }
                }
                break;
            case R.id.tv_auido_play:
                clickTime = System.currentTimeMillis();
                // A fresh start needs canPlay and more than 1000 ms since the last start;
                // otherwise the click toggles between pause and resume based on whether the player
                // is running.
                if (canPlay && clickTime - lastPlayTime > 1000) {
                    lastPlayTime = System.currentTimeMillis();

                    playAudio();
                    audioBitImage.setBackgroundResource(R.drawable.pause);
                    canPlay = false;
                } else if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    audioBitImage.setBackgroundResource(R.drawable.play);
                } else {
                    audioPlayer.resume();
                    audioBitImage.setBackgroundResource(R.drawable.pause);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.putvideo);
        // Tencent is created before init and is used by the share icon clicks and by
        // onActivityResult.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras.containsKey("audiopath")) {
            audioPath = extras.getString("audiopath");
        }
        if (extras.containsKey("picPath")) {
            picPath = extras.getString("picPath");
        }
        if (extras.containsKey("isPutvideo")) {
            publishType = extras.getInt("isPutvideo");
        }
        finishFlag = extras.getBoolean("isfinish", false);
        // Type 3 broadcasts "applyAction_lehai" and type 2 "movableAction_lehai". For these two
        // types, publishing sends a broadcast on this action instead of starting UploadService.
        if (publishType == 3) {
            broadcastAction = "applyAction_lehai";
        } else if (publishType == 2) {
            broadcastAction = "movableAction_lehai";
        }
        activityId = intent.getIntExtra("aid", 0);
        audioPlayer = new VoiceRecorder(this);
        configManager = FoxMessageDao.getInstance();
        /** 取标签配置 */
        String result;
        // Types 2 and 3 read the "act_photo_tag" config and all other types read "photo_tag"; for
        // example a result of "a,b,c" gives three tags.
        if (publishType == 3 || publishType == 2) {
            result = configManager.getPrivilegePrompt(131, 0,
                    0, "act_photo_tag");
        } else {
            result = configManager.getPrivilegePrompt(131, 0,
                    0, "photo_tag");
        }
        if (!TextUtils.isEmpty(result)) {
            tagArray = result.split(",");
        } else {
            tagArray = this.getResources().getStringArray(R.array.tags_array);
        }
        // On completion the player is stopped and the row is reset to its duration label and play
        // icon, and canPlay is set back so the next click starts again.
        audioPlayer
                .setCompletionListener(new VoiceRecorder.PlayCompleteListener() {

                    @Override
                    public void onPlayComplete() {
                        audioPlayer.stopPlaying();
                        audioText.setText(audioSeconds + "\"");
                        canPlay = true;
                        audioBitImage.setVisibility(View.VISIBLE);
                        audioBitImage.setBackgroundResource(R.drawable.play);
                    }
                });
        // init must run after tagArray, audioPlayer and the intent fields are set, because it
        // builds the tag grid and audio row from them.
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Only the scaled thumbnail is recycled here; playback is stopped and the player dropped
        // so no callbacks reach a destroyed activity.
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlaying();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; only the first key event opens the dialog, so holding the key
        // does not stack dialogs or close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground.
        if (audioPlayer != null) {
            audioPlayer.stopPlaying();
        }
        super.onPause();
    }

    /** 开始播放音频 */
    private void playAudio() {
        try {
            // Progress and error callbacks are ignored, and an exception from play is only
            // printed, so a failed start leaves the pause icon that onClick sets afterwards.
            audioPlayer.play(new VoiceRecorder.RecordCallback() {
                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onError(int code, String message) {
                }
            }, audioPath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /** 返回时的确认dialog */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.is_record_new)
                .setPositiveButton(R.string.right,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming goes back to PictureAcitivityPreview with the same
                                // picture and finish flag; types 2 and 3 also pass their publish
                                // type so the preview keeps the same flow.
                                if (publishType == 2 || publishType == 3) {
                                    Intent intent = new Intent(
                                            PictrueUploadActivity.this,
                                            PictureAcitivityPreview.class);
                                    intent.putExtra("picPath",
                                            picPath);
                                    intent.putExtra("isPutvideo",
                                            publishType);
                                    intent.putExtra("isfinish", finishFlag);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(
                                            PictrueUploadActivity.this,
                                            PictureAcitivityPreview.class);
                                    intent.putExtra("picPath",
                                            picPath);
                                    intent.putExtra("isfinish", finishFlag);
                                    startActivity(intent);
                                }
                                PictrueUploadActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.not,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();
    }

    @Override
    public void onAlreadyLoggedIn(WeiboLoginManager client) {

    }

    @Override
    public void onLoginCompleted(WeiboLoginManager client) {

    }

    @Override
    public void onDone() {
        // When onDone is called, both QQ-based icons are turned off together, indexes 1 and 2 as
        // set up in init.
        shareIcons.get(1).setSelected(false);
        shareIcons.get(2).setSelected(false);
    }

}
