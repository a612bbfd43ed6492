package com.elderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardFactoryRegistry;
import com.elderix.sdk.ui.view.card.CardsTest;
import com.elderix.sdk.ui.view.card.ViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A native ad and a display ad show their cards, play and stop. */
@RunWith(RobolectricTestRunner.class)
public class AdPlaybackTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout container = new RelativeLayout(activity);

	@After
	public void tearDown() throws Exception {
		new CardsTest().tearDown();
	}

	@Test
	public void aNativeAdLaysItsCardIntoItsContainerAndTracksItsImpressionWhenPlayed() throws Exception {
		activity.setContentView(container);
		NativeAdItem item = new NativeAdItem();
		item.ad = CardsTest.campaign(activity, CreativeType.NATIVE_IMAGE);
		item.reporter = SdkManager.getInstance(activity);
		item.firedEvents = EnumSet.noneOf(AdEventType.class);
		item.placement = "lock";
		NativeAdItem.MediaView media = new NativeAdItem.MediaView(container);
		media.setNativeAd(item);
		assertTrue(media.ready);
		View image = container.getChildAt(1);

		media.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EnumSet.of(AdEventType.IMPRESSION), item.firedEvents);
		// a tap on the image is the host's click on its container
		final boolean[] clicked = {false};
		container.setOnClickListener(v -> clicked[0] = true);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(clicked[0]);
	}

	@Test
	public void aDisplayAdStartsAndStopsItsCardAndClearsItWhenDestroyed() throws Exception {
		final List<String> events = new ArrayList<String>();
		ViewFactory.AdEventListener listener = (ViewFactory.AdEventListener) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{ViewFactory.AdEventListener.class},
				(proxy, method, args) -> events.add(method.getName()));
		BaseAdView view = CardFactoryRegistry.getFactory(CreativeType.CARD_VIDEO_GENERAL)
				.create(activity, AdFormat.VIEW, CardsTest.campaign(activity, CreativeType.CARD_VIDEO_GENERAL), listener);
		view.attachTo(container);
		DisplayAd ad = new DisplayAd(view);

		ad.play();
		ad.stop();
		assertEquals(Arrays.asList("onPause", "onStart", "onResume", "onStop"), events);
		ad.play();
		ad.destroy();
		assertEquals(0, ((RelativeLayout) view.getContentView()).getChildCount());
	}
}
