/*
 * A full-screen frame that shows a memory-boost progress animation, a "finished" panel and an ad
 * slot, and reports user actions to one AdEventListener. After inflation, onFinishInflate looks up
 * the child views and registers this frame as the progress listener of the BoostAnimView.
 * startBoostAnimation hands a progress value to that view 300 ms later, and each progress callback
 * updates the size and message texts, reporting completion at progress 1.0. Callers should set
 * cleanMemPercent before the animation runs, since -1 switches to the no-cleaning message. loadAd
 * renders an ad into adContentLayout, while attachToAdView and attachNativeAd register adContainer
 * with an ad source.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.AdManager;
import com.bribetix.scene.frame.patternphoto.util.MemoryUtils;
import com.bribetix.scene.frame.patternphoto.ztui.boost.BoostAnimView;

public class WindowAdView extends FrameLayout implements BoostAnimView.OnProgressChangedListener{

    /**
     * Each callback fires only when a listener has been set through setListener; otherwise the
     * event is dropped.
     */
    public interface AdEventListener {
        void onFinishClicked();
        void onCloseClicked();
        void onProgressComplete();
        void onBackPressed();
    }

    private AdEventListener listener;
    private Context context;
    private ScreenConfig boostConfig;

    private FrameLayout adContentLayout;
    private LinearLayout adContainer;
    private ImageView previewImage;
    private LinearLayout finishedLayout;
    private BoostAnimView boostEffectView;
    private com.talvivia.android.lib.ad.render.AdViewRenderer adLoader;
    private TextView cleanSizeText;
    private ImageView closeButton;
    private TextView cleanTextView;
    /**
     * Amount handed to MemoryUtils.formatSize after scaling by progress; -1 means there is nothing
     * to clean, and the default 0 shows a size formatted from zero.
     */
    private int cleanMemPercent;

    public WindowAdView(Context context) {
        super(context);
        init(context);
    }

    public WindowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups happen here rather than in init because the children exist only after
        // inflation; every method that touches these fields assumes the layout holds these ids.
        super.onFinishInflate();
        finishedLayout = (LinearLayout) findViewById(R.id.layout_wallpaper_set_finished);
        finishedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinishClicked();
                }
            }
        });

        boostEffectView = (BoostAnimView) findViewById(R.id.layout_boost_effect);
        boostEffectView.setOnProgressChangedListener(this);
        adContentLayout = (FrameLayout) findViewById(R.id.ad_content_layout);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        cleanSizeText = (TextView) findViewById(R.id.clean_size_tv);
        cleanTextView = (TextView) findViewById(R.id.clean_text_tv);
    }

    @Override
    public void onProgressChanged(float progress) {
        // With -1, the size text is hidden and the no-need message appears only at the end;
        // completion in either branch needs progress to equal 1.0f exactly.
        if (cleanMemPercent == -1) {
            cleanSizeText.setVisibility(INVISIBLE);
            if (progress == 1.0f) {
                cleanTextView.setText(context.getString(R.string.clean_memory_no_need));
                if (listener != null) {
                    listener.onProgressComplete();
                }
            }
        } else {
            cleanSizeText.setVisibility(VISIBLE);
            cleanTextView.setText(context.getString(R.string.clean_memory_text));
            // The shown size grows with progress: for cleanMemPercent 200 and progress 0.5,
            // formatSize receives 100.0.
            String size = MemoryUtils.formatSize(cleanMemPercent * progress);
            cleanSizeText.setText(size);
            if (progress == 1.0f && listener != null) {
                listener.onProgressComplete();
            }
        }
    }

    public void setCleanMemPercent(int percent) {
        this.cleanMemPercent = percent;
    }

    public void hideFinishedLayout() {
        finishedLayout.setVisibility(GONE);
    }

    public void loadAd(com.pingstart.adsdk.h.a_2 view, com.talvivia.android.lib.ad.interstitial.ViewClickListener viewEventListener) {
        // Does nothing unless both arguments are non-null. The callback is attached before render
        // so that, once the ad view reports ready, its ad_close button is wired to onCloseClicked.
        if (view != null && viewEventListener != null) {
            adLoader.setAdLoader(viewEventListener);
            adLoader.setViewCallback(new com.talvivia.android.lib.callback.ViewCallback() {
                @Override
                public void onReady(String s, ViewGroup viewGroup) {
                    closeButton = (ImageView) viewGroup.findViewById(R.id.ad_close);
                    closeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCloseClicked();
                            }
                        }
                    });
                }
            });
            adLoader.render(view, adContentLayout, R.layout.ad_recommed_contant);
        }
    }

    public void attachToAdView(AdManager adManager) {
        adManager.registerView(adContainer);
    }

    public void attachNativeAd(com.talvivia.android.lib.ad.interstitial.ViewClickListener nativeAdMobAd) {
        nativeAdMobAd.registerView(adContainer);
    }

    public void recyclePreview() {
        // The bitmap comes from the image's drawing cache and is recycled only when it exists;
        // after recycle it must not be drawn again.
        if (previewImage != null) {
            Bitmap preview = previewImage.getDrawingCache();
            if (preview != null) {
                preview.recycle();
            }
        }
    }

    private void init(Context context) {
        this.context = context;
        // The screen height read from this shared config sets how far slideOutFinishedLayout moves
        // the panel.
        boostConfig = ScreenConfig.getInstance();
        adLoader = new com.talvivia.android.lib.ad.render.AdViewRenderer(this.context);
    }

    public void slideOutFinishedLayout() {
        // Moves the panel up by one full screen height over 800 ms; with screenHeight 1920,
        // translationY goes from 0 to -1920, so the panel ends above the top edge.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(finishedLayout, "translationY", 0, - boostConfig.screenHeight);
        objectAnimator.setDuration(800);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported to the listener but not consumed; the default handling's result
        // is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startBoostAnimation(final int progress) {
        // The progress is applied 300 ms later through the view's message queue; the BoostAnimView
        // then drives onProgressChanged.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                boostEffectView.setProgress(progress);
            }
        }, 300);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(null);
    }
}
