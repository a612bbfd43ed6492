/*
 * Card that fills its inner frame with a native ad once one is available. After inflation it
 * creates a refresh handler and posts message 131073 with a 2000 ms delay. When that message
 * arrives, showAd pulls an ad from the shared FacebookNativeManager, makes the card visible and
 * hands the ad to AdViewRenderer to draw into the frame. destroyAd cancels a still-pending message
 * and destroys the manager, so it belongs in the owner's teardown.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.FacebookNativeManager;

public class CardViewNativeAD extends CardView {

    private FrameLayout cardLayout;
    private com.talvivia.android.lib.ad.render.AdViewRenderer adLoader;
    private com.pingstart.adsdk.h.a_2 nativeAd;

    private FacebookNativeManager adManager;
    private boolean adLoaded;
    private Handler handler;

    public CardViewNativeAD(Context context) {
        this(context, null);
    }

    public CardViewNativeAD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardViewNativeAD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so card_view_layout from the XML children can be found.
        initViews();
    }

    private void initViews() {
        handler = new AdRefreshHandler(this);
        // init view
        cardLayout = (FrameLayout) findViewById(R.id.card_view_layout);
        // init ad loader
        adLoader = new com.talvivia.android.lib.ad.render.AdViewRenderer(getContext());
        adManager = LockerApplication.facebookNativeManager;
        // Only this one delayed attempt is scheduled; showAd does not repost it when no ad is
        // ready.
        handler.sendEmptyMessageDelayed(131073, 2000L);

    }

    public void showAd() {
        nativeAd = adManager.getNativeAd();
        // With no ad yet, it returns and leaves the card's visibility unchanged.
        if (nativeAd == null) {
            return;
        }
        adLoaded = true;
        setVisibility(VISIBLE);

        adLoader.setAdLoader(FacebookNativeManager.getInstance(getContext()).getLoader());
        adLoader.render(nativeAd, cardLayout, R.layout.card_native_ad_pager_item);
        // Once the renderer reports the ad view as ready, the close_title view inside it is
        // hidden.
        adLoader.setViewCallback(new com.talvivia.android.lib.callback.ViewCallback() {
            @Override
            public void onReady(String s, ViewGroup viewGroup) {

                viewGroup.findViewById(R.id.close_title).setVisibility(GONE);
            }
        });
    }

    public void destroyAd() {
        // Removes the queued message so showAd is not called after teardown.
        handler.removeMessages(131073);
        adManager.destroy();
    }

    /**
     * Routes message 131073 to showAd on the owner passed to the WeakHandler constructor and
     * ignores every other code.
     */
    public static class AdRefreshHandler extends WeakHandler {
        public AdRefreshHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void onMessage(Object owner, Message msg) {
            switch (msg.what) {
                case 131073:
                    if (owner != null) {
                        ((CardViewNativeAD) owner).showAd();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
