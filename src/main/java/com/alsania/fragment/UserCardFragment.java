/*
 * Shows a user's profile card: a title bar that fades as a header fragment scrolls, and one
 * ListView whose adapter is swapped between achievements (tab 1), album photos (tab 2) and
 * privileges (tab 3). Most data is fetched by posting ServiceRequest tasks through
 * activity.addTask with this fragment's handler; handleMessage sends each reply to handleResponse,
 * which switches on the request code and updates shared state such as pageInfo, relation, photos
 * and the paging offsets. The privileges tab uses a separate BaseRequest whose callback goes
 * straight to handleUserInfo. The first profile load is scheduled from onCreateView and drives the
 * rest: its reply picks the tab, finds the header fragment and starts the tab's own load. Whether
 * userId equals the signed-in user's id decides many branches: photo type, prop filtering, bottom
 * bar, title actions and which broadcasts are registered.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.AchievementAdapter;
import com.alsania.adapter.CardPrivilegeAdapter;
import com.alsania.adapter.PhotoCardAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.database.MediaDatabase;
import com.alsania.model.Medal;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.BadgeCounter;
import com.alsania.model.MediaInfo;
import com.alsania.model.RoomDetailResponse;
import com.alsania.model.ShopItem;
import com.alsania.model.UserInfo;
import com.alsania.model.UserPageInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.AudioPicture;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ItemCache;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.MediaActivity;
import com.alsania.ui.MediaUploadManage;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.StorActivity;
import com.alsania.ui.account.BigPhotoDialog;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.photo.SharePhotoActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.StorageUtil;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.WallpaperView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCardFragment extends BaseFragment implements LoginListener {
    /**
     * Second copy of the tab strip laid over the list; updateBottomBarVisibility shows it once the
     * header's own tab row has scrolled up under the title bar.
     */
    private LinearLayout floatingTabBar;
    /**
     * Last state reported to onScrollStateChanged. onScroll only pages while it is non-zero, which
     * is anything but AbsListView's idle state.
     */
    private int scrollState;
    /**
     * Footer controller for the list. It is set to 1 when an album request starts, to 2 when a
     * reply page is shorter than pageSize, and to 0 for any other reply or tab switch.
     */
    public LoadMoreFooter loadMoreFooter;
    /**
     * Registered on the activity in onCreate and unregistered from the same activity in onDestroy.
     */
    private UpdateReceiver updateReceiver;
    /**
     * Set only when the card is the signed-in user's own card; onResume then re-reads the stored
     * user and reloads the profile on every resume.
     */
    private boolean isSelf;
    private View footerView;
    private WallpaperView wallpaperView;
    /**
     * Album photos accumulated page by page. The same list object is handed to ItemCache and to
     * photoAdapter, so resetPhotos clears it in place rather than replacing it.
     */
    private List<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
    /**
     * Media entries taken from the "media" part of 1011 replies; resetMedia empties it.
     */
    private List<MediaInfo> medias = new ArrayList<MediaInfo>();
    /**
     * Offset sent as "startindex" for the next photo page, advanced by the number of photos each
     * reply returns; for example, after pages of 20 and 20 the next request asks from 40.
     */
    private int photoStartIndex = 0;
    private int mediaStartIndex = 0;
    /**
     * Sent as "recordnum"; a reply holding fewer items than this marks the list as finished.
     */
    private int pageSize = 20;
    public boolean hasMorePhotos = true;
    public boolean hasMoreMedia = true;
    private PhotoCardAdapter photoAdapter;
    private AchievementAdapter infoAdapter;
    private CardPrivilegeAdapter motorAdapter;
    /**
     * Blocks a second profile request while one is pending; cleared by the 1004 reply whether it
     * succeeds or not, and also by a 10083 reply.
     */
    private boolean loadingInfo = false;
    private Dialog cardDialog;
    /**
     * 1 marks the pending camera photo as the verification photo, which changes the upload after
     * cropping and the handling of the 1005 reply; every 1005 reply sets it back to 0.
     */
    private int photoAction;
    /**
     * Type value for the next 10052 request. refreshRelation sets it to 2 when relation is 2 or 3
     * and to 1 otherwise, and the 10052 reply uses it to decide how relation moves.
     */
    private int relationOp = 0;
    /**
     * Set by the "com.haixiu.updata" broadcast and by a successful 10118 reply; the next
     * successful 1004 reply then empties the photo and media lists before reloading.
     */
    private boolean needRefresh = false;
    private ActionClickListener actionListener;
    /**
     * "vip_status" from the 1004 reply; any non-zero value tints the title and adds a badge URL to
     * the header images.
     */
    private int vipStatus;
    /**
     * Set from "beauty_propid" in the 1004 reply and from prop clicks; it selects the wallpaper
     * image list and is passed along with the bitmaps to wallpaperView.
     */
    private int propId;
    /**
     * Props shown in the prop dialog after filterProps; onDestroy clears and drops it.
     */
    private List<ShopItem> props;
    /**
     * Current prop sheet; PropItemClickListener dismisses it and sets it back to null.
     */
    Dialog propDialog;
    private FoxMessageDao propHelper;
    /**
     * Error code from the last "com.haixiu.video_error" broadcast, or -1 when the intent gave
     * none.
     */
    private int videoError = -1;
    private RelativeLayout titleBarView;
    private TextView leftNavText;
    private RelativeLayout titleLayout;
    private Button moreButton;
    /**
     * "v_url" from the 1004 reply, used as a header image for approved users and passed to
     * ProfileActivity.
     */
    private String vUrl;
    private Button moreRedButton;
    private TextView leftRedText;
    private TextView uploadNumText;
    /**
     * Held true from a 10052 request until its reply, so requestRelation drops repeated taps.
     */
    private boolean relationRequesting = false;
    private Button reviewButton;
    /**
     * Category of the prop last clicked or paid for; the 10084 and 10085 replies branch on 3 and
     * 4.
     */
    private int propType;
    /**
     * "official_qq" from the 1004 reply, appended to the start-live dialog message.
     */
    private String officialQq;
    private Tencent tencent;
    /**
     * When non-null, onActivityResult passes every result to it first.
     */
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    /**
     * "shall_privilege_switch" from the privileges reply; its first entry gates whether
     * motorAdapter receives the new data.
     */
    private ArrayList<Integer> privilegeSwitches = new ArrayList<Integer>();
    /**
     * "mobilestatus" and "mobile" from the 1004 reply are copied into the stored UserInfo when
     * non-empty.
     */
    private String mobileStatus;
    private String mobile;
    /**
     * Read only by initViews2 to choose the initial upload notice text.
     */
    private int pausedUploadCount;
    private int uploadingCount;
    /**
     * Screen width in pixels, used to size cropped photos at a quarter of it on each side.
     */
    private int screenWidth;
    ImageLoader imageLoader;
    private Context context;
    private BaseActivity activity;
    private ListView listView;
    /**
     * Signed-in user loaded from AppPrefs; onResume reloads it on the user's own card, and avatar
     * changes are saved back through AppPrefs.
     */
    private UserInfo currentUser;
    /**
     * Supplies the viewer's VIP level for the prop purchase checks.
     */
    private LoginInfoStore levelManager;
    /**
     * Profile of the viewed user. It is restored from saved state, replaced on each successful
     * 1004 reply, and extended in place by 20016 replies.
     */
    private UserPageInfo pageInfo;
    /**
     * Local copy of the relation value that 10052 replies and activity results change and then
     * write back into pageInfo.
     */
    private int relation;
    /**
     * Id of the card's owner from the "id" argument; on the user's own card onResume overwrites it
     * with the stored user's id.
     */
    private int userId;
    /**
     * True when hosted as a tab; together with an own card it turns the left nav button into a
     * settings shortcut instead of a back button.
     */
    private boolean isTab;
    /**
     * Selected tab: 1 achievements, 2 album, 3 privileges. Any other value from the arguments is
     * replaced by a default on the first successful 1004 reply.
     */
    private int tabIndex;
    private TextView titleText;
    /**
     * Looked up on the first successful 1004 reply, so it is null before that; the scroll helpers
     * check for null.
     */
    private CardHeaderViewFragment headerFragment;


    /**
     * Pages the album when the list is dragged to its last row, and on every scroll callback
     * refreshes the title fade and the floating tab strip.
     */
    public class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        @SuppressLint("NewApi")
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Requiring a non-idle scroll state keeps layout passes and adapter changes, which
            // also call onScroll, from starting page loads.
            if (scrollState != 0) {
                // Index of the last visible row. For example, first 15 and 6 visible gives 20;
                // with 21 rows in total that is the last one, so the next page loads. The total
                // includes the header and footer rows the ListView adds.
                int buffer = firstVisibleItem + visibleItemCount - 1;
                // Only the album tab pages here; loadNextAlbumPage also ignores the call while a
                // page is already loading.
                if (buffer == totalItemCount - 1 && tabIndex == 2) {
                    if (hasMorePhotos) {
                        loadNextAlbumPage();
                    }
                }
            }
            updateTitleAlpha();
            updateBottomBarVisibility();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The outer class is named because the parameter has the same name as the field.
            UserCardFragment.this.scrollState = scrollState;
        }
    }

    /**
     * Message what 101 carries the bitmap list from loadImages. Every other what is a
     * ServiceRequest code, forwarded with its object (the result map) as handleResponse(code, map,
     * arg1).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // onDestroy sets the field to null, so replies and bitmaps that arrive later are
            // dropped here.
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case 101:
                    if (wallpaperView != null) {
                        // The bitmaps are paired with propId as it stands when the message is
                        // handled, not when loading began.
                        wallpaperView.setBitmaps((List<Bitmap>) msg.obj, propId);
                    }
                    break;
                default:
                    handleResponse(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Callbacks from the header fragment: tab selection, the start-live button and a tap on the
     * avatar.
     */
    private CardHeaderViewFragment.CardActionListener cardListener = new CardHeaderViewFragment.CardActionListener() {
        @Override
        public void onTabSelected(int tab) {
            switch (tab) {
                case 1:
                    tabIndex = 1;
                    //查看成就逻辑
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView);
                    loadMoreFooter.setState(0);
                    // Medals are fetched on every selection; the 20016 reply fills pageInfo and
                    // binds it into infoAdapter.
                    loadMedals();
                    listView.setAdapter(infoAdapter);
                    updateTabStyle(R.id.user_card_motor_tab2, false);
                    updateTabStyle(R.id.user_card_photo_tab2, false);
                    updateTabStyle(R.id.user_card_archive_tab2, true);
                    refreshInfoAdapter();
                    break;
                case 2:
                    tabIndex = 2;
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView);
                    if (hasMorePhotos) {
                        // Offset 0 means no page has been fetched yet, so the first one is
                        // requested; later visits show the cached photos with the footer at 0, and
                        // a finished list shows footer state 2.
                        if (photoStartIndex == 0) {
                            loadNextAlbumPage();
                        } else {
                            loadMoreFooter.setState(0);
                        }
                    } else {
                        loadMoreFooter.setState(2);
                    }
                    listView.setAdapter(photoAdapter);
                    // The cached list is handed over again because the adapter was just swapped
                    // back in.
                    photoAdapter.updateItems(photos);
                    updateTabStyle(R.id.user_card_motor_tab2, false);
                    updateTabStyle(R.id.user_card_photo_tab2, true);
                    updateTabStyle(R.id.user_card_archive_tab2, false);
                    break;
                case 3:
                    tabIndex = 3;
                    listView.setAdapter(motorAdapter);
                    motorAdapter.notifyDataSetChanged();
                    // Privilege data is fetched again on each selection; its callback updates
                    // motorAdapter in place.
                    loadShallProps();
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView);
                    loadMoreFooter.setState(0);
                    updateTabStyle(R.id.user_card_motor_tab2, true);
                    updateTabStyle(R.id.user_card_photo_tab2, false);
                    updateTabStyle(R.id.user_card_archive_tab2, false);
                    break;
            }
        }

        @Override
        public void onStartLive() {
            showApprovePlayDialog();
        }

        @Override
        public void onAvatarClick() {
            // The owner gets the photo action sheet; anyone else sees the avatar enlarged.
            if (userId == currentUser.getUserId()) {
                showPhotoDialog();
            } else {
                showGiftDialog();
            }
        }
    };
    /**
     * One-shot flag that makes attentionCheckListener ignore the next check change. It is set
     * before the 10118 reply flips the checkbox in code and when the user cancels the unfollow
     * dialog.
     */
    private boolean ignoreCheckChange = false;
    /**
     * The popup opened from the "followed" block; it is cleared together with attentionCheckBox
     * when the popup is dismissed here or by a 10118 reply.
     */
    private PopupWindow attentionPopup = null;
    private CheckBox attentionCheckBox = null;
    /**
     * Handles the popup's cancel item: it asks for unfollow confirmation, using the second message
     * when relation is 3 and dancer trend is 2, then closes the popup.
     */
    private View.OnClickListener attentionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_canle_attention:
                    if (relation == 3 && pageInfo.getDancerTrend() == 2) {
                        showConfirmDialog(getString(R.string.unfollow_alerat2));
                    } else {
                        showConfirmDialog(getString(R.string.unfollow_alerat));
                    }

                    attentionPopup.dismiss();
                    attentionPopup = null;
                    attentionCheckBox = null;
                    break;
            }
        }
    };
    /**
     * Checking sends a 10118 request with type 1 at once. Unchecking first asks for confirmation,
     * with the message chosen by dancer trend 1; confirming sends type 2, and cancelling sets
     * ignoreCheckChange.
     */
    private CompoundButton.OnCheckedChangeListener attentionCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                } else {
                    attentionType = 1;
                    sendAttentionRequest(attentionType);
                }
            } else {
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                } else {
                    String alertText = pageInfo.getDancerTrend() == 1 ? getString(R.string.uninvite_alert) : getString(R.string.uninvite_alert2);
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(alertText).setCancelable(false)
                            .setPositiveButton(R.string.positive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            attentionType = 2;
                                            sendAttentionRequest(attentionType);
                                        }
                                    }).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ignoreCheckChange = true;
                                }
                            }).create();
                    dialog.show();
                }
            }
        }
    };
    /**
     * Set by loadNextAlbumPage and cleared only by a 1011 reply whose "type" is 0, so at most one
     * photo page request is in flight.
     */
    private boolean loadingAlbum = false;
    private int attentionType;
    private String[] danceTypeNames = {"普通舞伴", "铜牌舞伴", "银牌舞伴", "金牌舞伴", "钻石舞伴", "亲密舞伴", "贴身舞伴"};

    /**
     * Builds a bottom sheet with a grid of props, one cell per entry, each with its own click
     * listener. It returns without showing anything when props is null or empty.
     */
    private void showPropDialog() {
        if (props == null || props.size() == 0) {
            return;
        }
        propDialog = new Dialog(activity, R.style.dialog);

        View propView = View.inflate(context, R.layout.prop_dialog, null);
        GridView gridView = (GridView) propView.findViewById(R.id.gv_prop_list);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every call inflates a fresh cell; convertView is not used.
                View view = View.inflate(context, R.layout.prop_dialog_item, null);
                ImageView propImage = (ImageView) view.findViewById(R.id.iv_prop_image);
                ImageView vipImage = (ImageView) view.findViewById(R.id.iv_vip_image);
                TextView propCount = (TextView) view.findViewById(R.id.tv_prop_count);
                TextView propName = (TextView) view.findViewById(R.id.tv_prop_name);
                PropItemClickListener listener = new PropItemClickListener(position);
                view.setOnClickListener(listener);
                // A prop with a non-zero VIP level shows a badge whose URL comes from the same
                // propHelper lookup that buildHeaderImages uses for vipStatus.
                if (props.get(position).getVipLevel() != 0) {
                    vipImage.setVisibility(View.VISIBLE);
                    String vipUrl = propHelper.getChatReplayContent(props.get(position).getVipLevel(), 0);
                    imageLoader.displayImage(vipUrl, vipImage);
                }
                imageLoader.displayImage(props.get(position).getImage(), propImage);
                // On the owner's card the count is the remaining valid amount followed by its unit
                // (valid 3 with unit "d" shows "3d"); on another user's card it is getOwnNum. Zero
                // or less hides the count.
                if (userId == currentUser.getUserId()) {
                    if (props.get(position).getValid() > 0) {
                        propCount.setText(props.get(position).getValid() + props.get(position).getUnit());
                    } else {
                        propCount.setVisibility(View.GONE);
                    }
                } else {
                    if (props.get(position).getOwnNum() > 0) {
                        propCount.setText(props.get(position).getOwnNum() + "");
                    } else {
                        propCount.setVisibility(View.GONE);
                    }
                }

                propName.setText(props.get(position).getName());
                return view;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return props.size();
            }
        });
        // The close button reuses the listener built for item 0, which relies on the non-empty
        // check above. Its btn_cancle case only dismisses, but propType and propId are still taken
        // from item 0 before the switch.
        Button close = (Button) propView.findViewById(R.id.btn_cancle);
        close.setOnClickListener(new PropItemClickListener(0));
        propDialog.setContentView(propView);

        Window window = propDialog.getWindow();
        // Full-width window anchored to the bottom with the slide-in animation style.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.animationStyle);
        propDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        propDialog.show();
    }

    /**
     * Acts on the prop at the position given when the cell was built.
     */
    private class PropItemClickListener implements View.OnClickListener {
        private ShopItem prop;

        public PropItemClickListener(int position) {
            prop = props.get(position);
        }

        @Override
        public void onClick(View v) {
            // Recorded before the switch so the 10084 and 10085 replies can branch on the category
            // and the wallpaper can use the id.
            propType = prop.getCategory();
            propId = prop.getAdminPid();
            switch (v.getId()) {
                case R.id.btn_cancle:
                    break;
                default:
                    // Own card: stock is getValid. Another user's card: stock is getOwnNum. The
                    // two branches are otherwise the same: no stock leads to the VIP or payment
                    // prompt, and stock leads to using the prop directly.
                    if (userId == currentUser.getUserId()) {
                        if (prop.getValid() <= 0) {
                            // The viewer's VIP level below the prop's required level shows an
                            // upgrade prompt. Levels 1 to 3 insert the matching level name into
                            // the message.
                            if (levelManager.getVip() < prop.getVipLevel()) {
                                String level = null;
                                if (prop.getVipLevel() == 1) {
                                    level = getString(R.string.card_vip_level1);
                                } else if (prop.getVipLevel() == 2) {
                                    level = getString(R.string.card_vip_level2);
                                } else if (prop.getVipLevel() == 3) {
                                    level = getString(R.string.card_vip_level3);
                                }
                                String msg = getString(R.string.card_prop_alert1) + level + getString(R.string.card_prop_alert2) + level + getString(R.string.card_prop_alert3);
                                showVipDialog(msg, getString(R.string.card_prop_alert4), getString(R.string.negative));
                            } else {
                                // Payment prompt text is propHelper's reply text for key 134 and
                                // this prop id, followed by the price; confirming in showPayDialog
                                // sends request 10085.
                                String replay = propHelper.getChatReplayByKey(134, prop.getAdminPid() + "");
                                String msg = replay + getString(R.string.card_pay_alert1) + prop.getMoney() + getString(R.string.card_pay_alert2);
                                showPayDialog(msg, prop.getAdminPid(), prop.getCategory(), prop.getAdminPid());
                            }
                        } else {
                            // Prop in stock: request 10084 uses it, with the viewer as uid and the
                            // card owner as fuid.
                            HashMap<Object, Object> params = new HashMap<Object, Object>();
                            params.put("admin_pid", prop.getAdminPid());
                            params.put("uid", currentUser.getUserId());
                            params.put("fuid", userId);
                            activity.addTask(new ServiceRequest(10084, params), context, handler);
                        }
                    } else {
                        if (prop.getOwnNum() <= 0) {
                            if (levelManager.getVip() < prop.getVipLevel()) {
                                String level = null;
                                if (prop.getVipLevel() == 1) {
                                    level = getString(R.string.card_vip_level1);
                                } else if (prop.getVipLevel() == 2) {
                                    level = getString(R.string.card_vip_level2);
                                } else if (prop.getVipLevel() == 3) {
                                    level = getString(R.string.card_vip_level3);
                                }
                                String msg = getString(R.string.card_prop_alert1) + level + getString(R.string.card_prop_alert2) + level + getString(R.string.card_prop_alert3);
                                showVipDialog(msg, getString(R.string.card_prop_alert4), getString(R.string.negative));
                            } else {
                                String replay = propHelper.getChatReplayByKey(134, prop.getAdminPid() + "");
                                String msg = replay + getString(R.string.card_pay_alert1) + prop.getMoney() + getString(R.string.card_pay_alert2);
                                showPayDialog(msg, prop.getAdminPid(), prop.getCategory(), prop.getAdminPid());
                            }
                        } else {
                            HashMap<Object, Object> params = new HashMap<Object, Object>();
                            params.put("admin_pid", prop.getAdminPid());
                            params.put("uid", currentUser.getUserId());
                            params.put("fuid", userId);
                            activity.addTask(new ServiceRequest(10084, params), context, handler);
                        }
                    }
                    break;
            }
            // Every path closes and releases the sheet, including the close button.
            propDialog.dismiss();
            propDialog = null;
        }
    }

    /**
     * The three floating tab views share one click listener.
     */
    private void bindTabClicks() {
        findView(R.id.user_card_motor_tab2).setOnClickListener(tabClickListener);
        findView(R.id.user_card_photo_tab2).setOnClickListener(tabClickListener);
        findView(R.id.user_card_archive_tab2).setOnClickListener(tabClickListener);
    }

    /**
     * A tap on the tab already selected does nothing. Otherwise the floating strip is restyled and
     * the header fragment is told to select the same index, so both tab rows agree.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_card_archive_tab2:
                    if (tabIndex != 1) {
                        tabIndex = 1;
                        updateTabStyle(R.id.user_card_motor_tab2, false);
                        updateTabStyle(R.id.user_card_photo_tab2, false);
                        updateTabStyle(R.id.user_card_archive_tab2, true);
                    } else {
                        return;
                    }
                    break;
                case R.id.user_card_photo_tab2:
                    if (tabIndex != 2) {
                        tabIndex = 2;
                        updateTabStyle(R.id.user_card_motor_tab2, false);
                        updateTabStyle(R.id.user_card_photo_tab2, true);
                        updateTabStyle(R.id.user_card_archive_tab2, false);
                    } else {
                        return;
                    }
                    break;
                case R.id.user_card_motor_tab2:
                    if (tabIndex != 3) {
                        tabIndex = 3;
                        updateTabStyle(R.id.user_card_motor_tab2, true);
                        updateTabStyle(R.id.user_card_photo_tab2, false);
                        updateTabStyle(R.id.user_card_archive_tab2, false);
                    } else {
                        return;
                    }
                    break;
            }
            headerFragment.selectTab(tabIndex);
        }
    };

    /**
     * The three arguments are read back under the same keys in onCreate. A tab outside 1 to 3,
     * such as 0, lets the first profile reply choose the tab.
     */
    public static UserCardFragment newInstance(int uid, int tab, boolean isTab) {
        UserCardFragment fragment = new UserCardFragment();
        Bundle args = new Bundle();
        args.putInt("id", uid);
        args.putInt("tab", tab);
        args.putBoolean("isTab", isTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the privileges reply from loadShallProps. A null map is ignored and a failure shows
     * the server message. On success it saves ward_switch, collects the medal and prop lists,
     * level URLs and counts, and passes them to motorAdapter.
     */
    private void handleUserInfo(HashMap<Object, Object> params) {
        if (null != params) {
            int code = (Integer) params.get(ApiEndpoints.statusCodeKey);
            String msg = (String) params.get(ApiEndpoints.messageKey);
            if (code == ApiEndpoints.successCode) {
                handleResponseReset();
                final int wardSwitch = (Integer) params.get("ward_switch");
                saveWardSwitch(wardSwitch);
                ArrayList anchorMedalIdArray = (ArrayList) params.get("anchor_medal");
                ArrayList useMedalIdArray = (ArrayList) params.get("user_medal");
                ArrayList wardPropsBean = (ArrayList) params.get("wardPropsBean");
                ArrayList vehiclePropsBean = (ArrayList) params.get("vehiclePropsBean");
                ArrayList luckNumberPropsBean = (ArrayList) params.get("luckNumberPropsBean");
                ArrayList vipPropsBean = (ArrayList) params.get("vipPropsBean");
                ArrayList manageRoomsBean = (ArrayList) params.get("manageRoomsBean");
                privilegeSwitches = (ArrayList<Integer>) params.get("shall_privilege_switch");
                String anchor_level_url = (String) params.get("anchor_level_url");
                int usermedal_totalstatus = (Integer) params.get("usermedal_totalstatus");
                String user_level_url = (String) params.get("user_level_url");
                int anchor_medal_num = (Integer) params.get("anchor_medal_num");
                int user_medal_num = (Integer) params.get("user_medal_num");
                // A null switch list or a first entry of 0 leaves motorAdapter with its previous
                // data.
                if (privilegeSwitches != null && privilegeSwitches.get(0) != 0) {
                    motorAdapter.updateData(anchor_level_url, user_level_url, anchor_medal_num, user_medal_num, anchorMedalIdArray, useMedalIdArray, wardPropsBean, vehiclePropsBean, luckNumberPropsBean, vipPropsBean, manageRoomsBean, privilegeSwitches, userId, usermedal_totalstatus);
                }
            } else {
                Utils.showToast(getActivity(), msg);
            }
        }
    }

    /**
     * Redraws the privileges list with its current data before any new data is applied.
     */
    private void handleResponseReset() {
        motorAdapter.notifyDataSetChanged();
    }

    /**
     * Error 0, 1 and 2 each have their own message; any other value, including the default -1,
     * gets the fourth.
     */
    public void showVideoError(int videoError) {
        String msg = null;
        switch (videoError) {
            case 0:
                msg = getString(R.string.video_error1);
                break;
            case 1:
                msg = getString(R.string.video_error2);
                break;
            case 2:
                msg = getString(R.string.video_error3);
                break;
            default:
                msg = getString(R.string.video_error4);
                break;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(msg).setPositiveButton(R.string.positive, null)
                .create();
        dialog.show();
    }

    /**
     * Downloads and decodes each URL in turn on a new thread. A URL that fails is skipped, so the
     * list can be shorter than the input. The result goes back to the main thread as message 101.
     */
    private void loadImages(final List<String> testImageUrls) {
        new Thread() {

            public void run() {
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                InputStream is = null;
                for (String url : testImageUrls) {
                    try {
                        is = new URL(url).openStream();
                        bitmaps.add(BitmapFactory.decodeStream(is));
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Nothing is posted when no image loaded or after onDestroy has cleared the
                // handler field.
                if (bitmaps.size() > 0 && handler != null) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = bitmaps;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Starts the camera with its output in /myPhoto/temp on external storage, preferring the stock
     * camera package when it can be launched.
     */
    private void openCamera(boolean isAuth) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getActivity().getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
            intent.setPackage("com.android.camera");
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        File newFile = new File(Environment.getExternalStorageDirectory() + "/myPhoto/temp");
        // Deleting the stale file keeps an old capture from being picked up when request code 2
        // returns.
        if (newFile.exists()) {
            newFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
        // Request code 2 matches the onActivityResult branch that rotates this file and sends it
        // to cropping.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Copies the primary badge count from BadgeCounter into the achievements adapter; before
     * initViews2 has built the adapter this does nothing.
     */
    private void refreshInfoAdapter() {
        String newNum = BadgeCounter.getInstance().getPrimaryBadge();
        if (infoAdapter != null) {
            infoAdapter.setNewMsgCount(newNum);
        }
    }

    /**
     * After building the views, chooses the title bar mode. The user's own card shown as a tab
     * gets the nickname title, settings icons and visible "more" buttons; every other case gets an
     * empty title, back arrows and hidden "more" buttons.
     */
    @Override
    protected void initViews() {
        initViews2();
        if (userId == currentUser.getUserId() && isTab) {
            titleText.setText(currentUser.getNickname());
            leftNavText.setBackgroundResource(R.drawable.user_card_navi_setting_white);
            leftRedText.setBackgroundResource(R.drawable.user_card_navi_setting);
            moreButton.setVisibility(View.VISIBLE);
            moreRedButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("");
            leftNavText.setBackgroundResource(R.drawable.naviback_imageitem_white_image);
            leftRedText.setBackgroundResource(R.drawable.naviback_imageitem_image);
            moreButton.setVisibility(View.GONE);
            moreRedButton.setVisibility(View.GONE);
        }
        leftNavText.setOnClickListener(actionListener);
        // Registered on the application context; onDestroy unregisters it from the same context.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.notificationNumAction);
        filter.addAction("com.haixiu.receive_openfiremsg");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Both actions only refresh the achievements badge count through onDataReady.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (AppConstants.notificationNumAction.equals(intent.getAction())
                    || "com.haixiu.receive_openfiremsg".equals(intent.getAction())) {
                onDataReady();
            }
        }
    };

    @Override
    public void onDataReady() {
        refreshInfoAdapter();
    }

    /**
     * On the user's own card the bottom bar stays hidden. For anyone else it is shown and wired to
     * chat, profile and follow actions. Relation 0 or 1 shows the follow button; any other
     * relation, or no pageInfo yet, shows the "followed" block.
     */
    private void setupBottomBar() {
        if (userId == currentUser.getUserId()) {
        } else {
            LinearLayout linearLayout = (LinearLayout) findView(R.id.ll_card_tab);
            int height = DensityUtils.dip2px(getActivity().getBaseContext(), 60);
            RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            LinearLayout linearLayout1 = (LinearLayout) findView(R.id.fl_user_card_bottom_view);
            linearLayout1.setVisibility(View.VISIBLE);
            findView(R.id.rl_user_card_bottom_chat).setOnClickListener(actionListener);
            findView(R.id.btn_user_card_bottom_info).setOnClickListener(actionListener);
            View buttonAttention = findView(R.id.bt_user_card_bottom_attention);
            View relativeAttentionedCompat = findView(R.id.rl_user_card_bottom_attentioned);
            relativeAttentionedCompat.setOnClickListener(actionListener);
            buttonAttention.setOnClickListener(actionListener);
            if (pageInfo != null && (pageInfo.getRelation() == 0 || pageInfo.getRelation() == 1)) {
                buttonAttention.setVisibility(View.VISIBLE);
                relativeAttentionedCompat.setVisibility(View.INVISIBLE);
            } else {
                relativeAttentionedCompat.setVisibility(View.VISIBLE);
                buttonAttention.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The handler field is cleared first so queued replies and worker-thread posts stop touching
     * the view. Then the wallpaper is released, the lists are emptied, and both receivers are
     * unregistered from the contexts they were registered on.
     */
    @Override
    public void onDestroy() {
        handler = null;
        ShowSelfApp.cardActivities.remove(this);
        if (wallpaperView != null) {
            wallpaperView.release();
            wallpaperView = null;
        }
        if (photos != null) {
            photos.clear();
        }
        if (props != null) {
            props.clear();
            props = null;
        }
        if (updateReceiver != null) {
            activity.unregisterReceiver(updateReceiver);
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Sends request 10118 with the target id from pageInfo.getRoomId, the same id the follow and
     * chat actions use. The type is 1 to add and 2 to remove.
     */
    private void sendAttentionRequest(int type) {
        HashMap<Object, Object> attentionParm = new HashMap<Object, Object>();
        attentionParm.put("fuid", pageInfo.getRoomId());
        attentionParm.put("type", type);
        ServiceRequest request = new ServiceRequest(10118, attentionParm);
        activity.addTask(request, context, handler);
    }

    /**
     * Only the album tab is refreshed: photo type 1 on the owner's card and 2 otherwise, then the
     * shared list is bound again.
     */
    private void refreshList() {
        if (tabIndex == 2) {
            if (userId == currentUser.getUserId()) {
                photoAdapter.setPhotoType(1);
            } else {
                photoAdapter.setPhotoType(2);
            }
            photoAdapter.setItems(photos);
            photoAdapter.notifyDataSetChanged();
        } else if (tabIndex == 3) {
        }
    }

    /**
     * Requests one page with request 1011. Type 0 asks for photos from photoStartIndex; any other
     * type asks for media from mediaStartIndex. On the privileges tab nothing is sent.
     */
    private void loadAlbum(int type) {
        if (tabIndex == 3) {
            return;
        }
        // Footer state 1 lasts until any reply resets it in handleResponse.
        loadMoreFooter.setState(1);
        HashMap<Object, Object> albumParm = new HashMap<Object, Object>();
        albumParm.put("fuid", userId);
        if (type == 0) {
            albumParm.put("startindex", photoStartIndex);
        } else {
            albumParm.put("startindex", mediaStartIndex);
        }
        albumParm.put("recordnum", pageSize);
        albumParm.put("type", type);
        albumParm.put("gender", 0);
        activity.addTask(new ServiceRequest(1011, albumParm), context, handler);
    }

    /**
     * Starts request 1004 for the given user unless one is pending. The paging offsets are zeroed
     * right away, before the reply arrives.
     */
    private void loadUserInfo(int userId) {
        if (loadingInfo) return;
        loadingInfo = true;
        photoStartIndex = 0;
        mediaStartIndex = 0;
        HashMap<Object, Object> parms = new HashMap<Object, Object>();
        parms.put("fuid", userId);
        activity.addTask(new ServiceRequest(1004, parms), context, handler);
    }

    /**
     * results[0] is the request code and results[1] the result map. Every reply first closes the
     * progress dialog and sets the footer to 0. A null map ends handling after dismissing the
     * dialog for the activity.
     */
    public void handleResponse(Object... results) {
        int code;
        String msg;
        HashMap<Object, Object> resultMap;
        Utils.dismissProgressDialog((Context) null);
        loadMoreFooter.setState(0);
        int requestCode = (Integer) results[0];
        resultMap = (HashMap<Object, Object>) results[1];
        if (null != resultMap) {
            code = (Integer) resultMap.get(ApiEndpoints.statusCodeKey);
            msg = (String) resultMap.get(ApiEndpoints.messageKey);
        } else {
            Utils.dismissProgressDialog(getActivity());
            return;
        }
        switch (requestCode) {
            case 1004:
                // Cleared before the status check so a failed load can be retried.
                loadingInfo = false;
                if (code == ApiEndpoints.successCode) {
                    UserPageInfo info = (UserPageInfo) resultMap.get("user");
                    vipStatus = (Integer) resultMap.get("vip_status");
                    propId = (Integer) resultMap.get("beauty_propid");
                    officialQq = (String) resultMap.get("official_qq");
                    mobileStatus = (String) resultMap.get("mobilestatus");
                    mobile = (String) resultMap.get("mobile");
                    // The value is parsed as an integer before being stored in the saved user.
                    if (mobileStatus != null && !TextUtils.isEmpty(mobileStatus)) {
                        UserInfo userinfo = AppPrefs.getUserInfo(context);
                        userinfo.setMobileStatus(Integer.parseInt(mobileStatus));
                        AppPrefs.saveUserInfo(context, userinfo);
                    }
                    if (mobile != null && !TextUtils.isEmpty(mobile)) {
                        UserInfo userinfo = AppPrefs.getUserInfo(context);
                        userinfo.setMobile(mobile);
                        AppPrefs.saveUserInfo(context, userinfo);
                    }
                    // A non-zero beauty prop id loads that prop's wallpaper images off the main
                    // thread; they come back as message 101.
                    if (propId != 0) {
                        loadImages(propHelper.getTypeContentList(propId));
                    }
                    if (vipStatus != 0) {
                        titleText.setTextColor(Color.parseColor("#ffbb44"));
                    }
                    if (info != null) {
                        // The gift, affinity, beauty and wealth fields are copied from the
                        // previous pageInfo into the new object, overwriting whatever it holds, so
                        // data from an earlier 20016 reply survives a reload.
                        if (pageInfo != null) {
                            info.setGiftList(pageInfo.getGiftList());
                            info.setAffinityInfo(pageInfo.getAffinityInfo());
                            info.setBeautyInfo(pageInfo.getBeautyInfo());
                            info.setWealthInfo(pageInfo.getWealthInfo());
                        }
                        pageInfo = info;
                        relation = info.getRelation();
                        // With info just assigned, pageInfo is never null here. A gender 2 user
                        // whose id differs from the stored user gets the album tab (2); the owner
                        // and all other users get privileges (3).
                        if (tabIndex <= 0 || tabIndex > 3) { // 未指定标签时：查看他人的女性用户默认显示相册，其余显示特权
                            if (pageInfo == null || !(pageInfo.getGender() == 2 && pageInfo.getRoomId() != AppPrefs.getUserInfo(context).getUserId())) {
                                tabIndex = 3;
                            } else {
                                tabIndex = 2;
                            }
                        }
                        // vUrl must be set before buildHeaderImages, which adds it for approved
                        // users.
                        vUrl = ((String) resultMap.get("v_url"));
                        //头部（头像）
                        List<String> imageUrls = buildHeaderImages(info);
                        // Found once on the activity's support fragment manager, and the card
                        // listener is attached at the same time.
                        if (headerFragment == null) {
                            headerFragment = (CardHeaderViewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.card_head_view_fragment_id);
                            headerFragment.setCardListener(cardListener);
                        }
                        headerFragment.setUserInfoWithContext(pageInfo, tabIndex, userId, currentUser, imageUrls);
                        // The photo tab title shows info.getPhotoNum in parentheses when it is
                        // above 0; the other two tabs show no count.
                        updateTabTitle(R.id.user_card_archive_tab2, "成就", 0);
                        updateTabTitle(R.id.user_card_photo_tab2, "靓照", info.getPhotoNum());
                        updateTabTitle(R.id.user_card_motor_tab2, "特权", 0);
                        photoAdapter.setNickname(pageInfo.getNickname());
                        photoAdapter.setUid(pageInfo.getRoomId());
                        photoAdapter.setGender(pageInfo.getGender());
                        photoAdapter.setAvatar(pageInfo.getAvatar());
                        // A pending refresh empties both lists once, so the loads below start from
                        // offset 0.
                        if (needRefresh) {
                            needRefresh = false;
                            resetPhotos();
                            resetMedia();
                        }
                        // Starts the data for the selected tab. The album is reset first, so its
                        // first page always starts from offset 0.
                        if (tabIndex == 3) {
                            loadShallProps();
                        } else if (tabIndex == 2) {
                            resetPhotos();
                            loadNextAlbumPage();
                        }
                        refreshHeader();
                        setupBottomBar();
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            case 1005: // 上传图片
                // Upload reply. A verification upload only shows the notice. A normal upload puts
                // the returned photo at the front of the list and sets the header count to the
                // number of photos held locally.
                if (code == ApiEndpoints.successCode) {
                    if (photoAction == 1) { // 实名认证上传图片
                        showAuthAlert();
                    } else {
                        AlbumPhoto photo = (AlbumPhoto) resultMap.get("photo");
                        if (photo != null) {
                            photos.add(0, photo);
                            photoAdapter.updateItems(photos);
                            if (userId == currentUser.getUserId()) {
                                photoAdapter.setPhotoType(1);
                            } else {
                                photoAdapter.setPhotoType(2);
                            }
                            photoAdapter.notifyDataSetChanged();
                            headerFragment.setPhotoCount(photos.size());
                        }
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                // Cleared after every upload reply, successful or not.
                photoAction = 0;
                break;
            case 1006: // 上传头像
                if (code == ApiEndpoints.successCode) {
                    // On success the new avatar URL is stored in both the page info and the
                    // signed-in user, and the user is saved.
                    pageInfo.setAvatar((String) resultMap.get("avatar"));
                    currentUser.setAvatar((String) resultMap.get("avatar"));
                    AppPrefs.saveUserInfo(context, currentUser);
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            case 1011: // 加载相册
                // The reply echoes the requested type, so only photo replies release the
                // photo-page guard.
                if (((Integer) resultMap.get("type")) == 0) {
                    loadingAlbum = false;
                }
                if (code == ApiEndpoints.successCode) {
                    List<AlbumPhoto> newPhotos = (List<AlbumPhoto>) resultMap.get("album");
                    if (null != newPhotos) {
                        photos.addAll(newPhotos);
                        // A short page ends paging. With pageSize 20, a reply of 7 photos sets
                        // hasMorePhotos to false, sets the footer to 2 and moves the offset by 7;
                        // a full 20 keeps paging. When both lists come back, the media result sets
                        // the footer last.
                        if (newPhotos.size() < pageSize) {
                            hasMorePhotos = false;
                            loadMoreFooter.setState(2);
                        } else {
                            loadMoreFooter.setState(0);
                            hasMorePhotos = true;
                        }
                        photoStartIndex += newPhotos.size();
                    }
                    List<MediaInfo> newMedias = (List<MediaInfo>) resultMap.get("media");
                    if (null != newMedias) {
                        medias.addAll(newMedias);
                        if (newMedias.size() < pageSize) {
                            hasMoreMedia = false;
                            loadMoreFooter.setState(2);
                        } else {
                            hasMoreMedia = true;
                            loadMoreFooter.setState(0);
                        }
                        mediaStartIndex += newMedias.size();
                    }
                } else {
                    Utils.showToast(context, msg);
                }

                refreshList();
                break;
            // Request 10068 shows the message only on failure; request 10021 shows it either way.
            case 10068:
                if (code != ApiEndpoints.successCode) {
                    Utils.showToast(context, msg);
                }
                break;
            case 10021:
                if (code == ApiEndpoints.successCode) {
                    Utils.showToast(context, msg);
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            case 10052: // 关注 2取消
                // -770 is handled the same as success.
                if (code == ApiEndpoints.successCode || code == -770) {
                    // With relationOp 1, relation 0 becomes 2 and 1 becomes 3. With relationOp 2,
                    // 2 becomes 0 and 3 becomes 1, and dancer trend is reset to 0. For example,
                    // relation 0 plus a successful follow gives 2, and refreshRelation then shows
                    // the "followed" block.
                    if (relationOp == 1) {
                        Utils.showToast(context, msg);
                        relationOp = 2;
                        if (relation == 1) {
                            relation = 3;
                        } else if (relation == 0) {
                            relation = 2;
                        }
                        pageInfo.setRelation(relation);
                        refreshRelation();
                    } else if (relationOp == 2) {
                        Utils.showToast(context, msg);
                        relationOp = 1;
                        if (relation == 2) {
                            relation = 0;
                        } else if (relation == 3) {
                            relation = 1;
                        }
                        pageInfo.setRelation(relation);
                        pageInfo.setDancerTrend(0);
                        refreshRelation();
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                // Released on every reply, so the next tap can send again.
                relationRequesting = false;
                break;
            case 10118: // 舞伴关注 取消
                // Any message other than "ok" (ignoring case) is shown.
                if (!"ok".equalsIgnoreCase(msg)) {
                    Utils.showToast(context, msg);
                }
                // On success the lists are marked for clearing on the next profile load, the popup
                // is closed, and the checkbox is flipped with ignoreCheckChange set so the flip
                // doesn't send another request.
                if (code == ApiEndpoints.successCode) {
                    needRefresh = true;
                    photoStartIndex = 0;
                    mediaStartIndex = 0;
                    if (null != attentionPopup) {
                        attentionPopup.dismiss();
                        attentionPopup = null;
                        if (null != attentionCheckBox) {
                            ignoreCheckChange = true;
                            attentionCheckBox.setChecked(!attentionCheckBox.isChecked());
                            attentionCheckBox = null;
                        }
                    }
                }
                break;
            case 10085:
                // Code -300 offers the get_money_free dialog, which leads to ProductsActivity.
                // Code 0 marks success for this request.
                if (code == -300) {
                    String replay = msg;
                    String goFree = getString(R.string.get_money_free);
                    String cancel = getString(R.string.negative);
                    showVipDialog(replay, goFree, cancel);
                } else if (code == 0) {
                    // Code 0 is handled like a 10084 success: the owner sees the message and, for
                    // category 4, the wallpaper reloads for propId.
                    if (userId == currentUser.getUserId()) {
                        Utils.showToast(context, msg);
                        if (propType == 4) {
                            loadImages(propHelper.getTypeContentList(propId));
                        }
                    } else {
                        // For category 3 on another user's card, the reply's latitude and
                        // longitude are turned into an address on a worker thread; the dialog
                        // opens on the UI thread unless the activity is finishing.
                        if (propType == 3) {
                            final String longitude = (String) resultMap.get("longitude");
                            final String latitude = (String) resultMap.get("latitude");
                            new Thread() {
                                public void run() {
                                    final String address = Utils.getAddress(latitude, longitude);
                                    if (!activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLocationDialog(address);
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else {
                            Utils.showToast(context, msg);
                        }
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            // Clears loadingInfo, then shows the prop sheet only when filtering for this card
            // leaves at least one prop.
            case 10083:
                loadingInfo = false;
                if (code == ApiEndpoints.successCode) {
                    List<ShopItem> newProps = (List<ShopItem>) resultMap.get("props");
                    if (newProps != null && newProps.size() > 0) {
                        props = filterProps(newProps);
                        if (props.size() > 0) {
                            showPropDialog();
                        }
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            // Handles the reply to using an owned prop. The branches match those of the 10085
            // success case.
            case 10084:
                if (code == ApiEndpoints.successCode) {
                    if (userId == currentUser.getUserId()) {
                        Utils.showToast(context, msg);
                        if (propType == 4) {
                            loadImages(propHelper.getTypeContentList(propId));
                        }
                    } else {
                        if (propType == 3) {
                            final String longitude = (String) resultMap.get("longitude");
                            final String latitude = (String) resultMap.get("latitude");
                            new Thread() {
                                public void run() {
                                    final String address = Utils.getAddress(latitude, longitude);
                                    if (!activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLocationDialog(address);
                                            }
                                        });
                                    }
                                }
                            }.start();

                        } else {
                            Utils.showToast(context, msg);
                        }
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            // Failures are silently ignored here. On success, medals are rebuilt from "rcv_medals"
            // with null entries skipped, optional JSON blocks are stored as strings, the army
            // fields are copied when present, and the result is bound into infoAdapter.
            case 20016: {
                if (code == ApiEndpoints.successCode) {
                    JSONObject json = (JSONObject) resultMap.get("data");
                    if (json != null) {
                        // org.json's isNull is true for a missing key as well as an explicit null,
                        // so both skip the medal rebuild and keep the old medals.
                        if (!json.isNull("rcv_medals")) {
                            JSONArray medal_arr_obj;
                            try {
                                medal_arr_obj = json.getJSONArray("rcv_medals");
                                if (medal_arr_obj != null) {
                                    Medal medalInfo;

                                    List<Medal> medals = new ArrayList<Medal>();
                                    for (int j = 0; j < medal_arr_obj.length(); j++) {
                                        JSONObject json_obj = medal_arr_obj.getJSONObject(j);
                                        medalInfo = Medal.fromJson(json_obj.toString());
                                        if (null != medalInfo) {
                                            medals.add(medalInfo);

                                        }
                                    }
                                    pageInfo.setMedals(medals);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        JSONArray  gifts   = json.optJSONArray("gifts");

                        if (gifts != null) {
                            pageInfo.setGiftList(gifts.toString());
                        }


                        JSONObject beautyInfo = json.optJSONObject("beauty_info");
                        if (beautyInfo != null) {
                            pageInfo.setBeautyInfo(beautyInfo.toString());
                        }

                        JSONObject fortune = json.optJSONObject("affinity_info");
                        if (fortune != null) {
                            pageInfo.setAffinityInfo(fortune.toString());
                        }

                        JSONObject richLevel = json.optJSONObject("wealth_info");
                        if (richLevel != null) {
                            pageInfo.setWealthInfo(richLevel.toString());
                        }

                        JSONObject charmInfo = json.optJSONObject("flower_info");
                        if (charmInfo != null) {
                            pageInfo.setMedalInfo(charmInfo.toString());
                        }

                        JSONObject anchorInfo = json.optJSONObject("anchor_info");
                        if (anchorInfo != null) {
                            pageInfo.setMyInfo(anchorInfo.toString());
                        }

                        JSONObject gardenInfo = json.optJSONObject("garden_info");
                        if (gardenInfo != null) {
                            pageInfo.setUserInfo(gardenInfo.toString());
                        }
                        // optString gives "" for a missing key, so each army field is only
                        // overwritten when the reply holds a value; the level, role and id strings
                        // are parsed as integers.
                        if (!TextUtils.isEmpty(json.optString("army_name"))) {
                            pageInfo.setArmyName(json.optString("army_name"));
                        }
                        if (!TextUtils.isEmpty(json.optString("army_level"))) {
                            pageInfo.setArmyLevel(Integer.parseInt(json.optString("army_level")));
                        }
                        if (!TextUtils.isEmpty(json.optString("army_role"))) {
                            // The army role value is stored through setCredit.
                            pageInfo.setCredit(Integer.parseInt(json.optString("army_role")));
                        }
                        if (!TextUtils.isEmpty(json.optString("army_id"))) {
                            pageInfo.setArmyId(Integer.parseInt(json.optString("army_id")));
                        }
                        if (!TextUtils.isEmpty(json.optString("badge_url"))) {
                            pageInfo.setArmyBadge(json.optString("badge_url"));
                        }
                        infoAdapter.bindData(pageInfo, userId);
                    }
                }
            }
            break;
            case 20004:
                // Code 0 disables the review button and marks it pending; the server message is
                // shown either way.
                if (code == 0) {
                    reviewButton.setEnabled(false);
                    reviewButton.setText("正在审核");
                }
                Utils.showToast(context, msg);
                break;

        }

        // Runs after every handled request code.
        Utils.dismissProgressDialog(getActivity());

    }

    /**
     * Request 20016 for the viewed user; its reply fills medals and info blocks for the
     * achievements tab.
     */
    private void loadMedals() {
        HashMap<Object, Object> infoParm = new HashMap<Object, Object>();
        infoParm.put("fuid", userId);
        activity.addTask(new ServiceRequest(20016, infoParm), context, handler);
    }

    /**
     * Routes results by request code. Gallery (1) and camera (2) images go to a square crop. The
     * crop result (111) uploads either a verification photo or the avatar. Codes 11 and 22 upload
     * album photos directly. Other codes carry back relation changes, edited profile data or a
     * team-page refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on before this class looks at the result.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
        // The picked image is saved as a rotated copy and uploaded to the album as request 1005
        // with aid 0, with a progress dialog. Any exception aborts the upload without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) { // 相册
            try {
                Uri uri = data.getData();
                if (uri == null) {
                    Utils.showToast(context, R.string.network_get_photo_fail);
                } else {
                    String path = PhotoUtils.getPhotoPath(uri, activity);
                    File file = PhotoUtils.saveRotatedPhoto(context, path, -1);
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("aid", 0);
                    params.put("imagePath", file.getPath());
                    ServiceRequest task = new ServiceRequest(1005, params);
                    activity.addTask(task, context, handler);
                    Utils.showProgressDialog(activity);
                }
            } catch (Exception e) {

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/temp";
                File file = PhotoUtils.saveRotatedPhoto(context, path, -1);
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("aid", 0);
                params.put("imagePath", file.getPath());
                ServiceRequest task = new ServiceRequest(1005, params);
                activity.addTask(task, context, handler);
                Utils.showProgressDialog(activity);
            } catch (Exception e) {

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) { // 相册
            Uri uri = data.getData();
            if (uri == null) {
                Utils.showToast(context, R.string.network_get_photo_fail);
            } else {
                // Square crop with the output at a quarter of the screen width, for example 270 by
                // 270 on a 1080 px wide screen.
                Utils.cropPhoto(activity, uri, 1, 1, screenWidth / 4, screenWidth / 4);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 111) { // 裁剪
            try {
                String path = Environment.getExternalStorageDirectory() + "/myPhoto/croptemp";
                File file = PhotoUtils.saveRotatedPhoto(context, path, -1);
                // A verification photo goes to 1005 with type 1 and no progress dialog. Any other
                // crop becomes the new avatar through request 1006.
                if (photoAction == 1) { // 实名照片
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("aid", 0);
                    params.put("type", 1);
                    params.put("imagePath", file.getPath());
                    ServiceRequest task = new ServiceRequest(1005, params);
                    activity.addTask(task, context, handler);
                } else {
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("imagePath", file.getPath());
                    ServiceRequest task = new ServiceRequest(1006, params);
                    activity.addTask(task, context, handler);
                    Utils.showProgressDialog(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            String path = Environment.getExternalStorageDirectory() + "/myPhoto/temp";
            File file = PhotoUtils.saveRotatedPhoto(context, path, -1);
            // The camera output written by openCamera is rotated and sent to the same square crop
            // as a gallery pick.
            Utils.cropPhoto(activity, Uri.fromFile(file), 1, 1, screenWidth / 4, screenWidth / 4);
        } else if (resultCode == 212 && requestCode == 211) {
            if (data != null) {
                relation = data.getIntExtra("relation", 0);
                pageInfo.setRelation(relation);
                refreshRelation();
            }
            headerFragment.setPhotoCount(pageInfo.getPhotoNum());

        } else if (resultCode == Activity.RESULT_OK && requestCode == 512) { // 编辑页面
            titleText.setText(data.getStringExtra("nickname"));
            currentUser.setAvatar(data.getStringExtra("avatarurl"));
            AppPrefs.saveUserInfo(context, currentUser);
            UserPageInfo backInfo = (UserPageInfo) data.getSerializableExtra("pageInfo");
            if (null != backInfo) {
                pageInfo = backInfo;
                headerFragment.setUserInfo(backInfo, tabIndex);
            }
            loadUserInfo(userId);

        } else if (resultCode == Activity.RESULT_OK && requestCode == 301) {
            if (data != null) {
                relation = data.getIntExtra("relation", 0);
                pageInfo.setRelation(relation);
                refreshRelation();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 302) {
            if (data != null) {
                HashMap<Object, Object> infoParm = new HashMap<Object, Object>();
                infoParm.put("fuid", userId);
                activity.addTask(new ServiceRequest(20016, infoParm), context, handler);
            }
        }
    }

    /**
     * Builds header badge URLs in order. Red person 103 or 104 takes propHelper's image, otherwise
     * an approved user gets vUrl; then the VIP badge; then any small medals. For example, approve
     * 1, vipStatus non-zero and two medals give [vUrl, VIP badge, medal1, medal2].
     */
    private List<String> buildHeaderImages(UserPageInfo info) {
        List<String> urls = new ArrayList<String>();
        if (info.getIsRedPerson() == 103) {
            urls.add(propHelper.getPrivilegePrompt(130, 0, 0, "103"));
        } else if (info.getIsRedPerson() == 104) {

            urls.add(propHelper.getPrivilegePrompt(130, 0, 0, "104"));
        } else if (info.getApprove() == 1) {
            urls.add(vUrl);
        }
        if (vipStatus != 0) {
            urls.add(propHelper.getChatReplayContent(vipStatus, 0));
        }
        if (null != info.getSmallMedals() && info.getSmallMedals().size() > 0) {
            urls.addAll(info.getSmallMedals());
        }
        return urls;
    }

    /**
     * Returns photo paging to its start: offset 0, more pages allowed, the shared list emptied and
     * the adapter told.
     */
    private void resetPhotos() {
        photoStartIndex = 0;
        hasMorePhotos = true;
        photos.clear();
        photoAdapter.notifyDataSetChanged();
    }

    private void resetMedia() {
        mediaStartIndex = 0;
        hasMoreMedia = true;
        medias.clear();
    }

    /**
     * The title shows the nickname and the follow controls are redrawn from the current relation.
     */
    private void refreshHeader() {
        titleText.setText(pageInfo.getNickname());
        refreshRelation();
    }

    /**
     * Shows the viewed user's avatar and big avatar in BigPhotoDialog, hosted by this fragment's
     * child fragment manager.
     */
    private void showGiftDialog() {
        AlbumPhoto fd = new AlbumPhoto();
        fd.setUrl(pageInfo.getAvatar());
        fd.setBigUrl(pageInfo.getBigAvatar());
        BigPhotoDialog fragment = BigPhotoDialog.newInstance(fd);
        fragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * On the owner's card every category 4 prop is kept in its original order. For another user,
     * at most one prop each of categories 2, 3 and 1 is kept in that order, and the last one of a
     * category wins. For example, [1a, 2a, 3a, 2b] gives [2b, 3a, 1a].
     */
    private List<ShopItem> filterProps(List<ShopItem> shopItems) {
        List<ShopItem> newProps = new ArrayList<ShopItem>();
        ShopItem InsurancePropItem = null;
        ShopItem danderPropItem = null;
        ShopItem arrowPropItem = null;
        if (userId == currentUser.getUserId()) {
            for (ShopItem propItem : shopItems) {
                if (propItem.getCategory() == 4) {
                    newProps.add(propItem);
                }
            }
        } else {
            for (ShopItem propItem : shopItems) {
                if (propItem.getCategory() == 2) {
                    arrowPropItem = propItem;
                } else if (propItem.getCategory() == 3) {
                    danderPropItem = propItem;
                } else if (propItem.getCategory() == 1) {
                    InsurancePropItem = propItem;
                }
            }
            if (null != arrowPropItem)
                newProps.add(arrowPropItem);
            if (null != danderPropItem)
                newProps.add(danderPropItem);
            if (null != InsurancePropItem)
                newProps.add(InsurancePropItem);
        }
        return newProps;
    }

    /**
     * Fetches the first 20 privilege records for the viewed user through serv_getprop_shall.php.
     * The parsed result goes straight to handleUserInfo rather than through the handler.
     */
    private void loadShallProps() {
        RequestParams params = new RequestParams();
        params.putParam("anchor_uid", userId);
        params.putParam("type", 2);
        params.putParam("startindex", 0);
        params.putParam("recordnum", 20);
        String url = BaseRequest.encodeRequest("serv_getprop_shall.php", 0);
        RoomDetailResponse response = new RoomDetailResponse();
        BaseRequest request = new BaseRequest(url, params, response, getBaseActivity());
        request.executeDefault(new ResultListener() {
            @Override
            public void onComplete(BaseRequest request, Object response) {
                HashMap<Object, Object> resultInfo = (HashMap<Object, Object>) response;
                handleUserInfo(resultInfo);
            }
        });
    }

    /**
     * Guard for photo pages; cleared by the 1011 reply for type 0.
     */
    private void loadNextAlbumPage() {
        if (loadingAlbum) {
            return;
        }
        loadingAlbum = true;
        loadAlbum(0);
    }

    /**
     * The share text and picture use the signed-in user's nickname and avatar, not the viewed
     * user's. Type 7 maps to shareto 2 and every other type to 5.
     */
    private void shareProfile(int type) {
        UserInfo userInfo=AppPrefs.getUserInfo(context);
        String nickname = userInfo.getNickname();
        String content = String.format(ProfileConstants.levelUpShareText, ProfileConstants.teamName, nickname, ProfileConstants.downloadUrl);
        Intent intent=new Intent(context, SharePhotoActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("picurl", userInfo.getAvatar());
        if (type == 7) {
            intent.putExtra("shareto", 2);
        } else {
            intent.putExtra("shareto", 5);
        }
        startActivity(intent);
    }

    /**
     * relationOp records the direction so the 10052 reply knows how to update relation; the busy
     * flag blocks repeats until that reply.
     */
    private void requestRelation(int type) {
        if (relationRequesting) {
            return;
        }
        relationOp = type;
        HashMap<Object, Object> relationParm = new HashMap<Object, Object>();
        relationParm.put("fuid", pageInfo.getRoomId());
        relationParm.put("type", type);
        ServiceRequest request = new ServiceRequest(10052, relationParm);
        activity.addTask(request, context, handler);
        relationRequesting = true;
    }

    /**
     * The photo adapter gets the new relation, and relationOp is set to 2 for relation 2 or 3 and
     * to 1 otherwise before the bottom bar is redrawn.
     */
    private void refreshRelation() {
        photoAdapter.setRelation(relation);
        if (relation == 2 || relation == 3) {
            relationOp = 2;
        } else {
            relationOp = 1;
        }

        updateAttentionState();
    }

    /**
     * Confirming sets photoAction to 1 before opening the camera, so the crop result is uploaded
     * as a verification photo and its reply shows showAuthAlert.
     */
    private void showAuthPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(pageInfo.getNotVStr());
        builder.setPositiveButton(R.string.auth_photo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoAction = 1;
                openCamera(true);

            }
        });
        builder.setNegativeButton(R.string.no_auth_photo, null);
        builder.create().show();
    }


    private void showAuthAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.auth_photo_alert);
        builder.setNegativeButton(R.string.know, null);
        builder.create().show();
    }


    /**
     * Shown to already approved users before a new photo, using pageInfo's approval text; type 1
     * continues to the gallery and type 2 to the camera.
     */
    private void showAuthDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(pageInfo.getIsVStr());
        builder.setPositiveButton(R.string.continue_auth_photo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    pickPhoto();
                } else if (type == 2) {
                    openCamera(false);
                }

            }
        });
        builder.setNegativeButton(R.string.dont_change_yet, null);
        builder.create().show();
    }

    private void saveWardSwitch(int wardSwitch) {
        AppPrefs.saveCardSwitch(wardSwitch);
    }

    /**
     * The message ends with officialQq from the last profile reply; the positive button only
     * closes the dialog.
     */
    public void showApprovePlayDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt)
                .setMessage(getString(R.string.approve_play_dialog_note) + officialQq)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    /**
     * Reads the arguments set by newInstance and restores pageInfo when saved. context is the
     * application context. The update receiver gets the upload status actions only on the user's
     * own card, which is also when isSelf is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        userId = arguments.getInt("id");
        tabIndex = arguments.getInt("tab");
        isTab = arguments.getBoolean("isTab", false);
        if (savedInstanceState != null && savedInstanceState.containsKey("pageInfo")) {
            pageInfo = (UserPageInfo) savedInstanceState.getSerializable("pageInfo");
        }
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
        currentUser = AppPrefs.getUserInfo(context);
        // 查看的不是正在播放的用户时停止播放
        if (AppPrefs.getPlayUid(context) != userId) {
            context.sendBroadcast(new Intent("com.haixiu.stop_play"));
        }
        imageLoader = ImageLoader.getInstance(getActivity());
        // ItemCache is given the same list object the adapter uses, so later additions are visible
        // through it.
        ItemCache.setItems(photos);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.haixiu.updata");
        filter.addAction("com.haixiu.video_error");
        if (userId == currentUser.getUserId()) {
            filter.addAction("com.haixiu.action_finish");
            filter.addAction("com.haixiu.action_exception");
            filter.addAction("com.haixiu.action_status");
            isSelf = true;
        }
        updateReceiver = new UpdateReceiver();
        activity.registerReceiver(updateReceiver, filter);
        actionListener = new ActionClickListener();
        propHelper = FoxMessageDao.getInstance();
        levelManager = LoginInfoStore.getInstance();
    }

    /**
     * The first profile load runs 200 ms after this call through the handler, after the base class
     * has built the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUserInfo(userId);
            }
        }, 200L);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On the user's own card every resume re-reads the stored user and reloads the profile. The
     * wallpaper loop is restarted with message 0, matching onStop, which stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelf) {
            currentUser = AppPrefs.getUserInfo(context);
            userId = currentUser.getUserId();
            loadUserInfo(userId);
        }
        if (wallpaperView == null) {
            wallpaperView = (WallpaperView) findView(R.id.wv);
        }
        wallpaperView.running = true;
        wallpaperView.handler.sendEmptyMessage(0);
        ItemCache.setItems(photos);
        updateTitleAlpha();
    }

    /**
     * Pairs with the restore in onCreate so the last page info survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageInfo != null) {
            outState.putSerializable("pageInfo", pageInfo);
        }
    }

    @Override
    public void onStop() {
        wallpaperView.running = false;
        super.onStop();
    }

    /**
     * Request code 1 leads to the square crop in onActivityResult.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Action sheet for the owner's avatar. The verification button and its divider appear only
     * when approve is not 1. All buttons go to ActionClickListener, which closes the sheet.
     */
    private void showPhotoDialog() {
        cardDialog = new Dialog(activity, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog = inflater.inflate(R.layout.card_dialog, null);

        Button photo = (Button) dialog.findViewById(R.id.btn_one);
        Button exist = (Button) dialog.findViewById(R.id.btn_two);
        Button idautha = (Button) dialog.findViewById(R.id.btn_three);
        if (pageInfo.getApprove() != 1) {
            idautha.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.line_three_top).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.line_three_top).setVisibility(View.GONE);
            idautha.setVisibility(View.GONE);
        }
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        cardDialog.setContentView(dialog);
        Window window = cardDialog.getWindow();

        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 设置窗口大小
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.animationStyle); // 设置显示动画

        cardDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        cardDialog.show();
        photo.setOnClickListener(actionListener);
        exist.setOnClickListener(actionListener);
        idautha.setOnClickListener(actionListener);
        cancel.setOnClickListener(actionListener);

    }

    /**
     * Shows the unfollow popup near the bottom center of the window, 52 dp up, at a fixed 86 by 51
     * dp. It is kept in attentionPopup so the cancel item or a 10118 reply can close it.
     */
    private void showAttentionPopup() {
        View view = View.inflate(context, R.layout.layout_attention_popup, null);
        TextView textCanle = (TextView) view.findViewById(R.id.tv_canle_attention);
        textCanle.setOnClickListener(attentionClickListener);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        PopupWindow popupWindow = new PopupWindow(view, DensityUtils.dip2px(context, 86), DensityUtils.dip2px(context, 51));
        RelativeLayout relativeLayout = (RelativeLayout) findView(R.id.rl_user_card_bottom_attentioned);
        int[] location = new int[2];
        relativeLayout.getLocationInWindow(location);

        relativeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int layoutWidth = relativeLayout.getWidth();
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        Resources resources = getResources();
        Drawable background = resources.getDrawable(R.drawable.popup_window_bottom_arrow);

        popupWindow.setBackgroundDrawable(background);
        popupWindow.setAnimationStyle(R.style.dancer_popwindow_anim_style);
        popupWindow.showAtLocation(relativeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dip2px(context, 52));
        attentionPopup = popupWindow;
    }

    /**
     * Shared by nav buttons, sheet buttons, the bottom bar and achievement rows. The left nav
     * buttons work at any time; every other button is ignored until pageInfo has loaded.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.btn_nav_left && view.getId() != R.id.btn_nav_left_red) {
                if (pageInfo != null) {
                    switch (view.getId()) {
                        case R.id.btn_nav_right_more:
                        case R.id.btn_nav_right_more_red:
                            Intent intent = new Intent();
                            intent.setClass(context, ProfileActivity.class);
                            Bundle myBundle = new Bundle();
                            myBundle.putInt("id", userId);
                            myBundle.putInt("vip_status", vipStatus);
                            myBundle.putString("v_url", vUrl);
                            myBundle.putSerializable("pageInfo", pageInfo);
                            intent.putExtras(myBundle);
                            // The owner opens the profile screen for result 512, so edits come
                            // back; other viewers just open it.
                            if (userId == currentUser.getUserId()) {
                                activity.startActivityForResult(intent, 512);
                            } else {
                                startActivity(intent);
                            }
                            break;
                        case R.id.btn_one:
                            photoAction = 0;
                            // An approved user is warned through showAuthDialog before replacing
                            // the photo; anyone else goes straight to the camera (btn_one) or the
                            // gallery (btn_two).
                            if (pageInfo.getApprove() == 1) {
                                cardDialog.dismiss();
                                showAuthDialog(2);
                            } else {
                                openCamera(false);
                                cardDialog.dismiss();
                            }
                            break;
                        case R.id.btn_two:
                            photoAction = 0;
                            if (pageInfo.getApprove() == 1) {
                                cardDialog.dismiss();
                                showAuthDialog(1);
                            } else {
                                pickPhoto();
                                cardDialog.dismiss();
                            }
                            break;
                        case R.id.btn_three:
                            showAuthPhotoDialog();
                            cardDialog.dismiss();
                            break;
                        case R.id.btn_cancel:
                            cardDialog.dismiss();
                            break;
                        case R.id.btn_user_card_bottom_info:
                            Intent profileIntent = new Intent();
                            profileIntent.setClass(context, ProfileActivity.class);
                            Bundle profileExtras = new Bundle();
                            profileExtras.putInt("id", userId);
                            profileExtras.putInt("vip_status", vipStatus);
                            profileExtras.putString("v_url", vUrl);
                            profileExtras.putSerializable("pageInfo", pageInfo);
                            profileIntent.putExtras(profileExtras);
                            if (userId == currentUser.getUserId()) {
                                activity.startActivityForResult(profileIntent, 512);
                            } else {
                                startActivity(profileIntent);
                            }
                            break;
                        case R.id.bt_user_card_bottom_attention:
                            // Follow is sent only while relation is 0 or 1, matching when the
                            // follow button is shown.
                            if (pageInfo.getRelation() == 0 || pageInfo.getRelation() == 1) {
                                requestRelation(1);
                            }
                            break;
                        case R.id.rl_user_card_bottom_attentioned:
                            if (pageInfo.getRelation() != 0 && pageInfo.getRelation() != 1) {
                                showAttentionPopup();
                            }
                            break;
                        case R.id.rl_user_card_bottom_chat:
                            Intent chatIntent = new Intent();
                            chatIntent.setClass(context, ChatActivity.class);
                            Bundle chatExtras = new Bundle();
                            // The chat screen gets the viewed user's room id, avatar, relation,
                            // nickname and gender.
                            chatExtras.putInt("fuid", pageInfo.getRoomId());
                            chatExtras.putString("favatar", pageInfo.getAvatar());
                            chatExtras.putInt("relation", pageInfo.getRelation());
                            chatExtras.putString("fnickname", pageInfo.getNickname());
                            chatExtras.putInt("f_gender", pageInfo.getGender());
                            chatIntent.putExtras(chatExtras);
                            startActivity(chatIntent);
                            break;
                        case R.id.ll_achieve_mymessage:
                            Intent messageIntent = new Intent();
                            messageIntent.setClass(getActivity().getBaseContext(), MessageActivity.class);
                            startActivity(messageIntent);
                            break;
                        case R.id.ll_achieve_myarmy:
                            if (pageInfo != null) {
                                if (userId != currentUser.getUserId()) {
                                    // A non-zero army id (from the 20016 reply) is
                                    // passed as the team id. A viewer of someone else's card is
                                    // sent to the team page for result 302. The owner without a
                                    // team is sent to the join page.
                                    if (pageInfo.getArmyId() != 0) {
                                        Intent intentTPA = new Intent(getActivity(), TeamPersonActivity.class);
                                        intentTPA.putExtra("jid", pageInfo.getArmyId());
                                        getActivity().startActivityForResult(intentTPA, 302);
                                    }
                                } else {
                                    if (pageInfo.getArmyId() != 0) {
                                        Intent intentTPA = new Intent(getActivity(), TeamPersonActivity.class);
                                        intentTPA.putExtra("jid", pageInfo.getArmyId());
                                        getActivity().startActivity(intentTPA);
                                    } else {
                                        Intent intentJTG = new Intent(getActivity(), JoinTeamGroupActivity.class);
                                        getActivity().startActivity(intentJTG);
                                    }
                                }
                            }
                            break;

                        case R.id.ll_achieve_privilege_level:
                            Intent privilegeIntent = new Intent();
                            privilegeIntent.setClass(context, HtmlDisplayActivity.class);
                            privilegeIntent.putExtra("title", "会员特权");
                            privilegeIntent.putExtra("url", "http://www.livestage.example/sresource/html/level/privilegeH5.html");
                            privilegeIntent.putExtra("currentType",2);
                            startActivity(privilegeIntent);
                            break;
                        case R.id.btn_audio:
                            propDialog.dismiss();
                            if (StorageUtil.isSdCardMounted()) {
                                Intent it = new Intent(context, AudioPicture.class);
                                startActivity(it);
                            } else {
                                Utils.showToast(context, R.string.no_sdcard);
                            }
                            break;
                        case R.id.btn_video:
                            propDialog.dismiss();
                            if (StorageUtil.isSdCardMounted()) {
                                Intent itc = new Intent(context, MediaActivity.class);
                                startActivity(itc);
                            } else {
                                Utils.showToast(context, R.string.no_sdcard);
                            }
                            break;
                        case R.id.btn_cancle:
                            propDialog.dismiss();
                            break;
                        case R.id.tv_media_upload_num:
                            Intent uploadIntent = new Intent(context, MediaUploadManage.class);
                            startActivity(uploadIntent);
                            break;
                    }
                }
            } else {
                // On the user's own card shown as a tab the left button opens settings; in every
                // other case it closes the host activity.
                if (userId == currentUser.getUserId() && isTab) {
                    Intent intent = new Intent();
                    intent.setClass(context, FragmentContainerActivity.class);
                    intent.putExtra("className", SettingFragment.class.getName());
                    startActivity(intent);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * "com.haixiu.updata" marks the lists for clearing and reloads the profile.
     * "com.haixiu.video_error" shows the error dialog. Every other action updates the upload
     * notice on the user's own card.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            String action = intent.getAction();

            if ("com.haixiu.updata".equals(action)) {
                needRefresh = true;
                photoStartIndex = 0;
                mediaStartIndex = 0;
                loadUserInfo(userId);
            } else if ("com.haixiu.video_error".equals(action)) {
                if (null != intent) {
                    videoError = intent.getIntExtra("error", -1);
                }
                showVideoError(videoError);
            } else if (currentUser.getUserId() == userId) {
                // States 3 and 4 count as uploading and state 2 as paused. Uploading takes
                // precedence: 2 uploading and 1 paused shows the uploading text with 2.
                int count = MediaDatabase.getInstance(context).countByUserAndStates(currentUser.getUserId(), 3, 4);
                int pauseCount = MediaDatabase.getInstance(context).countByUserAndState(currentUser.getUserId(), 2);
                if (count != 0) {
                    uploadNumText.setVisibility(View.VISIBLE);
                    uploadNumText.setText("您有" + count + "个视频正在上传，点击查看");
                } else if (pauseCount != 0) {
                    uploadNumText.setVisibility(View.VISIBLE);
                    uploadNumText.setText("您有" + pauseCount + "个视频暂停上传，点击查看");
                } else {

                    uploadNumText.setVisibility(View.GONE);
                }
            } else {
                uploadNumText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the list screen. The header view is added to the ListView before any adapter is set;
     * the footer is only created here and added on tab selection. The adapters get photo type 1 on
     * the owner's card and 2 otherwise, and the list starts on the photo adapter.
     */
    public void initViews2() {
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        if (wallpaperView == null) {
            wallpaperView = (WallpaperView) findView(R.id.wv);
        }
        wallpaperView.setClickable(false);
        moreButton = (Button) findView(R.id.btn_nav_right_more);
        moreRedButton = (Button) findView(R.id.btn_nav_right_more_red);
        leftRedText = (TextView) findView(R.id.btn_nav_left_red);
        moreButton.setOnClickListener(actionListener);
        moreRedButton.setOnClickListener(actionListener);
        leftRedText.setOnClickListener(actionListener);
        titleLayout = (RelativeLayout) findView(R.id.rl_titlebar);
        // The title bar starts fully transparent; updateTitleAlpha raises its alpha as the header
        // scrolls under it.
        titleLayout.getBackground().setAlpha(0);
        titleText = (TextView) findView(R.id.tv_nav_title);
        // Selecting the title TextView lets a marquee-style title scroll.
        titleText.setSelected(true);
        floatingTabBar = (LinearLayout) findView(R.id.ll_tab2);
        listView = (ListView) findView(R.id.lv_card_photo);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.card_header_fragment_view_layout, null);

        listView.addHeaderView(headerView);
        // The upload notice exists only on the user's own card, and its text starts from the
        // stored counts.
        if (userId == currentUser.getUserId()) {
            uploadNumText = (TextView) headerView.findViewById(R.id.tv_media_upload_num);
            uploadNumText.setOnClickListener(actionListener);
            if (uploadingCount != 0) {
                uploadNumText.setVisibility(View.VISIBLE);
                uploadNumText.setText("您有" + uploadingCount + "个视频正在上传，点击查看");
            } else if (pausedUploadCount != 0) {
                uploadNumText.setVisibility(View.VISIBLE);
                uploadNumText.setText("您有" + pausedUploadCount + "个视频暂停上传，点击查看");
            } else {
                uploadNumText.setVisibility(View.GONE);
            }
        }
        loadMoreFooter = new LoadMoreFooter(activity);
        footerView = loadMoreFooter.createFooter();
        if (userId == currentUser.getUserId()) {

            photoAdapter = new PhotoCardAdapter(context, photos, getActivity(), 1);
            photoAdapter.setPhotoType(1);
        } else {
            photoAdapter = new PhotoCardAdapter(context, photos, getActivity(), 2);
            photoAdapter.setPhotoType(2);
        }
        boolean isSelfPage = currentUser.getUserId() == userId;
        infoAdapter = new AchievementAdapter(getActivity(), isSelfPage, actionListener);
        motorAdapter = new CardPrivilegeAdapter(getActivity(), isSelfPage, userId);
        listView.setAdapter(photoAdapter);
        listView.setOnScrollListener(new ListScrollListener());
        photoAdapter.updateItems((List<AlbumPhoto>) null);
        bindTabClicks();
    }

    /**
     * Compares the header tab row's window y with the title bar's y plus 48 dp. For example, title
     * at 50 px and 48 dp as 144 px give 194; a tab row at 180 is under the title, so the floating
     * strip is shown.
     */
    private void updateBottomBarVisibility() {
        if (headerFragment != null) {
            LinearLayout linearLayout = headerFragment.tabLayout;
            int[] locations = new int[2];
            int[] titleLocation = new int[2];
            linearLayout.getLocationInWindow(locations);
            titleLayout.getLocationInWindow(titleLocation);
            float titleY = titleLocation[1];
            int tabHeight = DensityUtils.dip2px(context, 48);
            if ((titleY + tabHeight) > locations[1]) {
                floatingTabBar.setVisibility(View.VISIBLE);
            } else {
                floatingTabBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * progress is the hidden-line row's distance below the title bar divided by 48 dp. At 1 or
     * more the title is clear with white icons; below 0 it is opaque with red icons; in between
     * both fade. For example, 48 dp as 144 px and a 72 px offset give 0.5, so every alpha is 127.
     */
    private void updateTitleAlpha() {
        if (headerFragment != null) {
            RelativeLayout hideLineLayout = headerFragment.lineHideLayout;
            float tabHeight = DensityUtils.dip2px(context, 48);
            int[] titleLocation = new int[2];
            int[] locations = new int[2];

            titleLayout.getLocationInWindow(titleLocation);
            float titleY = titleLocation[1];
            hideLineLayout.getLocationInWindow(locations);
            float y = locations[1];

            float offset = y - titleY;
            float progress = offset / tabHeight;
            if (progress >= 1) {
                titleLayout.getBackground().setAlpha(0);
                leftNavText.getBackground().setAlpha(255);
                moreButton.getBackground().setAlpha(255);
                leftRedText.getBackground().setAlpha(0);
                moreRedButton.getBackground().setAlpha(0);
                titleText.setTextColor(Color.argb(0, 97, 97, 97));
            } else {
                if (progress < 0) {
                    titleLayout.getBackground().setAlpha(255);
                    titleText.setTextColor(Color.argb(255, 97, 97, 97));
                    leftNavText.getBackground().setAlpha(0);
                    moreButton.getBackground().setAlpha(0);
                    leftRedText.getBackground().setAlpha(255);
                    moreRedButton.getBackground().setAlpha(255);
                } else {
                    titleLayout.getBackground().setAlpha((int) ((1.0F - progress) * 255.0F));
                    titleText.setTextColor(Color.argb((int) ((1.0F - progress) * 255.0F), 97, 97, 97));
                    float redText = (1.0F - progress) * 255.0F;
                    float whiteText = progress * 255.0F;
                    leftNavText.getBackground().setAlpha((int) whiteText);
                    moreButton.getBackground().setAlpha((int) whiteText);
                    leftRedText.getBackground().setAlpha((int) redText);
                    moreRedButton.getBackground().setAlpha((int) redText);
                }
            }

            titleLayout.invalidate();

        }
    }

    /**
     * The owner's card has no follow controls, and nothing is drawn before pageInfo exists.
     */
    public void updateAttentionState() {
        // 查看自己的名片时不显示关注按钮
        if (userId == currentUser.getUserId() || pageInfo == null)
            return;
        updateAttentionButton(pageInfo.getRelation(), pageInfo.getDancerTrend(), pageInfo.getDancerLevel());
    }

    /**
     * Only dancer trend 0 or 1 changes anything. Relation 0 or 1 shows the follow button, 2 shows
     * the one-way followed block, and 3 shows the mutual block. Other trends or relations leave
     * the views as they were.
     */
    private void updateAttentionButton(int relation, int danderTrend, int dancerLevel) {
        Button buttonAttention = (Button) rootView.findViewById(R.id.bt_user_card_bottom_attention);
        RelativeLayout relativeAttentionCompat = (RelativeLayout) rootView.findViewById(R.id.rl_user_card_bottom_attentioned);
        ImageView imageAttentioned = (ImageView) rootView.findViewById(R.id.iv_user_card_bottom_attentioned);
        TextView textAttentioned = (TextView) rootView.findViewById(R.id.tv_user_card_bottom_attentioned);
        if (danderTrend == 1 || danderTrend == 0) {
            if (relation == 1 || relation == 0) {
                buttonAttention.setVisibility(View.VISIBLE);
                relativeAttentionCompat.setVisibility(View.INVISIBLE);
            } else if (relation == 2) {
                buttonAttention.setVisibility(View.GONE);
                imageAttentioned.setImageDrawable(getResources().getDrawable(R.drawable.usercard_bottomview_attentioned));
                textAttentioned.setText("已关注");
                relativeAttentionCompat.setVisibility(View.VISIBLE);
            } else if (relation == 3) {
                buttonAttention.setVisibility(View.GONE);
                imageAttentioned.setImageDrawable(getResources().getDrawable(R.drawable.usercard_bottomview_attention_each));
                textAttentioned.setText("互相关注");
                relativeAttentionCompat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the tab view and sets its title; the count appears in parentheses only when above 0,
     * so 12 shows "(12)".
     */
    private void updateTabTitle(int layoutId, String title, int showNum) {
        View view = rootView.findViewById(layoutId);
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.tv_card_head_show_num);
        if (showNum > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("(" + showNum + ")");
        } else {
            textView.setVisibility(View.GONE);
        }
        TextView textViewTitle = (TextView) view.findViewById(R.id.tv_user_card_tab_category_title);
        textViewTitle.setText(title);
    }

    /**
     * A selected tab gets its arrow, the notification color and 16 dp text; an unselected tab gets
     * a hidden arrow that keeps its space, #505050 and 14 dp. The count text uses the same style.
     */
    private void updateTabStyle(int layoutId, boolean isSelect) {
        View view = rootView.findViewById(layoutId);
        view.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_user_card_tab_media_arrow);
        if (isSelect) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_card_head_show_num);
        TextView textViewTitle = (TextView) view.findViewById(R.id.tv_user_card_tab_category_title);

        int color = Color.parseColor("#505050");
        int fontSize = 14;
        if (isSelect) {
            color = AppConstants.notificationColor;
            fontSize = 16;
        }
        textViewTitle.setTextColor(color);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

    }

    /**
     * The address sits between two fixed strings; the copy button puts only the bare address on
     * the clipboard.
     */
    private void showLocationDialog(final String msg) {
        String dialog_msg = getString(R.string.check_ta_location) + msg + getString(R.string.check_ta_location2);

        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(dialog_msg)
                .setPositiveButton(R.string.positive, null)
                .setNegativeButton(R.string.copy_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(msg);
                        Utils.showToast(context, R.string.copy_success);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Confirming sends request 10052 with type 2 through requestRelation, which applies its busy
     * guard.
     */
    private void showConfirmDialog(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(msg)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRelation(2);
                    }
                }).setNegativeButton(R.string.negative, null).create();
        dialog.show();
    }

    /**
     * Confirming sends request 10085 with used 2 for the viewer and the card owner. It also
     * records the category and id that the 10085 reply uses; callers pass the admin pid as both
     * admin_pid and id.
     */
    private void showPayDialog(String msg, final int admin_pid, final int type, final int id) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<Object, Object> params = new HashMap<Object, Object>();
                        params.put("admin_pid", admin_pid);
                        params.put("uid", currentUser.getUserId());
                        params.put("fuid", userId);
                        params.put("used", 2);
                        activity.addTask(new ServiceRequest(10085, params), context, handler);
                        propType = type;
                        propId = id;
                    }
                }).setNegativeButton(R.string.negative, null).create();
        dialog.show();
    }

    /**
     * The positive button's target is chosen by comparing its text with the get_money_free string.
     * That text opens ProductsActivity, and any other text opens the store's VIP tab.
     */
    private void showVipDialog(String msg, final String positiveStr, String negativeStr) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getString(R.string.get_money_free).equals(positiveStr)) {
                            Intent intent = new Intent(context, ProductsActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, StorActivity.class).putExtra("enter_vip", true);
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(negativeStr, null).create();
        dialog.show();
    }

    /**
     * Both login callbacks share with type 6, which maps to shareto 5.
     */
    @Override
    public void onLoginCompleted(WeiboLoginManager weiboLoginManager) {
        shareProfile(6);
    }

    @Override
    public void onAlreadyLoggedIn(WeiboLoginManager weiboLoginManager) {
        shareProfile(6);    }


    /**
     * Inflates the card_tab layout with the application context and keeps the left nav button and
     * title bar, which initViews and the scroll helpers use.
     */
    @Override
    protected View createContentView() {
        View contentView = View.inflate(context, R.layout.card_tab, null);
        leftNavText = (TextView) contentView.findViewById(R.id.btn_nav_left);
        titleBarView = (RelativeLayout) contentView.findViewById(R.id.rl_titlebar);
        return contentView;
    }
}
