/*
 * Shows a list of user cards two per list row, sized from the screen width and split by a display
 * mode fixed at construction. The constructor builds one pair of layout params that every inflated
 * row reuses. setItems swaps in the list and triggers a redraw. getCount turns the item count into
 * a row count, and getView maps each row to the items at 2·position and 2·position+1. Button
 * clicks go to a shared listener that gets the row's UserProfile through the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.LoginInfoStore;

import java.util.List;

public class CardManageAdapter extends BaseAdapter {
	private Activity activity;
	private LoginInfoStore config;
	private List<UserProfile> items;
	/**
	 * Shared by every inflated row: the left cell gets itemParams, and the right cell gets
	 * rightItemParams, which adds a 10-pixel left margin as a gap.
	 */
	LinearLayout.LayoutParams itemParams, rightItemParams;
	private int screenWidth;
	private View.OnClickListener clickListener;
	/**
	 * 1 makes cells taller and shows the use/cancel buttons; any other value gives shorter cells
	 * with those buttons hidden.
	 */
	private int mode;
	private ImageLoader imageLoader;

	public CardManageAdapter(Activity activity, int mode, View.OnClickListener clickListener) {
		super();
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		config = LoginInfoStore.getInstance();
		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// For a 720-pixel-wide screen each cell is 345 wide, since two cells plus the 10 margin
		// take 700. Height is 360 in mode 1 and 320 otherwise.
		if (mode == 1) {
			itemParams.width = screenWidth / 2 - 15;
			itemParams.height = screenWidth / 2;
			rightItemParams.width = screenWidth / 2 - 15;
			rightItemParams.height = screenWidth / 2;
			rightItemParams.leftMargin = 10;
		} else {
			itemParams.width = screenWidth / 2 - 15;
			itemParams.height = screenWidth / 2 - 40;
			rightItemParams.width = screenWidth / 2 - 15;
			rightItemParams.height = screenWidth / 2 - 40;
			rightItemParams.leftMargin = 10;
		}
	}

	/**
	 * Keeps the caller's list by reference and asks the list view to rebind rows.
	 */
	public void setItems(List<UserProfile> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rounds up because two items share a row: 5 items give 5/2+1 = 3 rows, and 4 items give
		// 2. A null list gives 0.
		int count = 0;
		if (items != null) {
			count = items.size();
			if (count % 2 == 0) {
				count = count / 2;
			} else {
				count = count / 2 + 1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself rather than a profile; callers get users from the button
		// tags instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches both cells' views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout leftRow, rightRow;

		ImageView leftIcon, leftIsUser; 
		TextView leftName, leftUse, leftCancel;	
		ImageView rightIcon, rightIsUser; 
		TextView rightName, rightUse, rightCancel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Layout params are applied only when a row is first inflated; recycled rows keep the
		// sizes set then.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_manage_list_item, null);
			
			holder.leftRow =  (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
			holder.leftIsUser = (ImageView) convertView.findViewById(R.id.tv_isuser_motoring1);
			holder.leftName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
			holder.leftUse = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
			holder.leftCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);
			
			holder.rightRow = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
			holder.rightIsUser = (ImageView) convertView.findViewById(R.id.tv_isuser_motoring2);
			holder.rightName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
			holder.rightUse = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
			holder.rightCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);
			
			holder.leftRow.setLayoutParams(itemParams);
			holder.rightRow.setLayoutParams(rightItemParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserProfile user;
		// Row 2 shows items 4 and 5. With 5 items, index 5 is out of range, so the right cell is
		// hidden.
		int index = position * 2;
		if (index < items.size()) {
			holder.leftRow.setVisibility(View.VISIBLE);
			user = items.get(index);
			
			// The use button always gets the same fixed label here, whatever the mode.
			holder.leftUse.setText("进入房间");
			holder.leftIsUser.setVisibility(View.VISIBLE);
			// The icon image is loaded from the profile's getName() value, while the caption below
			// shows getAvatar() text and is hidden when that is empty.
			imageLoader.displayImage(user.getName(),holder.leftIcon);
			
			if (!TextUtils.isEmpty(user.getAvatar())) {
				holder.leftName.setVisibility(View.VISIBLE);
				holder.leftName.setText(user.getAvatar());
			} else {
				holder.leftName.setVisibility(View.GONE);
			}

			// The same listener handles both buttons; the profile in the tag tells it which user
			// was tapped. Tags are reset on each bind because rows are recycled.
			holder.leftUse.setOnClickListener(clickListener);
			holder.leftUse.setTag(user);
			holder.leftCancel.setOnClickListener(clickListener);
			holder.leftCancel.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
			holder.leftCancel.setTag(user);
			// Visibility is set in both branches so a recycled row never keeps the state from its
			// previous binding.
			if (mode == 1) {
				holder.leftUse.setVisibility(View.VISIBLE);
				holder.leftCancel.setVisibility(View.VISIBLE);
			} else {
				holder.leftUse.setVisibility(View.GONE);
				holder.leftCancel.setVisibility(View.GONE);
			}
		} else {
			// Only happens for the left cell if the list shrank below the row count; GONE keeps a
			// stale user out of view.
			holder.leftRow.setVisibility(View.GONE);
		}

		// The right cell mirrors the left one for the odd-indexed item and is hidden when the list
		// has an odd length and this is the last row.
		if ((index + 1) < items.size()) {
			holder.rightRow.setVisibility(View.VISIBLE);
			user = items.get(index + 1);
			
			holder.rightUse.setText("进入房间");
			holder.rightIsUser.setVisibility(View.VISIBLE);
			imageLoader.displayImage(user.getName(),holder.rightIcon);
			
			if (!TextUtils.isEmpty(user.getAvatar())) {
				holder.rightName.setVisibility(View.VISIBLE);
				holder.rightName.setText(user.getAvatar());
			} else {
				holder.rightName.setVisibility(View.GONE);
			}

			holder.rightUse.setOnClickListener(clickListener);
			holder.rightUse.setTag(user);
			holder.rightCancel.setOnClickListener(clickListener);
			holder.rightCancel.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
			holder.rightCancel.setTag(user);
			if (mode == 1) {
				holder.rightUse.setVisibility(View.VISIBLE);
				holder.rightCancel.setVisibility(View.VISIBLE);
			} else {
				holder.rightUse.setVisibility(View.GONE);
				holder.rightCancel.setVisibility(View.GONE);
			}
		} else {
			holder.rightRow.setVisibility(View.GONE);
		}
		return convertView;

	}

}
