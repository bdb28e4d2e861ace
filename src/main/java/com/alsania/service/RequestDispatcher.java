/*
 * Runs service requests on background threads and sends each result back to a registered listener
 * and activity that match a name carried in the result. Each dispatch call adds the request to
 * requestQueue and starts a ServiceRequestRunner thread with a Handler. The default
 * dispatchHandler reads "activityName" from the result map and passes the result first to the
 * matching ResponseListener, then to the matching BaseActivity. All state lives in static
 * collections shared across the app, so a caller registers before dispatching and unregisters when
 * it is done.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RequestDispatcher {
    public static ArrayList<ServiceRequest> requestQueue = new ArrayList<ServiceRequest>();
    public static ArrayList<BaseActivity>   activities = new ArrayList<BaseActivity>();
    public static Set<ResponseListener> listeners = new HashSet<ResponseListener>();

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that initializes
     * the class, so handleMessage runs there and not on the runner threads.
     */
    private static Handler dispatchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.obj is cast to a HashMap, so it must be that type. It must also hold the
            // "activityName" key that dispatchRequestWithActivity writes into the request
            // parameters; a message with a missing or empty name is dropped.
            @SuppressWarnings("unchecked")
            final String activityName = (String) ((HashMap<String, Object>) msg.obj).get("activityName");
            if (activityName == null || "".equals(activityName)){
                return;
            }
            // One message can reach both a listener and an activity. The listener gets (what, obj,
            // arg1), so UploadService receives the request id as its first argument, and the
            // activity lookup still follows.
            if (listeners.size() > 0 && findListenerByName(activityName) != null) {
                findListenerByName(activityName).onResult(msg.what ,msg.obj ,msg.arg1);
            }
            DebugLog.logDebug("------->", Thread.currentThread().getName());
            final BaseActivity activity = findActivity(activityName);
            if (activity == null)
                return;
            activity.refresh(msg.what, msg.obj, msg.arg1);

        }

    };

    /**
     * Removing the entry first means the set ends up holding the instance just passed, even when
     * an equal one was already registered.
     */
    public static void registerListener(ResponseListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
        listeners.add(listener);
    }

    public static void unregisterListener(ResponseListener listener){
        listeners.remove(listener);
    }

    /**
     * Matches on the simple class name, the same form that dispatchRequestWithActivity records. If
     * two instances of one class are registered, which one is returned depends on HashSet
     * iteration order.
     */
    public static ResponseListener findListenerByName(String listenerName){
        Iterator<ResponseListener> iterator = listeners.iterator();
        while(iterator.hasNext()){
            ResponseListener listener = iterator.next();
            if(listener.getClass().getSimpleName().equals(listenerName))
                return listener;
        }
        return null;
    }

    public static void removeRequest(ServiceRequest request) {
        requestQueue.remove(request);
    }

    public static void dispatchRequest(ServiceRequest request, Context context) {
        requestQueue.add(request);

        ServiceRequestRunner runner = new ServiceRequestRunner(context,
                dispatchHandler, request);
        new Thread(runner).start();
    }

    /**
     * Stamps the caller's simple class name into the request parameters, for example
     * "UploadService". dispatchHandler later uses that name to find the caller among the listeners
     * and activities.
     */
    public static void dispatchRequestWithActivity(ServiceRequest request,
                                                   Context context) {

        request.getParams().put("activityName",
                context.getClass().getSimpleName());
        requestQueue.add(request);

        ServiceRequestRunner runner = new ServiceRequestRunner(context,
                dispatchHandler, request);
        new Thread(runner).start();
    }

    /**
     * Results go to the caller's own Handler instead of dispatchHandler, so they skip the listener
     * and activity lookup entirely.
     */
    public static void dispatchRequestWithHandler(ServiceRequest request,
                                                  Context context, Handler handler) {
        requestQueue.add(request);
        ServiceRequestRunner runner = new ServiceRequestRunner(context,
                handler, request);
        new Thread(runner).start();
    }

    /**
     * Because activities is a list, the remove-then-add also moves this activity to the end. That
     * decides which of two same-named activities findActivity returns first.
     */
    public static void registerActivity(BaseActivity activity){
        if (activities.contains(activity)){
            activities.remove(activity);
        }
        activities.add(activity);
    }

    public static void unregisterActivity(BaseActivity activity){
        activities.remove(activity);
    }

    public static BaseActivity findActivity(String activityName){
        Iterator<BaseActivity> iterator =  activities.iterator();
        while (iterator.hasNext()){
            BaseActivity activity  = iterator.next();
            if(activity.getClass().getSimpleName().equals(activityName )){
                return activity;
            }
        }
        return null;
    }
}
