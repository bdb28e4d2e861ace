/*
 * Polls the server on a timer for the signed-in user and turns server pushes and XMPP messages
 * into on-screen dialogs, stored chat records and app-wide broadcasts. onCreate loads the user and
 * registers a receiver for the app's foreground, background and launch broadcasts. It then logs in
 * over XMPP, starts a fixed-rate heartbeat timer and a repeating alarm, and listens for incoming
 * calls; the receiver later stops or restarts the timer, alarm and XMPP link as the app leaves or
 * returns to the front. UI work arrives as numbered messages on messageHandler. A confirmed push
 * dialog stores an action list and index that executeAction, onResult and showActionDialog then
 * walk one item at a time.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.hailang.ui.R;
import com.alsania.database.ChatDao;
import com.alsania.database.ChatMessageStore;
import com.alsania.database.FoxMessageDao;
import com.alsania.fragment.ActivityListFragment;
import com.alsania.fragment.SettingFragment;
import com.alsania.fragment.StarsFragment;
import com.alsania.model.ActivityItem;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.BadgeCounter;
import com.alsania.model.ChatMessage;
import com.alsania.model.ChatMessage2;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.GroupInfo;
import com.alsania.model.ChatMessage3;
import com.alsania.model.UserInfo;
import com.alsania.model.WeekDay;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ResponseListener;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.account.NearbyUsersFragment;
import com.alsania.ui.account.SearchFragment;
import com.alsania.ui.activity.ActivityDiscussActivity;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.ui.activity.AskForVoteActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.NotificationBoxManager;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.alsania.view.FoxManager;
import com.alsania.view.RewardDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowselfService extends Service implements ResponseListener {
    /**
     * Fixed-rate timer that drives the heartbeat poll; at most one runs at a time because
     * startHeartbeat cancels any existing timer before making a new one, and stopHeartbeat nulls
     * the field.
     */
    private Timer heartbeatTimer;
    /**
     * Receiver for the enter-background, enter-foreground and finish-launch actions; registered in
     * onCreate and unregistered in onDestroy only when non-null.
     */
    private ActionReceiver actionReceiver;
    /**
     * Static handle set in onCreate and onStart and cleared in onDestroy, so getInstance returns
     * null whenever the service is not running.
     */
    private static ShowselfService instance;
    /**
     * Logged-in user loaded from AppPrefs; the timer task, the XMPP threads, the packet listener
     * and onStartCommand each reload it when it is null before reading the user id or session id.
     */
    private UserInfo currentUser;
    /**
     * Created lazily from FoxMessageDao.getInstance the first time an incoming chat message needs
     * its limit check.
     */
    private FoxMessageDao messageDbHelper;
    /**
     * Store for group-room messages, created on the first room packet that the listener receives.
     */
    private ChatMessageStore roomMessageStore;
    /**
     * Store for one-to-one chat messages and records, created on the first chat-type packet; case
     * 4 of the chat switch relies on the same field.
     */
    private ChatDao chatStore;
    /**
     * Listener for incoming XMPP packets, built by initPacketListener during onCreate and exposed
     * so other code can attach it to a connection.
     */
    public PacketListener packetListener;
    /**
     * Fox manager passed in through setFloatView; onResult refreshes its unread count after each
     * successful action request.
     */
    private FoxManager floatView;
    /**
     * Taken from the current BaseActivity in onCreate, or null when no activity exists; passed on
     * to the fox and to the login prompts shown to guests.
     */
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;

    /**
     * Returns the running service or null; callers must check for null because onDestroy clears
     * the field.
     */
    public static ShowselfService getInstance() {
        return instance;
    }

    /**
     * Single dialog shared by showPushDialog, showActionDialog and showTextDialog; each one
     * dismisses the dialog already showing before building its own, so only one is on screen at a
     * time.
     */
    Dialog dialog;

    /**
     * Created without an explicit Looper while the service is constructed, so it binds to the main
     * thread and every case below may touch views and dialogs. The handler is public and is handed
     * to ApiClient.request; in this file only onResult sends codes 5 and 8, and the heartbeat task
     * sends code 6.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each code selects one kind of UI work; codes not listed fall through to default and
            // are ignored.
            switch (msg.what) {
                case 1:
                    // Code 1 carries a plain String in obj and shows it in the text-only dialog.
                    final String message = (String) msg.obj;
                    showTextDialog(message);
                    break;

                case 2:
                    // Code 2 shows the floating fox only if it is not already showing and the app
                    // is in front.
                    if (!FoxManager.isFoxShowing() && isAppForeground()) {
                        Activity activity = ((ShowSelfApp) getApplication()).getCurrentActivity();
                        // Activity simple names joined with underscores; contains does a substring
                        // match, so the current activity is excluded when its simple name appears
                        // anywhere in this string, e.g. LoginActivity matches while HomeActivity
                        // does not.
                        String showActivity = "LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassEnterNewPasswordActivity_RegisterActivity_TogetherActivity";
                        // Unlike codes 3 and 5, this branch has no null check on the current
                        // activity before reading its class.
                        if (!showActivity.contains(activity.getClass().getSimpleName())) {
                            FoxManager.getInstance(ShowselfService.this, ssoHandler).showFox();
                        }
                    }
                    break;
                // Code 3 carries a GroupInfo whose title holds the numeric push id and whose item
                // list describes the actions; the list must be non-empty because item 0 is read
                // right away.
                case 3:
                    final GroupInfo groupInfo = (GroupInfo) msg.obj;
                    final List<ActivityItem> items = groupInfo.getItems();
                    int type = Integer.parseInt(items.get(0).getActionType());
                    // An action type of 10 on the first item never opens a dialog; instead it asks
                    // the server for request 10121, whose result onResult turns into code 8.
                    if (type == 10) {
                        HashMap<Object, Object> param = new HashMap<Object, Object>();
                        param.put("category", 10);
                        param.put("sub_category", Integer.parseInt(items.get(0).getActionSubType()));
                        // The title must be a decimal integer; anything else makes parseInt throw
                        // a NumberFormatException, which this handler does not catch.
                        param.put("pushid", Integer.parseInt(groupInfo.getTitle()));
                        ServiceRequest request = new ServiceRequest(
                                10121, param);
                        // Registering before dispatching lets onResult receive the response;
                        // onResult unregisters again for every code except 10073.
                        RequestDispatcher.registerListener(ShowselfService.this);
                        RequestDispatcher.dispatchRequestWithActivity(request, ShowselfService.this);
                        break;
                    }

                    // Any push dialog already on screen is closed before the new one, and the
                    // fox's unread count is refreshed, whether or not a new dialog is then shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    FoxManager foxManager = FoxManager.peekInstance();
                    if (foxManager != null) {
                        foxManager.refreshUnread();
                    }
                    Activity activity = ((ShowSelfApp) getApplication()).getCurrentActivity();
                    String simpleName = null != activity ? activity.getClass().getSimpleName() : null;
                    String showActivity = "LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassEnterNewPasswordActivity_RegisterActivity_TogetherActivity";
                    // The dialog appears only when the app is in front, an activity exists and it
                    // is not one of the excluded screens; otherwise the push is dropped after the
                    // unread refresh.
                    if (isAppForeground() && null != simpleName && !showActivity.contains(simpleName)) {
                        if (null != foxManager && FoxManager.isFoxShown) {
                            // Flips the fox animation before the dialog opens, the same toggle
                            // that code 6 performs.
                            foxManager.toggleAnimation();
                        }
                        showPushDialog(groupInfo);
                    }
                    break;

                // Code 4 requests 10089 for signed-in users; guests get the login prompt instead.
                case 4:
                    if(!Utils.isGuest()){
                        HashMap<Object, Object> param = new HashMap<Object, Object>();
                        ServiceRequest request = new ServiceRequest(10089,
                                param);
                        RequestDispatcher.registerListener(ShowselfService.this);
                        RequestDispatcher.dispatchRequestWithActivity(request, ShowselfService.this);
                    }else {
                        Utils.showLoginDialog(ShowSelfApp.getInstance().getCurrentActivity(),ssoHandler);
                    }

                    break;

                // Code 5 is posted by onResult after the reward icons finish downloading; obj is
                // the response map with day, rewards and extra_rewards entries.
                case 5:
                    HashMap data = (HashMap) msg.obj;

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Activity activity2 = ((ShowSelfApp) getApplication()).getCurrentActivity();
                    String simpleName2 = null != activity2 ? activity2.getClass().getSimpleName() : null;
                    String showActivity2 = "LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassEnterNewPasswordActivity_RegisterActivity_TogetherActivity";
                    // Uses the same foreground and excluded-screen rule as code 3, and skips the
                    // reward dialog when it is already showing, so a second code 5 does not reset
                    // it.
                    if (isAppForeground() && null != simpleName2 && !showActivity2.contains(simpleName2)) {
                        RewardDialog rewardDialog = RewardDialog.getInstance(ShowselfService.this);
                        if (!rewardDialog.isShowing()) {
                            // Unchecked casts: day must be an Integer and both reward entries must
                            // hold WeekDay lists, or a ClassCastException is thrown here.
                            rewardDialog.setRewards((Integer) data.get("day"), (ArrayList<WeekDay>) data.get("rewards"), (ArrayList<WeekDay>) data.get("extra_rewards"));
                            rewardDialog.showDialog(false, false);
                        }
                    }


                    break;

                // Code 6, sent by the heartbeat task, toggles the fox animation only while the fox
                // is shown.
                case 6:
                    FoxManager foxManager2 = FoxManager.peekInstance();
                    if (null != foxManager2 && FoxManager.isFoxShown) {
                        foxManager2.toggleAnimation();
                    }
                    break;

                // Code 7 requests 10121 with category 1 for signed-in users; guests see the login
                // prompt.
                case 7:
                    if(!Utils.isGuest()){
                        HashMap<Object, Object> param = new HashMap<Object, Object>();
                        param.put("category", 1);
                        ServiceRequest request = new ServiceRequest(10121,
                                param);

                        RequestDispatcher.registerListener(ShowselfService.this);
                        RequestDispatcher.dispatchRequestWithActivity(request, ShowselfService.this);
                    }else {
                        Utils.showLoginDialog(ShowSelfApp.getInstance().getCurrentActivity(),ssoHandler);
                    }

                    break;
                // Code 8, posted by onResult for request 10121, opens GloryDialogActivity with the
                // response data.
                case 8:
                    Activity activity3 = ((ShowSelfApp) getApplication())
                            .getCurrentActivity();
                    if (null != activity3) {
                        // The glory screen is skipped on the excluded screens and when there is no
                        // current activity.
                        String showActivity3 = "LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassEnterNewPasswordActivity_RegisterActivity_TogetherActivity";
                        if (!showActivity3.contains(activity3.getClass()
                                .getSimpleName())) {
                            HashMap<Object, Object> gloryData = (HashMap<Object, Object>) msg.obj;
                            Intent intent = new Intent(getApplicationContext(),
                                    GloryDialogActivity.class);
                            intent.putExtra("data", gloryData);
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from the service's context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // arg1 is 1 when the response's show_type was 1 and 2 otherwise, so
                            // the extra what is always 1 or 2.
                            if (msg.arg1 == 1) {
                                intent.putExtra("what", 1);
                            } else {
                                intent.putExtra("what", 2);
                            }
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Builds and shows the push dialog for a GroupInfo: the first item supplies the text and
     * button label. Confirming reports the push as type 2 and starts the action chain. Closing
     * reports it as type 1, and the fox image opens HomeActivity. Any exception during setup is
     * printed and the dialog is not shown.
     */
    private void showPushDialog(final GroupInfo groupInfo) {
        try {
            final List<ActivityItem> items = groupInfo.getItems();

            // Dismisses and drops the previous dialog so the shared field points only at the new
            // one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new Dialog(this, R.style.dialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
            ImageView foxImage = (ImageView) dialogView.findViewById(R.id.iv_fox);

            tv_content.setText(items.get(0).getContent());
            btn_cancel.setText(items.get(0).getFirstButton());
            // The 100 ms delay lets the TextView lay out its text first, since its line count is
            // only known after layout.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content
                            .getLayoutParams();
                    // Height grows by 15 dp per extra line over a 90 dp base; for 3 lines, (3 - 1)
                    // * 15 + 90 = 120 dp, converted to pixels for the current density.
                    layoutParams.height = DensityUtils.dip2px(getApplicationContext(), (lineCount - 1) * 15 + 90);
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);

            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            // The second setType replaces the first, so the window ends up as TYPE_SYSTEM_ALERT,
            // which lets a dialog built from a service context show over other windows.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            // The width is set after show, once the window exists, and written back with
            // setAttributes.
            WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
            // Portrait screens get the full width and landscape screens half: 1080x1920 gives 1080
            // px, 1920x1080 gives 960 px.
            if (d.getHeight() > d.getWidth()) {
                params.width = (int) (d.getWidth() * 1.0);
            } else {
                params.width = (int) (d.getWidth() * 0.5);
            }
            dialog.getWindow().setAttributes(params);

            // The confirm button.
            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A guest gets the login prompt and the push dialog stays open; nothing is
                    // reported.
                    if (Utils.isGuest()) {
                        Utils.showLoginDialog(ShowSelfApp.getInstance().getCurrentActivity(), ssoHandler);
                    } else {
                        HashMap<Object, Object> param = new HashMap<Object, Object>();
                        param.put("type", 2);
                        // Type 2 reports the confirm choice for this push id; the close button
                        // reports type 1 with the same id and foxid 0.
                        param.put("pushid", Integer.parseInt(groupInfo.getTitle()));
                        param.put("foxid", 0);

                        ServiceRequest request = new ServiceRequest(10073, param);
                        RequestDispatcher.dispatchRequestWithActivity(request, ShowselfService.this);
                        // Stores the list and sets the index to 0 so that onResult, on the first
                        // success, deletes the stored fox message and then moves on to item 1.
                        if (items != null && items.size() > 0) {
                            setActionList(items);
                            setActionIndex(0);
                            ActivityItem item = items.get(0);
                            // A first item of action type 3 is not run here; the chain starts only
                            // for other types.
                            if (Integer.parseInt(item.getActionType()) != 3)
                                executeAction(item);
                        }
                        dialog.cancel();
                    }
                }
            });
            // Closing only reports the dismissal; unlike the confirm button it does not check for
            // guests.
            iv_message_dialog_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    HashMap<Object, Object> param = new HashMap<Object, Object>();
                    param.put("type", 1);
                    param.put("pushid", Integer.parseInt(groupInfo.getTitle()));
                    param.put("foxid", 0);

                    ServiceRequest request = new ServiceRequest(
                            10073, param);
                    RequestDispatcher.dispatchRequestWithActivity(request, ShowselfService.this);

                    dialog.cancel();
                }
            });

            // Opens HomeActivity from the current activity, so an activity must exist when the fox
            // is tapped.
            foxImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = ((ShowSelfApp) getApplication())
                            .getCurrentActivity();
                    Intent intent = new Intent(activity, HomeActivity.class);
                    ((ShowSelfApp) getApplication()).getCurrentActivity()
                            .startActivity(intent);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one step of the action chain using the same dialog layout and sizing as
     * showPushDialog. Unlike that dialog, it sends no report when closed, and its button either
     * runs the item or moves on to the next one.
     */
    private void showActionDialog(final ActivityItem item) {
        try {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new Dialog(this, R.style.dialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
            ImageView foxImage = (ImageView) dialogView.findViewById(R.id.iv_fox);

            tv_content.setText(item.getContent());
            btn_cancel.setText(item.getFirstButton());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content
                            .getLayoutParams();
                    layoutParams.height = DensityUtils.dip2px(getApplicationContext(), (lineCount - 1) * 15 + 90);
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);

            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
            if (d.getHeight() > d.getWidth()) {
                params.width = (int) (d.getWidth() * 1.0);
            } else {
                params.width = (int) (d.getWidth() * 0.5);
            }

            dialog.getWindow().setAttributes(params);

            // Trace with actionList [A type 2, B type 1, C type 3]: push confirm runs A at index
            // 0; its success moves to 1 and shows B; confirming B runs B itself and leaves the
            // index at 1; that success moves to 2 and shows C; confirming C moves to 3, past the
            // end, and the chain stops.
            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is cancelled first because the next step may open a new one
                    // through the shared field.
                    dialog.cancel();

                    // Type 1 items run their own action here, and onResult then advances the index
                    // when a network request succeeds.
                    if (null != item && Integer.parseInt(item.getActionType()) == 1) {
                        executeAction(item);
                    } else {
                        // Any other type is a message-only step, so the index moves on at once and
                        // the next item is shown or run by its type; types other than 1, 2 and 3
                        // end the chain.
                        actionIndex++;
                        if (actionList.size() >= actionIndex + 1) {
                            ActivityItem nextItem = actionList.get(actionIndex);
                            if (Integer.parseInt(nextItem.getActionType()) == 1) {
                                showActionDialog(nextItem);
                            } else if (Integer.parseInt(nextItem.getActionType()) == 2) {
                                executeAction(nextItem);
                            } else if (Integer.parseInt(nextItem.getActionType()) == 3) {
                                showActionDialog(nextItem);
                            }
                        }
                    }
                }
            });
            iv_message_dialog_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            foxImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = ((ShowSelfApp) getApplication()).getCurrentActivity();
                    Intent intent = new Intent(activity, HomeActivity.class);
                    ((ShowSelfApp) getApplication()).getCurrentActivity()
                            .startActivity(intent);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message with a button and a close icon that both just cancel; the layout, delayed
     * height fix and width rule match the push and action dialogs.
     */
    private void showTextDialog(String message) {
        try {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new Dialog(this, R.style.dialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
            tv_content.setText(message);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content.getLayoutParams();
                    layoutParams.height = DensityUtils.dip2px(getApplicationContext(), (lineCount - 1) * 15 + 90);
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);

            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
            if (d.getHeight() > d.getWidth()) {
                params.width = (int) (d.getWidth() * 1.0);
            } else {
                params.width = (int) (d.getWidth() * 0.5);
            }

            dialog.getWindow().setAttributes(params);

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            iv_message_dialog_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm fires at once and then every getResourceNotifInterval seconds, with the interval
     * converted to milliseconds for setRepeating.
     */
    private void scheduleAlarm() {
        LoginInfoStore loginInfoStore = LoginInfoStore.getInstance();
        // Cancelling first keeps a single repeating alarm, and when the app is not in front the
        // call ends after this cancel, so entering the background only removes the alarm.
        cancelAlarm();
        AlarmManager alarmman = (AlarmManager) getSystemService(ALARM_SERVICE);
        boolean isForeground = isAppForeground();
        // Only the foreground case schedules anything.
        if (isForeground) {
            int interval = loginInfoStore.getResourceNotifInterval();
            //创建Intent
            Intent alarmintent = new Intent(getApplicationContext(), ShowselfService.class);
            alarmintent.setAction("com.haixiu.ui.mid_notification");
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            // ELAPSED_REALTIME counts from boot and does not wake the device; each firing starts
            // this service with the mid_notification action, which onStartCommand handles.
            alarmman.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval * 1000, pi);
        }
    }

    /**
     * Cancels the alarm set by scheduleAlarm; any exception is printed and ignored.
     */
    private void cancelAlarm() {
        try{
            AlarmManager alarmman = (AlarmManager) getSystemService(ALARM_SERVICE);
            //创建Intent
            Intent alarmintent = new Intent(getApplicationContext(), ShowselfService.class);
            alarmintent.setAction("com.haixiu.ui.mid_notification");
            // The PendingIntent must match the scheduled one in component, action and request code
            // 0 for cancel to find it.
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmman.cancel(pi);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches timer, alarm and XMPP state as the app changes state; intents with other actions
     * are ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(null != intent){
                // Going to the background stops the heartbeat, removes the alarm through
                // scheduleAlarm's cancel step, and disconnects XMPP on a worker thread.
                if ("com.haixiu.action_enter_background".equals(intent.getAction())) {
                    stopHeartbeat();
                    scheduleAlarm();

                    stopXmpp();
                } else if ("com.haixiu.action_enter_foreground".equals(intent.getAction())) {
                    startHeartbeat();
                    DebugLog.writeShowSelfLog("test", "start xmpp enter 1");
                    startXmpp();
                    scheduleAlarm();
                } else if("com.haixiu.action_finish_launch".equals(intent.getAction())){
                    startHeartbeat();
                    DebugLog.writeShowSelfLog("test", "start xmpp enter 2");
                    startXmpp();
                    scheduleAlarm();
                }
            }
        }

    }

    /**
     * Starts polling only while the app is in front and a user with a session id is loaded;
     * otherwise any existing timer keeps running.
     */
    private void startHeartbeat() {
        // The stored notification interval is in seconds.
        if (isAppForeground() && null != currentUser && null != currentUser.getSessionId()) {
            stopHeartbeat();
            heartbeatTimer = new Timer();
            int interval = currentUser.getNotificationInterval();
            // The interval never drops below 60 seconds: a stored 30 becomes 60 and so a 60000 ms
            // period.
            if (interval < 60) {
                interval = 60;
            }
            // Timer runs its task on its own thread, so UI work is passed to messageHandler rather
            // than done here.
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        boolean showLoading = true;
                        // Reloads the user if the field was cleared, then polls only while the app
                        // is still in front and the session id is present.
                        if (null == currentUser)
                            currentUser = AppPrefs.getUserInfo(getApplicationContext());
                        if (isAppForeground() && null != currentUser.getSessionId()) {
                            /*检查是否超过24小时*/
                            long time = AppPrefs.getNotifiTime(currentUser.getUserId());

                            // The loading flag is true on the first poll for this user or when
                            // more than 86400000 ms (24 hours) have passed since the stored time,
                            // and each such poll restarts that 24-hour window.
                            if (time == 0) {
                                AppPrefs.markNotifiTime(currentUser.getUserId());
                            } else if ((System.currentTimeMillis() - time) > 86400000L) {
                                AppPrefs.markNotifiTime(currentUser.getUserId());
                            } else {
                                showLoading = false;
                            }
                            // The poll is given messageHandler so that results can be passed back
                            // to the main thread.
                            ApiClient.getInstance().request(null, null, getApplicationContext(), messageHandler, showLoading);
                            // When the fox is shown and registerTap returns true, code 6 is posted
                            // to toggle its animation on the main thread.
                            FoxManager foxManager = FoxManager.peekInstance();
                            if (null != foxManager && FoxManager.isFoxShown) {
                                boolean flag = foxManager.registerTap();
                                if (flag) {
                                    messageHandler.sendEmptyMessage(6);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, interval * 1000);
        }
    }

    /**
     * Cancels the timer's pending tasks and clears the field, so a later startHeartbeat begins
     * fresh.
     */
    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Only refreshes the XMPP login while the app is in front; the login runs on a new thread
     * because it does network work.
     */
    private void startXmpp() {
        Log.d("ShowselfService", "startXmppTimer");
        if (isAppForeground()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Reloads the user on the worker thread if needed; a user id of 0 means no one
                    // is signed in, so no login is tried.
                    if (null == currentUser)
                        currentUser = AppPrefs.getUserInfo(getApplicationContext());
                    if (currentUser.getUserId() != 0)
                        XmppManager.getInstance().refreshLogin(0);
                }
            };
            thread.start();
        }
    }

    /**
     * Disconnects on a worker thread, since a disconnect uses the network and Android does not
     * allow network calls on the main thread.
     */
    private void stopXmpp() {
        Log.d("ShowselfService", "stopXmppConnect");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.writeShowSelfLog("test", "close openfire 1");
                XmppManager.getInstance().disconnect();
            }
        });
        thread.start();
    }

    /**
     * 应用是否在前台运行
     */
    private boolean isAppForeground() {
        // The top activity of the most recent task must be of this package. Newer platform
        // versions list only the caller's own tasks, so this package's process must also have
        // foreground importance.
        String pkgName = getPackageName();
        // getRunningTasks(1) returns at most the single most recent task.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
        // Fails early when there is no task or the top activity belongs to another package.
        if (taskList.size() == 0 || !pkgName.equals(taskList.get(0).topActivity.getPackageName())) {
            return false;
        }
        // Only the process named exactly after the package is checked; if it is absent or the list
        // is null the result is false.
        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        if (processList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (pkgName.equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * -100 marks that no chain is running; showPushDialog sets it to 0 and onResult or the action
     * dialog button add one per step.
     */
    private int actionIndex = -100;

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    /**
     * Runs one action chosen by the item's sub-type: most cases start a screen from the current
     * activity, cases 1, 2, 3, 4 and 6 send a request whose result comes back through onResult,
     * and case 29 shows the action dialog. Any exception, such as a non-numeric id or no current
     * activity, is logged and the action is skipped.
     */
    public void executeAction(ActivityItem item) {
        try {
            // The sub-type is parsed as an integer; unknown values do nothing.
            switch (Integer.parseInt(item.getActionSubType())) {
                // All navigation cases start from the app's current activity, so one must exist;
                // they do not reach onResult, so the action chain stops after them.
                case 7:
                    Intent intent = null;
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            HomeActivity.class);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                // Opens the photo's comments using the photo id, owner id, nickname and large
                // image URL taken from the item.
                case 16:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            PhotoCommentsActivity.class);
                    intent.putExtra("pid", Integer.parseInt(item.getPid()));
                    intent.putExtra("fuid", Integer.parseInt(item.getFuid()));
                    intent.putExtra("fnickname", item.getNickname());
                    intent.putExtra("imageurl", item.getBigUrl());
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 9:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            CardActivity.class);
                    intent.putExtra("id", Integer.parseInt(item.getFuid()));
                    intent.putExtra("tab", 1);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            CardActivity.class);
                    intent.putExtra("id", Integer.parseInt(item.getFuid()));
                    intent.putExtra("tab", 2);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 10:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            ProductsActivity.class);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 11:
                    intent = new Intent();
                    intent.setClass(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            FragmentContainerActivity.class);
                    intent.putExtra("className", ActivityListFragment.class.getName());
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                // Passes the activity id and user id in a Bundle instead of separate extras.
                case 31:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            ActvyPersonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("aid", Integer.parseInt(item.getActId()));
                    bundle.putInt("fuid", Integer.parseInt(item.getFuid()));
                    intent.putExtras(bundle);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 13:
                    intent = new Intent();
                    intent.setClass(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            FindActivity.class);
                    intent.putExtra("className", NearbyUsersFragment.class.getName());
                    intent.putExtra("title", "附近");
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 21:
                    intent = new Intent();
                    intent.setClass(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            FragmentContainerActivity.class);
                    intent.putExtra("className", SettingFragment.class.getName());
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 19:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            ChatActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("fuid", Integer.parseInt(item.getFuid()));
                    bundle.putString("favatar", item.getAvatar());
                    bundle.putString("fnickname", item.getNickname());
                    intent.putExtras(bundle);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);

                    break;
                case 23:
                    intent = new Intent();
                    intent.setClass(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            FragmentContainerActivity.class);
                    intent.putExtra("className", StarsFragment.class.getName());
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 25:
                    intent = new Intent();
                    intent.setClass(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            FindActivity.class);
                    intent.putExtra("className", SearchFragment.class.getName());
                    intent.putExtra("title", "搜索");
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 24:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            ActivityDiscussActivity.class);
                    intent.putExtra("aid", Integer.parseInt(item.getActId()));
                    intent.putExtra("aname", item.getActTitle());
                    intent.putExtra("ruleUrl", item.getActRule());
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 17:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            ExposureActivity.class);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                case 18:
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            AskForVoteActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("fuid", Integer.parseInt(item.getFuid()));
                    bundle.putInt("aid", Integer.parseInt(item.getActId()));
                    bundle.putString("aname", item.getActTitle());
                    bundle.putString("nickname", item.getNickname());
                    bundle.putString("picurl", item.getBigUrl());
                    intent.putExtras(bundle);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);
                    break;
                // Wraps the item in a one-photo list stored in ItemCache, then opens the photo
                // scroller at index 0 with photo type 3.
                case 26:
                    List<AlbumPhoto> items = new ArrayList<AlbumPhoto>();
                    AlbumPhoto photo = new AlbumPhoto();
                    photo.setPhotoId(Integer.parseInt(item.getPid()));
                    photo.setBigUrl(item.getBigUrl());
                    photo.setCommentCount(Integer.parseInt(item.getCommentNum()));
                    photo.setPraiseCount(Integer.parseInt(item.getPraiseNum()));
                    photo.setUserId(Integer.parseInt(item.getFuid()));
                    photo.setGender(Integer.parseInt(item.getGender()));
                    photo.setAvatar(item.getAvatar());
                    photo.setNickname(item.getNickname());
                    photo.setActionId(Integer.parseInt(item.getIsPrise()));
                    items.add(photo);
                    ItemCache.setItems(items);
                    intent = new Intent(((ShowSelfApp) getApplication()).getCurrentActivity(),
                            PhotoScrollActivity.class);
                    intent.putExtra("index", 0);
                    intent.putExtra("phototype", 3);

                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(intent);

                    break;
                // Cases 1, 2 and 4 send request 10021 and differ in type and fields; case 2 sends
                // the user id as pid.
                case 1:
                    HashMap<Object, Object> param = new HashMap<Object, Object>();
                    param.put("pid", Integer.parseInt(item.getPid()));
                    param.put("type", "praisephoto");

                    ServiceRequest request = new ServiceRequest(10021,
                            param);
                    RequestDispatcher.registerListener(this);
                    RequestDispatcher.dispatchRequestWithActivity(request, this);
                    break;
                case 2:
                    param = new HashMap<Object, Object>();
                    param.put("pid", Integer.parseInt(item.getFuid()));
                    param.put("type", "love");
                    param.put("note", "");
                    request = new ServiceRequest(10021, param);
                    RequestDispatcher.registerListener(this);
                    RequestDispatcher.dispatchRequestWithActivity(request, this);
                    break;
                case 6:
                    param = new HashMap<Object, Object>();
                    param.put("pid", Integer.parseInt(item.getPid()));
                    request = new ServiceRequest(10074, param);
                    RequestDispatcher.registerListener(this);
                    RequestDispatcher.dispatchRequestWithActivity(request, this);
                    break;
                // Here the activity id and user id are passed as strings, where the other cases
                // parse them to integers.
                case 4:
                    param = new HashMap<Object, Object>();
                    param.put("pid", item.getActId());
                    param.put("type", "vote");
                    param.put("fuid", item.getFuid());
                    request = new ServiceRequest(10021, param);
                    RequestDispatcher.registerListener(this);
                    RequestDispatcher.dispatchRequestWithActivity(request, this);
                    break;
                case 3:
                    param = new HashMap<Object, Object>();
                    param.put("fuid", Integer.parseInt(item.getFuid()));
                    param.put("type", 1);
                    request = new ServiceRequest(10052, param);
                    RequestDispatcher.registerListener(this);
                    RequestDispatcher.dispatchRequestWithActivity(request, this);

                    break;
                case 29:
                    showActionDialog(item);
                    break;
                // Opens the URL held in the item's big-URL field with the system's ACTION_VIEW
                // handler.
                case 35:
                    Uri uri = Uri.parse(item.getBigUrl());
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    ((ShowSelfApp) getApplication()).getCurrentActivity().startActivity(viewIntent);
                    // Deletes the stored fox message using fragmentName and pushId, which callers
                    // must set beforehand through setFragmentName and the public pushId field.
                    FoxMessageDao.getInstance().deleteFoxMessageById(fragmentName, pushId);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Errors are only logged, so a failed action does not advance the chain.
            DebugLog.logDebug("ShowselfService", "executeAction()-->error");
        }
    }

    /**
     * Lets the fox manager receive unread refreshes from onResult; a null value turns them off.
     */
    public void setFloatView(FoxManager foxManager) {
        this.floatView = foxManager;
    }

    /**
     * Used with pushId to delete the stored fox message once the first step of a chain succeeds or
     * a case 35 link is opened.
     */
    private String fragmentName;
    /**
     * The current chain of actions; set by showPushDialog's confirm or by outside callers, and
     * read by index in onResult and showActionDialog, so it must be set before those run.
     */
    private List<ActivityItem> actionList;

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setActionList(List<ActivityItem> actionList) {
        this.actionList = actionList;
    }

    /**
     * Push id for the stored fox message; public and set from outside this file.
     */
    public int pushId;

    /**
     * Receives request results: objects[0] is the request code as an Integer and objects[1] is a
     * result map holding the status code and message, or null when there is nothing to handle.
     */
    @Override
    public void onResult(Object... objects) {
        int what = (Integer) objects[0];

        // The listener stays registered after 10073, the report sent from the push dialog; every
        // other code unregisters it, and the senders register again before each request.
        if (what != 10073) {
            RequestDispatcher.unregisterListener(this);
        }
        // A null map is skipped; when present it must hold an Integer status code or the unboxing
        // fails.
        HashMap<Object, Object> data = (HashMap<Object, Object>) objects[1];
        if(null != data){
            int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);

            switch (what) {
                case 10021:
                case 10052:
                case 10074:
                    if (statusCode == ApiEndpoints.successCode) {
                        Utils.showToast(getApplicationContext(), message);

                        // Index 0 means the first step of a push chain just succeeded, so that
                        // push's stored fox message is deleted.
                        if (actionIndex == 0) {
                            FoxMessageDao.getInstance().deleteFoxMessageById(fragmentName, pushId);
                        }
                        if (null != floatView) {
                            floatView.refreshUnread();
                        }
                        // Moves to the next step on success only; a failure shows the message and
                        // leaves the chain where it is.
                        actionIndex++;
                        // The size check keeps the index within the list, e.g. with 2 items an
                        // index of 2 stops the chain.
                        if (actionList.size() >= actionIndex + 1) {
                            ActivityItem nextItem = actionList.get(actionIndex);
                            if (Integer.parseInt(nextItem.getActionType()) == 1) {
                                showActionDialog(nextItem);
                            } else if (Integer.parseInt(nextItem.getActionType()) == 2) {
                                executeAction(nextItem);
                            } else if (Integer.parseInt(nextItem.getActionType()) == 3) {
                                showActionDialog(nextItem);
                            }
                        }
                    } else {

                        Utils.showToast(getApplicationContext(), message);

                    }
                    break;
                // Shows a toast only when the request failed.
                case 10068:
                    if (statusCode != ApiEndpoints.successCode) {
                        Utils.showToast(this, message);
                    }
                    break;
                case 10089:


                    // The Message is obtained here and filled in later by the worker thread that
                    // downloads the icons.
                    final Message msg = messageHandler.obtainMessage();
                    final ArrayList<?> rewards = (ArrayList<?>) data.get("rewards");
                    final ArrayList<?> extra_rewards = (ArrayList<?>) data.get("extra_rewards");
                    final HashMap fdata = data;

                    // Each reward's name field is used as an image URL; the downloads run on a
                    // worker thread because the network cannot be used on the main thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Both lists must be non-null WeekDay lists; any error, including
                                // a failed download, ends the thread without sending code 5, so no
                                // reward dialog appears.
                                for (WeekDay weekDay : (ArrayList<WeekDay>) rewards) {
                                    URL url = new URL(weekDay.name);
                                    Bitmap m = BitmapFactory.decodeStream(url.openStream());
                                    weekDay.icon = m;
                                }
                                for (WeekDay weekDay : (ArrayList<WeekDay>) extra_rewards) {
                                    URL url = new URL(weekDay.name);
                                    Bitmap m = BitmapFactory.decodeStream(url.openStream());
                                    weekDay.icon = m;
                                }
                                msg.what = 5;
                                msg.obj = fdata;
                                messageHandler.sendMessage(msg);
                            } catch (Exception e) {

                            }
                        }
                    };
                    thread.start();

                    break;
                case 10121:
                    if (statusCode == ApiEndpoints.successCode) {
                        Message gloryMsg = messageHandler.obtainMessage();
                        HashMap<Object, Object> allData = (HashMap<Object, Object>) data.get("allData");
                        // show_type 1 gives arg1 1 and every other value gives 2; allData must
                        // exist and hold an Integer show_type, or this line throws.
                        if ((Integer) allData.get("show_type") == 1) {
                            gloryMsg.arg1 = 1;
                        } else {
                            gloryMsg.arg1 = 2;
                        }
                        gloryMsg.what = 8;
                        gloryMsg.obj = allData;
                        messageHandler.sendMessage(gloryMsg);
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
     * Must run before packetListener is read; onCreate calls it before the XMPP login thread
     * starts.
     */
    public void initPacketListener() {
        packetListener = new XmppPacketListener();
    }

    /**
     * Runs once when the service is created; the order matters because the heartbeat and the XMPP
     * thread both read currentUser, which is loaded first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // May be replaced later when a background task finds the field null.
        currentUser = AppPrefs.getUserInfo(getApplicationContext());
        instance = this;

        // The three actions match the ones ActionReceiver checks for.
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.haixiu.action_enter_background");
        filter.addAction("com.haixiu.action_enter_foreground");
        filter.addAction("com.haixiu.action_finish_launch");
        registerReceiver(actionReceiver, filter);

        initPacketListener();

        // The current activity, when there is one, must be a BaseActivity, or the cast throws.
        Activity activity = ShowSelfApp.getInstance().getCurrentActivity();
        if (null != activity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            ssoHandler = baseActivity.getSsoHandler();
        } else {
            ssoHandler = null;
        }

        // The login runs off the main thread, then startXmpp spawns another thread that refreshes
        // the login while the app is in front.
        Thread xmppThread = new Thread() {
            @Override
            public void run() {
                XmppManager.getInstance().loginByAccountType(currentUser.getUserId());

                DebugLog.writeShowSelfLog("test", "service onCreate startXmppTimer");
                startXmpp();
            }
        };
        xmppThread.start();

        // Both calls do nothing beyond cancelling when the app is not in front at creation time.
        startHeartbeat();
        scheduleAlarm();

        // 获取电话通讯服务
        try {
            // Registers for call state changes; any failure is ignored and call handling is simply
            // left out.
            TelephonyManager tpm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tpm.listen(new CallStateListener(),
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception err) {

        }

        // Gives the application object a direct reference to this service.
        ShowSelfApp.getInstance().service = this;
        // 设置通知样式
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                getApplicationContext(), R.layout.notify_layout, R.id.iv_icon,
                R.id.tv_title, R.id.tv_content);
        // Sets a custom JPush notification layout with its icon, title and text views, registered
        // under builder id 1.
        builder.statusBarDrawable = R.drawable.haixiu;
        builder.layoutIconDrawable = R.drawable.haixiu;
        // Notifications show lights and are removed when tapped, and they use the default sound,
        // vibration and light pattern.
        builder.notificationFlags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * Clears the static instance first so getInstance stops returning a dying service, then stops
     * the timer and alarm and unregisters the receiver and result listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        stopHeartbeat();
        cancelAlarm();
        if (null != actionReceiver)
            unregisterReceiver(actionReceiver);

        RequestDispatcher.unregisterListener(this);
        // The disconnect runs on a worker thread for the same reason as stopXmpp.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.writeShowSelfLog("test", "stop openfire 2");
                XmppManager.getInstance().disconnect();
            }
        });
        thread.start();
    }

    /**
     * Legacy start callback; it sets the static instance again so it is not null while the service
     * runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        instance = this;

        super.onStart(intent, startId);

    }

    /**
     * Alarm-driven starts carry the mid_notification action; this code only reloads the user if
     * needed and returns the base class's default restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null)
            action = intent.getAction();
        if (null != action && action.equals("com.haixiu.ui.mid_notification")) {
            if (null == currentUser)
                currentUser = AppPrefs.getUserInfo(this.getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles each incoming XMPP packet: room messages are recognised by a familyid key in the
     * body, and other chat-type messages go to the one-to-one stores. Received messages are saved
     * once, broadcast to the app and acknowledged with a JSON _res reply. The whole handler is
     * wrapped in a catch, so a bad packet is printed and skipped.
     */
    public class XmppPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            try {

                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
                // The timestamp is stored in whole seconds: 12345678 ms becomes 12345.
                long time = System.currentTimeMillis();
                long dateline = time / 1000;

                String content = msg.getBody();
                if (null == currentUser) {
                    currentUser = AppPrefs.getUserInfo(getApplicationContext());
                }

                // Room messages are told apart by the familyid key in their body; everything else
                // is checked for the chat type below.
                if (!TextUtils.isEmpty(content) && content.contains("familyid")) {
                    ChatMessage3 message = ChatMessage3.fromJson(content);
                    message.setLoginUserId(currentUser.getUserId());
                    if (roomMessageStore == null) {
                        roomMessageStore = new ChatMessageStore();
                    }
                    // Type 0 confirms one of the user's own room messages; types 1 to 3 are new
                    // room messages.
                    switch (message.getType()) {
                        // Marks the sent room message with seq as state 3, then tells listeners to
                        // refresh.
                        case 0:
                            roomMessageStore.updateMessageState(
                                    message.getSeq(), 3);
                            sendBroadcast(new Intent(
                                    "com.haixiu.receive_openfireroommsg_success"));
                            break;

                        case 1:
                        case 2:
                        case 3:
                            // The sender address before the @ names the room; that name is also
                            // where the acknowledgement goes.
                            String[] room = packet.getFrom().trim().split("@");
                            //自己的不插
                            if (message.getUid() != currentUser.getUserId()
                                    && !roomMessageStore.hasMessage(message)) {
                                roomMessageStore.insertMessage(message);
                                Intent i = new Intent();
                                i.setAction("com.haixiu.receive_openfireroommsg_success");
                                i.setPackage(getPackageName());
                                Bundle b = new Bundle();
                                b.putString("body", msg.getBody());
                                b.putLong("dateline", dateline);
                                b.putInt("type", message.getType());
                                i.putExtras(b);
                                sendBroadcast(i);
                            }

                            // The acknowledgement is sent even for the user's own or duplicate
                            // messages, so the server always gets a reply when there is a sequence
                            // id.
                            if (!TextUtils.isEmpty(message.getSeq())) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("_res", message.getSeq());
                                    XmppManager.getInstance().sendChatMessage(
                                            room[0], json.toString(), getApplicationContext());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (msg.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                    // Created here because case 4 below uses chatStore even when no earlier chat
                    // message set it up.
                    if (chatStore == null) {
                        chatStore = new ChatDao();
                    }
                    // Chat type 0 confirms delivery of the user's own message; types 1 to 3 and 20
                    // to 25 are new messages; type 4 only updates read counts.
                    ChatMessage chatMessage = ChatMessage.parse(content);
                    switch (chatMessage.getType()) {
                        // Marks the sent message as state 3 and notifies both the notification box
                        // and ordered-broadcast listeners.
                        case 0:
                            NotificationBoxManager.getInstance(getApplicationContext()).onMessageReceived(Long.valueOf(Long.parseLong(chatMessage.getId())));
                            chatStore.setMessageState(chatMessage.getId(), 3);
                            sendOrderedBroadcast(new Intent("com.haixiu.send_openfiremsg_success"), null);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            // The sender's numeric user id is the part of the address before the
                            // @; a non-numeric value makes parseInt throw and the packet is
                            // skipped.
                            String[] str = packet.getFrom().trim().split("@");
                            DebugLog.writeLogFile(null, content, "message.txt");
                            ChatMessage2 info = new ChatMessage2(Integer.parseInt(str[0]), currentUser.getUserId(), chatMessage.getFromId(), chatMessage.getType(), 3,
                                    chatMessage.getFromUid(), currentUser.getUserId(), chatMessage.getFromAvatar(), chatMessage.getFromNickname(), chatMessage.getPid(), chatMessage.getUrl(), chatMessage.getThumbUrl(),
                                    chatMessage.getAge(), chatMessage.getAvatar(), chatMessage.getNickname(), chatMessage.getOrder());
                            info.setSeq(chatMessage.getId());

                            ChatMessageRecord infoRecord = new ChatMessageRecord(Integer.parseInt(str[0]), currentUser.getUserId(), chatMessage.getFromId(), chatMessage.getType(), 3, dateline, currentUser.getUserId(), chatMessage.getUrl(),
                                    chatMessage.getThumbUrl(), chatMessage.getExtraA(), chatMessage.getExtraB(), Integer.parseInt(str[0]));

                            if (messageDbHelper == null) {
                                messageDbHelper = FoxMessageDao.getInstance();
                            }
                            // When the limit check fails the message is saved with state 6;
                            // otherwise the stored status for this user is updated instead.
                            boolean isVip = messageDbHelper.checkVipLimit("5", currentUser.getUserId(), Integer.parseInt(str[0]));
                            if (!isVip) {
                                info.setState(6);
                            } else {
                                chatStore.updateStatus(currentUser.getUserId());
                            }
                            // Duplicate sequence ids are saved and broadcast only once, but the
                            // acknowledgement below is still sent.
                            if (!chatStore.containsSeq(info)) {
                                chatStore.saveRecord(infoRecord, false);
                                chatStore.insertMessage(info);
                                chatStore.updateReceivedState(1, info.getSenderId(), currentUser.getUserId());
                                BadgeCounter.getInstance().setGiftCount(chatStore.getUnreadTotal(currentUser.getUserId()));

                                Intent i = new Intent();
                                i.setAction("com.haixiu.receive_openfiremsg");
                                Bundle b = new Bundle();
                                b.putString("from", str[0]);
                                b.putInt("type", chatMessage.getType());
                                i.putExtras(b);
                                sendOrderedBroadcast(i, null);
                            }
                            // The reply echoes the message id as _res back to the sender.
                            if (!TextUtils.isEmpty(chatMessage.getId())) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("_res", chatMessage.getId());
                                    XmppManager.getInstance().sendChatMessage(
                                            str[0], json.toString(), getApplicationContext());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Type 4 marks the sender's messages as received, refreshes the badge,
                        // broadcasts the change and acknowledges the message, without storing
                        // anything.
                        case 4:
                            String[] sysStr = packet.getFrom().trim().split("@");
                            chatStore.updateReceivedState(1, Integer.parseInt(sysStr[0]), currentUser.getUserId());
                            BadgeCounter.getInstance().setGiftCount(chatStore.getUnreadTotal(currentUser.getUserId()));
                            Intent i = new Intent();
                            i.setAction("com.haixiu.receive_openfiremsg");
                            Bundle b = new Bundle();
                            b.putString("from", sysStr[0]);
                            b.putInt("type", chatMessage.getType());
                            i.putExtras(b);
                            sendOrderedBroadcast(i, null);

                            if (!TextUtils.isEmpty(chatMessage.getId())) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("_res", "" + chatMessage.getId());
                                    XmppManager.getInstance().sendChatMessage(
                                            sysStr[0], json.toString(), getApplicationContext());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the screen when a call rings: closes this service's dialog and the reward dialog and
     * broadcasts pause_play; idle and off-hook states do nothing.
     */
    private class CallStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听
                    // This dialog is still the service's field; the local variable named dialog
                    // declared next only takes effect from its declaration on.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    RewardDialog dialog = RewardDialog.getInstance(ShowselfService.this);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The pause_play broadcast goes out on every ringing event, even when neither
                    // dialog was showing.
                    sendBroadcast(new Intent("com.haixiu.pause_play"));
                    break;
                case TelephonyManager.CALL_STATE_IDLE:// 电话挂机
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
