package com.bribetix.scene.frame.patternphoto.lockstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockBackupTest {

    @Test
    public void theBackupPasswordIsSavedOnlyWhenBothEntriesAgree() throws Exception {
        PatternTestSupport.resetKeyPaths();
        ChooseLockBackup activity = Robolectric.buildActivity(ChooseLockBackup.class).setup().get();
        ((EditText) activity.findViewById(R.id.backup_password)).setText("open sesame");
        ((EditText) activity.findViewById(R.id.backup_password_confirm)).setText("open sesam");
        activity.findViewById(R.id.positive_button).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.backup_password_mismatch),
                ((TextView) activity.findViewById(R.id.backup_notice)).getText().toString());

        ((EditText) activity.findViewById(R.id.backup_password_confirm)).setText("open sesame");
        activity.findViewById(R.id.positive_button).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        LockPatternUtil util = new LockPatternUtil(RuntimeEnvironment.getApplication());
        assertTrue(util.verifyBackup("open sesame"));
        assertFalse(util.verifyBackup("open sesam"));
    }
}
