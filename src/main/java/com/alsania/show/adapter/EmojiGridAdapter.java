/*
 * Fills a grid with emoji icons from a list of StatusResult and passes each tapped emoji to
 * ShowChatFragment.appendSmiley. Each cell reuses an EmojiViewHolder kept in the view tag. Fast
 * repeat taps are filtered with Utils.isFastDoubleClick.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hailang.ui.R;
import com.alsania.model.StatusResult;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.ActivityInfo;
import com.alsania.utils.Utils;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<StatusResult> emojis;
    private ShowChatFragment emojiListener;
    private LayoutInflater inflater;
    private GridView gridView;
    private ActivityInfo emojiGroup;


    public EmojiGridAdapter(List<StatusResult> emoji, ActivityInfo emojiGroup, Context context, ShowChatFragment listener, GridView grid) {
        this.emojis = emoji;
        this.context = context;
        this.emojiListener = listener;
        this.gridView = grid;
        this.emojiGroup = emojiGroup;
        inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid asks for no views.
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int location) {
        return emojis.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder;
        if (convertView == null) {
            holder = new EmojiViewHolder();
            convertView = inflater.inflate(R.layout.show_common_emoji_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_gift_item);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_show_common_emoji);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on both paths: the one just stored for a new view,
        // or the one from a recycled view.
        holder = (EmojiViewHolder) convertView.getTag();
        StatusResult emoji = emojis.get(position);
        // getCode() is used as a drawable resource id and set as the icon's background.
        holder.icon.setBackgroundResource(emoji.getCode());
        // The listener goes on the surrounding container, so a tap anywhere in the cell counts. A
        // new listener per bind captures the emoji at this position.
        holder.container.setOnClickListener(new EmojiClickListener(emoji));

        return convertView;
    }

    class EmojiClickListener implements View.OnClickListener {

        private StatusResult emoji;

        public EmojiClickListener(StatusResult emoji) {
            super();
            this.emoji = emoji;
        }


        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastDoubleClick reports as too soon after the previous one are
            // dropped, so a quick double tap adds one emoji.
            if (!Utils.isFastDoubleClick()) {
                emojiListener.appendSmiley(emoji);
            }
        }
    }

    private class EmojiViewHolder {
        ImageView icon;
        RelativeLayout container;
    }

}
