/*
 * Renders a list of ActMember entries as chat lines, placing each entry on one of two sides of the
 * same row layout according to its join flag. getView recycles rows through a holder, shows one
 * side and hides the other, and fills the chosen side with the avatar, a nickname prefix and the
 * formatted note. Tapping an avatar starts CardActivity with that member's uid under the extra
 * "id". The list is kept by the reference given to the constructor.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ActMember;
import com.alsania.ui.CardActivity;
import com.alsania.utils.TextFormatter;

import java.util.List;

public class ChatAdapter2 extends BaseAdapter {

    ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    private List<ActMember> messages;

    public ChatAdapter2(Context context, List<ActMember> items) {
        this.context = context;
        this.messages = items;

        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChatHolder holder;
        if (view == null) {
            holder = new ChatHolder();
            view = inflater.inflate(R.layout.chat_lv_item, null);
            holder.leftContainer = view.findViewById(R.id.ll_chat_you);
            holder.leftAvatar = (ImageView)view.findViewById(R.id.iv_chat_you_avatar);
            holder.leftContent = (TextView)view.findViewById(R.id.tv_chat_you_context);
            // The send and state views are hidden once at inflation and are not changed again
            // during binding.
            holder.leftSend = (TextView)view.findViewById(R.id.btn_chat_you_send);
            holder.leftSend.setVisibility(View.GONE);

            holder.rightContainer = view.findViewById(R.id.ll_chat_me);
            holder.rightState = (Button)view.findViewById(R.id.btn_chat_state_tv);
            holder.rightState.setVisibility(View.GONE);
            holder.rightContent = (TextView)view.findViewById(R.id.tv_chat_me_context);
            holder.rightAvatar = (ImageView)view.findViewById(R.id.iv_chat_me_avatar);

            view.setTag(holder);
        } else {
            holder = (ChatHolder)view.getTag();
        }
        // A null entry leaves the row as it was, so a recycled row keeps whatever it last showed.
        if (messages.get(position) == null) return view;

        ActMember message = messages.get(position);
        // Flag 0 uses the left side; any other value uses the right side.
        if (message.getJoinFlag() == 0) {
            holder.rightContainer.setVisibility(View.GONE);
            holder.leftContainer.setVisibility(View.VISIBLE);
            imageLoader.displayImage(message.getAvatar(), holder.leftAvatar);
            // A new listener is created on each bind, so the click always carries the uid of the
            // member currently in the row.
            holder.leftAvatar.setOnClickListener(new ChatAvatarClickListener(message.getUid()));

            // The text is cleared before appending because a recycled row would otherwise pile new
            // text onto its earlier message.
            holder.leftContent.setText("");
            holder.leftContent.append(message.getNickname() + context.getString(R.string.say));
            // The note passes through the shared TextFormatter, and the result is appended after
            // the nickname and the say string.
            holder.leftContent.append(TextFormatter.getInstance().format(message.getNote()));
        } else {
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.leftContainer.setVisibility(View.GONE);

            imageLoader.displayImage(message.getAvatar(), holder.rightAvatar);
            holder.rightAvatar.setOnClickListener(new ChatAvatarClickListener(message.getUid()));

            holder.rightContent.setText("");
            holder.rightContent.append(message.getNickname() + context.getString(R.string.say));
            holder.rightContent.append(TextFormatter.getInstance().format(message.getNote()));
        }
        return view;
    }

    private class ChatHolder {
        View leftContainer;
        ImageView leftAvatar;
        TextView leftContent;
        TextView leftSend;

        View rightContainer;
        Button rightState;
        TextView rightContent;
        ImageView rightAvatar;
    }

    /**
     * Holds one user id and opens CardActivity for it, using the adapter's context.
     */
    private class ChatAvatarClickListener implements View.OnClickListener {

        private int userId;

        public ChatAvatarClickListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CardActivity.class);
            intent.putExtra("id", userId);
            context.startActivity(intent);
        }
    }
}
