/*
 * Edits and applies a large-picture lock style in which each numbered cell of the locker view
 * holds its own cropped picture. Tapping a cell stores its number as HIT_NUMBER and opens the
 * picker. The picked image goes to CropPictureActivity with a target file named from that number,
 * and the finished crop is loaded into locker. Style callbacks update lockConfig and locker, and
 * syncPreview then passes locker's maps to the preview view. Apply persists lockConfig on a worker
 * thread, regenerates masks when needed, and finishes on the UI thread unless launchPasswordVerify
 * keeps the screen open.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.PictureStyleSettingFragment;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStylePictureShapeView;

import java.io.File;
import java.util.ArrayList;

public class LockLPictureStyleActivity extends StyleHostActivity implements LockStylePictureShapeView.OnDigitListener {

    private static final String TAG = LockLPictureStyleActivity.class.getName();

    /**
     * The view that is edited and that reports cell taps; preview is filled from its maps.
     */
    private LockStylePictureShapeView locker;
    /**
     * Styled at a 0.8 factor and filled from locker's maps by syncPreview after each change.
     */
    private LockStylePictureShapeView preview;


    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;

    private Dialog progressDialog;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Handler handler = new Handler();
    /**
     * Set by changes to pictures, shape, colour, digits or border. Apply rebuilds the masks when
     * it is true or when lnin_mask_1.jpg is missing.
     */
    private boolean pictureChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_circle_style);
        setTranslucentStatusBar(true);

        //初始化Fragment
        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockStyleItemDrawables));
        fragments.add(NumberShapeFragment.newInstance());
        // The settings tab starts from the current lockConfig values. The 5 is the same value
        // locker is styled with and that apply stores as unlockStyle.
        fragments.add(PictureStyleSettingFragment.newInstance(
                lockConfig.largePictureShowDigit,
                lockConfig.largePictureShowBorder,
                lockConfig.largePictureBorderAlpha,
                5,
                lockConfig.largePictureShowAnimation,
                lockConfig.largePictureScale, 0));

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),fragments,
                new int[]{R.drawable.style_shape_selector,R.drawable.style_color_selector,R.drawable.style_setting_selector});
        pager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(pager,2);
        onLeftClick();
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(layout);
        refreshLockerService();
        // Defaults to RESULT_CANCELED; only the finishWithResult paths report success.
        setResult(RESULT_CANCELED, getIntent());
    }

    /**
     * Looks up both views before onRightClick styles them, so that call relies on this order.
     */
    private void onLeftClick() {
        locker = (LockStylePictureShapeView) findViewById(R.id.locker);
        preview = (LockStylePictureShapeView) findViewById(R.id.preview);
        onRightClick();
    }

    /**
     * locker gets the full applyStyle at 0.6, while preview gets applyStyleQuiet and then locker's
     * maps through syncPreview. Any exception or out-of-memory error is swallowed and leaves the
     * views unstyled.
     */
    private void onRightClick() {
        try {
            locker.applyStyle(5, 0.6F, lockConfig.largePictureStyleShape,
                    lockConfig.largePictureShowDigit, lockConfig.largePictureShowBorder, lockConfig.largePictureFontColor, lockConfig.largePictureBorderAlpha,
                    lockConfig.largePictureScale);
            locker.setOnLDigitListener(this);
            preview.applyStyleQuiet(5, 0.8F,
                    lockConfig.largePictureStyleShape, lockConfig.largePictureShowDigit, lockConfig.largePictureShowBorder, lockConfig.largePictureFontColor,
                    lockConfig.largePictureBorderAlpha, lockConfig.largePictureScale);
            syncPreview();
            preview.setOnLDigitListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
        }
    }

    /**
     * Called after every change to locker so that preview draws the same picture and mask maps; it
     * then marks preview prepared and invalidates it.
     */
    private void syncPreview() {
        preview.setmPMap(locker.getmPMap());
        preview.setmMaskPMap(locker.getmMaskPMap());
        preview.setmIsPrepare(true);
        preview.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // HIT_NUMBER, stored by onPictureHit, names the crop target. For example, a hit on "3"
            // gives lnin_3.jpg, and "0" is used when no number was stored.
            if ((requestCode == 16) && (resultCode== RESULT_OK) && (intent != null)) {
                intent.setClass(this, CropPictureActivity.class);
                intent.putExtra("UNLOCK_BITMAP_PATH", "lnin_" + store.getString("HIT_NUMBER", "0") + ".jpg");
                startActivityForResult(intent, 256);
            } else if ((requestCode == 256) && (resultCode== RESULT_OK)) {
                // The finished crop is reloaded into locker for the same cell number, then
                // mirrored to preview.
                pictureChanged = true;
                this.locker.refreshPicture(store.getString("HIT_NUMBER", "0"));
                syncPreview();
            } else if ((requestCode == 1) && (resultCode== RESULT_OK)) {
                finishWithResult();
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onClick(View view) {

        // The superclass handles its own ids first; the two apply buttons are handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.button_apply:
                enableLockerService();
                break;
            case R.id.float_button_apply:
                saveBlurProgress();
                break;
        }
    }


    @Override
    protected void saveBlurProgress() {
        // The dialog is shown on the UI thread before the worker starts. The preference writes and
        // the mask rebuild run off the UI thread, and each exit posts the dismissal back through
        // handler.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    store.setBoolean("SET_MAIN_SCREEN_STYLE_FIRST_TIME", false);
                    lockConfig.unlockStyle = 5;
                    lockConfig.unlockPasswordStyle = 1;
                    // unlockStyle goes to passwordStore under UNLOCK_STYLE, while the
                    // large-picture style values go to store.
                    passwordStore.putInt("UNLOCK_STYLE", lockConfig.unlockStyle);
                    store.setInt("LPICTURE_FONT_COLOR", lockConfig.largePictureFontColor);
                    store.setBoolean("LPICTURE_SHOW_DIGIT", lockConfig.largePictureShowDigit);
                    store.setBoolean("LPICTURE_SHOW_BORDER", lockConfig.largePictureShowBorder);
                    store.setInt("LPICTURE_STYLE_SHAPE", lockConfig.largePictureStyleShape);
                    store.setInt("LPICTURE_BORDER_ALPH", lockConfig.largePictureBorderAlpha);
                    store.setBoolean("LPICTURE_SHOW_ANIMATION", lockConfig.largePictureShowAnimation);
                    store.setFloat("LPICTURE_PICTURE_SCALE", lockConfig.largePictureScale);
                    // The first mask file serves as a presence check: updateMasks runs only when
                    // something changed or the file does not exist yet.
                    File file = new File(LockerUtils.getDataFilePath(getApplicationContext(),
                            "lnin_mask_1.jpg"));
                    if ((pictureChanged) || (!file.exists()))
                        locker.updateMasks();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null dialog means onDestroy dismissed and cleared it while apply
                            // was running.
                            if (progressDialog == null) {
                                return;
                            }
                            progressDialog.dismiss();
                            // When launchPasswordVerify() is true the screen stays open and
                            // pictureChanged is cleared, so the next apply skips the mask rebuild
                            // unless something changes again.
                            if (!launchPasswordVerify()) {
                                finishWithResult();
                            } else {
                                pictureChanged = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure only the dialog closes; the screen stays open, so apply can be
                    // retried.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Releases both views' bitmaps. The dialog is nulled only if it was still showing, which the
     * posted apply callback checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locker != null) {
            locker.releaseAll();
            locker = null;
        }
        if (preview != null) {
            preview.releaseAll();
            preview = null;
        }
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Each style setter here takes effect at once, with no picture-added gate. It updates
     * lockConfig, changes locker, mirrors the result to preview and sets pictureChanged.
     */
    @Override
    public void setWordSize(int shape) {
        pictureChanged = true;
        lockConfig.largePictureStyleShape = shape;
        this.locker.refreshShape(shape);
        syncPreview();
    }

    @Override
    public void setTextColor(int color) {
        pictureChanged = true;
        // color arrives as an index into Constants.textColors and is stored as the resolved colour
        // int.
        color = getResources().getColor(Constants.textColors[color]);
        lockConfig.largePictureFontColor = color;
        this.locker.setColorAndRefresh(color);
        syncPreview();
    }

    @Override
    public void openMiuiSettings(boolean showDigit) {
        pictureChanged = true;
        lockConfig.largePictureShowDigit = showDigit;
        locker.setShowText(showDigit);
        syncPreview();
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        pictureChanged = true;
        lockConfig.largePictureShowBorder = showBorder;
        locker.setShowBorder(showBorder);
        syncPreview();
    }

    @Override
    public void setBorderAlpha(int alpha) {
        pictureChanged = true;
        lockConfig.largePictureBorderAlpha = alpha;
        this.locker.setBorderAlph(alpha);
        syncPreview();
    }

    /**
     * Only recorded in the config, without setting pictureChanged, so on its own it does not force
     * a mask rebuild.
     */
    @Override
    public void setShowAnimation(boolean showAnimation) {
        lockConfig.largePictureShowAnimation = showAnimation;
    }

    /**
     * Null or empty numbers are ignored. Otherwise both views' selection is cleared and
     * pictureChanged is set before the picker opens, so even a cancelled pick makes the next apply
     * rebuild masks; the number is stored for onActivityResult.
     */
    @Override
    public void onPictureHit(String number) {
        if (!TextUtils.isEmpty(number)) {
            pictureChanged = true;
            locker.clearSelection();
            preview.clearSelection();
            store.setString("HIT_NUMBER", number);
            LockerUtils.pickImage(this);
        }
    }

    /**
     * The scale is pushed to both views directly instead of through syncPreview, and
     * pictureChanged is left unchanged.
     */
    @Override
    public void setSlideFontSize(float scale)
    {
        lockConfig.largePictureScale = scale;
        locker.setScale(scale);
        preview.setScale(scale);
    }
}
