/*
 * Edits the slide-to-unlock look: text, color, font, text size and background blur, each set in a
 * tab. UNLOCK_MODE from passwordStore decides whether a color edit changes the slide text (mode 0)
 * or verticalUnlockColor. Apply stores the blur, then the keys for the current mode. With
 * EXTRA_SLIDE_SET 4 it only saves and calls finish. Any other value also sets main screen style 0
 * and calls finishWithResult.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.FontPickerFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.SlideSettingFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.TextColorFragment;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ColorPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;

import java.util.ArrayList;

public class LockSlideStyleActivity extends BlurWallpaperActivity implements View.OnClickListener, FontPickerFragment.OnFontSelectedListener {
    private EditText wordEditor;
    private ViewPager pager;
    /**
     * Value 4 switches the title to plugin selection and keeps apply from changing
     * MAIN_SCREEN_STYLE.
     */
    private int slideSet;
    private int pluginHeight;
    private PhotoPagerAdapter pagerAdapter;
    private ColorPictureView colorPreview;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TextColorFragment colorFragment;
    private SlideSettingFragment settingFragment;
    private FontPickerFragment fontFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_slide_style);
        Intent thisIntent = getIntent();
        if (thisIntent != null) {
            slideSet = thisIntent.getIntExtra("EXTRA_SLIDE_SET", 0);
        }
        if (slideSet == 4) {
            setTitle(R.string.select_plugin);
        }
        blurProgress = store.getInt("SLIDE_BACKGROUND_BLUR_PROGRESS", 0);
        setTranslucentStatusBar(false);
        int unlockMode = passwordStore.getInt("UNLOCK_MODE");
        colorFragment = TextColorFragment.newInstance();
        fragments.add(colorFragment);
        fontFragment = FontPickerFragment.newInstance();
        fontFragment.setListener(this);
        int[] icons;
        // The icons follow the fragment order: color first, font only in English, and settings
        // last once it is added below.
        if (DeviceUtils.isEnglishLocale()) {
            fragments.add(fontFragment);
            icons = new int[]{
                    R.drawable.style_color_selector,
                    R.drawable.style_font_selector,
                    R.drawable.style_setting_selector
            };
        } else {
            icons = new int[]{
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }
        wordEditor = (EditText) findViewById(R.id.lock_word);
        wordEditor.setVisibility(View.VISIBLE);
        // A saved font is restored only in English; index 0 keeps the default typeface.
        if (DeviceUtils.isEnglishLocale()) {
            int fontIndex = store.getInt("SLIDE_FONT", 0);
            if (fontIndex != 0) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), Constants.fontFilesWithDefault[fontIndex]);
                wordEditor.setTypeface(typeface);
            }
        }
        wordEditor.setText(lockConfig.getSlideText());
        wordEditor.setTextColor(lockConfig.slideColor);
        // Shown at half the stored size, so a stored 60 appears as 30 sp.
        wordEditor.setTextSize(lockConfig.getSlideFontSize() * 0.5f);
        wordEditor.setSelection(lockConfig.getSlideText().length());
        // Gets the unlock mode and the stored blur.
        settingFragment = SlideSettingFragment.newInstance(unlockMode, blurProgress);
        fragments.add(settingFragment);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments, icons);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, 2);
        ((Button) findViewById(R.id.button_apply)).setOnClickListener(this);
        pluginHeight = getResources().getDimensionPixelOffset(R.dimen.lock_screen_plugin_height);
        RelativeLayout photoGroup = (RelativeLayout) findViewById(R.id.plugin_cover_bg);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) photoGroup.getLayoutParams();
        layoutParam.height = pluginHeight;
        photoGroup.setLayoutParams(layoutParam);
        // Leaving without applying returns RESULT_CANCELED together with the launching intent.
        setResult(RESULT_CANCELED, getIntent());
    }

    /**
     * The percent is scaled by 1.7 and truncated: 50 gives 85, shown as 42.5 sp.
     */
    public void onTextSizeChanged(int percent) {
        wordEditor.clearFocus();
        lockConfig.setSlideFontSize((int) (percent * 1.7));
        wordEditor.setTextSize(lockConfig.getSlideFontSize() * 0.5f);
    }

    public void onColorChanged(int color) {
        // The mode is read on every call instead of being cached.
        if (passwordStore.getInt("UNLOCK_MODE") == 0) {
            lockConfig.slideColor = color;
            refreshWord();//wordEditor color changed
        } else {
            lockConfig.verticalUnlockColor = color;
            if (colorPreview != null) {
                colorPreview.setColor(color);
            }
        }
    }

    /**
     * Trims the text and writes it back to lockConfig, reapplies slideColor, and moves the cursor
     * to the end.
     */
    private void refreshWord() {
        wordEditor.clearFocus();

        lockConfig.setSlideText(wordEditor.getText().toString().trim());
        wordEditor.setText(lockConfig.getSlideText());
        wordEditor.setTextColor(lockConfig.slideColor);
        wordEditor.setSelection(lockConfig.getSlideText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                finishWithResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                // The base save runs first, then this screen's own blur key is stored.
                super.saveBlurProgress();
                store.putInt("SLIDE_BACKGROUND_BLUR_PROGRESS", blurProgress);
                if (slideSet == 4) {
                    // Mode 0 stores the slide text settings; any other mode stores only the
                    // vertical unlock color.
                    if (passwordStore.getInt("UNLOCK_MODE") == 0) {
                        lockConfig.setSlideText(wordEditor.getText().toString().trim());
                        store.putInt("SLIDE_COLOR", lockConfig.slideColor);
                        store.putString("SLIDE_TEXT", lockConfig.getSlideText());
                        store.putInt("SLIDE_FONT", lockConfig.slideFont);
                        store.setFloat("SLIDE_FONT_SIZE", lockConfig.getSlideFontSize());
                    } else {
                        store.putInt("VERTICAL_UNLOCK_COLOR", lockConfig.verticalUnlockColor);
                    }
                    finish();
                } else {
                    passwordStore.putInt("MAIN_SCREEN_STYLE", 0);
                    if (passwordStore.getInt("UNLOCK_MODE") == 0) {
                        lockConfig.setSlideText(wordEditor.getText().toString().trim());
                        store.putInt("SLIDE_COLOR", lockConfig.slideColor);
                        store.putString("SLIDE_TEXT", lockConfig.getSlideText());
                        store.putInt("SLIDE_FONT", lockConfig.slideFont);
                        store.setFloat("SLIDE_FONT_SIZE", lockConfig.getSlideFontSize());
                    } else {
                        store.putInt("VERTICAL_UNLOCK_COLOR", lockConfig.verticalUnlockColor);
                    }
                    finishWithResult();
                }
                break;
        }
    }

    @Override
    public void onFontSelected(int fontIndex) {
        applySlideFont(fontIndex);
    }

    /**
     * Index 0 resets to the default typeface; the index is stored as SLIDE_FONT on apply.
     */
    public void applySlideFont(int fontIndex) {
        lockConfig.slideFont = fontIndex;
        if (fontIndex != 0) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), Constants.fontFilesWithDefault[fontIndex]);
            wordEditor.setTypeface(typeface);
        } else {
            wordEditor.setTypeface(null);
        }
    }
}
