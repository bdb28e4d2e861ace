/*
 * Shows who used a prop, as a paged list built on PagedListActivity. The constructor fixes the
 * title, request 10086 and the reply's record key. pageParams adds the admin_pid extra to each
 * page's start and size, and RecordAdapter draws the items the base class collects. Tapping a row
 * opens CardActivity for that row's user.
 */
package com.alsania.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile3;
import com.alsania.utils.Utils;

import java.util.Date;
import java.util.HashMap;

/**
 * Usage records of one owned prop of category 1 or 2 ("admin_pid", "type" extras), paged 20 at a
 * time through request 10086. Tapping a record opens that user's card.
 */
public class LoginNotifyPropDetialActivity extends PagedListActivity<UserProfile3> {

	public LoginNotifyPropDetialActivity() {
		super(R.string.product_info, 10086, "record");
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new RecordAdapter();
	}

	@Override
	protected HashMap<Object, Object> pageParams(int startIndex, int pageSize) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		// Every page sends the same admin_pid, 0 when the extra is missing; only start_index
		// changes between pages.
		params.put("admin_pid", getIntent().getIntExtra("admin_pid", 0));
		params.put("start_index", startIndex);
		params.put("record_num", pageSize);
		return params;
	}

	@Override
	public void init() {
		super.init();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The base class adds a footer row to the list, and its position equals
				// items.size(). This check keeps a tap on the footer from reading past the end of
				// the list.
				if (position < items.size()) {
					Intent intent = new Intent(LoginNotifyPropDetialActivity.this, CardActivity.class);
					intent.putExtra("id", items.get(position).getUserId());
					startActivity(intent);
				}
			}
		});
	}

	private class RecordAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance(LoginNotifyPropDetialActivity.this);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, but every field is set again below, so a recycled view never
				// keeps an old record's avatar, name or time.
				convertView = View.inflate(LoginNotifyPropDetialActivity.this, R.layout.prop_record_item, null);
			}
			UserProfile3 record = items.get(position);
			imageLoader.displayImage(record.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_prop_record_avatar));
			((TextView) convertView.findViewById(R.id.tv_prop_record_name)).setText(record.getNickname());
			((TextView) convertView.findViewById(R.id.tv_prop_record_time)).setText(Utils.formatTime(new Date(record.getCreateTime())));
			return convertView;
		}
	}
}
