/*
 * Shows a grid of images taken from Constants.textColors inside a StyleHostActivity and reports
 * the tapped position back through setTextColor. onCreate caches the host and an inflater built
 * from the application context. onCreateView then attaches the adapter, which relies on both, so
 * onCreate must have run first.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.Constants;

public class NumberShapeFragment extends Fragment {
    private GridView numberShapeGrid;
    private StyleHostActivity host;
    private LayoutInflater inflater;

    public static NumberShapeFragment newInstance() {
        return new NumberShapeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_number_shapes, container,false);
        this.numberShapeGrid = (GridView) root.findViewById(R.id.number_shape);
        this.numberShapeGrid.setAdapter(new NumberShapeAdapter());
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to an activity that does
        // not extend StyleHostActivity.
        this.host = (StyleHostActivity) getActivity();
        this.inflater = LayoutInflater.from(this.host.getApplicationContext());
    }

    public class NumberShapeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The grid has one cell per entry of Constants.textColors, the same array that
            // TextColorFragment uses.
            return Constants.textColors.length;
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
            NumberShapeHolder holder;
            // Recycled rows reuse the holder stored as the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new NumberShapeHolder();
                convertView = NumberShapeFragment.this.inflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);
                holder.shapeImage = (ImageView) convertView.findViewById(R.id.item_iv);
                holder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (NumberShapeHolder) convertView.getTag();
            }
            holder.shapeImage.setTag(position);
            holder.shapeImage.setImageResource(getShapeRes(position));
            // A new listener is set on every bind so that a recycled row reports its current
            // position, not the one it had when it was first created.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    NumberShapeFragment.this.host.setTextColor(position);
                }
            });
            return convertView;
        }

        private class NumberShapeHolder {
            LinearLayout itemLayout;
            ImageView shapeImage;

            NumberShapeHolder() {
            }
        }

        public Integer getShapeRes(int pos) {
            return Constants.textColors[pos];
        }
    }
}
