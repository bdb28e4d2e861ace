/*
 * Resolves a host to an IP through a native library, caches the answer and fans it out to waiting
 * callbacks. requestVideoIp answers at once from a cached IP under ten minutes old. Otherwise it
 * registers the callback and starts a lookup on a new thread. That thread stores videoIp, clears
 * requesting and signals a main-looper handler, which delivers the result to every registered
 * callback and empties the list. Requests arriving while a first lookup runs just join the list.
 */
package com.alsania.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;

public class LiveShowVideoIP {
    
    static {
        // Loaded at class initialization, so the native getHostIP is bound before any instance can
        // call it.
        System.loadLibrary("bestip");
    }
    
    private LinkedList<IpCallback> callbacks=null;
    private String videoIp = null;
    private boolean requesting = false;
    private long lastRequestTime;
    private Handler handler = null;

    /**
     * getInstance lazily creates a single shared instance, though the public constructor still
     * allows others.
     */
    public static LiveShowVideoIP instance = null;

    public static LiveShowVideoIP getInstance() {
        if (instance == null) {
            instance = new LiveShowVideoIP();
        }
        return instance;
    }
    
    public LiveShowVideoIP() {
        callbacks = new LinkedList<IpCallback>(); 
        
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 111:
                    // Iterating a copy and clearing first means a callback that registers or
                    // removes callbacks during delivery does not alter the list being walked.
                    // Callbacks added then wait for the next lookup.
                    Iterator<IpCallback> it = new LinkedList<IpCallback>(callbacks).iterator();
                    callbacks.clear();
                    while (it.hasNext()) {
                        IpCallback callback = it.next();
                        callback.onResult(videoIp);
                    }
                    break;
                }
            }
        };
    }

    private static native String getHostIP(String host);

    private void fetchVideoIp(final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logVerbose("LiveShowVideoIP", "----start get video ip----");
                String ip = getHostIP(host);
                if (ip != null) {
                    videoIp = ip;
                    DebugLog.logVerbose("LiveShowVideoIP", "---- video IP: " + ip + "-----");
                } else {
                    // A failed lookup clears the cache, so the next request starts a new lookup
                    // instead of reusing an old IP.
                    videoIp = null;
                    DebugLog.logVerbose("LiveShowVideoIP", "---- get video IP fail -----");
                }
                requesting = false;
                handler.sendEmptyMessage(111);
            }
        }).start();
    }

    public void removeCallback(IpCallback callback) {
        if (callback != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
    
    public void requestVideoIp(String url, IpCallback callback) {
        DebugLog.logVerbose("LiveShowVideoIP", "get video ip for url : " + url);
        // With no cached IP, a request either joins the lookup in progress or starts one. With a
        // cached IP, it refetches once lastRequestTime is over 600,000 ms old. For example, a
        // request 11 minutes later is 660,000 ms, so the callback waits for the new result instead
        // of receiving the old one.
        if (videoIp == null) {
            if (requesting) {
                callbacks.add(callback); 
            } else {
                lastRequestTime = System.currentTimeMillis();
                requesting = true;
                callbacks.add(callback);
                fetchVideoIp(url);
            }
        } else {
            if (System.currentTimeMillis() - lastRequestTime > 10 * 60 * 1000) {
                lastRequestTime = System.currentTimeMillis();
                requesting = true;
                callbacks.add(callback);
                fetchVideoIp(url);
            } else {
                callback.onResult(videoIp);
            }
        }
    }

    public interface IpCallback {
        void onResult(String ip);
    }
    
}
