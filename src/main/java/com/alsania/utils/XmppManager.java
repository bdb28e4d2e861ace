/*
 * Keeps one shared XMPP connection, built with the Smack library, and logs the current user into
 * it. The connection is built lazily from the server and port in the saved user info.
 * loginByAccountType derives a password from the stored login type and passes it to login, which
 * connects, authenticates and sends available presence for whichever of those steps are still
 * missing. After an attempt that does not throw, connection and message listeners are attached,
 * and a broadcast goes out when a session was newly set up. isOnline, sendChatMessage,
 * refreshLogin and disconnect all work on the same static connection.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsania.model.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.notificationbox.NotificationBoxManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * 管理连接状态的信息
 */
public class XmppManager {

    /**
     * Resource part of the full JID used at every login, fixed when the class loads.
     */
    public static String loginResource = "haixiu_A_" + AppConstants.cachePath;

    private static XmppManager instance;
    /**
     * Static, so every caller shares one connection; null until initConnection finds a non-empty
     * stored server, and null again after disconnect.
     */
    private static XMPPConnection xmppConnection = null;
    /**
     * Millisecond time of the last forced reconnect in refreshLogin; starting at zero lets the
     * first forced reconnect through the 60-second gate.
     */
    private static long lastReconnectTime = 0;

    static {
        try {
            // Loads the reconnection manager class so its static setup runs before any connection
            // is created here; a failure is only printed.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private XmppManager() {

    }

    /**
     * initConnection runs on every call, not just the first, so a connection cleared by
     * disconnect, or not built earlier because no server was stored, is built here once a server
     * is available.
     */
    public static XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        initConnection();
        return instance;
    }

