/*
 * Plays a campaign's video asset inside a RelativeLayout ad slot on a TextureView, with a cover
 * image above it, a sound toggle, a countdown and other overlays, and a rotating side view that
 * takes over the video output when a "LEFT_SIDE_UP" or "RIGHT_SIDE_UP" message arrives. attachTo
 * builds the view stack, and once the texture surface exists and tryPause has set started,
 * playRunnable hands the surface to adStorage and either starts or resumes playback.
 * frameCheckRunnable polls every 33 ms until the position passes 100 ms, then onVideoEnded hides
 * the cover and starts 100 ms progress polling. tryResume goes through stopVideo, which pauses,
 * snapshots the frame into the cover and, through onVideoStarted, stops polling and arms
 * endRunnable after maxDurationMs. MediaPlayer callbacks are re-posted onto handler, so they share
 * flags such as started, pendingPlay, resumeNeeded, positionMs and soundOn with the runnables.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.engine.VideoPlayer.CompletionCallback;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.CompanionView;
import com.elderix.sdk.ui.OverlayView;
import com.elderix.sdk.ui.rotation.RotatingVideoView;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.MediaListener;
import com.elderix.sdk.ui.view.widget.AudioToggleView;
import com.elderix.sdk.ui.view.touch.ClickRangeTouchListener;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.log.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeVideoPlayer extends BaseAdView
{
    private static final String _TAG = "NATIVEVIDEO_PLAYER";
    private CompanionView companion = null;
    private OverlayView overlay = null;
    private String cachePath = null;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; while false, tryPause
     * only marks started and leaves starting playback to the surface callback.
     */
    private boolean surfaceReady = false;
    /**
     * Passed to adStorage.setMuted and to play as a volume of 0f when true and 1f when false;
     * onReset sets it true, onDetach false.
     */
    private boolean soundOn = true;
    /**
     * Set by onVideoEnded and cleared by onVideoStarted; onVideoError re-runs onVideoStarted only
     * while it is set.
     */
    private boolean ended = false;
    /**
     * Set by tryPause and cleared by tryResume; frame polling and surface-triggered playback only
     * run while it is true.
     */
    private boolean started = false;
    /**
     * True only while coverImage's background is a frame snapshot taken in stopVideo, which is the
     * only case releaseCoverBitmap recycles.
     */
    private boolean hasCoverBitmap = false;
    private MediaListener textureView = null;
    private Surface surface = null;
    private ImageView coverImage = null;
    private ImageView endImage = null;
    private RelativeLayout containerLayout = null;
    /**
     * Holds every speaker button from createSpeakerButton, main and side, so onReset and onDetach
     * can repaint them together.
     */
    private List<View> audioButtons = new ArrayList<View>();
    private View tapHint = null;
    private ClickRangeTouchListener touchListener2 = null;
    /**
     * Last message accepted by onMessage, "NONE" until one arrives; any other value makes canSkip
     * true and sends cover and replay views to the side container.
     */
    private String sideUpState = "NONE";
    private boolean sideSurfaceReady = false;
    private Surface sideSurface = null;
    private RotatingVideoView sideVideoView = null;
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Playback position in ms, saved when pausing and passed to play as the start point;
     * endRunnable and onFinished zero it.
     */
    private int positionMs = 0;
    private ImageView coverShade = null;
    private ImageView sideCoverShade = null;
    private ImageView replayButton = null;
    private ImageView sideReplayButton = null;
    /**
     * Set by stopVideo so the next playRunnable resumes the paused player for adKey instead of
     * starting a new one.
     */
    private boolean pendingPlay = false;
    /**
     * Set in onFinished when not auto-repeating, so onVideoStarted shows cover and replay and
     * stopVideo leaves the cover alone; tryPause clears it.
     */
    private boolean resumeNeeded = false;
    private boolean autoRepeat = true;
    /**
     * Default 180000 ms, three minutes, replaced by the settings value when settings exist; used
     * as the endRunnable delay.
     */
    private long maxDurationMs = 180000;
    /**
     * Stays -1 until frame polling reads adStorage.getDuration; reportProgress sends nothing while
     * it is -1.
     */
    private int totalDuration = -1;
    private boolean progressStarted = false;
    /**
     * Set in onFinished to whether the player was unmuted; the replay button then calls onDetach
     * before restarting.
     */
    private boolean replayPending = false;
    /**
     * Lets reportProgress send a single report until endRunnable or onFinished clears it.
     */
    private boolean progressReported = false;

    /**
     * Starts or resumes playback on the main surface. When adKey is current with pendingPlay set,
     * it resumes only if the texture is available; otherwise it drops pendingPlay, stops any
     * player still playing this key and calls play from positionMs.
     */
    protected Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a surface nothing happens; onSurfaceTextureAvailable calls playVideo again
            // once started is set.
            if ((adStorage != null) && (surface != null)) {
                if (adStorage.isCurrent(adKey)) {
                    if (pendingPlay) {
                        if (textureView.isAvailable()) {
                            adStorage.setMuted(soundOn);
                            adStorage.setSurface(surface);
                            adStorage.resumeUrl(adKey);
                            pendingPlay = false;
                            scheduleFrameCheck();
                        }
                        // Returns even when the texture is unavailable, leaving pendingPlay set so
                        // a later run can still resume.
                        return;
                    }
                } else {
                    pendingPlay = false;
                }

                if (adStorage.isPlayingUrl(adKey)) {
                    adStorage.release(adKey);
                }

                VideoAsset videoAsset = (VideoAsset)adData.getAsset(AssetType.VIDEO);
                // The file path is the storage directory plus the asset path, and playback starts
                // at positionMs, so a fresh start after a pause continues where it stopped.
                adStorage.play(adKey, actionUrl, adData, trackingKey, layoutMode, surface, soundOn ? 0f: 1f,
                        StorageUtils.forContext(context).getDirectory() + videoAsset.getPath(),
                        isAutoRepeat(), positionMs, preparedListener, completionListener, errorListener, new CompletionCallback() {
                            // Posted to handler: cancels the max-duration timer, zeroes the
                            // position and restores the cover asset. Without auto-repeat it goes
                            // through tryResume with resumeNeeded set, so stopVideo skips the
                            // snapshot and onVideoStarted shows cover and replay button.
                            @Override
                            public void onFinished() {
                                if (handler != null) {
                                    handler.removeCallbacks(endRunnable);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                positionMs = 0;
                                                if (coverImage != null) {
                                                    if (releaseCoverBitmap()) {
                                                        loadImage(AssetType.COVER, coverImage);
                                                    }
                                                }

                                                if (!isAutoRepeat()) {
                                                    replayPending = !adStorage.isMuted() ? true : false;
                                                    resumeNeeded = true;
                                                    // A new key is built so the next tryPause starts a
                                                    // fresh play rather than resuming the finished one.
                                                    adKey = buildKey(adType, adData);
                                                    tryResume();
                                                }

                                                if (overlay != null) {
                                                    overlay.hide();
                                                    // The overlay is hidden and, only when auto-repeat
                                                    // is on, shown again for the next loop.
                                                    if (isAutoRepeat()) {
                                                        overlay.show();
                                                    }
                                                }

                                                if (companion != null) {
                                                    companion.reset();
                                                }
                                                // Reports at full duration, then clears the progress
                                                // flags so the next run can report again.
                                                reportProgress(adStorage.getDuration());
                                                progressReported = false;
                                                progressStarted = false;
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    };

    /**
     * Once the player is prepared, starts frame polling through handler; scheduleFrameCheck does
     * nothing unless started is set.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            if (handler != null) {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        try {
                            scheduleFrameCheck();
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Completion is handled like a stop: onVideoCompleted runs onVideoStarted on the handler.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer)
        {
            if (handler != null) {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        try {
                            onVideoCompleted(mediaPlayer);
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                });
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            // The result goes back to MediaPlayer; onVideoError always returns true, marking the
            // error as handled, so MediaPlayer does not call the completion listener for it.
            return onVideoError(mediaPlayer, what, extra);
        }
    };

    /**
     * Polls every 33 ms while started is set. On the first poll that finds adKey playing it caches
     * the duration; once the position passes 100 ms it calls onVideoEnded and stops rescheduling.
     * For example a position of 50 ms reschedules, while 133 ms ends the loop.
     */
    private Runnable frameCheckRunnable = new Runnable()
    {
        @Override
        public void run() {
            if ((adStorage != null) && (handler != null) && (started)) {
                if (adStorage.isPlayingUrl(adKey)) {
                    if (totalDuration == -1) {
                        totalDuration = adStorage.getDuration();
                    }
                    if (adStorage.getPosition() > 100) {
                        onVideoEnded();
                        return;
                    }
                }
                // Rescheduling stops once started or handler is gone; tryResume also removes
                // pending callbacks.
                handler.postDelayed(frameCheckRunnable, 33);
            }
        }
    };

    /**
     * Every 100 ms stores the position in positionMs and forwards it to each dismissHandlers
     * entry's onProgress (companion, overlay, countdowns). onVideoEnded starts this loop and
     * onVideoStarted removes it.
     */
    protected Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            positionMs = adStorage.getPosition();
            if (adStorage.isPlayingUrl(adKey)) {
                // Marks that playback ran with the player unmuted; the flag stays set until
                // endRunnable or onFinished clear it and is sent with trackVideoProgress.
                if ((!progressStarted) && (!adStorage.isMuted())) {
                    progressStarted = true;
                }
            }
            if (dismissHandlers != null) {
                for (PlaybackListener d : dismissHandlers) {
                    d.onProgress(positionMs);
                }
            }
            if (handler!= null) {
                handler.postDelayed(progressRunnable, 100);
            }
        }
    };

    /**
     * Acts only when adStorage is null or adKey is playing. After flipping soundOn, onReset or
     * onDetach applies the state; onReset's own onUnmute call is skipped because soundOn is
     * already true by then.
     */
    private View.OnClickListener toggleSoundListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if ((adStorage == null) || (adStorage.isPlayingUrl(adKey))) {
                soundOn = !soundOn;
                if (soundOn) {
                    if (listener != null) {
                        listener.onUnmute();
                    }
                    onReset();
                } else {
                    if (listener != null) {
                        listener.onMute();
                    }
                    onDetach();
                }
            }
        }
    };

    /**
     * Runs maxDurationMs after onVideoStarted unless onVideoEnded, onFinished or release cancels
     * it. It reports progress, releases the current player, builds a fresh key, zeroes the
     * position and restores the cover asset.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                reportProgress(positionMs);
                progressReported = false;
                if (adStorage != null) {
                    if (adStorage.isCurrent(adKey)) {
                        adStorage.release(adKey);
                    }
                }
                adKey = buildKey(adType, adData);
                positionMs = 0;
                progressStarted = false;
                if (coverImage != null) {
                    if (releaseCoverBitmap()) {
                        loadImage(AssetType.COVER, coverImage);
                    }
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * Creates the listener and overlay lists before attachTo fills them, and reads the cache path
     * and maximum duration from SdkManager.
     */
    public NativeVideoPlayer(Context paramContext, AdFormat paramAdFormat, Campaign paramCampaign, ViewFactory.AdEventListener paramAdEventListener) {
        super(paramContext, paramAdFormat, paramCampaign, paramAdEventListener);

        dismissHandlers = new ArrayList<PlaybackListener>();
        overlays = new ArrayList<DisplayConfig>();

        // An empty cache path keeps the wifi tag out of addOverlays.
        cachePath = SdkManager.getInstance(context).getCachePath();
        if (SdkManager.getInstance(context).getSettings() != null) {
            maxDurationMs = SdkManager.getInstance(context).getSettings().getMaxDuration();
        }
    }

    /**
     * Builds the view stack in drawing order: texture view, overlays, cover image, tap hint, then
     * shade and replay button, with later views drawn above earlier ones. Width and height stay
     * -1, which is MATCH_PARENT, unless the parent has a fixed width and a negative height.
     */
    @Override
    public void attachTo(final RelativeLayout parent) {
        super.attachTo(parent);

        videoWidth = -1;
        videoHeight = -1;
        // apply height based on cover image ratio
        if ((parent.getLayoutParams() != null) &&
                (parent.getLayoutParams().width > 0) && (parent.getLayoutParams().height < 0)) {
            ImageAsset coverAsset = (ImageAsset)adData.getAsset(AssetType.COVER);
            if (coverAsset != null) {
                int w = coverAsset.getWidth();
                int h = coverAsset.getHeight();
                videoWidth = parent.getLayoutParams().width;
                // For example a 1280x720 cover in a 1080 px wide parent gives 720 * (1080 / 1280)
                // = 607.5, truncated to 607.
                videoHeight = (int)(h * ((float) videoWidth / (float) w));
            }
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(videoWidth, videoHeight);

        textureView = new MediaListener(context);
        textureView.setId(200);
        textureView.setKeepAspect(true);
        textureView.setLayoutParams(p);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture paramSurfaceTexture) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {
            }

            // Restores the cover asset over the lost video, releases the Surface and clears
            // surfaceReady so tryPause will not play until a new surface arrives. Returning true
            // lets the TextureView release the SurfaceTexture.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture paramSurfaceTexture) {
                if (coverImage != null) {
                    releaseCoverBitmap();
                    loadImage(AssetType.COVER, coverImage);
                }
                showCover();
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                surfaceReady = false;
                // Returning true lets the TextureView release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {
                surface = new Surface(paramSurfaceTexture);
                surfaceReady = true;
                // If tryPause already ran, playback starts here now that a surface exists.
                if (started) {
                    playVideo();
                }
                // The RotatingVideoView is built once, when the main surface first becomes available.
                if (sideVideoView == null) {
                    setupSideView();
                }
            }
        });

        // Touch down and up show and hide the tap hint. A click first goes to the parent and
        // toggles sound only when the parent does not handle it, autoVolume is set and the side
        // view is not rotated.
        int clickRange = dimens.resolve(ConfigKey.CLICK_RANGE);
        touchListener2 = new ClickRangeTouchListener(clickRange, new ClickRangeTouchListener.ClickRangeListener() {
            @Override
            public void onTouchDown(View paramView) {
                showTapHint();
            }

            @Override
            public void onTouchUp(View paramView) {
                hideTapHint();
            }

            @Override
            public void onTouchCancel(View paramView) {
                hideTapHint();
            }

            @Override
            public void onTouchOutside(View paramView) {
            }

            @Override
            public void onClick(View view) {
                if (!parent.performClick() && autoVolume && sideUpState.equals("NONE")) {
                    toggleSoundListener.onClick(view);
                }
            }
        });
        textureView.setOnTouchListener(touchListener2);

        // The cover uses the texture view's layout params, so getContentWidth and getContentHeight
        // report the video area size.
        coverImage = new ImageView(context);
        coverImage.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        coverImage.setLayoutParams(p);
        loadImage(AssetType.COVER, coverImage);

        // Companion and overlay are added to dismissHandlers so they receive onStop and
        // onProgress.
        companion = CompanionView.create(adData, listener);
        companion.setConfig(SdkManager.getInstance(context.getApplicationContext()).getConfig());
        dismissHandlers.add(companion);

        overlay = OverlayView.create(adData, listener);
        dismissHandlers.add(overlay);
        // The cover is added after the texture view and overlays, so it hides them until hideCover
        // runs.
        parent.addView(textureView);
        addOverlays(parent, false);
        parent.addView(coverImage);

        // A touchEffect other than -1 is used as the colour of a hidden full-size hint view shown
        // while a finger is down.
        if (touchEffect != -1) {
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            tapHint = new View(context);
            tapHint.setLayoutParams(p1);
            tapHint.setBackgroundColor(touchEffect);
            tapHint.setVisibility(View.GONE);
            parent.addView(tapHint);
        }

        // Shade and replay button are created only without auto-repeat; with auto-repeat both stay
        // null.
        if (!isAutoRepeat()) {
            coverShade = createCoverShade();
            replayButton = createReplayButton();
        }
        ImageLoader.attachViews(parent, new View[]{coverShade, replayButton});
    }

    /**
     * Called once, from the first main surface availability. The listener builds the side
     * container when RotatingVideoView asks for it: a full-screen media view with its own surface,
     * close-mode overlays resized to the texture, an end image, a shade and a replay button.
     */
    private void setupSideView() {
        sideVideoView = new RotatingVideoView(context, textureView, dimens.resolve(ConfigKey.SCREEN_W), dimens.resolve(ConfigKey.SCREEN_H));
        sideVideoView.setListener(new RotatingVideoView.RotatingVideoListener() {
            @Override
            public RelativeLayout createSideView(ViewGroup paramSideVideoContainer, TextureView paramtextureView, RotatingVideoView.RotationFrame paramRotationFrame) {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                MediaListener mediaView = new MediaListener(context);
                mediaView.setKeepAspect(true);
                mediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pVideoView) {
                        toggleSoundListener.onClick(pVideoView);
                    }
                });
                mediaView.setLayoutParams(p);
                mediaView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture paramSurfaceTexture) {
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {
                    }

                    // Once the side surface is gone, animateSide rotates without switching the
                    // output to it.
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture paramSurfaceTexture) {
                        if (sideSurface != null) {
                            sideSurface.release();
                            sideSurface = null;
                        }
                        sideSurfaceReady = false;
                        return true;
                    }

                    // Applies the current sideUpState as soon as the side surface exists: rotate
                    // left or right, or move output back to the main surface for "NONE".
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {
                        sideSurface = new Surface(paramSurfaceTexture);
                        sideSurfaceReady = true;
                        if (!sideUpState.equals("NONE")) {
                            if (sideUpState.equals("LEFT_SIDE_UP"))
                                animateSide(RotatingVideoView.LEFT_ROTATION);
                            else if (sideUpState.equals("RIGHT_SIDE_UP")) {
                                animateSide(RotatingVideoView.RIGHT_ROTATION);
                            }
                        } else {
                            animateSideReturn();
                        }
                    }
                });

                containerLayout = new RelativeLayout(context);
                // The container matches the main texture view's size and is offset by the rotation
                // frame's top and left.
                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(paramtextureView.getWidth(), paramtextureView.getHeight());
                p2.topMargin = paramRotationFrame.top;
                p2.leftMargin = paramRotationFrame.left;
                containerLayout.setId(201);
                containerLayout.setLayoutParams(p2);
                containerLayout.addView(mediaView);

                addOverlays(containerLayout, true);
                // Only FULL_SCREEN overlays, the ones made for this container, are scaled. The
                // width ratio is passed first: a 540x960 texture on a 1080x1920 screen gives 0.5
                // and 0.5.
                resizeOverlays((double)paramtextureView.getWidth() / (double) dimens.getScreenWidth(), (double)paramtextureView.getHeight() / (double) dimens.getScreenHeight(), DisplayConfig.DisplayMode.FULL_SCREEN);

                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(dimens.getScreenWidth(), dimens.getScreenHeight());
                endImage = new ImageView(context);
                endImage.setLayoutParams(p1);
                endImage.setVisibility(View.GONE);
                loadImage(AssetType.COVER, endImage);
                containerLayout.addView(endImage);
                sideCoverShade = new ImageView(context);
                sideCoverShade.setBackgroundColor(Color.BLACK);
                sideCoverShade.setLayoutParams(p1);
                sideCoverShade.getBackground().setAlpha(128);
                sideCoverShade.setVisibility(View.GONE);
                sideCoverShade.setEnabled(false);
                sideCoverShade.setClickable(false);
                containerLayout.addView(sideCoverShade);
                // Watch-again size is scaled by texture height over screen height; for example 200
                // * (960 / 1920) gives a 100 px square.
                int wa = (int) (dimens.resolve(ConfigKey.WATCH_AGAIN_WIDTH) * (paramtextureView.getHeight() / (double) dimens.getScreenHeight()));
                sideReplayButton = new ImageView(context);
                RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(wa, wa);
                p3.addRule(RelativeLayout.CENTER_IN_PARENT);
                sideReplayButton.setLayoutParams(p3);
                sideReplayButton.setVisibility(View.GONE);
                sideReplayButton.setBackgroundDrawable(drawableCache.loadDrawable("btn_watch_again.png"));
                // Same as the main replay button except that it does not check replayPending.
                sideReplayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        if (listener != null) {
                            listener.onReplay();
                        }
                        if (companion != null) {
                            companion.hide();
                        }
                        tryPause();
                    }
                });
                containerLayout.addView(sideReplayButton);
                paramSideVideoContainer.addView(containerLayout);
                return containerLayout;
            }

            @Override
            public boolean isSideSurfaceReady() {
                return sideSurfaceReady;
            }
        });
    }

    /**
     * Moves output to the side surface when it is ready, then rotates with an accelerating curve;
     * the container becomes clickable when the animation completes, so its click toggles sound.
     */
    private void animateSide(float f) {
        if (sideSurfaceReady) {
            adStorage.restartWithSurface(sideSurface);
        }
        sideVideoView.animateRotation(f, accelerateInterpolator, new RotatingVideoView.RotationAnimationListener() {
            @Override
            public void onComplete() {
                if (containerLayout != null) {
                    containerLayout.setClickable(true);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Moves output back to the main surface, rotates back with a decelerating curve and makes the
     * container unclickable again.
     */
    private void animateSideReturn() {
        adStorage.restartWithSurface(surface);
        sideVideoView.animateRotation(decelerateInterpolator, new RotatingVideoView.RotationAnimationListener() {
            @Override
            public void onComplete() {
                if (containerLayout != null) {
                    containerLayout.setClickable(false);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Acts only when the base class agrees. It sets started and clears resumeNeeded, then plays
     * unless adKey is already playing; with no surface yet, onSurfaceTextureAvailable starts
     * playback later.
     */
    @Override
    public boolean tryPause() {
        if (super.tryPause()) {
            started = true;
            resumeNeeded = false;
            if (!surfaceReady) {
                return true;
            }
            if (!adStorage.isPlayingUrl(adKey)) {
                playVideo();
            }
            return true;
        }
        return false;
    }

    /**
     * When the base class agrees, turns sound back on, cancels pending play and frame polling,
     * stops the video if it was started and clears started.
     */
    @Override
    public boolean tryResume() {
        if (super.tryResume()) {
            onReset();
            if (handler != null) {
                handler.removeCallbacks(playRunnable);
                handler.removeCallbacks(frameCheckRunnable);
            }
            if (started) {
                stopVideo();
            }
            started = false;
            return true;
        }
        return false;
    }

    /**
     * Cancels the max-duration timer, sends a last progress report, releases the touch listener,
     * side view and player, recycles any snapshot cover, then hands over to the base class.
     */
    @Override
    public void release() {
        if (textureView != null) {
            textureView.release();
        }
        if (handler != null) {
            handler.removeCallbacks(endRunnable);
        }
        reportProgress(positionMs);
        if (touchListener2 != null) {
            touchListener2.release();
            touchListener2 = null;
        }
        if (sideVideoView != null) {
            sideVideoView.release();
            sideVideoView = null;
        }
        errorListener = null;
        if (adStorage != null) {
            adStorage.release(adKey);
        }
        releaseCoverBitmap();
        super.release();
    }

    /**
     * The 33 ms delay matches the frame polling interval.
     */
    private void scheduleFrameCheck() {
        if ((handler != null) && (started)) {
            handler.postDelayed(frameCheckRunnable, 33);
        }
    }

    /**
     * Completion takes the same path as a stop.
     */
    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        onVideoStarted();
    }

    /**
     * Reads only "VIDEO_AUTO_REPEAT", whose value must be a Boolean; a wrong type or null fails
     * the cast or unboxing, which is logged and skipped.
     */
    @Override
    public void applyOptions(Map<String, Object> parameters) {
        super.applyOptions(parameters);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                try {
                    if (key.equals("VIDEO_AUTO_REPEAT")) {
                        autoRepeat = (boolean) parameters.get(key);
                    }
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        }
    }

    protected boolean isAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Reached from frame polling once playback passes 100 ms. It cancels the max-duration timer,
     * starts progress polling, hides cover and replay views to show the video, recycles any
     * snapshot, and shows overlay and companion.
     */
    protected void onVideoEnded() {
        ended = true;
        if (handler != null) {
            handler.removeCallbacks(endRunnable);
            handler.post(progressRunnable);
        }
        hideCover();
        hideReplay();
        releaseCoverBitmap();

        if (overlay != null) {
            overlay.show();
        }
        if (companion != null) {
            companion.show();
        }
    }

    /**
     * Reached from stopVideo, completion, and errors after ended. It sends onStop to each
     * dismissHandlers entry, stops both polling loops, arms endRunnable, and shows cover and
     * replay when onFinished asked for them.
     */
    protected void onVideoStarted() {
        ended = false;
        if (dismissHandlers != null) {
            for (PlaybackListener d : dismissHandlers) {
                d.onStop();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(frameCheckRunnable);
            handler.removeCallbacks(progressRunnable);
            // With the default of 180000 ms, endRunnable fires three minutes later unless
            // something cancels it first.
            handler.postDelayed(endRunnable, maxDurationMs);
        }

        if (resumeNeeded && !isAutoRepeat()) {
            showCover();
            showReplay();
        }
    }

    /**
     * Logs the error; if playback had already reached onVideoEnded, posts onVideoStarted to move
     * the view into its stopped state.
     */
    protected boolean onVideoError(MediaPlayer mediaPlayer, int i, int j) {
        Logger.logWithTag(_TAG, "onError, what: %d, extra: %s", i, j);
        if ((ended) && (handler != null)) {
            handler.post(new Runnable()
            {
                public void run()
                {
                    try {
                        onVideoStarted();
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onWindowFocus(boolean hasFocus) {
        // Auto-repeat follows window focus, overriding any value set through applyOptions.
        autoRepeat = hasFocus;
    }

    protected void playVideo() {
        Logger.logWithTag(_TAG, "play video", new Object[0]);
        // Runs on the calling thread rather than being posted.
        playRunnable.run();
    }

    /**
     * Acts only while adKey is current. It pauses, replaces the cover with a snapshot of the shown
     * frame when it can, saves the position and sets pendingPlay so playRunnable resumes later.
     * The cover step is skipped when resumeNeeded is set, because onFinished has already restored
     * the cover.
     */
    protected void stopVideo() {
        Logger.logWithTag(_TAG, "stop video", new Object[0]);

        if (adStorage != null) {
            if (adStorage.isCurrent(adKey)) {
                adStorage.pauseUrl(adKey);
                if ((coverImage != null) && (!resumeNeeded) && (textureView != null)) {
                    // Without an available texture there is no frame to copy, so the cover asset
                    // is reloaded instead.
                    if (!textureView.isAvailable()) {
                        releaseCoverBitmap();
                        if (coverImage != null) {
                            loadImage(AssetType.COVER, coverImage);
                        }
                    } else {
                        Bitmap bitmap = null;
                        try {
                            // The snapshot is half size, for example 540x303 for a 1080x607 view;
                            // as a background drawable it is stretched over the whole view.
                            int w = textureView.getWidth() / 2;
                            int h = textureView.getHeight() / 2;
                            bitmap = textureView.getBitmap(w, h);
                        } catch (Throwable e) {
                            Logger.exception(e);
                        }

                        if ((bitmap != null) && (!bitmap.isRecycled())) {
                            // The previous snapshot is fetched before it is replaced and recycled
                            // only after the new one is set.
                            Bitmap bitmap1 = this.hasCoverBitmap ? ImageLoader.getBitmap(coverImage) : null;
                            coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            this.hasCoverBitmap = true;
                            showCover();
                            ImageLoader.recycle(bitmap1);
                        }
                    }
                }

                positionMs = adStorage.getPosition();
                pendingPlay = true;
                onVideoStarted();
            }
        }
    }

    private void showTapHint() {
        ImageLoader.setVisibility(View.VISIBLE, tapHint);
    }

    private void hideTapHint() {
        ImageLoader.setVisibility(View.GONE, tapHint);
    }

    /**
     * Without rotation the main cover is shown; with rotation the side endImage, which stays null
     * until the side container exists.
     */
    protected void showCover() {
        if (!canSkip()) {
            ImageLoader.setVisibility(View.VISIBLE, coverImage);
        } else {
            ImageLoader.setVisibility(View.VISIBLE, endImage);
        }
    }

    protected void hideCover() {
        ImageLoader.setVisibility(View.GONE, coverImage, endImage);
    }

    protected void showReplay() {
        if (!canSkip()) {
            ImageLoader.setVisibility(View.VISIBLE, coverShade, replayButton);
        } else {
            ImageLoader.setVisibility(View.VISIBLE, sideCoverShade, sideReplayButton);
        }
    }

    protected void hideReplay() {
        ImageLoader.setVisibility(View.GONE, coverShade, replayButton, sideCoverShade, sideReplayButton);
    }

    /**
     * Turns sound on, calls onUnmute only if it was off, updates the player if adKey is playing,
     * and repaints buttons: AudioToggleView instances are switched on, and views with id 100 or
     * 101 get "stream_audio_off.png".
     */
    @Override
    public void onReset() {
        if (!soundOn && listener != null) {
            listener.onUnmute();
        }
        soundOn = true;
        if ((adStorage != null) && (adStorage.isPlayingUrl(adKey))) {
            adStorage.setMuted(soundOn);
        }
        for (View audioButton : audioButtons) {
            if (audioButton instanceof AudioToggleView) {
                ((AudioToggleView) audioButton).setOn();
            } else {
                if ((audioButton.getId() == 100) || (audioButton.getId() == 101))
                    audioButton.setBackgroundDrawable(drawableCache.loadDrawable("stream_audio_off.png"));
            }
        }
    }

    /**
     * Mirror of onReset: sound off, player updated if adKey is playing, toggles switched off, and
     * id 100 or 101 views get "stream_audio_on.png"; no listener callback is made here.
     */
    @Override
    public void onDetach() {
        soundOn = false;
        if ((adStorage != null) && (adStorage.isPlayingUrl(adKey))) {
            adStorage.setMuted(soundOn);
        }
        for (View audioButton: audioButtons) {
            if (audioButton instanceof AudioToggleView) {
                ((AudioToggleView) audioButton).setOff();
            } else {
                if ((audioButton.getId() == 100) || (audioButton.getId() == 101))
                    audioButton.setBackgroundDrawable(drawableCache.loadDrawable("stream_audio_on.png"));
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Null and repeated messages are ignored. A new state is stored even without a side view,
        // so the side surface callback can apply it later.
        if ((message != null) && (!sideUpState.equals(message))) {
            sideUpState = message;
            if (sideVideoView == null) {
                return;
            }
            if (sideUpState.equals("LEFT_SIDE_UP")) {
                animateSide(RotatingVideoView.LEFT_ROTATION);
            } else if (sideUpState.equals("RIGHT_SIDE_UP")) {
                animateSide(RotatingVideoView.RIGHT_ROTATION);
            } else {
                animateSideReturn();
            }
        }
    }

    @Override
    public boolean canSkip() {
        return !sideUpState.equals("NONE");
    }

    /**
     * Id 100 in close mode and 101 otherwise, the ids onReset and onDetach look for; the button is
     * registered in overlays for resizing and in audioButtons for repainting.
     */
    private AdImageView createSpeakerButton(boolean isCloseMode) {
        int speakerSize = dimens.resolve(ConfigKey.NATIVE_VIDEO_SPEAKER_SIZE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(speakerSize, speakerSize);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        AdImageView audioToggleView = new AdImageView(context, speakerSize, speakerSize, isCloseMode ? DisplayConfig.DisplayMode.FULL_SCREEN : DisplayConfig.DisplayMode.NORMAL);
        audioToggleView.setId(isCloseMode ? 100 : 101);
        audioToggleView.setLayoutParams(p);
        audioToggleView.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
        audioToggleView.setBackgroundDrawable(drawableCache.loadDrawable(soundOn ? "stream_audio_off.png" : "stream_audio_on.png"));
        audioToggleView.setOnClickListener(toggleSoundListener);
        overlays.add(audioToggleView);
        audioButtons.add(audioToggleView);
        return audioToggleView;
    }

    /**
     * Top-right tag drawn at 80% opacity, registered in overlays so the side container can resize
     * it.
     */
    private AdImageView createWifiTag(boolean isCloseMode) {
        int w = dimens.resolve(ConfigKey.M_TAG_W);
        int h = dimens.resolve(ConfigKey.MQ_TAG_H);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.topMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
        p.rightMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);
        AdImageView wv = createScaledImageView(w, h, p, isCloseMode ? DisplayConfig.DisplayMode.FULL_SCREEN :  DisplayConfig.DisplayMode.NORMAL);
        wv.setBackgroundDrawable(drawableCache.loadDrawable("wifi_tag.png"));
        ViewHelper.setAlpha(wv, 0.8f);
        overlays.add(wv);
        return wv;
    }

    /**
     * With no wifi tag the countdown goes top right with right-aligned text. With the tag it goes
     * top left, using margins when hasSpeaker is true and its own height and left margin
     * otherwise. addOverlays passes hideSpeaker as hasSpeaker.
     */
    private CountdownView createCountdown(boolean isCloseMode, boolean hasSpeaker, boolean hasWifi) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dimens.resolve(ConfigKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), dimens.resolve(ConfigKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        CountdownView countDown = new CountdownView(context, ((VideoAsset)adData.getAsset(AssetType.VIDEO)).getDurationSeconds(), dimens.resolve(ConfigKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE), isCloseMode ? DisplayConfig.DisplayMode.FULL_SCREEN : DisplayConfig.DisplayMode.NORMAL);

        if (!hasWifi) {
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.topMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            p.rightMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            countDown.setAlign(Paint.Align.RIGHT);
        } else if (hasSpeaker) {
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.topMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
            p.leftMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.height = dimens.resolve(ConfigKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            p.leftMargin = dimens.resolve(ConfigKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
        }
        countDown.setLayoutParams(p);
        // Registered in dismissHandlers so it receives onProgress and onStop with the other
        // playback listeners.
        dismissHandlers.add(countDown);
        overlays.add(countDown);

        return countDown;
    }

    /**
     * Creates each optional overlay unless its hide flag is set; the wifi tag also needs a
     * non-empty cache path. isCloseMode selects FULL_SCREEN or NORMAL mode and ad icon id 201 or
     * 200. Called for the main slot and again for the side container.
     */
    private void addOverlays(final RelativeLayout parent, boolean isCloseMode) {
        boolean hasWifi = !hideWifiTag && !StringUtil.isEmpty(cachePath);
        AdImageView speakerButton = null;
        if (!hideSpeaker) {
            speakerButton = createSpeakerButton(isCloseMode);
        }

        AdImageView wifiView = null;
        if (hasWifi) {
            wifiView = createWifiTag(isCloseMode);
        }

        CountdownView countdown = null;
        if (!hideCountdown) {
            countdown = createCountdown(isCloseMode, hideSpeaker, hasWifi);
        }
        View adIconView = null;
        if (!hideAdIcon) {
            adIconView = createAdIcon(isCloseMode, isCloseMode ? 201 : 200);
        }
        ImageLoader.attachViews(parent, new View[]{speakerButton, countdown, wifiView, adIconView});
    }

    /**
     * Only overlays whose mode matches are scaled, so the main slot's NORMAL overlays keep their
     * size.
     */
    private void resizeOverlays(double ratioH, double ratioW, DisplayConfig.DisplayMode pDisplayMode) {
        for (DisplayConfig config : overlays) {
            if (config.getDisplayMode() == pDisplayMode) {
                config.setSize(ratioH, ratioW);
            }
        }
    }

    /**
     * Black at alpha 128 of 255, about half transparent, sized to the video area, hidden, disabled
     * and not clickable.
     */
    protected ImageView createCoverShade() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        ImageView shade = new ImageView(context);
        shade.setBackgroundColor(Color.BLACK);
        shade.setLayoutParams(p);
        shade.getBackground().setAlpha(128);
        shade.setVisibility(View.GONE);
        shade.setEnabled(false);
        shade.setClickable(false);
        return shade;
    }

    protected AdImageView createReplayButton() {
        AdImageView replayBtn = new AdImageView(context, dimens.resolve(ConfigKey.WATCH_AGAIN_WIDTH), dimens.resolve(ConfigKey.WATCH_AGAIN_HEIGHT));
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dimens.resolve(ConfigKey.WATCH_AGAIN_WIDTH), dimens.resolve(ConfigKey.WATCH_AGAIN_HEIGHT));
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centres the button vertically; for example a 607 px video and a 120 px button give a top
        // margin of 243.
        p.topMargin = (videoHeight - dimens.resolve(ConfigKey.WATCH_AGAIN_HEIGHT)) / 2;
        replayBtn.setLayoutParams(p);
        replayBtn.setVisibility(View.GONE);
        replayBtn.setBackgroundDrawable(drawableCache.loadDrawable("btn_watch_again.png"));
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplay();
                }
                if (companion != null) {
                    companion.hide();
                }

                // When the finished run was unmuted, onDetach turns sound off before the restart.
                if (replayPending) {
                    replayPending = false;
                    onDetach();
                }
                tryPause();
            }
        });

        return replayBtn;
    }

    /**
     * Acts only when the cover holds a stopVideo snapshot: it detaches the drawable, clears the
     * background and recycles the bitmap. True tells callers to reload the cover asset; false
     * means the cover still shows the asset.
     */
    protected boolean releaseCoverBitmap() {
        if ((coverImage != null) && (hasCoverBitmap)) {
            BitmapDrawable bd = (BitmapDrawable)coverImage.getBackground();
            if (bd != null) {
                bd.setCallback(null);
                coverImage.setBackgroundDrawable(null);
                Bitmap b = bd.getBitmap();
                if ((b != null) && (!b.isRecycled())) {
                    b.recycle();
                }
                hasCoverBitmap = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Sends nothing until frame polling has read the duration, and only once until
     * progressReported is cleared. The percentage is rounded up: 15200 ms of 30000 ms is 50.67,
     * sent as 51.
     */
    private void reportProgress(int position) {
        if ((totalDuration != -1) && (context != null) && !progressReported) {
            progressReported = true;
            int progressPercent = (int)Math.ceil((100.0f * position) / totalDuration);
            SdkManager.getInstance(context).trackVideoProgress(
                    actionUrl, trackingKey, progressStarted, adData, layoutMode, position, progressPercent);
        }
    }

    @Override
    public int getContentWidth() {
        // Returns the cover's layout width, which is -1 when it matches the parent.
        if ((coverImage != null) && (coverImage.getLayoutParams() != null)) {
            return coverImage.getLayoutParams().width;
        }
        return 0;
    }

    @Override
    public int getContentHeight() {
        if ((coverImage != null) && (coverImage.getLayoutParams() != null)) {
            return coverImage.getLayoutParams().height;
        }
        return 0;
    }

    /**
     * Factory that builds a NativeVideoPlayer with the same four arguments it receives.
     */
    public static class Factory implements ViewFactory
    {
        @Override
        public BaseAdView create(Context paramContext, AdFormat paramAdFormat, Campaign paramCampaign,
                                 AdEventListener paramAdEventListener)
        {
            return new NativeVideoPlayer(paramContext, paramAdFormat, paramCampaign, paramAdEventListener);
        }
    }
}
