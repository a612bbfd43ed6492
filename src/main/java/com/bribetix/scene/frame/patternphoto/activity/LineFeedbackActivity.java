/*
 * Shows a feedback screen with two buttons: one copies a fixed id string to the clipboard and
 * confirms with a toast, and the other asks LockerUtils.launchPackage to open the LINE app.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class LineFeedbackActivity extends BaseLockActivity implements OnClickListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_feedback);
        findViewById(R.id.copy_line_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label; only the plain-text id is placed on the clipboard,
                // replacing what was there.
                ClipData clipData = ClipData.newPlainText(null, "demo_line_id");
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(LineFeedbackActivity.this, getString(R.string.feedback_line_copyed),Toast.LENGTH_SHORT).show();

            }
        });

        findViewById(R.id.enter_line).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the LINE app's package name; what happens when it is not installed
                // depends on launchPackage.
                LockerUtils.launchPackage(LineFeedbackActivity.this,"jp.naver.line.android");
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }
}
