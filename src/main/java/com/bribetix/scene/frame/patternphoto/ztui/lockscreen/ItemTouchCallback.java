package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Swiping a message row left or right removes it from the list. */
public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final MessageAdapter adapter;

    public ItemTouchCallback(MessageAdapter adapter) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeMessage(viewHolder.getAdapterPosition());
    }
}
