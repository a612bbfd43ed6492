package com.bribetix.scene.frame.patternphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;

/**
 * The permission guide: the locker draws over other apps, which the system (and MIUI's own
 * switch) allows only once the user turns it on. SHOW_TITLE shows the guide's title.
 */
public class SetMIUIActivity extends BaseLockActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_miui);
        if (getIntent().getBooleanExtra("SHOW_TITLE", false)) {
            setTitle(R.string.permission_guide_title);
        }
        findViewById(R.id.open_permission).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PolicyUtils.isSetupDone(this) && !PolicyUtils.needsExtraPermission()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        if (PolicyUtils.isRestrictedRom()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", getPackageName());
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
        }
    }
}
