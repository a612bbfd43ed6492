/*
 * A RelativeLayout container that, once its children are inflated, holds on to the child TextView
 * with id plugin_only_text. It loads a preferences store and the ScreenConfig singleton at
 * construction, and calls refresh each time the view is attached to a window.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

public class LockPluginOnlyTextView extends RelativeLayout {
    private Context appContext;
    private BasedPreferences settingsStore;
    private TextView pluginText;
    private ScreenConfig settingsManager;
    private float scale = 1;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public LockPluginOnlyTextView(Context context) {
        this(context, null);
    }

    public LockPluginOnlyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the application context, so the fields built from it do not reference the Context
        // that inflated this view.
        appContext = context.getApplicationContext();
        settingsStore = new BasedPreferences(appContext);
        settingsManager = ScreenConfig.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML exist only after inflation, so the lookup happens here and not in the
        // constructor.
        pluginText = (TextView) findViewById(R.id.plugin_only_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, after onFinishInflate has set pluginText when the view came from
        // XML.
        refresh();
    }

    public void refresh() {
    }
}
