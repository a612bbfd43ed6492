package com.bribetix.scene.frame.patternphoto.activity.password;

import static com.bribetix.scene.frame.patternphoto.PatternTestSupport.L_SHAPE;
import static com.bribetix.scene.frame.patternphoto.PatternTestSupport.Z_SHAPE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Setting and checking a pattern on the three pattern screens: plain, mixed and picture. */
@RunWith(RobolectricTestRunner.class)
public class PatternPasswordScreensTest {

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
    }

    private static void draw(Activity activity, int... cells) throws Exception {
        PatternTestSupport.draw(activity.findViewById(R.id.pattern_locker), cells);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static byte[] key() throws Exception {
        return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "gesture.key").toPath());
    }

    private void setsThePatternDrawnTwice(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View save = activity.findViewById(R.id.layout_positive);
        draw(activity, L_SHAPE);
        draw(activity, Z_SHAPE);
        assertEquals(View.GONE, save.getVisibility());
        draw(activity, L_SHAPE);
        assertEquals(View.VISIBLE, save.getVisibility());
        activity.findViewById(R.id.positive_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertArrayEquals(LockPatternUtil.hashCells(LockPatternUtil.stringToCells(new String(new byte[]{0, 3, 6, 7, 8}))), key());
    }

    private void verifiesThePattern(Class<? extends Activity> screen, int unlockStyle) throws Exception {
        PasswordStore.getInstance(RuntimeEnvironment.getApplication()).putInt("UNLOCK_STYLE", unlockStyle);
        LockStyleConfig.getInstance(RuntimeEnvironment.getApplication()).unlockStyle = unlockStyle;
        new LockPatternUtil(RuntimeEnvironment.getApplication()).saveGesture(LockPatternUtil.stringToCells(new String(new byte[]{0, 3, 6, 7, 8})));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("verify_password", true);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        draw(activity, Z_SHAPE);
        assertFalse(activity.isFinishing());
        draw(activity, L_SHAPE);
        assertTrue(activity.isFinishing());
        assertEquals(new ComponentName(activity, PasswordSettingActivity.class),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void patternScreen() throws Exception {
        setsThePatternDrawnTwice(LockPatternPasswordActivity.class);
        verifiesThePattern(LockPatternPasswordActivity.class, 1);
    }

    @Test
    public void mixedPatternScreen() throws Exception {
        setsThePatternDrawnTwice(PatternPasswordActivity.class);
        verifiesThePattern(PatternPasswordActivity.class, 12);
    }

    @Test
    public void picturePatternScreen() throws Exception {
        setsThePatternDrawnTwice(LockPPicturePasswordActivity.class);
        verifiesThePattern(LockPPicturePasswordActivity.class, 4);
    }

    @Test
    public void picturePatternScreenPassesTheAppCheckForAStyleWithoutItsOwnScreen() throws Exception {
        PasswordStore.getInstance(RuntimeEnvironment.getApplication()).putInt("UNLOCK_STYLE", 4);
        LockStyleConfig.getInstance(RuntimeEnvironment.getApplication()).unlockStyle = 6;
        new LockPatternUtil(RuntimeEnvironment.getApplication()).saveGesture(LockPatternUtil.stringToCells(new String(new byte[]{0, 3, 6, 7, 8})));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockPPicturePasswordActivity.class)
                .putExtra("verify_password", true).putExtra("app_verify_password", true);
        Activity activity = Robolectric.buildActivity(LockPPicturePasswordActivity.class, intent).setup().get();
        draw(activity, L_SHAPE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
