/*
 * Shows a PK ranking of UserInfo2 entries as a header row plus plain rows. The header (position 0)
 * holds the first three entries in three slots, and each later row shows one entry from the fourth
 * on. getCount and getItemViewType define this layout, and getView inflates and binds the matching
 * layout, with a shared holder class kept in the view tag. rankType chooses the label that
 * explains each entry's rank value. Taps are sent by role type: role 2 opens CardActivity, or a
 * login dialog for guests through the stored callback. Role 1 opens AudioShowActivity with the
 * room id and media url. Avatars load through AvatarImageListener, which rounds the bitmap before
 * display.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.sina.weibo.sdk.a.a.a_2;

import java.util.List;

public class PkRankAdapter extends BaseAdapter {
	private int offset = 0;
	private Context context;
	private List<UserInfo2> ranks;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private int level;
	/**
	 * Loaded from assets once here and reused for every plain row's rank number instead of being
	 * created per bind.
	 */
	private Typeface rankNumberFont;
	/**
	 * Passed to Utils.showLoginDialog when a guest taps a role-2 entry.
	 */
	private a_2 callback;
	/**
	 * Picks the label text: 0, 1 and 2 each have their own label, and any other value leaves the
	 * labels as they were.
	 */
	private int rankType;

	public PkRankAdapter(Context context, List<UserInfo2> ranks,
			a_2 callback, int rankType) {
		this.context = context;
		this.ranks = ranks;
		this.callback = callback;
		this.rankType = rankType;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		level = AppPrefs.getUserInfo(context).getLevel();
		rankNumberFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/NewRankBoardRankNumberFont.ttf");
	}

	/**
	 * The new list must not be null: getCount calls size() on it without a check.
	 */
	public void setRanks(List<UserInfo2> ranks) {
		this.ranks = ranks;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The header takes the first three entries, so plain rows number size - 2. For example, 0
		// to 3 entries give 1 row (the header alone), and 5 entries give 3 rows: the header, then
		// rows for list indexes 3 and 4.
		return ranks.size() < 3 ? 1 : ranks.size() - 2;
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are used, so the list view recycles header and plain rows separately and
		// getView never gets the wrong layout as convertView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; every other position is a plain row.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header branch: inflate and look up all three slots on first use, then bind up to three
		// entries.
		if (getItemViewType(position) == 0) {
			PkRankHolder topHolder;
			if (convertView == null) {
				topHolder = new PkRankHolder();
				convertView = inflater.inflate(R.layout.item_pk_rank, null);
				topHolder.firstAvatar = (ImageView) convertView
						.findViewById(R.id.imageView_pkrank_listview_first_icon_center);
				topHolder.firstName = (TextView) convertView
						.findViewById(R.id.textView_pkrank_listview_first_name_center);
				topHolder.firstLevel = (ImageView) convertView
						.findViewById(R.id.iv_anchor_rank_lev1);
				topHolder.firstRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id1);
				topHolder.firstLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_pkrank_listvie_first_first);
				topHolder.firstPkRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_pkroom_id1);
				topHolder.firstBankRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id1_bank);

				topHolder.secondAvatar = (ImageView) convertView
						.findViewById(R.id.imageView_pkrank_listview_first_icon_left);
				topHolder.secondName = (TextView) convertView
						.findViewById(R.id.textView_pkrank_listview_first_name_left);
				topHolder.secondLevel = (ImageView) convertView
						.findViewById(R.id.iv_anchor_rank_lev2);
				topHolder.secondRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id2);
				topHolder.secondLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_pkrank_listvie_first_second);
				topHolder.secondPkRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_pkroom_id2);
				topHolder.secondBankRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id2_bank);

				topHolder.thirdAvatar = (ImageView) convertView
						.findViewById(R.id.imageView_pkrank_listview_first_icon_right);
				topHolder.thirdName = (TextView) convertView
						.findViewById(R.id.textView_pkrank_listview_first_name_right);
				topHolder.thirdLevel = (ImageView) convertView
						.findViewById(R.id.iv_anchor_rank_lev3);
				topHolder.thirdRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id3);
				topHolder.thirdLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_pkrank_listvie_first_third);
				topHolder.thirdPkRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_pkroom_id3);
				topHolder.thirdBankRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_room_id3_bank);

				convertView.setTag(topHolder);
			} else {
				topHolder = (PkRankHolder) convertView.getTag();
			}
			// The first slot is bound only when the list has at least one entry; otherwise it is
			// blanked in the else branch below.
			if (ranks.size() > 0) {
				if (rankType == 0) {
					topHolder.firstPkRoomId.setText("最高单场贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 1) {
					topHolder.firstPkRoomId.setText("本周胜场数");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 2) {
					topHolder.firstPkRoomId.setText("本周贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
				}
				// Declared final so that the anonymous click listener below can capture it.
				final UserInfo2 rank = ranks.get(0);
				imageLoader.displayImage(rank.getAvatar(),
						topHolder.firstAvatar, new AvatarImageListener(
								topHolder.firstAvatar));
				imageLoader.displayImage(rank.getCreditUrl(),
						topHolder.firstLevel);
				topHolder.firstName.setText(rank.getUsername());
				topHolder.firstRoomId.setText(rank.getRankValue() + "");
				topHolder.firstRoomId.setVisibility(View.VISIBLE);
				topHolder.firstLayout
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View view) {

								// Role 2 needs a logged-in user: guests get the login dialog,
								// which requires the context to be an Activity because of the
								// cast. Role 1 opens the audio room. Any other role makes the tap
								// do nothing.
								if (rank.getRoleType() == 2) {
									if (Utils.isGuest()) {
										Utils.showLoginDialog(
												(Activity) context, callback);
									} else {
										Intent intent = new Intent();
										intent.setClass(context,
												CardActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("id", rank.getUid());
										intent.putExtras(bundle);
										context.startActivity(intent);
									}
								} else if (rank.getRoleType() == 1) {
									Intent intent = new Intent(context,
											AudioShowActivity.class);
									intent.putExtra("roomid", rank.getRoomId());
									intent.putExtra("media_url",
											rank.getMediaUrlAndroid());
									context.startActivity(intent);
								}
							}
						});
			} else {
				// With an empty list the first slot's text is cleared and its tap removed, so a
				// reused header shows no earlier entry's name or value.
				topHolder.firstName.setText("");
				topHolder.firstRoomId.setText("");
				topHolder.firstLayout.setOnClickListener(null);
			}

			UserInfo2 rank2 = null;
			UserInfo2 rank3 = null;

			// Slots two and three are filled only when that entry exists. Otherwise they are
			// cleared.
			if (ranks.size() > 1) {
				rank2 = ranks.get(1);
			}
			if (ranks.size() > 2) {
				rank3 = ranks.get(2);
			}
			// When a second entry exists, the labels for slots one and two are both set to the
			// rankType text and their extra lines hidden; slot three's label is set only in the
			// next block.
			if (rank2 != null) {
				if (rankType == 0) {
					topHolder.firstPkRoomId.setText("最高单场贡献值");
					topHolder.secondPkRoomId.setText("最高单场贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 1) {
					topHolder.firstPkRoomId.setText("本周胜场数");
					topHolder.secondPkRoomId.setText("本周胜场数");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 2) {
					topHolder.firstPkRoomId.setText("本周贡献值");
					topHolder.secondPkRoomId.setText("本周贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
				}
				imageLoader.displayImage(rank2.getAvatar(),
						topHolder.secondAvatar, new AvatarImageListener(
								topHolder.secondAvatar));
				imageLoader.displayImage(rank2.getCreditUrl(),
						topHolder.secondLevel);
				topHolder.secondName.setText(rank2.getUsername());
				topHolder.secondRoomId.setText(rank2.getRankValue() + "");
				topHolder.secondRoomId.setVisibility(View.VISIBLE);
				// rank2 is assigned after it is declared, so it is not effectively final; this
				// final copy is what the listener captures.
				final UserInfo2 finalRank2 = rank2;
				topHolder.secondLayout
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View view) {

								if (finalRank2.getRoleType() == 2) {
									if (Utils.isGuest()) {
										Utils.showLoginDialog(
												(Activity) context, callback);
									} else {
										Intent intent = new Intent();
										intent.setClass(context,
												CardActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("id", finalRank2.getUid());
										intent.putExtras(bundle);
										context.startActivity(intent);
									}
								} else if (finalRank2.getRoleType() == 1) {
									Intent intent = new Intent(context,
											AudioShowActivity.class);
									intent.putExtra("roomid",
											finalRank2.getRoomId());
									intent.putExtra("media_url",
											finalRank2.getMediaUrlAndroid());
									context.startActivity(intent);
								}
							}
						});
			} else {
				topHolder.secondName.setText("");
				topHolder.secondRoomId.setText("");
				topHolder.secondLayout.setOnClickListener(null);
			}
			// The third slot repeats the label setup for all three slots, then binds entry index 2
			// the same way as the first two.
			if (rank3 != null) {
				if (rankType == 0) {
					topHolder.firstPkRoomId.setText("最高单场贡献值");
					topHolder.secondPkRoomId.setText("最高单场贡献值");
					topHolder.thirdPkRoomId.setText("最高单场贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
					topHolder.thirdBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 1) {
					topHolder.firstPkRoomId.setText("本周胜场数");
					topHolder.secondPkRoomId.setText("本周胜场数");
					topHolder.thirdPkRoomId.setText("本周胜场数");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
					topHolder.thirdBankRoomId.setVisibility(View.GONE);
				} else if (rankType == 2) {
					topHolder.firstPkRoomId.setText("本周贡献值");
					topHolder.secondPkRoomId.setText("本周贡献值");
					topHolder.thirdPkRoomId.setText("本周贡献值");
					topHolder.firstBankRoomId.setVisibility(View.GONE);
					topHolder.secondBankRoomId.setVisibility(View.GONE);
					topHolder.thirdBankRoomId.setVisibility(View.GONE);
				}
				imageLoader.displayImage(rank3.getAvatar(),
						topHolder.thirdAvatar, new AvatarImageListener(
								topHolder.thirdAvatar));
				imageLoader.displayImage(rank3.getCreditUrl(),
						topHolder.thirdLevel);
				topHolder.thirdName.setText(rank3.getUsername());
				topHolder.thirdRoomId.setText(rank3.getRankValue() + "");
				topHolder.thirdRoomId.setVisibility(View.VISIBLE);
				// Same final copy as for slot two, needed because rank3 is assigned after it is
				// declared.
				final UserInfo2 finalRank = rank3;
				topHolder.thirdLayout
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View view) {

								if (finalRank.getRoleType() == 2) {
									if (Utils.isGuest()) {
										Utils.showLoginDialog(
												(Activity) context, callback);
									} else {
										Intent intent = new Intent();
										intent.setClass(context,
												CardActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("id", finalRank.getUid());
										intent.putExtras(bundle);
										context.startActivity(intent);
									}
								} else if (finalRank.getRoleType() == 1) {
									Intent intent = new Intent(context,
											AudioShowActivity.class);
									intent.putExtra("roomid",
											finalRank.getRoomId());
									intent.putExtra("media_url",
											finalRank.getMediaUrlAndroid());
									context.startActivity(intent);
								}
							}
						});
			} else {
				// Without a third entry the slot is blanked and its tap removed.
				topHolder.thirdName.setText("");
				topHolder.thirdRoomId.setText("");
				topHolder.thirdLayout.setOnClickListener(null);
			}

		} else {
			// Plain-row branch: each row shows one entry after the top three.
			PkRankHolder holder;
			if (convertView == null) {
				holder = new PkRankHolder();
				convertView = inflater.inflate(R.layout.pkrankadapter_layout,
						null);
				holder.rankAvatar = (ImageView) convertView
						.findViewById(R.id.iv_anchor_rank_img);
				holder.rankNumber = (TextView) convertView
						.findViewById(R.id.iv_anchor_rank_ranking);
				holder.rankName = (TextView) convertView
						.findViewById(R.id.iv_anchor_rank_name);
				holder.rankLevel = (ImageView) convertView
						.findViewById(R.id.iv_anchor_rank_lev);
				holder.leftRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_roomleft_id);
				holder.rightRoomId = (TextView) convertView
						.findViewById(R.id.tv_anchor_roomright_id);
				holder.rankIndex = (TextView) convertView
						.findViewById(R.id.tv_anchor_rank_num);

				convertView.setTag(holder);
			} else {
				holder = (PkRankHolder) convertView.getTag();
			}
			// getCount creates plain rows only when the list holds more than three entries, so
			// this guard matches that rule.
			if (ranks.size() > 3) {
				// the first three entries are shown in the header row
				final UserInfo2 rank = ranks.get(position + 2);
				// The image-style rank marker is cleared, leaving rankIndex as the only rank
				// number in plain rows.
				holder.rankNumber.setBackgroundDrawable(null);
				holder.rankNumber.setText("");
				// Shown rank is position + 3, one more than the list index position + 2. For
				// example, row 1 shows list index 3 as rank 4.
				holder.rankIndex.setText((position + 3) + "");
				holder.rankIndex.setTypeface(rankNumberFont);
				holder.rankIndex.setTextColor(Color.parseColor("#999999"));

				imageLoader.displayImage(rank.getAvatar(), holder.rankAvatar,
						new AvatarImageListener(holder.rankAvatar));
				imageLoader.displayImage(rank.getCreditUrl(), holder.rankLevel);
				holder.rankName.setText(rank.getUsername());
				// The label gets a trailing colon here and the value sits in a separate view,
				// unlike the header, which stacks label and value.
				if (rankType == 0) {
					holder.leftRoomId.setText("最高单场贡献值:");
					holder.rightRoomId.setText(rank.getRankValue() + "");
				} else if (rankType == 1) {
					holder.leftRoomId.setText("本周胜场数:");
					holder.rightRoomId.setText(rank.getRankValue() + "");
				} else if (rankType == 2) {
					holder.leftRoomId.setText("本周贡献值:");
					holder.rightRoomId.setText(rank.getRankValue() + "");
				}
				holder.leftRoomId.setVisibility(View.VISIBLE);
				holder.rightRoomId.setVisibility(View.VISIBLE);
				// The whole row is the tap target, and the listener is replaced on each bind so a
				// recycled row opens its current entry.
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {

						if (rank.getRoleType() == 2) {
							if (Utils.isGuest()) {
								Utils.showLoginDialog(
										(Activity) context, callback);
							} else {
								Intent intent = new Intent();
								intent.setClass(context, CardActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("id", rank.getUid());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						} else if (rank.getRoleType() == 1) {
							Intent intent = new Intent(context,
									AudioShowActivity.class);
							intent.putExtra("roomid", rank.getRoomId());
							intent.putExtra("media_url",
									rank.getMediaUrlAndroid());
							context.startActivity(intent);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * One holder class serves both layouts: header rows fill only the first, second and third
	 * fields, plain rows fill only the rank fields, and the rest stay null.
	 */
	private class PkRankHolder {

		ImageView firstAvatar;
		TextView firstName;
		TextView firstRoomId;
		ImageView firstLevel;
		TextView firstPkRoomId;

		RelativeLayout firstLayout;
		TextView firstBankRoomId;
		ImageView secondAvatar;
		TextView secondName;
		TextView secondRoomId;
		ImageView secondLevel;
		RelativeLayout secondLayout;
		TextView secondPkRoomId;
		TextView secondBankRoomId;

		ImageView thirdAvatar;
		TextView thirdName;
		TextView thirdRoomId;
		ImageView thirdLevel;
		RelativeLayout thirdLayout;
		TextView thirdPkRoomId;
		TextView thirdBankRoomId;

		ImageView rankAvatar;
		TextView rankName;
		ImageView rankLevel;
		TextView rankNumber;
		TextView rankIndex;
		TextView leftRoomId;
		TextView rightRoomId;
	}

	/**
	 * Image callback that rounds each loaded avatar bitmap before putting it on its target view;
	 * load errors are ignored, so the view keeps its previous image.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView target;

		public AvatarImageListener(ImageView view) {
			this.target = view;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			Bitmap bitmap = container.getBitmap();
			// The bitmap is passed through Utils.toRoundBitmap with 0.0F. isImmediate is not
			// checked, so each response, immediate or late, replaces the image.
			bitmap = Utils.toRoundBitmap(bitmap, 0.0F);
			target.setImageBitmap(bitmap);
		}
	}
}
