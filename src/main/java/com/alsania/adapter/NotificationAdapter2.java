/*
 * Binds a list of Notice objects to rows of system_notification_cell. Each row shows the notice
 * image through the shared ImageLoader, its title, a date formatted by Utils.formatTime, and its
 * note after Utils.formatText and then Utils.toDisplayText. Rows are recycled through a holder
 * kept in the view tag. The list is held by reference and may be null, which yields an empty
 * adapter.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Notice;
import com.alsania.utils.Utils;

import java.util.List;

public class NotificationAdapter2 extends BaseAdapter {
    ImageLoader imageLoader;
    LayoutInflater inflater;
    private Context context;
    private List<Notice> notifications;

    public NotificationAdapter2(Context context, List<Notice> notificationList) {
        this.context = context;
        notifications = notificationList;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data is
        // available.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Notice, so callers that need the notice must index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NotificationViewHolder viewHolder;
        // A null view means there is no row to recycle, so one is inflated and its four child
        // views are looked up once and cached in the holder.
        if (view == null) {
            view = inflater.inflate(R.layout.system_notification_cell, null);
            viewHolder = new NotificationViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_system_notification_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_system_name);
            viewHolder.contentText = (TextView) view.findViewById(R.id.tv_system_content);
            viewHolder.datelineText = (TextView) view.findViewById(R.id.tv_system_dateline);
            view.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) view.getTag();
        }

        // Binding runs only for a position inside a non-empty list. Otherwise the row is returned
        // with whatever a recycled view last showed.
        if (notifications != null && notifications.size() > 0) {
            if (position < notifications.size()) {
                Notice notification = notifications.get(position);
                imageLoader.displayImage(notification.getImage(), viewHolder.icon);
                viewHolder.nameText.setText(notification.getTitle());
                viewHolder.datelineText.setText(Utils.formatTime(notification.getDate()));
                viewHolder.contentText.setText(Utils.toDisplayText(Utils.formatText(notification.getNote())));
            }
        }
        return view;
    }

    private class NotificationViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView contentText;
        private TextView datelineText;
    }
}
