package com.bribetix.scene.frame.patternphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.MainScreenStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.LockPatternActivity;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperOnlineActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropBackgroundActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.ShareHelper;
import com.midenix.familylibrary.familyview.FamilyActivity;

/** The launcher: opens each settings screen of the app; the ad SDK starts with it and its session follows it. */
public class MainActivity extends AdActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LockerUtils.saveScreenMetrics(this);
        boolean on = new SettingsStore(this).getBoolean("active_locker_preference", true);
        ((CompoundButton) findViewById(R.id.active_locker)).setChecked(on);
        if (on) {
            LockerApplication.lockerService.start();
        }
    }

    /** The lock screen switch, stored as active_locker_preference: off stops the service, on starts it. */
    public void onLockerSwitch(View view) {
        boolean on = ((CompoundButton) view).isChecked();
        new SettingsStore(this).putBoolean("active_locker_preference", on);
        if (on) {
            LockerApplication.lockerService.start();
        } else {
            LockerApplication.lockerService.stop();
        }
    }

    @Override
    public void onClick(View view) {
        Class<?> screen = null;
        switch (view.getId()) {
        case R.id.main_wallpapers: screen = WallpaperOnlineActivity.class; break;
        case R.id.open_password_setting: screen = PasswordSettingActivity.class; break;
        case R.id.open_pattern_look: screen = LockPatternActivity.class; break;
        case R.id.open_weather_setting: screen = WeatherSettingActivity.class; break;
        case R.id.open_search: screen = SearchActivity.class; break;
        case R.id.open_lock_styles: screen = LockStyleActivity.class; break;
        case R.id.open_online_styles: screen = MainScreenStyleActivity.class; break;
        case R.id.open_crop_background: LockerUtils.pickImage(this); break;
        case R.id.open_family: screen = FamilyActivity.class; break;
        case R.id.open_feedback: ShareHelper.sendFeedback(this); break;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    /**
     * A picture picked from the gallery goes to the wallpaper cropper, and the cropped one becomes
     * the wallpaper as a tapped local wallpaper does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
            data.setClass(this, CropBackgroundActivity.class);
            data.putExtra("EXTRA_IMAGE_FROM", "EXTRA_IMAGE_FROM_GALLERY");
            startActivityForResult(data, 17);
        } else if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            LockerUtils.copyAssetToWallpaper(data.getStringExtra("final_path"));
            LockerUtils.broadcastWallpaperChanged(this);
            LockerUtils.broadcastRebuildBlurWallpaper(this);
        }
    }

    /** Called by ConfirmQuestionDialogFragment once the security question is saved. */
    public void onQuestionDialogDismissed() {
    }
}
