/*
 * Edits the "my name" lock screen style: a name text with colour and font, and one photo shown in
 * a chosen shape with an optional border. The photo appears in a smaller main view (0.8 of
 * myname_size) and a full-size preview. The overridden setters write into lockConfig and mirror
 * each change on both views, and setWordSize carries the shape index. Tapping either shape view
 * opens the picker; its result goes to the crop screen, and the crop result re-runs initShapeViews
 * to load the new photo. float_button_apply runs saveBlurProgress, which persists the settings and
 * the preview mask, then finishes or opens verification; otherwise the canceled result set in
 * onCreate stands.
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
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.FontPickerFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.NumberShapeFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.PictureStyleShapeFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.StyleHostActivity;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStyleShapeView;

import java.util.ArrayList;

public class LockMyNameStyleActivity extends StyleHostActivity implements FontPickerFragment.OnFontSelectedListener {

    private LockStyleShapeView mainShapeView;
    private LockStyleShapeView previewShapeView;

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private RelativeLayout lockLayout;
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private EditText nameInput;
    private TextView previewText;
    private FontPickerFragment fontFragment;

    @Override
    protected void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.activity_lock_myname_style);

        // Read before the fragments are built because the settings tab receives it as its starting
        // value.
        blurProgress = store.getInt("MYNAME_BACKGROUND_BLUR_PROGRESS",0);

        setTranslucentStatusBar(false);

        fontFragment = FontPickerFragment.newInstance();
        fontFragment.setListener(this);

        int[] icons;
        // Icons pair with fragments in order, one each; English locales add the font tab for four
        // tabs, and other locales get three.
        if(DeviceUtils.isEnglishLocale()) {
            fragments.add(fontFragment);
            icons = new int[]{
                    R.drawable.style_font_selector,
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector

            };
        }else{
            icons = new int[]{
                    R.drawable.style_shape_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }
        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockStyleItemDrawables));
        fragments.add(NumberShapeFragment.newInstance());
        fragments.add(PictureStyleSettingFragment.newInstance(false,lockConfig.myNameShowBorder,lockConfig.myNameBorderAlpha, 6,false,1F,blurProgress));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),fragments,icons);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabPageIndicator)findViewById(R.id.indicator)).setViewPager(viewPager,2);
        lockLayout = (RelativeLayout)findViewById(R.id.layout_lock);
        lockLayout.setOnClickListener(this);

        initNameInput();
        initShapeViews();

        setResult(RESULT_CANCELED,getIntent());
    }

    private void initNameInput(){
        nameInput = (EditText)findViewById(R.id.mytext);
        previewText = (TextView)findViewById(R.id.mytext_preview);
        nameInput.setText(lockConfig.myNameText);

        // Applied only where the font tab exists. applyFont only sets typefaces and the font
        // index, so running it before updatePreviewText does not matter.
        if(DeviceUtils.isEnglishLocale())
            applyFont(store.getInt("MYNAME_FONT", 0));

        // Trims the loaded text and writes it back into lockConfig.myNameText before the watcher
        // is attached, so this setText does not mark the name as changed.
        updatePreviewText();
        // The watcher is added only while the flag is false; later setText calls, such as the one
        // in updatePreviewText after a colour change, also set the flag.
        if(!store.getBoolean("MY_NAME_CHANGE", false))
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    store.putBoolean("MY_NAME_CHANGE", true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
    }

    private void initShapeViews() {
        try {
            LinearLayout layoutLocker = (LinearLayout) findViewById(R.id.layout_locker);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutLocker.getLayoutParams();
            // The locker area takes 40% of the screen height, e.g. 768 px on a 1920 px screen.
            layoutParams.height = (int) (config.screenHeight * 0.4F);
            layoutLocker.setLayoutParams(layoutParams);
            mainShapeView = (LockStyleShapeView) findViewById(R.id.myphoto);
            previewShapeView = (LockStyleShapeView) findViewById(R.id.myphoto_preview);
            // The photo path is fetched again on every call, which is how a freshly cropped photo
            // reaches the views after request 100.
            String myPhoto = LockerUtils.getMyPhotoPath(LockerApplication.getInstance());
            // The main view uses 80% of this dimension, e.g. 240 px for 300 px, and the preview
            // uses it in full.
            int size = getResources().getDimensionPixelSize(R.dimen.myname_size);
            mainShapeView.configure(myPhoto, "path/shape_path.txt", (int) (size * 0.8F), lockConfig.myNameShape, lockConfig.myNameShowBorder, lockConfig.myNameColor, lockConfig.myNameBorderAlpha);
            previewShapeView.configure(myPhoto, "path/shape_path.txt", size, lockConfig.myNameShape, lockConfig.myNameShowBorder, lockConfig.myNameColor, lockConfig.myNameBorderAlpha);
            // Clicks on either view reach onClick, which opens the picker.
            mainShapeView.setOnClickListener(this);
            previewShapeView.setOnClickListener(this);
        } catch (Exception | OutOfMemoryError e) {
            // ignore failures, including OutOfMemoryError, while preparing the shapes
        }
    }

    private void updatePreviewText() {
        // Focus is cleared, then the text is trimmed into lockConfig.myNameText and written back
        // with the cursor at the end ("  Sam " becomes "Sam", cursor at 3). Both text views then
        // take the current colour.
        nameInput.clearFocus();
        lockConfig.myNameText = nameInput.getText().toString().trim();
        nameInput.setText(lockConfig.myNameText);
        nameInput.setTextColor(lockConfig.myNameColor);
        nameInput.setSelection(lockConfig.myNameText.length());

        previewText.setText(lockConfig.myNameText);
        previewText.setTextColor(lockConfig.myNameColor);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_lock:
                hideKeyboard();
                break;
            // Either view starts the photo replacement, and the chosen image comes back through
            // onActivityResult.
            case R.id.myphoto:
            case R.id.myphoto_preview:
                LockerUtils.pickImage(this);
                break;
            case R.id.button_apply:
                // The preview shows the trimmed input even though lockConfig.myNameText is not
                // updated here.
                previewText.setText(nameInput.getText().toString().trim());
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
        sendBroadcast(new Intent(Constants.CHANGE_ACTION));
        // Re-read here because typing alone never updates lockConfig.myNameText.
        lockConfig.myNameText = nameInput.getText().toString().trim();
        store.putInt("MYNAME_COLOR", lockConfig.myNameColor);
        store.putString("MYNAME_TEXT", lockConfig.myNameText);
        store.putInt("MYNAME_FONT", lockConfig.myNameFont);
        store.putBoolean("MYNAME_SHOW_BORDER", lockConfig.myNameShowBorder);
        store.putInt("MYNAME_SHAP", lockConfig.myNameShape);
        store.putInt("MYNAME_BORDER_ALPH", lockConfig.myNameBorderAlpha);
        store.putInt("MYNAME_BACKGROUND_BLUR_PROGRESS", blurProgress);
        // This screen writes 1 here; the lover screen writes 2.
        passwordStore.putInt("MAIN_SCREEN_STYLE", 1);
        try {
            // The preview's mask bitmap goes through saveBitmapPng into the data file named
            // myphoto_mask.jpg. If this fails, the settings written above stay saved.
            LockerUtils.saveBitmapPng(LockerUtils.getDataFilePath(this, "myphoto_mask.jpg"), previewShapeView.getMaskBitmap());
        } catch (Exception | OutOfMemoryError e) {
            // ignore failures, including OutOfMemoryError, while saving the mask
        }
        // While a verify screen is open the activity stays, and its result (request 1) finishes it.
        if (!launchStyleVerify()) {
            finishWithResult();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(lockLayout.getWindowToken(), 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mainShapeView.recycleAll();
        previewShapeView.recycleAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks or crops are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picker's intent goes on to the crop screen with UNLOCK_STYLE 6 and the fixed file
        // name myphoto.jpg, and comes back as request 100.
        if (requestCode == 16 && data != null) {
            data.setClass(this, CropPictureActivity.class);
            data.putExtra("UNLOCK_STYLE", 6);
            data.putExtra("UNLOCK_BITMAP_PATH", "myphoto.jpg");
            startActivityForResult(data, 100);
        } else if (requestCode == 100) {
            // Rebuilding re-reads the photo path, resets the locker height and reconfigures both
            // views from lockConfig.
            initShapeViews();
        } else if (requestCode == 1) {
            finishWithResult();
        }
    }

    @Override
    public void setWordSize(int progress) {
        // On this screen the progress value is the shape index: it is kept in lockConfig, saved
        // under MYNAME_SHAP and pushed to both views.
        lockConfig.myNameShape = progress;
        mainShapeView.updateShape(progress);
        previewShapeView.updateShape(progress);
    }

    @Override
    public void setTextColor(int color) {
        // color indexes Constants.textColors; the resolved value colours both borders and, through
        // updatePreviewText, both text views.
        int textColor = getResources().getColor(Constants.textColors[color]);
        lockConfig.myNameColor = textColor;
        mainShapeView.setBorderColor(textColor);
        previewShapeView.setBorderColor(textColor);
        updatePreviewText();
    }

    @Override
    public void openMiuiSettings(boolean miuiLockerEnabled) {

    }

    @Override
    public void setShowBorder(boolean withBorder) {
        // Kept in lockConfig for saving and pushed to both views so they stay alike.
        lockConfig.myNameShowBorder = withBorder;
        mainShapeView.setShowBorder(withBorder);
        previewShapeView.setShowBorder(withBorder);
    }

    @Override
    public void setBorderAlpha(int alpha) {
        // Same pattern as the border flag: lockConfig first, then both views.
        lockConfig.myNameBorderAlpha = alpha;
        mainShapeView.setBorderAlph(alpha);
        previewShapeView.setBorderAlph(alpha);
    }

    @Override
    public void setShowAnimation(boolean animationEnabled) {

    }

    @Override
    public void setSlideFontSize(float fontSize) {

    }

    @Override
    public void onFontSelected(int index) {
        applyFont(index);
    }

    public void applyFont(int index){
        lockConfig.myNameFont = index;
        // 0 selects the default typeface, and any other index loads
        // Constants.fontFilesWithDefault[index] from assets. lockConfig.myNameFont records the
        // index either way.
        if (index != 0) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), Constants.fontFilesWithDefault[index]);
            nameInput.setTypeface(typeface);
            previewText.setTypeface(typeface);
        } else {
            nameInput.setTypeface(null);
            previewText.setTypeface(null);
        }
    }
}
