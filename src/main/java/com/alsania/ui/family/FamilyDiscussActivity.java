/*
 * Runs a family group chat screen that lists stored messages and lets the user send text, emoji,
 * quick replies, photos and voice clips, with the title showing connection state. onCreate reads
 * the family id and name, the current user and the maximum voice length, then calls init, which
 * builds the views and the list adapter. Text goes straight to sendMessage. Photos and voice clips
 * are first uploaded as request 10117, and refresh turns the server reply into an image (type 2)
 * or voice (type 3) message. sendMessage stores each message, appends it to the shared messages
 * list and hands its JSON to the notification box manager. A broadcast receiver reloads the list
 * on incoming room messages, marks failed sends and swaps the title on login or disconnect.
 */
package com.alsania.ui.family;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.ChatAdapter;
import com.alsania.adapter.EmojiGridAdapter;
import com.alsania.adapter.GridPagerAdapter;
import com.alsania.adapter.ReplyAdapter;
import com.alsania.database.ChatMessageStore;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.ChatMessage3;
import com.alsania.model.StatusResult;
import com.alsania.model.UserInfo;
import com.alsania.model.UserRank;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.notificationbox.NotificationBoxManager;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.MessageJson;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.alsania.utils.talent.show.VoiceRecorder;
import com.alsania.view.DotPageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家族聊天activity
 */
public class FamilyDiscussActivity extends BaseActivity {
    private Button leftNavButton;
    private TextView titleView;

    private ListView discussList;
    private Button keyboardButton;
    private EditText inputEdit;
    private Button sendButton;

    /**
     * Stays 0 unless the starting intent carries "family_id". It selects which stored messages are
     * loaded and sets the send target familyId + 1000.
     */
    private int familyId = 0;
    private String familyName = "";

    private UserInfo currentUser;
    private int userId;
    private String userNickname;
    private String userAvatar;

    /**
     * Backs messageAdapter. init and the receiver replace it wholesale, sendMessage appends to it
     * and removeMessage deletes from it. Each change is followed by setMessages so the list view
     * matches.
     */
    private List<ChatMessage3> messages = new ArrayList<ChatMessage3>();
    private ChatMessageStore messageStore;

    private ChatAdapter messageAdapter;

    private ImageView photoButton;
    private ImageView cameraButton;
    private ImageView shortcutButton;
    private ImageView emojiButton;

    private LinearLayout emojiLayout;
    private RelativeLayout chatListLayout;

    private InputMethodManager inputMethodManager;
    private LinearLayout addLayout;
    private Button addButton;

    /**
     * True while the text field is shown, false while the hold-to-talk button replaces it.
     */
    private boolean keyboardMode = true;
    /**
     * True means the add panel is hidden and the next add-button click opens it. Any path that
     * hides the panel sets it back to true.
     */
    private boolean addVisible = true;
    /**
     * Records which panel emojiLayout currently holds: true for the emoji pager, false for the
     * quick-reply list. The emoji and shortcut clicks read it to decide whether a visible panel is
     * theirs to close.
     */
    private boolean emojiShown;

    /**
     * Scratch text for one emoji insertion, rebuilt empty after every emoji click.
     */
    private StringBuffer inputBuffer;
    private SmileyReplacer emojiParser;
    private FoxMessageDao emojiManager;

    private Button audioButton;
    private ImageView volumeImage;
    private TextView audioTimeView;

    /**
     * startTime stays 0 when a press could not start recording, which tells the release handler to
     * skip stopping and uploading.
     */
    private long startTime, endTime;
    private VoiceRecorder audioRecorder;

    /**
     * Seconds left in the current recording, shown beside the volume image. It is reset to
     * maxDuration on every press and release.
     */
    private int remainingSeconds;
    /**
     * Longest allowed voice clip in seconds, read in onCreate with a default of 60.
     */
    private int maxDuration;

    private File tempImageFile;

    /**
     * The camera app writes the full-size image to a file named "temp" at the external storage
     * root. Request code 22 routes the result to onActivityResult, which reads that same path
     * back.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "temp");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 22);
    }

    /**
     * Called once per recorder progress callback, so the countdown falls by one each time.
     */
    private void countDown(int degree) {
        remainingSeconds--;
    }

    /**
     * Matches on the seq string and removes only the first match, then rebinds the adapter. If no
     * message matches, nothing changes.
     */
    public void removeMessage(String seq) {
        for (int i = 0; i < messages.size(); ++i) {
            if (messages.get(i).getSeq().equals(seq)) {
                messages.remove(i);
                messageAdapter.setMessages(messages);
                break;
            }
        }
    }

