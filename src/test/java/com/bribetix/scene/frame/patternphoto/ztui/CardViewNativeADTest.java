package com.bribetix.scene.frame.patternphoto.ztui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.FacebookNativeManager;

import java.lang.reflect.Field;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewNativeADTest {

    @Test
    public void theCardShowsTheNativeAdTwoSecondsAfterInflation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is one per process; start this test's application with its own.
        Field instance = FacebookNativeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LockerApplication.facebookNativeManager = FacebookNativeManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        CardViewNativeAD card = new CardViewNativeAD(app);
        FrameLayout cardLayout = new FrameLayout(app);
        cardLayout.setId(R.id.card_view_layout);
        card.addView(cardLayout);
        card.onFinishInflate();
        assertEquals(0, cardLayout.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, card.getVisibility());
        View ad = cardLayout.getChildAt(0);
        assertEquals("Ad 1692", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(View.GONE, ad.findViewById(R.id.close_title).getVisibility());
    }
}
