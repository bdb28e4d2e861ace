/*
 * Runs a one-to-one chat screen with the friend whose id arrives in the "fuid" extra, keeping the
 * shared messages list ordered oldest to newest for messageAdapter to render. onCreate logs in on
 * a background thread and loads the first history page; views are wired in the loadHistory
 * callback through init, so view fields stay null until that page arrives. Text is sent from the
 * send button, quick replies or sendTextMessage, while images and voice are first posted as
 * request 10117 and become messages in refresh through sendMessage. Every send stores a
 * ChatMessage2 with chatDao, saves a conversation record and passes JSON to
 * NotificationBoxManager. MessageReceiver reloads the list from the database when broadcasts
 * arrive.
 */
package com.alsania.ui.notificationbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.ChatMessageAdapter;
import com.alsania.adapter.EmojiGridAdapter;
import com.alsania.adapter.GridPagerAdapter;
import com.alsania.adapter.ReplyAdapter;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.BadgeCounter;
import com.alsania.model.ChatMessage2;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.ShopItem;
import com.alsania.model.StatusResult;
import com.alsania.model.UserInfo;
import com.alsania.model.UserRank;
import com.alsania.database.ChatDao;
import com.alsania.database.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.service.RequestDispatcher;
import com.alsania.net.ApiEndpoints;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.StorActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.MessageJson;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.talent.show.VoiceRecorder;
import com.alsania.view.DotPageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity {
    /**
     * Scratch buffer for the emoji grids: each click appends the current input text plus the
     * chosen token, renders it back into inputEdit and then replaces the buffer with an empty one.
     */
    private StringBuffer temp;
    private ImageView cameraButton;
    private ImageView shortcutButton;
    private ImageView photoButton;
    private ImageView emojiButton;
    /**
     * JSON payload sent to the friend with sendChatMessage when the screen opens and again for
     * each incoming message from this friend whose type is not 4.
     */
    String initPayload = "{\"type\":4,\"_seq\":\"0\"}";
    private ImageView propButton;
    private ImageView volumeImage;
    private ImageButton audioToggleButton;
    private ImageView sendGiftButton;
    private ChatDao chatDao;
    private TextView titleView;
    private ChatMessageAdapter messageAdapter;
    private VoiceRecorder audioRecorder;//for record
    private FoxMessageDao chatConfig;
    private LoginInfoStore accountManager;
    private EditText inputEdit;
    /**
     * Duration of the last voice recording, set before the upload starts and read back in refresh
     * when the 10117 reply of type 2 is turned into a voice message.
     */
    private int audioDuration;
    /**
     * Optional text from the "autosend" extra; it is sent once, after the first history page has
     * loaded and the views exist.
     */
    private String autoSendText;
    private float volume;
    private Button sendButton;
    private Button audioHoldButton;//for开始录音
    /**
     * Tracks whether addPanel and addPanels are collapsed, so the add button knows which way to
     * toggle and which drawable to show.
     */
    private boolean addPanelHidden = true;
    /**
     * True while inputEdit is shown; false while the hold-to-record button replaces it.
     */
    private boolean textInputMode = true;
    private Button addButton;
    private LinearLayout addPanel;
    private LinearLayout addPanels;
    private LinearLayout emojiPanel;
    /**
     * When not empty, the send button sends this text instead of the input box and leaves the box
     * untouched; the context menu's resend item sets it, and it is cleared after a non-blank send
     * attempt.
     */
    String pendingText = "";
    private InputMethodManager inputMethodManager;
    private ActionClickListener actionListener;//button click listener
    /**
     * Keys looked up under category 136 in chatConfig; only the max value is used, for
     * maxAudioSeconds in onCreate.
     */
    private static String vocDurationMinKey = "chat_voc_duration_min";
    private static String vocDurationMaxKey = "chat_voc_duration_max";
    private long recordStartTime;//record start time
    /**
     * Value of the optional "type" extra; 24 makes the auto text go straight through
     * sendTextMessage with that type instead of the send button.
     */
    private int chatType;
    /**
     * True when emojiPanel holds the emoji pager and false when it holds quick replies, so each
     * toolbar button hides the panel only if its own content is the one showing.
     */
    private boolean isEmojiPanel;
    private MessageReceiver messageReceiver;
    private ListView messageList;//消息显示视图
    /**
     * Shared with messageAdapter and kept oldest first: sequence numbers and the time-gap check
     * for new messages always read the last element.
     */
    private List<ChatMessage2> messages = new ArrayList<ChatMessage2>();
    private List<ShopItem> propItems;
    private UserInfo currentUser;
    private XmppManager openFireManager;
    private Button navLeftButton;
    private Button navRightButton;
    /**
     * Zero until the first page arrives, which makes that first load clear the list; afterwards it
     * holds the total message count after the last load, e.g. 20 shown plus a page of 20 gives 40.
     */
    private int pageIndex = 0;
    private File photoFile;
    private long recordEndTime;//record end time
    private IntentFilter receiverFilter;
    private int friendId;
    private int selfId;
    private String friendAvatar = "";
    private String friendNickname = "";
    private int chatFlag = 0;
    private int remainingSeconds;//remain time
    private int maxAudioSeconds;//max record time
    private String myNickname;
    /**
     * Last state reported by onScrollStateChanged; onScroll loads older history only while this is
     * non-zero, that is, while the list is not idle.
     */
    private int scrollState;
    /**
     * Category of the prop last clicked in the prop dialog; the 10084 and 10085 replies show the
     * location dialog only when it is 3.
     */
    private int propType;
    /**
     * Defaults to 2 until onCreate reads the "f_gender" extra; it is passed to getPrivilegePrompt
     * when the send limit blocks a message.
     */
    private int friendGender = 2;
    private List<UserRank> replyList = new ArrayList<UserRank>();//list of quick replies
    private SmileyReplacer emojiConverter;
    private int pageSize = 20;
    /**
     * Non-null only while a history page is being read, so scroll events that fire during a load
     * do not start a second one.
     */
    Thread loadThread;
    /**
     * Set false once a page returns fewer than pageSize rows, which stops further history loads
     * for good.
     */
    private boolean hasMore = true;
    private RelativeLayout replyView;
    /**
     * Blocks a second 10083 request while one is pending; refresh clears it for every reply,
     * whatever the request id.
     */
    private boolean propRequesting;

    /**
     * Posts request 10059 with the friend id and type; the outcome is shown as a toast by the
     * 10059 case of refresh.
     */
    private void sendBlockUser(int id, int type) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", id);
        params.put("type", type);
        addTask(new ServiceRequest(10059, params), getApplicationContext());
    }

    /**
     * Shared callback for every ServiceRequest this screen posts: params[0] is the request id and
     * params[1] the result map. Flags and the progress dialog are reset before the null check, so
     * a failed request still frees the prop button and the screen.
     */
    @Override
    public void refresh(Object... params) {
        propRequesting = false;
        Utils.dismissProgressDialog(this);
        RequestDispatcher.unregisterActivity(this);
        // A null result returns here silently; the dialog has already been dismissed above, so the
        // user just sees nothing happen.
        int id = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result == null) {
            return;
        }

        // Each case below compares this code with either 0 or ApiEndpoints.successCode and shows
        // msg as a toast on failure.
        int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
        String msg = (String) result.get(ApiEndpoints.messageKey);
        switch (id) {
            // Reply to sendMediaMessage. An AlbumPhoto of type 1 becomes an image message
            // (sendMessage type 2) with the returned url as both paths; type 2 becomes a voice
            // message (type 3) carrying audioDuration as recorded before the upload.
            case 10117:
                if (statusCode == 0) {
                    AlbumPhoto photo = (AlbumPhoto) result.get("smsMedia");
                    int type = photo.getType();
                    if (type == 1) {
                        String imgPath = photo.getUrl();
                        String bigImgPath = photo.getUrl();
                        // Panels and the keyboard are collapsed before sending so the list with
                        // the new message is what stays on screen.
                        emojiPanel.removeAllViews();
                        addPanelHidden = true;
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiPanel.setVisibility(View.GONE);
                        addPanel.setVisibility(View.GONE);
                        addPanels.setVisibility(View.GONE);
                        sendMessage(bigImgPath, imgPath, 2, 0, "");
                    } else if (type == 2) {
                        String audioPath = photo.getUrl();
                        emojiPanel.removeAllViews();
                        addPanelHidden = true;
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiPanel.setVisibility(View.GONE);
                        addPanel.setVisibility(View.GONE);
                        addPanels.setVisibility(View.GONE);
                        sendMessage(audioPath, audioPath, 3, audioDuration, "");
                    }
                } else {
                    Utils.showToast(this, msg);
                }
                break;
            // Prop list reply: orderProps keeps at most three props, and the dialog opens only if
            // at least one survived.
            case 10083:
                if (statusCode == ApiEndpoints.successCode) {
                    List<ShopItem> list = (List<ShopItem>) result.get("props");
                    if (list != null && list.size() > 0) {
                        propItems = orderProps(list);
                        if (propItems.size() > 0) {
                            showPropDialog();
                        }
                    }
                } else {
                    Utils.showToast(this, msg);
                }
                break;
            // Reply to sendAdminRequest. For a category 3 prop the coordinates are turned into an
            // address on a new thread, since Utils.getAddress runs off the UI thread here; the
            // dialog is posted back only if the activity is not finishing.
            case 10084:
                if (statusCode == ApiEndpoints.successCode) {
                    if (propType == 3) {
                        String longitude = (String) result.get("longitude");
                        String latitude = (String) result.get("latitude");
                        new Thread() {
                            @Override
                            public void run() {
                                final String address = Utils.getAddress(latitude, longitude);
                                if (!ChatActivity.this.isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLocationDialog(address);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        Utils.showToast(this, msg);
                    }
                } else {
                    Utils.showToast(this, msg);
                }
                break;
            // Reply to sendAdminRequestUsed. Code -300 opens the recharge dialog with the
            // get_money_free label, which showRechargeDialog maps to ProductsActivity; code 0
            // behaves like the 10084 success path.
            case 10085:
                if (statusCode == -300) {
                    showRechargeDialog(msg, getString(R.string.get_money_free), getString(R.string.negative));
                } else if (statusCode == 0) {
                    if (propType == 3) {
                        String longitude = (String) result.get("longitude");
                        String latitude = (String) result.get("latitude");
                        new Thread() {
                            @Override
                            public void run() {
                                final String address = Utils.getAddress(latitude, longitude);
                                if (!ChatActivity.this.isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLocationDialog(address);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        Utils.showToast(this, msg);
                    }
                } else {
                    Utils.showToast(this, msg);
                }
                break;
            case 10059:
                if (statusCode == ApiEndpoints.successCode) {
                    Utils.showToast(this, R.string.block_user_success);
                } else {
                    Utils.showToast(this, msg);
                }
                break;
            // Only failures are reported for this request id; success is silent.
            case 10068:
                if (statusCode != ApiEndpoints.successCode) {
                    Utils.showToast(this, msg);
                }
                break;
        }
    }

    // Keeps the last prop of each type, ordered as type 1, type 3, type 2.
    private List<ShopItem> orderProps(List<ShopItem> list) {
        // Worked case: categories [2, 1, 2, 3, 5] give [the 1, the 3, the second 2]; the category
        // 5 prop is dropped because only categories 1 to 3 are kept.
        List<ShopItem> newList = new ArrayList<ShopItem>();
        ShopItem carProp = null;
        ShopItem mapProp = null;
        ShopItem flowerProp = null;
        for (ShopItem prop : list) {
            if (prop.getCategory() == 2) {
                flowerProp = prop;
            } else if (prop.getCategory() == 3) {
                mapProp = prop;
            } else if (prop.getCategory() == 1) {
                carProp = prop;
            }
        }
        if (carProp != null) {
            newList.add(carProp);
        }
        if (mapProp != null) {
            newList.add(mapProp);
        }
        if (flowerProp != null) {
            newList.add(flowerProp);
        }
        return newList;
    }

    /**
     * Registered in onResume with priority 1000. For the three message actions it calls
     * abortBroadcast, which, on an ordered broadcast, keeps lower-priority receivers from getting
     * the same intent.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.haixiu.send_openfiremsg_success".equals(intent.getAction())) {
                // Re-reads as many rows as are shown now, from offset 0, then reverses them so the
                // list stays oldest first with updated send states.
                messages = chatDao.queryMessages(selfId, friendId, 0, messages.size());
                List<ChatMessage2> list = messages;
                Collections.reverse(list);
                messages = list;
                // Time labels: the first message always shows its time, and a later one does when
                // it comes more than 300 seconds after the one before. For times 1000, 1200 and
                // 1600, labels go on 1000 and 1600.
                for (int i = 0; i < messages.size() - 1; i++) {
                    messages.get(0).showTime = true;
                    long nextTime = messages.get(i + 1).getTime();
                    long previousTime = messages.get(i).getTime();
                    if (nextTime - previousTime > 300) {
                        messages.get(i + 1).showTime = true;
                    }
                }
                messageAdapter.setMessages(messages, true);
                abortBroadcast();
            } else if ("com.haixiu.receive_openfiremsg".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String from = bundle.getString("from");
                int type = bundle.getInt("type");
                // Only messages from the open conversation are answered with initPayload (unless
                // their type is 4) and marked read; messages from others still reload the list
                // below.
                if (Integer.parseInt(from) == friendId) {
                    if (type != 4) {
                        openFireManager.sendChatMessage(friendId + "", initPayload, ChatActivity.this);
                    }
                    chatDao.markAsRead(1, friendId, selfId);
                }
                if (chatConfig.checkVipLimit("5", currentUser.getUserId(), friendId)) {
                    chatDao.updateStatus(currentUser.getUserId());
                }
                // One more row than currently shown is read so that the newly received message
                // fits without dropping an older one.
                messages = chatDao.queryMessages(selfId, friendId, 0, messages.size() + 1);
                List<ChatMessage2> list = messages;
                Collections.reverse(list);
                messages = list;
                for (int i = 0; i < messages.size() - 1; i++) {
                    messages.get(0).showTime = true;
                    long nextTime = messages.get(i + 1).getTime();
                    long previousTime = messages.get(i).getTime();
                    if (nextTime - previousTime > 300) {
                        messages.get(i + 1).showTime = true;
                    }
                }
                messageAdapter.setMessages(messages, true);
                abortBroadcast();
            } else if ("com.haixiu.action_openfire_msg_sendfail".equals(intent.getAction())) {
                // A failed send is found by comparing the intent's "msgid" with each message id
                // parsed as a long; the match gets status 4, and posting 10.0f to uiHandler
                // reaches its case 10, which redraws the list.
                if (messages != null) {
                    long id = intent.getLongExtra("msgid", -1);
                    for (ChatMessage2 m : messages) {
                        long msgid = Long.parseLong(m.getId());
                        if (id == msgid) {
                            m.setStatus(4);
                            break;
                        }
                    }
                }
                Message msg = uiHandler.obtainMessage();
                msg.obj = 10.0f;
                uiHandler.sendMessage(msg);
                abortBroadcast();
            } else if ("com.haixiu.action_openfire_login_success".equals(intent.getAction())) {
                // The title shows the friend's nickname while connected and a fixed text after the
                // connection closes; these two actions are not aborted.
                titleView.setText(friendNickname);
            } else if ("com.haixiu.action_openfire_connect_close".equals(intent.getAction())) {
                titleView.setText("未连接");
            }
        }
    }

    /**
     * Click handler for one prop cell, also bound to the dialog's cancel button with position 0,
     * which showPropDialog only reaches when propItems is not empty. The prop is captured when the
     * cell view is built.
     */
    private class PropClickListener implements View.OnClickListener {
        private ShopItem prop;

        public PropClickListener(int position) {
            prop = propItems.get(position);
        }

        @Override
        public void onClick(View v) {
            propType = prop.getCategory();
            // For any view but cancel: a VIP level below the prop's opens the recharge dialog, no
            // owned copies asks to pay and posts 10085, otherwise 10084 uses an owned copy.
            if (v.getId() != R.id.btn_cancle) {
                if (accountManager.getVip() < prop.getVipLevel()) {
                    String vipName = null;
                    if (prop.getVipLevel() == 1) {
                        vipName = getString(R.string.card_vip_level1);
                    } else if (prop.getVipLevel() == 2) {
                        vipName = getString(R.string.card_vip_level2);
                    } else if (prop.getVipLevel() == 3) {
                        vipName = getString(R.string.card_vip_level3);
                    }
                    String alertText = getString(R.string.card_prop_alert1) + vipName + getString(R.string.card_prop_alert2) + vipName + getString(R.string.card_prop_alert3);
                    showRechargeDialog(alertText, getString(R.string.card_prop_alert4), getString(R.string.negative));
                } else if (prop.getOwnNum() <= 0) {
                    // The confirmation text is the config string for this prop's admin pid joined
                    // with the prop's price.
                    String alertText = chatConfig.getChatReplayByKey(134, "" + prop.getAdminPid()) + getString(R.string.card_pay_alert1) + prop.getMoney() + getString(R.string.card_pay_alert2);
                    confirmUseProp(alertText, prop.getAdminPid());
                } else {
                    sendAdminRequest(prop.getAdminPid());
                }
            }
            // The dialog is closed and released on every path, including cancel, so showPropDialog
            // always builds a new one.
            propDialog.dismiss();
            propDialog = null;
        }
    }

    /**
     * Single listener shared by every toolbar and navigation view; it dispatches on the clicked
     * view's id.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.iv_chat_send_gift:
                    // Request code 15 brings the chosen gift back through onActivityResult, where
                    // it is sent as a type 25 message.
                    Intent intent = new Intent(ChatActivity.this, GiftActivity.class);
                    intent.putExtra("fuid", friendId);
                    intent.putExtra("gift", 1);
                    startActivityForResult(intent, 15);
                    break;
                case R.id.btn_nav_right_more:
                    showMoreMenu();
                    break;
                // Toggles the add panels; the emoji panel and keyboard are always closed first so
                // only one panel can be open.
                case R.id.btn_chat_add:
                    emojiPanel.removeAllViews();
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiPanel.setVisibility(View.GONE);
                    if (addPanelHidden) {
                        addPanelHidden = false;
                        addPanel.setVisibility(View.VISIBLE);
                        addPanels.setVisibility(View.VISIBLE);
                        addButton.setBackgroundResource(R.drawable.add_chat_gone);
                    } else {
                        addPanelHidden = true;
                        addPanel.setVisibility(View.GONE);
                        addPanels.setVisibility(View.GONE);
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    }
                    break;
                // inputEdit starts non-focusable in init, so the first tap arrives here as a
                // click; focus is enabled, all panels close and the keyboard opens.
                case R.id.et_chat_context:
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    emojiPanel.setVisibility(View.GONE);
                    addPanel.setVisibility(View.GONE);
                    addPanels.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                    break;
                // Switches between typing and hold-to-record; entering record mode also closes
                // every panel and the keyboard.
                case R.id.btn_chat_audio:
                    if (textInputMode) {
                        textInputMode = false;
                        addPanel.setVisibility(View.GONE);
                        addPanels.setVisibility(View.GONE);
                        emojiPanel.removeAllViews();
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiPanel.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        inputEdit.setVisibility(View.GONE);
                        audioHoldButton.setVisibility(View.VISIBLE);
                        audioToggleButton.setImageResource(R.drawable.chat_keyboard);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        inputEdit.setVisibility(View.VISIBLE);
                        audioHoldButton.setVisibility(View.GONE);
                        audioToggleButton.setImageResource(R.drawable.add_chat_audio);
                        textInputMode = true;
                    }
                    break;
                // Text send path. Text in pendingText wins over the input box; the regex rejects
                // blank or whitespace-only content, so nothing is stored for it.
                case R.id.btn_chat_send:
                    emojiPanel.setVisibility(View.GONE);
                    long curTime = System.currentTimeMillis() / 1000;
                    String content;
                    if (!TextUtils.isEmpty(pendingText)) {
                        content = pendingText;
                    } else {
                        content = inputEdit.getText().toString();
                    }
                    if (content != null && !content.equals("") && !content.matches("\\s*")) {
                        // When checkVipLimit with "4" fails, only a prompt is shown and nothing is
                        // stored or sent.
                        if (!chatConfig.checkVipLimit("4", currentUser.getUserId(), friendId)) {

                            Utils.showPromptDialog(ChatActivity.this, chatConfig.getPrivilegePrompt(116, friendGender, currentUser.getGender(), "0"), getString(R.string.have_card), getString(R.string.leave_out));
                        } else {
                            // Sequence is one past the last message's, or 0 for an empty chat; if
                            // the last has 7, this one gets 8.
                            long csequence = 0;
                            if (messages == null || messages.size() == 0) {
                                csequence = 0;
                            } else {
                                ChatMessage2 lastMessage = messages.get(messages.size() - 1);
                                csequence = lastMessage.getSequence() + 1;
                            }
                            final ChatMessage2 message = new ChatMessage2(selfId, friendId, content, 1, 0, curTime, selfId, "", 12, 13, myNickname, currentUser.getGender(), 0, "", "", csequence);
                            message.setStatus(2);
                            // Time gaps are in seconds because curTime divides milliseconds by
                            // 1000; a gap over 300 shows the time on this message.
                            if (messages.size() > 0) {
                                long last = messages.get(messages.size() - 1).getTime();
                                if (curTime - last > 300) {
                                    message.showTime = true;
                                }
                            }

                            // A failed or negative insert ends the click here, so the message is
                            // neither listed nor sent.
                            long result = -1;
                            try {
                                result = chatDao.insertMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (result < 0) {
                                return;
                            }

                            if (currentUser != null) {
                                // The input box is cleared only for a normal send; a resend from
                                // the context menu leaves any draft the user is typing.
                                ChatMessageRecord record = new ChatMessageRecord(selfId, friendId, content, 1, 2, curTime, selfId, friendAvatar, currentUser.getGender(), friendNickname, chatFlag, friendId);
                                if (TextUtils.isEmpty(pendingText)) {
                                    inputEdit.setText("");
                                }
                                try {
                                    chatDao.saveRecord(record, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The database row id becomes the message id before the JSON is built;
                            // the sendfail branch of MessageReceiver finds messages by this id.
                            message.setId(result + "");
                            String jsonstr = MessageJson.chatMessageToJson(message, currentUser.getAvatar(), chatFlag);
                            messages.add(message);
                            // Bumps the counter that checkVipLimit with "4" checks, so each
                            // successful send counts toward the limit.
                            chatConfig.incrementVipNumInfo(selfId, friendId, "4");
                            NotificationBoxManager.getInstance(getApplicationContext()).sendMessage(friendId, result, jsonstr, chatDao);
                            messageAdapter.setMessages(messages, true);
                            messageList.setSelection(messageList.getBottom());
                        }
                        pendingText = "";
                    }
                    break;
                // Emoji button: resets to text mode, closes the add panels and keyboard, then
                // either hides the panel if emoji are already showing or rebuilds the pager.
                // removeAllViews runs first so built views never stack.
                case R.id.bt_chat_emoji:
                    messageList.setSelection(messageAdapter.getCount() - 1);
                    sendButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    audioHoldButton.setVisibility(View.GONE);
                    audioToggleButton.setImageResource(R.drawable.add_chat_audio);
                    textInputMode = true;
                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    addPanel.setVisibility(View.GONE);
                    addPanels.setVisibility(View.GONE);
                    addPanelHidden = true;
                    emojiPanel.removeAllViews();
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (emojiPanel.getVisibility() == View.VISIBLE && isEmojiPanel == true) {
                        emojiPanel.setVisibility(View.GONE);
                    } else {
                        showEmojiPanel(emojiPanel);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                // Picked images return with request code 111 and camera shots with 22, both
                // handled in onActivityResult.
                case R.id.bt_chat_photo:
                    Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImage, 111);
                    break;
                case R.id.bt_chat_camera:
                    openCamera();
                    break;
                // Quick reply button: same reset as the emoji button, but it hides the panel only
                // when quick replies are what it holds.
                case R.id.bt_chat_shortcut_message:
                    messageList.setSelection(messageAdapter.getCount() - 1);
                    sendButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.VISIBLE);
                    audioHoldButton.setVisibility(View.GONE);
                    audioToggleButton.setImageResource(R.drawable.add_chat_audio);
                    textInputMode = true;
                    addButton.setBackgroundResource(R.drawable.add_chat_visible);
                    addPanel.setVisibility(View.GONE);
                    addPanels.setVisibility(View.GONE);
                    addPanelHidden = true;
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiPanel.removeAllViews();
                    if (emojiPanel.getVisibility() == View.VISIBLE && isEmojiPanel == false) {
                        emojiPanel.setVisibility(View.GONE);
                    } else {
                        showReplyPanel(emojiPanel);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_chat_prop:
                    requestProps();
                    break;
            }
        }
    }

    Dialog propDialog;

    /**
     * Asks before spending money on a prop; only the positive button posts the paid request.
     */
    public void confirmUseProp(String alertText, final int adminPid) {
        new AlertDialog.Builder(ChatActivity.this).setMessage(alertText)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendAdminRequestUsed(adminPid);
                    }
                }).setNegativeButton(R.string.negative, null).create().show();
    }

    /**
     * Same as sendAdminRequest plus "used" set to 2, and posted as request 10085 so refresh can
     * tell a paid use from a free one.
     */
    public void sendAdminRequestUsed(int adminPid) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("admin_pid", adminPid);
        params.put("uid", currentUser.getUserId());
        params.put("fuid", friendId);
        params.put("used", 2);
        addTask(new ServiceRequest(10085, params), this);
    }

    /**
     * Shows the resolved address; the negative button copies it to the clipboard with the
     * android.text ClipboardManager.
     */
    private void showLocationDialog(final String address) {
        String alert = getString(R.string.check_ta_location) + address + getString(R.string.check_ta_location2);
        new AlertDialog.Builder(ChatActivity.this).setMessage(alert)
                .setPositiveButton(R.string.positive, null).setNegativeButton(R.string.copy_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(address);
                Utils.showToast(getApplicationContext(), R.string.copy_success);
            }
        }).create().show();
    }

    /**
     * Uses an owned prop on the friend; request 10084 is answered in refresh.
     */
    public void sendAdminRequest(int adminPid) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("admin_pid", adminPid);
        params.put("uid", currentUser.getUserId());
        params.put("fuid", friendId);
        addTask(new ServiceRequest(10084, params), ChatActivity.this);
    }

    /**
     * Confirmation before blocking; only the positive button posts request 10059 with type 1.
     */
    private void confirmBlock(String alertText) {
        new AlertDialog.Builder(ChatActivity.this).setTitle(R.string.prompt).setMessage(alertText).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendBlockUser(friendId, 1);
            }
        }).setNegativeButton(R.string.negative, null).show();
    }

    /**
     * Reads one older page on a background thread and prepends it on the UI thread, then runs the
     * callback. Nothing happens, and the callback does not run, while a load is in progress or
     * once hasMore is false; the callback also runs only when the query returns a list.
     */
    private void loadHistory(final Runnable runnable) {
        if (loadThread == null) {
            if (hasMore) {
                Utils.showProgressDialog(this);
                // Offset is taken from the current size on the UI thread before the thread starts,
                // so the page starts right after the rows already shown.
                final int offset = messages.size();
                loadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<ChatMessage2> messageList = chatDao.queryMessages(selfId, friendId, offset, pageSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadThread = null;
                                if (messageList != null) {
                                    // The page is reversed so it reads oldest to newest before
                                    // going in front of the existing, also oldest-first, list.
                                    Collections.reverse(messageList);
                                    if (pageIndex == 0) {
                                        messages.clear();
                                    }
                                    // A short page means the start of the conversation: with
                                    // pageSize 20, a page of 13 sets hasMore false and scrolling
                                    // up loads nothing more.
                                    if (messageList.size() < pageSize) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                    pageIndex = messages.size() + messageList.size();
                                    messages.addAll(0, messageList);
                                    // Time labels are recomputed over the whole list, since the
                                    // message that was first before this load now follows the new
                                    // page.
                                    for (int i = 0; i < messages.size() - 1; i++) {
                                        messages.get(0).showTime = true;
                                        long nextTime = messages.get(i + 1).getTime();
                                        long previousTime = messages.get(i).getTime();
                                        if (nextTime - previousTime > 300) {
                                            messages.get(i + 1).showTime = true;
                                        }
                                    }
                                    Utils.dismissProgressDialog(ChatActivity.this);
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                            }
                        });
                    }
                });
                loadThread.start();
            }
        }
    }

    /**
     * Posts request 10117 with a local file path and type (1 for images, 2 for voice as the
     * callers use it); the progress dialog stays until refresh dismisses it.
     */
    private void sendMediaMessage(int type, String file, int duration) {
        Utils.showProgressDialog(this);
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("duration", duration);
        params.put("type", type);
        params.put("imagePath", file);
        addTask(new ServiceRequest(10117, params), getApplicationContext());
    }

    /**
     * Posts request 10083 for the prop list unless one is already pending; note that "fuid"
     * carries the current user's own id here.
     */
    private void requestProps() {
        if (!propRequesting) {
            propRequesting = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", currentUser.getUserId());
            params.put("type", 3);
            addTask(new ServiceRequest(10083, params), this);
            Utils.showProgressDialog(this);
        }
    }

    ImageLoader imageLoader;

    /**
     * Two-item menu: item 0 asks before blocking the friend, item 1 opens CardActivity with the
     * friend's id in the "id" extra.
     */
    private void showMoreMenu() {
        String[] items = new String[]{getString(R.string.block_user), getString(R.string.look_hi_homepage)};
        new AlertDialog.Builder(this).setTitle(R.string.more_bigphoto_menu).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                confirmBlock(getString(R.string.block_user_alert));
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setClass(ChatActivity.this, CardActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", friendId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                        }
                    }
                }).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds a new bottom dialog with one grid cell per prop; it returns at once for a null or
     * empty list so PropClickListener(0) on the cancel button always has an item.
     */
    private void showPropDialog() {
        if (propItems == null) {
            return;
        }
        if (propItems.size() == 0) {
            return;
        }
        propDialog = new Dialog(ChatActivity.this, R.style.dialog);
        View root = View.inflate(this, R.layout.prop_dialog, null);
        GridView gridView = (GridView) root.findViewById(R.id.gv_prop_list);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return propItems.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each cell is inflated anew and convertView is not reused; with three props at
                // most this stays small.
                View view = View.inflate(ChatActivity.this, R.layout.prop_dialog_item, null);
                ImageView propImage = (ImageView) view.findViewById(R.id.iv_prop_image);
                ImageView vipImage = (ImageView) view.findViewById(R.id.iv_vip_image);
                TextView propCount = (TextView) view.findViewById(R.id.tv_prop_count);
                TextView propName = (TextView) view.findViewById(R.id.tv_prop_name);
                view.setOnClickListener(new PropClickListener(position));
                // Props with a VIP level get a badge image whose url comes from chatConfig for
                // that level.
                if (propItems.get(position).getVipLevel() != 0) {
                    vipImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(chatConfig.getChatReplayContent(propItems.get(position).getVipLevel(), 0), vipImage);
                }
                imageLoader.displayImage(propItems.get(position).getImage(), propImage);
                // The owned count is shown only when positive; with zero owned the click leads to
                // the pay prompt.
                if (propItems.get(position).getOwnNum() > 0) {
                    propCount.setText(propItems.get(position).getOwnNum() + "");
                } else {
                    propCount.setVisibility(View.GONE);
                }
                propName.setText(propItems.get(position).getName());
                return view;
            }
        });
        Button btnCancle = (Button) root.findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(new PropClickListener(0));
        propDialog.setContentView(root);
        Window dialogWindow = propDialog.getWindow();
        // Full width, content height, anchored to the bottom of the screen with the custom
        // animation style.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        dialogWindow.setWindowAnimations(R.style.animationStyle);
        propDialog.setCanceledOnTouchOutside(true);
        propDialog.show();
    }

    /**
     * The menu item's intent carries the message's "content", "time" and "id" extras. Item 0
     * copies the text, item 1 deletes it from the database by id and time and then from the list,
     * item 2 resends it through pendingText and a send button click.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final String messageText = item.getIntent().getExtras().getCharSequence("content").toString();
        final long endtime = item.getIntent().getExtras().getLong("time");
        final String _id = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            case 0:
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(messageText);
                break;
            case 1:
                chatDao.deleteMessage(_id, endtime);
                removeMessageById(_id);
                break;
            case 2:
                pendingText = messageText;
                sendButton.performClick();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Removes the first message with this id and returns at once, so removing inside the index
     * loop never shifts the remaining indices; a null id does nothing.
     */
    public void removeMessageById(String _id) {
        if (_id != null) {
            for (int i = 0, len = messages.size(); i < len; i++) {
                if (_id.equals(messages.get(i).getId())) {
                    messages.remove(i);
                    messageAdapter.setMessages(messages, true);
                    return;
                }
            }
        }
    }

    /**
     * Runs once from the first loadHistory callback, so the adapter already holds the first page
     * and the list can scroll to its last row.
     */
    @Override
    public void init() {
        chatDao.markAsRead(1, friendId, selfId);
        audioRecorder = new VoiceRecorder(this);
        messageList = (ListView) findViewById(R.id.lv_chat_context);
        messageList.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messageAdapter.getCount() - 1);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads older history when the top row becomes visible during a scroll or fling;
                // the callback redraws the list with the prepended page.
                if (scrollState != 0 && firstVisibleItem == 0 && hasMore) {
                    loadHistory(new Runnable() {
                        @Override
                        public void run() {
                            messageAdapter.setMessages(messages, true);
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatActivity.this.scrollState = scrollState;
            }
        });
        volumeImage = (ImageView) findViewById(R.id.iv_chat_audio_volume);
        audioTimeText = (TextView) findViewById(R.id.tv_chat_audio_time);
        shortcutButton = (ImageView) findViewById(R.id.bt_chat_shortcut_message);
        shortcutButton.setOnClickListener(actionListener);
        emojiButton = (ImageView) findViewById(R.id.bt_chat_emoji);
        emojiButton.setOnClickListener(actionListener);
        inputEdit = (EditText) findViewById(R.id.et_chat_context);
        // Starts non-focusable so the keyboard does not open on entry; the click case of
        // ActionClickListener turns focus on.
        inputEdit.setFocusable(false);
        inputEdit.setFocusableInTouchMode(false);
        inputEdit.setOnClickListener(actionListener);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(actionListener);
        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(actionListener);
        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(actionListener);
        cameraButton = (ImageView) findViewById(R.id.bt_chat_camera);
        cameraButton.setOnClickListener(actionListener);
        audioToggleButton = (ImageButton) findViewById(R.id.btn_chat_audio);
        audioToggleButton.setOnClickListener(actionListener);
        audioHoldButton = (Button) findViewById(R.id.btn_chat_audio_btn);
        audioHoldButton.setOnTouchListener(new AudioTouchListener());
        addInputWatcher();
    }

    /**
     * Swaps the send button and the audio toggle as text appears or disappears, so exactly one of
     * them shows beside the input.
     */
    private void addInputWatcher() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputEdit.getText().toString() != null && !"".equals(inputEdit.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    audioToggleButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    audioToggleButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Splits the emoji list into four pages of 28, so getEmojiList must hold at least 112 entries;
     * position 3 on the second page is entry 31 overall.
     */
    private void showEmojiPanel(LinearLayout emojiPanel) {
        isEmojiPanel = true;
        final List statuses1 = Utils.getEmojiList(this, false).subList(0, 28);
        final List statuses2 = Utils.getEmojiList(this, false).subList(28, 56);
        final List statuses3 = Utils.getEmojiList(this, false).subList(56, 84);
        final List statuses4 = Utils.getEmojiList(this, false).subList(84, 112);
        RelativeLayout chatView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_pager, null);
        ViewPager vp_emojiPager = (ViewPager) chatView.findViewById(R.id.chat_viewPager);
        GridView gridView1 = (GridView) LayoutInflater.from(this).inflate(R.layout.chat_pager_grid1, null);
        GridView gridView2 = (GridView) LayoutInflater.from(this).inflate(R.layout.chat_pager_grid2, null);
        GridView gridView3 = (GridView) LayoutInflater.from(this).inflate(R.layout.chat_pager_grid3, null);
        GridView gridView4 = (GridView) LayoutInflater.from(this).inflate(R.layout.chat_pager_grid4, null);
        EmojiGridAdapter page1Adapter = new EmojiGridAdapter(this, statuses1);
        EmojiGridAdapter page2Adapter = new EmojiGridAdapter(this, statuses2);
        EmojiGridAdapter page3Adapter = new EmojiGridAdapter(this, statuses3);
        EmojiGridAdapter page4Adapter = new EmojiGridAdapter(this, statuses4);
        gridView1.setAdapter(page1Adapter);
        gridView2.setAdapter(page2Adapter);
        gridView3.setAdapter(page3Adapter);
        gridView4.setAdapter(page4Adapter);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The emoji token is appended to the whole current text and the result is run
                // through replaceSmileys again, so earlier tokens are re-rendered each time.
                temp.append(inputEdit.getText().toString());
                temp.append(((StatusResult) statuses1.get(position)).getMessage());
                inputEdit.setText("");
                inputEdit.append(emojiConverter.replaceSmileys(temp.toString()));
                temp = new StringBuffer("");
            }
        });

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                temp.append(inputEdit.getText().toString());
                temp.append(((StatusResult) statuses2.get(position)).getMessage());
                inputEdit.setText("");
                inputEdit.append(emojiConverter.replaceSmileys(temp.toString()));
                temp = new StringBuffer("");
            }
        });

        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                temp.append(inputEdit.getText().toString());
                temp.append(((StatusResult) statuses3.get(position)).getMessage());
                inputEdit.setText("");
                inputEdit.append(emojiConverter.replaceSmileys(temp.toString()));
                temp = new StringBuffer("");
            }
        });

        gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                temp.append(inputEdit.getText().toString());
                temp.append(((StatusResult) statuses4.get(position)).getMessage());
                inputEdit.setText("");
                inputEdit.append(emojiConverter.replaceSmileys(temp.toString()));
                temp = new StringBuffer("");
            }
        });

        List<GridView> pagerViews = new ArrayList<GridView>();
        pagerViews.add(gridView1);
        pagerViews.add(gridView2);
        pagerViews.add(gridView3);
        pagerViews.add(gridView4);
        // One dot per page with a 5 by 10 spacer between dots: four pages give four dots and three
        // spacers, and the first dot starts as the focused one.
        ImageView[] dotViews = new ImageView[pagerViews.size()];
        ViewGroup viewGroup = (ViewGroup) chatView.findViewById(R.id.chat_viewGroup);
        viewGroup.removeAllViews();
        LinearLayout.LayoutParams dotViewParams = new LinearLayout.LayoutParams(10, 10);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(5, 10);
        for (int i = 0; i < pagerViews.size(); i++) {
            ImageView dotView = new ImageView(this);
            dotView.setLayoutParams(dotViewParams);
            dotViews[i] = dotView;
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.foucson);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.foucssoff);
            }
            viewGroup.addView(dotView);
            if (i != pagerViews.size() - 1) {
                View lineView = new View(this);
                lineView.setLayoutParams(lineParams);
                viewGroup.addView(lineView);
            }
        }
        GridPagerAdapter adapter = new GridPagerAdapter(pagerViews);
        vp_emojiPager.setAdapter(adapter);
        // DotPageListener receives the same views and dots so it can move the focused dot as pages
        // change.
        vp_emojiPager.setOnPageChangeListener(new DotPageListener(pagerViews, dotViews));
        vp_emojiPager.setCurrentItem(300);
        emojiPanel.addView(chatView);
    }

    /**
     * Fills emojiPanel with quick replies for the current user's gender; a click sends the reply's
     * title with its level as the message type after the same limit check as typed text.
     */
    private void showReplyPanel(LinearLayout emojiPanel) {
        isEmojiPanel = false;
        replyList = chatConfig.getQuickReplayList(currentUser.getGender());
        replyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_list, null);
        ListView replyListView = (ListView) replyView.findViewById(R.id.lv_chat_reply);
        ReplyAdapter replyListAdapter = new ReplyAdapter(this, replyList);
        replyListView.setAdapter(replyListAdapter);
        replyListAdapter.notifyDataSetChanged();
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emojiPanel.setVisibility(View.GONE);
                String autoSendText = replyList.get(position).getTitle();
                if (autoSendText != null && !autoSendText.equals("")) {
                    if (!chatConfig.checkVipLimit("4", currentUser.getUserId(), friendId)) {
                        Utils.showPromptDialog(ChatActivity.this, chatConfig.getPrivilegePrompt(116, friendGender, currentUser.getGender(), "" + accountManager.getVip()), ProfileConstants.memberCharacter, getString(R.string.negative));
                    } else {
                        sendTextMessage(autoSendText, replyList.get(position).getLevel(), false);
                    }
                }
            }
        });
        emojiPanel.addView(replyView);
    }

    /**
     * Sends text with a caller-chosen message type. It follows the send button path but skips the
     * limit check, adds the message to the list before the insert, and always clears the input box
     * on success.
     */
    public void sendTextMessage(String content, int type, boolean pending) {
        long curTime = System.currentTimeMillis() / 1000;
        long csequence = 0;
        if (messages == null || messages.size() == 0) {
            csequence = 0;
        } else {
            ChatMessage2 lastMessage = messages.get(messages.size() - 1);
            csequence = lastMessage.getSequence() + 1;
        }
        final ChatMessage2 message = new ChatMessage2(selfId, friendId, content, type, 0, curTime, selfId, "", 12, 13, myNickname, currentUser.getGender(), 0, "", "", csequence);
        message.setStatus(2);
        if (messages.size() > 0) {
            long last = messages.get(messages.size() - 1).getTime();
            if (curTime - last > 300) {
                message.showTime = true;
            }
        }
        messages.add(message);

        long result = -1;
        try {
            result = chatDao.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Storage, the record, the counter and the network send happen only when the insert
        // returned a row id.
        if (result >= 0) {
            if (currentUser != null) {
                ChatMessageRecord record = new ChatMessageRecord(selfId, friendId, content, type, 2, curTime, selfId, friendAvatar, currentUser.getGender(), friendNickname, chatFlag, friendId);
                try {
                    chatDao.saveRecord(record, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                inputEdit.setText("");
            }
            message.setId(result + "");
            // The JSON stays empty when there is no current user, and NotificationBoxManager still
            // receives the call.
            String jsonstr = "";
            if (currentUser != null) {
                jsonstr = MessageJson.chatMessageToJson(message, currentUser.getAvatar(), chatFlag);
            }
            chatConfig.incrementVipNumInfo(selfId, friendId, "4");
            NotificationBoxManager.getInstance(getApplicationContext()).sendMessage(friendId, result, jsonstr, chatDao);
            messageAdapter.setMessages(messages, true);
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    private TextView audioTimeText;

    /**
     * Hold-to-record handler, active only while external storage is mounted. Press resets the
     * countdown and starts recording; release or cancel stops it, discarding takes of 1.5 seconds
     * or less (1200 ms is dropped, 2000 ms is sent). Returning true keeps the gesture events for
     * the rest of the touch.
     */
    class AudioTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setSelected(true);
                        remainingSeconds = maxAudioSeconds;
                        volumeImage.setVisibility(View.VISIBLE);
                        audioTimeText.setVisibility(View.VISIBLE);
                        startVoiceRecord();
                        recordStartTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setSelected(false);
                        remainingSeconds = maxAudioSeconds;
                        recordEndTime = System.currentTimeMillis();
                        long totaltime = recordEndTime - recordStartTime;
                        if (totaltime <= 1500) {
                            Toast.makeText(ChatActivity.this, R.string.time_so_short, Toast.LENGTH_SHORT).show();
                            volumeImage.setVisibility(View.GONE);
                            audioTimeText.setVisibility(View.GONE);
                            audioRecorder.stopRecording(null);
                            audioRecorder.deleteRecording();
                        } else {
                            audioRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
                                @Override
                                public void onRecordFinished(String path) {
                                    volumeImage.setVisibility(View.GONE);
                                    audioTimeText.setVisibility(View.GONE);
                                    // The duration is measured from the saved file and kept in
                                    // audioDuration so the 10117 reply can attach it to the voice
                                    // message.
                                    audioDuration = audioRecorder.loadDuration(ChatActivity.this, Uri.parse("file://" + path));
                                    sendMediaMessage(2, path, audioDuration);
                                }
                            });
                        }
                        break;
                }
            } else {
                Toast.makeText(ChatActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /**
     * The capture always targets the fixed file myPhoto/temp on external storage, deleted first so
     * a stale image is never read; request code 22 reads the same path back.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/myPhoto/temp");
        if (file.exists()) {
            file.delete();
        }
        Uri imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gift result: the content is image, name and id joined by "||", e.g. "a.png||Rose||7",
        // sent as a type 25 message with empty paths.
        if (resultCode == RESULT_OK && requestCode == 15 && data != null) {
            String giftname = data.getStringExtra("giftName");
            String giftimage = data.getStringExtra("giftImage");
            int giftid = data.getIntExtra("giftid", -1);
            sendMessage("", "", 25, 0, giftimage + "||" + giftname + "||" + giftid);
            DebugLog.logInfo("myVideo", "giftImage = " + giftimage + " giftName = " + giftname + " giftId = " + giftid);
        }
        if (resultCode == RESULT_OK && requestCode == 111) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
                return;
            }
            // The picked URI is turned into a file path, and the rotated copy that
            // saveRotatedPhoto writes is what gets uploaded as type 1.
            String selectPath = PhotoUtils.getPhotoPath(selectedImage, this);
            photoFile = PhotoUtils.saveRotatedPhoto(this, selectPath, -1);
            sendMediaMessage(1, photoFile.getAbsolutePath(), 0);
        }
        if (resultCode == RESULT_OK && requestCode == 22) {
            // Any exception while reading or rotating the camera file is swallowed, so a failed
            // capture sends nothing and shows no message.
            try {
                String path = new File(Environment.getExternalStorageDirectory(), "/myPhoto/temp").getAbsolutePath();
                File file = PhotoUtils.saveRotatedPhoto(this, path, -1);
                sendMediaMessage(1, file.getAbsolutePath(), 0);
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive label decides the target: the get_money_free text opens ProductsActivity, any
     * other label opens StorActivity with "enter_vip" set to true.
     */
    private void showRechargeDialog(String alert, final String positive, String negative) {
        new AlertDialog.Builder(ChatActivity.this).setMessage(alert)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getString(R.string.get_money_free).equals(positive)) {
                            startActivity(new Intent(getApplicationContext(), ProductsActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), StorActivity.class).putExtra("enter_vip", true));
                        }
                    }
                }).setNegativeButton(negative, null).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_new_tab);
        actionListener = new ActionClickListener();
        chatDao = new ChatDao();
        currentUser = AppPrefs.getUserInfo(this);
        openFireManager = XmppManager.getInstance();
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        // read before the thread below sends to this user
        Bundle bd = getIntent().getExtras();
        friendId = bd.getInt("fuid");
        // Login and the first initPayload send run off the UI thread; whatever happens, the
        // finally block sets the title from isOnline on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    openFireManager.loginByAccountType(currentUser.getUserId());
                    openFireManager.sendChatMessage("" + friendId, initPayload, ChatActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (openFireManager.isOnline()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(friendNickname);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText("未连接");
                            }
                        });
                    }
                }
            }
        }.start();
        accountManager = LoginInfoStore.getInstance();
        if (currentUser != null) {
            selfId = currentUser.getUserId();
            myNickname = currentUser.getNickname();
        }
        chatConfig = FoxMessageDao.getInstance();
        temp = new StringBuffer();
        chatConfig.getChatReplayByKey(136, vocDurationMinKey);
        String dblMaxTime = chatConfig.getChatReplayByKey(136, vocDurationMaxKey);
        // A missing or empty setting falls back to 60 seconds; a value of "45" caps recordings at
        // 45 seconds, passed to the recorder as 45000 ms.
        if (dblMaxTime == null || "".equals(dblMaxTime)) {
            maxAudioSeconds = 60;
        } else {
            maxAudioSeconds = Integer.parseInt(dblMaxTime);
        }
        remainingSeconds = maxAudioSeconds;
        emojiConverter = new SmileyReplacer(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.haixiu.receive_openfiremsg");
        receiverFilter.addAction("com.haixiu.send_openfiremsg_success");
        receiverFilter.addAction("com.haixiu.action_openfire_msg_sendfail");
        receiverFilter.addAction("com.haixiu.action_openfire_login_success");
        receiverFilter.addAction("com.haixiu.action_openfire_connect_close");
        // Priority 1000 puts this receiver ahead of normal-priority receivers for ordered
        // broadcasts, which its abortBroadcast calls rely on.
        receiverFilter.setPriority(1000);
        messageReceiver = new MessageReceiver();
        friendAvatar = bd.getString("favatar");
        friendNickname = bd.getString("fnickname");
        friendGender = bd.getInt("f_gender");
        if (bd.containsKey("autosend")) {
            autoSendText = bd.getString("autosend");
        }
        if (bd.containsKey("type")) {
            chatType = bd.getInt("type");
        }
        // The adapter is built on the same messages list that loadHistory and the send methods
        // change in place.
        messageAdapter = new ChatMessageAdapter(this, messages, friendAvatar, chatDao);
        // All view lookups happen in this callback, after the first page loads; until then fields
        // such as inputEdit, emojiPanel and inputMethodManager are null.
        loadHistory(new Runnable() {
            @Override
            public void run() {
                navLeftButton = (Button) findViewById(R.id.btn_nav_left);
                navRightButton = (Button) findViewById(R.id.btn_nav_right_more);
                navLeftButton.setOnClickListener(actionListener);
                navRightButton.setBackgroundResource(R.drawable.right_more_btn);
                navRightButton.setVisibility(View.VISIBLE);
                navRightButton.setOnClickListener(actionListener);
                titleView.setSelected(true);
                imageLoader = ImageLoader.getInstance(ChatActivity.this.getApplicationContext());
                init();
                addPanel = (LinearLayout) findViewById(R.id.ll_chat_add);
                addPanels = (LinearLayout) findViewById(R.id.ll_chat_adds);
                // The side add panel is a quarter of the display width, e.g. 270 px on a 1080 px
                // wide screen.
                addPanels.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() / 4;
                addPanel.setVisibility(View.GONE);
                addPanels.setVisibility(View.GONE);
                emojiPanel = (LinearLayout) findViewById(R.id.ll_chat_emoji);
                emojiPanel.setVisibility(View.GONE);
                // Auto text for other chat types goes through the send button, so it is typed as 1
                // and limit-checked; for type 24 it goes straight to sendTextMessage with type 24.
                if (!TextUtils.isEmpty(autoSendText) && (chatType != 24)) {
                    inputEdit.setText(autoSendText);
                    sendButton.performClick();
                } else if (chatType == 24 && !TextUtils.isEmpty(autoSendText)) {
                    sendTextMessage(autoSendText, chatType, false);
                }
                sendGiftButton = (ImageView) findViewById(R.id.iv_chat_send_gift);
                sendGiftButton.setOnClickListener(actionListener);
                sendGiftButton.setVisibility(View.GONE);
                propButton = (ImageView) findViewById(R.id.iv_chat_prop);
                propButton.setOnClickListener(actionListener);
                if (chatConfig.checkVipLimit("5", currentUser.getUserId(), friendId)) {
                    chatDao.updateStatus(currentUser.getUserId());
                }
                inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        });
    }

    /**
     * Stops any voice playback in the adapter and sets the gift badge count to the user's unread
     * total in the database.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageAdapter.stopPlayback();
        BadgeCounter.getInstance().setGiftCount(chatDao.getUnreadTotal(currentUser.getUserId()));
    }

    /**
     * Back first closes an open emoji or quick-reply panel and only finishes the activity when
     * none is open; the key is not passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
            } else {
                finish();
            }
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        // The receiver is registered on each resume and unregistered on stop, so broadcasts are
        // only handled while the screen is in front.
        registerReceiver(messageReceiver, receiverFilter);
        super.onResume();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(messageReceiver);
        super.onStop();
    }

    // Shows the recording volume level; a value of 10 refreshes the message list.
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            volume = (Float) msg.obj;
            // The level is truncated to an int: 3.7 becomes 3 and shows amp4; 0 to 6 map to amp1
            // to amp7, 7 to 9 share amp8, and other values leave the image unchanged.
            int amp = (int) volume;
            switch (amp) {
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
                    messageAdapter.setMessages(messages, true);
                    break;
            }
        }
    };

    /**
     * Starts recording with a cap of maxAudioSeconds times 1000 ms. Each progress callback takes
     * one second off remainingSeconds and updates the label on the UI thread; amplitude values go
     * to uiHandler for the volume image.
     */
    private void startVoiceRecord() {
        audioTimeText.setText(remainingSeconds + "\"");
        audioRecorder.startRecording(new VoiceRecorder.RecordCallback() {
            @Override
            public void onProgress(int code) {
                tickCountdown(code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioTimeText.setText(remainingSeconds + "\"");
                        // At zero the recording stops by itself and is uploaded with
                        // maxAudioSeconds as its duration; with a 60 second cap, the sixtieth tick
                        // sends it as 60 seconds.
                        if (remainingSeconds == 0) {
                            audioRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
                                @Override
                                public void onRecordFinished(String path) {
                                    volumeImage.setVisibility(View.GONE);
                                    audioTimeText.setVisibility(View.GONE);
                                    sendMediaMessage(2, path, maxAudioSeconds);
                                    audioDuration = maxAudioSeconds;
                                    remainingSeconds = maxAudioSeconds;
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
            }
        }, maxAudioSeconds * 1000, new VoiceRecorder.AmplitudeListener() {
            @Override
            public void onAmplitude(float amp) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = amp;
                uiHandler.sendMessage(msg);
            }
        }, true);
    }

    /**
     * Ignores the code and counts down one second per call.
     */
    private void tickCountdown(int code) {
        remainingSeconds--;
    }

    /**
     * Sends an image (type 2), voice (type 3) or gift (type 25) message. Because && binds tighter
     * than ||, each type needs its own field filled: bigImgPath for images, imagePath for voice,
     * content for gifts; anything else does nothing and leaves pendingText as it is.
     */
    private void sendMessage(String bigImgPath, String imagePath, int type, int audioDuration, String content) {
        long curTime = System.currentTimeMillis() / 1000;
        if (type == 2 && bigImgPath != null && !bigImgPath.equals("") || type == 3 && imagePath != null && !imagePath.equals("") || type == 25 && !content.equals("")) {
            if (!chatConfig.checkVipLimit("4", currentUser.getUserId(), friendId)) {
                Utils.showPromptDialog(ChatActivity.this, chatConfig.getPrivilegePrompt(116, friendGender, currentUser.getGender(), "0"), getString(R.string.have_card), getString(R.string.leave_out));
            } else {
                long csequence = 0;
                if (messages == null || messages.size() == 0) {
                    csequence = 0;
                } else {
                    ChatMessage2 lastMessage = messages.get(messages.size() - 1);
                    csequence = lastMessage.getSequence() + 1;
                }
                // imagePath is passed both as the message content and as a later field, and
                // bigImgPath fills the big image slot.
                final ChatMessage2 message = new ChatMessage2(selfId, friendId, imagePath, type, 2, curTime, selfId, bigImgPath, 12, 13, myNickname, currentUser.getGender(), audioDuration, imagePath, content, csequence);
                if (messages.size() > 0) {
                    long last = messages.get(messages.size() - 1).getTime();
                    if (curTime - last > 300) {
                        message.showTime = true;
                    }
                }
                // The message is listed before the insert; a failed insert returns below without
                // sending it.
                messages.add(message);
                long result = -1;
                try {
                    result = chatDao.insertMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result < 0) {
                    return;
                }

                if (currentUser != null) {
                    ChatMessageRecord record = new ChatMessageRecord(selfId, friendId, imagePath, type, 2, curTime, selfId, friendAvatar, currentUser.getGender(), friendNickname, chatFlag, friendId);
                    if (TextUtils.isEmpty(pendingText)) {
                        inputEdit.setText("");
                    }
                    try {
                        chatDao.saveRecord(record, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                message.setId(result + "");
                String jsonstr = MessageJson.chatMessageToJson(message, currentUser.getAvatar(), chatFlag);
                chatConfig.incrementVipNumInfo(selfId, friendId, "4");
                NotificationBoxManager.getInstance(getApplicationContext()).sendMessage(friendId, result, jsonstr, chatDao);
                // The list is made visible in case it was hidden, then scrolled to the new last
                // row.
                messageList.setVisibility(View.VISIBLE);
                messageAdapter.setMessages(messages, true);
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
            pendingText = "";
        }
    }
}
