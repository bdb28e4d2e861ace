/*
 * Manages one Smack XMPP connection to an Openfire server and runs all network work on a private
 * HandlerThread. connect, sendIQ, close and cleanup only post a message with what MSG_WHAT and an
 * action in arg1. ConnectorHandler then logs in, sends an IQ and waits for its reply, disconnects,
 * or tears everything down, in the order the messages were posted. setHost, setPort and
 * setResource must be called before connect, because init builds the XMPPConnection only when both
 * host and port are set. Listeners for message packets are registered on the connection and
 * mirrored in a list, and cleanup discards both.
 */
package com.alsania.show.xmpp;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenfireConnector
{
    public static final String resourcePrefix = "showspace_A_" + AppConstants.cachePath;
    /**
     * Action codes go in arg1; every message uses the same what value, so hasMessages and
     * removeMessages can find all pending commands at once.
     */
    private final int ACTION_CLEANUP = 3;
    private final int ACTION_CLOSE = 2;
    private final int ACTION_CONNECT = 0;
    private final int ACTION_SEND_IQ = 1;
    private final int MSG_WHAT = 9999;
    /**
     * The id from the latest connect; cleanup resets it to -1.
     */
    private int loginId;
    private ConnectorHandler handler;
    private HandlerThread handlerThread;
    private String host;
    /**
     * Mirrors the listeners registered on the connection, so hasListener can answer without asking
     * Smack.
     */
    private List<PacketListener> listeners;
    private int port;
    private String resource;
    private XMPPConnection connection;

    static {
        try {
            // Loading the class by name runs its static initializer; if the class is missing, the
            // exception is only printed.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OpenfireConnector() {
        this.resource = null;
        this.host = null;
        this.port = 0;
        this.connection = null;
        this.loginId = -1;
        this.listeners = null;
        this.handler = null;
        this.handlerThread = null;
        DebugLog.logVerbose("Connector", "Connector singleton instance created");
        // At this point host and port are unset, so only the thread, handler and listener list are
        // created. The connection is built later when connect calls init.
        init();
    }

    private boolean doLogin(int loginId) {
        // A negative id means there is no user to log in, so no connection is attempted.
        if (loginId < 0) {
            return false;
        }
        boolean success = false;
        Credentials c = buildCredentials(loginId);
        if (c != null && c.getAccount() != null && c.getPassword() != null) {
            try {
                // With no connection yet, init builds one only if host and port are set; otherwise
                // the connect call below throws, the catch prints it and the method returns false.
                if (this.connection == null) {
                    init();
                    this.connection.connect();
                    this.connection.login(c.getAccount(), c.getPassword(), this.resource);
                } else if (!this.connection.isConnected()) {
                    this.connection.connect();
                    if (!this.connection.isAuthenticated()) {
                        this.connection.login(c.getAccount(), c.getPassword(), this.resource);
                    }
                } else if (!this.connection.isAuthenticated()) {
                    this.connection.connect();
                    this.connection.login(c.getAccount(), c.getPassword(), this.resource);
                } else if (!this.connection.getUser().split("@")[0].equals(c.getAccount())) {
                    Presence presence = new Presence(Presence.Type.unavailable);
                    this.connection.disconnect(presence);
                    this.connection.connect();
                    if (!this.connection.isAuthenticated()) {
                        this.connection.login(c.getAccount(), c.getPassword(), this.resource);
                    }
                }
                // Reached also when the connection is already logged in as the same account, in
                // which case nothing is sent.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Builds the account and password from the stored login type. Types 0, 1, 2 and 5 use the
     * login id as the account; type 4 uses the stored account. Types 1, 2 and 5 use a fixed prefix
     * plus the stored account as the password. Any other type leaves both null, so the method
     * returns null and doLogin fails. Because the stored values are concatenated into strings, a
     * missing entry becomes the text null rather than a null field.
     */
    private Credentials buildCredentials(int loginId) {
        String account = null;
        String password = null;
        LoginInfoStore loginInfoStore = LoginInfoStore.getInstance();
        int loginType = loginInfoStore.getLoginType();
        switch (loginType) {
            case 0:
                account = loginId + "";
                password = "" + loginInfoStore.getLoginInfo(loginType).get("password");
                break;
            case 1:
                account = loginId + "";
                password = "sina" + loginInfoStore.getLoginInfo(loginType).get("account");
                break;
            case 2:
                account = loginId + "";
                password = "qq" + loginInfoStore.getLoginInfo(loginType).get("account");
                break;
            case 4:
                account = "" + loginInfoStore.getLoginInfo(loginType).get("account");
                password = "" + loginInfoStore.getLoginInfo(loginType).get("password");
                break;
            case 5:
                account = loginId + "";
                password = "wx" + loginInfoStore.getLoginInfo(loginType).get("account");
                break;
        }
        if (account == null || password == null) {
            return null;
        }
        return new Credentials(account, password);
    }

    /**
     * Works only while connected and authenticated, otherwise returns null. It wraps the payload
     * text in CDATA, sends it as a SET IQ and blocks the handler thread for up to Smack's reply
     * timeout, waiting for an IQ with the same packet id. A timeout returns null. The cast works
     * because handleLogin registers ShowIQProvider for this element, which turns replies into
     * ShowIQResponse.
     */
    private ShowIQResponse sendAndWait(Object payload) {
        if (isLoggedIn()) {
            ShowIQPacket iq = new ShowIQPacket("<![CDATA[" + payload.toString() + "]]>");
            iq.setType(IQ.Type.SET);
            AndFilter filter = new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(IQ.class));
            PacketCollector collector = this.connection.createPacketCollector(filter);
            this.connection.sendPacket(iq);
            ShowIQResponse response = (ShowIQResponse) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // Cancelling the collector stops it from gathering packets after the wait.
            collector.cancel();
            return response;
        }
        return null;
    }

    /**
     * Stores the id before trying, registers the IQ provider whether or not login succeeds, and
     * broadcasts only on success. Because sendIQ messages run later on the same thread, the
     * provider is in place before any reply arrives.
     */
    private boolean handleLogin(int loginId) {
        this.loginId = loginId;
        boolean success = doLogin(loginId);
        ProviderManager providerManager = ProviderManager.getInstance();
        providerManager.addIQProvider("request", "jabber:iq:showspace", new ShowIQProvider());
        if (success) {
            ShowSelfApp.getInstance().sendBroadcast(new Intent("com.haixiu.action_openfire_login_success"));
        }
        return success;
    }

    /**
     * Idempotent: it creates only the parts that are missing, so connect can call it again after a
     * cleanup to restore the thread, the handler and the listener list. The connection is built
     * without automatic reconnection, with presence sent on login and with TLS enabled, and with
     * the Smack debugger on when file logging is on.
     */
    private void init() {
        DebugLog.logVerbose("Connector", "init() start");
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("openfire_connector");
            this.handlerThread.start();
            DebugLog.logVerbose("Connector", "init() -> created handler thread");
        }
        if (this.handler == null) {
            this.handler = new ConnectorHandler(this.handlerThread.getLooper());
            DebugLog.logVerbose("Connector", "init() -> created handler");
        }
        if (this.connection == null && !TextUtils.isEmpty(this.host) && this.port != 0) {
            ConnectionConfiguration configuration = new ConnectionConfiguration(this.host, this.port);
            configuration.setReconnectionAllowed(false);
            configuration.setSendPresence(true);
            if (DebugLog.fileLogEnabled) {
                configuration.setDebuggerEnabled(true);
            }
            configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            this.connection = new XMPPConnection(configuration);
            DebugLog.logVerbose("Connector", "init() -> created XMPPConnection");
        }
        if (this.listeners == null) {
            this.listeners = new ArrayList<PacketListener>();
            DebugLog.logVerbose("Connector", "init() -> created listener list");
        }
        DebugLog.logVerbose("Connector", "init() end");
    }

    private boolean isLoggedIn() {
        return this.connection != null && this.connection.isConnected() && this.connection.isAuthenticated();
    }

    public void cleanup() {
        // Posts only while the handler thread is alive; otherwise the request is dropped and only
        // the log line remains.
        if (!(this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive())) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_CLEANUP;
            this.handler.sendMessage(msg);
        }
        DebugLog.logVerbose("Connector", "called cleanup");
    }

    public void close() {
        if (!(this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive())) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_CLOSE;
            this.handler.sendMessage(msg);
        }
        DebugLog.logVerbose("Connector", "called closeConnect");
    }

    public void connect(int loginId) {
        // Runs init first, so a thread and handler removed by an earlier cleanup exist again
        // before the connect message is posted.
        init();
        if (!(this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive())) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_CONNECT;
            msg.arg2 = loginId;
            this.handler.sendMessage(msg);
        }
        DebugLog.logVerbose("Connector", "called connect");
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public void addListener(PacketListener listener) {
        // Does nothing until a connection exists, so listeners added before host and port are set
        // and connect has run are neither registered nor remembered.
        if (this.connection != null) {
            // Smack keys its listeners by instance, so adding one again only replaces it.
            this.connection.addPacketListener(listener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
            DebugLog.logVerbose("Connector", "added listener");
        }
    }

    public boolean hasListener(PacketListener listener) {
        // Returns false before a connection exists or for a null listener, even if the list still
        // holds entries.
        if (this.connection == null || listener == null) {
            return false;
        }
        return this.listeners.contains(listener);
    }

    public void removeListener(PacketListener listener) {
        if (this.connection != null) {
            // The listener is removed from both the connection and the mirror list so that
            // hasListener stays in step.
            this.connection.removePacketListener(listener);
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
            DebugLog.logVerbose("Connector", "removed listener");
        }
    }

    public void sendIQ(ShowIq showIq) {
        // The reply is delivered by calling showIq.onResponse on the handler thread, not on the
        // thread that called sendIQ.
        if (!(this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive())) {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT;
            msg.arg1 = ACTION_SEND_IQ;
            msg.obj = showIq;
            this.handler.sendMessage(msg);
        }
        DebugLog.logVerbose("Connector", "called sendIQ");
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    private class ConnectorHandler extends Handler {
        public ConnectorHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only arg1 is checked; every message here is posted with what MSG_WHAT.
         */
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case ACTION_CONNECT:
                    handleLogin(msg.arg2);
                    // Logged whatever handleLogin returns, including after a failed login.
                    DebugLog.logVerbose("Connector", "XMPP connection connected");
                    break;
                case ACTION_SEND_IQ:
                    // With no connection, the ShowIq gets no callback at all. With a connection,
                    // onResponse is always called, and it receives null when not logged in, on a
                    // timeout, on an empty body or when parsing fails.
                    if (OpenfireConnector.this.connection != null) {
                        ShowIQResponse response;
                        ShowIq showIq = (ShowIq) msg.obj;
                        JSONObject json = null;
                        try {
                            DebugLog.logVerbose("Connector", "Send ShowIQ");
                            response = sendAndWait(showIq.payload);
                            if (response != null) {
                                DebugLog.logVerbose("Connector", "Got response: " + response.body);
                                if (response.body != null) {
                                    String body = response.body;
                                    // Strips the CDATA markers that wrap the reply, so the text
                                    // inside can be parsed as JSON.
                                    body = body.replaceAll("<!\\[CDATA\\[", "");
                                    body = body.replaceAll("\\]\\]>", "");
                                    json = new JSONObject(body);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showIq.onResponse(json);
                    }
                    break;
                case ACTION_CLOSE:
                    if (OpenfireConnector.this.connection != null) {
                        // Keeps the connection object, so a later connect goes through doLogin's
                        // not-connected branch and reconnects.
                        OpenfireConnector.this.connection.disconnect();
                        DebugLog.logVerbose("Connector", "XMPP connection disconnected");
                    }
                    break;
                case ACTION_CLEANUP:
                    DebugLog.logVerbose("Connector", "cleanup start");
                    if (OpenfireConnector.this.listeners != null) {
                        // Cleanup drops the listeners first, then disconnects and discards the
                        // connection, so the next connect builds a new one through init.
                        OpenfireConnector.this.listeners.clear();
                        OpenfireConnector.this.listeners = null;
                    }
                    if (OpenfireConnector.this.connection != null) {
                        OpenfireConnector.this.connection.disconnect();
                        OpenfireConnector.this.connection = null;
                        DebugLog.logVerbose("Connector", "cleanup -> XMPPConnection instance cleaned");
                    }
                    // A command queued after this cleanup, such as a connect, keeps this thread and
                    // handler and runs next on a fresh connection.
                    if (hasMessages(MSG_WHAT)) {
                        OpenfireConnector.this.loginId = -1;
                        break;
                    }
                    // No command is waiting, so the handler and thread are removed; a later
                    // connect recreates them through init.
                    if (OpenfireConnector.this.handler != null) {
                        OpenfireConnector.this.handler.removeMessages(MSG_WHAT);
                        OpenfireConnector.this.handler = null;
                        DebugLog.logVerbose("Connector", "cleanup -> handler cleaned");
                    }
                    if (OpenfireConnector.this.handlerThread != null) {
                        OpenfireConnector.this.handlerThread.quit();
                        OpenfireConnector.this.handlerThread = null;
                        DebugLog.logVerbose("Connector", "cleanup -> handler thread cleaned");
                    }
                    OpenfireConnector.this.loginId = -1;
                    DebugLog.logVerbose("Connector", "cleanup end");
                    break;
                default:
            }
        }
    }

    /**
     * Holds the account and password that buildCredentials produces for a single login attempt.
     */
    private class Credentials {
        private String account;
        private String password;

        public Credentials(String account, String password) {
            this.account = null;
            this.password = null;
            this.account = account;
            this.password = password;
        }

        public String getAccount() {
            return this.account;
        }

        public String getPassword() {
            return this.password;
        }
    }

    public class ShowIQProvider implements IQProvider {
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            ShowIQResponse response = new ShowIQResponse();
            // skip ahead to the first start tag
            for (int eventType = parser.getEventType(); eventType != 2; eventType = parser.next()) {
            }
            String tagName = parser.getName();
            // If the first start tag is not request, the response body stays null and the caller
            // passes null JSON to onResponse.
            if ("request".equals(tagName)) {
                response.setBody(parser.nextText());
            }
            return response;
        }
    }

    /**
     * The reply type that ShowIQProvider produces; body carries the request element's text, still
     * wrapped in CDATA, to the send-IQ handler.
     */
    public class ShowIQResponse extends IQ {
        public String body;

        public String getChildElementXML() {
            return "<request xmlns=\"jabber:iq:showspace\"></request>";
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
