/*
 * Settings panel for a lock style that forwards each change to the hosting StyleHostActivity.
 * newInstance writes its starting values into static fields. onViewCreated reads those fields to
 * choose the visible rows from styleType and to set the switches and seek bars, so the last
 * newInstance call decides what any instance shows. Row clicks toggle the matching switch, switch
 * changes call the host, and each seek bar converts its progress to the host's range through its
 * own listener, either throttled while dragging or sent on release.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockstyle.StyleHostActivity;
import com.bribetix.scene.frame.patternphoto.ztui.materialdesign.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * A simple {@link Fragment} subclass.
 */
public class PictureStyleSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * These static fields are shared by all instances and are not kept in the arguments; row
     * clicks also update showBorder and showAnimation, so later instances start from those values.
     */
    private static int borderAlpha;
    private static int styleType;
    /**
     * Cast in onCreate, so the fragment must be attached to a StyleHostActivity or a
     * ClassCastException is thrown.
     */
    private StyleHostActivity host;
    private SwitchButton digitSwitch;
    private SwitchButton borderSwitch;
    private SwitchButton animationSwitch;
    private static float scale;
    private static int backgroundBlur;

    private DiscreteSeekBar scaleSeekBar;
    private static boolean showDigit;
    private static boolean showBorder;
    private static boolean showAnimation;
    private DiscreteSeekBar borderAlphaSeekBar;
    private DiscreteSeekBar blurSeekBar;

    public static PictureStyleSettingFragment newInstance(boolean isDigit, boolean border, int alpha, int style_type, boolean animation, float font_size, int blur) {
        PictureStyleSettingFragment fragment = new PictureStyleSettingFragment();
        showDigit = isDigit;
        showBorder = border;
        showAnimation = animation;
        borderAlpha = alpha;
        styleType = style_type;
        scale = font_size;
        backgroundBlur = blur;

        return fragment;
    }

    public PictureStyleSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (StyleHostActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_picture_style_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hide the options that the current style type does not support
        switch (styleType) {
            // Style 4 hides the digit, animation and blur rows, and styles 6 and 7 hide scale,
            // animation and digit. Style 9 keeps only the blur row among these, and style 11 keeps
            // only the digit row and wires its click. Any other style hides animation and blur.
            case 4:
                view.findViewById(R.id.animation_switch).setOnClickListener(this);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                break;
            case 6:
            case 7:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                break;
            case 9:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_alph_layout).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setVisibility(View.GONE);
                break;
            case 11:
                view.findViewById(R.id.scale_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_switch).setVisibility(View.GONE);
                view.findViewById(R.id.border_alph_layout).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                view.findViewById(R.id.number_switch).setOnClickListener(this);
                break;
            default:
                view.findViewById(R.id.animation_switch).setVisibility(View.GONE);
                view.findViewById(R.id.blur_background_alpha_layout).setVisibility(View.GONE);
                view.findViewById(R.id.animation_switch).setOnClickListener(this);
                view.findViewById(R.id.number_switch).setOnClickListener(this);
                break;
        }
        // Wired for every style, including 9 and 11 where the row is hidden.
        view.findViewById(R.id.border_switch).setOnClickListener(this);

        digitSwitch = (SwitchButton) view.findViewById(R.id.show_digit);
        digitSwitch.setChecked(showDigit);
        digitSwitch.setOnCheckedChangeListener(this);

        borderSwitch = (SwitchButton) view.findViewById(R.id.show_border);
        borderSwitch.setChecked(showBorder);
        borderSwitch.setOnCheckedChangeListener(this);

        animationSwitch = (SwitchButton) view.findViewById(R.id.show_animation);
        animationSwitch.setChecked(showAnimation);
        animationSwitch.setOnCheckedChangeListener(this);

        borderAlphaSeekBar = (DiscreteSeekBar) view.findViewById(R.id.border_alph);
        borderAlphaSeekBar.setOnProgressChangeListener(new BorderAlphaSeekListener());
        // Progress 0..200 stands for border alpha 55..255: 55 is subtracted here and added back in
        // applyBorderAlpha, so alpha 180 shows as 125. The listener is attached first but acts
        // only while dragging, so this setProgress sends nothing to the host.
        borderAlphaSeekBar.setMax(200);
        borderAlphaSeekBar.setProgress(borderAlpha - 55);
        borderAlphaSeekBar.setEnabled(showBorder);

        scaleSeekBar = (DiscreteSeekBar) view.findViewById(R.id.scale);
        scaleSeekBar.setOnProgressChangeListener(new ScaleSeekListener());
        scaleSeekBar.setMax(60);
        // Progress 0..60 stands for scale 0.70..1.30, so scale 1.0 gives 100 - 70 = 30. The cast
        // truncates, so 0.999 becomes 99 and then 29, which reads back as 0.99.
        scaleSeekBar.setProgress((int) (scale * 100) - 70);

        blurSeekBar = (DiscreteSeekBar) view.findViewById(R.id.background_blur_progress_sb);
        blurSeekBar.setOnProgressChangeListener(new ProgressCommitListener());
        blurSeekBar.setMax(100);
        // Blur progress 0..100 goes to the host unchanged, and only when a drag ends.
        blurSeekBar.setProgress(backgroundBlur);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.number_switch:
                // Clicking the row flips the switch and calls the host directly with the new
                // state.
                digitSwitch.setChecked(!digitSwitch.isChecked());
                host.openMiuiSettings(digitSwitch.isChecked());
                break;
            case R.id.border_switch:
                // The new state is also written to the static field, unlike changes made on the
                // switch itself in onCheckedChanged.
                showBorder = !borderSwitch.isChecked();
                borderSwitch.setChecked(showBorder);
                borderAlphaSeekBar.setEnabled(showBorder);
                host.setShowBorder(showBorder);
                break;
            case R.id.animation_switch:
                showAnimation = !animationSwitch.isChecked();
                animationSwitch.setChecked(showAnimation);
                host.setShowAnimation(showAnimation);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        switch (checkBox.getId()) {
            case R.id.show_digit:
                host.openMiuiSettings(isChecked);
                break;
            case R.id.show_border:
                // Turning the border off also disables its alpha seek bar.
                borderAlphaSeekBar.setEnabled(isChecked);
                host.setShowBorder(isChecked);
                break;
            case R.id.show_animation:
                host.setShowAnimation(isChecked);
                break;
        }
    }

    private void applyScale(int value) {
        // Inverse of the setup offset: progress 30 gives (30 + 70) / 100 = 1.0, and the range
        // 0..60 gives 0.70..1.30.
        float realValue = (value + 70) / 100f;
        host.setSlideFontSize(realValue);
    }

    private void applyBorderAlpha(int value) {
        // Progress above 200 is sent as the maximum 255; otherwise 55 is added, so 0 gives 55 and
        // 200 gives 255.
        if (value > 200) {
            host.setBorderAlpha(255);
        } else {
            value += 55;
            host.setBorderAlpha(value);
        }
    }

    private void applyBlur(int value) {
        host.setBlurProgress(value);
    }

    /**
     * Throttles scale updates during a drag and sends the final value on release; lastValue starts
     * at 0 and holds the last value sent.
     */
    private class ScaleSeekListener implements DiscreteSeekBar.OnProgressChangeListener {

        private boolean dragging = false;
        int lastValue;
        int targetValue;
        private boolean changed = false;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            if (dragging) {
                targetValue = value;
                changed = true;
                // ignore changes of ten or less while dragging
                if (Math.abs(targetValue - lastValue) > 10) {
                    // For example, with lastValue 30, dragging to 38 sends nothing, while 41 sends
                    // 1.11 and makes 41 the new reference.
                    lastValue = targetValue;
                    applyScale(value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            dragging = false;
            // Resetting lastValue ties the next drag's threshold to this final value, and changed
            // stops a touch without movement from sending a stale value.
            lastValue = targetValue;
            if (changed) {
                changed = false;
                applyScale(targetValue);
            }
        }
    }

    /**
     * Same scheme as ScaleSeekListener, with a wider threshold of 50 progress steps for the border
     * alpha.
     */
    private class BorderAlphaSeekListener implements DiscreteSeekBar.OnProgressChangeListener {

        private boolean dragging = false;
        int lastValue;
        int targetValue;
        private boolean changed = false;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            if (dragging) {
                targetValue = value;
                changed = true;
                // ignore changes of fifty or less while dragging
                if (Math.abs(targetValue - lastValue) > 50) {
                    // For example, from lastValue 0, progress 40 sends nothing, while 60 sends
                    // alpha 115.
                    lastValue = targetValue;
                    applyBorderAlpha(value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            dragging = false;
            lastValue = targetValue;
            if (changed) {
                changed = false;
                applyBorderAlpha(targetValue);
            }
        }
    }

    /**
     * Records each reported progress and sends only the last one to the host when the drag ends,
     * so blur is applied once per drag; lastValue is 0 until a change is reported.
     */
    private class ProgressCommitListener implements DiscreteSeekBar.OnProgressChangeListener {
        int lastValue;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            lastValue = value;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            applyBlur(lastValue);
        }
    }
}