    private boolean login(String username, String password) {
        boolean isNewlyConnected = true;
        try {
            // If no server is stored, initConnection leaves the field null, connect throws, and
            // the method returns false.
            if (xmppConnection == null) {
                initConnection();
                xmppConnection.connect();
                xmppConnection.login(username, password, loginResource);
                Presence presence = new Presence(Presence.Type.available);
                xmppConnection.sendPacket(presence);
            } else {
                // A dropped connection is reconnected first; login is skipped if the session still
                // counts as authenticated, but available presence is sent either way.
                if (!xmppConnection.isConnected()) {
                    xmppConnection.connect();
                    if (!xmppConnection.isAuthenticated()) {
                        xmppConnection.login(username, password, loginResource);
                    }
                    Presence presence = new Presence(Presence.Type.available);
                    xmppConnection.sendPacket(presence);
                } else if (!xmppConnection.isAuthenticated()) {
                    xmppConnection.connect();
                    xmppConnection.login(username, password, loginResource);
                    Presence presence = new Presence(Presence.Type.available);
                    xmppConnection.sendPacket(presence);
                } else if (!xmppConnection.getUser().split("@")[0].equals(username)) {
                    //check to make sure of login user name
                    Presence presence = new Presence(Presence.Type.unavailable);
                    // The session belongs to another user when the part of the JID before '@'
                    // differs from username, e.g. "42@host/res" against "57". It then goes offline
                    // with unavailable presence and reconnects as the requested user.
                    xmppConnection.disconnect(presence);

                    xmppConnection.connect();
                    if (!xmppConnection.isAuthenticated()) {
                        xmppConnection.login(username, password, loginResource);
                    }
                    Presence presence2 = new Presence(Presence.Type.available);
                    xmppConnection.sendPacket(presence2);
                } else {
                    // Already connected and authenticated as this user: nothing is sent, and
                    // returning false keeps the login-success broadcast from firing again.
                    isNewlyConnected = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Listeners are attached after any attempt that does not throw, even when nothing changed.
        // A failure here is printed and does not alter the returned value.
        try {
            addConnectionListener();

            registerPacketListener();

            if (isNewlyConnected) {
                ShowSelfApp.getInstance().sendBroadcast(new Intent("com.haixiu.action_openfire_login_success"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNewlyConnected;
    }

    /**
     * Only while connected. The listener broadcasts on automatic reconnection, and also refreshes
     * the notification box. It also broadcasts when the connection closes on error. Both happen
     * only when Utils.isBackground returns false.
     */
    private void addConnectionListener() {
        if (xmppConnection.isConnected())
            xmppConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void reconnectionSuccessful() {
                    if (!Utils.isBackground()) {
                        ShowSelfApp.getInstance().sendBroadcast(new Intent("com.haixiu.action_openfire_login_success"));
                        NotificationBoxManager.getInstance(ShowSelfApp.getInstance()).refresh();
                    }
                }

                @Override
                public void reconnectionFailed(Exception e) {
                }

                @Override
                public void reconnectingIn(int seconds) {
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    if (!Utils.isBackground()) {
                        ShowSelfApp.getInstance().sendBroadcast(new Intent("com.haixiu.action_openfire_connect_close"));
                    }

                }

                @Override
                public void connectionClosed() {
                }
            });
    }

    /**
     * Builds the connection object without connecting. The configuration allows reconnection,
     * sends presence at login and sets the TLS security mode to enabled.
     */
    private static void initConnection() {
        if (xmppConnection == null) {
            UserInfo userInfo = AppPrefs.getUserInfo(ShowSelfApp.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(userInfo.getXmppServer())){
	            ConnectionConfiguration xmppconnectionconfig = new ConnectionConfiguration(userInfo.getXmppServer(), userInfo.getXmppPort());
	            DebugLog.logDebug("ConnectOfManager:","ip:"+userInfo.getXmppServer()+"---port:"+userInfo.getXmppPort());
	            xmppconnectionconfig.setReconnectionAllowed(true);
	            xmppconnectionconfig.setSendPresence(true);
	            xmppconnectionconfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
	            xmppConnection = new XMPPConnection(xmppconnectionconfig);
	            registerPacketListener();
            }
        }
    }

    /**
     * Attaches the service's message listener, creating it first if needed, with a filter that
     * passes only Message packets. If the service is not running, it is started instead, and the
     * listener is attached on a later call such as isOnline.
     */
    private static void registerPacketListener() {
        ShowselfService mShowselfService = ShowselfService.getInstance();
        if (mShowselfService != null) {
            if (mShowselfService.packetListener == null) {
                mShowselfService.initPacketListener();
            }
            // Smack keys its listeners by instance, so adding one again only replaces it.
            xmppConnection.addPacketListener(mShowselfService.packetListener, new PacketTypeFilter(Message.class));
        } else {
            ShowSelfApp.getInstance().startService(new Intent(ShowSelfApp.getInstance().getApplicationContext(),
                    ShowselfService.class));
        }
    }

    /**
     * Returns 1 once the message is handed to a new chat. It returns 0 when offline, when msg is
     * null or empty, or when sending throws. The target JID is the trimmed name plus '@' plus the
     * service name, e.g. " 42 " on "host" gives "42@host".
     */
    public synchronized int sendChatMessage(String fromName, String msg, Context pContext) {
        int resCode = 0;
        if (isOnline()) {
            try {
                if (msg != null && !msg.equals("")) {
                    String serverName = xmppConnection.getServiceName();
                    String JID = fromName.trim() + "@" + serverName;
                    Chat chat = null;
                    chat = xmppConnection.getChatManager().createChat(JID, null);
                    chat.sendMessage(msg);
                    resCode = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resCode = 0;
            }
        }
        return resCode;
    }

    /**
     * The username is always the uid as text. Type 0 sends the stored password; types 1, 2 and 5
     * prefix the stored account with a fixed string. For any other type both stay null.
     */
    public synchronized boolean loginByAccountType(int myUid) {
        String username = null;
        String password = null;

        int type = LoginInfoStore.getInstance().getLoginType();
        switch (type) {
            case 0:
                username = "" + myUid;
                password = "" + LoginInfoStore.getInstance().getLoginInfo(type).get("password");
                break;
            case 1:
                username = "" + myUid;
                password = "sina" + LoginInfoStore.getInstance().getLoginInfo(type).get("account");
                break;
            case 2:
                username = "" + myUid;
                password = "qq" + LoginInfoStore.getInstance().getLoginInfo(type).get("account");
                break;

            case 5:
                username = "" + myUid;
                password = "wx" + LoginInfoStore.getInstance().getLoginInfo(type).get("account");
                break;
        }

        return login(username, password);
    }

    /**
     * 根据类型重连
     */
    public synchronized void refreshLogin(int type) {
        // For every type, first retry a normal login when not online.
        if (!isOnline()) {
            UserInfo userInfo = AppPrefs.getUserInfo(ShowSelfApp.getInstance());
            loginByAccountType(userInfo.getUserId());
        }

        // Type 3 also forces a full reconnect, at most once per 60 seconds: with the last one at 0
        // s, a call at 45 s is skipped and one at 61 s proceeds.
        if ((type == 3)) {
            if (((System.currentTimeMillis()) - lastReconnectTime) > 60 * 1000) {
                lastReconnectTime = System.currentTimeMillis();
                // disconnect clears the connection, so the next initConnection builds a new one
                // from freshly read user info.
                disconnect();
                initConnection();
                UserInfo userInfo = AppPrefs.getUserInfo(ShowSelfApp.getInstance());
                loginByAccountType(userInfo.getUserId());
            }
        }
    }

    /**
     * 是否在线
     */
    public synchronized boolean isOnline() {
        boolean isOnline = false;
        if (xmppConnection != null && instance != null) {
            // Every online check also re-attaches the message listener, or starts the service if
            // it is not running.
            registerPacketListener();
            if (xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    /**
     * 断开连接
     */
    public synchronized void disconnect() {
        if (xmppConnection != null) {
            // Clearing instance as well makes the next getInstance create a new manager.
            xmppConnection.disconnect();
            xmppConnection = null;
            instance = null;
        }
    }


}
