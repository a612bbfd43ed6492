package com.bribetix.scene.frame.patternphoto.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

/** Feedback through WeChat, like LineFeedbackActivity: copies the team's id, then opens WeChat. */
public class WechatFeedbackActivity extends BaseLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_feedback);
        findViewById(R.id.copy_line_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, "demo_wechat_id"));
                Toast.makeText(WechatFeedbackActivity.this, R.string.feedback_line_copyed, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.enter_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerUtils.launchPackage(WechatFeedbackActivity.this, "com.tencent.mm");
            }
        });
    }
}
