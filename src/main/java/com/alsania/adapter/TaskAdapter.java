/*
 * Lists reward tasks in expandable rows and turns taps on each row's two buttons into a server
 * request or a share flow. getView binds a RewardItem to a recycled row and tags both buttons with
 * it, so TaskClickListener reads the item from the tapped button. A status-button tap on a task
 * with status 0 sends request 10082 through the activity with the constructor's handler. An active
 * task opens SharePhotoActivity with a share text and an award type from toAwardType. setTasks
 * replaces the list and refreshes the view.
 */
package com.alsania.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.RewardItem;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.photo.SharePhotoActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class TaskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity activity;
    private ArrayList<RewardItem> tasks;
    private ImageLoader imageLoader;
    private Handler handler;

    public TaskAdapter(BaseActivity baseActivity, ArrayList<RewardItem> tasks, Handler handler) {
        activity = baseActivity;
        inflater = LayoutInflater.from(activity);
        this.tasks = tasks;
        imageLoader = ImageLoader.getInstance(baseActivity);
        this.handler = handler;
    }

    /**
     * Picks one of four texts at random: from useShareTexts when the stored user's gender is 1,
     * and from showcaseTexts otherwise. It then starts SharePhotoActivity with that text, the
     * share type, the task id and fixed extras (empty picurl, type 2, currentType 0). nextInt(4)
     * yields 0 to 3, so both arrays need at least four entries.
     */
    private void shareTask(int type, int taskID) {
        Random random = new Random();
        int i = random.nextInt(4);
        String text = null;
        if (AppPrefs.getUserInfo(activity).getGender() == 1) {
            text = ProfileConstants.useShareTexts[i];
        } else {
            text = ProfileConstants.showcaseTexts[i];
        }
        Intent intent = new Intent(activity, SharePhotoActivity.class);
        intent.putExtra("content", text);
        intent.putExtra("shareto", type);// 分享
        intent.putExtra("taskID", taskID);
        intent.putExtra("picurl", "");
        intent.putExtra("type", 2);
        intent.putExtra("currentType", 0);
        activity.startActivity(intent);
    }

    public RewardItem getTask(int i) {
        // A null or empty list gives null. Otherwise the index goes straight to ArrayList.get,
        // which throws for an out-of-range position.
        return tasks != null && !tasks.isEmpty() ? tasks.get(i) : null;
    }

    public void setTasks(ArrayList<RewardItem> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    /**
     * Maps a task id and the id 500 higher to the same type, 1 to 6: 10 and 510 give 1, and 8 and
     * 508 give 4. Any other id, such as 13, leaves type 0.
     */
    public int toAwardType(int taskID) {
        int type = 0;
        switch (taskID) {
            case 10:
            case 510:
                type = 1;
                break;
            case 11:
            case 511:
                type = 2;
                break;
            case 9:
            case 509:
                type = 3;
                break;
            case 8:
            case 508:
                type = 4;
                break;
            case 7:
            case 507:
                type = 5;
                break;
            case 12:
            case 512:
                type = 6;
                break;
        }
        return type;
    }

    @Override
    public int getCount() {
        return tasks == null || tasks.isEmpty() ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = inflater.inflate(R.layout.task_item, null, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_task);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.awardText = (TextView) convertView.findViewById(R.id.tv_award);
            holder.statusButton = (Button) convertView.findViewById(R.id.tv_status);
            holder.actionButton = (Button) convertView.findViewById(R.id.bt_status);

            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.descriptionContent = (TextView) convertView.findViewById(R.id.tv_desc_content);
            holder.helpText = (TextView) convertView.findViewById(R.id.tv_help);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.l_layout_content);
            // Listeners are attached once per inflated row. They need no position because the
            // bound item is read from the button's tag at tap time.
            holder.statusButton.setOnClickListener(new TaskClickListener());
            holder.actionButton.setOnClickListener(new TaskClickListener());
            convertView.setTag(holder);
        }
        holder = (TaskViewHolder) convertView.getTag();
        RewardItem rewardItem = getTask(position);
        // Tags are reset on every bind, so a recycled row's buttons point at the item now shown.
        holder.statusButton.setTag(rewardItem);
        holder.actionButton.setTag(rewardItem);
        if (rewardItem != null) {
            // enabled decides whether the row is expanded: a down arrow with the content shown, or
            // a right arrow with it hidden.
            if (rewardItem.enabled) {
                holder.arrow.setImageResource(R.drawable.down_arrow);
                holder.contentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setImageResource(R.drawable.right_arrow);
                holder.contentLayout.setVisibility(View.GONE);
            }
            // The action button appears only for active tasks, matching the click handler, which
            // shares only when isActive() is true.
            if (rewardItem.isActive()) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }
            // Fields are bound as stored on RewardItem: the icon URL comes from title, typeText
            // shows linkUrl, and helpText shows iconUrl.
            imageLoader.displayImage(rewardItem.title, holder.icon);
            holder.titleText.setText(rewardItem.subtitle);
            holder.descriptionText.setText(rewardItem.rewardDesc);
            holder.awardText.setText(rewardItem.rewardName);
            holder.statusButton.setBackgroundResource(rewardItem.getStatusIcon());
            holder.statusButton.setText(rewardItem.getStatusText());
            holder.typeText.setText(rewardItem.linkUrl);
            holder.descriptionContent.setText(rewardItem.rewardDesc);
            holder.helpText.setText(rewardItem.iconUrl);
        }
        return convertView;
    }

    private class TaskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RewardItem item = (RewardItem) v.getTag();
            switch (v.getId()) {
                case R.id.tv_status:
                    // For status 0 the request is sent, and the share flow starts separately if
                    // the task is active, so one tap can do both.
                    if (item.status == 0) {
                        Utils.showProgressDialog(activity);
                        HashMap<Object, Object> params = new HashMap<Object, Object>();
                        params.put("fuid", AppPrefs.getUserInfo(activity).getUserId());
                        params.put("task_id", item.id);
                        ServiceRequest request = new ServiceRequest(10082, params);
                        activity.addTask(request, activity, handler);
                    }
                    if (item.isActive()) {
                        int type = toAwardType(item.id);
                        shareTask(type, item.id);
                    }
                    break;
                // The action button only starts sharing and never sends the request.
                case R.id.bt_status:
                    if (item.isActive()) {
                        int type = toAwardType(item.id);
                        shareTask(type, item.id);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class TaskViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView descriptionText;
        public TextView awardText;
        public Button statusButton;
        public Button actionButton;
        public TextView typeText;
        public TextView descriptionContent;
        public TextView helpText;
        public ImageView arrow;
        public LinearLayout contentLayout;
    }
}
