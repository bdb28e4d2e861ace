/*
 * Base for the app's screens: each instance adds itself to a static list on create and leaves it
 * on destroy, so exit can finish them all, clear the photo caches and end the process. Requests go
 * out through addTask, which tags each with the calling class name and then either registers this
 * activity with RequestDispatcher or hands over a Handler. Subclasses implement init and refresh.
 * The lifecycle callbacks also set slide animations, report start and stop to the ShowSelfApp
 * application, and pass activity results to mSsoHandler, which onCreate builds from mAuthInfo.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.hailang.ui.R;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach mSsoHandler only when it has been built and an Intent came back; a result
        // with null data is dropped.
        if(mSsoHandler!=null){
        	if(data!=null){
        		mSsoHandler.a(requestCode, resultCode, data);
        	}
        }
    }

	/**
	 * Live instances in creation order: onCreate adds each one and onDestroy removes it.
	 */
	public static ArrayList<BaseActivity> activityList = new ArrayList<BaseActivity>();
	protected com.sina.weibo.sdk.a.a.a_2 mSsoHandler;
	private com.sina.weibo.sdk.a.a_2 mAuthInfo;
	
	public static void exit(){	
		if(activityList.size()>0){
			// finish only schedules destruction and removal happens in onDestroy, so no entry
			// leaves the list during this loop and each index stays valid.
			for(int i=0;i<activityList.size();i++){
			 BaseActivity activity = activityList.get(i);	
			 activity.finish();
			}
		}
		// Cache clearing and System.exit run on a new thread, so exit returns right after the
		// finish calls.
		new Thread() {
			public void run() {
				PhotoUtils.clearPhotoCache();
				PhotoUtils.clearMyPhotos();
				System.exit(0);
			}
		}.start();		
	}
	/**
	 * 添加请求任务
	 * 
	 * @param request
	 * @param context
	 */
	public void addTask(ServiceRequest request, Context context) {
		// Registering here pairs with unregisterActivity in onDestroy; a subclass that unregisters
		// earlier is registered again by its next request.
		RequestDispatcher.registerActivity(this);
		request.getParams().put("activityName", this.getClass().getSimpleName());
		RequestDispatcher.dispatchRequest(request, context);
	}

	/**
	 * This variant does not register the activity; the Handler is handed to the dispatcher
	 * instead. Without a network only a toast is shown, and the request is still sent.
	 */
	public void addTask(ServiceRequest request, Context context, Handler handler) {
		if(!Utils.isNetworkAvailable(getApplicationContext())){
			Utils.showToast(this,getResources().getString(R.string.no_connectivity_internet));
		}
		request.getParams().put("activityName", this.getClass().getSimpleName());
		DebugLog.logDebug("activityName----->", this.getClass().getSimpleName());
		RequestDispatcher.dispatchRequestWithHandler(request, context, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opening slides in from the right; finish plays the reverse pair.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		super.onCreate(savedInstanceState);		
		activityList.add(this);
		 mAuthInfo = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
         "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
 if (mSsoHandler == null) {
     mSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this,
             mAuthInfo);
 }

	}
	@Override
	public void finish(){
		super.finish();
		 overridePendingTransition(R.anim.left_in, R.anim.right_out);	
	}
	/**
	 * 初始化函数，包括初始化布局和初始化数据
	 * 进行UI和数据的初始化
	 */
	public abstract void init();

	/**
	 * 集中处理从服务端返回的事件
	 * @param params 数据是个集合，第一个参数就是请求的业务常量
	 */
	public abstract void refresh(Object... params);
	@Override
	protected void onDestroy() {
		activityList.remove(this);	
		RequestDispatcher.unregisterActivity(this);
		super.onDestroy();
	}
	/**
	 * 分享后调用
	 */
	public void shareCallBack(int shareType,BaseActivity context,int taskId,int type){
		// Reports a share as request 10088 with type, task_id and share_type, then sends the
		// finish broadcast at once without waiting for the reply.
		HashMap<Object,Object> params=new HashMap<Object,Object>();
		params.put("type", type);
		params.put("task_id", taskId);
		params.put("share_type", shareType);
		ServiceRequest request=new ServiceRequest(10088,params);
		addTask(request, context);
		Intent intent = new Intent("com.haixiu.sharefinish");

		sendBroadcast(intent);

	}
	@Override
	protected void onStart() {
		// The casts below require the application class to be ShowSelfApp; any other Application
		// type throws ClassCastException.
		super.onStart();
		((ShowSelfApp)getApplication()).onAppStarted();
		((ShowSelfApp)getApplication()).setCurrentActivity(this);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		((ShowSelfApp)getApplication()).onAppPaused();
		
	}
	public com.sina.weibo.sdk.a.a.a_2 getSsoHandler(){
		return mSsoHandler;
	}
}
