package com.bribetix.scene.frame.patternphoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

/** Shown once the lock is saved: the locker is on, and the pro app offers more lock styles. */
public class RecommendActivity extends BaseLockActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_download_dialog);
        ((TextView) findViewById(R.id.text_soloLauncher)).setText(R.string.update_beautiful_solopro);
        findViewById(R.id.ad_close).setOnClickListener(this);
        findViewById(R.id.button_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_apply) {
            LockerUtils.openLockerMarketPage(this);
        }
        finish();
    }
}