    /**
     * 启动录音
     */

    private void startRecording() {

        // Shows the full count first, for example 60" when maxDuration is 60.
        audioTimeView.setText(remainingSeconds + "\"");

        // The limit is passed in milliseconds, so maxDuration 60 becomes 60000.
        audioRecorder.startRecording(new VoiceRecorder.RecordCallback() {
            @Override
            public void onProgress(int degree) {
                countDown(degree);

                // TextView changes are posted with runOnUiThread so they run on the main thread,
                // whatever thread delivers the callback.
                FamilyDiscussActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioTimeView.setText(remainingSeconds + "\"");
                        // When the countdown reaches zero the clip is stopped and uploaded without
                        // the user releasing the button. Its length is taken as maxDuration; with
                        // 60, that is after 60 progress ticks.
                        if (remainingSeconds == 0) {
                            audioRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
                                @Override
                                public void onRecordFinished(String voiceMailPath) {
                                    volumeImage.setVisibility(View.GONE);
                                    audioTimeView.setVisibility(View.GONE);
                                    uploadMedia(2, voiceMailPath, maxDuration);

                                    // refresh later reads lastDuration to set the voice message
                                    // length, so it must be set here. The countdown is refilled
                                    // for the next press.
                                    lastDuration = maxDuration;
                                    remainingSeconds = maxDuration;
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(int errorType, String message) {

            }
        }, maxDuration * 1000, new VoiceRecorder.AmplitudeListener() {
            @Override
            public void onAmplitude(float amplitude) {
                // Amplitude readings go through amplitudeHandler so the volume image is changed on
                // the main thread.
                Message message = amplitudeHandler.obtainMessage();
                message.obj = amplitude;
                amplitudeHandler.sendMessage(message);
            }
        }, true);
    }

    /**
     * Type of the last uploaded media as reported by the server: 1 for an image, 2 for voice.
     */
    private int mediaType = 1;

    /**
     * Length of the most recent voice clip. It is set when recording ends and read in refresh once
     * the upload reply arrives, which links the two steps across the asynchronous request.
     */
    private int lastDuration;

    /**
     * Text queued by the context menu's resend item. The next sendMessage uses it once and clears
     * it.
     */
    private String pendingText = "";

    private float amplitude;
    /**
     * Created with the activity, so it handles messages on the main thread. The amplitude is
     * truncated to an int: 0 to 6 pick amp1 to amp7, and 7 to 9 pick amp8. For example, 3.8
     * becomes 3 and selects amp4. The value 10 is sent by the receiver after marking failed sends,
     * and it only rebinds the adapter. Any other value leaves the view unchanged.
     */
    private Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            amplitude = (Float) msg.obj;
            switch ((int) amplitude) {
                case 0:
                    volumeImage.setImageResource(R.drawable.amp1);
                    break;
                case 1:
                    volumeImage.setImageResource(R.drawable.amp2);
                    break;
                case 2:
                    volumeImage.setImageResource(R.drawable.amp3);
                    break;
                case 3:
                    volumeImage.setImageResource(R.drawable.amp4);
                    break;
                case 4:
                    volumeImage.setImageResource(R.drawable.amp5);
                    break;
                case 5:
                    volumeImage.setImageResource(R.drawable.amp6);
                    break;
                case 6:
                    volumeImage.setImageResource(R.drawable.amp7);
                    break;
                case 7:
                case 8:
                case 9:
                    volumeImage.setImageResource(R.drawable.amp8);
                    break;
                case 10:
                    messageAdapter.setMessages(messages);
                    break;
            }

            super.handleMessage(msg);

        }

    };

    /**
     * Quick-reply entries for the current user's gender. The reply list's click listener reads
     * entry titles from it by position.
     */
    private List<UserRank> emojiList = new ArrayList<UserRank>();

    /**
     * Lookup keys passed, with 136, to FoxMessageDao.getChatReplayByKey in onCreate.
     */
    private static String ChatVocDurationMinKey = "chat_voc_duration_min";
    private static String ChatVocDurationMaxKey = "chat_voc_duration_max";

    /**
     * Shows a progress dialog and queues request 10117 with the clip length, the media type and
     * the local file path. Photos pass type 1 with length 0, and voice passes type 2 with its
     * length. The reply reaches refresh, which dismisses the dialog.
     */
    private void uploadMedia(int type, String path, int lastDuration) {
        Utils.showProgressDialog(this);

        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("duration", lastDuration);
        params.put("type", type);
        params.put("imagePath", path);
        ServiceRequest request = new ServiceRequest(10117, params);
        addTask(request, getApplicationContext());
    }

    /**
     * Marks the panel as quick replies and fills it with a list of entries. Tapping an entry hides
     * the panel and sends its title as a text message.
     */
    private void showQuickReplies(final LinearLayout layout) {
        emojiShown = false;
        emojiList = emojiManager.getQuickReplayList(currentUser.getGender());

        chatListLayout = (RelativeLayout) LayoutInflater.from(FamilyDiscussActivity.this)
                .inflate(R.layout.chat_list, null);
        ListView listView = (ListView) chatListLayout.findViewById(R.id.lv_chat_reply);
        ReplyAdapter replyAdapter = new ReplyAdapter(FamilyDiscussActivity.this, emojiList);
        listView.setAdapter(replyAdapter);
        replyAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layout.setVisibility(View.GONE);

                String replyStr = emojiList.get(position).getTitle();
                // Empty or null titles are ignored, so tapping them only hides the panel.
                if (replyStr != null && !replyStr.equals("")) {
                    sendMessage("", "", 1, 0, replyStr);
                }
            }
        });
        // The caller empties the layout with removeAllViews first, so only one panel is ever
        // attached.
        layout.addView(chatListLayout);
    }

    /**
     * Picks the message text in this order: pendingText, then extra, then, for type 1 only, the
     * text field. Types are 1 for text, 2 for image and 3 for voice. For example, a quick reply
     * with pendingText "" and extra "Hi" sends "Hi" without touching the typed draft.
     */
    private void sendMessage(String url, String bigUrl, int type, int duration, String extra) {
        String message = pendingText;
        // Cleared before any early return, so resend text is used at most once.
        pendingText = "";
        emojiLayout.setVisibility(View.GONE);
        // Time in whole seconds, not milliseconds.
        long sysDateline = System.currentTimeMillis() / 1000;
        // a quick reply passes its text in extra
        if (TextUtils.isEmpty(message)) {
            message = extra;
        }
        // Only text messages fall back to the typed draft, so an image or voice message never
        // carries it.
        if (type == 1 && TextUtils.isEmpty(message)) {
            message = inputEdit.getText().toString();
        }
        if (type == 1 && TextUtils.isEmpty(message)) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        // Image and voice messages may have empty text. Any other type with no text is dropped
        // without notice.
        if (message == null || message.equals("")) {
            if (type == 2 || type == 3) {
                ;
            } else {
                return;
            }
        }

        // Uses one more than the last message's sysDateline, or 0 for an empty list; for example,
        // a last value of 5000 gives 5001. This value is replaced by the store row id below when
        // the insert succeeds.
        long seq = 0;
        if (!(messages == null || messages.size() == 0)) {
            seq = messages.get(messages.size() - 1).getSysDateline() + 1;
        }
        ChatMessage3 chatMessage3 = new ChatMessage3(userId, familyId, message, type, sysDateline, userId, bigUrl, 0.0, 0.0, userAvatar, duration, url,
                userNickname, seq);
        // State 2 marks the message as sending. The receiver sets 4 when the send fails.
        chatMessage3.setState(2);
        // If the insert throws, id stays -1, and the message is neither shown nor handed on for
        // sending.
        long id = -1;
        try {
            id = messageStore.insertMessage(chatMessage3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id >= 0) {
            // The store row id becomes the seq. This is the value that removeMessage and the
            // send-failure broadcast's "msgid" are matched against.
            chatMessage3.setSeq(id + "");
            String json = MessageJson.familyMessageToJson(chatMessage3);
            messages.add(chatMessage3);

            // The target is familyId plus 1000, so family 12 sends to 1012. The row id and the
            // store go along with the JSON.
            NotificationBoxManager.getInstance(getApplicationContext())
                    .sendMessage(familyId + 1000
                            , id, json, messageStore);
            messageAdapter.setMessages(messages);
            // Scrolls to the newly appended last row.
            discussList.setSelection(discussList.getCount() - 1);
            // Only text sends clear the field, so a draft survives an image or voice send.
            if (type == 1) {
                inputEdit.setText("");
            }
        }
    }

    /**
     * One listener serves every button on the screen and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    openFamilyInfo();
                    break;
                case R.id.btn_activity_discuss_keyboard:
                    // Switching to voice closes both panels and the keyboard and shows the
                    // hold-to-talk button. Switching back restores the text field. The send button
                    // is hidden either way; the text watcher shows it again once there is text.
                    if (keyboardMode) {
                        keyboardMode = false;
                        addLayout.setVisibility(View.GONE);
                        emojiLayout.removeAllViews();
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiLayout.setVisibility(View.GONE);

                        sendButton.setVisibility(View.GONE);
                        inputEdit.setVisibility(View.GONE);
                        audioButton.setVisibility(View.VISIBLE);
                        keyboardButton.setBackgroundResource(R.drawable.chat_keyboard);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        inputEdit.setVisibility(View.VISIBLE);
                        audioButton.setVisibility(View.GONE);
                        keyboardButton.setBackgroundResource(R.drawable.add_chat_audio);
                        keyboardMode = true;
                    }
                    break;
                // Tapping the field focuses it, closes both panels, resets the add button and
                // opens the keyboard.
                case R.id.et_activity_discuss_context:
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    emojiLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                    break;
                // Forces text mode and closes the add panel, then toggles. If the panel is visible
                // and holds the emoji pager, it is hidden; otherwise the pager is rebuilt. Because
                // removeAllViews runs first, the pager is rebuilt each time it opens.
                case R.id.bt_chat_emoji:
                    sendButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    audioButton.setVisibility(View.GONE);
                    keyboardButton.setBackgroundResource(R.drawable.add_chat_audio);
                    keyboardMode = true;
                    addLayout.setVisibility(View.GONE);
                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    addVisible = true;

                    emojiLayout.removeAllViews();
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (emojiLayout.getVisibility() == View.VISIBLE && emojiShown) {
                        emojiLayout.setVisibility(View.GONE);
                    } else {
                        showEmojiPanel(emojiLayout);
                        emojiLayout.setVisibility(View.VISIBLE);

                    }
                    break;
                // Works like the emoji case but also shows the send button. It toggles on
                // !emojiShown, so it closes the panel only when the panel holds the quick-reply
                // list.
                case R.id.bt_chat_shortcut_message:
                    sendButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.VISIBLE);
                    audioButton.setVisibility(View.GONE);
                    keyboardButton.setBackgroundResource(R.drawable.add_chat_audio);
                    keyboardMode = true;

                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    addLayout.setVisibility(View.GONE);
                    addVisible = true;

                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    emojiLayout.removeAllViews();
                    if (emojiLayout.getVisibility() == View.VISIBLE && !emojiShown) {
                        emojiLayout.setVisibility(View.GONE);
                    } else {
                        showQuickReplies(emojiLayout);
                        emojiLayout.setVisibility(View.VISIBLE);

                    }
                    break;
                // Closes the emoji or reply panel and the keyboard, then flips the add panel and
                // its button image.
                case R.id.btn_chat_add:

                    emojiLayout.removeAllViews();
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiLayout.setVisibility(View.GONE);
                    if (addVisible) {
                        addVisible = false;
                        addLayout.setVisibility(View.VISIBLE);
                        addButton.setBackgroundResource(R.drawable.add_chat_gone);
                    } else {
                        addVisible = true;
                        addLayout.setVisibility(View.GONE);
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    }
                    break;
                case R.id.btn_activity_discuss_send:
                    // An empty extra makes sendMessage take pendingText or the typed text.
                    sendMessage("", "", 1, 0, "");
                    break;
                case R.id.bt_chat_photo:
                    // Opens the gallery picker. Request code 111 routes the chosen image to
                    // onActivityResult.
                    Intent it = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(it, 111);
                    break;
                case R.id.bt_chat_camera:
                    openCamera();
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * 初始化界面
     */
    @Override
    public void init() {
        // Relies on familyName, currentUser and messageStore, which onCreate sets before calling
        // init.
        leftNavButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setSelected(true);
        XmppManager xmManager = XmppManager.getInstance();
        boolean l_holdOK = xmManager.isOnline();
        // The family name is shown only while connected; otherwise the fixed offline title is
        // shown. Later broadcasts switch between the two.
        if (l_holdOK) {
            titleView.setText(familyName);
        } else {
            titleView.setText("\u672a\u8fde\u63a5");
        }
        leftNavButton.setOnClickListener(clickListener);
        keyboardButton = (Button) findViewById(R.id.btn_activity_discuss_keyboard);
        inputEdit = (EditText) findViewById(R.id.et_activity_discuss_context);
        inputEdit.setOnClickListener(clickListener);
        sendButton = (Button) findViewById(R.id.btn_activity_discuss_send);
        keyboardButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        audioRecorder = new VoiceRecorder(this);
        inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        addLayout = (LinearLayout) findViewById(R.id.ll_chat_add);
        // Sets the add panel to half the screen width; for example, 1080 pixels gives 540.
        addLayout.getLayoutParams().width = this.getWindowManager().getDefaultDisplay().getWidth()
                / 2;
        addLayout.setVisibility(View.GONE);

        emojiLayout = (LinearLayout) findViewById(R.id.ll_chat_emoji);
        emojiLayout.setVisibility(View.GONE);

        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(clickListener);

        emojiButton = (ImageView) findViewById(R.id.bt_chat_emoji);
        emojiButton.setOnClickListener(clickListener);

        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(clickListener);

        cameraButton = (ImageView) findViewById(R.id.bt_chat_camera);
        cameraButton.setOnClickListener(clickListener);

        shortcutButton = (ImageView) findViewById(R.id.bt_chat_shortcut_message);
        shortcutButton.setOnClickListener(clickListener);

        audioButton = (Button) findViewById(R.id.btn_chat_audio_btn);
        volumeImage = (ImageView) findViewById(R.id.iv_chat_audio_volume);

        audioTimeView = (TextView) findViewById(R.id.tv_chat_audio_time);

        // Recording follows raw touch down and up events, not clicks, so holding the button is
        // what records.
        audioButton.setOnTouchListener(new AudioTouchListener());
        addInputWatcher();
        /* 此时Adapter还没有建立，不能setMessages: */
        messages = messageStore.getMessages(familyId, currentUser.getUserId());
        discussList = (ListView) findViewById(R.id.lv_activity_discuss);
        messageAdapter = new ChatAdapter(this, messages);
        discussList.setAdapter(messageAdapter);
        // Scrolls to the last row; with no messages the position is -1.
        discussList.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Reacts to broadcasts registered in onCreate and unregistered in onDestroy. The
     * connectivity-change action is registered but no branch here handles it, so it has no effect.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.haixiu.receive_openfireroommsg_success"
                    .equals(intent.getAction())) {
                // Reloads the whole list from the store instead of reading the broadcast's
                // contents.
                messages = messageStore.getMessages(familyId, currentUser.getUserId());
                messageAdapter.setMessages(messages);
                discussList.setSelection(discussList.getCount() - 1);
            } else if ("com.haixiu.action_openfire_msg_sendfail".equals(intent.getAction())) {
                // Marks with state 4 each message whose seq, parsed as a long, equals the "msgid"
                // extra. It then sends 10f through amplitudeHandler, whose case 10 rebinds the
                // adapter so the state change is drawn.
                for (ChatMessage3 chatMessage3 : messages) {
                    if (intent.getLongExtra("msgid", -1L) == Long.parseLong(chatMessage3.getSeq())) {
                        chatMessage3.setState(4);
                    }
                }
                Message msg = amplitudeHandler.obtainMessage();
                msg.obj = 10f;
                amplitudeHandler.sendMessage(msg);
            } else if ("com.haixiu.action_openfire_login_success".equals(intent.getAction())) {
                titleView.setText(familyName);
            } else if ("com.haixiu.action_openfire_connect_close".equals(intent.getAction())) {
                titleView.setText("\u672a\u8fde\u63a5");
            }
        }
    }

    /**
     * messageReceiver接受的广播
     */
    private MessageReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_discuss);
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave familyId at 0 and familyName empty.
        if (bundle != null && bundle.containsKey("family_id")) {
            familyId = bundle.getInt("family_id");
        }
        if (bundle != null && bundle.containsKey("family_name")) {
            familyName = bundle.getString("family_name");
        }
        currentUser = AppPrefs.getUserInfo(FamilyDiscussActivity.this);
        // Drops the current chat connection and logs in again on a background thread, off the main
        // thread. It runs alongside the rest of onCreate, and the title is later updated by the
        // login-success broadcast.
        Thread thread = new Thread() {
            @Override
            public void run() {
                XmppManager xmppManager = XmppManager.getInstance();
                xmppManager.disconnect();
                xmppManager.loginByAccountType(currentUser.getUserId());
            }
        };

        thread.start();
        // The user fields keep their defaults (0 and null) if no stored user is found.
        if (currentUser != null) {
            userId = currentUser.getUserId();
            userNickname = currentUser.getNickname();
            userAvatar = currentUser.getAvatar();
        }
        messageStore = new ChatMessageStore();

        /* 注册消息广播接收器: */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.haixiu.receive_openfireroommsg_success");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.haixiu.action_openfire_msg_sendfail");
        filter.addAction("com.haixiu.action_openfire_login_success");

        /**
         * 通知断开了连接
         */
        filter.addAction("com.haixiu.action_openfire_connect_close");

        messageReceiver = new MessageReceiver();
        registerReceiver(messageReceiver, filter);

        inputBuffer = new StringBuffer();
        emojiParser = new SmileyReplacer(FamilyDiscussActivity.this);
        emojiManager = FoxMessageDao.getInstance();
        emojiManager.getChatReplayByKey(136, ChatVocDurationMinKey);

        String durationString = emojiManager.getChatReplayByKey(136,
                ChatVocDurationMaxKey);

        // A non-empty stored value must be a decimal integer, since Integer.parseInt throws
        // otherwise. Null or empty gives the 60-second default.
        if (durationString != null && !"".equals(durationString)) {
            maxDuration = Integer.parseInt(durationString);
        } else {
            maxDuration = 60;
        }

        // The countdown starts full, so the first recording shows maxDuration.
        remainingSeconds = maxDuration;
        // Called last because it uses the family, user, store and duration values set above.
        init();
    }

    /**
     * Returns true only for MEDIA_MOUNTED, so read-only or absent storage blocks recording.
     */
    private boolean checkSDCard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Press starts recording. Release or cancel stops it and uploads the clip, unless it was no
     * longer than 1.5 seconds, in which case it is deleted.
     */
    class AudioTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Each press starts a fresh countdown from maxDuration.
                    remainingSeconds = maxDuration;
                    v.setSelected(true);
                    if (!checkSDCard()) {
                        /**
                         * 如果没有Sdcard，就返回
                         */
                        Toast.makeText(FamilyDiscussActivity.this, R.string.no_sdcard,
                                Toast.LENGTH_SHORT).show();
                        // A zero startTime tells the release branch that nothing was recorded.
                        startTime = 0;
                        break;
                    } else {
                        /**
                         * 有SDCard，就继续
                         */
                        startTime = System.currentTimeMillis();
                        volumeImage.setVisibility(View.VISIBLE);
                        audioTimeView.setVisibility(View.VISIBLE);
                        startRecording();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setSelected(false);
                    remainingSeconds = maxDuration;
                    if (startTime == 0) {
                        break;
                    }
                    endTime = System.currentTimeMillis();
                    // Inclusive at 1500 ms: a 1400 ms or 1500 ms hold is discarded, and a 1600 ms
                    // hold is uploaded.
                    if ((endTime - startTime) <= 1500) {
                        Toast.makeText(FamilyDiscussActivity.this, R.string.time_so_short,
                                Toast.LENGTH_SHORT).show();
                        volumeImage.setVisibility(View.GONE);
                        audioTimeView.setVisibility(View.GONE);
                        audioRecorder.deleteRecording();
                        break;
                    }
                    audioRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
                        @Override
                        public void onRecordFinished(String path) {
                            volumeImage.setVisibility(View.GONE);
                            audioTimeView.setVisibility(View.GONE);
                            lastDuration = audioRecorder.loadDuration(FamilyDiscussActivity.this,
                                    Uri.parse("file://" + path));
                            uploadMedia(2, path, lastDuration);
                        }
                    });
                    break;
            }
            // Returning true consumes the down event, so this view also receives the matching up
            // or cancel.
            return true;
        }
    }

    /**
     * Opens the family detail screen for the same family id.
     */
    private void openFamilyInfo() {
        Intent intent = new Intent(getApplicationContext(), MyFamilyActivity.class);
        intent.putExtra("family_id", familyId);
        startActivity(intent);
    }

    // shows the send button while the input has text
    private void addInputWatcher() {
        // Non-empty text shows the send button in place of the voice toggle. Empty text shows the
        // voice toggle again.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputEdit.getText().toString() != null
                        && !"".equals(inputEdit.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    keyboardButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    /**
     * Splits the emoji list into four pages of 28 (indices 0 to 111), each shown as a grid in a
     * pager with a row of page dots. The list must hold at least 112 entries or subList throws.
     * Setting emojiShown marks the panel as the emoji pager.
     */
    private void showEmojiPanel(LinearLayout layout) {
        emojiShown = true;
        final List<StatusResult> list = Utils.getEmojiList(FamilyDiscussActivity.this, false).subList(0, 28);
        final List<StatusResult> list2 = Utils.getEmojiList(FamilyDiscussActivity.this, false).subList(28, 56);
        final List<StatusResult> list3 = Utils.getEmojiList(FamilyDiscussActivity.this, false).subList(56, 84);
        final List<StatusResult> list4 = Utils.getEmojiList(FamilyDiscussActivity.this, false).subList(84, 112);
        RelativeLayout chatMoreRelativeLayout = (RelativeLayout) LayoutInflater.from(
                FamilyDiscussActivity.this).inflate(R.layout.chat_pager, null);
        ViewPager viewPager = (ViewPager) chatMoreRelativeLayout
                .findViewById(R.id.chat_viewPager);
        GridView grid1 = (GridView) LayoutInflater.from(FamilyDiscussActivity.this).inflate(
                R.layout.chat_pager_grid1, null);
        GridView grid2 = (GridView) LayoutInflater.from(FamilyDiscussActivity.this).inflate(
                R.layout.chat_pager_grid2, null);
        GridView grid3 = (GridView) LayoutInflater.from(FamilyDiscussActivity.this).inflate(
                R.layout.chat_pager_grid3, null);
        GridView grid4 = (GridView) LayoutInflater.from(FamilyDiscussActivity.this).inflate(
                R.layout.chat_pager_grid4, null);
        EmojiGridAdapter gridAdapter1 = new EmojiGridAdapter(FamilyDiscussActivity.this, list);
        EmojiGridAdapter gridAdapter2 = new EmojiGridAdapter(FamilyDiscussActivity.this, list2);
        EmojiGridAdapter gridAdapter3 = new EmojiGridAdapter(FamilyDiscussActivity.this, list3);
        EmojiGridAdapter gridAdapter4 = new EmojiGridAdapter(FamilyDiscussActivity.this, list4);
        grid1.setAdapter(gridAdapter1);
        grid2.setAdapter(gridAdapter2);
        grid3.setAdapter(gridAdapter3);
        grid4.setAdapter(gridAdapter4);

        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Appends the chosen emoji's code to the current text, clears the field and
                // appends the smiley-converted result, which leaves the cursor at the end. The
                // buffer is then replaced with an empty one for the next click.
                inputBuffer.append(inputEdit.getText().toString());
                inputBuffer.append(list.get(position).getMessage());
                inputEdit.setText("");

                inputEdit.append(emojiParser.replaceSmileys(inputBuffer.toString()));
                inputBuffer = new StringBuffer("");
            }
        });
        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                inputBuffer.append(inputEdit.getText().toString());
                inputBuffer.append(list2.get(position).getMessage());
                inputEdit.setText("");

                inputEdit.append(emojiParser.replaceSmileys(inputBuffer.toString()));
                inputBuffer = new StringBuffer("");
            }
        });

        grid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                inputBuffer.append(inputEdit.getText().toString());
                inputBuffer.append(list3.get(position).getMessage());
                inputEdit.setText("");

                inputEdit.append(emojiParser.replaceSmileys(inputBuffer.toString()));
                inputBuffer = new StringBuffer("");
            }
        });
        grid4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                inputBuffer.append(inputEdit.getText().toString());
                inputBuffer.append(list4.get(position).getMessage());
                inputEdit.setText("");

                inputEdit.append(emojiParser.replaceSmileys(inputBuffer.toString()));
                inputBuffer = new StringBuffer("");
            }
        });

        List<GridView> views = new ArrayList<GridView>();
        views.add(grid1);
        views.add(grid2);
        views.add(grid3);
        views.add(grid4);
        ImageView[] imageViews = new ImageView[views.size()];
        ImageView imageView;
        // Dots are 10 by 10 and spacers 5 by 10. A spacer goes between dots but not after the
        // last, so four pages give seven children: dot, spacer, dot, spacer, dot, spacer, dot.
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(10, 10);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(5, 10);
        ViewGroup group = (ViewGroup) chatMoreRelativeLayout.findViewById(R.id.chat_viewGroup);
        group.removeAllViews();

        for (int i = 0; i < views.size(); i++) {

            imageView = new ImageView(FamilyDiscussActivity.this);
            imageView.setLayoutParams(dotParams);
            imageViews[i] = imageView;

            // Only the first page's dot starts highlighted.
            if (i == 0) {

                imageViews[i].setBackgroundResource(R.drawable.foucson);
            } else {

                imageViews[i].setBackgroundResource(R.drawable.foucssoff);
            }

            group.addView(imageView);
            if (i != views.size() - 1) {
                View view = new View(FamilyDiscussActivity.this);
                view.setLayoutParams(spacerParams);
                group.addView(view);
            }
        }
        viewPager.setAdapter(new GridPagerAdapter(views));
        // DotPageListener is given the pages and dots so it can move the highlight as pages
        // change.
        viewPager.setOnPageChangeListener(new DotPageListener(views, imageViews));
        viewPager.setCurrentItem(300);
        // Attached to the layout the caller emptied beforehand.
        layout.addView(chatMoreRelativeLayout);

    }

    /**
     * Code 111 is a gallery pick: the image path is resolved, a rotated copy is saved and uploaded
     * as type 1. Code 22 is a camera shot: the fixed "temp" file is read instead of the returned
     * intent. Results other than RESULT_OK upload nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && requestCode == 111) {
            Uri photoUri = data.getData();
            // A pick without a URI shows a toast and returns before super is called.
            if (photoUri == null) {
                Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
                return;
            }
            String path = PhotoUtils.getPhotoPath(photoUri, this);
            tempImageFile = PhotoUtils.saveRotatedPhoto(this, path, -1);
            uploadMedia(1, tempImageFile.getAbsolutePath(), 0);
        }
        if (Activity.RESULT_OK == resultCode && requestCode == 22) {
            try {
                // Any exception while saving or uploading the camera image ends this branch
                // without a message.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "temp");
                File saveFile = PhotoUtils.saveRotatedPhoto(this, tempFile.getAbsolutePath(), -1);
                uploadMedia(1, saveFile.getAbsolutePath(), 0);
            } catch (Exception e) {
            }
        }

        // Reached for every request code except the null-URI gallery case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 清楚接受广播
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver so it no longer touches this activity's views, and stops any
        // audio the adapter is playing.
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
        if (messageAdapter != null)
            messageAdapter.stopAudio();
        super.onDestroy();
    }

    /**
     * Reads "content" and "id" from the menu item's intent. Item 0 copies the text, item 1 deletes
     * the message from the store and then from the list, and item 2 resends the text.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String content = item.getIntent().getExtras().getCharSequence("content").toString();
        String id = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            case 0:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(content);
                break;
            case 1:
                messageStore.deleteMessage(id);
                removeMessage(id);
                break;
            case 2:
                pendingText = content;
                // performClick goes through clickListener, which calls sendMessage with an empty
                // extra, so pendingText becomes the message text.
                sendButton.performClick();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * params[0] is the request id and params[1] the result map. The progress dialog is dismissed
     * first, whatever the outcome, and a null map ends the call there.
     */
    @Override
    public void refresh(Object... params) {
        int id = (Integer) params[0];
        Utils.dismissProgressDialog(this);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map == null)
            return;
        // Status 0 means the upload succeeded. Any other status shows the server's message as a
        // toast.
        int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
        String message = (String) map.get(ApiEndpoints.messageKey);
        switch (id) {

            case 10117:
                if (statusCode == 0) {

                    // The "smsMedia" entry describes the uploaded file. Server type 1 becomes an
                    // image message (type 2) with the small and large URLs. Server type 2 becomes
                    // a voice message (type 3) that uses the large URL for both and the saved
                    // lastDuration. Both paths close the panels and keyboard first.
                    AlbumPhoto photo = (AlbumPhoto) map.get("smsMedia");
                    mediaType = photo.getType();
                    if (mediaType == 1) {
                        /** 图片 **/
                        String url = photo.getUrl();
                        String bigurl = photo.getBigUrl();
                        emojiLayout.removeAllViews();
                        addVisible = true;
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiLayout.setVisibility(View.GONE);

                        addLayout.setVisibility(View.GONE);
                        sendMessage(url, bigurl, 2, 0, "");

                    } else if (mediaType == 2) {
                        /** 语音 **/
                        String url = photo.getBigUrl();
                        emojiLayout.removeAllViews();
                        addVisible = true;
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiLayout.setVisibility(View.GONE);

                        addLayout.setVisibility(View.GONE);
                        sendMessage(url, url, 3, lastDuration, "");
                    }

                } else {
                    Utils.showToast(this, message);
                }
                break;
            default:
                break;
        }
        // Detaches this activity from the dispatcher once a non-null result has been handled.
        RequestDispatcher.unregisterActivity(this);
    }
}
