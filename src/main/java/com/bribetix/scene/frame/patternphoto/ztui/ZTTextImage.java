/*
 * A clickable frame that pairs an icon with a title, both inflated from widget_text_image. The
 * attribute constructor reads the icon, text size, title and colour from the TextImage attributes,
 * makes the view clickable and applies the values through setValue. The setters can replace the
 * icon or the title afterwards.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;

public class ZTTextImage extends FrameLayout {
    private int iconRes;
    private float textSize;
    private String title = "";
    private LayoutInflater inflater;
    private int textColor;

    protected RecyclingImageView iconView;
    protected TextView titleView;

    public ZTTextImage(Context context) {
        // This constructor inflates the layout only; icon and title are left for the setters.
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.widget_text_image, this, true);
        this.iconView = ((RecyclingImageView) layout.findViewById(R.id.iv_icon));
        this.titleView = ((TextView) layout.findViewById(R.id.tv_title));
    }

    public ZTTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TextImage, 0, 0);
        // The fallback is the field's current value, 0 when the attribute is absent.
        iconRes = a.getResourceId(R.styleable.TextImage_textImageIcon, iconRes);
        // The size attribute arrives in pixels and is divided by scaledDensity to get sp, the unit
        // setTextSize takes; the default is 5 sp, and anything above 12 sp is capped, so 42 px at
        // scaledDensity 3 gives 14 and then 12.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textSize = a.getDimension(R.styleable.TextImage_textImageSize, 5f * scaledDensity) / scaledDensity;
        if (textSize > 12) {
            textSize = 12f;
        }
        title = a.getString(R.styleable.TextImage_textImageTitle);
        textColor = a.getInteger(R.styleable.TextImage_textImageColor, Color.WHITE);
        setClickable(true);
        a.recycle();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.widget_text_image, this, true);
        this.iconView = ((RecyclingImageView) layout.findViewById(R.id.iv_icon));
        this.titleView = ((TextView) layout.findViewById(R.id.tv_title));
        setValue(context);
    }

    private void setValue(Context context) {
        // A missing title also leaves the size and colour unapplied, since all three are set only
        // when the title is non-null.
        if (this.title != null) {
            this.titleView.setText(this.title);
            this.titleView.setTextSize(this.textSize);
            this.titleView.setTextColor(this.textColor);
        }
        // Any Exception from the icon load is swallowed; on OutOfMemoryError the load is tried
        // once more, and a second OutOfMemoryError is ignored too.
        try {
            this.iconView.setImageResource(this.iconRes);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            try {
                this.iconView.setImageResource(this.iconRes);
            } catch (OutOfMemoryError e1) {

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setIcon(int resId) {
        // Only this overload records iconRes; setIcon(Drawable) leaves it holding the last
        // resource id.
        this.iconRes = resId;
        this.iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    /**
     * Changes only the text; the size and colour set from attributes stay as they are.
     */
    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }
}
