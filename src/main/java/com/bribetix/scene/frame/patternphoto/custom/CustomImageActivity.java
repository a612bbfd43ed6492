/*
 * Settings screen for custom pattern-lock images. It previews the current normal and pressed
 * images, lets the user pick a new image for either, and toggles whether crop strokes are shown. A
 * picked image is forwarded to CropShapeActivity, together with the target file name chosen by
 * normalSelected. OK switches the lock config to the "PATTERN_OUT_APP" source. When no earlier
 * password style is stored, OK also opens LockPatternPasswordActivity, whose successful result
 * ends this screen with RESULT_OK.
 */
package com.bribetix.scene.frame.patternphoto.custom;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.materialdesign.SwitchButton;

public class CustomImageActivity extends BaseLockActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Records which image the pending pick is for, because the picker's result does not carry it;
     * onActivityResult reads it.
     */
    private boolean normalSelected = true;
    private RecyclingImageView normalImage, pressedImage;
    private Dialog progressDialog;
    private Button okButton, loadNormalButton, loadPressedButton;
    private SwitchButton showCropSwitch;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_image);
        store = new BasedPreferences(LockerApplication.getInstance());
        lockConfig = LockStyleConfig.getInstance(LockerApplication.getInstance());
        normalImage = (RecyclingImageView) findViewById(R.id.normal_image);
        pressedImage = (RecyclingImageView) findViewById(R.id.pressed_image);
        normalImage.setOnClickListener(this);
        pressedImage.setOnClickListener(this);
        loadNormalButton = (Button) findViewById(R.id.load_normal_image);
        loadPressedButton = (Button) findViewById(R.id.load_pressed_image);
        loadNormalButton.setOnClickListener(this);
        loadPressedButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.show_crop_layout).setOnClickListener(this);
        showCropSwitch = (SwitchButton) findViewById(R.id.show_crop);
        // The switch is set from the config before its listener is attached, so this first
        // setChecked does not trigger onCheckedChanged.
        showCropSwitch.setChecked(lockConfig.showCropStrokes);
        showCropSwitch.setOnCheckedChangeListener(this);
        refreshLockerService();
        View view = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(view);
        // The result is cancelled by default; only a successful password screen (request 3)
        // replaces it.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Previews are reloaded on every resume, so an image saved by the crop screen shows up
        // when the user returns here.
        normalImage.setBackgroundDrawable(LockerUtils.loadPatternDrawable(LockerApplication
                .getInstance().getResources(), "PATTERN_OUT_APP",
                LockerUtils.getPtNormalPath(LockerApplication.getInstance()),
                LockerUtils.getPtInNormalPath(LockerApplication.getInstance())));
        pressedImage.setBackgroundDrawable(LockerUtils.loadPatternDrawable(LockerApplication
                .getInstance().getResources(), "PATTERN_OUT_APP", LockerUtils
                .getPtPressedPath(LockerApplication.getInstance()), LockerUtils
                .getPtInPressedPath(LockerApplication.getInstance())));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.normal_image:
            case R.id.load_normal_image:
                normalSelected = true;
                LockerUtils.pickImage(CustomImageActivity.this);
                break;
            case R.id.pressed_image:
            case R.id.load_pressed_image:
                normalSelected = false;
                LockerUtils.pickImage(CustomImageActivity.this);
                break;
            case R.id.show_crop_layout:
                // Tapping the row flips the switch, and onCheckedChanged then records the new
                // value.
                if (lockConfig.showCropStrokes) {
                    showCropSwitch.setChecked(false);
                } else {
                    showCropSwitch.setChecked(true);
                }
                break;
            case R.id.button_ok:
                progressDialog.show();
                // These config fields change in memory as soon as OK is tapped, before the
                // password step.
                lockConfig.lockPatternSource = "PATTERN_OUT_APP";
                lockConfig.unlockStyle = 1;
                lockConfig.unlockPasswordStyle = 2;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The worker thread only posts back to the main handler, so the dialog
                            // dismissal and the check below run on the main thread.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // Only when the stored past style is 0, or absent, is the
                                    // password screen launched with request code 3. Otherwise the
                                    // dialog closes and the screen stays open.
                                    if (store.getInt("UNLOCK_PASSWORD_STYLE_PAST", 0) == 0) {
                                        Intent intent = new Intent(CustomImageActivity.this,
                                                LockPatternPasswordActivity.class);
                                        store.setBoolean("verify_password", false);
                                        store.setBoolean("app_verify_password", true);
                                        startActivityForResult(intent, 3);
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 16 && data != null) {
                // The picker's result intent is reused as is, keeping its data URI. It is
                // retargeted to CropShapeActivity, and the file name to write is added.
                data.setClass(CustomImageActivity.this, CropShapeActivity.class);
                if (normalSelected) {
                    data.putExtra("PATTERN_BITMAP_PATH",
                            "ptnormal.png");
                } else {
                    data.putExtra("PATTERN_BITMAP_PATH",
                            "ptpressed.png");
                }
                startActivity(data);
            } else if (requestCode == 3) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.show_crop:
                // The new value goes to both the in-memory config and the preference store under
                // SHOW_CROP_STROKES.
                lockConfig.showCropStrokes = checked;
                store.setBoolean("SHOW_CROP_STROKES", checked);
                showCropSwitch.setChecked(lockConfig.showCropStrokes);
                break;
        }
    }
}
