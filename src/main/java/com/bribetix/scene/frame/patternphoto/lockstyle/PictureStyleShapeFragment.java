/*
 * Shows a grid of shape previews, one per raw resource id in an int array, and passes the tapped
 * position to the host's setWordSize. The array defaults to Constants.lockStyleItemDrawables.
 * onCreate replaces it with the SHAPE_ITEM argument when arguments exist. Each cell decodes its
 * bitmap through LockerUtils.decodeRawResource and tints it with a single preview color read from
 * resources.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class PictureStyleShapeFragment extends Fragment {
    private StyleHostActivity host;
    private LayoutInflater inflater;
    private GridView shapeGrid;
    private int[] shapes;
    private int previewColor;

    /**
     * The array travels in the fragment's arguments bundle, so it comes back with the arguments
     * when the system recreates the fragment.
     */
    public static PictureStyleShapeFragment newInstance(int[] shapes) {
        PictureStyleShapeFragment fragment = new PictureStyleShapeFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("SHAPE_ITEM", shapes);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The no-argument constructor sets the fallback array, which onCreate overwrites whenever
     * arguments are present.
     */
    public PictureStyleShapeFragment() {
        this.shapes = Constants.lockStyleItemDrawables;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_number_shapes,container, false);
        this.shapeGrid = (GridView) root.findViewById(R.id.number_shape);
        this.shapeGrid.setAdapter(new PictureStyleShapeAdapter());
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (StyleHostActivity) getActivity();
        this.inflater = LayoutInflater.from(this.host.getApplicationContext());
        this.previewColor = this.host.getResources().getColor(R.color.picture_style_shape_preview_color);

        Bundle arg = getArguments();
        // newInstance always puts the SHAPE_ITEM key, so a fragment built through newInstance uses
        // the array that was passed to it.
        if (arg != null) {
            this.shapes = arg.getIntArray("SHAPE_ITEM");
        }
    }

    public class PictureStyleShapeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return PictureStyleShapeFragment.this.shapes.length;
        }

        @Override
        public Object getItem(int position) {
            return getShapeRes(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                PictureShapeHolder holder;
                if (convertView == null) {
                    holder = new PictureShapeHolder();
                    convertView = PictureStyleShapeFragment.this.inflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);
                    holder.shapeImage = (ImageView) convertView.findViewById(R.id.item_iv);
                    holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                    convertView.setTag(holder);
                } else {
                    holder = (PictureShapeHolder) convertView.getTag();
                }
                // A bitmap is decoded on every bind, including for recycled rows, using the host
                // activity as the context.
                Bitmap bmp = LockerUtils.decodeRawResource(host, getShapeRes(position));
                holder.shapeImage.setImageBitmap(bmp);
                // Every preview is tinted with the same previewColor, whatever colors the raw
                // image holds.
                holder.shapeImage.setColorFilter(previewColor);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PictureStyleShapeFragment.this.host.setWordSize(position);
                    }
                });
            } catch (OutOfMemoryError e) {
                // If decoding runs out of memory, the error is logged and the row is returned as
                // far as it was set up, possibly without its new image or click listener. Any
                // other exception is dropped without logging.
                Log.e("OutOfMemoryError",""+e.getMessage());
            } catch (Exception e) {
            }
            return convertView;
        }

        private class PictureShapeHolder {
            LinearLayout itemLayout;
            ImageView shapeImage;

            PictureShapeHolder() {}
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for a position past the end of the array; getCount
         * keeps the grid from asking for such positions.
         */
        public Integer getShapeRes(int pos) {
            return PictureStyleShapeFragment.this.shapes[pos];
        }
    }
}
