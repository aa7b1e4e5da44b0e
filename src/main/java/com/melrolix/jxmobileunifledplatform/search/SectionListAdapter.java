/*
 * ListAdapter that also groups its items into numbered sections, each with an item count and a
 * header view.
 */
package com.melrolix.jxmobileunifledplatform.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SectionListAdapter extends ListAdapter {

	public int getSectionCount();
	
	public int getSectionSize(int section);
	
	public View getSectionView(int section, View convertView, ViewGroup parent);

}
