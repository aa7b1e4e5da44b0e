/*
 * Callbacks for when a dragged list item is picked up and dropped.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

public interface ItemStateListener {

    void onSelected();

    void onReleased();
}
