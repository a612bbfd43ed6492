/*
 * Supplies RecyclerView rows for online styles on top of LoadMoreAdapter. The base class's item
 * hooks are routed to createHolder and bindItem, which inflate a row and fill it from the
 * StyleItem at that position. Each row shows a Glide-loaded preview and a status badge chosen by
 * the item's state. Row clicks reach OnlineStyleListener.onItemClick after a 400 ms throttle, and
 * onLoadMore is forwarded to the listener's onRetry.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.LoadMoreAdapter;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.StyleItem;
import com.bribetix.scene.frame.patternphoto.ztui.materialdesign.ProgressWheel;

public class OnlineStyleAdapter extends LoadMoreAdapter {
    private OnlineStyleListener listener;
    private Context context;
    /**
     * Read once from resources in the constructor and reused by every bindStatus call.
     */
    private String downloadText;
    private String proText;

    public void setListener(OnlineStyleListener listener) {
        this.listener = listener;
    }

    public OnlineStyleAdapter(Context context) {
        super(context);
        this.context = context;
        downloadText = context.getResources().getString(R.string.download_text);
        proText = context.getResources().getString(R.string.lock_style_pro_update);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the holder coming from createItemHolder, which only builds
        // OnlineViewHolder.
        bindItem((OnlineViewHolder) holder, position);
    }

    public OnlineViewHolder createHolder(ViewGroup parent) {
        View itemView = inflateLayout(R.layout.item_main_screen_style_online, parent);
        return new OnlineViewHolder(itemView);
    }

    public void bindItem(OnlineViewHolder holder, int position) {
        // getItem comes from the base class, and its result must be a StyleItem or null for this
        // cast.
        holder.bind(position, (StyleItem) getItem(position));
    }

    @Override
    protected void onLoadMore() {
        if (listener != null) {
            listener.onRetry();
        }
    }

    public class OnlineViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        ImageView previewImage;
        TextView statusText;
        ProgressWheel progressWheel;

        public OnlineViewHolder(View itemView) {
            super(itemView);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.fl_main_screen_style_item);
            previewImage = (ImageView) itemView.findViewById(R.id.iv_main_screen_style_item_preview);
            statusText = (TextView) itemView.findViewById(R.id.tv_main_screen_style_item_download);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.pgs_main_screen_style_item_download);
        }

        public void bind(final int position, StyleItem item) {
            // A null item leaves a recycled row with its previous preview, badge and click
            // listener.
            if (item != null) {
                Glide.with(context).load(item.getPreview()).apply(new RequestOptions().centerCrop()).into(previewImage);
                bindStatus(item);
                // The listener captures the position from this bind, so the callback reports where
                // the row was when it was last bound.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }

        public void bindStatus(StyleItem item) {
            // Resets to text-only first, so a spinner shown for an earlier item does not linger on
            // a recycled row.
            progressWheel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            switch (item.getState()) {
                // State 1 shows a label and background chosen by isFree: the download text for
                // free items and the pro text otherwise.
                case 1:
                    if (item.isFree()) {
                        statusText.setText(downloadText);
                        statusText.setBackgroundResource(R.drawable.background_download_circle_free);
                    } else {
                        statusText.setText(proText);
                        statusText.setBackgroundResource(R.drawable.background_download_circle_charge);
                    }
                    break;
                // States 2 and 4 swap the badge for the progress wheel.
                case 2:
                case 4:
                    progressWheel.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    break;
                // States 8 and 16 clear the label and differ only in background. Any state not
                // listed keeps the label visible with its previous text and background.
                case 8:
                    statusText.setText("");
                    statusText.setBackgroundResource(R.drawable.background_download_circle_success);
                    break;
                case 16:
                    statusText.setText("");
                    statusText.setBackgroundResource(R.drawable.background_download_circle_failed);
                    break;
            }
        }
    }

    /**
     * This field is static and separate from LocalStyleAdapter's, so all OnlineStyleAdapter
     * instances share one throttle with the same 400 ms rule.
     */
    private static long lastClickTime;

    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public interface OnlineStyleListener {
        void onItemClick(int position);

        void onRetry();
    }
}
