/*
 * Backs a RecyclerView with a growing list of items plus an optional trailing footer row that asks
 * for more data when it is bound. Subclasses supply the item holders and the loading call, while
 * this class decides view types, positions and change notifications. When the list holds at least
 * one item and the footer is not hidden, the footer sits one past the last item. Binding the
 * footer calls onLoadMore unless its holder is in the hidden state. setFooterState drives that
 * holder's visibility and only takes effect once the footer has been created.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter <E,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int footerLayoutRes;
    private final LayoutInflater inflater;
    /**
     * Stays null until the first addItems call; getDataCount, getItem and isEmpty all treat null
     * as an empty list.
     */
    private List<E> items;
    /**
     * Created on the first footer-type request and then reused for every later footer binding.
     */
    private FooterHolder footerHolder;
    private boolean footerHidden = false;

    public LoadMoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected final View inflateLayout(int layoutRes, ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    public E getItem(int position){
        return items == null ? null : items.get(position);
    }

    public void addItems(List<E> moreItems) {
        addItems(moreItems, false);
    }

    public void addItems(List<E> moreItems, boolean reset) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Taken before adding so the inserted range can be worked out. Example: 3 items with the
        // footer shown give 4 rows, and adding 2 makes 6, so the range starts at 5 - 2 = 3 and
        // covers 2 rows. From an empty list, adding 3 gives start 0 and count 4, because the
        // footer row appears together with the data.
        int oldCount = getItemCount();
        items.addAll(moreItems);
        // reset only changes the notification; the new items are still appended to the old ones,
        // not swapped in.
        if ( reset ) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getDataCount() - moreItems.size(), getItemCount() - oldCount);
        }
    }

    public List<E> getItems() {
        return items;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void setFooterLayoutRes(int footerLayoutRes) {
        this.footerLayoutRes = footerLayoutRes;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isEmpty() {
        // True both for a list that was never filled and for one that was cleared.
        return getItems() == null || (getItems() != null && getItems().size() <= 0);
    }

    // the last position holds the footer (type 2) unless it is hidden
    @Override
    public final int getItemViewType(int position) {
        return position == (getItemCount() - 1)
                && !footerHidden
                ? 2
                : 1;
    }

    @Override
    public int getItemCount() {
        // No data means no rows at all, footer included. Example: 5 items give 6 rows with the
        // footer at position 5, or 5 rows when it is hidden.
        return getDataCount() == 0 ? 0 : footerHidden
                ? getDataCount()
                : getDataCount() + 1;
    }

    public abstract VH createItemHolder(ViewGroup parent);

    public abstract void bindItemHolder(VH holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A footer needs a positive layout id from setFooterLayoutRes; otherwise type 2 falls
        // through to createItemHolder.
        if (viewType == 2
                && footerLayoutRes > 0) {
            if(footerHolder == null){
                // The holder starts visible, in the loading state.
                footerHolder = new FooterHolder(inflateLayout(footerLayoutRes, parent),true);
            }
            return footerHolder;
        } else {
            return createItemHolder(parent);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the current position rather than read from the holder.
        if (getItemViewType(position) == 1) {
            bindItemHolder((VH)holder, position);
        } else if (getItemViewType(position) == 2) {
            onFooterBound((FooterHolder)holder);
        }
    }

    public void onFooterBound(FooterHolder footer) {
        // Runs on every bind of the footer, so scrolling back to it requests another load; only
        // STATE_HIDDEN stops this, not STATE_EXHAUSTED.
        if(footer.getState() != FooterHolder.STATE_HIDDEN) {
            onLoadMore();
        }
    }

    protected abstract void onLoadMore();

    public void setFooterHidden(boolean footerHidden) {
        this.footerHidden = footerHidden;
        // The footer position is one past the last item, which equals getDataCount().
        if (footerHidden) {
            notifyItemRemoved(getDataCount());
        } else {
            notifyItemInserted(getDataCount());
        }
    }

    public void setFooterState(int state) {
        if(footerHolder != null) {
            // Values other than the three constants are ignored, and calls made before the footer
            // holder exists have no effect.
            switch (state) {
                case FooterHolder.STATE_LOADING:
                case FooterHolder.STATE_HIDDEN:
                    footerHolder.setState(state);
                    break;
                case FooterHolder.STATE_EXHAUSTED:
                    footerHolder.setState(state);
                    break;
            }
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public static final int STATE_LOADING = 0;
        public static final int STATE_HIDDEN = 1;
        public static final int STATE_EXHAUSTED = 2;
        private View footerView;
        public int state;

        public FooterHolder(View footerView,boolean showFooter) {
            super(footerView);
            this.footerView = footerView;
            setState(showFooter ? STATE_LOADING:STATE_HIDDEN);
        }

        public void updateVisibility() {
            // STATE_EXHAUSTED changes nothing here, so the view keeps whatever visibility it had.
            switch (getState()) {
                case STATE_LOADING:
                    footerView.setVisibility(View.VISIBLE);
                    break;
                case STATE_HIDDEN:
                    footerView.setVisibility(View.GONE);
                    break;
            }
        }

        public void setState(int state){
            this.state = state;
            updateVisibility();
        }

        public int getState(){
            return state;
        }
    }

}
