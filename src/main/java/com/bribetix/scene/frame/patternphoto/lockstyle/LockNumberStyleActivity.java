/*
 * Lets the user preview and apply a digit-style lock screen. The shape and colour fragments in the
 * pager call setWordSize and setTextColor, which write into the LockStyleConfig instance and then
 * redraw the LockNumberDemo preview. The activity reports RESULT_CANCELED until the apply button
 * is pressed. Apply sets the style fields, marks the result OK and, when no earlier password style
 * is stored, opens LockNumberPasswordActivity with request code 3; that request's result then
 * finishes this screen. Picked images that come back under request code 16 are sent on to
 * cropping.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.ztui.LockNumberDemo;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LockNumberStyleActivity extends StyleHostActivity implements View.OnClickListener {
    /**
     * Overlay that onGlobalLayout resizes to the demo's measured height, so it spans the preview
     * exactly.
     */
    private RelativeLayout coverLayout;
    /**
     * Config object from LockStyleConfig.getInstance; the setters and the apply button write the
     * style choices here.
     */
    private LockStyleConfig lockStyleConfig;
    private LockNumberDemo lockDemo;
    private int demoHeight;
    private Bitmap backgroundBitmap;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Order matters: index 0 is the shape picker and index 1 the colour picker, matched by
     * position to the two tab icons given to PhotoPagerAdapter.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private BasedPreferences preferences;
    /**
     * Created on the main thread while the activity is constructed, so runnables posted to it from
     * the worker thread in onClick run on the UI thread.
     */
    private Handler handler = new Handler();
    private Dialog loadingDialog;
    private ScreenConfig screenInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number_style);

        screenInfo = ScreenConfig.getInstance();
        lockStyleConfig = LockStyleConfig.getInstance(this);
        preferences = new BasedPreferences(this);

        lockDemo = (LockNumberDemo) findViewById(R.id.digit_locker);

        // Screens with a density of 2.0 or more get a smaller preview, 0.7 passed to setMyView
        // instead of 0.8.
        if (screenInfo.screenDensity >= 2.0f) {
            lockDemo.setMyView(0.7f);
        } else {
            lockDemo.setMyView(0.8f);
        }
        lockDemo.setDigitColor(lockStyleConfig.digitColor);

        coverLayout = (RelativeLayout) findViewById(R.id.plugin_cover_bg);

        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockStyleItemDrawables));
        fragments.add(NumberShapeFragment.newInstance());

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{
                        R.drawable.style_shape_selector,
                        R.drawable.style_color_selector
                });

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager, 2);
        ((Button) findViewById(R.id.button_apply)).setOnClickListener(this);
        // Cancel with the launching intent is the default result; only the apply path in onClick
        // replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());

        // The demo's viewHeight only holds a real value after layout, so the cover is resized from
        // a one-shot global-layout callback.
        lockDemo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                demoHeight = lockDemo.viewHeight;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
                layoutParams.height = demoHeight;
                coverLayout.setLayoutParams(layoutParams);

                // removeOnGlobalLayoutListener only exists from API 16, so older devices need the
                // deprecated name. Removing the listener stops setLayoutParams from re-running
                // layout and this callback again and again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    lockDemo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    lockDemo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Full-screen translucent dialog shown while apply runs; no content view is set on it
        // here.
        loadingDialog = new Dialog(LockNumberStyleActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                // A picked image goes on to cropping
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        try {
                            // The picker's returned intent keeps its image data and is redirected
                            // to CropPictureActivity under request code 1. The output name uses
                            // HIT_NUMBER: a stored "3" gives cnin_3.jpg, and an unset value gives
                            // cnin_0.jpg.
                            data.setClass(this, CropPictureActivity.class);
                            data.putExtra("UNLOCK_BITMAP_PATH", "cnin_"
                                    + preferences.getString("HIT_NUMBER", "0") + ".jpg");
                            startActivityForResult(data, 1);
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            // Result of the LockNumberPasswordActivity started from onClick. unlockMyName is reset
            // to 0 only on RESULT_OK, but the screen finishes whatever the result.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    lockStyleConfig.unlockMyName = 0;
                }
                finish();
                break;
            // Request code 4 sets unlockMyName to 1 only on RESULT_OK and leaves the activity
            // open.
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    lockStyleConfig.unlockMyName = 1;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_apply:
                // The style fields are set on the config right away, before the worker thread
                // starts.
                loadingDialog.show();
                lockStyleConfig.unlockStyle = 2;
                lockStyleConfig.unlockMyName = 1;
                lockStyleConfig.unlockPasswordStyle = 1;

                // The thread does no work of its own; it only posts to the main-thread handler. So
                // the dismissal, result and navigation below all run on the UI thread after the
                // click returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    setResult(Activity.RESULT_OK, getIntent());

                                    // UNLOCK_PASSWORD_STYLE_PAST reads as 0 when absent. A value
                                    // of 0 sends the user on to set a password, handled as request
                                    // 3, while any other value finishes at once with RESULT_OK.
                                    int passwordStylePast = preferences.getInt("UNLOCK_PASSWORD_STYLE_PAST", 0);
                                    if (passwordStylePast == 0) {
                                        Intent intent = new Intent(LockNumberStyleActivity.this, LockNumberPasswordActivity.class);
                                        preferences.setBoolean("verify_password", false);
                                        preferences.setBoolean("app_verify_password", true);
                                        startActivityForResult(intent, 3);
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that a bitmap already recycled is not recycled again.
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
        }
    }

    @Override
    public void setWordSize(int style) {
        // The config is updated first and the demo reads the value back from it, so the two stay
        // the same.
        lockStyleConfig.digitShapeResId = style;
        lockDemo.applyStyle(lockStyleConfig.digitShapeResId);
    }

    @Override
    public void setTextColor(int colorIndex) {
        // colorIndex indexes Constants.textColors, an array of colour resource ids, and getColor
        // turns the chosen id into a packed ARGB int. An index outside the array throws.
        int color = getResources().getColor(Constants.textColors[colorIndex]);
        lockStyleConfig.digitColor = color;
        lockDemo.setDigitColor(lockStyleConfig.digitColor);
    }

    /**
     * The pager here has only the shape and colour pages, so the border, alpha, animation,
     * settings and font-size callbacks do nothing.
     */
    @Override
    public void setShowBorder(boolean showBorder) {
    }

    @Override
    public void setBorderAlpha(int alpha) {
    }

    @Override
    public void setShowAnimation(boolean showAnimation) {
    }

    @Override
    public void openMiuiSettings(boolean check) {
    }

    @Override
    public void setSlideFontSize(float fontSize) {
    }
}
