/*
 * Shows a grid of color swatches from Constants.textColors inside LockSlideStyleActivity. On a tap
 * it resolves the color resource at that position and sends the resulting color int to the host's
 * onColorChanged. onCreate must run before onCreateView, because the adapter inflates rows with
 * the inflater that onCreate caches.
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

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockSlideStyleActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;

public class TextColorFragment extends Fragment {
    private LayoutInflater inflater;
    private GridView colorGrid;
    private LockSlideStyleActivity host;

    public static TextColorFragment newInstance() {
        return new TextColorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_text_color, container, false);
        this.colorGrid = (GridView) root.findViewById(R.id.text_color);
        this.colorGrid.setAdapter(new TextColorAdapter());
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (LockSlideStyleActivity) getActivity();
        this.inflater = LayoutInflater.from(this.host.getApplicationContext());
    }

    public class TextColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Constants.textColors.length;
        }

        @Override
        public Object getItem(int position) {
            return getColorRes(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with no parent, so the row root's layout parameters are not
                // applied against the grid.
                convertView = TextColorFragment.this.inflater.inflate(R.layout.view_text_color,null);
            }
            final ImageView colorImage = (ImageView) convertView.findViewById(R.id.text_color);
            // The listener reads the position from the image's tag at click time instead of
            // capturing it, so a recycled row reports the position it was last bound to. The tag
            // is set just below, before any click can happen.
            colorImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int color = (Integer) colorImage.getTag();
                    // The tag indexes Constants.textColors again, and getColor turns that resource
                    // id into a color int. For example, tapping position 3 sends the color of
                    // textColors[3].
                    TextColorFragment.this.host.onColorChanged(TextColorFragment.this.host.getResources().getColor(Constants.textColors[color]));
                }
            });
            colorImage.setTag(position);
            colorImage.setImageResource(getColorRes(position));
            return convertView;
        }

        public Integer getColorRes(int pos) {
            return Constants.textColors[pos];
        }
    }
}
