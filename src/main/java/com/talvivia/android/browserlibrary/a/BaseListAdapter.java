package com.talvivia.android.browserlibrary.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a shared list: changes to the list show after notifyDataSetChanged.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List items;

    public BaseListAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Reuses convertView when there is one, else inflates layoutRes.
     */
    protected View inflate(View convertView, int layoutRes) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);
}
