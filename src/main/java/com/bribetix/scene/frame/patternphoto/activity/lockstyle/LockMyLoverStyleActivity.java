/*
 * Edits the "my lover" lock screen style: a name text with its colour and font, plus two photo
 * slots and a border drawn by a pair of shape views, one at scale 0.8 and a full-size preview. The
 * overridden setters write straight into lockConfig and mirror each change on both shape views and
 * both text views. Tapping the left or right shape records which photo is being replaced; the
 * picker result then goes to the crop screen, and the crop result reloads that side. Apart from
 * the name-changed flag, settings reach the store only when float_button_apply runs
 * saveBlurProgress, which also saves the masks and then finishes or opens verification. Otherwise
 * the canceled result set in onCreate stands.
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

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.PictureStyleSettingFragment;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.FontPickerFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.NumberShapeFragment;
import com.bribetix.scene.frame.patternphoto.lockstyle.StyleHostActivity;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStyleLoverShapeView;

import java.util.ArrayList;

public class LockMyLoverStyleActivity extends StyleHostActivity implements FontPickerFragment.OnFontSelectedListener, LockStyleLoverShapeView.ShapeClickListener {

    private LockStyleLoverShapeView mainShapeView;
    private LockStyleLoverShapeView previewShapeView;
    private TextView previewText;
    private FontPickerFragment fontFragment;

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private RelativeLayout lockLayout;
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private EditText nameInput;

    private String photoPath;
    private boolean boySelected;
    /**
     * Fixed at 1 in this class; it is passed to both shape views and never changed here.
     */
    private int shapeType = 1;

    @Override
    protected void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.activity_lock_mylover_style);

        // Read before the fragments are built because the settings tab receives it as its starting
        // value.
        blurProgress = store.getInt("MYLOVER_BACKGROUND_BLUR_PROGRESS",0);

        setTranslucentStatusBar(false);

        fontFragment = FontPickerFragment.newInstance();
        fontFragment.setListener(this);

        // Each branch keeps one icon per fragment, in the same order as the fragments; the font
        // tab exists only for English locales, so adding a tab means adding its icon in both
        // branches.
        int[] icons;
        if(DeviceUtils.isEnglishLocale()) {
            fragments.add(fontFragment);
            icons = new int[]{
                    R.drawable.style_font_selector,
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }else{
            icons = new int[]{
                    R.drawable.style_color_selector,
                    R.drawable.style_setting_selector
            };
        }
        fragments.add(NumberShapeFragment.newInstance());
        fragments.add(PictureStyleSettingFragment.newInstance(false,lockConfig.myLoverShowBorder,lockConfig.myLoverBorderAlpha, 7,false, 1F,blurProgress));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),fragments,icons);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabPageIndicator)findViewById(R.id.indicator)).setViewPager(viewPager,2);
        lockLayout = (RelativeLayout)findViewById(R.id.layout_lock);
        // Tapping the background reaches onClick, which hides the keyboard.
        lockLayout.setOnClickListener(this);

        initNameInput();
        initShapeViews();

        // Backing out without applying leaves this canceled result, which carries the launching
        // intent.
        setResult(RESULT_CANCELED,getIntent());
    }

    private void initNameInput(){
        nameInput = (EditText)findViewById(R.id.mylover_text);
        previewText = (TextView)findViewById(R.id.mylover_text_preview);
        nameInput.setText(lockConfig.myLoverText);
        // This trims the initial text and writes it back into lockConfig.myLoverText before any
        // editing starts.
        updatePreviewText();

        // The saved font is applied only where the font tab is offered; elsewhere the views keep
        // their default typeface.
        if(DeviceUtils.isEnglishLocale())
            applyFont(store.getInt("MYLOVER_FONT", 0));

        // The watcher is added only while the flag is still false, and only after the initial
        // setText, so loading the saved name does not set the flag. Any later setText does set it,
        // including the one in updatePreviewText after a colour change.
        if(!store.getBoolean("LOVER_NAME_CHANGE", false))
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    store.putBoolean("LOVER_NAME_CHANGE", true);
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
            mainShapeView = (LockStyleLoverShapeView) findViewById(R.id.mylover);
            previewShapeView = (LockStyleLoverShapeView) findViewById(R.id.mylover_preview);
            // Both views load the same path asset and the current settings; only the scale
            // differs, 0.8 for the main view and 1 for the preview.
            mainShapeView.setup("path/shape_path.txt", 0.8F, shapeType, lockConfig.myLoverShowBorder, lockConfig.myLoverColor, lockConfig.myLoverBorderAlpha);
            previewShapeView.setup("path/shape_path.txt", 1F, shapeType, lockConfig.myLoverShowBorder, lockConfig.myLoverColor, lockConfig.myLoverBorderAlpha);

            mainShapeView.setOnShapeClickListener(this);
            previewShapeView.setOnShapeClickListener(this);
        } catch (Exception | OutOfMemoryError e) {
            // ignore failures, including OutOfMemoryError, while preparing the shapes
        }
    }

    private void updatePreviewText() {
        // Focus is cleared first, then the text is trimmed, stored in lockConfig and written back
        // with the cursor at its end, e.g. "  Anna " becomes "Anna" with the cursor at 4. The
        // input and the preview then take the same colour.
        nameInput.clearFocus();
        lockConfig.myLoverText = nameInput.getText().toString().trim();
        nameInput.setText(lockConfig.myLoverText);
        nameInput.setTextColor(lockConfig.myLoverColor);
        nameInput.setSelection(lockConfig.myLoverText.length());

        previewText.setText(lockConfig.myLoverText);
        previewText.setTextColor(lockConfig.myLoverColor);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids not listed below pass through untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_lock:
                hideKeyboard();
                break;
            case R.id.button_apply:
                // The preview shows the trimmed input even though lockConfig.myLoverText is not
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
        // Re-read and trimmed here because typing alone never updates lockConfig.myLoverText.
        lockConfig.myLoverText = nameInput.getText().toString().trim();
        store.putInt("MYLOVER_COLOR", lockConfig.myLoverColor);
        store.putString("MYLOVER_TEXT", lockConfig.myLoverText);
        store.putInt("MYLOVER_FONT", lockConfig.myLoverFont);
        store.putBoolean("MYLOVER_SHOW_BORDER", lockConfig.myLoverShowBorder);
        store.putInt("MYLOVER_BORDER_ALPH", lockConfig.myLoverBorderAlpha);
        store.putInt("MYLOVER_BACKGROUND_BLUR_PROGRESS",blurProgress);

        // Each style screen writes its own value here: 2 on this screen, 1 on the name screen.
        passwordStore.putInt("MAIN_SCREEN_STYLE", 2);
        try {
            // Because failures here are swallowed, the settings written above stay stored even
            // when saving the masks fails.
            previewShapeView.saveMasks();
        } catch (Exception | OutOfMemoryError e) {
            // ignore failures, including OutOfMemoryError, while saving the masks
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
        // The null checks cover initShapeViews failing before the views were assigned.
        if(mainShapeView != null){
            mainShapeView.recycleAll();
            mainShapeView = null;
        }
        if(previewShapeView != null){
            previewShapeView.recycleAll();
            previewShapeView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a canceled pick or crop, leaves the shapes unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picker's returned intent is reused for the crop screen so its data goes along,
        // together with the file name chosen in onLeftClick or onRightClick.
        if (requestCode == 16 && data != null) {
            data.setClass(this, CropPictureActivity.class);
            data.putExtra("UNLOCK_STYLE", 7);
            data.putExtra("UNLOCK_BITMAP_PATH", photoPath);
            startActivityForResult(data, 100);
        } else if (requestCode == 100) {
            // boySelected, set before the picker opened, decides which side reloads the cropped
            // photo.
            if(boySelected){
                mainShapeView.reloadBoy();
                previewShapeView.reloadBoy();
            }else {
                mainShapeView.reloadGirl();
                previewShapeView.reloadGirl();
            }
        } else if (requestCode == 1) {
            finishWithResult();
        }
    }

    /**
     * Does nothing on this screen; the name screen uses this callback for its shape.
     */
    @Override
    public void setWordSize(int progress) {

    }

    @Override
    public void setTextColor(int color) {
        // color is an index into Constants.textColors and is resolved to a colour value here;
        // updatePreviewText then reapplies it to both text views.
        int textColor = getResources().getColor(Constants.textColors[color]);
        lockConfig.myLoverColor = textColor;
        mainShapeView.setBorderColor(textColor);
        previewShapeView.setBorderColor(textColor);
        updatePreviewText();
    }

    @Override
    public void openMiuiSettings(boolean miuiLockerEnabled) {

    }

    @Override
    public void setShowBorder(boolean withBorder) {
        // Kept in lockConfig so saveBlurProgress persists it, and pushed to both views so the
        // preview matches the main view.
        lockConfig.myLoverShowBorder = withBorder;
        mainShapeView.setDrawBorder(withBorder);
        previewShapeView.setDrawBorder(withBorder);
    }

    @Override
    public void setBorderAlpha(int alpha) {
        // Same pattern as the border flag: lockConfig first, then both views.
        lockConfig.myLoverBorderAlpha = alpha;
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
    public void onLeftClick() {
        // Both fields must be set before the picker opens, because onActivityResult reads them
        // when the results come back.
        boySelected = true;
        photoPath = "myboy.jpg";
        LockerUtils.pickImage(this);
    }

    @Override
    public void onRightClick() {
        boySelected = false;
        photoPath = "mygirl.jpg";
        LockerUtils.pickImage(this);
    }

    @Override
    public void onFontSelected(int index) {
        applyFont(index);
    }

    public void applyFont(int index){
        lockConfig.myLoverFont = index;
        // Index 0 means the default typeface (null); any other index loads that asset from
        // Constants.fontFilesWithDefault. The index is recorded in lockConfig either way,
        // including the startup call with the stored value.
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
