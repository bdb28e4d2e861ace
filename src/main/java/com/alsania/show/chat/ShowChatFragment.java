/*
 * Runs the chat bar of an audio show room together with its gift, prop, song-request, voice, photo
 * and army flows, all inside an AudioShowActivity. Each server action packs a HashMap into a
 * ServiceRequest with a numeric code and hands it to activity.addTask along with responseHandler.
 * handleResponse then switches on those same codes. Message.what values 0 to 9 are different: they
 * are volume levels from the voice recorder and drive the meter image. Chat text leaves through
 * sendChatMessage as a JSON ShowIq on the activity connection. Every flow shares targetUid and
 * chatters: chatters[0] is the everyone entry with uid 0 added in onCreate, and chatters[1] is the
 * first anchor added in setupViews, so onCreate must run before setupViews and setupViews before
 * any listener fires.
 */
package com.alsania.show.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.ClickSongAdapter;
import com.alsania.adapter.ReplyAdapter;
import com.alsania.adapter.SongCheckAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.EmojiParser;
import com.alsania.model.PointSong;
import com.alsania.model.Song;
import com.alsania.model.StatusParser;
import com.alsania.model.StatusResult;
import com.alsania.model.UserInfo;
import com.alsania.model.UserRank;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.EmojiPagerAdapter;
import com.alsania.show.adapter.GiftPagerAdapter2;
import com.alsania.show.adapter.GiftPagerAdapter;
import com.alsania.show.adapter.ShopPagerAdapter;
import com.alsania.show.adapter.SpecialEmojiPagerAdapter;
import com.alsania.show.database.ShowResStore;
import com.alsania.show.model.ActivityInfo;
import com.alsania.show.model.BaseUser;
import com.alsania.show.model.ChatMessage;
import com.alsania.show.model.GiftItem2;
import com.alsania.show.model.NameValue;
import com.alsania.show.model.PropItem;
import com.alsania.show.xmpp.ShowIq;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ScreenInfo;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.ThumbnailListener;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.VoiceRecorder;
import com.alsania.view.ArmyRedPacketSelectDialog;
import com.alsania.view.BaseDialog;
import com.alsania.view.ConsumListView;
import com.alsania.view.CustomDialog;
import com.alsania.view.DismissablePopupWindow;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PkRecordDialog;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RecommendRoomsView;
import com.alsania.view.RedPacketSendController;
import com.alsania.view.RoomManageDialog;
import com.alsania.view.ShowWardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself for three kinds of callback. It watches root layout changes to
 * notice the soft keyboard closing. It watches song list scrolling to load further pages. It
 * watches pull-to-refresh headers to reload the visible song tab from the start.
 */
