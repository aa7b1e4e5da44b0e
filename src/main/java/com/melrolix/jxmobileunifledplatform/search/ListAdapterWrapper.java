/*
 * Adapts a plain ListAdapter to SectionListAdapter by reporting no sections and passing item calls
 * to the wrapped adapter. Its own observer forwards the wrapped adapter's change and invalidation
 * events to this adapter's observers.
 */
package com.melrolix.jxmobileunifledplatform.search;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class ListAdapterWrapper extends BaseAdapter implements SectionListAdapter {

	private ListAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		public void onChanged() {
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public ListAdapterWrapper(ListAdapter adapter) {
		this.adapter = adapter;
		// A null adapter is accepted: getCount then returns 0, getItem null, getViewTypeCount 1
		// and hasStableIds false.
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
	}

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public int getSectionSize(int section) {
		// With zero sections there is no real section, so size and view return 0 and null.
		return 0;
	}

	@Override
	public View getSectionView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public Object getItem(int position) {
		return adapter == null ? null : adapter.getItem(position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getSectionCount() {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	public int getViewTypeCount() {
		return adapter == null ? 1 : adapter.getViewTypeCount();
	}

	public boolean hasStableIds() {
		return adapter != null && adapter.hasStableIds();
	}
}
