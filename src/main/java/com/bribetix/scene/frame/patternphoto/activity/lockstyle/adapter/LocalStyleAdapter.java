/*
 * Backs a list view of locally stored style records, where each row shows a preview, a selected
 * mark and, in delete mode, a delete icon. Clicks on the row or on the icon are passed to
 * OnStyleClickListener with the row's position, style and file path. The constructor keeps the
 * caller's list object itself, so addStyle and removeStyle change that list and then redraw. A 400
 * ms click throttle drops clicks that come too soon after the last accepted one.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.DownloadRecord;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalStyleAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * The constructor replaces this empty list with its argument. A null argument makes getCount
     * return 0 and addStyle do nothing.
     */
    private List<DownloadRecord> styles = new ArrayList<DownloadRecord>();

    /**
     * Read in bind, where it only affects rows that are unselected and have style 4.
     */
    private boolean showDelete = false;

    private Context context;

    private OnStyleClickListener listener;

    public void setListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    public LocalStyleAdapter(Context context, List<DownloadRecord> styles) {
        this.context = context;
        this.styles = styles;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing when the list is null, so a record added to an adapter built with null is lost.
     */
    public void addStyle(DownloadRecord record) {
        if (this.styles != null) {
            this.styles.add(record);
            this.notifyDataSetChanged();
        }
    }

    public List<DownloadRecord> getStyles() {
        return this.styles;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        this.notifyDataSetChanged();
    }

    /**
     * The list must not be null, and position must lie within it, or List.remove throws.
     */
    public void removeStyle(int position) {
        this.styles.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styles == null ? 0 : styles.size();
    }

    public DownloadRecord getStyle(int position) {
        // Returns null only when the list is null; an out-of-range position still throws from
        // List.get.
        return styles == null ? null : styles.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getStyle(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after removeStyle.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalViewHolder holder = null;
        // The row is inflated once and its holder is stored in the tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_screen_style_local, parent, false);
            holder = new LocalViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocalViewHolder) convertView.getTag();
        }
        DownloadRecord record = getStyle(position);
        // A null record leaves a recycled row showing whatever it showed last.
        if (record != null) {
            holder.bind(position, record);
        }
        return convertView;
    }

    public class LocalViewHolder {
        FrameLayout itemLayout;
        ImageView previewImage;
        ImageView selectedImage;
        ImageView deleteImage;

        public LocalViewHolder(View itemView) {
            itemLayout = (FrameLayout) itemView.findViewById(R.id.fl_main_screen_style_item);
            previewImage = (ImageView) itemView.findViewById(R.id.iv_main_screen_style_item_preview);
            selectedImage = (ImageView) itemView.findViewById(R.id.iv_main_screen_style_item_selected);
            deleteImage = (ImageView) itemView.findViewById(R.id.iv_main_screen_style_item_delete);
        }

        void bind(final int position, DownloadRecord record) {
            final int style = record.style;
            final String path = record.filePath;
            // Style 4 previews come from the stored file path through LockerUtils. Any other style
            // indexes Constants.styleThumbnails, so that style must be a valid index into the
            // array.
            String url = style == 4 ? LockerUtils.getPreviewPath(path) : Constants.styleThumbnails[style];
            Glide.with(context).load(url).apply(new RequestOptions().centerCrop()).into(previewImage);
            // A selected row hides the delete icon even in delete mode, so the selected record
            // cannot be deleted from its own row.
            if (record.selected == 1) {
                selectedImage.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
            } else {
                selectedImage.setVisibility(View.INVISIBLE);
                if (showDelete && style == 4) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.INVISIBLE);
                }
            }
            // The listeners are rebuilt on every bind so they capture this row's position, style
            // and path. The row and the delete icon call the same callback, and the listener can
            // tell them apart by the view it receives.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onStyleClick(v, position, style, path);
                    }
                }
            });
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    // Forwards the click only while the icon and all its ancestors are visible.
                    if (v.isShown()) {
                        if (listener != null) {
                            listener.onStyleClick(v, position, style, path);
                        }
                    }
                }
            });
        }
    }

    /**
     * This field is static, so every LocalStyleAdapter instance shares one throttle.
     */
    private static long lastClickTime;

    /**
     * Example: a click accepted at 1000 ms sets lastClickTime. A click at 1300 gives timeD 300 and
     * is dropped without moving lastClickTime, and a click at 1450 gives 450 and is accepted. A
     * timeD of zero or less, such as after the clock moves back, is also accepted.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public interface OnStyleClickListener {
        void onStyleClick(View view, int position, int style, String path);
    }
}
