package com.talvivia.android.browserlibrary.a;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    // Caches looked-up child views in the parent view's tag, keyed by id.
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        // This cache owns the view's tag. Any other object stored there makes this cast throw.
        SparseArray views = (SparseArray) view.getTag();
        if (views == null) {
            views = new SparseArray();
            view.setTag(views);
        }
        View v = (View) views.get(id);
        // An id that is not found is cached as null, so each later call searches for it again.
        if (v == null) {
            v = view.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }
}
