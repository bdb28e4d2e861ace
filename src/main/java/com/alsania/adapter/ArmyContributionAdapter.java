/*
 * Shows a ranked list of contributors using two row kinds. Row 0 packs the first three entries
 * into one podium view, and each later row shows one entry from index 3 on. `setRankList` replaces
 * the list and refreshes. `getCount` and the position offset of 2 in `getView` keep the row count
 * and data index aligned. Avatars load through `ImageLoader` with a listener that rounds the
 * bitmap, and taps on a podium slot open `CardActivity` for that entry's uid.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ArmyContributionParser;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;

/**
 * 家族贡献榜适配器
 */
public class ArmyContributionAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	/** 存储数据 */
	private ArrayList<ArmyContributionParser> rankList = null;
	/** 上下文 */
	private Context context;
	/**
	 * The two view types let the list recycle each row kind together with its matching holder.
	 */
	final int TYPE_TOP_THREE = 0, TYPE_REMAINING = 1;
	/**
	 * One shared listener serves all three podium slots and tells them apart by view id.
	 */
	CardClickListener clickListener = new CardClickListener();

	public ArmyContributionAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * 添加数据
	 * 
	 * @param rankList
	 */
	public void setRankList(ArrayList<ArmyContributionParser> rankList) {
		// The list is kept by reference, and every row reads from it at bind time.
		this.rankList = rankList;
		notifyDataSetChanged();
	}

	/*---------- Adapter覆写 ----------*/
	@Override
	public int getCount() {
		// With more than three entries: 1 podium row plus (size-3) single rows = size-2. For
		// example, 5 entries give 3 rows. Three or fewer entries, including zero, give only the
		// podium row; a null list gives 0.
		return rankList != null ? (rankList.size() > 3 ? rankList.size() - 2
				: 1) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Uses the raw position as the list index, not the +2 offset that rows use.
		return rankList != null ? rankList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_TOP_THREE : TYPE_REMAINING;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopThreeHolder topThreeHolder = null;
		RemainingHolder remainingHolder = null;
		int type = getItemViewType(position);
		// Holders are created with their layout and later fetched from the tag. The type is fixed
		// per position, so the cast matches the recycled view.
		if (convertView == null) {
			switch (type) {
			case TYPE_TOP_THREE:
				topThreeHolder = new TopThreeHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.army_contribution_item_topthree, parent, false);
				topThreeHolder.nameFirst = (TextView) convertView
						.findViewById(R.id.tv_name_ranked_first);
				topThreeHolder.nameSecond = (TextView) convertView
						.findViewById(R.id.tv_name_ranked_second);
				topThreeHolder.nameThird = (TextView) convertView
						.findViewById(R.id.tv_name_ranked_thrid);
				topThreeHolder.numFirst = (TextView) convertView
						.findViewById(R.id.tv_num_ranked_first);
				topThreeHolder.numSecond = (TextView) convertView
						.findViewById(R.id.tv_num_ranked_second);
				topThreeHolder.numThird = (TextView) convertView
						.findViewById(R.id.tv_num_ranked_thrid);
				topThreeHolder.avatarFirst = (ImageView) convertView
						.findViewById(R.id.iv_ranked_first);
				topThreeHolder.avatarSecond = (ImageView) convertView
						.findViewById(R.id.iv_ranked_second);
				topThreeHolder.avatarThird = (ImageView) convertView
						.findViewById(R.id.iv_ranked_thrid);
				topThreeHolder.layoutFirst = (LinearLayout) convertView
						.findViewById(R.id.ll_ranked_first);
				topThreeHolder.layoutSecond = (LinearLayout) convertView
						.findViewById(R.id.ll_ranked_second);
				topThreeHolder.layoutThird = (LinearLayout) convertView
						.findViewById(R.id.ll_ranked_thrid);
				convertView.setTag(topThreeHolder);
				break;
			case TYPE_REMAINING:
				remainingHolder = new RemainingHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.army_contribution_item_remaining, parent,
						false);
				remainingHolder.rankView = (TextView) convertView
						.findViewById(R.id.tv_army_contribution_rank);
				remainingHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_army_contribution_avatar);
				remainingHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_army_contribution_nomarlImage);
				remainingHolder.nicknameView = (TextView) convertView
						.findViewById(R.id.tv_army_contribution_nickname);
				remainingHolder.totalView = (TextView) convertView
						.findViewById(R.id.tv_army_contribution_total);
				convertView.setTag(remainingHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_TOP_THREE:
				topThreeHolder = (TopThreeHolder) convertView.getTag();
				break;
			case TYPE_REMAINING:
				remainingHolder = (RemainingHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_TOP_THREE:
			// Each podium slot is filled only when the list has a non-null entry there; an
			// unfilled slot keeps its layout defaults or earlier text.
			if (rankList != null) {
				if (rankList.size() > 0) {
					if (rankList.get(0) != null) {
						topThreeHolder.nameFirst.setText(rankList.get(0).getNickname());
						topThreeHolder.numFirst.setText(rankList.get(0).getTotalContribution()
								+ "");
						imageLoader.displayImage(rankList.get(0).getAvatar(),
								topThreeHolder.avatarFirst,
								new AvatarImageListener(
										topThreeHolder.avatarFirst));
						topThreeHolder.layoutFirst
								.setOnClickListener(clickListener);
					}
				}
				if (rankList.size() > 1) {
					if (rankList.get(1) != null) {
						topThreeHolder.nameSecond.setText(rankList.get(1).getNickname());
						topThreeHolder.numSecond.setText(rankList.get(1).getTotalContribution()
								+ "");
						imageLoader.displayImage(rankList.get(1).getAvatar(),
								topThreeHolder.avatarSecond,
								new AvatarImageListener(
										topThreeHolder.avatarSecond));
						topThreeHolder.layoutSecond
								.setOnClickListener(clickListener);
					}
				}
				if (rankList.size() > 2) {
					if (rankList.get(2) != null) {
						topThreeHolder.nameThird.setText(rankList.get(2).getNickname());
						topThreeHolder.numThird.setText(rankList.get(2).getTotalContribution()
								+ "");
						imageLoader.displayImage(rankList.get(2).getAvatar(),
								topThreeHolder.avatarThird,
								new AvatarImageListener(
										topThreeHolder.avatarThird));
						topThreeHolder.layoutThird
								.setOnClickListener(clickListener);
					}
				}
			}
			break;
		case TYPE_REMAINING:
			// Row p shows entry p+2, so row 1 shows index 3, the fourth-ranked entry.
			if (rankList.get(position + 2) != null) {
				remainingHolder.rankView.setText(rankList.get(position + 2)
						.getRank()
						+ "");
				remainingHolder.totalView.setText(rankList.get(position + 2)
						.getTotalContribution()
						+ "");
				remainingHolder.nicknameView.setText(rankList.get(position + 2)
						.getNickname());
				imageLoader.displayImage(rankList.get(position + 2).getAvatar(),
						remainingHolder.avatarView, new AvatarImageListener(
								remainingHolder.avatarView));
				// The second image is shown as loaded, without the rounding listener.
				imageLoader.displayImage(rankList.get(position + 2).getNormalImage(),
						remainingHolder.imageView);
			}
			break;
		}
		return convertView;
	}

	/**
	 * 点击事件监听
	 * 
	 */
	public class CardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// These ids belong to the three podium layouts, the only views given this listener;
			// each maps to list index 0, 1 or 2.
			switch (v.getId()) {
			case R.id.ll_ranked_first:
				Intent intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", rankList.get(0).getUid());
				context.startActivity(intent);
				break;
			case R.id.ll_ranked_second:
				Intent intent2 = new Intent(context, CardActivity.class);
				intent2.putExtra("id", rankList.get(1).getUid());
				context.startActivity(intent2);
				break;
			case R.id.ll_ranked_thrid:
				Intent intent3 = new Intent(context, CardActivity.class);
				intent3.putExtra("id", rankList.get(2).getUid());
				context.startActivity(intent3);
				break;
			}
		}
	}

	/**
	 * 前三名备选项
	 * 
	 */
	class TopThreeHolder {
		TextView numFirst;// 第一名的财富值
		TextView nameFirst;// 第一名的昵称
		TextView numSecond;// 第二名的财富值
		TextView nameSecond;// 第二名的昵称
		TextView numThird;// 第三名的财富值
		TextView nameThird;// 第三名的昵称
		ImageView avatarFirst;// 第一名头像
		ImageView avatarSecond;// 第二名头像
		ImageView avatarThird;// 第三名头像
		LinearLayout layoutFirst;// 第一名的布局
		LinearLayout layoutSecond;// 第二名的布局
		LinearLayout layoutThird;// 第三名的布局
	}

	/**
	 * 其余榜单的备选项
	 * 
	 */
	class RemainingHolder {
		TextView rankView;// 排名
		TextView nicknameView;// 昵称
		ImageView avatarView;// 头像
		ImageView imageView;// 家族勋章
		TextView totalView;// 贡献总值
	}

	/**
	 * Replaces the loaded avatar with a rounded copy from `Utils.toRoundBitmap`. Errors are
	 * ignored, so the view keeps whatever it showed before.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			this.imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
		}
	}
}
