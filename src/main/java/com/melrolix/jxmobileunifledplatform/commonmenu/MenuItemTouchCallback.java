/*
 * Drives drag-to-reorder for the menu list. A long press starts a drag in any direction, and
 * swiping is off. Each step of a move is passed to MenuActionListener.onItemMove. Holders that
 * implement ItemStateListener are told when the drag picks them up and when it lets go.
 */
package com.melrolix.jxmobileunifledplatform.commonmenu;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class MenuItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Must be non-null, since onMove calls it without a check.
     */
    private MenuActionListener listener;

    public MenuItemTouchCallback(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                        RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Nothing here moves the data or notifies the adapter, so the listener's onItemMove must
        // do both for the cell to move. Returning true tells ItemTouchHelper the move was
        // accepted. For example, dragging the item at 2 over the one at 5 reports (2, 5).
        listener.onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the drag goes idle, and instanceof fails on
        // null, so onSelected runs only when a holder is picked up.
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder instanceof ItemStateListener) {
            ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
            itemViewHolder.onSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the dragged holder has settled.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemStateListener) {
            ItemStateListener itemViewHolder = (ItemStateListener) viewHolder;
            itemViewHolder.onReleased();
        }
    }
}
