/*
 * Binds WallPaper items from the LoadMoreAdapter base into cells and loads each thumbnail with
 * Glide. It reports two things to its listener: a request for the next page when onLoadMore is
 * called, and a tap on a cell with that cell's position. The adapter itself is the one click
 * listener for every cell, and it reads the position from the tapped view's tag.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.LoadMoreAdapter;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallPaper;

public class WallpaperAdapter extends LoadMoreAdapter<WallPaper, RecyclerView.ViewHolder> implements View.OnClickListener {

    private Fragment fragment;
    private WallpaperAdapterListener listener;


    public WallpaperAdapter(Context context, Fragment fragment, WallpaperAdapterListener listener) {
        super(context);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    protected void onLoadMore() {
        // With no listener, the request for more is dropped without notice.
        if (listener != null) {
            listener.requestPage();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public LiveViewHolder createHolder(ViewGroup parent) {
        return new LiveViewHolder(inflateLayout(R.layout.item_wallpaper_live, parent));
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder cell, int position) {
        // The cast holds because createItemHolder only makes LiveViewHolder instances.
        bindItem((LiveViewHolder)cell, position);
    }

    public void bindItem(LiveViewHolder holder, int position) {
        WallPaper wallPaper = getItem(position);
        holder.bind(wallPaper, position);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer set in bind, so this gives the position the cell had when it
            // was last bound.
            listener.openPreview((int)v.getTag());
        }
    }

    public interface WallpaperAdapterListener {
        void requestPage();
        void openPreview(int position);
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public ImageView wallpaperImage;

        public LiveViewHolder(View itemView) {
            super(itemView);
            wallpaperImage = (ImageView) itemView.findViewById(R.id.wallpaper_image);
        }

        public void bind(WallPaper wallPaper, int position) {
            itemView.setTag(position);
            itemView.setOnClickListener(WallpaperAdapter.this);
            // The thumbnail URL is the file name plus a fixed size suffix: a fileName of "a/b"
            // becomes "a/b_320x480.jpg".
            String path = wallPaper.fileName + "_320x480.jpg";
            // Passing the fragment to Glide ties the load to the fragment's lifecycle, so Glide
            // pauses and clears it along with the fragment.
            com.bumptech.glide.Glide.with(fragment)
                    .load(path)
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                    .into(wallpaperImage);
        }
    }
}
