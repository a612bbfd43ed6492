/*
 * Shows local image paths as rows, each loaded with Glide as a center-cropped, cross-faded
 * picture. The row at the selected position shows a tick, and rows can show a delete button.
 * Callers fill the list through getPaths, mark a row with setSelectedPosition and switch delete
 * mode with setDeleteVisible. Taps reach LocalActionListener with the row's position at the moment
 * of the tap, and removeItem drops a path and animates its row out.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bribetix.scene.frame.patternphoto.R;

import java.util.ArrayList;

public class LocalWallpaperAdapter extends RecyclerView.Adapter<LocalWallpaperAdapter.LocalViewHolder> {
    public interface LocalActionListener {
        void onItemClick(int position);
        void onDeleteClick(int position, String path);
    }

    /**
     * This is the live backing list: getPaths hands out this same object, so changes made through
     * it appear only after a notify call.
     */
    private ArrayList<String> paths = new ArrayList<>();

    private LocalActionListener listener;
    private LayoutInflater inflater;
    private Context context;
    private boolean deleteVisible = false;
    /**
     * Index of the row that shows the tick and never shows a delete button; it starts at 0.
     */
    private int selectedPosition;


    public LocalWallpaperAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setListener(LocalActionListener listener) {
        this.listener = listener;
    }


    public ArrayList<String> getPaths() {
        return paths;
    }


    /**
     * Only stores the index and refreshes no row, so old and new rows keep their tick state until
     * they are rebound or notified.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    public void removeItem(int pos) {
        // Positions at or past the end are ignored. notifyItemRemoved shifts the rows below
        // without rebinding them, which is why the click handlers read getAdapterPosition instead
        // of the bound position.
        if (pos < paths.size()) {
            paths.remove(pos);
            notifyItemRemoved(pos);
        }
    }
    public void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
        // Every row is rebound, because delete visibility is decided per row in bind.
        notifyItemRangeChanged(0, getItemCount());
    }


    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocalViewHolder(inflater.inflate(R.layout.item_wallpaper_local, parent, false));
    }

    @Override
    public void onBindViewHolder(LocalViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class LocalViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        ImageView deleteImage;
        ImageView selectImage;

        public LocalViewHolder(View itemView) {
            super(itemView);
            backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
            selectImage = (ImageView) itemView.findViewById(R.id.select_image);
        }

        void bind(int position) {
            String path = paths.get(position);
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .apply(new RequestOptions().centerCrop())
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                    .into(backgroundImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at tap time, not captured in bind, so a row that
                        // moved after a removal still reports its current index.
                        int pos = getAdapterPosition();
                        listener.onItemClick(pos);
                    }
                }
            });
            if (position == selectedPosition) {
                selectImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.INVISIBLE);
            }
            // the first item and the selected item cannot be deleted
            if (deleteVisible && position != 0 && position != selectedPosition) {
                deleteImage.setVisibility(View.VISIBLE);
            } else {
                deleteImage.setVisibility(View.INVISIBLE);
            }
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        // The position can fall outside the list while a removal is settling, so
                        // the path is looked up only for an index inside it.
                        if (pos >=0 && pos < paths.size()) {
                            String path = paths.get(pos);
                            listener.onDeleteClick(pos, path);
                        }
                    }
                }
            });
        }
    }
}
