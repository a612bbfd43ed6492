package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;

/**
 * Sets the backup password that opens the lock screen when the main password is forgotten: typed
 * twice, saved to backup.key, RESULT_OK. Leaving without saving reports RESULT_CANCELED.
 */
public class ChooseLockBackup extends BaseLockActivity implements View.OnClickListener {
    private EditText passwordEntry;
    private EditText confirmEntry;
    private TextView notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lock_backup);
        passwordEntry = (EditText) findViewById(R.id.backup_password);
        confirmEntry = (EditText) findViewById(R.id.backup_password_confirm);
        notice = (TextView) findViewById(R.id.backup_notice);
        findViewById(R.id.positive_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            finish();
            return;
        }
        String password = passwordEntry.getText().toString();
        if (password.length() < 4) {
            notice.setText(R.string.backup_password_short);
        } else if (!TextUtils.equals(password, confirmEntry.getText().toString())) {
            notice.setText(R.string.backup_password_mismatch);
        } else {
            lockStyleStorage.saveBackup(password);
            setResult(RESULT_OK);
            finish();
        }
    }
}
