/*
 * Feeds an expandable ranking list in which each group row is an entry of groupList and its
 * children are the list at the same index in childList. Group rows at positions 0 to 2 get medal
 * backgrounds; later rows show position + 1 as a number. Child rows use one badge for the first
 * child and another for the rest. Tapping an avatar opens a profile card or an audio show room,
 * depending on the entry's role type. updateData swaps all inputs and refreshes the view, and
 * avatars are drawn rounded through AvatarImageListener.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.hailang.ui.R;
import com.alsania.model.UserInfo2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;

/*
 * 主播排行榜 适配器
 */
public class StarRankAdapter extends BaseExpandableListAdapter {
	private ArrayList<UserInfo2> groupList;
	/**
	 * Must hold one inner list per group, in the same order; getGroupView and getChildrenCount
	 * index it by group position, so a shorter list throws IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<UserInfo2>> childList;
	private Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	/**
	 * Never used by this adapter itself; it is only handed to Utils.showLoginDialog when a guest
	 * taps an avatar.
	 */
	private com.sina.weibo.sdk.a.a.a_2 shareListener;
	/**
	 * Only the value 1 lets groups show the expand arrow.
	 */
	private int rankType;

	public StarRankAdapter(Context context, ArrayList<UserInfo2> dataList,
			ArrayList<ArrayList<UserInfo2>> childrenData, int rankType,
			com.sina.weibo.sdk.a.a.a_2 shareListener) {
		this.shareListener = shareListener;
		this.context = context;
		this.childList = childrenData;
		this.groupList = dataList;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rankType = rankType;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Unlike the constructor, this calls notifyDataSetChanged, so the list redraws with the new
	 * groups, children and rank type.
	 */
	public void updateData(ArrayList<UserInfo2> dataList,
			ArrayList<ArrayList<UserInfo2>> childrenData, int rankType) {
		this.groupList = dataList;
		this.childList = childrenData;
		this.rankType = rankType;
		notifyDataSetChanged();
	}

	// return the child data by groupPosition and childPosition
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	// return childView id,position
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, because only the child position is returned, even though
		// hasStableIds reports true.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.starrank_second_layout,
					null);
			childHolder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_img);
			childHolder.rankImage = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_ranking);
			childHolder.name = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_name);
			childHolder.level = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_lev);
			childHolder.value = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_value);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		final UserInfo2 info = childList.get(groupPosition).get(childPosition);

		// The first child of each group uses the star_sub_rank_second background, and every later
		// child uses star_sub_rank_third.
		if (childPosition == 0) {
			childHolder.rankImage
					.setBackgroundResource(R.drawable.star_sub_rank_second);
		} else {
			childHolder.rankImage
					.setBackgroundResource(R.drawable.star_sub_rank_third);
		}
		// The avatar goes through AvatarImageListener so it ends up rounded; the level image below
		// is shown as loaded.
		imageLoader.displayImage(info.getAvatar(), childHolder.avatar,
				new AvatarImageListener(childHolder.avatar));
		// The rank value is followed by the counter character 个, e.g. 120 becomes "120个".
		childHolder.value.setText(info.getRankValue() + "个");
		imageLoader.displayImage(info.getCreditUrl(), childHolder.level);
		childHolder.name.setText(info.getUsername());
		// The listener is rebuilt on each bind and captures this row's info, so a recycled view
		// acts on the user it currently shows.
		childHolder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Role type 2 opens CardActivity with the user's uid, or the login dialog for
				// guests; role type 1 opens AudioShowActivity with room id and media URL; any
				// other value does nothing.
				if (info.getRoleType() == 2) {
					if (Utils.isGuest()) {
						// The cast means the adapter's context must be an Activity, or this tap
						// throws ClassCastException.
						Utils.showLoginDialog((Activity) context,shareListener);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, CardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", info.getUid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				} else if (info.getRoleType() == 1) {
					Intent intent = new Intent(context, AudioShowActivity.class);
					intent.putExtra("roomid", info.getRoomId());
					intent.putExtra("media_url", info.getMediaUrlAndroid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	// return the number of children inside specified group by groupPosition
	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	// return the dataSource by groupPosition
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	// return the group count
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	// return group id,want's the position
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// return the groupView according to groupPosition,isExpanded,reuse
	// convertView,parent
	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.starrank_stair_layout, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_img);
			holder.rankImage = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_ranking);
			holder.name = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_name);
			holder.level = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_lev);
			holder.value = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_value);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.tv_star_rank);
			holder.rankNum = (TextView) convertView
					.findViewById(R.id.tv_star_rank_num);
			holder.giftName = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_gift_name);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow appears only for rank type 1 and only when this group has at least one child;
		// otherwise it is removed from layout with GONE.
		if (rankType == 1 && childList.get(groupPosition).size() > 0) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
		}
		final UserInfo2 info = groupList.get(groupPosition);
		// The font is loaded from assets on every bind, though only rows from position 3 on use
		// it.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/NewRankBoardRankNumberFont.ttf");
		// 根据值填充各个榜单
		if (groupPosition == 0) {
			holder.rankText
					.setBackgroundResource(R.drawable.icon_anchor_rank_first);
			holder.rankText.setText("");
			holder.rankNum.setText("");
		} else if (groupPosition == 1) {
			holder.rankText
					.setBackgroundResource(R.drawable.icon_anchor_rank_second);
			holder.rankText.setText("");
			holder.rankNum.setText("");
		} else if (groupPosition == 2) {
			holder.rankText
					.setBackgroundResource(R.drawable.icon_anchor_rank_third);
			holder.rankText.setText("");
			holder.rankNum.setText("");
		} else {
			// Clearing the background removes a medal left behind when a top-three row's view is
			// reused further down.
			holder.rankText.setBackgroundDrawable(null);
			holder.rankText.setText("");
			holder.rankNum.setText(String.valueOf(groupPosition + 1));
			holder.rankNum.setTypeface(tf);
			holder.rankNum.setTextColor(Color.parseColor("#999999"));
		}
		// The arrow drawable follows the expansion state on every bind, so reused views never show
		// a stale direction.
		if (isExpanded) {
			holder.arrow
					.setBackgroundResource(R.drawable.expandable_arrows_dissel);
		} else {
			holder.arrow.setBackgroundResource(R.drawable.expandable_arrows_sel);
		}
		imageLoader.displayImage(info.getAvatar(), holder.avatar,
				new AvatarImageListener(holder.avatar));
		// In group rows rankImage is an ImageView that receives the gift image, whereas the child
		// holder's field of the same name is a TextView.
		imageLoader.displayImage(info.getGiftImage(), holder.rankImage);
		imageLoader.displayImage(info.getCreditUrl(), holder.level);
		holder.name.setText(info.getUsername());
		holder.giftName.setText(info.getGiftName());
		holder.value.setText(info.getRankValue() + "个");
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.getRoleType() == 2) {
					if (Utils.isGuest()) {
						Utils.showLoginDialog((Activity) context,shareListener);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, CardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", info.getUid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				} else if (info.getRoleType() == 1) {
					Intent intent = new Intent(context, AudioShowActivity.class);
					intent.putExtra("roomid", info.getRoomId());
					intent.putExtra("media_url", info.getMediaUrlAndroid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	// think the groupView's id is stable.
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while the underlying lists keep their
		// order.
		return true;
	}

	// return true if the child is selectable.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Used for avatars in both group and child rows; the rounded bitmap replaces whatever the
	 * loader put in the view.
	 */
	public class AvatarImageListener implements ImageListener {
		private ImageView image;

		public AvatarImageListener(ImageView image) {
			this.image = image;
		}

		/**
		 * Errors are ignored, so a failed load leaves the view with its previous image.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			// The rounded copy from Utils.toRoundBitmap, called with 0.0F as its second argument,
			// is set directly on the ImageView.
			image.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
		}

	}

	/**
	 * rankImage here is a TextView used only for its background badge.
	 */
	private class ChildViewHolder {
		ImageView avatar;
		TextView rankImage;
		TextView name;
		ImageView level;
		TextView value;
	}

	private class GroupViewHolder {
		ImageView avatar;
		ImageView rankImage;
		TextView name;
		ImageView level;
		TextView value;
		TextView rankText;
		TextView rankNum;
		TextView giftName;
		ImageView arrow;
	}

}
