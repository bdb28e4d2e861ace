/*
 * Lists ActivityGroup messages inside a dialog, each row showing an icon loaded from the group's
 * subtitle and the content and button text of its first ActivityItem. Tapping the content expands
 * or collapses it, and only one row stays expanded at a time. Tapping the button as a signed-in
 * user sends a request, hands the group's items to the ShowselfService context to run, and for
 * action types 2 and 3 deletes the stored message. It then dismisses the dialog or hides the fox
 * through the FoxManager.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ActivityGroup;
import com.alsania.model.ActivityItem;
import com.alsania.model.UserInfo;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoxDialogAdapter extends BaseAdapter  {

	private List<ActivityGroup> messages;
	private Context context;
	private com.alsania.view.FoxManager refreshCallback;
	private ImageLoader imageLoader;
	private Dialog dialog;
	private com.sina.weibo.sdk.a.a.a_2 shareHandler;
	
	/**
	 * The content view expanded last, kept so the next expand can collapse it.
	 */
	private TextView lastExpandedView;
	
	public FoxDialogAdapter(Context context, List<ActivityGroup> messages, 
			com.alsania.view.FoxManager callback, Dialog dialog, com.sina.weibo.sdk.a.a.a_2 shareHandler) {
		this.context = context;
		this.messages = messages;
		this.refreshCallback = callback;
		this.dialog = dialog;
		this.shareHandler = shareHandler;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return messages==null || messages.size()<=0?0:messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated fresh on every call and convertView is ignored, so each content view
		// starts with whatever tag the layout gives it.
		View view = View.inflate(context, R.layout.foxdialog_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_message_icon);
		TextView content = (TextView) view.findViewById(R.id.tv_message_content);
		Button button = (Button) view.findViewById(R.id.btn_message_action);

		ActivityGroup group = messages.get(position);
		imageLoader.displayImage(group.getSubtitle(), icon);
		List<ActivityItem> list = group.getItems();
		ActivityItem item = null;
		if (list!=null && list.size()>0) {
			item = list.get(0);
		}
		if (item!=null) {
			content.setText(item.getContent());
			button.setText(item.getFirstButton());
		}
		// The content listener gets no group, since the expand toggle never reads it.
		content.setOnClickListener(new FoxDialogClickListener(null));
		button.setOnClickListener(new FoxDialogClickListener(group));
		return view;
	}
	
	private class FoxDialogClickListener implements View.OnClickListener {

		private ActivityGroup group;
		
		public FoxDialogClickListener(ActivityGroup group) {
			this.group = group;
		}
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.tv_message_content:
				// 标签记录当前的最大行数，点击在3行与20行之间切换
				if (lastExpandedView!=null && !lastExpandedView.equals(v)) {
					lastExpandedView.setMaxLines(3);
					lastExpandedView.setTag("3");
				}
				TextView tv= (TextView) v;
				// The tag must hold a numeric string here, because parseInt reads it directly.
				Integer row = Integer.parseInt((String) tv.getTag());
				// E.g. tag "3" expands to 20 lines and sets "20"; a second tap on the same view
				// reads "20" and collapses it back to 3.
				if (row == null || row == 3) {
					tv.setMaxLines(20);
					tv.setTag("20");
				} else {
					tv.setMaxLines(3);
					tv.setTag("3");
				}
				lastExpandedView = tv;
				break;
			case R.id.btn_message_action:
				// Guests get the login prompt and the request is never sent.
				if (Utils.isGuest()) {
					Utils.showLoginDialog(ShowSelfApp.getInstance().getCurrentActivity(),shareHandler);
					break;
				}
				List<ActivityItem> list = group.getItems();
				Map<Object ,Object> requestMap = new HashMap<Object,Object>();
				requestMap.put("type", 2);
				requestMap.put("pushid", 0);
				// The group title must be a numeric string; it is sent as the foxid and later used
				// as the key of the stored message.
				requestMap.put("foxid", Integer.parseInt(group.getTitle()));
				RequestDispatcher.dispatchRequest(new ServiceRequest(10073,requestMap), context);
				
				if (list!=null &&  list.size()>0) {
					// Requires the adapter's context to be a ShowselfService, which receives the
					// item list, name and FoxManager before its action index is reset to 0.
					ShowselfService service = (ShowselfService) context;
					service.setActionList(list);
					service.setFragmentName(group.getTitle());
					service.setFloatView(refreshCallback);
					service.setActionIndex(0);
					
					ActivityItem item = list.get(0);
					int flag = Integer.parseInt(item.getActionType());
					// Action type 3 skips immediate execution but, like type 2, still removes the
					// stored message below.
					if (flag != 3) {
						((ShowselfService)context).executeAction(item);
					}
					
					FoxMessageDao foxMessageDao;
					if (flag == 2 || flag == 3) {	
						foxMessageDao = FoxMessageDao.getInstance();
						UserInfo ui = AppPrefs.getUserInfo(context);
						foxMessageDao.deleteFoxMessageById(group.getTitle(), ui.getUserId());
						
						int count = foxMessageDao.getFoxMessageCount(ui.getUserId());
						// With messages left, only the dialog is closed; with none left, the fox
						// itself is hidden.
						if (count > 0) {
							dialog.dismiss();
						} else {
							refreshCallback.hideFox();
						}
					} 
				}
				break;
			}
		}
		
	}
}
