/*
 * Binds a list of Option entries to contact rows, showing a letter header above the first row of
 * each run of entries that share a first character, and a divider between rows of the same run.
 * getView asks getSectionForPosition for a row's first character, then compares the row's position
 * with getPositionForSection for that character; only the first match gets the header. The next
 * row's section decides the divider. Since the lookup scans from the start of the list, grouping
 * works only when the list is already ordered by first character.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.Option;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer{
	private List<Option> contacts = null;
	private Context context;


	public ContactAdapter(Context context, List<Option> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;

	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the value's first character, as is: "Bob" gives 66.
		// Values must be non-empty.
		return contacts.get(position).getValue().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first index whose upper-cased first character equals section. For
		// ["Amy","Ann","Bob"], section 66 returns 2, and an unmatched section returns -1. Because
		// only the scanned side is upper-cased, a header matches only for values whose first
		// character is unchanged by upper-casing.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getValue();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Option option = contacts.get(position);
		ContactViewHolder holder;
		if (convertView == null) {
			holder = new ContactViewHolder();
			// The row is inflated without a parent, and its child views are looked up once and
			// kept in the holder on the view's tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_home_list_item, null); 
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
			holder.sectionTagOne = (TextView) convertView.findViewById(R.id.fg0);
			holder.sectionTagTwo = (TextView) convertView.findViewById(R.id.fg1);
			holder.divider = (TextView) convertView.findViewById(R.id.fg2);
			convertView.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();

		}

		// For ["Amy","Ann","Bob"], position 1 has section 65, and getPositionForSection(65) is 0,
		// not 1, so its header views are hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.sectionTagOne.setVisibility(View.VISIBLE);
			holder.sectionTagTwo.setVisibility(View.VISIBLE);
			// The header shows the whole value, not only its first letter.
			holder.alphaView.setText(option.getValue());
		} else {
			holder.alphaView.setVisibility(View.GONE);
			holder.sectionTagOne.setVisibility(View.GONE);
			holder.sectionTagTwo.setVisibility(View.GONE);
		}
		
		/**
		 * 下边的横线逻辑
		 */
		int next = position + 1;
		// The divider is hidden after the last row, or when the next row opens a new section. In
		// the example, position 1's next row "Bob" is first of section 66, so no divider is drawn.
		if (next >= getCount() || next == getPositionForSection(getSectionForPosition(next))) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		

		holder.nameView.setText(this.contacts.get(position).getLabel());

		return convertView;

	}

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	final static class ContactViewHolder {
		TextView nameView;
		TextView alphaView;
		TextView sectionTagOne;
		TextView sectionTagTwo;
		TextView divider;
	}

}
