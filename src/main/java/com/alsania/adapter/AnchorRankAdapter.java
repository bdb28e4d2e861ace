/*
 * Builds the rows of a ranked list of anchors from a list of UserInfo2, one row per entry, in list
 * order. Each row gets a rank marker, an avatar and a level image, a name, and a room label for
 * roleType 1 entries. Tapping a row either opens the live room or opens the user's card, depending
 * on roleType. updateAnchors swaps the backing list and redraws. Avatars pass through a nested
 * listener that rounds the loaded bitmap before showing it.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.List;

public class AnchorRankAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied; getCount, getItem and getView all index into whichever
	 * list updateAnchors last set.
	 */
	private List<UserInfo2> anchors;
	private Context context;
	/**
	 * Handed unchanged to Utils.showLoginDialog when a guest taps a roleType 2 row.
	 */
	private com.sina.weibo.sdk.a.a.a_2 loginListener;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	private int userRole;
	private int rankFlag = 0;

	private Typeface rankTypeface;

	/**
	 * The context must be an Activity, because the click handler casts it for the login dialog.
	 * The rank-number typeface is loaded from assets once here so getView can reuse it for every
	 * row instead of reloading it.
	 */
	public AnchorRankAdapter(Context context, List<UserInfo2> anchors,
			com.sina.weibo.sdk.a.a.a_2 loginListener) {
		this.context = context;
		this.anchors = anchors;
		this.loginListener = loginListener;
		this.imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
		userRole = AppPrefs.getUserInfo(context).getRole();
		rankTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NewRankBoardRankNumberFont.ttf");
	}

	/**
	 * Replaces the list reference and asks the attached list view to rebind every visible row from
	 * the new data.
	 */
	public void updateAnchors(List<UserInfo2> anchors) {
		this.anchors = anchors;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached on the row view through setTag, so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView rankImage;
		TextView rankingView;
		TextView nameView;
		ImageView levelImage;
		TextView roomIdView;
		TextView rankNumView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.anchorrankadapter_layout, null);
			holder.rankImage = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_img);
			holder.rankingView = (TextView) convertView.findViewById(R.id.iv_anchor_rank_ranking);
			holder.nameView = (TextView) convertView.findViewById(R.id.iv_anchor_rank_name);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_lev);
			holder.roomIdView = (TextView) convertView.findViewById(R.id.tv_anchor_room_id);
			holder.rankNumView = (TextView) convertView.findViewById(R.id.tv_anchor_rank_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserInfo2 anchor = anchors.get(position);
		// The first three positions show a medal drawable and no number. For example, position 1
		// gets the second-place drawable, and both text views are cleared.
		if (position == 0) {
			holder.rankingView
					.setBackgroundResource(R.drawable.icon_anchor_rank_first);
			holder.rankingView.setText("");
			holder.rankNumView.setText("");
		} else if (position == 1) {
			holder.rankingView
					.setBackgroundResource(R.drawable.icon_anchor_rank_second);
			holder.rankingView.setText("");
			holder.rankNumView.setText("");
		} else if (position == 2) {
			holder.rankingView
					.setBackgroundResource(R.drawable.icon_anchor_rank_third);
			holder.rankingView.setText("");
			holder.rankNumView.setText("");
		} else {
			// The background is cleared because a recycled view may still carry a medal from a
			// top-three row. The shown number is position plus one, so position 3 reads "4", in
			// the asset typeface and gray.
			holder.rankingView.setBackgroundDrawable(null);
			holder.rankingView.setText("");
			holder.rankNumView.setText("" + (position + 1));
			holder.rankNumView.setTypeface(rankTypeface);
			holder.rankNumView.setTextColor(Color.parseColor("#999999"));
		}
		
		imageLoader.displayImage(anchor.getAvatar(), holder.rankImage,
				new AnchorImageListener(holder.rankImage));

		imageLoader
				.displayImage(anchor.getCreditUrl(), holder.levelImage);
		holder.nameView.setText(anchor.getUsername());

		// Status 1 shows the room number and opens the live room; status 2 opens the user card
		if (anchor.getRoleType() == 1) {
			// The label is a fixed escaped-text prefix followed by the room id.
			String roomStr = "\u623f\u95f4\u53f7\uff1a "
					+ anchor.getRoomId();
			holder.roomIdView.setText(roomStr);
			holder.roomIdView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the row keeps the space the label would take.
			holder.roomIdView.setVisibility(View.INVISIBLE);
		}

		// A fresh listener is made on every bind and captures this row's anchor, so a recycled
		// view never acts on the entry it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests get the login dialog. Other users open CardActivity, with the uid under
				// "id". A roleType 1 row opens the room with its room id and Android media URL.
				// Any other roleType does nothing on tap.
				if (anchor.getRoleType() == 2) {
					if (com.alsania.utils.Utils.isGuest()) {
						Utils.showLoginDialog(
								(Activity) context,loginListener);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, CardActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", anchor.getUid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				} else if (anchor.getRoleType() == 1) {
					Intent intent = new Intent(context, AudioShowActivity.class);
					intent.putExtra("roomid", anchor.getRoomId());
					intent.putExtra("media_url", anchor.getMediaUrlAndroid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Shows a rounded copy of the loaded avatar bitmap. Load errors are ignored, which leaves the
	 * ImageView as it was.
	 */
	public class AnchorImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AnchorImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
		}

	}
}
