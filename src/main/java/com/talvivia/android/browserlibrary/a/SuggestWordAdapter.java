/*
 * Renders each suggested word as a list row whose background depends on its position. Taps on a
 * row's add icon go to a registered listener, which is separate from any row-click handling the
 * list itself has.
 */
package com.talvivia.android.browserlibrary.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivia.android.browserlibrary.R;
import com.talvivia.android.browserlibrary.b.SuggestItem;

import java.util.List;

public class SuggestWordAdapter extends BaseListAdapter {

    /**
     * Stays null until setListener is called, so taps on the add icon before then are ignored.
     */
    private SuggestSelectListener listener;

    public SuggestWordAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * The last row gets the bottom background and every other row gets the center one; a single
     * item is also the last row. For three items, positions 0 and 1 get center and position 2 gets
     * down.
     */
    private int getItemBackground(int position) {
        return items.size() == 1 ? R.drawable.nbt_libs_browser_suggest_word_down_bg : position == items.size() - 1 ? R.drawable.nbt_libs_browser_suggest_word_down_bg : R.drawable.nbt_libs_browser_suggest_word_center_bg;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        SuggestItem item = (SuggestItem) items.get(position);
        View view = inflate(convertView, R.layout.nbt_libs_browser_item_suggest_word);
        TextView title = (TextView) ViewFinder.findView(view, R.id.suggest_word);
        LinearLayout viewLayout = (LinearLayout) ViewFinder.findView(view, R.id.suggest_item_layout);
        ImageView add = (ImageView) ViewFinder.findView(view, R.id.add_suggest_word);
        // Each bind attaches a new listener carrying this row's word, so a recycled view never
        // reports the word of an earlier row.
        add.setOnClickListener(new WordClickListener(item.getWord()));
        title.setText(item.getWord());
        viewLayout.setBackgroundResource(getItemBackground(position));
        return view;
    }

    private class WordClickListener implements View.OnClickListener {

        private String word;

        public WordClickListener(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onWordSelected(word);
            }
        }
    }

    public interface SuggestSelectListener {
        void onWordSelected(String word);
    }

    public void setListener(SuggestSelectListener listener) {
        this.listener = listener;
    }
}
