/*
 * Tells ItemTouchHelper which gestures each RecyclerView item accepts, and passes accepted drags
 * and swipes to an onMoveAndSwipedListener. Under FullyGridLayoutManager, positions 0 and 1 are
 * fixed and the other items drag in four directions without swiping; under any other layout
 * manager, items drag vertically and swipe sideways.
 */
package com.beltetec.news;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.beltetec.customeview.FullyGridLayoutManager;

public class MyTouchHelperCallback extends ItemTouchHelper.Callback{
    private onMoveAndSwipedListener mAdapter;

    public MyTouchHelperCallback(onMoveAndSwipedListener listener){
        mAdapter = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if(recyclerView.getLayoutManager() instanceof FullyGridLayoutManager){
            // the first two grid items stay fixed
            if(viewHolder.getAdapterPosition()==0||viewHolder.getAdapterPosition()==1){
                return 0;
            }else {
                final int dragFlags = ItemTouchHelper.UP |ItemTouchHelper.DOWN
                        |ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags,swipeFlags);
            }
        }else{
            final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags,swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A drag only crosses items of the same view type and never lands on position 0 or 1;
        // returning true tells ItemTouchHelper that the listener has moved the item.
        if(viewHolder.getItemViewType()!=target.getItemViewType()){
            return false;
        }
        if(target.getAdapterPosition()==0||target.getAdapterPosition()==1){
            return false;
        }
        mAdapter.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Reached only outside grid layouts, the one case where swipe flags are set.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    public interface onMoveAndSwipedListener{
        boolean onItemMove(int fromPosition,int toPosition);
        void onItemDismiss(int position);
    }
}
