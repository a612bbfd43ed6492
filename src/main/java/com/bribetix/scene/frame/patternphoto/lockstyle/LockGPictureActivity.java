/*
 * Edits and applies a grid-picture lock style. The user picks one picture, which the preview shows
 * split into a shaped grid, and tunes shape, font colour, digits, border and scale through the
 * style callbacks. Each callback writes into the shared LockStyleConfig instance and sets
 * pictureChanged. Apply copies those values into preferences, then on a worker thread rebuilds the
 * mask bitmaps only when pictureChanged is set or the first mask file is missing. Picking and
 * cropping return through onActivityResult, and the first finished crop sets pictureAdded, which
 * gates apply and the style callbacks. A successful apply opens the passcode screen when the
 * stored past passcode style is 0.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.custom.CropGridPictureActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStyleGPictureShapeView;

import java.io.File;
import java.util.ArrayList;

public class LockGPictureActivity extends StyleHostActivity implements View.OnClickListener {

    private LockStyleGPictureShapeView preview;
    private ViewPager pager;
    private ImageView addImage;
    private PhotoPagerAdapter pagerAdapter;
    private BasedPreferences preferences;
    /**
     * Persisted as GRID_PICTURE_ADDED; until it is true the apply button and the grid-changing
     * callbacks do nothing.
     */
    private boolean pictureAdded = false;
    /**
     * Set by every change that alters the rendered grid; when it is true apply regenerates the
     * masks instead of reusing an existing mask file.
     */
    private boolean pictureChanged = false;
    private LockStyleConfig styleConfig;
    private Dialog progressDialog;
    private RelativeLayout coverLayout;
    /**
     * Created with the activity, so runnables posted from the apply worker thread run on the UI
     * thread, where the dialog may be touched.
     */
    private Handler handler = new Handler();
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_g_picture_style);

        // The setters change this object and apply reads it back, so edits exist only in memory
        // until apply writes them to preferences.
        styleConfig = LockStyleConfig.getInstance(getApplicationContext());
        preferences = new BasedPreferences(LockerApplication.getInstance());

        //初始化Fragment
        int[] draws = {R.drawable.style_color_selector};
        fragments.add(NumberShapeFragment.newInstance());
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),fragments,draws);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(pager, 2);
        preview = (LockStyleGPictureShapeView) findViewById(R.id.preview);
        preview.setOnClickListener(this);

        coverLayout = (RelativeLayout) findViewById(R.id.plugin_cover_bg);
        coverLayout.setOnClickListener(this);
        Button setBtn = (Button) findViewById(R.id.button_apply);
        setBtn.setOnClickListener(this);

        addImage = (ImageView) findViewById(R.id.image_add);
        // With a saved picture, the add placeholder is hidden and the preview is configured from
        // the config; otherwise the preview is configured through configureBitmaps and the
        // placeholder is laid over it.
        pictureAdded = preferences.getBoolean("GRID_PICTURE_ADDED", false);
        if (pictureAdded) {
            onLeftClick();
            onRightClick();
        } else
            setupAddImage();

        View layout = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        progressDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(layout);
        // Defaults to RESULT_CANCELED, so leaving with back reports a cancel; only a finished
        // apply or a confirmed passcode turns it into RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    /**
     * Hides the add-picture placeholder once a picture exists.
     */
    private void onLeftClick() {
        if (addImage != null)
            addImage.setVisibility(View.GONE);
    }

    /**
     * Configures the preview from the config at a 0.6 factor and registers the click again so that
     * tapping it picks a new picture. Any exception or out-of-memory error is swallowed and leaves
     * the preview unconfigured.
     */
    private void onRightClick() {
        try {
            preview.configure(0.6F, styleConfig.gridStyleShape, styleConfig.gridShowDigit, styleConfig.gridShowBorder, styleConfig.gridFontColor, styleConfig.gridBorderAlpha,
                    styleConfig.gridPictureScale);
            preview.setOnClickListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
        }
    }

    /**
     * Configures the preview through configureBitmaps, then sizes the add placeholder to the
     * preview's reported width and height and centres it, so it covers the preview and taps on it
     * start the picker.
     */
    private void setupAddImage() {
        try {
            preview.configureBitmaps(0.6F, styleConfig.gridStyleShape, styleConfig.gridShowDigit, styleConfig.gridShowBorder,
                    styleConfig.gridFontColor, styleConfig.gridBorderAlpha, styleConfig.gridPictureScale);
            preview.invalidate();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = preview.getViewHeight();
            layoutParams.width = preview.getmViewWidth();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addImage.setLayoutParams(layoutParams);
            addImage.setImageResource(R.drawable.grid_add);
            addImage.setOnClickListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
        }
    }


    private void prepareApply() {
    }

    @Override
    public void onClick(View view) {
        // Tapping the placeholder or the preview starts picking a picture; the result arrives in
        // onActivityResult.
        switch (view.getId()) {
            case R.id.image_add:
            case R.id.preview:
                LockerUtils.pickImage(this);
                break;

            //设置
            case R.id.button_apply:
                prepareApply();
                // The dialog is shown before the worker starts, and every worker exit dismisses it
                // on the UI thread.
                if (pictureAdded) {
                    progressDialog.show();
                    // These are the values the passcode check below compares: unlockPasswordStyle
                    // 1 against the stored UNLOCK_PASSWORD_STYLE_PAST.
                    styleConfig.unlockStyle = 11;
                    styleConfig.unlockPasswordStyle = 1;
                    // These writes happen before the worker starts, and nothing rolls them back if
                    // mask generation fails.
                    preferences.setInt("GRID_FONT_COLOR", styleConfig.gridFontColor);
                    preferences.setBoolean("GRID_SHOW_BORDER", styleConfig.gridShowBorder);
                    preferences.setBoolean("GRID_SHOW_DIGIT", styleConfig.gridShowDigit);
                    preferences.setInt("GRIDSTYLE_SHAPE", styleConfig.gridStyleShape);
                    preferences.setInt("GRID_BORDER_ALPH", styleConfig.gridBorderAlpha);
                    preferences.setBoolean("GRID_SHOW_ANIMATION", styleConfig.gridShowAnimation);
                    preferences.setFloat("GRID_PICTURE_SCALE", styleConfig.gridPictureScale);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Mask "0" serves as a presence check. The masks are regenerated
                                // through saveMaskBitmaps only when something changed or that file
                                // does not exist yet.
                                File file = new File(LockerUtils.getGpInMaskPath(getApplicationContext(),
                                        String.valueOf(0)));
                                if ((pictureChanged) || (!file.exists()))
                                    preview.saveMaskBitmaps();
                                // Runs on the UI thread. A null dialog means onDestroy ran while
                                // it was showing, so nothing more is done.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog == null)
                                            return;
                                        progressDialog.dismiss();
                                        setResult(Activity.RESULT_OK, getIntent());
                                        finish();
                                        // Opens passcode setup only on a first switch to password
                                        // style 1. For example, a past value of 0 with a current
                                        // value of 1 launches it, while a past value of 1 (which
                                        // the passcode screen stores when a code is saved) skips
                                        // it.
                                        if ((styleConfig.unlockPasswordStyle
                                                != preferences.getInt("UNLOCK_PASSWORD_STYLE_PAST", 0)) && (preferences.getInt(
                                                "UNLOCK_PASSWORD_STYLE_PAST", 0) == 0) && (styleConfig.unlockPasswordStyle
                                                == 1)) {
                                            Intent intent = new Intent(LockGPictureActivity.this,
                                                    LockGPicturePasswordActivity.class);
                                            // false for verify_password is the value that makes
                                            // LockGPicturePasswordActivity run its set-and-confirm
                                            // flow instead of checking an existing code.
                                            preferences.setBoolean("verify_password", false);
                                            preferences.setBoolean("app_verify_password", true);
                                            startActivityForResult(intent, 3);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // On failure only the dialog is dismissed; the screen stays open
                                // with a cancelled result, so apply can be retried.
                                dismissProgressLater();
                            } catch (OutOfMemoryError error) {
                                dismissProgressLater();
                            }
                        }
                    }).start();
                }
                break;

            // Tapping the cover background hides the soft keyboard, using the cover's window
            // token.
            case R.id.plugin_cover_bg:
                hideKeyboard();
                break;
        }

    }

    /**
     * Called from the worker thread, so the dismissal is posted to the UI thread. The null check
     * covers a dialog that onDestroy has already cleared.
     */
    private void dismissProgressLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null)
            keyboard.hideSoftInputFromWindow(coverLayout.getWindowToken(), 0);
    }

    /**
     * Releases the preview bitmaps and drops the view. The dialog is nulled only if it was still
     * showing, which is the signal the posted apply callback checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            preview.releaseBitmaps();
            preview = null;
        }
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only RESULT_OK is handled; other results are ignored. Code 16 is a picked image, re-sent
     * with the same data to CropGridPictureActivity as 256. Code 256 is a finished crop, and 3 is
     * the passcode screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if ((requestCode == 16) && (data != null)) {
                    data.setClass(this, CropGridPictureActivity.class);
                    startActivityForResult(data, 256);
                } else if (requestCode == 256) {
                    // The first crop persists GRID_PICTURE_ADDED and hides the placeholder, which
                    // enables the style callbacks; later crops only count as a change.
                    if (!pictureAdded) {
                        pictureAdded = true;
                        preferences.setBoolean("GRID_PICTURE_ADDED", true);
                        onLeftClick();
                        preview.setOnClickListener(this);
                    }
                    pictureChanged = true;
                    // Reloads the cropped picture into the preview. pictureChanged makes the next
                    // apply regenerate the masks.
                    preview.refreshNormalBitmaps();
                    refreshPreview();
                } else if (requestCode == 3) {
                    finishWithResult();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the preview's own picture and mask maps back on it, marks it prepared and invalidates
     * it, so it redraws after its setters have run.
     */
    private void refreshPreview() {
        preview.setmPMap(preview.getmPMap());
        preview.setmMaskPMap(preview.getmMaskPMap());
        preview.setmIsPrepare(true);
        preview.invalidate();
    }

    /**
     * Reached when the passcode screen returns RESULT_OK for request 3.
     */
    @Override
    protected void finishWithResult() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Each grid setter below is ignored until a picture exists. It writes the value into
     * styleConfig for apply to persist, updates the preview and sets pictureChanged so the masks
     * are regenerated.
     */
    @Override
    public void setWordSize(int shape) {
        if (pictureAdded) {
            pictureChanged = true;
            styleConfig.gridStyleShape = shape;
            preview.setShape(shape);
            refreshPreview();
        }
    }

    @Override
    public void setTextColor(int color) {
        if (pictureAdded) {
            pictureChanged = true;
            // The argument is an index into Constants.textColors; for example, 2 picks the third
            // entry. It is resolved to a colour int before being stored.
            color = getResources().getColor(Constants.textColors[color]);
            styleConfig.gridFontColor = color;
            preview.setColorAndRebuild(color);
            refreshPreview();
        }
    }

    @Override
    public void openMiuiSettings(boolean showDigit) {
        if (pictureAdded) {
            pictureChanged = true;
            styleConfig.gridShowDigit = showDigit;
            preview.setShowNumbers(showDigit);
            refreshPreview();
        }
    }

    @Override
    public void setShowBorder(boolean isChecked) {
        if (pictureAdded) {
            pictureChanged = true;
            styleConfig.gridShowBorder = isChecked;
            preview.setShowOutline(isChecked);
            refreshPreview();
        }
    }

    @Override
    public void setBorderAlpha(int alpha) {
        if (pictureAdded) {
            pictureChanged = true;
            styleConfig.gridBorderAlpha = alpha;
            preview.setBorderAlph(alpha);
            refreshPreview();
        }
    }

    /**
     * Only recorded in the config, without setting pictureChanged, so changing animation alone
     * reuses the existing masks on apply.
     */
    @Override
    public void setShowAnimation(boolean showAnimation) {
        if (pictureAdded)
            styleConfig.gridShowAnimation = showAnimation;
    }

    /**
     * Updates the config and the preview scale but neither sets pictureChanged nor calls
     * refreshPreview, so a scale-only change keeps an existing mask file.
     */
    @Override
    public void setSlideFontSize(float scale) {
        if (pictureAdded) {
            styleConfig.gridPictureScale = scale;
            preview.setScale(scale);
        }
    }
}
