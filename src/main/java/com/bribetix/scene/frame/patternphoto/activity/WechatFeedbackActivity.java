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

/**
 * Feedback through WeChat: copies the team's WeChat id, then opens WeChat to paste it.
 */
public class WechatFeedbackActivity extends BaseLockActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_feedback);
        findViewById(R.id.copy_wechat_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "demo_wechat_id"));
                Toast.makeText(WechatFeedbackActivity.this, getString(R.string.feedback_wechat_copyed), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.enter_wechat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerUtils.launchPackage(WechatFeedbackActivity.this, "com.tencent.mm");
            }
        });
    }
}
