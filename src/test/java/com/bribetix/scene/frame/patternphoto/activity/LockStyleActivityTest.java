package com.bribetix.scene.frame.patternphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockStyleActivityTest {

    private static GridView group(LockStyleActivity activity, int index) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        return (GridView) list.getChildAt(index).findViewById(R.id.default_grid);
    }

    @Test
    public void theCurrentStyleOpensItsEditorAndAnotherUpsellsThePro() {
        LockStyleActivity activity = Robolectric.buildActivity(LockStyleActivity.class).setup().get();
        // first group: the current style (the picture pattern)
        ((ViewGroup) group(activity, 0).getChildAt(0)).findViewById(R.id.background_layout).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockPPictureStyleActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(3, editor.requestCode);

        // second group: any other style, while the pro app is not installed, shows the recommendation
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the tiles ignore taps for 500 ms
        ((ViewGroup) group(activity, 1).getChildAt(0)).findViewById(R.id.background_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
