/*
 * Wraps a GroupedListAdapter as a SectionListAdapter, passing every item call straight to the
 * source and adding sections derived from group ids. Sections are computed once in the constructor
 * and again whenever the source reports a change, so the section array follows the source's
 * current data.
 */
package com.melrolix.jxmobileunifledplatform.search;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupingListAdapter extends BaseAdapter implements SectionListAdapter {

	private GroupedListAdapter source;
	private Section[] sections;

	public GroupingListAdapter(GroupedListAdapter source) {
		this.source = source;
		// The observer is registered before the first build; on each event it replaces the
		// sections and then notifies this adapter's own observers.
		source.registerDataSetObserver(new GroupObserver());
		this.sections = buildSections(source);
	}

	public int getCount() {
		return source.getCount();
	}

	@Override
	public int getSectionSize(int section) {
		return sections[section].getSize();
	}

	@Override
	public View getSectionView(int section, View convertView, ViewGroup parent) {
		// A section's header is the source's group view for that section's first position.
		return source.getGroupView(sections[section].getStart(), convertView, parent);
	}

	public Object getItem(int position) {
		return source.getItem(position);
	}

	public long getItemId(int position) {
		return source.getItemId(position);
	}

	public int getItemViewType(int position) {
		return source.getItemViewType(position);
	}

	@Override
	public int getSectionCount() {
		return sections.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return source.getView(position, convertView, parent);
	}

	public int getViewTypeCount() {
		return source.getViewTypeCount();
	}

	public boolean hasStableIds() {
		return source.hasStableIds();
	}

	/**
	 * Builds one Section per distinct group id, in order of first appearance. start is that first
	 * position, and size counts every item with the id, even items that are not adjacent. For ids
	 * A, A, B, A this gives A with start 0 and size 3, then B with start 2 and size 1.
	 */
	protected Section[] buildSections(GroupedListAdapter source) {
		Map ids = new HashMap();
		List sections = new ArrayList();

		for (int i = 0; i < source.getCount(); i++) {
			long id = source.getGroupId(i);
			Section section = (Section) ids.get(id);
			if (section == null) {
				section = new Section(i);
				sections.add(section);
			}
			section.increment();
			// Putting the same section back under its id changes nothing; the map key is the boxed
			// long id.
			ids.put(id, section);
		}

		return (Section[]) sections.toArray(new Section[sections.size()]);
	}

	private class Section {

		private int start;
		private int count;

		public Section(int start) {
			this.start = start;
			this.count = 0;
		}

		public int getSize() {
			return count;
		}

		public int getStart() {
			return start;
		}

		public void increment() {
			count++;
		}
	}

	private final class GroupObserver extends DataSetObserver {

		public void onChanged() {
			// Sections are rebuilt before notifying, so listeners that query sections see the new
			// layout.
			sections = buildSections(source);
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			sections = buildSections(source);
			notifyDataSetInvalidated();
		}
	}
}
