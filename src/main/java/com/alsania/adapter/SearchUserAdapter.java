/*
 * Lists UserProfile search results with an avatar, gender, age, luck number, constellation and
 * intro, plus buttons for private chat and the user's card. The logged-in user is read from
 * AppPrefs once in the constructor and compared with each row's room id to hide the chat button on
 * the user's own row. Avatars load through ImageLoader with an AvatarLoadListener that rounds the
 * bitmap. Click listeners are rebuilt on every bind and capture that row's final user, so recycled
 * rows open the right profile.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.model.UserProfile;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

    private List<UserProfile> users;
    private BaseActivity activity;
    private UserInfo currentUser;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    

    /**
     * currentUser is taken once here, so a later login change is not seen by this adapter.
     */
    public SearchUserAdapter(BaseActivity activity, List<UserProfile> users) {
        this.users = users;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUser = AppPrefs.getUserInfo(this.activity);
    }

    @Override
    public int getCount() {
        // users must be non-null here, though getView checks it.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        UserViewHolder holder = null;
        if (view == null) {
            // Inflated without a parent, and the child views are cached in a holder stored as the
            // tag.
            view = inflater.inflate(R.layout.search_user_cell, null);
            holder = new UserViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.iv_search_user_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.tv_search_user_name);
            holder.ageView = (TextView) view.findViewById(R.id.tv_search_user_age);
            holder.constellationView = (TextView) view.findViewById(R.id.tv_search_user_constellation);
            holder.descriptionView = (TextView) view.findViewById(R.id.tv_search_user_description);
            holder.luckNumberView = (TextView) view.findViewById(R.id.tv_luck_number);
            holder.genderIcon = (ImageView) view.findViewById(R.id.iv_search_user_gender);
            holder.privateMessageButton = (Button) view.findViewById(R.id.btn_private_message);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }
        // A row is bound only when position indexes into the list. Otherwise the view is returned as
        // inflated or recycled.
        if (users != null && users.size() > 0 && position < users.size()) {
            final UserProfile user = users.get(position);
            // The custom listener sets the image itself so that it can round the bitmap.
            imageLoader.displayImage(user.getRoomCover(), holder.avatar, new AvatarLoadListener(holder.avatar));
            // Gender 2 selects the female icon, and every other value selects the male one.
            if (user.getGender() == 2) {//女
                holder.genderIcon.setBackgroundResource(R.drawable.icon_female_gender_bg);
            } else {//男
                holder.genderIcon.setBackgroundResource(R.drawable.icon_male_gender_bg);
            }
            holder.nameView.setText(user.getRoomName());
            int age = Utils.getAge(user.getBirthday());
            // When getAge returns -1, the age text and its background are cleared.
            if (age != -1) {
                // The age background follows a separate check against ProfileConstants.genderMale,
                // and any other gender gets the female background.
                if (user.getGender() == ProfileConstants.genderMale) {
                    holder.ageView.setText(age + activity.getString(R.string.activity_age));
                    holder.ageView.setBackgroundResource(R.drawable.male_age_bg);
                } else {
                    holder.ageView.setText(age + activity.getString(R.string.activity_age));
                    holder.ageView.setBackgroundResource(R.drawable.female_age_bg);
                }
            } else {
                holder.ageView.setText("");
                holder.ageView.setBackgroundResource(0);
            }

            // A null luck number hides the view with INVISIBLE, so the row keeps its layout space.
            if (user.getLuckNumber() != null) {
                holder.luckNumberView.setVisibility(View.VISIBLE);
                holder.luckNumberView.setText(user.getLuckNumber());
            } else {
                holder.luckNumberView.setVisibility(View.INVISIBLE);
            }

            // The constellation derived from the birthday is followed by its label string.
            holder.constellationView.setText(Utils.getConstellation(user.getBirthday()) + activity.getString(R.string.constellation_util));
            holder.descriptionView.setText(user.getIntro());
            //自己点击自己的头像不开启聊天界面
            if (user.getRoomId() != currentUser.getUserId()) {
                holder.privateMessageButton.setVisibility(View.VISIBLE);
                // A fresh listener replaces the one from the row's previous bind.
                holder.privateMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        Bundle data = new Bundle();
                        // The chat screen receives the user's id, avatar, relation, nickname and
                        // gender under the "f" keys.
                        data.putInt("fuid", user.getRoomId());
                        data.putString("favatar", user.getRoomCover());
                        data.putInt("relation", user.getRelation());
                        data.putString("fnickname", user.getRoomName());
                        data.putInt("f_gender", user.getGender());
                        intent.putExtras(data);
                        activity.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the row's layout stable.
                holder.privateMessageButton.setVisibility(View.INVISIBLE);
            }

            // Tapping the avatar opens CardActivity with the room id under "id".
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CardActivity.class);
                    intent.putExtra("id", user.getRoomId());
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Handles avatar loads for a single ImageView by setting a rounded copy of each bitmap
     * delivered.
     */
    public class AvatarLoadListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarLoadListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // Each response replaces the image with the result of Utils.toRoundBitmap on the
            // container's bitmap.
            imageView.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(), 0.0F));
        }

    }

    /**
     * Caches one row's child views for reuse across recycled rows.
     */
    private class UserViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private TextView ageView;
        private TextView luckNumberView;
        private TextView constellationView;
        private TextView descriptionView;
        private Button privateMessageButton;
        private ImageView genderIcon;
    }
}
