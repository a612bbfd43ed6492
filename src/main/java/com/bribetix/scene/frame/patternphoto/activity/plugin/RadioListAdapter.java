/*
 * Backs a single-choice list where each row shows a title and a radio button, and the row at the
 * selected position is checked. The constructor resolves a tint color from the theme. getView
 * applies that color to every row's button through the static tintRadioButton, and getThemeColor
 * reads theme colors for both the checked and unchecked states. Callers move the selection with
 * setSelectedPosition and must refresh the list themselves, since the adapter sends no change
 * notice. When keepChecked is set, the button of the selected row is kept in checkedButton as rows
 * are bound.
 */
package com.bribetix.scene.frame.patternphoto.activity.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;

public class RadioListAdapter extends BaseAdapter {
    /**
     * When true, getView records the radio button of the selected row in checkedButton each time
     * that row is bound.
     */
    public boolean keepChecked;
    public int tintColor;
    public RadioButton checkedButton;
    private final String[] items;
    private final int layoutRes;
    private Context context;
    private int selectedPosition;
    private boolean useTint;

    public RadioListAdapter(Context context, String[] items, int selectedPosition, int layoutRes, boolean tint) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.context = context;
        this.selectedPosition = selectedPosition;
        // Takes the theme's md_widget_color, falling back to the md_dialog_ok_button color
        // resource when the theme leaves that attribute unset.
        tintColor = getThemeColor(context, R.attr.md_widget_color,
                context.getResources().getColor(R.color.md_dialog_ok_button));
        if (Build.VERSION.SDK_INT >= 21)
            tintColor = getThemeColor(context, R.attr.md_widget_color, tintColor);
        useTint = tint;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. The layout must contain a TextView with id
        // title and a RadioButton with id control, or the casts and calls below fail.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layoutRes,
                    parent, false);
        TextView titleTV = (TextView) convertView.findViewById(R.id.title);
        RadioButton rb = (RadioButton) convertView.findViewById(R.id.control);

        boolean selected = selectedPosition == position;
        // Tint and checked state are set on every bind because a recycled row keeps the values of
        // the position it showed before.
        tintRadioButton(rb, tintColor);
        rb.setChecked(selected);
        if (selected && keepChecked)
            checkedButton = rb;
        titleTV.setText(items[position]);
        // Tags the row with its position and text joined by a colon, for example "2:Fahrenheit"
        // for position 2.
        convertView.setTag(position + ":" + items[position]);
        // On API 21 and above, for rows with exactly two children, clears the background of the
        // first child that is a CompoundButton, checking index 0 before index 1.
        if (Build.VERSION.SDK_INT >= 21 && ((ViewGroup) convertView).getChildCount() == 2) {
            if (((ViewGroup) convertView).getChildAt(0) instanceof CompoundButton) {
                ((ViewGroup) convertView).getChildAt(0).setBackground(null);
            } else if (((ViewGroup) convertView).getChildAt(1) instanceof CompoundButton) {
                ((ViewGroup) convertView).getChildAt(1).setBackground(null);
            }
        }
        return convertView;
    }

    public static void tintRadioButton(RadioButton rb, int color) {
        // Unchecked buttons use the theme's colorControlNormal (0 if unset) and checked buttons
        // use the given color.
        ColorStateList sl = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{getThemeColor(rb.getContext(), R.attr.colorControlNormal), color});
        if (Build.VERSION.SDK_INT > 21) {
            rb.setButtonTintList(sl);
        } else {
            // The other branch gets the support library's radio drawable, wrapped so the tint list
            // can be applied to it.
            Drawable drawable = ContextCompat.getDrawable(rb.getContext(), R.drawable.abc_btn_radio_material);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, sl);
            rb.setButtonDrawable(drawable);
        }
    }

    public static int getThemeColor(Context context, int attr) {
        return getThemeColor(context, attr, 0);
    }

    public static int getThemeColor(Context context, int attr, int fallbackColor) {
        // Reads one attribute from the context's theme, and getColor returns fallbackColor when it
        // is missing. The finally block recycles the array even if getColor throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallbackColor);
        } finally {
            a.recycle();
        }
    }
}
