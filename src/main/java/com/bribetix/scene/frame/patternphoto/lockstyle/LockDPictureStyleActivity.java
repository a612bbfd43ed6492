package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.os.Bundle;

/**
 * Style editor for the picture keypad (style 3): LockCircleStyleActivity's screen with the
 * pictures saved as pnin_<n>.jpg and the settings under the PICTURE_ keys.
 */
public class LockDPictureStyleActivity extends LockCircleStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        style = 3;
        keyPrefix = "PICTURE_";
        filePrefix = "pnin_";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readConfig() {
        fontColor = lockConfig.pictureFontColor;
        showDigit = lockConfig.pictureShowDigit;
        styleShape = lockConfig.pictureStyleShape;
        showBorder = lockConfig.pictureShowBorder;
        showAnimation = lockConfig.pictureShowAnimation;
        borderAlpha = lockConfig.pictureBorderAlpha;
        pictureScale = lockConfig.pictureScale;
    }

    @Override
    protected void writeConfig() {
        lockConfig.pictureFontColor = fontColor;
        lockConfig.pictureShowDigit = showDigit;
        lockConfig.pictureStyleShape = styleShape;
        lockConfig.pictureShowBorder = showBorder;
        lockConfig.pictureShowAnimation = showAnimation;
        lockConfig.pictureBorderAlpha = borderAlpha;
        lockConfig.pictureScale = pictureScale;
    }
}
