/*
 * Edits the puzzle lock style: a name text, a shaped photo, its color and shape, the font and the
 * background blur. Each tab is a fragment in a ViewPager. The tabs call back into setWordSize,
 * setTextColor and onFontSelected, which change lockConfig and redraw the two previews at once.
 * Nothing is stored until saveBlurProgress writes the puzzle keys, saves the preview's mask as a
 * PNG and sets main screen style 3. Tapping either photo opens the picker. Request 16 goes on to
 * the crop screen, and request 100 rebuilds both shape views from the saved puzzle image.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.PictureStyleSettingFragment;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.FontPickerFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.NumberShapeFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.PictureStyleShapeFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.StyleHostActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStyleShapeView;

import java.util.ArrayList;

public class LockPuzzleStyleActivity extends StyleHostActivity implements FontPickerFragment.OnFontSelectedListener {
    private LockStyleShapeView photoView;
    private LockStyleShapeView previewView;
    private RelativeLayout lockRoot;
    private TextView namePreview;
    private EditText nameInput;
    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * List order is tab order and must line up with the icons array passed to the adapter.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private FontPickerFragment fontFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_myname_style);
        blurProgress = store.getInt("PUZZLE_BACKGROUND_BLUR_PROGRESS", 0);
        setTranslucentStatusBar(false);
        fontFragment = FontPickerFragment.newInstance();
        fontFragment.setListener(this);
        // English locales get a font tab in front, giving four icons; other locales get three,
        // matching the three fragments added below.
        int[] icons;
        if (DeviceUtils.isEnglishLocale()) {
            fragments.add(fontFragment);
            icons = new int[]{
                    R.drawable.style_font_selector,
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        } else {
            icons = new int[]{
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }
        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockPuzzleDrawables));
        fragments.add(NumberShapeFragment.newInstance());
        // The last argument passes the stored blur, so the settings tab opens at the value last
        // applied.
        fragments.add(PictureStyleSettingFragment.newInstance(false, false, 0, 9, false, 1.0f, blurProgress));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments, icons);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager, 2);
        lockRoot = (RelativeLayout) findViewById(R.id.layout_lock);
        lockRoot.setOnClickListener(this);
        // Both are called once here to set up the text and the photo halves; onRightClick runs
        // again after each crop.
        onLeftClick();
        onRightClick();
        // Leaving without applying returns RESULT_CANCELED together with the launching intent.
        setResult(RESULT_CANCELED, getIntent());
    }

    private void onLeftClick() {
        nameInput = (EditText) findViewById(R.id.mytext);
        namePreview = (TextView) findViewById(R.id.mytext_preview);
        nameInput.setText(lockConfig.puzzleText);
        // Other locales have no font tab, so puzzleFont keeps whatever lockConfig already holds.
        if (DeviceUtils.isEnglishLocale()) {
            // Outside English there is no font tab, so puzzleFont keeps whatever lockConfig
            // already holds.
            applyFont(store.getInt("PUZZLE_FONT", 0));
        }
        // refreshName runs before the watcher is attached, so its own setText during setup does
        // not set PUZZLE_NAME_CHANGE.
        refreshName();
        // The watcher is added only while the flag is false; the first edit sets it, and later
        // launches skip the watcher.
        if (!store.getBoolean("PUZZLE_NAME_CHANGE", false)) {
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    store.putBoolean("PUZZLE_NAME_CHANGE", true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void onRightClick() {
        try {
            // 设置预览高度
            LinearLayout photoGroup = (LinearLayout) findViewById(R.id.layout_locker);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) photoGroup.getLayoutParams();
            // The preview group takes 40% of the screen height; a 1920 px screen gives 768 px.
            layoutParam.height = (int) (0.4f * config.screenHeight);
            photoGroup.setLayoutParams(layoutParam);

            photoView = (LockStyleShapeView) findViewById(R.id.myphoto);
            previewView = (LockStyleShapeView) findViewById(R.id.myphoto_preview);
            String photoName = LockerUtils.getPuzzlePath(LockerApplication.getInstance());
            int fontSize = getResources().getDimensionPixelSize(R.dimen.myname_size);
            // The small view gets 80% of the name text size (100 px gives 80 px). Both views share
            // the image path and shape file, so they show the same picture.
            photoView.configure(photoName, "path/shape_path_puzzle.txt", (int) (fontSize * 0.8f), lockConfig.puzzleShape, false, lockConfig.puzzleColor, 100);
            previewView.configure(photoName, "path/shape_path_puzzle.txt", fontSize, lockConfig.puzzleShape, false, lockConfig.puzzleColor, 100);
            photoView.setOnClickListener(this);
            previewView.setOnClickListener(this);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Trims the text and writes it back to lockConfig, reapplies the current color to the input
     * and the preview, and moves the cursor to the end.
     */
    private void refreshName() {
        nameInput.clearFocus();
        lockConfig.puzzleText = nameInput.getText().toString().trim();
        nameInput.setText(lockConfig.puzzleText);
        nameInput.setTextColor(lockConfig.puzzleColor);
        nameInput.setSelection(lockConfig.puzzleText.length());
        namePreview.setText(lockConfig.puzzleText);
        namePreview.setTextColor(lockConfig.puzzleColor);
    }
    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for every tap, before the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_lock:
                hideKeyboard();
                break;
            case R.id.myphoto:
            case R.id.myphoto_preview:
                LockerUtils.pickImage(this);
                break;
            case R.id.button_apply:
                // Updates only the preview text and the locker service; no puzzle value is stored
                // on this path.
                namePreview.setText(nameInput.getText().toString().trim());
                enableLockerService();
                break;
            case R.id.float_button_apply:
                saveBlurProgress();
                break;
        }
    }

    @Override
    protected void saveBlurProgress() {
        super.saveBlurProgress();
        Intent intent = new Intent(Constants.CHANGE_ACTION);
        sendBroadcast(intent);
        lockConfig.puzzleText = nameInput.getText().toString().trim();
        store.putInt("PUZZLE_COLOR", lockConfig.puzzleColor);
        store.putString("PUZZLE_TEXT", lockConfig.puzzleText);
        store.putInt("PUZZLE_FONT", lockConfig.puzzleFont);
        store.putInt("PUZZLE_SHAP", lockConfig.puzzleShape);
        store.putInt("PUZZLE_BACKGROUND_BLUR_PROGRESS", blurProgress);
        passwordStore.putInt("MAIN_SCREEN_STYLE", 3);
        try {
            LockerUtils.saveBitmapPng(LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()), previewView.getMaskBitmap());
        } catch (Exception | OutOfMemoryError e) {
        }
        if (!launchStyleVerify()) {
            finishWithResult();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.hideSoftInputFromWindow(lockRoot.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoView.recycleAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picked image's intent is redirected to the crop screen with style 9 and target
            // puzzle.jpg; the crop comes back as request 100.
            if (requestCode == 16 && data != null) {
                data.setClass(this, CropPictureActivity.class);
                data.putExtra("UNLOCK_STYLE", 9);
                data.putExtra("UNLOCK_BITMAP_PATH", "puzzle.jpg");
                startActivityForResult(data, 100);
            } else if (requestCode == 100) {
                onRightClick();
            } else if (requestCode == 1) {
                finishWithResult();
            }
        }
    }

    @Override
    public void setWordSize(int size) {
        // The value from the shape tab is stored as puzzleShape and redraws both shape views at
        // once.
        lockConfig.puzzleShape = size;
        photoView.updateShape(size);
        previewView.updateShape(size);
    }

    @Override
    public void setTextColor(int index) {
        // The index selects an entry of Constants.textColors and must be within that array;
        // refreshName then recolors both text views.
        int color = getResources().getColor(Constants.textColors[index]);
        lockConfig.puzzleColor = color;
        refreshName();
    }

    /**
     * These settings callbacks from the host interface have no effect for the puzzle style.
     */
    @Override
    public void openMiuiSettings(boolean will) {

    }

    @Override
    public void setShowBorder(boolean show) {

    }

    @Override
    public void setBorderAlpha(int alpha) {

    }

    @Override
    public void setShowAnimation(boolean show) {

    }

    @Override
    public void setSlideFontSize(float fontSize) {

    }

    @Override
    public void onFontSelected(int fontIndex) {
        applyFont(fontIndex);
    }

    /**
     * Index 0 means the default typeface (null); any other index loads its entry from
     * fontFilesWithDefault. The index is kept in lockConfig so that saveBlurProgress can store it
     * as PUZZLE_FONT.
     */
    public void applyFont(int fontIndex) {
        lockConfig.puzzleFont = fontIndex;
        if (fontIndex != 0) {
            Typeface face = Typeface.createFromAsset(getAssets(), Constants.fontFilesWithDefault[fontIndex]);
            nameInput.setTypeface(face);
            namePreview.setTypeface(face);
        } else {
            nameInput.setTypeface(null);
            namePreview.setTypeface(null);
        }
    }
}
