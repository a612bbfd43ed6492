package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.PictureStyleSettingFragment;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.PhotoPagerAdapter;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockStylePictureShapeView;

import java.util.ArrayList;

/**
 * Style editor for the circle picture keypad (style 8), as LockLPictureStyleActivity is for style
 * 5: a picture a digit (cnin_<n>.jpg through the crop screen), shape, colour, border and scale
 * kept under the CIRCLE_ keys, masks written for the lock screen, then the number password
 * screen. LockDPictureStyleActivity is the same for style 3 under the PICTURE_ keys.
 */
public class LockCircleStyleActivity extends StyleHostActivity implements LockStylePictureShapeView.OnDigitListener {
    protected int style = 8;
    protected String keyPrefix = "CIRCLE_";
    protected String filePrefix = "cnin_";
    protected int fontColor, styleShape, borderAlpha;
    protected boolean showDigit, showBorder, showAnimation;
    protected float pictureScale;
    private LockStylePictureShapeView locker;

    protected void readConfig() {
        fontColor = lockConfig.circleFontColor;
        showDigit = lockConfig.circleShowDigit;
        styleShape = lockConfig.circleStyleShape;
        showBorder = lockConfig.circleShowBorder;
        showAnimation = lockConfig.circleShowAnimation;
        borderAlpha = lockConfig.circleBorderAlpha;
        pictureScale = lockConfig.circlePictureScale;
    }

    protected void writeConfig() {
        lockConfig.circleFontColor = fontColor;
        lockConfig.circleShowDigit = showDigit;
        lockConfig.circleStyleShape = styleShape;
        lockConfig.circleShowBorder = showBorder;
        lockConfig.circleShowAnimation = showAnimation;
        lockConfig.circleBorderAlpha = borderAlpha;
        lockConfig.circlePictureScale = pictureScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_circle_style);
        readConfig();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(PictureStyleShapeFragment.newInstance(Constants.lockStyleItemDrawables));
        fragments.add(NumberShapeFragment.newInstance());
        fragments.add(PictureStyleSettingFragment.newInstance(showDigit, showBorder, borderAlpha, style, showAnimation, pictureScale, 0));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector}));
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager, 2);
        locker = (LockStylePictureShapeView) findViewById(R.id.locker);
        locker.applyStyle(style, 0.6F, styleShape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
        locker.setOnLDigitListener(this);
        LockStylePictureShapeView preview = (LockStylePictureShapeView) findViewById(R.id.preview);
        preview.applyStyleQuiet(style, 0.8F, styleShape, showDigit, showBorder, fontColor, borderAlpha, pictureScale);
        preview.setmPMap(locker.getmPMap());
        preview.setmMaskPMap(locker.getmMaskPMap());
        preview.setmIsPrepare(true);
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 16 && intent != null) {
            intent.setClass(this, CropPictureActivity.class);
            intent.putExtra("UNLOCK_BITMAP_PATH", filePrefix + store.getString("HIT_NUMBER", "0") + ".jpg");
            startActivityForResult(intent, 256);
        } else if (requestCode == 256) {
            locker.refreshPicture(store.getString("HIT_NUMBER", "0"));
            findViewById(R.id.preview).invalidate();
        } else if (requestCode == 1) {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.button_apply) {
            enableLockerService();
        } else if (view.getId() == R.id.float_button_apply) {
            apply();
        }
    }

    private void apply() {
        writeConfig();
        lockConfig.unlockStyle = style;
        lockConfig.unlockPasswordStyle = 1;
        passwordStore.putInt("UNLOCK_STYLE", style);
        store.setInt(keyPrefix + "FONT_COLOR", fontColor);
        store.setBoolean(keyPrefix + "SHOW_DIGIT", showDigit);
        store.setInt(keyPrefix + "STYLE_SHAPE", styleShape);
        store.setBoolean(keyPrefix + "SHOW_BORDER", showBorder);
        store.setInt(keyPrefix + "BORDER_ALPH", borderAlpha);
        store.setBoolean(keyPrefix + "SHOW_ANIMATION", showAnimation);
        store.setFloat(keyPrefix + "PICTURE_SCALE", pictureScale);
        locker.updateMasks();
        if (!launchPasswordVerify()) {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locker.releaseAll();
    }

    @Override
    public void onPictureHit(String number) {
        if (!TextUtils.isEmpty(number)) {
            store.setString("HIT_NUMBER", number);
            LockerUtils.pickImage(this);
        }
    }

    @Override
    public void setWordSize(int shape) {
        styleShape = shape;
        locker.refreshShape(shape);
    }

    @Override
    public void setTextColor(int index) {
        fontColor = getResources().getColor(Constants.textColors[index]);
        locker.setColorAndRefresh(fontColor);
    }

    @Override
    public void openMiuiSettings(boolean showDigit) {
        this.showDigit = showDigit;
        locker.setShowText(showDigit);
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        locker.setShowBorder(showBorder);
    }

    @Override
    public void setBorderAlpha(int alpha) {
        borderAlpha = alpha;
        locker.setBorderAlph(alpha);
    }

    @Override
    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    @Override
    public void setSlideFontSize(float scale) {
        pictureScale = scale;
        locker.setScale(scale);
    }
}
