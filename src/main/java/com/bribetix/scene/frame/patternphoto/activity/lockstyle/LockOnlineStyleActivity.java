/*
 * Shows one online lock style, read from the style file named in the launching intent, and lets
 * the user swap the picture inside a shape, set background blur and apply the style. Swapping a
 * picture runs in three steps. onPictureChosen records the shape's details. A picked image that
 * returns as request 16 is sent on to the crop screen. The crop result, returned as request 256,
 * is drawn into the shape. Applying writes the settings and a PNG capture of the shape view on a
 * worker thread, then broadcasts the change on the main thread. The blur panel slides up and down,
 * and panelShown records which side it last settled on.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.LockStyle;
import com.bribetix.scene.frame.patternphoto.custom.CropOnLinePictureActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.StyleConfigParser;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStyleOnlineShapeView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LockOnlineStyleActivity extends BlurWallpaperActivity implements View.OnClickListener,
        LockStyleOnlineShapeView.ShapeDetectedListener {

    private LockStyleOnlineShapeView shapeView;
    private ScreenConfig screenInfo;
    /**
     * Shape size from the last onPictureChosen, forwarded to the crop screen as EXTRA_IMAGE_SIZE.
     */
    private int imageSize;
    /**
     * Target file name from the last onPictureChosen, used both for the crop and for
     * replaceShapeBitmap.
     */
    private String fileName;
    /**
     * Picture source from the last onPictureChosen, handed back to replaceShapeBitmap after
     * cropping.
     */
    private int pictureSource;
    private Dialog loadingDialog;
    private StyleConfigParser styleLoader;
    /**
     * Size of the parsed style, written as ONLINE_PIC_WIDTH and ONLINE_PIC_HEIGHT when the style
     * is applied.
     */
    private int styleWidth;
    private int styleHeight;
    private View blurContainer;
    private DiscreteSeekBar blurSeekBar;
    /**
     * Changes only in onAnimationEnd, so it holds the finished state of the panel, not the state
     * during a slide.
     */
    private boolean panelShown = false;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * save worker run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_online_style);
        // Read from the same key that saveBlurProgress writes, so the slider reopens at the last
        // applied blur.
        blurProgress = store.getInt("ONLINE_BACKGROUND_BLUR_PROGRESS", 0);
        setTranslucentStatusBar(false);
        screenInfo = ScreenConfig.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            String styleFileName = intent.getStringExtra("EXTRA_STYLE_FILE_NAME");
            // shapeView, styleWidth and styleHeight are set only here. If the extra is empty or
            // parseStyle returns null, the sizes stay 0, and those zeros are what saveBlurProgress
            // stores.
            if (!TextUtils.isEmpty(styleFileName)) {
                styleLoader = new StyleConfigParser(screenInfo.screenWidth, screenInfo.screenHeight);
                shapeView = (LockStyleOnlineShapeView) findViewById(R.id.view_style_online);
                LockStyle style = styleLoader.parseStyle(styleFileName);
                if (style != null) {
                    styleWidth = style.getWidth();
                    styleHeight = style.getHeight();
                    shapeView.setUpView(style);
                    shapeView.setOnViewDetectedListener(this);
                }
            }
        }

        findViewById(R.id.background_bg).setOnClickListener(this);
        findViewById(R.id.btn_style_edit).setOnClickListener(this);
        findViewById(R.id.btn_style_apply).setOnClickListener(this);
        // A listener makes the panel clickable, so taps on it are consumed; onClick has no case
        // for this id, so they do nothing.
        findViewById(R.id.ll_main_screen_style_online_blur).setOnClickListener(this);
        blurContainer = findViewById(R.id.ll_main_screen_style_online_blur);
        blurSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_main_screen_style_online_blur);
        blurSeekBar.setOnProgressChangeListener(new BlurProgressListener());
        // The range is set before the stored progress is applied, so a restored value of up to 100
        // falls inside it.
        blurSeekBar.setMax(100);
        blurSeekBar.setProgress(blurProgress);

        //loading
        View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        // The translucent no-title theme lets the loading view cover the screen while saveBlurProgress
        // works on its worker thread.
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(loadingView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The returned intent is reused and pointed at the crop screen, carrying the name and
            // size saved by onPictureChosen; its result comes back as 256.
            if (requestCode == 16 && data != null) {
                data.setClass(this, CropOnLinePictureActivity.class);
                data.putExtra("EXTRA_FILE_NAME", fileName);
                data.putExtra("EXTRA_IMAGE_SIZE", imageSize);
                startActivityForResult(data, 256);
            } else if (requestCode == 256) {
                // Uses the source and file name that onPictureChosen kept across the picker and
                // crop round trip.
                shapeView.replaceShapeBitmap(pictureSource, fileName);
            } else if (requestCode == 1) {
                // A successful result for request code 1 closes this screen through
                // finishWithResult.
                finishWithResult();
            }
        }
    }

    @Override
    public void onPictureChosen(int source, int shapeSize, String fileName) {
        this.pictureSource = source;
        this.imageSize = shapeSize;
        this.fileName = fileName;
        LockerUtils.pickImage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shapeView != null) {
            shapeView.recycleBitmaps();
        }
        // The dialog is dismissed only while it is showing, and only then cleared.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open blur panel first and leaves the activity on the next press.
        if (panelShown) {
            hideBlurPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_style_edit:
                showBlurPanel();
                break;
            case R.id.btn_style_apply:
                saveBlurProgress();
                break;
            case R.id.background_bg:
                hideBlurPanel();
                break;
        }
    }

    private void showBlurPanel() {
        if (!panelShown) {
            // Slides in from one panel height below its resting place; before layout getHeight is
            // 0, so the panel appears without moving.
            ObjectAnimator animator = ObjectAnimator.ofFloat(blurContainer, "translationY", blurContainer.getHeight(), 0)
                    .setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible when the animation starts, so it is drawn for the whole slide.
                    blurContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    panelShown = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    private void hideBlurPanel() {
        if (panelShown) {
            // Slides down by its own height but stays VISIBLE, resting off its laid-out position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(blurContainer, "translationY", 0, blurContainer.getHeight())
                    .setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    panelShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    @Override
    protected void saveBlurProgress() {
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    LockOnlineStyleActivity.super.saveBlurProgress();
                    // Style 4 marks the online style as the main screen style; the puzzle screen
                    // writes 3 and the slide screen writes 0.
                    passwordStore.putInt("MAIN_SCREEN_STYLE", 4);
                    store.putInt("ONLINE_PIC_WIDTH", styleWidth);
                    store.putInt("ONLINE_PIC_HEIGHT", styleHeight);
                    store.putInt("ONLINE_BACKGROUND_BLUR_PROGRESS", blurProgress);
                    String onlineStylePath = LockerUtils.getOnlineStylePath(LockOnlineStyleActivity.this);
                    // The capture must happen before recycleBitmaps two lines down, which frees
                    // the bitmaps the view draws.
                    LockerUtils.saveBitmapWithFormat(onlineStylePath, LockerUtils.captureView(shapeView), Bitmap.CompressFormat.PNG);
                    shapeView.saveShapeBitmaps();
                    shapeView.recycleBitmaps();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Null-checked because onDestroy may have cleared the dialog while the
                            // worker was running.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Intent intent = new Intent(Constants.CHANGE_ACTION);
                            sendBroadcast(intent);
                            // The activity finishes here only when launchStyleVerify returns
                            // false.
                            if (!launchStyleVerify()) {
                                finishWithResult();
                            }
                        }
                    });
                } catch (Exception e) {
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

    private void setBlur(int blur) {
        super.setBlurProgress(blur);
    }

    /**
     * Remembers the newest value while the user drags and applies blur once on release, so the
     * blur is not recomputed for every step.
     */
    private class BlurProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
        int progress;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            progress = value;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            setBlur(progress);
        }
    }
}
