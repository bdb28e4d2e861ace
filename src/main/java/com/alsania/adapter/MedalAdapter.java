/*
 * Shows medals in rows of four, padding the list to at least five rows so the background block has
 * a fixed minimum height. getView fills each slot of a row from items starting at position*4 and
 * hides slots past the end. Tapping a filled slot opens a dialog built from the shared prop
 * layout, showing only the medal's image, name and description. setItems only swaps the list, so
 * the caller has to notify the view to refresh.
 */
package com.alsania.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Medal;
import com.alsania.ui.BaseActivity;
import com.alsania.view.BaseDialog;

import java.util.List;

public class MedalAdapter extends BaseAdapter {
	private List<Medal> items;
	private BaseActivity context;
	/**
	 * Created once from the activity and reused for row images and the dialog image.
	 */
	ImageLoader imageLoader;

	public MedalAdapter(BaseActivity context, List<Medal> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Reuses the prop dialog layout but hides the content, gold, renewals and buy views, so only
	 * the picture and the text below remain. The close icon cancels the dialog.
	 */
	public void showPropDialog(Medal info) {
		final BaseDialog dialog = new BaseDialog();
		View showPropView = View.inflate(context, R.layout.show_prop_dialog,
				null);
		ImageView iv_show_prop_pic = (ImageView) showPropView
				.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(info.getImage(), iv_show_prop_pic);
		TextView tv_content = (TextView) showPropView
				.findViewById(R.id.tv_content);
		tv_content.setVisibility(View.GONE);
		TextView tv_show_prop_gold = (TextView) showPropView
				.findViewById(R.id.tv_show_prop_gold);
		tv_show_prop_gold.setVisibility(View.GONE);
		TextView tv_show_prop_renewals = (TextView) showPropView
				.findViewById(R.id.tv_show_prop_renewals);
		tv_show_prop_renewals.setVisibility(View.GONE);
		TextView tv_show_prop_descr = (TextView) showPropView
				.findViewById(R.id.show_prop_descr);
		// Name and description go on separate lines, centered horizontally.
		tv_show_prop_descr.setText(info.getName() + "\n" + info.getDescription());
		tv_show_prop_descr.setGravity(Gravity.CENTER_HORIZONTAL);
		Button bt_buy = (Button) showPropView.findViewById(R.id.bt_buy);
		bt_buy.setVisibility(View.GONE);
		showPropView.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();

					}
				});
		dialog.showDialog(context, showPropView, 1.0f,
				Gravity.CENTER,
				R.style.anim_sclae_inout_style);
	}

	public void setItems(List<Medal> items) {
		this.items = items;
	}

	// at least 5 rows of 4 medals each
	@Override
	public int getCount() {
		// The default of 5 covers a null list. 9 medals give 9/4 = 2 rows plus one partial, so 3,
		// which the final max lifts to 5. 22 medals give 6 rows.
		int cont = 5;
		if (items != null) {
			cont = items.size() / 4;
			if (items.size() % 4 != 0)
				cont++;
		}

		return (5 > cont ? 5 : cont);
	}

	@Override
	public Object getItem(int position) {
		// Rows do not map to a single medal, so getView reads items directly instead of going
		// through this.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalViewHolder holder;
		// The row is inflated only when there is nothing to recycle, and its child views are
		// cached in the holder tag for later binds.
		if (convertView == null) {
			holder = new MedalViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.medal_item, parent, false);

			holder.background = (LinearLayout) convertView
					.findViewById(R.id.pserson_medal_bg);
			holder.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.rank_itme_layout1);
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image1);
			holder.num1 = (TextView) convertView.findViewById(R.id.rank_itme_num1);
			holder.layout2 = (RelativeLayout) convertView
					.findViewById(R.id.rank_itme_layout2);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image2);
			holder.num2 = (TextView) convertView.findViewById(R.id.rank_itme_num2);
			holder.layout3 = (RelativeLayout) convertView
					.findViewById(R.id.rank_itme_layout3);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image3);
			holder.num3 = (TextView) convertView.findViewById(R.id.rank_itme_num3);
			holder.layout4 = (RelativeLayout) convertView
					.findViewById(R.id.rank_itme_layout4);
			holder.image4 = (ImageView) convertView
					.findViewById(R.id.rank_itme_image4);
			holder.num4 = (TextView) convertView.findViewById(R.id.rank_itme_num4);
			convertView.setTag(holder);
		} else {
			holder = (MedalViewHolder) convertView.getTag();
		}

		// Backgrounds follow the padded count. With 3 medals, row 0 gets the top background, rows
		// 1 to 3 the middle one, and row 4 the bottom one.
		if (position == 0) {
			holder.background.setBackgroundResource(R.drawable.person_medal_top_bg);
		} else if (position == (getCount() - 1)) {
			holder.background.setBackgroundResource(R.drawable.person_medal_bottom_bg);
		} else {
			holder.background.setBackgroundResource(R.drawable.person_medal_middle_bg);
		}

		// Each row shows four consecutive medals, so row 2 starts at item 8. Slots past the end of
		// the list, or every slot when there is no list, are hidden, so padding rows show only
		// their background.
		int index = position * 4;
		int count = items == null ? 0 : items.size();

		if (index < count) {

			Medal info = items.get(index);
			imageLoader.displayImage(info.getImage(), holder.image1);
			// A null times value shows as 0次. Otherwise the string is shown as given.
			if (info.getTimes() == null)
				holder.num1.setText("0次");
			else
				holder.num1.setText(info.getTimes());
			// A new listener on each bind ties the slot to the medal now shown, since recycled
			// rows show different medals.
			holder.layout1.setOnClickListener(new ItemClickListener(info));
			holder.layout1.setVisibility(View.VISIBLE);
		} else {
			// GONE also clears a slot reused from a row that had a medal there.
			holder.layout1.setVisibility(View.GONE);
		}

		// Slots 2 to 4 repeat the same steps, each one item further into the list.
		if (index + 1 < count) {

			Medal info = items.get(index + 1);
			imageLoader.displayImage(info.getImage(), holder.image2);
			if (info.getTimes() == null)
				holder.num2.setText("0次");
			else
				holder.num2.setText(info.getTimes());
			holder.layout2.setOnClickListener(new ItemClickListener(info));
			holder.layout2.setVisibility(View.VISIBLE);
		} else {
			holder.layout2.setVisibility(View.GONE);
		}

		if (index + 2 < count) {

			Medal info = items.get(index + 2);
			imageLoader.displayImage(info.getImage(), holder.image3);
			if (info.getTimes() == null)
				holder.num3.setText("0次");
			else
				holder.num3.setText(info.getTimes());
			holder.layout3.setOnClickListener(new ItemClickListener(info));
			holder.layout3.setVisibility(View.VISIBLE);
		} else {
			holder.layout3.setVisibility(View.GONE);
		}

		if (index + 3 < count) {

			Medal info = items.get(index + 3);
			imageLoader.displayImage(info.getImage(), holder.image4);
			if (info.getTimes() == null)
				holder.num4.setText("0次");
			else
				holder.num4.setText(info.getTimes());
			holder.layout4.setOnClickListener(new ItemClickListener(info));
			holder.layout4.setVisibility(View.VISIBLE);
		} else {
			holder.layout4.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Captures the medal at bind time and opens its dialog on tap.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private Medal info;

		public ItemClickListener(Medal info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			showPropDialog(info);

		}

	}

	/**
	 * Caches the row background and the layout, image and count views of the four slots.
	 */
	private class MedalViewHolder {
		LinearLayout background;
		RelativeLayout layout1;
		ImageView image1;
		TextView num1;
		RelativeLayout layout2;
		ImageView image2;
		TextView num2;
		RelativeLayout layout3;
		ImageView image3;
		TextView num3;
		RelativeLayout layout4;
		ImageView image4;
		TextView num4;
	}

}
