/*
 * Lists RoomItem search results in one of two modes fixed at construction. In anchor mode, a row
 * shows a live-state icon and animation when its room is live. Otherwise a tap on the photo opens
 * AudioShowActivity, and a horizontal swipe on the row toggles a delete button whose tap goes to
 * roomDeleteListener. One click listener and one touch listener serve all rows; they find their
 * room or holder through view tags that getView sets, so those tags are in place before either
 * listener can fire. setRooms swaps the list and refreshes the rows.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.RoomItem;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class SearchRoomAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RoomItem> rooms;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private boolean anchorMode;
    private RoomDeleteListener roomDeleteListener;

    /**
     * Shared by every row; the tapped view's tag supplies the RoomItem.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_photo:
                    // A failed cast or activity start is caught and printed rather than crashing
                    // the list.
                    try {
                        RoomItem room = (RoomItem) v.getTag();
                        Intent intent = new Intent(context, AudioShowActivity.class);
                        // The room id and media URL go under the keys "roomid" and "media_url".
                        intent.putExtra("roomid", room.roomId);
                        intent.putExtra("media_url", room.mediaUrl);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The delete tap is passed on only when roomDeleteListener is non-null, then it
                // falls into default, which only breaks.
                case R.id.bt_delete:
                    if (roomDeleteListener != null) {
                        RoomItem room = (RoomItem) v.getTag();
                        roomDeleteListener.onDelete(room);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Tracks one gesture at a time in raw screen coordinates. The fields live in this single
     * instance shared by all rows.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX, downY, upX, upY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The last point starts equal to the down point, so a tap with no move events
                    // measures zero distance.
                    upX = downX;
                    upY = downY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float x = Math.abs(downX - upX);
                    float y = Math.abs(downY - upY);
                    // A swipe needs more than 100 px horizontally and under 50 px vertically. For
                    // a down at (300,400) and a last move at (150,420), x is 150 and y is 20, so
                    // the delete button toggles.
                    if (x > 100 && y < 50) {
                        // The listener is set on the row view, whose tag is the RoomViewHolder.
                        RoomViewHolder holder = (RoomViewHolder) view.getTag();
                        if (holder.deleteButton.isShown()) {
                            // A second swipe hides the delete button and brings back the room id.
                            holder.deleteButton.setVisibility(View.GONE);
                            holder.roomIdView.setVisibility(View.VISIBLE);
                        } else {
                            holder.deleteButton.setVisibility(View.VISIBLE);
                            holder.roomIdView.setVisibility(View.GONE);
                        }
                        DebugLog.logInfo("SearchRoomAdapter", "show");
                        return true;
                    } else {
                        // Anything short of a swipe is reported as not consumed.
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    // Records the latest point, then falls into default.
                    upX = event.getRawX();
                    upY = event.getRawY();
                default:
                    break;
            }
            // Down and move are consumed, which keeps the rest of the gesture coming to this
            // listener.
            return true;
        }
    };

    public interface RoomDeleteListener {
        void onDelete(RoomItem room);
    }

    /**
     * anchorMode is fixed for the adapter's lifetime and picks the binding branch in getView.
     */
    public SearchRoomAdapter(Context context, ArrayList<RoomItem> rooms, boolean anchorMode) {
        this.context = context;
        this.rooms = rooms;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance(context);
        this.anchorMode = anchorMode;
    }

    public RoomItem getRoom(int position) {
        return rooms.get(position);
    }

    /**
     * Replaces the list reference and tells the list view to rebind its rows.
     */
    public void setRooms(ArrayList<RoomItem> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // rooms must be non-null.
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return getRoom(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            RoomViewHolder holder = new RoomViewHolder();
            // Views are looked up once per inflated row and kept in the holder set as the row's
            // tag.
            view = inflater.inflate(R.layout.search_room_item, null);
            holder.photo = (ImageView) view.findViewById(R.id.iv_photo);
            holder.levelIcon = (ImageView) view.findViewById(R.id.iv_level);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.numView = (TextView) view.findViewById(R.id.tv_num);
            holder.roomIdView = (TextView) view.findViewById(R.id.tv_roomid);
            holder.helloView = (TextView) view.findViewById(R.id.tv_hello);
            holder.deleteButton = (Button) view.findViewById(R.id.bt_delete);

            holder.livingStateIcon = (ImageView) view.findViewById(R.id.iv_anchor_livingstate);
            holder.memberNumView = (TextView) view.findViewById(R.id.tv_member_num);
            holder.livingLayout = (LinearLayout) view.findViewById(R.id.rl_anchor_living_state);
            view.setTag(holder);

        }
        // The holder always comes from the tag, whether the row is new or recycled.
        RoomViewHolder holder = (RoomViewHolder) view.getTag();
        RoomItem room = getRoom(position);
        imageLoader.displayImage(room.avatar, holder.photo);
        imageLoader.displayImage(room.levelUrl, holder.levelIcon);
        holder.nameView.setText(room.nickname);
        holder.memberNumView.setText(room.memberNum);
        if (anchorMode) {
            // A liveStatus of 1 marks a live room, and category 1 picks the voice animation over
            // the video one.
            if (room.liveStatus == 1) {
                holder.livingStateIcon.setVisibility(View.VISIBLE);
                holder.livingLayout.setVisibility(View.VISIBLE);
                if (room.category == 1) {// 语音
                    holder.livingStateIcon.setImageResource(R.anim.room_stage_showing);
                    AnimationDrawable showLiveAnimation = (AnimationDrawable) holder.livingStateIcon.getDrawable();
                    // Stopping before starting restarts the animation from its first frame, even
                    // on a recycled row.
                    if (showLiveAnimation.isRunning()) {
                        showLiveAnimation.stop();
                    }
                    showLiveAnimation.start();
                } else {// 视频
                    holder.livingStateIcon.setImageResource(R.anim.video_room_showing);
                    AnimationDrawable showLiveAnimation = (AnimationDrawable) holder.livingStateIcon.getDrawable();
                    if (showLiveAnimation.isRunning()) {
                        showLiveAnimation.stop();
                    }
                    showLiveAnimation.start();
                }
            } else {
                holder.livingStateIcon.setVisibility(View.GONE);
                holder.livingLayout.setVisibility(View.GONE);
            }
        } else {
            // Each bind hides the delete button and shows the room id again, so a row swiped open
            // keeps no toggled state when it is recycled.
            holder.deleteButton.setTag(room);
            holder.deleteButton.setVisibility(View.GONE);
            holder.roomIdView.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(clickListener);
            holder.photo.setTag(room);
            holder.photo.setOnClickListener(clickListener);
            view.setOnTouchListener(touchListener);
        }
        // The count is formatted by Utils.formatCount and suffixed with the views label.
        holder.numView.setText(Utils.formatCount(room.totalNum) + "次观看");
        holder.roomIdView.setText("(房间号:"+room.roomId+")");
        holder.helloView.setText(room.greeting);
        return view;
    }

    /**
     * Caches one row's child views, including the anchor-mode live-state views.
     */
    private class RoomViewHolder {
        ImageView photo;
        TextView nameView;
        ImageView levelIcon;
        TextView numView;
        TextView roomIdView;
        TextView helloView;
        Button deleteButton;

        ImageView livingStateIcon;
        LinearLayout livingLayout;
        TextView memberNumView;
    }
}
