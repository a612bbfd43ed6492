/*
 * Builds a notice screen with no title bar, whose know button only finishes the activity, and
 * makes one of four sections visible according to the string extra it was started with.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bribetix.scene.frame.patternphoto.R;

/**
 * Shows the notice for the cleaner app named by the EXTRA_CLEAN extra.
 */
public class CleanNoticeActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clean_notice);
        View btnKnow = findViewById(R.id.button_know);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanNoticeActivity.this.finish();
            }
        });
        // Any failure while reading the extra or finding a view is swallowed, so the screen still
        // opens with only its button working.
        try {
            Intent intent = getIntent();
            String showTitle = intent.getStringExtra("EXTRA_CLEAN");
            // The literal comes first in equals, so a missing extra (null) matches nothing, and so
            // does an unknown value; no section is made visible then.
            if ("EXTRA_CM_CLEAN".equals(showTitle)) {
                findViewById(R.id.cm_clean).setVisibility(View.VISIBLE);
            } else if ("EXTRA_OM_CLEAN".equals(showTitle)) {
                findViewById(R.id.om_clean).setVisibility(View.VISIBLE);
            } else if ("EXTRA_QIHU_CLEAN".equals(showTitle)) {
                findViewById(R.id.qihu_clean).setVisibility(View.VISIBLE);
            }else if ("EXTRA_OPDA_CLEAN".equals(showTitle)) {
                findViewById(R.id.opda_clean).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
}
