package com.midenix.familylibrary.familyview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.midenix.familylibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theListFillsFromTheServiceAndATapOpensTheAppOrItsStorePage() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        packages.installPackage(market);
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
        packages.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(notes, launcher);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.bribetix.scene.frame.patternphoto.R.id.open_family).performClick();
        FamilyActivity activity = Robolectric.buildActivity(FamilyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.family_container_recyvew);
        for (int i = 0; i < 100 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        // the header and the service's apps but this one
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        View notesRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Notes", ((TextView) notesRow.findViewById(R.id.family_item_title_text)).getText().toString());
        notesRow.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(notes, started.getComponent());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getComponent().getPackageName());
        assertEquals("http://store.service.example/app/com.example.camera", started.getDataString());
    }

    @Test
    public void aFailedLoadShowsTheRetryHint() {
        System.setProperty("http.proxyPort", "1");
        FamilyActivity activity = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        View retry = activity.findViewById(R.id.family_no_network_tv);
        for (int i = 0; i < 200 && retry.getVisibility() != View.VISIBLE; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.family_container_recyvew).getVisibility());
    }
}
