package com.bribetix.scene.frame.patternphoto;

/**
 * Attribute sets of the app's own views, read with obtainStyledAttributes by index.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class ColorPictureStyleable {
        /** The bottom button bar: index 8 is the positive button's text, 9 the cancel button's. */
        public static final int[] ZTPref = R.styleable.ZTPref;
        /** The loading view: index 0 is the prompt text, 1 its text appearance. */
        public static final int[] LoadingView = R.styleable.LoadingView;
    }
}
