/*
 * Plays a full-screen video ad with up to three end-card images that change at set video
 * positions. The constructor computes the switch times from the campaign settings. attachTo builds
 * the card views in the same ENDCARD1 to ENDCARD3 order, so index i in endCardTimes and
 * endCardViews is the same card. It then installs a playback listener that advances
 * currentCardIndex on each progress report. Card changes fade in, except the change to the last
 * card, which is a two-stage flip; after the last card, the sequence restarts once the video
 * position drops below one second.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ui.view.AdImageView;

import java.util.ArrayList;

public class VideoSynchCardView extends SkipReplayView {

  /**
   * Switch-in positions, compared with the progress callback's positionInMs, one per end-card
   * asset present; entry i is where card i becomes current.
   */
  private ArrayList<Integer> endCardTimes = null;
  private ArrayList<AdImageView> endCardViews = null;

  private View blankView = null;

  /**
   * Latest card animation, kept so cancelAnimation can stop it; each new animation replaces it.
   */
  private ViewPropertyAnimator cardAnimator = null;
  /**
   * Set once the last card is current; while set, no card change happens until the position drops
   * below 1000 ms.
   */
  private boolean cycleComplete = false;
  /**
   * Index of the visible end card, or -1 when the campaign has no end cards, in which case
   * onProgress does nothing.
   */
  private int currentCardIndex = -1;

  public VideoSynchCardView(
      Context context, AdFormat adFormat, Campaign ad, ViewFactory.AdEventListener listener) {
    super(context, adFormat, ad, listener);

    // Runs in the constructor, before attachTo, because reset and restart read endCardTimes.size()
    // and would fail on null.
    this.initEndCardTimes();
  }

  private int getVideoDuration() {
    VideoAsset videoAsset = (VideoAsset) this.adData.getAsset(AssetType.VIDEO);
    return videoAsset.getDuration();
  }

  @Override
  protected boolean isFullScreen() {
    return true;
  }

  private void initEndCardTimes() {
    this.endCardTimes = new ArrayList<Integer>();

    if (this.adData.hasAsset(AssetType.ENDCARD1)) {
      this.endCardTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME1)));
    }
    if (this.adData.hasAsset(AssetType.ENDCARD2)) {
      this.endCardTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME2)));
    }
    if (this.adData.hasAsset(AssetType.ENDCARD3)) {
      this.endCardTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME3)));
    }

    if (this.endCardTimes.size() > 0) {
      this.currentCardIndex = 0;

      // if timeInMs == 0, then created as equal distance timing
      int videoDuration = this.getVideoDuration();
      for (int idx = 0; idx < this.endCardTimes.size(); idx++) {
        // Index 0 keeps its value even when zero, so the first card is current from the start; any
        // later zero is spread evenly over the video. Example: three cards, duration 30000,
        // settings 0, 0, 0 give 0, 10000, 20000; settings 0, 12000, 0 give 0, 12000, 20000.
        if (idx > 0 && this.endCardTimes.get(idx) == 0) {
          this.endCardTimes.set(
              idx, (int) Math.floor((idx / (float) (this.endCardTimes.size())) * videoDuration));
        }
      }
    } else {
      this.currentCardIndex = -1;
    }
  }

  @Override
  protected int getBodyHeight() {
    int bodyHeight = 0;

    switch (this.adType) {
      case MULTIOFFER:
        bodyHeight = this.dimens.resolve(DimensionResolver.ConfigKey.MO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
      case SPLASH:
        bodyHeight = this.dimens.resolve(DimensionResolver.ConfigKey.SO_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
      case VIEW:
        bodyHeight = this.dimens.resolve(DimensionResolver.ConfigKey.FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT);
        break;
    }

    return bodyHeight;
  }

  /**
   * Height shared by every end card and by the blank view beneath them; ad types not listed give
   * 0, as in getBodyHeight.
   */
  private int getCardHeight() {
    int cardHeight = 0;

    switch (this.adType) {
      case MULTIOFFER:
        cardHeight = this.dimens.resolve(DimensionResolver.ConfigKey.MO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
      case SPLASH:
        cardHeight = this.dimens.resolve(DimensionResolver.ConfigKey.SO_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
      case VIEW:
        cardHeight = this.dimens.resolve(DimensionResolver.ConfigKey.FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT);
        break;
    }

    return cardHeight;
  }

  @Override
  protected RelativeLayout.LayoutParams createContainerLayoutParams() {
    RelativeLayout.LayoutParams containerParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    containerParams.leftMargin = containerParams.rightMargin = this.getSideMargin();

    return containerParams;
  }

  /**
   * Walks ENDCARD1 to ENDCARD3 in the same order as initEndCardTimes and skips absent assets, so
   * the list lines up index by index with endCardTimes.
   */
  private ArrayList<AdImageView> createEndCardViews() {
    AssetType[] endCardTypes =
        new AssetType[] {AssetType.ENDCARD1, AssetType.ENDCARD2, AssetType.ENDCARD3};

    int maxWidth = this.getBoundWidth();
    int cardHeight = this.getCardHeight();

    ArrayList<AdImageView> endCardViews = new ArrayList<AdImageView>();

    for (AssetType endCardType : endCardTypes) {
      if (this.adData.hasAsset(endCardType)) {
        RelativeLayout.LayoutParams cardViewParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, cardHeight);
        // Every card is pinned to the bottom with the same size and margins, so the cards stack
        // exactly and only visibility decides which one is seen.
        cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardViewParams.leftMargin = cardViewParams.rightMargin = this.getSideMargin();

        AdImageView endCardView = this.createImageView(maxWidth, cardHeight, cardViewParams);
        endCardView.setLayoutParams(cardViewParams);
        endCardView.setOnClickListener(this.clickListener);

        this.bindEndCard(endCardType, endCardView);

        endCardViews.add(endCardView);
      }
    }

    return endCardViews;
  }

  @Override
  protected boolean isTimed() {
    return true;
  }

  @Override
  public void attachTo(RelativeLayout parent) {
    super.attachTo(parent);

    // Same geometry as the cards; it starts invisible and is shown when the flip to the last card
    // begins.
    RelativeLayout.LayoutParams blankParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getCardHeight());
    blankParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    blankParams.leftMargin = blankParams.rightMargin = this.getSideMargin();

    this.blankView = new View(this.context);
    this.blankView.setBackgroundColor(Color.WHITE);
    this.blankView.setVisibility(View.INVISIBLE);
    this.blankView.setLayoutParams(blankParams);

    this.endCardViews = this.createEndCardViews();

    this.updateCardVisibility();

    this.replayButton = this.createReplayButton();

    // Add order sets drawing order: the white blank view goes in before the cards, so it sits
    // behind them during the flip, while footer, body, title, wrapper and replay button go in
    // after and are drawn above.
    ImageLoader.addViews(parent, new View[] {this.headerView, this.blankView});
    for (AdImageView endCardView : this.endCardViews) {
      parent.addView(endCardView);
    }
    ImageLoader.addViews(
        parent, new View[] {this.footerView, this.bodyView, this.titleView, this.wrapperLayout, this.replayButton});

    this.attachEndCard((ViewGroup) parent);

    this.playbackListener =
        new PlaybackListener() {
          @Override
          public void onPause() {}

          @Override
          public void onResume() {}

          @Override
          public void onStop() {}

          @Override
          public void onProgress(int positionInMs) {
            // Ignores progress until this ad's key is in the shown set, and whenever there are no
            // end cards.
            if (VideoSynchCardView.this.shown == null
                || !VideoSynchCardView.this.shown.contains(VideoSynchCardView.this.adKey)
                || VideoSynchCardView.this.currentCardIndex == -1) return;

            // With a single card this holds from the first report, so that card simply stays
            // visible and never animates.
            if (VideoSynchCardView.this.currentCardIndex
                == VideoSynchCardView.this.endCardViews.size() - 1) {
              VideoSynchCardView.this.cycleComplete = true;
            }

            // after the last card, start over once the video is back at its beginning
            if (VideoSynchCardView.this.cycleComplete) {
              // Stays on the last card until the position is below 1000 ms, as after playback
              // starts again from the beginning; card 0 is then shown again without animation.
              if (positionInMs >= 1000) return;

              VideoSynchCardView.this.currentCardIndex = 0;
              VideoSynchCardView.this.cycleComplete = false;

              VideoSynchCardView.this.updateCardVisibility();
            }

            // Advances at most one card per report, once the position reaches the next card's
            // start. Example: times 0, 10000, 20000 and a report at 10250 move from card 0 to card
            // 1.
            if (VideoSynchCardView.this.currentCardIndex + 1
                    < VideoSynchCardView.this.endCardTimes.size()
                && positionInMs
                    >= VideoSynchCardView.this.endCardTimes.get(
                        VideoSynchCardView.this.currentCardIndex + 1)) {
              VideoSynchCardView.this.currentCardIndex++;

              if (VideoSynchCardView.this.currentCardIndex
                      == VideoSynchCardView.this.endCardViews.size() - 1
                  && VideoSynchCardView.this.endCardViews.size() != 1) {
                VideoSynchCardView.this.blankView.setVisibility(View.VISIBLE);

                final AdImageView abandon =
                    VideoSynchCardView.this.endCardViews.get(
                        VideoSynchCardView.this.currentCardIndex - 1);
                final AdImageView coming =
                    VideoSynchCardView.this.endCardViews.get(VideoSynchCardView.this.currentCardIndex);

                // First half of the flip: the old card turns to -90 degrees over 800 ms, while the
                // new card is hidden and pre-turned to 90 degrees.
                VideoSynchCardView.this.cardAnimator =
                    ViewPropertyAnimator.animate(abandon)
                        .rotation(-90f)
                        .setDuration(800)
                        .setListener(
                            new Animator.AnimatorListener() {
                              @Override
                              public void onAnimationStart(Animator animation) {
                                coming.setVisibility(View.GONE);
                                ViewHelper.setRotation(coming, 90f);
                              }

                              @Override
                              public void onAnimationEnd(Animator animation) {
                                // Second half: the old card is hidden and straightened for later
                                // reuse, and the new card turns from 90 to 0 degrees over another
                                // 800 ms.
                                abandon.setVisibility(View.GONE);
                                ViewHelper.setRotation(abandon, 0f);

                                coming.setVisibility(View.VISIBLE);

                                VideoSynchCardView.this.cardAnimator =
                                    ViewPropertyAnimator.animate(coming)
                                        .rotation(0f)
                                        .setDuration(800)
                                        .setListener(
                                            new Animator.AnimatorListener() {
                                              @Override
                                              public void onAnimationStart(Animator animation) {}

                                              @Override
                                              public void onAnimationEnd(Animator animation) {}

                                              @Override
                                              public void onAnimationCancel(Animator animation) {}

                                              @Override
                                              public void onAnimationRepeat(Animator animation) {}
                                            });
                              }

                              @Override
                              public void onAnimationCancel(Animator animation) {
                                // On cancel the old card is straightened and the new card hidden;
                                // the new card's rotation is set again at the start of any later
                                // flip.
                                ViewHelper.setRotation(abandon, 0f);

                                coming.setVisibility(View.GONE);
                                ViewHelper.setRotation(coming, -90f);
                              }

                              @Override
                              public void onAnimationRepeat(Animator animation) {}
                            });
              } else {
                final AdImageView coming =
                    VideoSynchCardView.this.endCardViews.get(VideoSynchCardView.this.currentCardIndex);

                // The new card starts transparent above the current one, which stays shown until
                // the 1500 ms fade ends.
                ViewHelper.setAlpha(coming, 0f);

                coming.setVisibility(View.VISIBLE);

                VideoSynchCardView.this.cardAnimator =
                    ViewPropertyAnimator.animate(coming)
                        .alpha(1.0f)
                        .setDuration(1500)
                        .setListener(
                            new Animator.AnimatorListener() {
                              @Override
                              public void onAnimationStart(Animator animation) {}

                              @Override
                              public void onAnimationEnd(Animator animation) {
                                // Uses currentCardIndex as it is when the fade ends, not when it
                                // began.
                                if (VideoSynchCardView.this.currentCardIndex > 0) {
                                  final AdImageView abandon =
                                      VideoSynchCardView.this.endCardViews.get(
                                          VideoSynchCardView.this.currentCardIndex - 1);
                                  abandon.setVisibility(View.GONE);
                                }
                              }

                              @Override
                              public void onAnimationCancel(Animator animation) {}

                              @Override
                              public void onAnimationRepeat(Animator animation) {}
                            });
              }
            }
          }
        };

    this.start();
  }

  /**
   * Shows only the card at currentCardIndex, so -1 hides every card; before attachTo builds the
   * views it does nothing.
   */
  private void updateCardVisibility() {
    if (this.endCardViews != null) {
      for (int idx = 0; idx < this.endCardViews.size(); idx++) {
        if (idx == this.currentCardIndex) this.endCardViews.get(idx).setVisibility(View.VISIBLE);
        else this.endCardViews.get(idx).setVisibility(View.GONE);
      }
    }
  }

  private void cancelAnimation() {
    if (this.cardAnimator != null) {
      // For a flip, cancelling runs that listener's onAnimationCancel, which restores rotation and
      // hides the incoming card.
      synchronized (this.cardAnimator) {
        this.cardAnimator.cancel();
      }
    }
  }

  /**
   * Stops playback, cancels any card animation and returns to card 0 with the cycle flag cleared.
   */
  @Override
  protected void reset() {
    super.reset();

    this.cancelAnimation();
    this.stopVideo();
    this.resetControls();

    this.cycleComplete = false;
    if (this.endCardTimes.size() > 0) this.currentCardIndex = 0;
    else this.currentCardIndex = -1;

    this.updateCardVisibility();
  }

  /**
   * Rewinds and replays from card 0 but leaves cycleComplete as it is; the first report below 1000
   * ms then sets the index to 0 again and clears the flag.
   */
  @Override
  protected void restart() {
    super.restart();

    this.cancelAnimation();
    this.rewindVideo();
    this.resetControls();

    if (this.endCardTimes.size() > 0) this.currentCardIndex = 0;
    else this.currentCardIndex = -1;

    this.updateCardVisibility();

    this.playVideo();
  }

  /**
   * The registry maps many video creative types to this factory; each call builds a new view.
   */
  public static class VideoSynchCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(
        Context context, AdFormat adFormat, Campaign ad, ViewFactory.AdEventListener listener) {
      return new VideoSynchCardView(context, adFormat, ad, listener);
    }
  }
}
