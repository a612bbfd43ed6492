/*
 * A centred row of up to two card-wrapped buttons, positive and cancel, whose labels come from
 * ZTPref XML attributes. The constructor reads both texts and inflates zt_bottom_btns into itself;
 * onFinishInflate then finds the buttons and shows each card only when its label is non-empty.
 * Setting a click listener also makes that card visible, so a button can appear through a listener
 * alone.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;

public class ZTBottomBtns extends LinearLayout {
    private String positiveText;
    private String cancelText;
    private Button positiveButton;
    private CardView positiveLayout;
    private Button cancelButton;
    private CardView cancelLayout;

    public ZTBottomBtns(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ZTPref);
        // Of ZTPref only the positive and cancel texts (index 8 and 9) are read.
        this.positiveText = a.getString(R.styleable.ZTPref_ztPref8PositiveText);
        this.cancelText = a.getString(R.styleable.ZTPref_ztPref9CancelText);
        a.recycle();
        inflate(getContext(), R.layout.zt_bottom_btns, this);
    }

    @Override
    protected void onFinishInflate() {
        // The constructor has already inflated zt_bottom_btns, so these ids resolve here; a card
        // whose text is empty keeps the visibility given in that layout.
        this.positiveButton = (Button) findViewById(R.id.positive_button);
        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.positiveLayout = (CardView) findViewById(R.id.layout_positive);
        this.cancelLayout = (CardView) findViewById(R.id.layout_cancel);
        if(!TextUtils.isEmpty(this.positiveText)) {
            this.positiveLayout.setVisibility(VISIBLE);
            this.positiveButton.setText(this.positiveText);
        }

        if(!TextUtils.isEmpty(this.cancelText)) {
            this.cancelLayout.setVisibility(VISIBLE);
            this.cancelButton.setText(this.cancelText);
        }
        setGravity(Gravity.CENTER);
    }

    /**
     * Returns the card, not the inner Button; click listeners go on the Button through the setters
     * below.
     */
    public View getPositiviBtn() {
        return this.positiveLayout;
    }

    public View getCancelBtn() {
        return this.cancelLayout;
    }

    public void setPositiveBtnClickListener(View.OnClickListener listener) {
        // The card is made visible even when no label was given, so the button may show with the
        // layout's default text.
        this.positiveLayout.setVisibility(VISIBLE);
        this.positiveButton.setOnClickListener(listener);
    }

    public void setCancelBtnClickListener(View.OnClickListener listener) {
        this.cancelLayout.setVisibility(VISIBLE);
        this.cancelButton.setOnClickListener(listener);
    }
}
