/*
 * Connects a native ad tracker to the card that shows it. NativeAdItem is an AdTracker with
 * playback flags, a visible-area setter and a PlaybackListener. In setNativeAd, MediaView builds a
 * card in its RelativeLayout for the item's creative type and wires a listener that turns card
 * events into tracking calls on the item and into PlaybackListener callbacks; it then configures
 * the card and attaches it. The touch effect, touch listener and extras held in MediaView are
 * applied to each new card, while play, the touch listener and the call to action act on the
 * current card.
 */
package com.elderix.sdk;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardFactoryRegistry;
import com.torrobex.sdk.NativeAd;

import java.util.Map;

/**
 * playing and ready2 are read by MediaView only when it builds a view, so later changes do not
 * reach an existing view.
 */
public class NativeAdItem extends AdTracker {
	private boolean playing;
	private boolean ready2;
	
	private PlaybackListener controller;
	
	protected PlaybackListener getController() {
		return controller;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	protected boolean isReady() {
		return ready2;
	}
	
	/**
	 * MediaView fills this with the attached card's content size.
	 */
	public void setVisibleArea(Rect area) {
		visibleArea = area;
	}
	
	/**
	 * Callbacks that MediaView relays from the card's event listener; onStart arrives after the
	 * impression has been tracked.
	 */
	interface PlaybackListener {
		void onStart();
		void onProgress(int current, int total);
		void onMute();
		void onUnmute();
		void onVideoStart();
		void onVideoEnd();
	}
	
	public static class MediaView {
		private long 						trackingKey;
		/**
		 * True only after setNativeAd has built and attached a card without an exception.
		 */
		protected boolean					ready;
		protected boolean					destroyed;
		/**
		 * Counts setNativeAd calls, including ones that bind nothing, and appears as S in
		 * toString.
		 */
		protected int						sequence;
		protected int						processId;
		
		private boolean						autoplay;
		private int							touchEffect;
		private Map<String, Object>			extras;			// options
		private PlaybackListener			controller;
		private BaseAdView					view;

		private RelativeLayout				container;
		private NativeAdItem				nativeAd;
		private View.OnTouchListener 		touchListener;

		public MediaView(RelativeLayout container) {
			this.container = container;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("MediaView ");
			sb.append("pid[").append(processId).append("]");
			sb.append("tid[").append(Thread.currentThread().getId()).append("]");
			sb.append("Key[").append(trackingKey).append("]");
			sb.append("Aid[").append(((nativeAd == null) ? 0 : nativeAd.getAdId())).append("]");
			sb.append("V[").append(((nativeAd == null) ? false : nativeAd.isViewable())).append("]");
			sb.append("T[").append(((view == null) ? "-1" : view.getActionUrl())).append("]");
			sb.append("D[").append(destroyed).append("]");
			sb.append("S[").append(sequence).append("]");
			sb.append("P[").append(((view == null) ? "null" : view.getTrackingKey())).append("]");
			// C is true when there is no container or the container has no context.
			sb.append("C[").append(((container == null) ? true : (container.getContext() == null))).append("]");
			sb.append("R[").append(ready).append("]");
			sb.append("=> ");
			return sb.toString();
		}

		/**
		 * The value is stored only for the next card built in setNativeAd; a card already shown
		 * keeps its earlier effect.
		 */
		public void setTouchEffect(int checkTime) {
			Logger.logWithTag("NATIVE_AD", this + "setTouchEffect " + checkTime);
			touchEffect = checkTime;
		}
		
		public void setNativeAd(final NativeAdItem nativeAd) {
			++sequence;
			ready = false;
			// On a null item or null ad data, the previous card and item stay as they were, but
			// ready is already false.
			if (nativeAd == null || nativeAd.ad == null) {
				Logger.logWithTag("NATIVE_AD", this + "setNativeAd but nativeAd == null || ad data == null");
			} else {
				this.nativeAd = nativeAd;
				this.controller = this.nativeAd.getController();
				try {
					// The old children are removed and the old card released before the
					// replacement is created, so the old card's views are gone before the new one
					// is built.
					this.container.removeAllViews();
					if (this.view != null)
						this.view.release();
					// The factory is chosen by creative type, and a null factory or a failed
					// create throws; the outer catch logs that, and ready stays false. Inside the
					// listener, nativeAd is the captured argument.
					this.view = CardFactoryRegistry.getFactory(nativeAd.ad.getCreativeType()).create(container.getContext(), AdFormat.NATIVE, nativeAd.ad, new ViewFactory.AdEventListener() {
						// Records the impression before notifying the controller; unlike most
						// callbacks here, a failure is logged rather than dropped.
						@Override
						public void onStart() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onStart");
								if (nativeAd != null)
									nativeAd.trackImpression();
								if (controller != null)
									controller.onStart();
							} catch (Exception e) {
								Logger.exception(e);
							}
						}
						@Override
						public void onProgress(int current, int total) {
							try {
								if (controller != null)
									controller.onProgress(current, total);
							} catch (Exception e) {}
						}
						
						// trackStop on AdTracker sends no event, so a stop is only logged.
						@Override
						public void onStop() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onStop");
								if (nativeAd != null)
									nativeAd.trackStop();
							} catch (Exception e) {}
						}
						
						@Override
						public void onClick() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onClick");
								if (nativeAd != null)
									nativeAd.trackClick();
							} catch (Exception e) {}
						}
						
						@Override
						public void onMute() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onMute");
								if (nativeAd != null)
									nativeAd.trackMute();
								if (controller != null)
									controller.onMute();
							} catch (Exception e) {}
						}
						
						@Override
						public void onUnmute() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onUnmute");
								if (nativeAd != null)
									nativeAd.trackUnmute();
								if (controller != null)
									controller.onUnmute();
							} catch (Exception e) {}
						}
						
						@Override
						public void onReplay() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onReplay");
								if (nativeAd != null)
									nativeAd.trackReplay();
							} catch (Exception e) {}
						}
						
						// Pause, resume and close events from the card are ignored.
						@Override
						public void onPause() {
							
						}
						
						@Override
						public void onResume() {
							
						}
						
						@Override
						public void onClose() {
							
						}
						
						@Override
						public void onPlaybackStart() {
							try {
								if (nativeAd != null)
									nativeAd.trackStart();
							} catch (Exception e) {}
						}
						
						@Override
						public void onFirstQuartile() {
							try {
								if (nativeAd != null)
									nativeAd.trackFirstQuartile();
							} catch (Exception e) {}
						}
						
						@Override
						public void onMidpoint() {
							try {
								if (nativeAd != null)
									nativeAd.trackMidpoint();
							} catch (Exception e) {}
						}
						
						@Override
						public void onThirdQuartile() {
							try {
								if (nativeAd != null)
									nativeAd.trackThirdQuartile();
							} catch (Exception e) {}
						}
						
						@Override
						public void onComplete() {
							try {
								if (nativeAd != null)
									nativeAd.trackComplete();
							} catch (Exception e) {}
						}
						
						@Override
						public void onVideoStart() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onVideoStart");
								if (controller != null)
									controller.onVideoStart();
							} catch (Exception e) {}
						}
						
						@Override
						public void onVideoEnd() {
							try {
								Logger.logWithTag("NATIVE_AD", MediaView.this + "onVideoEnd");
								if (controller != null)
									controller.onVideoEnd();
							} catch (Exception e) {}
						}
						
						@Override
						public void onRewind() {
							try {
								if (nativeAd != null)
									nativeAd.trackRewind();
							} catch (Exception e) {}
						}
					});

					if (this.view != null) {
						// The card keeps the placement as its tracking key and the ad type as its
						// action URL, and toString prints them as P and T.
						this.view.setTrackingKey(nativeAd.placement);
						this.view.setActionUrl(nativeAd.adType);

						this.view.setTouchListener(touchListener);
						// ready2 becomes the card's auto-volume setting, and playing is passed
						// through onWindowFocus.
						this.view.setAutoVolume(this.nativeAd.isReady());
						this.view.setTouchEffect(this.touchEffect);
						this.view.onWindowFocus(this.nativeAd.isPlaying());
						this.view.applyOptions(extras);
						
						this.view.attachTo(container);
						
						// The item's visible area spans the card's content from the origin; a 320
						// by 180 card gives Rect(0, 0, 320, 180).
						this.nativeAd.setVisibleArea(new Rect(0, 0, this.view.getContentWidth(), this.view.getContentHeight()));
						this.ready = true;
					}
				} catch (Exception e) {
					Logger.exception(e);
				}
				Logger.logWithTag("NATIVE_AD", this + "setNativeAd");					
			}
		}
		
		/**
		 * Stored for cards built later and also handed to the current card, if there is one.
		 */
		public void setTouchListener(View.OnTouchListener listener) {
			Logger.logWithTag("NATIVE_AD", this + "setTouchListener");
			touchListener = listener;
			if (this.view != null)
				this.view.setTouchListener(touchListener);
		}
		
		/**
		 * Does nothing without a card; otherwise it calls tryPause and then markShown, and it
		 * leaves the item's playing flag untouched.
		 */
		public void play() {
			Logger.logWithTag("NATIVE_AD", this + "play");
			if (this.view != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					Logger.logWithTag("NATIVE_AD", this + "play, hardware acceleration: %s", String.valueOf(this.container.isHardwareAccelerated()));
				}
				this.view.tryPause();
				this.view.markShown();
			}
		}
		
		/**
		 * Only onVisibilityChanged reads this flag, so setting it does not start playback.
		 */
		public void setAutoplay(boolean flag) {
			Logger.logWithTag("NATIVE_AD", this + "setAutoplay: %s", String.valueOf(flag));
			autoplay = flag;
		}
		
		/**
		 * The text is upper-cased before display, so a toString of Learn more becomes LEARN MORE;
		 * null text, or no card, is ignored.
		 */
		public void setCallToAction(NativeAd.CallToAction text) {
			if (this.view != null && text != null)
				this.view.onMessage(text.toString().toUpperCase());
		}
		
		/**
		 * Only a change to VISIBLE with autoplay on triggers play; other visibility values stop
		 * nothing.
		 */
		public void onVisibilityChanged(int visibility) {
			if (visibility == View.VISIBLE && autoplay) {
				play();
			}
		}
	}
}
