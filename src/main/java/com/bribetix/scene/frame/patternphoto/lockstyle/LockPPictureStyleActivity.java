/*
 * Lets the user build a picture-digit lock style with a full-size locker view and a smaller
 * preview, both LockStylePictureShapeView, styled from the inherited lockConfig. Each setter
 * called by the three pager fragments updates lockConfig and the locker view, then copies the
 * locker's picture and mask maps into the preview. Tapping a digit stores it as HIT_NUMBER and
 * starts an image pick; the picked image is cropped under request 256 and then loaded into that
 * digit. Saving copies lockConfig into the inherited store on a worker thread, rebuilds the masks
 * when needed and then goes through the password check.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.app.Activity;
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

public class LockPPictureStyleActivity extends StyleHostActivity implements LockStylePictureShapeView.OnDigitListener {
    private static final String TAG = LockPPictureStyleActivity.class.getName();

    private LockStylePictureShapeView lockerView;
    private LockStylePictureShapeView previewView;

    private ViewPager pager;
    private PhotoPagerAdapter pagerAdapter;
    private Handler handler = new Handler();
    private Dialog loadingDialog;
    /**
     * Set by any edit that changes how the pictures are drawn. saveBlurProgress rebuilds the masks
     * only when this is true or the first mask file is missing.
     */
    private boolean styleChanged = false;

    private TabPageIndicator indicator;
    /**
     * Three pages in a fixed order, shape, colour and picture settings, matched by position to the
     * three tab icons.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_p_picture_style);
        setTranslucentStatusBar(true);

        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockStyleItemDrawables));
        fragments.add(NumberShapeFragment.newInstance());
        // The settings page starts from the current lockConfig border, alpha, animation and scale
        // values, so its controls match what is shown.
        fragments.add(PictureStyleSettingFragment.newInstance(false,
                lockConfig.pPictureShowBorder,
                lockConfig.pPictureBorderAlpha,
                4,
                lockConfig.pPictureShowAnimation,
                lockConfig.pPictureScale,
                0));

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{
                        R.drawable.style_shape_selector,
                        R.drawable.style_color_selector,
                        R.drawable.style_setting_selector
                });

        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager, 2);

        // Must run before refreshPreview or any setter, because it is what looks up lockerView and
        // previewView.
        onLeftClick();
        View view = LayoutInflater.from(LockPPictureStyleActivity.this).inflate(R.layout.layout_loading_large, null);

        loadingDialog = new Dialog(LockPPictureStyleActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(view);
        refreshLockerService();
        // Leaving the screen without saving reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Any exception in the chain is swallowed and the
        // screen is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // A picked image is redirected to cropping with the output name
                // ppin_<HIT_NUMBER>.jpg, so digit "7" gives ppin_7.jpg; the crop comes back as
                // request 256.
                if (requestCode == 16 && null != data) {
                    data.setClass(this, CropPictureActivity.class);
                    data.putExtra("UNLOCK_BITMAP_PATH", "ppin_"
                            + store.getString("HIT_NUMBER", "0") + ".jpg");
                    startActivityForResult(data, 256);
                } else if (requestCode == 256) {
                    styleChanged = true;
                    lockerView.refreshPicture(store.getString("HIT_NUMBER", "0"));
                    refreshPreview();
                } else if (requestCode == 1) {
                    finishWithResult();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The superclass handling runs first, then the two apply buttons: one enables the locker
        // service and the other saves the style.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_apply: {
                enableLockerService();
                break;
            }
            case R.id.float_button_apply: {
                saveBlurProgress();
                break;
            }
        }
    }

    @Override
    protected void saveBlurProgress() {
        // The dialog is shown on the UI thread before the worker starts, and each exit path below
        // dismisses it through the handler.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The preference keys mirror the lockConfig fields one to one. unlockStyle 4
                    // and unlockPasswordStyle 2 are set on the config only and are not written to
                    // the store here.
                    store.setBoolean("SET_MAIN_SCREEN_STYLE_FIRST_TIME", false);
                    lockConfig.unlockStyle = 4;
                    lockConfig.unlockPasswordStyle = 2;
                    store.setInt("PPICTURE_BORDER_COLOR", lockConfig.pPictureBorderColor);
                    store.setBoolean("PPICTURE_SHOW_BORDER", lockConfig.pPictureShowBorder);
                    store.setInt("PPICTURE_STYLE_SHAPE", lockConfig.pPictureStyleShape);
                    store.setInt("PPICTURE_BORDER_ALPH", lockConfig.pPictureBorderAlpha);
                    store.setBoolean("PPICTURE_SHOW_ANIMATION", lockConfig.pPictureShowAnimation);
                    store.setFloat("PPICTURE_PICTURE_SCALE", lockConfig.pPictureScale);

                    File targetFile = new File(LockerUtils.getDataFilePath(getApplicationContext(), "ppin_mask_1.jpg"));
                    // Mask rebuilding is skipped when nothing changed and ppin_mask_1.jpg already
                    // exists in the app data path.
                    if (styleChanged || !targetFile.exists()) {
                        lockerView.updateMasks();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy nulls the dialog if it was still showing, so a save that
                            // finishes after the activity is gone stops here.
                            if (loadingDialog == null) {
                                return;
                            }
                            loadingDialog.dismiss();
                            // When launchPasswordVerify returns false, the activity finishes
                            // directly through finishWithResult.
                            if (!launchPasswordVerify()) {
                                finishWithResult();
                            }
                        }
                    });
                } catch (Exception ignored) {
                    // On failure only the dialog is dismissed; the activity stays open and the
                    // config fields already set stay as they are.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each view's releaseAll is called once here, and then the field is nulled.
        if (lockerView != null) {
            lockerView.releaseAll();
            lockerView = null;
        }

        if (previewView != null) {
            previewView.releaseAll();
            previewView = null;
        }

        // The dialog is nulled only when it was still showing; the posted save callback checks for
        // that null.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Binds the two views, then styles them through onRightClick.
     */
    private void onLeftClick() {
        previewView = (LockStylePictureShapeView) findViewById(R.id.preview);
        lockerView = (LockStylePictureShapeView) findViewById(R.id.locker);
        onRightClick();
    }

    private void onRightClick() {
        // Exceptions and OutOfMemoryError are swallowed, so a failed load leaves the views partly
        // styled instead of crashing the screen.
        try {
            // The locker is built at scale 0.5 and reports digit hits to this activity. The
            // preview uses 0.7 through applyStyleQuiet and then takes the locker's maps in
            // refreshPreview.
            lockerView.applyStyle(4, 0.5f,
                    lockConfig.pPictureStyleShape,
                    false,
                    lockConfig.pPictureShowBorder,
                    lockConfig.pPictureBorderColor,
                    lockConfig.pPictureBorderAlpha,
                    lockConfig.pPictureScale);
            lockerView.setOnLDigitListener(this);

            previewView.applyStyleQuiet(4, 0.7f,
                    lockConfig.pPictureStyleShape,
                    false,
                    lockConfig.pPictureShowBorder,
                    lockConfig.pPictureBorderColor,
                    lockConfig.pPictureBorderAlpha,
                    lockConfig.pPictureScale);
            refreshPreview();
            previewView.setOnLDigitListener(this);
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }

    /**
     * Hands the locker's picture and mask maps to the preview and marks the preview prepared, so
     * it draws the locker's current state. Each setter that changes the locker calls this
     * afterwards.
     */
    private void refreshPreview() {
        previewView.setmPMap(lockerView.getmPMap());
        previewView.setmMaskPMap(lockerView.getmMaskPMap());
        previewView.setmIsPrepare(true);
        previewView.invalidate();
    }

    @Override
    public void setWordSize(int style) {
        // Each setter that changes the look follows the same order: set styleChanged, write
        // lockConfig, update the locker, then mirror it into the preview.
        styleChanged = true;

        lockConfig.pPictureStyleShape = style;
        lockerView.refreshShape(style);
        refreshPreview();
    }

    @Override
    public void setTextColor(int colorIndex) {
        styleChanged = true;

        // Resolves Constants.textColors[colorIndex] to the ARGB colour used for the picture
        // border.
        int color = getResources().getColor(Constants.textColors[colorIndex]);
        lockConfig.pPictureBorderColor = color;
        lockerView.setColorAndRefresh(color);
        refreshPreview();
    }

    @Override
    public void setShowBorder(boolean isShowBorder) {
        styleChanged = true;

        lockConfig.pPictureShowBorder = isShowBorder;
        lockerView.setShowBorder(isShowBorder);
        refreshPreview();
    }

    @Override
    public void setBorderAlpha(int alpha) {
        styleChanged = true;

        lockConfig.pPictureBorderAlpha = alpha;
        lockerView.setBorderAlph(lockConfig.pPictureBorderAlpha);
        refreshPreview();
    }

    @Override
    public void setShowAnimation(boolean isShowAnimation) {
        // Only recorded in lockConfig; it changes neither view nor styleChanged, and
        // saveBlurProgress stores it.
        lockConfig.pPictureShowAnimation = isShowAnimation;
    }

    @Override
    public void openMiuiSettings(boolean check) {
    }

    @Override
    public void setSlideFontSize(float fontsize) {
        // The scale is pushed to both views directly, so no refreshPreview is needed, and
        // styleChanged is not set.
        lockConfig.pPictureScale = fontsize;
        lockerView.setScale(fontsize);
        previewView.setScale(fontsize);
    }

    @Override
    public void onPictureHit(String digit) {
        // An empty digit is ignored. Otherwise both selections are cleared and an image picker is
        // opened. The digit is saved as HIT_NUMBER, which onActivityResult later uses to name the
        // crop file and to reload that digit's picture.
        if (!TextUtils.isEmpty(digit)) {
            styleChanged = true;
            lockerView.clearSelection();
            previewView.clearSelection();
            store.setString("HIT_NUMBER", digit);
            LockerUtils.pickImage(this);
        }
    }
}