public class ShowChatFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

    private static String VOC_DURATION_MIN_KEY = "chat_voc_duration_min";
    /**
     * setupViews looks up this key in config group 136. A non-empty value is parsed as the voice
     * recording limit in seconds; a missing or empty value leaves the limit at 60.
     */
    private static String VOC_DURATION_MAX_KEY = "chat_voc_duration_max";
    private Button addButton, sendButton, faceButton;
    private LinearLayout addPanelLayout, chatInputLayout, emojiPanelLayout;
    private EditText chatEditText;
    private CheckBox pillowTalkCheck;
    /**
     * This is true while emojiPanelLayout holds the emoji pager, set by showEmojiPanel, and false
     * while it holds the quick-reply list, set by showChatReplyPanel. The face button and
     * showChatPanel read it to decide whether a second tap closes the panel or swaps its content.
     */
    private boolean emojiPanelOpen = false;
    /**
     * btn_chat_add toggles this flag. Every other path that hides the add panel sets it back to
     * true, so the next tap on the add button opens the panel again.
     */
    private boolean addPanelHidden = true;
    /**
     * appendSmiley uses this scratch buffer and then replaces it with an empty one, so no text
     * carries over from one smiley to the next.
     */
    private StringBuffer messageBuffer;
    private SmileyReplacer textFormatter;
    private InputMethodManager inputMethodManager;
    private View rootView;
    /**
     * Holds the root view height from the previous global layout pass. Zero means no height has
     * been recorded yet, so the first pass only stores a value and never hides the input bar.
     */
    private int lastLayoutHeight;
    /**
     * Tells whether the typing bar is meant to stay open. onGlobalLayout hides the bar and clears
     * its text only while this is true. Opening the add panel, emoji panel or reply panel sets it
     * false first, so the keyboard closing for them leaves the bar alone.
     */
    private boolean inputVisible = true;
    private AudioShowActivity activity;
    private ImageView trumpetIcon;
    private ImageView broadcastIcon;
    private RelativeLayout photoLayout, shortcutLayout, cameraLayout, propLayout, changePersonLayout;
    private int screenWidth;
    private Button audioButton;
    private UserInfo userInfo;
    private ChatClickListener chatClickListener;
    private Button giftCloseButton, sendGiftButton, changePersonButton, giftCountButton, giftWindowButton;
    private TextView topUpText;
    private ImageView giftCloseIcon, changeNameIcon, propImage;
    private RelativeLayout changeNameLayout, giftCountLayout, giftPersonLayout, giftChangeCountLayout;
    private LinearLayout giftWindow;
    private FrameLayout giftWindowFrame;
    private TextView giftCountText, personText, changePersonText, moneyText, changeNameText, luckyNoteText;
    private LinearLayout giftTabLayout;
    private View giftLine;
    /**
     * Holds the index of the prop tab to highlight when a type 3 gift dialog opens.
     * handleToolbarAction sets it from its id and shifts ids 1 and 2 up by one.
     */
    private int selectedTab;
    /**
     * The list of people the user can target. Index 0 is the everyone entry with uid 0, added in
     * onCreate. Index 1 is the first anchor, added in setupViews. selectGiftTarget and
     * selectChatTarget append further users, skipping any the list already contains. The gift
     * popup hides index 0, and private chat jumps to index 1. Access inside the select methods is
     * synchronized on this list.
     */
    private ArrayList<BaseUser> chatters = new ArrayList<BaseUser>();
    /**
     * Nickname that goes with targetUid. It fills the gift dialog label and the to_nickname field
     * of directed messages. It is not cleared when targetUid returns to 0.
     */
    private String targetNickname;
    /**
     * Holds the input text captured when the send button is pressed. sendPrivateGift sends it as
     * the note.
     */
    private String currentText;
    /**
     * Identifies who a message or gift goes to. 0 means everyone, or the anchor for gifts. -1 is
     * set by the broadcast icon and routes text to sendGiftCount. Any other value is a user uid.
     * sendChatMessage resets it to 0 after every send.
     */
    private int targetUid = 0;
    /**
     * Filled in setupViews from the first anchor in roomInfo. It is the gift recipient when no
     * target is chosen, and the recipient of free, count and anchor-prop requests.
     */
    public int anchorUid;
    private ImageLoader imageLoader;
    private Context appContext;
    /**
     * Own user id, read in onCreate. usePropRequest sends it as uid, and also as the recipient for
     * subcategory 0 props.
     */
    private int myUid;
    private RedPacketSendController giftPopup;
    private ArmyRedPacketSelectDialog emojiPopup;
    /**
     * Allows only one RedPacketSendController at a time. showTalentPopup clears this flag, and
     * resetTalentPopup sets it again.
     */
    private boolean talentPopupAvailable = true;
    /**
     * Does the same job as the flag above, but for the ArmyRedPacketSelectDialog built by
     * showGiftPopup and released by resetGiftPopup.
     */
    private boolean giftPopupAvailable = true;
    private VoiceRecorder talentRecorder;
    /**
     * Seconds left, as shown next to the volume meter. It is reset to talentMaxSeconds on press
     * and on release, and lowered by one for each recorder progress callback.
     */
    private int talentCountdown;
    /**
     * Recording limit in seconds, parsed from config in setupViews with a default of 60. It is
     * passed to the recorder multiplied by 1000.
     */
    private int talentMaxSeconds;
    /**
     * Duration sent with a voice message. On a normal release it is measured from the file with
     * loadDuration. On the auto-stop path it keeps its earlier value, which is talentMaxSeconds
     * after the first auto-stop and 0 before any send.
     */
    private int talentDuration;
    /**
     * Press time in milliseconds. Together with talentReleaseTime it decides whether a hold was
     * long enough; a hold of 1500 ms or less is discarded.
     */
    private long talentPressTime;
    private long talentReleaseTime;
    private GiftPagerAdapter giftAdapter;
    private RadioGroup giftTabRadios;
    private RadioGroup.LayoutParams radioParams;
    private RadioGroup giftPageRadios;
    private ViewPager giftPager, giftCountPager;
    /**
     * Page count of whichever gift, prop or emoji pager was set up last. GiftPageChangeListener
     * and EmojiPageChangeListener both take the page index modulo this one shared value.
     */
    private int pageCount = 0;
    /**
     * Zero means no gift is selected. The send button refuses to send while the value is 0, and
     * each tab switch resets it to 0.
     */
    private int giftId = 0;
    /**
     * Zero means no template was chosen. sendGift then substitutes the first entry of
     * activity.giftTemplates.
     */
    private int giftTemplateId = 0;
    /**
     * Number of gifts to send. Each new gift dialog resets it to 1, and sendGift raises anything
     * below 1 to 1.
     */
    private int giftCount = 1;
    /**
     * Filled, together with armyRole and armyJoined, from the last successful 200029 reply.
     * sendMass sends this value as armyGroupId.
     */
    private int armyGroupId;
    private int armyRole;
    /**
     * How many of the selected gift the pack holds. A value above zero sends sendGift down the
     * pack path, where this count must cover giftCount.
     */
    private int packGiftCount = 0;
    private BaseDialog popupDialog;
    /**
     * Keeps the whole gift_list from the latest pack refresh reply; only its pack entry is copied
     * into activity.giftMap.
     */
    private HashMap<String, ArrayList<GiftItem2>> latestGiftMap = null;
    /**
     * Prop tabs from the last successful 20007 reply. showGiftDialog builds type 3 tabs from it,
     * and a successful 10085 purchase sets it to null.
     */
    private LinkedHashMap<String, ArrayList<PropItem>> propMap;
    /**
     * Time of the last text send that was subject to rate limiting. Only users at or below the
     * wealth threshold update it or are checked against it.
     */
    private long lastSendTime = 0L;
    /**
     * Last text sent as a type 107 message. Rate-limited users may not send the same text twice in
     * a row.
     */
    private String lastSentText = "";
    //房间表情
    private LinearLayout emojiTabLayout;
    private ViewPager emojiPager;
    private RadioGroup emojiRadioGroup;
    private ArrayList<ActivityInfo> emojiList;
    /**
     * Set by sendMediaMessage: 1 for a photo, 2 for a voice clip. The 20002 reply carries only
     * URLs, so this tells it which message to build.
     */
    private int messageSubtype;
    /**
     * Room chat mode copied from roomInfo in setupViews. Mode 2 shows photo, camera and voice
     * controls and sends chat as type 106. Modes 0 and 1 hide them and send type 107 under the
     * rate rules.
     */
    private int chatMode;
    /**
     * These URLs from the 20002 reply are kept in fields because sendChatMessage reads them when
     * building image and voice messages.
     */
    private String thumbUrl;
    private String bigUrl;
    private String audioUrl;
    //快捷回复
    private FoxMessageDao configManager;
    private ShowResStore giftModel;
    private List<UserRank> chatReplies;
    private RelativeLayout chatReplyLayout;

    private PullToRefreshView clickSongRefresh;
    private PullToRefreshView checkSongRefresh;
    private ListView clickSongList;
    private ListView checkSongList;

    private LoadMoreFooter clickSongFooter;
    private LoadMoreFooter checkSongFooter;
    /**
     * Last state reported by onScrollStateChanged. onScroll loads the next page only while this is
     * not idle, so layout-driven scroll callbacks without a user gesture trigger no load.
     */
    private int scrollState;
    /**
     * Selects the song list that refresh and scroll loading act on: 1 for the click-song tab and 2
     * for the checked-song tab. Tab clicks switch it, and showClickSongDialog starts at 1.
     */
    private int refreshMode;
    private RelativeLayout clickSongLayout, checkSongLayout;
    private TextView clickSongTab;
    private TextView checkSongTab;
    private EditText clickSongInput;
    private Button clickSongSendButton;
    private ImageView clickSongCloseIcon;
    private ClickSongClickListener clickSongListener;
    private SongItemClickListener songItemListener;
    private SongCheckAdapter checkSongAdapter;
    private ClickSongAdapter clickSongAdapter;
    private String clickSongText;
    /**
     * Records requested per page. A reply shorter than this, or empty, marks the end of the list.
     */
    private int pageSize = 20;
    /**
     * Set when a page request goes out and cleared in every reply branch, success or failure, so
     * each list has at most one page request pending.
     */
    private boolean clickSongLoading = false;
    private boolean checkSongLoading = false;
    /**
     * Cleared when a page comes back shorter than pageSize or empty. Once cleared, onScroll stops
     * asking for more until a refresh resets the start index.
     */
    private boolean clickSongHasMore = true;
    private boolean checkSongHasMore = true;
    /**
     * While this is true, the next successful 30001 reply is read as a check on whether the user
     * may request a song, not as a page of checked songs. It is cleared after that reply.
     */
    private boolean clickSongRequested;
    /**
     * Song price taken from the pointCoin field of each 30000 reply. It is compared with the room
     * money before the confirm dialog and is 0 until the first page arrives.
     */
    private int clickSongPrice;
    /**
     * Offset of the next page to request. A refresh sets it to 0, and each non-empty reply adds
     * the number of songs it returned.
     */
    private int clickSongStartIndex;
    private int checkSongStartIndex;
    private BaseDialog massDialog;
    private EditText massRoomInput;
    /**
     * Screen width in pixels, measured in onCreate; the mass dialog width is derived from it.
     */
    private int screenWidthPx;
    private int armyJoined;
    /**
     * Records what the user wanted when the 200029 status request went out. Value 1 opens the team
     * page, and 2 opens the mass-send dialog for role 1 or 2.
     */
    private int armyAction;
    /**
     * Set while a 200029 request is pending so that requestArmyStatus does not send a second one.
     */
    private boolean armyRequesting;
    /**
     * Receives both recorder volume levels and server replies, and runs them on the thread whose
     * looper the handler was created with.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (responseHandler == null) {
                return;
            }
            // Values 0 to 9 are volume levels posted by the amplitude callback. They pick one of
            // eight meter images, with 7, 8 and 9 sharing the last one. Every request code used in
            // this class is far above 9, so replies fall through to default.
            switch (msg.what) {
                case 0:
                    activity.volumeIcon.setImageResource(R.drawable.amp1);
                    break;
                case 1:
                    activity.volumeIcon.setImageResource(R.drawable.amp2);
                    break;
                case 2:
                    activity.volumeIcon.setImageResource(R.drawable.amp3);
                    break;
                case 3:
                    activity.volumeIcon.setImageResource(R.drawable.amp4);
                    break;
                case 4:
                    activity.volumeIcon.setImageResource(R.drawable.amp5);
                    break;
                case 5:
                    activity.volumeIcon.setImageResource(R.drawable.amp6);
                    break;
                case 6:
                    activity.volumeIcon.setImageResource(R.drawable.amp7);
                    break;
                case 7:
                case 8:
                case 9:
                    activity.volumeIcon.setImageResource(R.drawable.amp8);
                    break;
                default:
                    // Passes the request code, the reply object and arg1 as varargs.
                    // handleResponse reads the first two.
                    handleResponse(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };
    private CustomDialog giftDialog;
    /**
     * Type of the open gift dialog: 1 for gifts, 3 for props. showGiftDialog compares against it
     * to skip reopening the same kind of dialog, and refreshGiftMoney only acts for these two
     * values.
     */
    private int giftDialogType;
    private FrameLayout giftCountWindow;
    private DismissablePopupWindow songPopup;
    private ListView songListView;
    private AbsListView.LayoutParams songItemParams;
    /**
     * Page, eight gifts per page, that holds the previously selected pack gift after a pack
     * refresh. The pager is moved there.
     */
    private int packPageIndex;
    /**
     * Note text for free and count gifts. It is updated only when the input field has text, so an
     * empty field sends the previous note.
     */
    private String noteText;
    /**
     * Discount percentage of a type 3 prop, applied as price times discount divided by 100.
     */
    private Integer propPriceDiscount;
    /**
     * Flag from handleToolbarAction. When the 20007 prop reply arrives it picks the index passed
     * to showPropListDialog: 1 gives 1, 2 gives 3, and 3 gives 16.
     */
    private int propType;
    /**
     * True while the pack tab is shown. A successful gift send then refreshes the pack, and the
     * pack refresh reply rebuilds the pager.
     */
    private boolean packTabSelected = false;
    /**
     * Position of the pack gift last selected in the pager, or -1 for none. Dismissing the gift
     * dialog resets it, so a later pack refresh does not restore an old selection.
     */
    public int selectedPackGift = -1;
    /**
     * Gift id compared against each pack entry after a refresh to find the page to reopen on.
     */
    public String selectedPackGiftId = "";
    private ArrayList<Song> clickSongs = new ArrayList<Song>();
    private ArrayList<PointSong> checkSongs = new ArrayList<PointSong>();
    /**
     * Set during a pack refresh when the previously selected gift is still in the pack. It decides
     * whether the pager returns to that page or to page 0.
     */
    private boolean packGiftFound = false;
    /**
     * Key of the tab shown before the current one. It is handed to GiftPagerAdapter, then
     * overwritten with the new key.
     */
    private String previousTabKey = "";

    /**
     * 说话
     */
    private void startTalentRecording() {
        // Shows the full countdown, for example 60" with the default limit, before the first
        // progress tick arrives.
        activity.audioTimeText.setText(talentCountdown + "\"");
        // Gives the recorder three things: a limit of talentMaxSeconds in milliseconds, a progress
        // callback that drives the countdown and the auto-stop, and an amplitude callback that
        // feeds the meter through responseHandler.
        talentRecorder.startRecording(new VoiceRecorder.RecordCallback() {

                                          @Override
                                          public void onProgress(int progress) {
                                              // Lowers the countdown by one per callback, whatever
                                              // progress value arrives.
                                              decrementTalentCountdown(progress);
                                              // The label and the stop check change views and the
                                              // recorder, so they are posted to the UI thread.
                                              activity.runOnUiThread(new Runnable() {

                                                  @Override
                                                  public void run() {
                                                      activity.audioTimeText.setText(talentCountdown + "\"");
                                                      // When the countdown reaches zero the recording
                                                      // stops here and is sent as a voice message, without
                                                      // waiting for the finger to lift.
                                                      if (talentCountdown == 0) {
                                                          talentRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {

                                                              @Override
                                                              public void onRecordFinished(String audioFilePath) {

                                                                  activity.volumeIcon.setVisibility(View.GONE);
                                                                  activity.audioTimeText.setVisibility(View.GONE);
                                                                  // This path does not measure talentDuration, so the
                                                                  // value sent is whatever it held before. Both
                                                                  // counters then return to the limit for the next
                                                                  // hold.
                                                                  sendMediaMessage(activity.getRoomId(), 2, audioFilePath, talentDuration);
                                                                  talentDuration = talentMaxSeconds;
                                                                  talentCountdown = talentMaxSeconds;
                                                              }
                                                          });
                                                      }
                                                  }
                                              });
                                          }

                                          @Override
                                          public void onError(int resultCode, String message) {
                                          }
                                      },
                talentMaxSeconds * 1000, new VoiceRecorder.AmplitudeListener() {

                    @Override
                    public void onAmplitude(float amplitude) {

                        // Truncates the amplitude to an int and uses it as Message.what, so 3.7
                        // becomes level 3 and shows the fourth meter image.
                        Message msg = responseHandler.obtainMessage();
                        msg.what = (int) amplitude;
                        responseHandler.sendMessage(msg);
                    }
                }, false);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Creates the photo directory on first use so the camera app has somewhere to write.
        File path = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/myPhoto/temp");

        // Deletes any earlier capture first, so onActivityResult reads only the photo taken now.
        if (file.exists()) {
            file.delete();
        }

        // With EXTRA_OUTPUT the camera app writes the full image to this file, instead of
        // returning a small bitmap in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        // Request code 15 is matched in onActivityResult, which rotates this file and uploads it
        // as a photo.
        startActivityForResult(intent, 15);
    }

    /**
     * 打开或收起礼物窗口
     */
    private void toggleGiftWindow() {
        // Closing plays the exit animation and turns the arrow up. The close icon stays only if
        // the count window is still open, so one icon always closes whichever panel remains.
        if (giftWindow.isShown()) {
            Animation exit = AnimationUtils.loadAnimation(appContext, R.anim.bottom_exit);
            giftWindow.setAnimation(exit);
            exit.start();
            giftWindow.setVisibility(View.GONE);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pullup);
            giftWindowButton.setBackgroundDrawable(flag);

            if (giftCountWindow.isShown()) {
                giftCloseIcon.setVisibility(View.VISIBLE);
            } else {
                giftCloseIcon.setVisibility(View.GONE);
            }

        } else {
            Animation enter = AnimationUtils.loadAnimation(appContext, R.anim.bottom_enter);
            giftWindow.setAnimation(enter);
            enter.start();
            giftWindow.setVisibility(View.VISIBLE);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pulldown);
            giftWindowButton.setBackgroundDrawable(flag);
            // On opening, the close icon appears only after the enter animation has ended.
            enter.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    giftCloseIcon.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * 打开或收起礼物个数窗口
     */
    private void toggleGiftCountPanel() {
        // Closing mirrors toggleGiftWindow: the close icon stays visible only while the gift
        // window is still open.
        if (giftCountWindow.isShown()) {
            Animation exit = AnimationUtils.loadAnimation(appContext, R.anim.bottom_exit);
            giftCountWindow.setAnimation(exit);
            exit.start();
            giftCountWindow.setVisibility(View.GONE);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pullup);
            giftCountButton.setBackgroundDrawable(flag);

            if (giftWindow.isShown()) {
                giftCloseIcon.setVisibility(View.VISIBLE);
            } else {
                giftCloseIcon.setVisibility(View.GONE);
            }

        } else {

            // Each opening rebuilds the template pager from activity.giftTemplates, so template
            // changes appear the next time the panel opens. If that list is null, the previous
            // pager and dots stay.
            if (activity.giftTemplates != null) {
                giftCountPager.setAdapter(new GiftPagerAdapter2(activity, activity.giftTemplates, this));
                int pages;
                // Pages hold eight templates, rounded up: 16 templates give 2 pages, 17 give 3.
                if (activity.giftTemplates.size() % 8 == 0) {
                    pages = activity.giftTemplates.size() / 8;
                } else {
                    pages = activity.giftTemplates.size() / 8 + 1;
                }
                buildGiftCountDots(pages);
                final int countPages = pages;
                giftCountPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int index) {
                        // Dots exist only for two or more pages, so a one-page pager leaves the
                        // radio group alone.
                        if (countPages > 1) {
                            ((RadioButton) giftPageRadios.getChildAt(index % countPages)).setChecked(true);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

            // The animation is attached only after the window is made visible, and the close icon
            // appears once it ends.
            Animation enter = AnimationUtils.loadAnimation(appContext, R.anim.bottom_enter);
            enter.start();
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pulldown);
            giftCountButton.setBackgroundDrawable(flag);
            giftCountWindow.setVisibility(View.VISIBLE);
            enter.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    giftCloseIcon.setVisibility(View.VISIBLE);
                }
            });
            giftCountWindow.setAnimation(enter);

        }
    }

    /**
     * 显示群发dialog
     */
    private void showMassDialog() {
        // Keeps only one mass dialog: an open one is dismissed before the new one is built.
        if (massDialog != null && massDialog.isShowing()) {
            massDialog.dismiss();
        }
        massDialog = new BaseDialog();
        View massView = View.inflate(activity, R.layout.army_send_mass_dialog, null);
        massRoomInput = (EditText) massView.findViewById(R.id.et_mass_room);
        Button massSendBtn = (Button) massView.findViewById(R.id.btn_send_mass);
        ImageView massCloseIcon = (ImageView) massView.findViewById(R.id.iv_mass_close);
        // The room field starts with the current room id. Its send and close views route through
        // chatClickListener by view id, to sendMass and to dismissal.
        massRoomInput.setText("" + activity.getRoomId());
        massSendBtn.setOnClickListener(chatClickListener);
        massCloseIcon.setOnClickListener(chatClickListener);
        // Sizes the dialog to the screen width less 30 dp, and 240 dp tall.
        massDialog.showDialog(activity, massView, 1.0f, Gravity.CENTER, screenWidthPx - DensityUtils.dip2px(appContext, 30.0f),
                DensityUtils.dip2px(appContext, 240.0f), 0);
    }

    private void requestArmyStatus() {
        // Blocks a second 200029 request while one is pending. The 200029 branch of handleResponse
        // clears the flag first thing, whatever the status.
        if (!armyRequesting) {
            armyRequesting = true;
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("uid", userInfo.getUserId());
            ServiceRequest task = new ServiceRequest(200029, data);
            activity.addTask(task, appContext, responseHandler);
        }
    }

    private void requestArmyInfo() {
        // Has no pending guard. The 200030 reply either shows the server message or opens the red
        // packet selection dialog through openGiftPopup.
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("uid", userInfo.getUserId());
        ServiceRequest task = new ServiceRequest(200030, data);
        activity.addTask(task, appContext, responseHandler);

    }

    /**
     * 首页推荐
     */
    private void showPropPanel() {
        // Shows a RecommendRoomsView for the current room in the shared popupDialog. Any other
        // panel showing in that dialog is dismissed first.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        RecommendRoomsView recommendView = new RecommendRoomsView(activity, popupDialog, activity.getRoomId());
        popupDialog.showDialog(activity, recommendView.createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
    }

    /**
     * 开始点歌
     */
    private void sendClickSong() {
        ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Sends the typed song name as pointName under request 30002 after closing the keyboard.
        // sendClickSongRequest uses the same code with a songId, and both share the 30002 branch
        // of handleResponse.
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("uid", userInfo.getUserId());
        data.put("nickname", userInfo.getNickname());
        data.put("pointName", clickSongText);
        ServiceRequest task = new ServiceRequest(30002, data);
        activity.addTask(task, appContext, responseHandler);
    }

    /**
     * 加载点過的歌
     */
    private void loadClickSongs() {
        // Stops overlapping loads; the flag is cleared by a 30000 reply.
        if (!clickSongLoading) {
            clickSongLoading = true;
            // Puts the footer in state 0 for a load from the start and 1 for an append. The 30000
            // reply then sets state 0 when more pages remain and 2 when none do.
            if (clickSongStartIndex == 0) {
                clickSongFooter.setState(0);
            } else {
                clickSongFooter.setState(1);
            }
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("roomid", activity.getRoomId());
            data.put("startindex", clickSongStartIndex);
            data.put("recordnum", pageSize);
            ServiceRequest task = new ServiceRequest(30000, data);
            activity.addTask(task, appContext, responseHandler);
        }
    }

    /**
     * 加载已经选中的歌曲
     */
    private void loadCheckSongs() {
        // Same paging scheme as loadClickSongs, on request 30001. requestClickSongState also uses
        // 30001, and the reply tells the two apart through clickSongRequested.
        if (!checkSongLoading) {
            checkSongLoading = true;
            if (checkSongStartIndex == 0) {
                checkSongFooter.setState(0);
            } else {
                checkSongFooter.setState(1);
            }
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("roomid", activity.getRoomId());
            data.put("startindex", checkSongStartIndex);
            data.put("recordnum", pageSize);
            ServiceRequest task = new ServiceRequest(30001, data);
            activity.addTask(task, appContext, responseHandler);
        }
    }

    /**
     * 发送图片和音频的请求
     *
     * @param roomId
     * @param type     ：1照片   2：语音
     * @param path
     * @param duration
     */
    private void sendMediaMessage(int roomId, int type, String path, int duration) {
        // handleResponse closes this progress dialog; it dismisses it at the start of every reply.
        Utils.showProgressDialog(activity);
        // The upload reply carries only URLs, so the type is kept here for handleResponse to build
        // either an image message (subtype 2) or a voice message (subtype 3).
        messageSubtype = type;
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", roomId);
        data.put("duration", duration);
        data.put("type", type);
        data.put("filepath", path);
        ServiceRequest task = new ServiceRequest(20002, data);
        activity.addTask(task, appContext, responseHandler);
    }

    /**
     * 更改送礼或说话对象
     *
     * @param isGiftPanel true:送礼   false：改变说话对象
     */
    private void showChangePersonPopup(final View view, final boolean isGiftPanel) {

        // The popup is built only on the first call and then reused, so its constructor receives
        // the isGiftPanel value from that first call.
        if (songPopup == null) {
            View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_list, null);
            songListView = (ListView) contentView.findViewById(R.id.lv_show);
            songPopup = new DismissablePopupWindow(contentView, DensityUtils.dip2px(appContext, 150.0f), DensityUtils.dip2px(appContext, 140.0f), this, isGiftPanel);
        }
        // Creates the 44 dp row layout once and shares it by every row view.
        if (songItemParams == null) {
            songItemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(appContext, 44.0f));
        }

        // Builds a new adapter on every call, so rows always reflect the current chatters list.
        // The gift variant skips index 0, the everyone entry: with chatters holding everyone, the
        // anchor and one user, it shows 2 rows, and row p maps to chatters[p + 1].
        songListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                if (isGiftPanel) {
                    return chatters.size() - 1;
                } else {
                    return chatters.size();
                }
            }

            @Override
            public Object getItem(int position) {
                if (isGiftPanel) {
                    return chatters.get(position + 1);
                } else {
                    return chatters.get(position);
                }
            }

            @Override
            public long getItemId(int position) {
                if (isGiftPanel) {
                    return position + 1;
                } else {
                    return position;
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(appContext, R.layout.show_popup_item, null);
                    convertView.setLayoutParams(songItemParams);
                }
                final TextView songItem = (TextView) convertView;
                if (isGiftPanel) {
                    songItem.setText(chatters.get(position + 1).getNickname());
                } else {
                    songItem.setText(chatters.get(position).getNickname());
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ignores double taps. A pick writes the label and targetUid of whichever
                        // panel opened the popup, then closes it.
                        if (!Utils.isFastDoubleClick()) {
                            if (isGiftPanel) {
                                personText.setText(((TextView) v).getText().toString());
                                targetUid = chatters.get(position + 1).getUid();
                            } else {
                                changePersonText.setText(((TextView) v).getText().toString());
                                targetUid = chatters.get(position).getUid();
                                // Choosing everyone in the chat variant unchecks private chat.
                                // Choosing a person turns off trumpet and broadcast and restores
                                // the plain input background and hint.
                                if (targetUid == 0) {
                                    pillowTalkCheck.setChecked(false);
                                } else {
                                    trumpetIcon.setSelected(false);
                                    broadcastIcon.setSelected(false);
                                    broadcastIcon.setBackgroundResource(R.drawable.icon_chatting_broadcast_unselected);
                                    chatEditText.setBackgroundResource(R.drawable.edittext_chatting_nomal_bg);
                                    chatEditText.setHint("" + userInfo.getShallInputDefault());
                                }
                            }
                            songPopup.dismiss();
                        }
                    }
                });
                return convertView;
            }
        });
        // Only the gift variant takes focus and turns its arrow down; resetChangePersonArrow turns
        // it back up.
        if (isGiftPanel) {
            songPopup.setFocusable(true);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pulldown);
            changePersonButton.setBackgroundDrawable(flag);

        } else {
            songPopup.setFocusable(false);
        }
        songPopup.setOutsideTouchable(true);
        // Outside-touch dismissal on PopupWindow needs a background drawable on older Android
        // releases, so an empty one is set.
        songPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x, y;
        // Aligns the popup's right edge with the anchor's right edge and its bottom with the
        // anchor's top. An anchor at (600, 1500), 200 px wide, with a 450 by 420 popup, gives x =
        // 350 and y = 1080.
        x = location[0] + view.getWidth() - songPopup.getWidth();
        y = location[1] - songPopup.getHeight();
        songPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    @Override
    public void onDataReady() {
    }

    /**
     * 显示快捷回复面板
     */
    public void showChatPanel(int mode) {
        // Closes the add panel and marks the bar as not typing, so the keyboard closing does not
        // hide the bar.
        inputVisible = false;
        addButton.setBackgroundResource(R.drawable.add_chat_visible);
        addPanelLayout.setVisibility(View.GONE);
        addPanelHidden = true;
        emojiPanelLayout.removeAllViews();
        // removeAllViews has already run above. A visible panel that held quick replies
        // (emojiPanelOpen false) is therefore closed by a second tap, while a visible emoji panel,
        // or a hidden panel, is filled with replies for the given mode.
        if (emojiPanelLayout.getVisibility() == View.VISIBLE && !emojiPanelOpen) {
            emojiPanelLayout.setVisibility(View.GONE);
        } else {
            showChatReplyPanel(emojiPanelLayout, mode);
            emojiPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置礼物模板ID，所送礼物数量
     *
     * @param giftTemplateId
     * @param giftCount
     */
    public void setGiftPage(int giftTemplateId, int giftCount) {
        // Stores the template and count picked in the count pager, toggles the count panel (it is
        // open when picking, so this closes it) and shows the new count.
        this.giftTemplateId = giftTemplateId;
        this.giftCount = giftCount;
        toggleGiftCountPanel();
        giftCountText.setText("" + this.giftCount);
    }

    /**
     * 设置所选礼物
     *
     * @param giftId
     * @param packGiftCount
     * @param giftName
     * @param giftNote
     */
    public void setGiftTarget(int giftId, int packGiftCount, String giftName, String giftNote) {
        // A packGiftCount above zero marks the gift as taken from the pack, and sendGift then
        // checks it against the requested count. The note line uses the lucky text only when
        // giftName equals the lucky tab title.
        this.giftId = giftId;
        this.packGiftCount = packGiftCount;
        if (giftName.equals(getString(R.string.gift_tab_lucky))) {
            luckyNoteText.setText(String.format(activity.getString(R.string.gift_dialog_tab_note), giftNote));
        } else {
            luckyNoteText.setText(R.string.gift_note_other);
        }
    }

    public void sendRemoteChat(int uid, int roomId, String avatar, String nickname, String message, String toNickname, int toUid) {
        // Builds a type 107, subtype 2 message from the given values, with role 0 and uid equal to
        // the sender. It is sent as an IQ whose reply is ignored; without an activity or a
        // connection nothing is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 107).put("subtype", 2).put("from_uid", uid)
                    .put("roomid", roomId).put("from_avatar", avatar).put("from_nickname", nickname)
                    .put("text", message).put("to_uid", toUid).put("to_nickname", toNickname)
                    .put("role", 0).put("uid", uid);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        ShowIq iq = new ShowIq(json.toString()) {

            @Override
            public void onResponse(JSONObject response) {

            }
        };
        if (activity == null || activity.getConnection() == null) {
            return;
        }
        activity.getConnection().sendIQ(iq);
    }

    /**
     * 显示送礼dialog
     *
     * @param targetUid   目标uid
     * @param type        弹出类型,1:礼物；3：道具
     * @param hasBackGift 是否显示提示栏
     */
    public void showGiftDialog(int targetUid, int type, boolean hasBackGift) {
        // Leaves a dialog of the same type already on screen as it is, so repeat calls, such as
        // the one after each pack refresh, change nothing. A dialog of the other type is replaced.
        if (giftDialog != null && giftDialog.isShowing()) {
            if (giftDialogType == type) {
                return;
            } else {
                giftDialog.dismiss();
            }
        }
        this.giftDialogType = type;
        this.targetUid = targetUid;
        giftDialog = new CustomDialog(activity.chatFragment);
        // Template 0 makes sendGift fall back to the first entry of activity.giftTemplates.
        giftTemplateId = 0;
        View view = View.inflate(activity, R.layout.show_gift_dialog, null);
        giftTabLayout = (LinearLayout) view.findViewById(R.id.ll_show_addtab);
        giftWindow = (LinearLayout) view.findViewById(R.id.ll_show_gift_window);
        giftWindowFrame = (FrameLayout) view.findViewById(R.id.fl_gift_window);
        luckyNoteText = (TextView) view.findViewById(R.id.tv_show_lucktab);

        if (hasBackGift) {
            luckyNoteText.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_show_sendgift_bg).setVisibility(View.VISIBLE);
        } else {
            luckyNoteText.setVisibility(View.GONE);
            view.findViewById(R.id.tv_show_sendgift_bg).setVisibility(View.GONE);
        }
        giftCountWindow = (FrameLayout) view.findViewById(R.id.fl_show_giftcount_scroll);
        giftCloseIcon = (ImageView) view.findViewById(R.id.iv_show_giftclose);

        changeNameLayout = (RelativeLayout) view.findViewById(R.id.rl_gift_change_name);
        changeNameText = (TextView) view.findViewById(R.id.tv_show_gift_change_name);
        changeNameIcon = (ImageView) view.findViewById(R.id.iv_show_gift_change_name);
        giftCountText = (TextView) view.findViewById(R.id.tv_show_giftcount);
        // Starts every new dialog at a count of 1, shown immediately.
        giftCount = 1;
        giftCountText.setText("" + giftCount);
        moneyText = (TextView) view.findViewById(R.id.tv_show_gift_money);
        moneyText.setText(String.valueOf(activity.roomInfo.getMoney()));
        giftCloseIcon.setOnClickListener(chatClickListener);
        giftPager = (ViewPager) view.findViewById(R.id.vp_show_gift_scroll);
        giftCountPager = (ViewPager) view.findViewById(R.id.vp_show_giftcount_scroll);
        giftCountLayout = (RelativeLayout) view.findViewById(R.id.rl_gift_count);
        sendGiftButton = (Button) view.findViewById(R.id.bt_show_send_bt);
        giftPersonLayout = (RelativeLayout) view.findViewById(R.id.rl_gift_changeP);
        personText = (TextView) view.findViewById(R.id.tv_show_gift_personP);

        // With no chosen target the label names the first anchor. Otherwise it keeps
        // targetNickname from the last selection.
        if (this.targetUid == 0) {
            targetNickname = activity.roomInfo.getAnchors().get(0).getNickname();
        }
        personText.setText(targetNickname);
        topUpText = (TextView) view.findViewById(R.id.tv_show_gift_topup);
        giftChangeCountLayout = (RelativeLayout) view.findViewById(R.id.rl_show_gift_change_count);
        giftCloseButton = (Button) view.findViewById(R.id.bt_gift_bottom_close);
        giftCloseButton.setOnClickListener(chatClickListener);

        giftWindowButton = (Button) view.findViewById(R.id.bt_show_gift_change_name);
        changePersonButton = (Button) view.findViewById(R.id.bt_show_gift_changeP);
        giftCountButton = (Button) view.findViewById(R.id.bt_show_giftcount);

        giftLine = view.findViewById(R.id.vi_show_gift_line);//背包下的线
        giftTabRadios = (RadioGroup) view.findViewById(R.id.radioGroup);
        giftPageRadios = (RadioGroup) view.findViewById(R.id.giftcount_radioGroup);

        topUpText.setOnClickListener(chatClickListener);
        giftPersonLayout.setOnClickListener(chatClickListener);
        sendGiftButton.setOnClickListener(chatClickListener);
        giftCountLayout.setOnClickListener(chatClickListener);
        changeNameLayout.setOnClickListener(chatClickListener);
        giftWindowFrame.setOnClickListener(chatClickListener);

        GiftTabClickListener clickListener = new GiftTabClickListener(type);
        giftTabRadios.removeAllViews();
        giftPageRadios.removeAllViews();
        ScreenInfo.init(activity);
        LinearLayout.LayoutParams leftMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftMargin.gravity = Gravity.CENTER_VERTICAL;
        // Each prop tab is a fifth of the screen wide. Gift tabs compute their own width below.
        leftMargin.width = ScreenInfo.screenWidth / 5;

        if (type == 1) { //礼物
            setGiftNameAndIcon("请选择礼物", null);
            giftId = 0;
            giftPager.getLayoutParams().height = DensityUtils.dip2px(appContext, 200.0f);
            if (activity.giftMap != null) {

                // Counts tabs and concatenates the first six keys. The loop stops on its seventh
                // pass without consuming a key, so tabCount ends at the smaller of the tab count
                // and 7, and a value above 6 means more than six tabs exist.
                Iterator entryIterator = activity.giftMap.entrySet().iterator();
                int tabCount = 0;
                String tabKeys = "";
                int keyCount = 0;
                while (entryIterator.hasNext()) {
                    tabCount++;
                    if (keyCount > 5) {
                        break;
                    }
                    tabKeys = tabKeys + (String) ((Map.Entry) entryIterator.next()).getKey();
                    keyCount++;
                }
                Iterator<Map.Entry<String, ArrayList<GiftItem2>>> tabIterator = activity.giftMap.entrySet().iterator();
                while (tabIterator.hasNext()) {
                    LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    tabParams.gravity = Gravity.CENTER_VERTICAL;
                    Map.Entry<String, ArrayList<GiftItem2>> giftTab = tabIterator.next();
                    String key = giftTab.getKey();
                    Button selectBt = new Button(activity);
                    selectBt.setBackgroundColor(this.activity.getResources().getColor(R.color.transparent));
                    selectBt.setTextColor(Color.parseColor("#505050"));
                    selectBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(appContext, 14.0f));
                    selectBt.setText(key);
                    selectBt.setPadding(0, 1, 0, 0);
                    selectBt.setSingleLine();
                    selectBt.setTag(giftTab);
                    selectBt.setOnClickListener(clickListener);
                    // Each tab's width is its share of the screen by character count, less 40 px
                    // for the 20 px side margins. With a 1080 px screen and three two-character
                    // keys: 1080 / 6 * 2 - 40 = 320, plus 40 px of margin, so the three tabs fill
                    // 1080. With more than six tabs the divisor gains one.
                    if (tabCount > 6) {
                        tabParams.width = ScreenInfo.screenWidth / (tabKeys.length() + 1) * key.length() - 40;
                    } else {
                        tabParams.width = ScreenInfo.screenWidth / tabKeys.length() * key.length() - 40;
                    }
                    tabParams.setMargins(20, 0, 20, 0);

                    this.giftTabLayout.addView(selectBt, tabParams);
                }
                // Highlights the first tab and fills the pager with its gifts. The pack flag is
                // set when its title is the pack tab key.
                Button firstTab = (Button) this.giftTabLayout.getChildAt(0);
                if (firstTab != null) {
                    firstTab.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    firstTab.setTextColor(AppConstants.notificationColor);
                    String tabTitle = firstTab.getText().toString();
                    ArrayList<GiftItem2> giftItems = this.activity.giftMap.get(tabTitle);
                    if ("背包".equals(tabTitle)) {
                        this.packTabSelected = true;
                    } else {
                        this.packTabSelected = false;
                    }
                    // Eight gifts per page, rounded up; dots are built only for two or more pages.
                    if (giftItems.size() % 8 == 0) {
                        this.pageCount = (giftItems.size() / 8);
                    } else {
                        this.pageCount = (giftItems.size() / 8 + 1);
                    }
                    buildGiftDots(this.pageCount);
                    this.giftPager.setOnPageChangeListener(new GiftPageChangeListener());
                    this.giftPager.setAdapter(new GiftPagerAdapter(this.appContext, giftItems, tabTitle, this));
                    // Keeps every page alive in the pager by setting the offscreen limit to the
                    // page count.
                    this.giftPager.setOffscreenPageLimit(this.pageCount);

                    // Picks the note text from the first key of giftMap, which is also the first
                    // tab.
                    String firstTabKey = (String) ((Map.Entry) this.activity.giftMap.entrySet().iterator().next()).getKey();
                    if (firstTabKey.equals(getString(R.string.gift_tab_lucky))) {
                        luckyNoteText.setText(R.string.gift_note_lucky);
                    } else {
                        luckyNoteText.setText(R.string.gift_note_other);
                    }
                }

            }
        } else if (type == 3) { //道具

            // Props hide the pack underline and the count selector and use a taller 225 dp pager.
            giftLine.setVisibility(View.GONE);
            giftChangeCountLayout.setVisibility(View.GONE);
            giftPager.getLayoutParams().height = DensityUtils.dip2px(appContext, 225.0f);
            if (propMap != null) {
                for (Map.Entry<String, ArrayList<PropItem>> propTab : propMap.entrySet()) {
                    String key = propTab.getKey();
                    Button selectBt = new Button(activity);
                    selectBt.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    selectBt.setTextColor(AppConstants.notificationColor);
                    selectBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(appContext, 12.0f));
                    selectBt.setText(key);
                    selectBt.setTag(propTab);
                    selectBt.setOnClickListener(clickListener);
                    giftTabLayout.addView(selectBt, leftMargin);
                }
                ArrayList<PropItem> props = null;
                // Highlights the tab chosen by handleToolbarAction. If selectedTab is beyond the
                // last tab, nothing is highlighted and the pager is left without an adapter.
                if (selectedTab < giftTabLayout.getChildCount()) {
                    Button selectBt = (Button) giftTabLayout.getChildAt(selectedTab);
                    selectBt.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    selectBt.setTextColor(Color.parseColor("#2b2b2b"));
                    String itemIndex = selectBt.getText().toString();
                    props = propMap.get(itemIndex);
                }
                if (props != null) {
                    if (props.size() % 8 == 0) {
                        pageCount = (props.size() / 8);
                    } else {
                        pageCount = (props.size() / 8 + 1);
                    }
                    buildGiftDots(pageCount);
                    giftPager.setOnPageChangeListener(new GiftPageChangeListener());
                    giftPager.setAdapter(new ShopPagerAdapter(appContext, props, this));
                }
            }
        }

        // Shows the dialog 371 dp tall at the bottom of the screen.
        giftDialog.showDialog(activity, view, 1.0f, Gravity.BOTTOM, -1,
                DensityUtils.dip2px(appContext, 371.0f), 0);
        activity.chatFragment.toggleGiftPanel(false);
        //设置view隐藏监听
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal clears the selected pack gift, so the next pack refresh starts from
                // page 0.
                selectedPackGift = -1;
            }
        });
    }

    /**
     * 显示红包
     */
    public void showTalentPopup(Context context, int type, int roomId, int userId) {
        // Builds only one red packet controller until resetTalentPopup allows another.
        if (talentPopupAvailable) {
            giftPopup = new RedPacketSendController(this, context, roomId, userId);
            this.talentPopupAvailable = false;
        }
    }

    /**
     * 输入表情
     */
    public void appendSmiley(StatusResult smiley) {
        // Appends the smiley code to the current text, clears the field and appends the whole
        // string through replaceSmileys. The smiley therefore always lands at the end of the text,
        // not at the cursor.
        messageBuffer.append(chatEditText.getText().toString());
        messageBuffer.append(smiley.getMessage());
        chatEditText.setText("");
        chatEditText.append(textFormatter.replaceSmileys(messageBuffer.toString()));
        messageBuffer = new StringBuffer("");
    }

    /**
     * 显示道具详情dialog
     */
    public void showPropDialog(final PropItem item) {
        final BaseDialog propDialog = new BaseDialog();
        View view = View.inflate(appContext, R.layout.show_prop_dialog, null);
        TextView luckNumText = (TextView) view.findViewById(R.id.tv_show_luck_num);
        propImage = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        // For type 5 no image is loaded. The picUrl value is shown as text in the bundled font
        // over a fixed drawable.
        if (item.type == 5) {
            propImage.setImageResource(R.drawable.beautiful_num_item_ing);
            luckNumText.setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/NewRankBoardRankNumberFont.TTF"));
            luckNumText.setText(item.picUrl);
            luckNumText.setVisibility(View.VISIBLE);
        } else {
            imageLoader.displayImage(item.picUrl, propImage, new ThumbnailListener(propImage, appContext));
            luckNumText.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.name);
        TextView goldText = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView renewText = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        Button buyButton = (Button) view.findViewById(R.id.bt_buy);
        // Type 3 shows the list price and a discounted price. For example, a renew price of 1999
        // at discount 85 gives 1999 * 85 / 100 = 1699 with integer division.
        if (item.type == 3) {
            propPriceDiscount = item.discount;
            int discountPrice;
            // Here only an exactly empty remain means a first purchase; a null remain takes the
            // renewal branch.
            if (!"".equals(item.remain)) {
                buyButton.setText(R.string.text_renew);
                goldText.setText(getString(R.string.prop_renew_price) + item.renewPrice
                        + getString(R.string.prop_price_unit));
                discountPrice = item.renewPrice * propPriceDiscount.intValue() / 100;
            } else {
                goldText.setText(getString(R.string.prop_price) + item.price
                        + getString(R.string.prop_price_unit));
                discountPrice = item.price * propPriceDiscount.intValue() / 100;
            }
            renewText.setText(getString(R.string.prop_discount_price) + discountPrice
                    + getString(R.string.prop_price_unit));
        } else {
            // Other types show both the buy price and the renew price, and switch the button to
            // renew when remain is non-empty.
            if (!TextUtils.isEmpty(item.remain)) {
                buyButton.setText(R.string.text_renew);
            }
            goldText.setText(getString(R.string.text_buy_price) + item.price
                    + getString(R.string.text_buy_unit));
            renewText.setText(getString(R.string.text_renew_price) + item.renewPrice
                    + getString(R.string.text_buy_unit));
        }
        ((TextView) view.findViewById(R.id.show_prop_descr)).setText(item.description);
        // Buying asks for confirmation first. Confirming closes the prop dialog, sends
        // usePropRequest and closes the gift dialog behind it.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("".equals(item.remain) ? R.string.dialog_text_ask_buy
                            : R.string.dialog_text_ask_renew);
                    builder.setPositiveButton(R.string.dialog_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Utils.isFastDoubleClick()) {
                                        propDialog.cancel();
                                        usePropRequest(item);
                                        if (giftDialog != null) {
                                            giftDialog.dismiss();
                                        }
                                    }
                                }
                            });
                    // Cancelling also closes both the prop dialog and the gift dialog.
                    builder.setNegativeButton(R.string.dialog_button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Utils.isFastDoubleClick()) {
                                        propDialog.cancel();
                                        if (giftDialog != null) {
                                            giftDialog.dismiss();
                                        }
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });
        // The close icon closes only the prop dialog and leaves the gift dialog open.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                propDialog.cancel();
            }
        });
        propDialog.showDialog(activity, view, 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * 选择送礼对象并刷新背包
     */
    public void selectGiftTarget(BaseUser user) {
        if (user != null) {
            // Adds the user if the list does not already contain them, makes them the gift target
            // and refreshes the pack. The 33 reply then opens the gift dialog for this target.
            synchronized (chatters) {
                if (!chatters.contains(user)) {
                    chatters.add(user);
                }
                targetUid = user.getUid();
                targetNickname = user.getNickname();
                requestPackGifts();
            }
        }
    }

    /**
     * 选择说话对象
     */
    public void selectChatTarget(BaseUser user, boolean isPrivate) {
        // Ignored when the room's private chat state is 1. Otherwise it records the user as chat
        // target and opens the keyboard in private or public mode.
        if (user != null && activity.roomInfo.getPrivateChatState() != 1) {
            synchronized (chatters) {
                if (!chatters.contains(user)) {
                    chatters.add(user);
                }
                targetUid = user.getUid();
                targetNickname = user.getNickname();
                changePersonText.setText(targetNickname);
                setInputVisible(isPrivate);
            }
        }
    }

    /**
     * 选择Emoji表情
     *
     * @param emoji_item
     * @param list_activity
     */
    public void appendEmojiText(NameValue emoji_item, ActivityInfo list_activity) {
        // getCount selects the permission tier: 2 compares grade with rank, 3 compares wand count
        // with price, and 4 compares VIP level with quota. The comparison is strict, so a grade
        // equal to the rank is refused with the tier's description. Other counts insert nothing.
        if (list_activity.getCount() == 2) {
            if (activity.grade > list_activity.getRank()) {
                chatEditText.append(emoji_item.getValue());
            } else {
                Utils.showToast(appContext, list_activity.getDescription());
            }
        } else if (list_activity.getCount() == 3) {
            if (activity.wandCount > list_activity.getPrice()) {
                chatEditText.append(emoji_item.getValue());
            } else {
                Utils.showToast(appContext, list_activity.getDescription());
            }
        } else if (list_activity.getCount() == 4) {
            if (activity.vipLevel > list_activity.getQuota()) {
                chatEditText.append(emoji_item.getValue());
            } else {
                Utils.showToast(appContext, list_activity.getDescription());
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Pulling the header restarts the visible tab from index 0. The reply then clears the old
        // list before adding the first page.
        if (refreshMode == 1) {
            clickSongStartIndex = 0;
            loadClickSongs();
        } else if (refreshMode == 2) {
            checkSongStartIndex = 0;
            loadCheckSongs();
        }
    }

    /**
     * 设置礼物名字与图片
     *
     * @param name
     * @param icon
     */
    public void setGiftNameAndIcon(String name, String icon) {
        // A null icon changes only the text and leaves the icon's current image and visibility
        // unchanged.
        changeNameText.setText(name);
        if (icon != null) {
            imageLoader.displayImage(icon, changeNameIcon);
            changeNameIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示键盘
     *
     * @param isPrivate 是否私聊
     */
    public void setInputVisible(boolean isPrivate) {
        // Does nothing until setupViews has bound the check box. Otherwise it sets the private or
        // default hint, turns off trumpet and broadcast, shows the text field in place of the
        // voice button and closes both panels.
        if (pillowTalkCheck != null) {
            inputVisible = true;
            if (isPrivate) {
                pillowTalkCheck.setChecked(true);
                chatEditText.setHint("" + userInfo.getShallInputSecret());
            } else {
                pillowTalkCheck.setChecked(false);
                chatEditText.setHint("" + userInfo.getShallInputDefault());
            }
            broadcastIcon.setSelected(false);
            trumpetIcon.setSelected(false);
            faceButton.setBackgroundResource(R.drawable.show_chat_face);
            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_nomal_bg);
            chatEditText.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
            chatInputLayout.setVisibility(View.VISIBLE);
            emojiPanelLayout.removeAllViews();
            emojiPanelLayout.setVisibility(View.GONE);
            addPanelLayout.setVisibility(View.GONE);
            addButton.setBackgroundResource(R.drawable.add_chat_visible);
            // In voice rooms the send button goes back to its voice look until text is typed.
            if (chatMode == 2) {
                sendButton.setBackgroundResource(R.drawable.show_audio_button);
            }
            chatEditText.setFocusable(true);
            chatEditText.setFocusableInTouchMode(true);
            chatEditText.requestFocus();
            // Requests focus first, then shows the keyboard 50 ms later instead of at once.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(chatEditText, 0);
                }
            }, 50);
        }
    }

    @Override
    protected View createContentView() {
        // Inflates the chat input layout; setupViews binds its views.
        return View.inflate(appContext, R.layout.show_input, null);
    }

    /**
     * 发送房间动作
     *
     * @param id
     */
    public void sendRoomAction(int id) {
        // Passes the action id straight to the activity.
        activity.sendGameAction(id);
    }

    /**
     * 底部工具栏操作
     *
     * @param flag
     * @param id
     */
    public void handleToolbarAction(int flag, int id) {
        // Ids 1 and 2 become prop tabs 2 and 3, for example id 1 selects tab index 2. The flag is
        // kept as propType for the 20007 reply.
        this.selectedTab = id;
        this.propType = flag;
        if (id == 1 || id == 2) {
            selectedTab++;
        }
        // Flags 1 to 3 fetch the anchor's prop list under 20007, and the other listed flags open
        // their own panel or page. Any flag not listed, including 0, only updates selectedTab and
        // propType.
        switch (flag) {
            case 1:
            case 2:
            case 3: {
                HashMap<Object, Object> data = new HashMap<Object, Object>();
                data.put("anchor_uid", anchorUid);
                ServiceRequest task = new ServiceRequest(20007, data);
                activity.addTask(task, appContext, responseHandler);
                break;
            }
            case 4: {
                Intent intent = new Intent();
                intent.setClass(activity, ProductsActivity.class);
                intent.putExtra("roomid", activity.getRoomId());
                startActivity(intent);
                break;
            }
            case 9:
                // Song requests are offered only while the show's live status is 1; otherwise a
                // host-offline toast appears.
                if (activity.showInfo.getLiveStatus() == 1) {
                    requestClickSongState();
                } else {
                    Utils.showToast(appContext, R.string.toast_text_host_off_line);
                }
                break;
            case 10:
                showConsumList();
                break;
            case 11:
                openGiftPack();
                break;
            case 13:
                startActivity(new Intent(getBaseActivity(), TaskAwardActivity.class));
                break;
            case 14:
                showPropPanel();
                break;
            case 15:
                showRoomManageDialog();
                break;
            case 17:
                showPkRecord();
                break;
            case 18:
                openTalentPopup();
                break;
            case 22:
                // Flags 22 and 23 both fetch army status first. armyAction records whether the
                // reply should open the team page or the mass dialog.
                armyAction = 1;
                requestArmyStatus();
                break;
            case 23:
                armyAction = 2;
                requestArmyStatus();
                break;
            case 3125:
                requestArmyInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 显示红包
     *
     * @param context
     * @param type
     * @param roomId
     * @param userId
     */
    public void showGiftPopup(Context context, int type, int roomId, int userId) {
        // Builds only one army red packet dialog until resetGiftPopup allows another.
        if (giftPopupAvailable) {
            emojiPopup = new ArmyRedPacketSelectDialog(this, context, roomId, userId);
            this.giftPopupAvailable = false;
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * 初始化聊天输入区
     */
    public void setupViews() {
        // Depends on onCreate having added the everyone entry: the anchor appended here becomes
        // chatters[1], which private chat relies on.
        anchorUid = activity.roomInfo.getAnchors().get(0).getUid();
        BaseUser anchor = new BaseUser();
        anchor.setUid(anchorUid);
        anchor.setNickname(activity.roomInfo.getAnchors().get(0).getNickname());
        chatters.add(anchor);
        rootView = activity.findViewById(android.R.id.content);
        addPanelLayout = (LinearLayout) findView(R.id.ll_chat_add);
        chatInputLayout = (LinearLayout) findView(R.id.rl_input);
        chatEditText = (EditText) findView(R.id.et_chat_context);
        broadcastIcon = (ImageView) findView(R.id.iv_chat_broadcast);
        emojiPanelLayout = (LinearLayout) findView(R.id.ll_chat_emoji);
        faceButton = (Button) findView(R.id.btn_chat_face);
        addButton = (Button) findView(R.id.btn_chat_add);
        sendButton = (Button) findView(R.id.btn_chat_send);
        pillowTalkCheck = (CheckBox) findView(R.id.ck_pillow_talk);
        trumpetIcon = (ImageView) findView(R.id.iv_chatting_trumpet);
        audioButton = (Button) findView(R.id.btn_chat_audio_btn);
        changePersonLayout = (RelativeLayout) findView(R.id.rl_change_person);
        changePersonText = (TextView) findView(R.id.tv_change_person);
        photoLayout = (RelativeLayout) findView(R.id.rl_show_photo);
        shortcutLayout = (RelativeLayout) findView(R.id.rl_show_shortcut_message);
        cameraLayout = (RelativeLayout) findView(R.id.rl_show_camera);
        propLayout = (RelativeLayout) findView(R.id.rl_show_prop);
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The four shortcut tiles share the screen width equally, 270 px each on a 1080 px screen.
        int itemWidth = screenWidth / 4;
        photoLayout.getLayoutParams().width = itemWidth;
        shortcutLayout.getLayoutParams().width = itemWidth;
        cameraLayout.getLayoutParams().width = itemWidth;
        propLayout.getLayoutParams().width = itemWidth;
        radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5.0f), DensityUtils.dip2px(appContext, 5.0f));
        radioParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
        talentRecorder = new VoiceRecorder(activity);
        configManager = FoxMessageDao.getInstance();
        giftModel = new ShowResStore();
        // Reads the maximum voice duration from config; it is parsed into talentMaxSeconds below.
        String maxDuration = configManager.getChatReplayByKey(136, VOC_DURATION_MAX_KEY);
        // Modes 0 and 1 hide photo and camera and give the send button its text look. Mode 2 shows
        // them and attaches the hold-to-record listener to the voice button.
        if (activity.roomInfo.getChatMode() == 1) {
            chatMode = 1;
            photoLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            sendButton.setText(R.string.chat_send_button);
            sendButton.setBackgroundResource(R.drawable.chat_send_message_button_image);
        } else if (activity.roomInfo.getChatMode() == 2) {
            chatMode = 2;
            audioButton.setOnTouchListener(new TalentTouchListener());
            photoLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
        } else if (activity.roomInfo.getChatMode() == 0) {
            chatMode = 0;
            cameraLayout.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            sendButton.setBackgroundResource(R.drawable.chat_send_message_button_image);
            sendButton.setText(R.string.chat_send_button);
        }
        // A non-empty config value is parsed as seconds, and anything else gives 60. The countdown
        // starts from the same value.
        if (maxDuration != null && !"".equals(maxDuration)) {
            talentMaxSeconds = Integer.parseInt(maxDuration);
        } else {
            talentMaxSeconds = 60;
        }
        talentCountdown = talentMaxSeconds;
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        initEmojiList();
        inputMethodManager = (InputMethodManager) chatEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout listener lets onGlobalLayout hide the bar when the keyboard closes; onDestroy
        // removes it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        messageBuffer = new StringBuffer();
        textFormatter = new SmileyReplacer(activity);
        userInfo = AppPrefs.getUserInfo(activity);
        chatClickListener = new ChatClickListener();
        shortcutLayout.setOnClickListener(chatClickListener);
        propLayout.setOnClickListener(chatClickListener);
        cameraLayout.setOnClickListener(chatClickListener);
        photoLayout.setOnClickListener(chatClickListener);
        changePersonLayout.setOnClickListener(chatClickListener);
        sendButton.setOnClickListener(chatClickListener);
        broadcastIcon.setOnClickListener(chatClickListener);
        pillowTalkCheck.setOnCheckedChangeListener(new PillowTalkCheckListener());
        trumpetIcon.setOnClickListener(chatClickListener);
        addButton.setOnClickListener(chatClickListener);
        faceButton.setOnClickListener(chatClickListener);
        chatEditText.setOnClickListener(chatClickListener);
        if (chatMode == 2) {
            // In voice rooms the send button shows send while there is text. When the text becomes
            // empty and the voice button is hidden, it returns to the voice look.
            chatEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    if (sequence.length() > 0) {
                        sendButton.setText(R.string.chat_send_button);
                        sendButton.setBackgroundResource(R.drawable.chat_send_message_button_image);
                    } else if (!audioButton.isShown()) {
                        sendButton.setText("");
                        sendButton.setBackgroundResource(R.drawable.show_audio_button);
                    }
                }
            });
        }
        // Emoji tiers arrive asynchronously and are appended after the default entry created by
        // initEmojiList.
        loadEmojiConfig();
    }

    public void resetChangePersonArrow() {
        // Turns the gift target arrow back up.
        changePersonButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_giftcount_pullup));
    }

    public void hideInput() {

        // Clears inputVisible so the layout change caused by the keyboard closing does not run the
        // hide logic in onGlobalLayout a second time.
        chatInputLayout.setVisibility(View.GONE);
        chatEditText.setText("");

        inputVisible = false;
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
    }

    public boolean checkTrumpetLength() {
        // The limit is inclusive: with a maximum of 50, 50 characters pass and 51 fail.
        return chatEditText.getText().toString().length() <= activity.roomInfo.getTrumpetMaxLength();
    }

    protected void sendMass() {
        // An empty or blank room number only shows a toast. Otherwise the room, user and army
        // group are posted over HTTP and the result goes to handleMassResponse.
        String roomId = massRoomInput.getText().toString().trim();
        if (TextUtils.isEmpty(roomId)) {
            Utils.showToast(activity, R.string.mass_input_room_num);
        } else {
            Utils.showProgressDialog(activity);
            RequestParams params = new RequestParams();
            params.putParam("uid", userInfo.getUserId());
            // armyGroupId comes from the last successful 200029 reply, the one that allowed this
            // dialog to open.
            params.putParam("armyGroupId", armyGroupId);
            params.putParam("roomId", roomId);
            String url = BaseRequest.encodeRequest("armyservice/custarmygroupsendmass/sendmass.do", 1);
            StatusParser parser = new StatusParser();
            BaseRequest httpReq = new BaseRequest(url, params, parser, activity);
            httpReq.executeDefault(new ResultListener() {

                @Override
                public void onComplete(BaseRequest request, Object result) {
                    HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                    handleMassResponse(resultMap);
                }
            });
        }
    }

    /**
     * 刷新背包礼物
     */
    public void requestPackGifts() {
        // Action 33 asks for the pack contents for the own user id, read fresh from prefs. The
        // reply updates giftMap and opens or refreshes the gift dialog.
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("fuid", AppPrefs.getUserInfo(activity).getUserId());
        data.put("action", 33);
        ServiceRequest task = new ServiceRequest(20004, data);
        activity.addTask(task, appContext, responseHandler);
    }

    /**
     * 在说话之前判断表情权限 ，派发表情内容，
     *
     * @return
     */
    public boolean checkChatRules() {
        String text = chatEditText.getText().toString();
        // Blocks text that contains a tier's marker when the user is below that tier's threshold.
        // The toast shows the tier's description, the field is cleared and false is returned. The
        // default entry has count 1 and never blocks.
        for (int i = 0; i < emojiList.size(); i++) {
            ActivityInfo listActivity = emojiList.get(i);
            if (listActivity.getCount() == 2) {
                if (activity.grade < listActivity.getRank()) {
                    // In Java source "\\01" is a backslash followed by the digits 0 and 1, not a
                    // control character.
                    if (text.contains("\\01")) {
                        Utils.showToast(appContext, listActivity.getDescription());
                        chatEditText.setText("");
                        return false;
                    }
                }
            } else if (listActivity.getCount() == 3) {
                if (activity.wandCount < listActivity.getPrice()) {
                    if (text.contains("\\02")) {
                        Utils.showToast(appContext, listActivity.getDescription());
                        chatEditText.setText("");
                        return false;
                    }
                }
            } else if (listActivity.getCount() == 4) {
                if (activity.vipLevel < listActivity.getQuota()) {
                    if (text.contains("\\03")) {
                        Utils.showToast(appContext, listActivity.getDescription());
                        chatEditText.setText("");
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 发送礼物
     */
    public void sendGift() {
        // Closes the count and gift sub-windows before sending, reusing the same exit animation as
        // the toggles.
        giftCloseIcon.setVisibility(View.GONE);
        if (giftCountWindow.isShown()) {
            Animation exit = AnimationUtils.loadAnimation(appContext, R.anim.bottom_exit);
            giftCountWindow.setAnimation(exit);
            exit.start();
            giftCountWindow.setVisibility(View.GONE);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pullup);
            giftCountButton.setBackgroundDrawable(flag);
        }

        if (giftWindow.isShown()) {
            Animation exit = AnimationUtils.loadAnimation(appContext, R.anim.bottom_exit);
            giftWindow.setAnimation(exit);
            exit.start();
            giftWindow.setVisibility(View.GONE);
            Drawable flag = getResources().getDrawable(R.drawable.show_giftcount_pullup);
            giftWindowButton.setBackgroundDrawable(flag);
        }

        int type;
        // With no chosen target the gift goes to the anchor as type 1, and targetUid stays set to
        // anchorUid afterwards. A chosen target is type 2.
        if (targetUid != 0) {
            type = 2;
        } else {
            targetUid = anchorUid;
            type = 1;
        }
        // Without a chosen template the first one is used.
        if (giftTemplateId == 0) {
            giftTemplateId = activity.giftTemplates.get(0).templateId;
        }
        // Pack gifts need enough stock. With packGiftCount 3 and giftCount 5 the toast says the
        // pack is short and nothing is sent.
        if (packGiftCount > 0) {
            if (packGiftCount < giftCount) {
                Utils.showToast(appContext, R.string.toast_text_pack_gift_lacked);
            } else {
                boolean flag = false;
                ArrayList<GiftItem2> mlist = activity.giftMap.get("背包");

                // Scans the pack list for an entry with the same numeric id and a count at least
                // giftCount. If none matches, the label returns to the placeholder.
                for (int i = 0; i < mlist.size(); i++) {
                    if (Integer.parseInt(mlist.get(i).getGiftId()) == giftId
                            && giftCount <= mlist.get(i).getGiftNum()) {
                        flag = true;
                    }
                }
                if (!flag) { //背包中找不到所要送的礼物
                    changeNameText.setText("请选择礼物");
                    changeNameIcon.setVisibility(View.GONE);
                    Utils.showToast(appContext, R.string.toast_text_pack_gift_lacked);
                } else {
                    HashMap<Object, Object> data = new HashMap<Object, Object>();
                    // Counts below 1 are sent as 1.
                    if (giftCount < 1) {
                        data.put("send_num", 1);
                    } else {
                        data.put("send_num", giftCount);
                    }
                    // Category "999" marks the request as a pack gift. The non-pack request below
                    // sends no category.
                    data.put("category", "999");
                    data.put("type", type);
                    data.put("roomid", activity.getRoomId());
                    data.put("fuid", targetUid);
                    data.put("giftid", giftId);
                    data.put("gifttpl_id", giftTemplateId);
                    ServiceRequest gifttask = new ServiceRequest(20006, data);
                    activity.addTask(gifttask, appContext,
                            responseHandler);
                }
            }
        } else {
            // Gifts not taken from the pack are sent without any stock check; the server reply
            // decides success.
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            if (giftCount < 1) {
                data.put("send_num", 1);
            } else {
                data.put("send_num", giftCount);
            }
            data.put("type", type);
            data.put("roomid", activity.getRoomId());
            data.put("fuid", targetUid);
            data.put("giftid", giftId);
            data.put("roomid", activity.getRoomId());
            data.put("gifttpl_id", giftTemplateId);
            ServiceRequest gift_task = new ServiceRequest(20006, data);
            activity.addTask(gift_task, appContext, responseHandler);
        }
    }

    /**
     * 关闭送礼dialog
     */
    public void dismissGiftDialog() {
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
    }

    /**
     * 进入礼物页面
     */
    public void openGiftPack() {
        // Opens GiftPackActivity with this room and the first anchor's uid.
        Intent giftPackIntent = new Intent(activity, GiftPackActivity.class);
        giftPackIntent.putExtra("roomid", activity.getRoomId());
        giftPackIntent.putExtra("anchor_uid", activity.roomInfo.getAnchors().get(0).getUid());
        startActivity(giftPackIntent);
    }

    /**
     * 展示房间管理dialog
     */
    public void showRoomManageDialog() {
        // Room management shares popupDialog with the other bottom panels, so opening it replaces
        // any of them.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        RoomManageDialog manageView = new RoomManageDialog(activity, popupDialog, activity.getRoomId());
        popupDialog.showDialog(activity, manageView.createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the temp file is rotated, saved and uploaded as a photo with duration 0.
        // Any exception on the way is swallowed and nothing is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) {
            try {
                File file = PhotoUtils.saveRotatedPhoto(appContext,
                        new File(Environment.getExternalStorageDirectory(), "/myPhoto/temp").getAbsolutePath(),
                        -1);
                sendMediaMessage(activity.getRoomId(), 1, file.getAbsolutePath(), 0);
            } catch (Exception e) {

            }
        }
        // Gallery result: a missing URI shows a toast. Otherwise the picture's path is resolved,
        // rotated, saved and uploaded as a photo.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(appContext, R.string.network_get_photo_fail);
                return;
            }
            String path = PhotoUtils.getPhotoPath(uri, activity);
            File file = PhotoUtils.saveRotatedPhoto(appContext, path, -1);
            sendMediaMessage(activity.getRoomId(), 1, file.getAbsolutePath(), 0);
        }
        // The base class handles the result after both uploads have been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The activity and app context are captured before super.onCreate, so fields are ready for
        // anything the base class triggers.
        activity = (AudioShowActivity) getActivity();
        appContext = activity.getApplicationContext();
        // The everyone entry must be the first in chatters. Later code reads chatters[0] as the
        // public target and chatters[1] as the anchor.
        BaseUser user = new BaseUser();
        user.setNickname(getString(R.string.input_text_all_people));
        user.setUid(0);
        chatters.add(user);
        imageLoader = ImageLoader.getInstance(appContext);
        myUid = AppPrefs.getUserInfo(appContext).getUserId();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        // Removes the layout listener that setupViews registered, so the destroyed fragment no
        // longer reacts to layout passes.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        // The first pass only records the height. Later passes act only when the height has
        // changed.
        int currentLayoutHeight = rootView.getHeight();
        if (lastLayoutHeight == 0) {
            lastLayoutHeight = currentLayoutHeight;
        } else if (lastLayoutHeight != currentLayoutHeight) {
            // A taller root, or a change while the text field lacks focus, is treated as the
            // keyboard closing, so the bar hides, the target popup closes and the text is dropped.
            // For example, 1100 to 1800 px hides the bar, while 1800 to 1100 px with focus leaves
            // it open.
            if ((lastLayoutHeight <= currentLayoutHeight || !chatEditText.isFocused()) && inputVisible) {
                chatInputLayout.setVisibility(View.GONE);
                if (songPopup != null && songPopup.isShowing()) {
                    songPopup.dismiss();
                }
                chatEditText.setText("");
            }
            lastLayoutHeight = currentLayoutHeight;
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstPosition, int visibleCount, int itemCount) {
        // Loads the next page of the visible tab when the last visible row is the last item. The
        // footer counts as an item, so reaching the footer triggers the load.
        if (scrollState != SCROLL_STATE_IDLE) {
            // For example, firstPosition 10 with 11 visible rows and 21 items gives 10 + 11 - 1 =
            // 20, the last index, so loading starts.
            if (firstPosition + visibleCount - 1 == itemCount - 1) {
                if (refreshMode == 1) {
                    if (clickSongHasMore) {
                        if (!clickSongLoading) {
                            loadClickSongs();
                        }
                    }
                } else if (refreshMode == 2) {
                    if (checkSongHasMore) {
                        if (!checkSongLoading) {
                            loadCheckSongs();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView parent, int scrollState) {
        this.scrollState = scrollState;
    }

    public void openTalentPopup() {
        // userInfo is set in setupViews, so before that this does nothing.
        if (userInfo != null) {
            showTalentPopup(activity, 1, activity.getRoomId(), userInfo.getUserId());
        }
    }

    public void openGiftPopup() {
        // Called from the 200030 reply when the user's status allows the army red packet dialog.
        if (userInfo != null) {
            showGiftPopup(activity, 1, activity.getRoomId(), userInfo.getUserId());
        }
    }

    /**
     * pk记录
     */
    public void showPkRecord() {
        // PK records share popupDialog, so any other bottom panel is dismissed first.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        PkRecordDialog view = new PkRecordDialog(activity, popupDialog, activity.getRoomId());
        popupDialog.showDialog(activity, view.createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
    }

    /**
     * 用户排行榜
     */
    public void showConsumList() {
        // The ranking list also shares popupDialog.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        ConsumListView consumListView = new ConsumListView(activity, activity.getRoomId(), popupDialog);
        popupDialog.showDialog(activity, consumListView.createView(), 1.0f, Gravity.BOTTOM, -1, -2, 0);
    }

    /**
     * 展示点歌dialog
     */
    public void showClickSongDialog() {
        // Closes the gift dialog, then builds a fresh song dialog in popupDialog. Both tabs,
        // adapters and footers are new each time, while the song lists and start indices persist
        // in fields.
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        View view = View.inflate(activity, R.layout.show_clicksong_dialog, null);
        // Starts on the click-song tab, so refresh and scroll loading act on that list.
        refreshMode = 1;
        clickSongListener = new ClickSongClickListener();
        songItemListener = new SongItemClickListener();

        clickSongRefresh = (PullToRefreshView) view.findViewById(R.id.refresh_clicksong);
        checkSongRefresh = (PullToRefreshView) view.findViewById(R.id.refresh_checksong);
        clickSongLayout = (RelativeLayout) view.findViewById(R.id.rl_clicksong);
        checkSongLayout = (RelativeLayout) view.findViewById(R.id.rl_checksong);
        clickSongTab = (TextView) view.findViewById(R.id.tv_click_song);
        checkSongTab = (TextView) view.findViewById(R.id.tv_select_song);
        clickSongInput = (EditText) view.findViewById(R.id.tv_input_song);
        clickSongSendButton = (Button) view.findViewById(R.id.bt_clicksong_send);
        clickSongCloseIcon = (ImageView) view.findViewById(R.id.iv_clicksong_close);
        clickSongList = (ListView) view.findViewById(R.id.lv_clicksong);
        checkSongList = (ListView) view.findViewById(R.id.lv_checksong);


        clickSongSendButton.setOnClickListener(clickSongListener);

        checkSongAdapter = new SongCheckAdapter(appContext);
        checkSongFooter = new LoadMoreFooter(getActivity());
        // Footers are added before setAdapter, which older Android ListView releases require.
        checkSongList.addFooterView(checkSongFooter.createFooter());
        checkSongList.setAdapter(checkSongAdapter);
        checkSongList.setOnScrollListener(this);


        clickSongAdapter = new ClickSongAdapter(activity.getRoomId(), userInfo, songItemListener, appContext);
        clickSongFooter = new LoadMoreFooter(getActivity());
        clickSongList.addFooterView(clickSongFooter.createFooter());
        clickSongList.setAdapter(clickSongAdapter);
        clickSongList.setOnScrollListener(this);


        clickSongRefresh.setOnHeaderRefreshListener(this);
        // Only the click-song tab starts refreshing here. The checked-song tab refreshes when it
        // is selected.
        clickSongRefresh.startRefresh();
        checkSongRefresh.setOnHeaderRefreshListener(this);

        clickSongTab.setOnClickListener(clickSongListener);
        checkSongTab.setOnClickListener(clickSongListener);
        popupDialog.showDialog(activity, view, 1.0f, Gravity.BOTTOM, -1, -2, 0);

        // Captures this dialog in a local, so the close icon closes this one even after
        // popupDialog is reassigned.
        final BaseDialog songDialog = popupDialog;
        clickSongCloseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songDialog.dismiss();
            }
        });
    }

    /**
     * 查询是否已点歌
     */
    public void requestClickSongState() {
        // Reuses request 30001 but sets clickSongRequested, so the reply is read as permission to
        // request a song: isclicksong 1 shows a toast, and anything else opens the song dialog.
        clickSongRequested = true;
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("startindex", checkSongStartIndex);
        data.put("recordnum", pageSize);
        ServiceRequest task = new ServiceRequest(30001, data);
        activity.addTask(task, appContext, responseHandler);
    }

    public void refreshGiftMoney() {
        // Re-reads the money view from the open dialog's content, so the value is right even after
        // moneyText was replaced by another dialog.
        if (giftDialog != null && giftDialog.isShowing()
                && (giftDialogType == 1 || giftDialogType == 3)) {
            moneyText = (TextView) giftDialog.getContentView().findViewById(R.id.tv_show_gift_money);
            moneyText.setText(String.valueOf(activity.roomInfo.getMoney()));
        }
    }

    public void resetTalentPopup() {
        // Lets showTalentPopup build a new controller again.
        this.talentPopupAvailable = true;
    }

    public void resetGiftPopup() {
        this.giftPopupAvailable = true;
    }

    private void handleEmojiResponse(HashMap<Object, Object> msgMap) {
        // Successful replies append the server's emoji tiers after the default entry. Any other
        // status shows the server message.
        if (msgMap != null) {
            int statue = (Integer) msgMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) msgMap.get(ApiEndpoints.messageKey);
            if (statue == ApiEndpoints.successCode) {
                if (msgMap.get("emojiBean") != null) {
                    emojiList.addAll((ArrayList<ActivityInfo>) msgMap.get("emojiBean"));
                }

            } else {
                Utils.showToast(appContext, message);
            }
        }
    }

    private void handleMassResponse(HashMap<Object, Object> resultMap) {
        // Status 0 confirms the mass send and closes its dialog. Other codes show the server
        // message and leave the dialog open for another try.
        Utils.dismissProgressDialog(activity);
        if (resultMap != null) {
            int statusCode = (Integer) resultMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) resultMap.get(ApiEndpoints.messageKey);
            if (statusCode == 0) {
                Utils.showToast(activity, getResources().getString(R.string.army_start_assemble));
                if (massDialog != null && massDialog.isShowing()) {
                    massDialog.dismiss();
                }
            } else {
                Utils.showToast(activity, message);
            }
        }
    }

    private void showPropListDialog(LinkedHashMap<String, ArrayList<PropItem>> gifts, int index) {
        // Replaces whatever popupDialog shows with a ShowWardDialog for the given props and index,
        // and hands it responseHandler.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new BaseDialog();
        ShowWardDialog wardView = new ShowWardDialog(activity, popupDialog, responseHandler, index, gifts);
        popupDialog.showDialog(activity, wardView.createView(), 1.0f, Gravity.BOTTOM, -2, -2, 0);
    }

    private void handleResponse(Object... objects) {
        // Every reply first dismisses the progress dialog and unregisters the activity, even when
        // it carries no result map.
        Utils.dismissProgressDialog(activity);
        RequestDispatcher.unregisterActivity(activity);
        int what = (Integer) objects[0];
        HashMap<Object, Object> results = (HashMap<Object, Object>) objects[1];
        // A null result map ends handling after that cleanup.
        if (results != null) {
            int statusCode = (Integer) results.get(ApiEndpoints.statusCodeKey);
            String message = (String) results.get(ApiEndpoints.messageKey);
            switch (what) {
                // Prop purchase: success clears the cached prop list and updates room money only
                // when the reply money is non-zero. -300 or -310 offer the recharge page.
                case 10085:
                    if (statusCode == 0) {
                        propMap = null;
                        int anchorMoney = (Integer) results.get("money");
                        if (anchorMoney != 0) {
                            activity.roomInfo.setMoney(anchorMoney);
                        }
                        Utils.showToast(appContext, message);
                    } else if (statusCode == -300 || statusCode == -310) {
                        showGiftAlert(message);
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Photo uploads become type 106 subtype 2 messages with both image URLs, and voice
                // uploads become subtype 3 with the audio URL.
                case 20002:
                    if (statusCode == 0) {
                        if (messageSubtype == 1) {
                            thumbUrl = (String) results.get("thumburl");
                            bigUrl = (String) results.get("bigurl");
                            sendChatMessage(106, 2);
                        } else if (messageSubtype == 2) {
                            audioUrl = (String) results.get("audiourl");
                            sendChatMessage(106, 3);
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                case 20004:
                    // Reads the action value from the reply map. 12, 13, 14 and 53 are paid chat
                    // actions, and 33 is the pack refresh.
                    switch ((Integer) results.get("action")) {
                        case 12:
                        case 13:
                        case 14:
                        case 53:
                            // Success resets the target to everyone, clears the text, stores the
                            // new money and closes the input bar.
                            if (statusCode == 0) {
                                targetUid = 0;
                                changePersonText.setText(R.string.input_text_all_people);
                                chatEditText.setText("");
                                int money = (Integer) results.get("money");
                                activity.roomInfo.setMoney(money);
                                hideInput();
                                Utils.showToast(appContext, message);
                            } else if (statusCode == -4001) {
                                showActionDialog(message, 12);
                            } else if (statusCode == -4002) {
                                showActionDialog(message, 13);
                            } else if (statusCode == -4101) {
                                showActionDialog(message, 14);
                            } else if (statusCode == -4102 || statusCode == -4103) {
                                showActionDialog(message, 53);
                            } else if (statusCode == -300 || statusCode == -310) {
                                showGiftAlert(message);
                            } else {
                                Utils.showToast(appContext, message);
                            }
                            break;
                        // Pack refresh reply: the pack entry of giftMap is replaced, and if the
                        // pack tab is showing, its pager is rebuilt in place.
                        case 33:
                            if (statusCode == 0) {
                                latestGiftMap = (LinkedHashMap<String, ArrayList<GiftItem2>>) results.get("gift_list");
                                // The pack entry is replaced only when giftMap already has one.
                                // remove followed by put creates a new map entry, which
                                // GiftTabClickListener accounts for.
                                if (activity.giftMap != null
                                        && activity.giftMap.containsKey("背包")) {
                                    activity.giftMap.remove("背包");
                                    activity.giftMap.put("背包", latestGiftMap.get("背包"));
                                }
                                if (packTabSelected) {
                                    packGiftFound = false;
                                    // Marks the previously selected pack gift with count 1 and
                                    // remembers its page. A gift at index 17 sits on page 17 / 8 =
                                    // 2.
                                    if (selectedPackGift != -1) {
                                        for (int i = 0; i < activity.giftMap.get("背包").size(); i++) {
                                            if (activity.giftMap.get("背包").get(i).getGiftId().equals(selectedPackGiftId)) {
                                                packGiftFound = true;
                                                activity.giftMap.get("背包").get(i).setCount(1);
                                                packPageIndex = i / 8;
                                            }
                                        }
                                    }
                                    // Rebuilds the pack pager and dots, then jumps to the saved
                                    // page, or to page 0 when the gift is gone.
                                    if (giftPager != null) {
                                        giftAdapter = new GiftPagerAdapter(appContext,
                                                activity.giftMap.get("背包"), "背包", this, previousTabKey);
                                        giftPager.setAdapter(giftAdapter);
                                        giftTabRadios.removeAllViews();
                                        int packCount = activity.giftMap.get("背包").size();
                                        int packPages;
                                        if (packCount % 8 == 0) {
                                            packPages = packCount / 8;
                                        } else {
                                            packPages = packCount / 8 + 1;
                                        }

                                        if (packGiftFound) {
                                            buildPackDots(packPages, packPageIndex);
                                            giftPager.setCurrentItem(packPageIndex);
                                        } else {
                                            buildPackDots(packPages, 0);
                                            giftPager.setCurrentItem(0);
                                        }
                                        giftPager.setOffscreenPageLimit(packPages);
                                    }

                                }
                                // A type 1 dialog that is already open makes this a no-op, so the
                                // in-place update above is what the user sees. Otherwise a new
                                // dialog opens for the target.
                                showGiftDialog(targetUid, 1, true);
                                activity.chatFragment.toggleGiftPanel(false);
                            } else {
                                Utils.showToast(appContext, message);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Gift sent: room money and the dialog's money label update only for non-zero
                // money. A pack gift triggers a pack refresh so the counts drop.
                case 20006:
                    if (statusCode == 0) {
                        int anchorMoney = (Integer) results.get("money");
                        if (anchorMoney != 0) {
                            activity.roomInfo.setMoney(anchorMoney);
                            if (moneyText != null) {
                                moneyText.setText(String.valueOf(anchorMoney));
                            }
                        }

                        // The refresh reply calls showGiftDialog, which changes nothing while this
                        // type 1 dialog is open.
                        if (packTabSelected) {
                            requestPackGifts();
                        }
                    } else if (statusCode == -300 || statusCode == -310) {
                        showGiftAlert(message);
                    } else if (statusCode == -301) {
                        showOpenDialog(message);
                    } else if (statusCode == -302) {
                        showNoticeDialog(message);
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Prop list reply: propType picks the index for showPropListDialog. An empty list
                // or an unknown propType shows nothing.
                case 20007:
                    if (statusCode == 0) {
                        propMap = (LinkedHashMap<String, ArrayList<PropItem>>) results.get("prop_list");

                        if (propMap != null && propMap.size() > 0) {
                            if (propType == 1) {
                                showPropListDialog(propMap, 1);
                            } else if (propType == 2) {
                                showPropListDialog(propMap, 3);
                            } else if (propType == 3) {
                                showPropListDialog(propMap, 16);
                            }
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Click-song page reply. With pageSize 20, a first page of 20 keeps paging on and
                // moves the index to 20; a next page of 7 ends paging at 27 and sets the footer
                // state to 2.
                case 30000:
                    if (statusCode == 0) {
                        clickSongLoading = false;
                        clickSongRefresh.resetHeader();
                        ArrayList<Song> list = (ArrayList<Song>) results.get("songlist");
                        clickSongPrice = (Integer) results.get("pointCoin");

                        // Start index 0 means a refresh, so the old list is cleared before the
                        // first page is added.
                        if (clickSongStartIndex == 0) {

                            clickSongs.clear();

                        }
                        if (list != null && !list.isEmpty()) {
                            clickSongs.addAll(list);
                            if (list.size() < pageSize) {
                                clickSongHasMore = false;
                            } else {
                                clickSongHasMore = true;
                            }
                            clickSongStartIndex += list.size();
                        } else {
                            clickSongHasMore = false;
                        }
                        if (clickSongHasMore) {
                            clickSongFooter.setState(0);
                        } else {
                            clickSongFooter.setState(2);
                        }
                        clickSongAdapter.setSongs(clickSongs);
                        clickSongAdapter.notifyDataSetChanged();
                    } else {
                        clickSongLoading = false;
                        clickSongRefresh.resetHeader();
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Request 30001 serves two callers, told apart by clickSongRequested: the
                // song-request check from requestClickSongState, or a page of checked songs.
                case 30001:
                    if (statusCode == 0) {
                        if (clickSongRequested) {
                            // A missing isclicksong key counts as -1, so the dialog opens.
                            int status = results.containsKey("isclicksong") ? (Integer) results.get("isclicksong")
                                    : -1;
                            if (status == 1) {//1:已经点过歌
                                Utils.showToast(appContext, R.string.toast_text_cannot_song);
                            } else {
                                showClickSongDialog();
                            }
                        } else {
                            checkSongLoading = false;
                            checkSongRefresh.resetHeader();
                            ArrayList<PointSong> list = (ArrayList<PointSong>) results.get("pointSongList");
                            if (checkSongStartIndex == 0) {
                                checkSongs.clear();
                            }
                            if (list != null && !list.isEmpty()) {
                                checkSongs.addAll(list);
                                if (list.size() < pageSize) {
                                    checkSongHasMore = false;
                                } else {
                                    checkSongHasMore = true;
                                }
                                checkSongStartIndex += list.size();
                            } else {
                                checkSongHasMore = false;
                            }
                            if (checkSongHasMore) {
                                checkSongFooter.setState(0);
                            } else {
                                checkSongFooter.setState(2);
                            }
                            checkSongAdapter.setSongs(checkSongs);
                            checkSongAdapter.notifyDataSetChanged();
                        }
                        // The flag is cleared only on success, after either use.
                        clickSongRequested = false;
                    } else {
                        checkSongLoading = false;
                        if (checkSongRefresh != null) {
                            checkSongRefresh.resetHeader();
                        }
                        Utils.showToast(appContext, message);
                    }
                    break;
                // A successful song request clears the typed name and takes room money from
                // newMoney. This covers requests sent by name and by song id.
                case 30002:
                    if (statusCode == 0) {
                        Utils.showToast(appContext, R.string.toast_text_song_succeed);
                        clickSongInput.setText("");
                        int money = (Integer) results.get("newMoney");
                        activity.roomInfo.setMoney(money);
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // Clears the pending flag first, then stores the join state, group and role that
                // armyAction needs.
                case 200029:
                    armyRequesting = false;
                    if (statusCode == 0) {
                        armyJoined = (Integer) results.get("isJoin");
                        armyGroupId = (Integer) results.get("armyGroupId");
                        armyRole = (Integer) results.get("role");
                        // armyAction 1 opens the join page for non-members (isJoin 0) and the
                        // member page, with the group id, for members (isJoin 1).
                        if (armyAction == 1) {
                            if (armyJoined == 0) {
                                Intent intent = new Intent(activity,
                                        JoinTeamGroupActivity.class);
                                activity.startActivity(intent);
                            } else if (armyJoined == 1) {
                                Intent intent = new Intent(activity,
                                        TeamPersonActivity.class);
                                intent.putExtra("jid", armyGroupId);
                                activity.startActivity(intent);
                            }
                        } else if (armyAction == 2) {
                            // armyAction 2 opens the mass dialog for roles 1 and 2. Role 0 gets a
                            // no-permission toast.
                            if (armyRole == 2 || armyRole == 1) {
                                showMassDialog();
                            } else if (armyRole == 0) {
                                Utils.showToast(appContext, getString(R.string.no_jurisdiction));
                            }
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                // userStatus 0 shows the reply's message text. Any other value opens the army red
                // packet dialog.
                case 200030:
                    if (statusCode == 0) {
                        int userStatus = (Integer) results.get("userStatus");
                        String msg = (String) results.get("message");
                        if (userStatus == 0) {
                            Utils.showToast(appContext, msg);
                        } else {
                            openGiftPopup();
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void usePropRequest(PropItem item) {
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("uid", myUid);
        // Subcategory 0 applies the prop to oneself and 1 to the anchor. Other subcategories send
        // no fuid.
        if (item.subcategory == 0) {
            data.put("fuid", myUid); //给自己使用
        } else if (item.subcategory == 1) {
            data.put("fuid", anchorUid);
        }
        // A non-empty remain makes this a renewal (type 2) with the renew product id. Otherwise it
        // is a purchase (type 1) with the admin product id.
        if (!"".equals(item.remain)) {
            data.put("type", 2);
            data.put("admin_pid", item.renewPid);
        } else {
            data.put("type", 1);
            data.put("admin_pid", item.adminPid);
        }

        data.put("used", 2);
        data.put("roomid", activity.getRoomId());
        ServiceRequest task = new ServiceRequest(10085, data);
        activity.addTask(task, appContext, responseHandler);
    }

    private void showGiftAlert(String message) {
        // Used for the -300 and -310 codes. The positive button opens the products page for this
        // room, the negative one just closes.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.get_money_free,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (!Utils.isFastDoubleClick()) {
                                    Intent intent = new Intent(activity,
                                            ProductsActivity.class);
                                    intent.putExtra("roomid", activity.getRoomId());
                                    startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(R.string.negative, null).show();
    }

    private void showActionDialog(String message, final int action) {
        final BaseDialog dialog_home = new BaseDialog();
        View root = View.inflate(appContext, R.layout.action_dialog, null);
        CheckBox cb = (CheckBox) root.findViewById(R.id.cb);
        // Ticking the box stores the alert preference for this action. The send button later reads
        // it through AppPrefs.isShowAlert to choose the flag it sends.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.saveShowAlert(isChecked, action);
            }
        });
        // Resends the same paid action with flag 1: 14 as a free-gift trumpet, 13 as private chat,
        // and 53 as a count gift.
        root.findViewById(R.id.bt_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    dialog_home.cancel();
                    if (action == 14) {
                        sendGiftFree(1);
                    } else if (action == 13) {
                        sendPrivateGift(1);
                    } else if (action == 53) {
                        sendGiftCount(1);
                    }
                }
            }
        });
        TextView text = ((TextView) root.findViewById(R.id.tv_content));
        text.setText(message);
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_home.cancel();
            }
        });
        dialog_home.showDialog(activity, root, 1.0f, Gravity.CENTER);
    }

    private void showNoticeDialog(String message) {
        // A plain notice with one confirm button, used for the -302 gift code.
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_notice)
                .setMessage(message).setNegativeButton(R.string.dialog_button_confirm, null).show();
    }

    private void showLengthNoticeDialog(String message) {
        // Same layout as showNoticeDialog; it shows the room's trumpet length tip.
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_notice)
                .setMessage(message).setNegativeButton(R.string.dialog_button_confirm, null).show();
    }

    private void sendChatMessage(final int id, int subtype) {
        // Builds the JSON from the current input and target before anything is reset, then clears
        // the bar and sends the IQ 200 ms later.
        final JSONObject content = new JSONObject();
        switch (id) {

            // Type 105 carries only the sender and room.
            case 105:
                try {
                    content.put("type", 105).put("roomid", activity.getRoomId())
                            .put("uid", userInfo.getUserId()).put("nickname", userInfo.getNickname())
                            .put("avatar", userInfo.getAvatar());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 106:
                try {
                    if (subtype == 1) {
                        content.put("type", 106).put("uid", userInfo.getUserId())
                                .put("roomid", activity.getRoomId()).put("subtype", subtype)
                                .put("message", chatEditText.getText().toString());
                        // Text messages in voice rooms get recipient fields only when a target is
                        // set. A broadcast target of -1 is also included here.
                        if (targetUid != 0) {
                            content.put("to_nickname", targetNickname).put("to_uid", targetUid);
                        }
                    } else if (subtype == 2) {
                        content.put("type", 106).put("uid", userInfo.getUserId())
                                .put("roomid", activity.getRoomId()).put("subtype", subtype)
                                .put("thumburl", thumbUrl).put("bigurl", bigUrl);
                    } else if (subtype == 3) {
                        content.put("type", 106).put("uid", userInfo.getUserId())
                                .put("roomid", activity.getRoomId()).put("subtype", subtype)
                                .put("audiourl", audioUrl).put("duration", talentDuration);
                    }
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
                break;
            case 107:

                try {
                    if (subtype == 1) {
                        content.put("type", 107).put("subtype", 1)
                                .put("from_uid", userInfo.getUserId()).put("roomid", activity.getRoomId())
                                .put("from_avatar", userInfo.getAvatar()).put("from_nickname", userInfo.getNickname())
                                .put("text", chatEditText.getText().toString());
                    } else if (subtype == 2) {
                        content.put("type", 107).put("subtype", 2)
                                .put("from_uid", userInfo.getUserId()).put("roomid", activity.getRoomId())
                                .put("from_avatar", userInfo.getAvatar()).put("from_nickname", userInfo.getNickname())
                                .put("text", chatEditText.getText().toString())
                                .put("to_uid", targetUid).put("to_nickname", targetNickname);
                    }
                    // Records the sent text for the repeat-send check before the field is cleared
                    // below.
                    lastSentText = chatEditText.getText().toString();
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Resets to public chat after each send: input closed, target everyone and the field
        // cleared. Code reading these later sees the reset values.
        hideInput();
        targetUid = 0;
        changePersonText.setText(getString(R.string.input_text_all_people));
        chatEditText.setText("");

        // On a zero status for a type 106 message, the server's msgid is added and the message is
        // shown locally on the stage. Type 107 messages are not added here.
        final ShowIq b = new ShowIq(content.toString()) {

            @Override
            public void onResponse(JSONObject response) {

                if (response != null && response.optJSONObject("status") != null
                        && response.optJSONObject("status").optInt("statuscode") == 0
                        && content.optInt("type") == 106) {
                    try {
                        content.put("msgid", response.optInt("msgid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        // Skips the local echo when the activity is gone or finishing.
                        activity.stageFragment.addChatMessage(ChatMessage.parse(content));
                    }
                }

            }
        };
        // Sets the activity's countdownPaused flag before the delayed send.
        activity.countdownPaused = true;
        // The IQ goes out 200 ms later, and only if a connection exists at that moment.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (activity != null && activity.getConnection() != null) {
                    activity.getConnection().sendIQ(b);
                }
            }
        }, 200);

    }

    /**
     * 送礼失败提示，开启dialog
     */
    private void showOpenDialog(String message) {
        // Used for the -301 gift code. The open button runs handleToolbarAction(3, 0), which
        // fetches props and shows them with index 16 and tab 0.
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_notice)
                .setMessage(message)
                .setNegativeButton(R.string.dialog_button_text_open, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.isFastDoubleClick()) {
                            handleToolbarAction(3, 0);
                        }
                    }
                }).setPositiveButton(R.string.dialog_button_text_open_negative, null).show();
    }

    /**
     * 显示背包页小圆点并选中指定页
     *
     * @param size
     * @param selected
     */
    private void buildPackDots(int size, int selected) {
        // Adds one dot per page only for two or more pages and checks the given page. The caller
        // must empty giftTabRadios first, as the pack refresh branch does.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                RadioButton dot = new RadioButton(appContext);
                dot.setButtonDrawable(new BitmapDrawable());
                dot.setBackgroundResource(R.drawable.show_gift_radio);
                // All dots share one LayoutParams object, 5 dp square with a 10 dp left margin,
                // created here if setupViews has not made it.
                if (radioParams == null) {
                    radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5.0f), DensityUtils.dip2px(appContext, 5.0f));
                    radioParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
                }
                dot.setLayoutParams(radioParams);
                giftTabRadios.addView(dot);
            }
            ((RadioButton) giftTabRadios.getChildAt(selected)).setChecked(true);
        }
    }

    /**
     * 显示表情页小圆点
     *
     * @param size 默认多少页
     */
    private void buildEmojiDots(int size) {
        // Callers empty emojiRadioGroup before calling. The first dot is checked to match page 0.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                RadioButton dot = new RadioButton(appContext);
                dot.setButtonDrawable(new BitmapDrawable());
                dot.setBackgroundResource(R.drawable.show_gift_radio);
                if (radioParams == null) {
                    radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5.0f), DensityUtils.dip2px(appContext, 5.0f));
                    radioParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
                }
                dot.setLayoutParams(radioParams);
                emojiRadioGroup.addView(dot);
            }
            ((RadioButton) emojiRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 显示小圆点
     *
     * @param size
     */
    private void buildGiftDots(int size) {
        // Gift and prop dots go into giftTabRadios. Callers clear it first, so dots do not pile up
        // across tab switches.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                RadioButton dot = new RadioButton(appContext);
                dot.setButtonDrawable(new BitmapDrawable());
                dot.setBackgroundResource(R.drawable.show_gift_radio);
                if (radioParams == null) {
                    radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5.0f), DensityUtils.dip2px(appContext, 5.0f));
                    radioParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
                }
                dot.setLayoutParams(radioParams);
                giftTabRadios.addView(dot);
            }
            ((RadioButton) giftTabRadios.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 显示礼物个数窗口小点
     *
     * @param size
     */
    private void buildGiftCountDots(int size) {
        // Unlike the other dot builders, this one clears its own group, because the count panel is
        // rebuilt on every opening.
        giftPageRadios.removeAllViews();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                RadioButton dot = new RadioButton(appContext);
                dot.setButtonDrawable(new BitmapDrawable());
                dot.setBackgroundResource(R.drawable.show_gift_radio);
                if (radioParams == null) {
                    radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5.0f), DensityUtils.dip2px(appContext, 5.0f));
                    radioParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
                }
                dot.setLayoutParams(radioParams);
                giftPageRadios.addView(dot);
            }
            ((RadioButton) giftPageRadios.getChildAt(0)).setChecked(true);
        }
    }

    private void decrementTalentCountdown(int progress) {
        // Subtracts one per call; the progress value passed in plays no part.
        talentCountdown--;
    }

    private void sendClickSongRequest(int songId) {
        // Requests a listed song by id under 30002, the same code used for requests by name.
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("uid", userInfo.getUserId());
        data.put("nickname", userInfo.getNickname());
        data.put("songId", songId);
        ServiceRequest task = new ServiceRequest(30002, data);
        activity.addTask(task, appContext, responseHandler);
    }

    private void sendGiftFree(int tip) {
        // Trumpet message as action 14 to the anchor. The flag comes from the send button or from
        // the action dialog.
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("fuid", anchorUid);
        data.put("action", 14);
        // An empty field keeps the previous note.
        if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
            noteText = chatEditText.getText().toString();
        }
        data.put("note", noteText);
        data.put("flag", tip);
        ServiceRequest task = new ServiceRequest(20004, data);
        activity.addTask(task, appContext, responseHandler);
    }

    private void sendGiftCount(int flag) {
        // Broadcast message as action 53 to the anchor, with the same note handling as
        // sendGiftFree.
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("fuid", anchorUid);
        data.put("action", 53);
        if (!TextUtils.isEmpty(chatEditText.getText().toString())) {
            noteText = chatEditText.getText().toString();
        }
        data.put("note", noteText);
        data.put("flag", flag);
        ServiceRequest task = new ServiceRequest(20004, data);
        activity.addTask(task, appContext, responseHandler);
    }

    private void sendPrivateGift(int tip) {
        // Private message as action 13. Without a target it goes to the anchor, and targetUid
        // stays set to the anchor. The note is the text captured by the send button.
        if (targetUid == 0) {
            targetUid = anchorUid;
        }
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("roomid", activity.getRoomId());
        data.put("fuid", targetUid);
        data.put("action", 13);
        data.put("note", currentText);
        data.put("flag", tip);
        ServiceRequest task = new ServiceRequest(20004, data);
        activity.addTask(task, appContext, responseHandler);
    }

    private void initEmojiList() {
        // Seeds the list with one default entry of count 1 and zero thresholds. It is always the
        // first emoji tab and never blocks text in checkChatRules.
        emojiList = new ArrayList<ActivityInfo>();
        ActivityInfo item = new ActivityInfo();
        item.setCount(1);
        item.setRank(0);
        item.setTitle("");
        item.setIcon("");
        item.setQuota(0);
        item.setPrice(0);
        emojiList.add(item);
    }

    private void loadEmojiConfig() {

        // Fetches emoji tiers over HTTP; handleEmojiResponse appends them when the reply arrives.
        // A panel opened before then shows only the default tab.
        RequestParams params = new RequestParams();
        String url = BaseRequest.encodeRequest("serv_getemoji_shall.php", 0);
        EmojiParser emoji_parser = new EmojiParser();
        BaseRequest httpReq = new BaseRequest(url, params, emoji_parser, getBaseActivity());
        httpReq.executeDefault(new ResultListener() {

            @Override
            public void onComplete(BaseRequest request, Object result) {
                HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                handleEmojiResponse(resultMap);
            }
        });
    }

    private void showChatReplyPanel(LinearLayout emojiPanel, int mode) {
        // Loads the stored quick replies for the mode: 2 in voice rooms and 3 otherwise, as chosen
        // by the shortcut tile. They are shown in a list inside the emoji panel.
        emojiPanelOpen = false;
        //快捷回应
        chatReplies = giftModel.queryResources(mode);
        chatReplyLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.chat_list, null);
        ListView chatReplyListView = (ListView) chatReplyLayout.findViewById(R.id.lv_chat_reply);
        ReplyAdapter replyAdapter = new ReplyAdapter(activity, chatReplies);
        chatReplyListView.setAdapter(replyAdapter);
        replyAdapter.notifyDataSetChanged();
        emojiPanel.addView(chatReplyLayout);

        chatReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView replyText = (TextView) view.findViewById(R.id.tv_chat_reply_item);
                // Tapping a reply puts it in the input and sends it as public chat. Voice rooms
                // send type 106. Other rooms apply the same rate, repeat and length limits as the
                // send button, without its trumpet, private or broadcast branches.
                chatEditText.setText(replyText.getText().toString());
                if (!checkChatRules()) {
                    return;
                }
                if (chatMode == 2) {
                    sendChatMessage(106, 1);
                } else {
                    LoginInfoStore loginInfoStore = LoginInfoStore.getInstance();
                    // Only users at or below the wealth threshold are limited. Higher grades send
                    // immediately and never update lastSendTime.
                    if (loginInfoStore.getUserGrade() <= loginInfoStore.getMinWealthCredit()) {
                        if (System.currentTimeMillis() - lastSendTime > loginInfoStore.getMinSendMsgInterval()) {//发文本
                            if (!lastSentText.equals(chatEditText.getText().toString())) {
                                if (chatEditText.getText().toString().length() <= loginInfoStore.getMaxMsgLength()) {
                                    lastSendTime = System.currentTimeMillis();
                                    sendChatMessage(107, 1);
                                } else {
                                    Toast.makeText(appContext, loginInfoStore.getMsgToLongAlertMessage(), Toast.LENGTH_SHORT).show();
                                    hideInput();
                                    chatEditText.setText("");
                                }
                            } else {
                                Toast.makeText(appContext, loginInfoStore.getRepeatSendMsgAlertMessage(), Toast.LENGTH_SHORT).show();
                                hideInput();
                                chatEditText.setText("");
                            }
                        } else {
                            Toast.makeText(appContext, loginInfoStore.getMinSendMsgAlertMessage(),
                                    Toast.LENGTH_SHORT).show();
                            hideInput();
                            chatEditText.setText("");
                        }
                    } else {
                        sendChatMessage(107, 1);
                    }
                }
            }
        });
    }

    /**
     * 展示表情面板
     *
     * @param emojiPanel
     */
    private void showEmojiPanel(LinearLayout emojiPanel) {
        // Marks the panel as holding emoji, so the next face tap closes it.
        LinearLayout.LayoutParams params = null;
        emojiPanelOpen = true;
        RelativeLayout emojiBodyLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.show_emoji_dialog, null);
        emojiTabLayout = (LinearLayout) emojiBodyLayout.findViewById(R.id.ll_show_emoji_addtab);
        emojiPager = (ViewPager) emojiBodyLayout.findViewById(R.id.vp_show_emoji_scroll);
        emojiRadioGroup = (RadioGroup) emojiBodyLayout.findViewById(R.id.emoji_radioGroup);
        EmojiTabClickListener vd = new EmojiTabClickListener();

        emojiRadioGroup.removeAllViews();

        ImageView tmpImage;
        ScreenInfo.init(activity);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l.gravity = Gravity.CENTER_VERTICAL;
        l.width = ScreenInfo.screenWidth / 6;
        emojiPager.getLayoutParams().height = DensityUtils.dip2px(appContext, 170.0f);
        if (emojiList != null) {
            for (int i = 0; i < emojiList.size(); i++) {
                ActivityInfo one = emojiList.get(i);
                tmpImage = new ImageView(activity);
                if (one.getCount() == 1) {
                    tmpImage.setImageResource(R.drawable.default_emoji);
                } else {

                    imageLoader.displayImage(one.getIcon(), tmpImage);
                }
                tmpImage.setTag(one);
                tmpImage.setOnClickListener(vd);
                // Each tab icon is followed by a 0.5 dp divider, so icons sit at even child
                // indexes. EmojiTabClickListener relies on this when it clears highlights.
                emojiTabLayout.addView(tmpImage, l);

                if (params == null) {
                    params = new LinearLayout.LayoutParams(DensityUtils.dip2px(appContext, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
                }
                ImageView bg = new ImageView(activity);
                bg.setBackgroundResource(R.color.GrayColor);
                bg.setTag(1);
                bg.setLayoutParams(params);
                emojiTabLayout.addView(bg);
            }
            ImageView gifLogo = (ImageView) emojiTabLayout.getChildAt(0);
            gifLogo.setBackgroundResource(R.color.GrayColor);
            ActivityInfo info = (ActivityInfo) gifLogo.getTag();
            // The default set uses the first 63 emoji, 28 per page: 63 / 28 gives 2 pages with 7
            // left over, so 3 pages. getEmojiList must return at least 63 items.
            List<StatusResult> res = Utils.getEmojiList(activity, true).subList(0, 63);
            if (res.size() % 28 == 0) {
                pageCount = (res.size() / 28);
            } else {
                pageCount = (res.size() / 28 + 1);
            }
            buildEmojiDots(pageCount);
            emojiPager.setOnPageChangeListener(new EmojiPageChangeListener());
            emojiPager.setAdapter(new EmojiPagerAdapter(appContext, res, info, this));

        }
        emojiPanel.addView(emojiBodyLayout);
    }

    /**
     * 切换表情系列
     */
    class EmojiTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                // Clears the highlight of every icon at an even index, skipping the dividers,
                // before highlighting the tapped tab.
                int i = 0;
                while (i < emojiTabLayout.getChildCount()) {
                    if (i % 2 == 0) {
                        emojiTabLayout.getChildAt(i).setBackgroundDrawable(null);
                    }
                    i += 1;
                }
                ActivityInfo one = (ActivityInfo) v.getTag();
                emojiRadioGroup.removeAllViews();
                v.setBackgroundResource(R.color.GrayColor);
                // Count 1 is the default set, paged at 28 per page through EmojiPagerAdapter.
                // Other tiers use their own items in SpecialEmojiPagerAdapter.
                if (one.getCount() == 1) {

                    List<StatusResult> res = Utils.getEmojiList(activity, true).subList(0, 63);
                    if (res.size() % 28 == 0) {
                        pageCount = (res.size() / 28);
                    } else {
                        pageCount = (res.size() / 28 + 1);
                    }
                    buildEmojiDots(pageCount);
                    emojiPager.setOnPageChangeListener(new EmojiPageChangeListener());
                    emojiPager.setAdapter(new EmojiPagerAdapter(appContext, res, one, ShowChatFragment.this));
                } else {
                    ArrayList<NameValue> res = one.getItems();
                    // Special emoji show nine per page: 20 items give 3 pages.
                    if (res.size() % 9 == 0) {
                        pageCount = (res.size() / 9);
                    } else {
                        pageCount = (res.size() / 9 + 1);
                    }
                    buildEmojiDots(pageCount);
                    emojiPager.setOnPageChangeListener(new EmojiPageChangeListener());
                    emojiPager.setAdapter(new SpecialEmojiPagerAdapter(appContext, res, one, ShowChatFragment.this));
                }

            }
        }
    }

    class ClickSongClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The two tabs switch refreshMode and swap the visible list and tab styles. Selecting
            // the checked-song tab also starts its refresh.
            switch (v.getId()) {
                case R.id.tv_click_song:
                    refreshMode = 1;
                    clickSongLayout.setVisibility(View.VISIBLE);
                    checkSongLayout.setVisibility(View.GONE);
                    clickSongTab.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    clickSongTab.setTextColor(Color.parseColor("#000000"));
                    checkSongTab.setBackgroundDrawable(null);
                    checkSongTab.setTextColor(Color.parseColor("#ae9381"));
                    break;
                case R.id.tv_select_song:
                    refreshMode = 2;
                    checkSongLayout.setVisibility(View.VISIBLE);
                    clickSongLayout.setVisibility(View.GONE);
                    checkSongTab.setBackgroundResource(R.drawable.icon_gift_tab_background);
                    checkSongTab.setTextColor(Color.parseColor("#000000"));
                    clickSongTab.setBackgroundDrawable(null);
                    clickSongTab.setTextColor(Color.parseColor("#ae9381"));
                    checkSongRefresh.startRefresh();
                    break;
                case R.id.bt_clicksong_send:
                    clickSongText = clickSongInput.getText().toString();
                    // Requires a non-empty name and enough money for clickSongPrice. Confirming
                    // calls sendClickSong. Too little money offers the products page.
                    if (clickSongText != null && !"".equals(clickSongText)) {

                        if (activity.roomInfo.getMoney() >= clickSongPrice) {
                            new AlertDialog.Builder(activity).setMessage(String.format(getString(R.string.dialog_text_ask_click_song), clickSongPrice))
                                    .setNegativeButton(R.string.negative, null)
                                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendClickSong();
                                        }
                                    }).show();
                        } else {
                            new AlertDialog.Builder(activity).setMessage(R.string.dialog_text_gold_low)
                                    .setNegativeButton(R.string.negative, null)
                                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, ProductsActivity.class);
                                            intent.putExtra("roomid", activity.getRoomId());
                                            activity.startActivity(intent);
                                        }
                                    }).show();
                        }
                    } else {
                        Utils.showToast(appContext, R.string.toast_text_please_input_song_name);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    class SongItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The song id comes from the view's tag when set, and from its view id otherwise.
            final int songId = v.getTag() == null ? v.getId() : (Integer) (v.getTag());
            if (activity.roomInfo.getMoney() >= clickSongPrice) {
                new AlertDialog.Builder(activity).setMessage(String.format(getString(R.string.dialog_text_ask_click_song), clickSongPrice))
                        .setNegativeButton(R.string.negative, null).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendClickSongRequest(songId);
                    }
                }).show();
            } else {
                new AlertDialog.Builder(activity).setMessage(R.string.dialog_text_gold_low)
                        .setNegativeButton(R.string.negative, null)
                        .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, ProductsActivity.class);
                                intent.putExtra("roomid", activity.getRoomId());
                                activity.startActivity(intent);
                            }
                        }).show();
            }
        }
    }

    class ChatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Double taps are ignored for every view this listener serves.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.iv_mass_close:
                        if (massDialog != null && massDialog.isShowing()) {
                            massDialog.dismiss();
                        }
                        break;
                    case R.id.btn_send_mass:
                        sendMass();
                        break;
                    case R.id.btn_chat_add:
                        // Toggles the add panel, and always closes the emoji panel and keyboard
                        // first.
                        inputVisible = false;
                        emojiPanelLayout.removeAllViews();
                        inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
                        emojiPanelLayout.setVisibility(View.GONE);
                        if (addPanelHidden) {
                            addPanelHidden = false;
                            addPanelLayout.setVisibility(View.VISIBLE);
                            addButton.setBackgroundResource(R.drawable.add_chat_gone);
                        } else {
                            addPanelHidden = true;
                            addPanelLayout.setVisibility(View.GONE);
                            addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        }
                        break;
                    case R.id.et_chat_context:

                        // Tapping the text field returns to typing: panels close, the face and add
                        // buttons reset, and the keyboard opens.
                        inputVisible = true;
                        emojiPanelLayout.removeAllViews();
                        emojiPanelLayout.setVisibility(View.GONE);

                        addPanelLayout.setVisibility(View.GONE);
                        chatEditText.setFocusable(true);
                        chatEditText.setFocusableInTouchMode(true);
                        chatEditText.requestFocus();
                        faceButton.setBackgroundResource(R.drawable.show_chat_face);
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        addPanelHidden = true;
                        inputMethodManager.showSoftInput(chatEditText, 0);
                        break;
                    case R.id.btn_chat_send:
                        LoginInfoStore loginInfoStore = LoginInfoStore.getInstance();

                        currentText = chatEditText.getText().toString();
                        // Text over 100 characters is refused before any other check.
                        if (currentText.length() > 100) {
                            Toast.makeText(appContext, R.string.send_chat_msg_over_max_note, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Empty or whitespace-only text never sends. In voice rooms it switches
                        // between the text field and the voice button. In other rooms it only
                        // shows a toast.
                        if (currentText == null || currentText.equals("") || (currentText.matches("\\s*"))) {

                            if (chatMode == 2) {
                                if (audioButton.isShown()) {
                                    sendButton.setBackgroundResource(R.drawable.show_audio_button);
                                    audioButton.setVisibility(View.GONE);
                                    chatEditText.setVisibility(View.VISIBLE);
                                    chatEditText.requestFocus();
                                } else {
                                    // Spaces alone, such as "  ", are cleared with a toast. A
                                    // truly empty field switches to the voice button and unchecks
                                    // private chat.
                                    if (currentText.matches("\\s+")) {
                                        chatEditText.setText("");
                                        Toast.makeText(appContext, R.string.toast_text_please_input_sth,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    pillowTalkCheck.setChecked(false);
                                    inputVisible = false;
                                    inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(),
                                            2);
                                    sendButton.setBackgroundResource(R.drawable.show_board_button);
                                    audioButton.setVisibility(View.VISIBLE);
                                    chatEditText.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(appContext, R.string.toast_text_please_input_sth,
                                        Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // Private chat needs a target that is neither everyone nor oneself.
                        if (pillowTalkCheck.isChecked()) {
                            if (targetUid == 0) {
                                Toast.makeText(appContext, R.string.toast_text_choose_talk_target,
                                        Toast.LENGTH_SHORT).show();
                            } else if (targetUid == userInfo.getUserId()) {
                                Toast.makeText(appContext, R.string.toast_text_cannot_talk_self,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // isShowAlert(13) false sends flag 2, and true sends flag 0.
                                if (!AppPrefs.isShowAlert(13)) {
                                    sendPrivateGift(2);
                                } else {
                                    sendPrivateGift(0);
                                }
                            }
                        } else if (trumpetIcon.isSelected()) {
                            // Trumpet text must fit the room's trumpet length. isShowAlert(14)
                            // true sends flag 0, false sends flag 2. Too long shows the room's
                            // tip.
                            if (checkTrumpetLength()) {
                                if (AppPrefs.isShowAlert(14)) {
                                    sendGiftFree(0);
                                } else {
                                    sendGiftFree(2);
                                }
                            } else {
                                showLengthNoticeDialog(activity.roomInfo.getTrumpetLengthTip());
                            }
                        } else {
                            // Ordinary chat first passes the emoji permission check. Voice rooms
                            // then send type 106, and modes 0 and 1 go through the rate rules
                            // below.
                            if (checkChatRules()) {
                                if (chatMode == 2) {
                                    sendChatMessage(106, 1);
                                } else if (chatMode == 0 || chatMode == 1) {
                                    // Users at or below the wealth threshold must wait the minimum
                                    // interval, must not repeat the last text, and must stay
                                    // within the maximum length. Each failure shows its
                                    // server-supplied message and clears the bar.
                                    if (loginInfoStore.getUserGrade() <= loginInfoStore.getMinWealthCredit()) {
                                        if (System.currentTimeMillis() - lastSendTime > loginInfoStore.getMinSendMsgInterval()) {
                                            if (!lastSentText.equals(currentText)) {
                                                if (currentText.length() <= loginInfoStore.getMaxMsgLength()) {
                                                    lastSendTime = System.currentTimeMillis();
                                                    // Target 0 sends public chat, -1 sends a count gift
                                                    // (flag 0 when isShowAlert(53) is true, 2
                                                    // otherwise), and any other uid sends directed chat.
                                                    if (targetUid == 0) {
                                                        sendChatMessage(107, 1);
                                                    } else if (targetUid == -1) {
                                                        if (AppPrefs.isShowAlert(53)) {
                                                            sendGiftCount(0);
                                                        } else {
                                                            sendGiftCount(2);
                                                        }
                                                    } else {
                                                        sendChatMessage(107, 2);
                                                    }
                                                } else {
                                                    Toast.makeText(appContext, loginInfoStore.getMsgToLongAlertMessage(), Toast.LENGTH_SHORT).show();
                                                    hideInput();
                                                    chatEditText.setText("");
                                                }
                                            } else {
                                                Toast.makeText(appContext, loginInfoStore.getRepeatSendMsgAlertMessage(), Toast.LENGTH_SHORT).show();
                                                hideInput();
                                                chatEditText.setText("");
                                            }
                                        } else {
                                            Toast.makeText(appContext, loginInfoStore.getMinSendMsgAlertMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                            hideInput();
                                            chatEditText.setText("");
                                        }
                                    } else {
                                        // Higher grades skip the limits. Here a broadcast with
                                        // isShowAlert(53) false sends flag 1 instead of 2.
                                        if (targetUid == 0) {
                                            sendChatMessage(107, 1);
                                        } else if (targetUid == -1) {
                                            if (AppPrefs.isShowAlert(53)) {
                                                sendGiftCount(0);
                                            } else {
                                                sendGiftCount(1);
                                            }
                                        } else {
                                            sendChatMessage(107, 2);
                                        }
                                    }

                                }
                            }
                        }
                        break;
                    case R.id.bt_gift_bottom_close:
                        giftDialog.dismiss();
                        break;
                    case R.id.rl_gift_change_name:
                        // Tapping the gift name closes an open count panel and makes sure the gift
                        // window is open. With no count panel open, it simply toggles the gift
                        // window.
                        if (giftCountWindow.isShown()) {
                            toggleGiftCountPanel();
                            if (!giftWindow.isShown()) {
                                toggleGiftWindow();
                            }

                        } else {
                            toggleGiftWindow();
                        }

                        break;
                    case R.id.tv_show_gift_topup:
                        if (giftDialog != null) {
                            giftDialog.dismiss();
                        }
                        Intent intent = new Intent(activity, ProductsActivity.class);
                        intent.putExtra("roomid", activity.getRoomId());
                        activity.startActivity(intent);
                        break;
                    case R.id.rl_gift_count:
                        toggleGiftCountPanel();
                        break;
                    case R.id.bt_show_send_bt:
                        if (giftId == 0) {
                            Toast.makeText(appContext, "请选择礼物！", Toast.LENGTH_SHORT).show();
                        } else {
                            sendGift();
                        }

                        break;
                    case R.id.rl_gift_changeP:
                        showChangePersonPopup(v, true);
                        break;
                    case R.id.fl_gift_window:
                        // A tap on the dialog backdrop closes the dialog only when neither
                        // sub-window is open.
                        if (!giftWindow.isShown() && !giftCountWindow.isShown()) {
                            if (giftDialog != null && giftDialog.isShowing()) {
                                giftDialog.dismiss();
                            }
                        }
                        break;
                    case R.id.iv_show_giftclose:
                        // The close icon closes the count panel first if it is open, otherwise the
                        // gift window.
                        if (giftCountWindow.isShown()) {
                            toggleGiftCountPanel();
                        } else {
                            toggleGiftWindow();
                        }
                        break;
                    case R.id.rl_change_person:
                        showChangePersonPopup(v, false);
                        break;
                    case R.id.iv_chatting_trumpet:
                        pillowTalkCheck.setChecked(false);
                        broadcastIcon.setSelected(false);
                        // Selecting trumpet unchecks private chat and broadcast. A non-zero target
                        // goes back to chatters[0], everyone, and the label follows. Deselecting
                        // only restores the plain look.
                        if (trumpetIcon.isSelected()) {
                            trumpetIcon.setSelected(false);
                            chatEditText.setHint("" + userInfo.getShallInputDefault());
                            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_nomal_bg);
                            broadcastIcon.setBackgroundResource(R.drawable.icon_chatting_broadcast_unselected);
                        } else {
                            trumpetIcon.setSelected(true);
                            if (targetUid != 0) {
                                changePersonText.setText(chatters.get(0).getNickname());
                                targetUid = chatters.get(0).getUid();
                            }

                            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_trumpet_bg);
                            broadcastIcon.setBackgroundResource(R.drawable.icon_chatting_broadcast_unselected);
                            chatEditText.setHint("" + userInfo.getShallInputLoudspeak());

                        }

                        break;
                    case R.id.btn_chat_face:
                        inputVisible = false;
                        emojiPanelLayout.removeAllViews();
                        addPanelLayout.setVisibility(View.GONE);
                        addButton.setBackgroundResource(R.drawable.add_chat_visible);
                        addPanelHidden = true;
                        // A visible emoji panel closes and the keyboard returns. Otherwise the
                        // keyboard closes and the emoji panel is built 50 ms later.
                        if (emojiPanelLayout.getVisibility() == View.VISIBLE && emojiPanelOpen) {
                            emojiPanelLayout.setVisibility(View.GONE);
                            inputMethodManager.showSoftInput(chatEditText, 0);
                            faceButton.setBackgroundResource(R.drawable.show_chat_face);
                        } else {
                            faceButton.setBackgroundResource(R.drawable.show_chat_keyboard);
                            inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 2);
                            emojiPanelLayout.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showEmojiPanel(emojiPanelLayout);
                                    emojiPanelLayout.setVisibility(View.VISIBLE);
                                }
                            }, 50);

                        }
                        break;
                    case R.id.iv_chat_broadcast:
                        pillowTalkCheck.setChecked(false);
                        trumpetIcon.setSelected(false);
                        // Selecting broadcast sets target -1 and shows the everyone label.
                        // Deselecting returns a non-zero target to chatters[0], uid 0.
                        if (broadcastIcon.isSelected()) {
                            broadcastIcon.setSelected(false);

                            if (targetUid != 0) {
                                targetUid = chatters.get(0).getUid();
                            }
                            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_nomal_bg);
                            chatEditText.setHint("" + userInfo.getShallInputDefault());
                        } else {
                            broadcastIcon.setSelected(true);

                            if (targetUid != -1) {
                                changePersonText.setText(chatters.get(0).getNickname());
                                targetUid = -1;
                            }
                            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_boardcast_bg);
                            chatEditText.setHint("" + userInfo.getShallInputFlyscreen());
                        }
                        break;
                    case R.id.rl_show_camera:
                        openCamera();
                        break;
                    case R.id.rl_show_photo:
                        Intent albumIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(albumIntent, 111);
                        break;
                    case R.id.rl_show_shortcut_message:
                        // Voice rooms show quick replies of mode 2, and other rooms mode 3.
                        if (chatMode == 2) {
                            showChatPanel(2);
                        } else {
                            showChatPanel(3);
                        }
                        break;
                    case R.id.rl_show_prop:
                        handleToolbarAction(0, 0);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    class GiftTabClickListener implements View.OnClickListener {
        private int dialogType;

        public GiftTabClickListener(int dialogType) {
            this.dialogType = dialogType;
        }

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                // Resets every tab's background and text color before highlighting the tapped one.
                for (int i = 0; i < giftTabLayout.getChildCount(); i++) {
                    giftTabLayout.getChildAt(i).setBackgroundDrawable(null);
                    ((Button) giftTabLayout.getChildAt(i)).setTextColor(Color.parseColor("#2b2b2b"));
                }
                String Ekey = (String) ((Map.Entry) v.getTag()).getKey();
                if (((String) ((Map.Entry) v.getTag()).getKey())
                        .equals(getString(R.string.gift_tab_lucky))) {
                    luckyNoteText.setText(R.string.gift_note_lucky);
                } else {
                    luckyNoteText.setText(R.string.gift_note_other);
                }
                //背包
                if ("背包".equals(((Button) v).getText().toString())) {
                    // The pack flag follows the button text, so gift sends and refresh replies
                    // know whether the pack is showing.
                    packTabSelected = true;
                } else {
                    packTabSelected = false;
                }
                // Switching tabs forgets the selected gift, and the label returns to the
                // placeholder below.
                giftId = 0;
                giftTabRadios.removeAllViews();
                v.setBackgroundResource(R.drawable.icon_gift_tab_background);
                ((Button) v).setTextColor(AppConstants.notificationColor);
                if (dialogType == 1) {
                    ArrayList items;
                    Map.Entry ta = (Map.Entry) v.getTag();
                    // The pack tab reads its list from giftMap, not from the tag. A pack refresh
                    // replaces the map entry, so the entry stored in the tag would still hold the
                    // old list.
                    if (packTabSelected) {
                        items = activity.giftMap.get("背包");
                    } else {
                        items = (ArrayList) ta.getValue();
                    }
                    if (items.size() % 8 == 0) {
                        pageCount = (items.size() / 8);
                    } else {
                        pageCount = (items.size() / 8 + 1);
                    }

                    buildGiftDots(pageCount);
                    changeNameText.setText("请选择礼物"); //设置左上角文字
                    changeNameIcon.setVisibility(View.GONE); //左上角礼物icon

                    // The adapter gets both the new key and the previous one, then previousTabKey
                    // advances to the new key.
                    giftAdapter = new GiftPagerAdapter(appContext, items, Ekey, ShowChatFragment.this, previousTabKey);
                    previousTabKey = Ekey;
                    giftPager.setAdapter(giftAdapter);
                    giftPager.setOffscreenPageLimit(pageCount);
                } else if (dialogType == 3) {
                    // Prop tabs page eight items at a time through ShopPagerAdapter, without an
                    // offscreen limit.
                    ArrayList items = (ArrayList) ((Map.Entry) v.getTag()).getValue();
                    if (items.size() % 8 == 0) {
                        pageCount = (items.size() / 8);
                    } else {
                        pageCount = (items.size() / 8 + 1);
                    }
                    buildGiftDots(pageCount);

                    giftPager.setAdapter(new ShopPagerAdapter(appContext, items, ShowChatFragment.this));
                }
            }
        }
    }

    class GiftPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Maps the page index onto the dots using the shared pageCount.
         */
        @Override
        public void onPageSelected(int index) {
            ((RadioButton) giftTabRadios.getChildAt(index % pageCount)).setChecked(true);
        }
    }

    class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Uses the same shared pageCount as the gift listener, last set by the emoji pager setup.
         */
        @Override
        public void onPageSelected(int index) {
            ((RadioButton) emojiRadioGroup.getChildAt(index % pageCount)).setChecked(true);
        }
    }

    class TalentTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no mounted external storage, every touch only shows a toast and records
            // nothing.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setSelected(true);
                        // Press resets the countdown, shows the meter and time, starts recording
                        // and notes the press time.
                        talentCountdown = talentMaxSeconds;
                        activity.volumeIcon.setVisibility(View.VISIBLE);
                        activity.audioTimeText.setVisibility(View.VISIBLE);
                        startTalentRecording();
                        talentPressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setSelected(false);
                        talentCountdown = talentMaxSeconds;
                        talentReleaseTime = System.currentTimeMillis();
                        // A hold of 1500 ms or less is discarded: recording stops with no
                        // listener, the file is deleted and nothing is sent.
                        if (talentReleaseTime - talentPressTime <= 1500L) {
                            Toast.makeText(activity, R.string.time_so_short, Toast.LENGTH_SHORT).show();
                            activity.volumeIcon.setVisibility(View.GONE);
                            activity.audioTimeText.setVisibility(View.GONE);
                            talentRecorder.stopRecording(null);
                            talentRecorder.deleteRecording();
                            return true;
                        }
                        // A longer hold stops the recording, measures the file's duration and
                        // uploads it as a voice clip.
                        talentRecorder.stopRecording(new VoiceRecorder.RecordFinishListener() {
                            @Override
                            public void onRecordFinished(String audioFilePath) {
                                activity.volumeIcon.setVisibility(View.GONE);
                                activity.audioTimeText.setVisibility(View.GONE);
                                talentDuration = talentRecorder.loadDuration(activity, Uri.parse("file://" + audioFilePath));
                                sendMediaMessage(activity.getRoomId(), 2, audioFilePath, talentDuration);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // Returning true consumes the touch, so the release event reaches this listener after
            // ACTION_DOWN.
            return true;
        }
    }

    class PillowTalkCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ck_pillow_talk:
                    // Checking private chat turns off trumpet and broadcast. When the target is
                    // everyone or broadcast, it switches to chatters[1], the anchor added in
                    // setupViews, with the private hint.
                    if (isChecked) {
                        trumpetIcon.setSelected(false);
                        broadcastIcon.setSelected(false);
                        if (targetUid == -1 || targetUid == 0) {
                            changePersonText.setText(chatters.get(1).getNickname());
                            targetUid = chatters.get(1).getUid();
                            chatEditText.setBackgroundResource(R.drawable.edittext_chatting_nomal_bg);
                            broadcastIcon.setBackgroundResource(R.drawable.icon_chatting_broadcast_unselected);
                            chatEditText.setHint("" + userInfo.getShallInputSecret());

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
