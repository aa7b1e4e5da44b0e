/*
 * List adapter whose items also carry a group id, with a header view for each group built from a
 * given item position.
 */
package com.melrolix.jxmobileunifledplatform.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface GroupedListAdapter extends ListAdapter {

	public long getGroupId(int position);

	public View getGroupView(int position, View convertView, ViewGroup parent);
}
