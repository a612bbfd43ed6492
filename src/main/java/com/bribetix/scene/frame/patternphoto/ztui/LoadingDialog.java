/*
 * Dialog that shows a caller-supplied progress view as its whole content, styled by the given
 * theme resource.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, View progressView, int theme) {
        super(context, theme);
        setContentView(progressView);
    }
}
