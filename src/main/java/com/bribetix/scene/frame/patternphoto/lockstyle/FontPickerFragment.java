package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.Constants;

/**
 * Lists the fonts of Constants.fontFilesWithDefault, each row a sample in its font (row 0 the
 * default typeface). A tap hands the row's index to the listener.
 */
public class FontPickerFragment extends Fragment {

    public interface OnFontSelectedListener {
        void onFontSelected(int index);
    }

    private OnFontSelectedListener listener;

    public static FontPickerFragment newInstance() {
        return new FontPickerFragment();
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_font_picker, container, false);
        final String sample = getString(R.string.silde_to_unlock);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Constants.fontFilesWithDefault) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(sample);
                row.setTypeface(position == 0 ? Typeface.DEFAULT
                        : Typeface.createFromAsset(getContext().getAssets(), Constants.fontFilesWithDefault[position]));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onFontSelected(position);
                }
            }
        });
        return list;
    }
}
