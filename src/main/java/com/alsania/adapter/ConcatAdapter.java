/*
 * Presents several ListAdapters as one list. Each positional query walks the active adapters in
 * order, subtracting each one's count until the position falls inside an adapter, then delegates
 * using the local position. Section numbers are shifted by the sections of earlier SectionIndexer
 * parts, and view types by the view type counts of earlier parts, so recycled views stay with
 * their own part. Every added adapter gets an observer that re-raises its change notices here.
 * Views given to addView or addViews are wrapped in an adapter and appended like any other part.
 */
package com.alsania.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.commonsware.cwac.sacklist.SackOfViewsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Logically concatenates multiple adapters into one for display.
 * 
 * Handy for such things as having a header and/or footer on your ListView, by
 * using SackOfViewsAdapter
 * 
 * Supports list items that appear in SectionIndexers
 */
public class ConcatAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Holds every added adapter in order, and that order defines the concatenated position space.
	 */
	protected AdapterList sources = new AdapterList();

	protected List<ListAdapter> getAdapters() {
		return (sources.getActiveAdapters());
	}

	/**
	 * Appends the supplied view to the end of the list
	 * 
	 * @param view
	 *            View to be appended
	 * @param enabled
	 *            <code>true</code> if the user can select the view, else
	 *            <code>false</code>
	 */
	public void addView(View view, boolean enabled) {
		ArrayList<View> list = new ArrayList<View>(1);

		list.add(view);
		addViews(list, enabled);
	}

	/**
	 * Adds a new ListAdapter to the end of the ConcatAdapter
	 * 
	 * @param adapter
	 *            ListAdapter to be appended
	 */
	public void addAdapter(ListAdapter adapter) {
		this.sources.add(adapter);
		// A fresh observer for each part forwards its change and invalidation notices as this
		// adapter's own, so the list refreshes when any part changes.
		adapter.registerDataSetObserver(new DataChangeObserver());
	}

	/**
	 * Appends the supplied views to the end of the list
	 * 
	 * @param views
	 *            List of views to be appended
	 * @param enabled
	 *            <code>true</code> if the user can select the views, else
	 *            <code>false</code>
	 */
	public void addViews(List<View> views, boolean enabled) {
		if (enabled) {
			// Enabled views get ViewListAdapter, which forces isEnabled to true. Otherwise
			// SackOfViewsAdapter's own answer applies.
			addAdapter(new ViewListAdapter(views));
		} else {
			addAdapter(new SackOfViewsAdapter(views));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position, so each part
		// decides.
		return (false);
	}

	@Override
	public int getCount() {
		int total = 0;

		for (ListAdapter adapter : getAdapters()) {
			total += adapter.getCount();
		}

		return (total);
	}

	@Override
	public Object getItem(int position) {
		// With parts of 2 and 5 items, position 4 skips the first part (4-2 = 2) and returns item
		// 2 of the second. Positions past the total return null.
		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();

			if (position < size) {
				return (adapter.getItem(position));
			}

			position -= size;
		}

		return (null);
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();

			if (position < size) {
				return (adapter.getItemId(position));
			}

			position -= size;
		}

		return (-1);
	}

	@Override
	public int getItemViewType(int position) {
		// The local type is offset by the type counts of all earlier entries. For example, with a
		// header part using one type and a list part using two, the list's type 1 becomes 2.
		int viewTypeOffset = 0;

		for (AdapterEntry entry : this.sources.getEntries()) {
			if (entry.enabled) {
				int size = entry.adapter.getCount();

				if (position < size) {
					return (viewTypeOffset + entry.adapter
							.getItemViewType(position));
				}

				position -= size;
			}

			// Added for every entry, enabled or not, to match getViewTypeCount, which also sums
			// every entry.
			viewTypeOffset += entry.adapter.getViewTypeCount();
		}

		return (-1);
	}

	@Override
	public int getPositionForSection(int section) {
		// Global section numbers run through the sections of SectionIndexer parts in order. The
		// result is the part's local position plus the items of all earlier parts, and parts that
		// are not indexers add only their count. A section out of range gives 0.
		int position = 0;

		for (ListAdapter adapter : getAdapters()) {
			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) adapter).getSections();
				int numSections = 0;

				if (sections != null) {
					numSections = sections.length;
				}

				if (section < numSections) {
					int p = 0;
					p = ((SectionIndexer) adapter).getPositionForSection(section);

					return (position + p);
				}

				if (sections != null) {
					section -= numSections;
				}
			}

			position += adapter.getCount();
		}

		return (0);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Sums the sections of earlier indexer parts as the offset. A position inside a part that
		// is not an indexer, or past the end, gives 0.
		int offset = 0;

		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();

			if (position < size) {
				if (adapter instanceof SectionIndexer) {
					int section = 0;
					section = ((SectionIndexer) adapter).getSectionForPosition(position);

					return (offset + section);
				}

				return (0);
			}

			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) adapter).getSections();
				int numSections = 0;

				if (sections != null) {
					numSections = sections.length;
				}

				offset += numSections;
			}

			position -= size;
		}

		return (0);
	}

	@Override
	public Object[] getSections() {
		// Flattens the sections of all indexer parts in order. When there are none, it returns an
		// empty String array.
		ArrayList<Object> sections = new ArrayList<Object>();

		for (ListAdapter adapter : getAdapters()) {
			if (adapter instanceof SectionIndexer) {
				Object[] result = ((SectionIndexer) adapter).getSections();

				if (result != null) {
					for (Object section : result) {
						sections.add(section);
					}
				}
			}
		}

		if (sections.size() == 0) {
			return (new String[0]);
		}

		return (sections.toArray(new Object[0]));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();

			if (position < size) {
				// convertView goes straight to the owning part, and the view type offsets keep
				// ListView from handing it a view from another part.
				return (adapter.getView(position, convertView, parent));
			}

			position -= size;
		}

		return (null);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;

		for (AdapterEntry entry : this.sources.getEntries()) {
			count += entry.adapter.getViewTypeCount();
		}

		// At least 1, because ListView needs a positive view type count even with no parts.
		return (Math.max(count, 1));
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : getAdapters()) {
			int size = adapter.getCount();

			if (position < size) {
				return (adapter.isEnabled(position));
			}

			position -= size;
		}

		return (false);
	}

	/**
	 * Keeps all entries plus a lazily built list of the enabled ones. add clears the cache so the
	 * next getActiveAdapters rebuilds it.
	 */
	private static class AdapterList {
		protected ArrayList<ConcatAdapter.AdapterEntry> entries = new ArrayList<ConcatAdapter.AdapterEntry>();
		protected ArrayList<ListAdapter> cache = null;

		List<ConcatAdapter.AdapterEntry> getEntries() {
			return (entries);
		}

		void add(ListAdapter adapter) {
			entries.add(new ConcatAdapter.AdapterEntry(adapter, true));
			cache = null;
		}

		List<ListAdapter> getActiveAdapters() {
			if (cache == null) {
				cache = new ArrayList<ListAdapter>();

				for (ConcatAdapter.AdapterEntry entry : entries) {
					if (entry.enabled) {
						cache.add(entry.adapter);
					}
				}
			}

			return (cache);
		}
	}

	/**
	 * Pairs an adapter with its enabled flag, which add always sets to true.
	 */
	private static class AdapterEntry {
		ListAdapter adapter = null;
		boolean enabled = true;

		AdapterEntry(ListAdapter adapter, boolean enabled) {
			this.adapter = adapter;
			this.enabled = enabled;
		}
	}

	private class DataChangeObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Makes every wrapped view selectable, whatever its base class would report.
	 */
	private static class ViewListAdapter extends SackOfViewsAdapter {
		public ViewListAdapter(List<View> views) {
			super(views);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return (true);
		}

		@Override
		public boolean isEnabled(int position) {
			return (true);
		}
	}
}
