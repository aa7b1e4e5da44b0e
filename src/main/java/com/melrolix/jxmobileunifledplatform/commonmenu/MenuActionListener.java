/*
 * Callbacks through which the menu list reports reordering, removal and taps by adapter position.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

import android.view.View;

public interface MenuActionListener {

    void onItemMove(int fromPosition, int toPosition);

    void onItemRemove(int position, View v);

    void onItemClick(int position, View v);
}
