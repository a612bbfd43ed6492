/*
 * Maps each supported creative type to the factory that builds its ad view, filled once in a
 * static initializer and keyed by the enum constant's ordinal. Callers get a factory with
 * getFactory and can check which types are registered through getFactoryKeys. Its keys mirror the
 * factory table exactly, because it is built from that table after the last registration. Several
 * types share one factory class, but each registration creates its own factory instance.
 */
package com.elderix.sdk.ui.view.card;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.creative.CreativeType;

public class CardFactoryRegistry {
  /**
   * Keyed by CreativeType.ordinal(), so keys follow the enum's declaration order at runtime;
   * adding or reordering constants changes the numbers, but lookups stay consistent because both
   * sides use ordinal().
   */
  private static SparseArray<ViewFactory> factories = null;
  /**
   * Set of registered ordinals, each mapped to true; derived from factories at the end of the
   * static block and not updated afterwards by this class.
   */
  private static SparseBooleanArray factoryKeys = null;

  static {
    // Registration runs once, when the class is first loaded; a second put with the same ordinal
    // would silently replace the earlier factory, since SparseArray keeps one value per key.
    CardFactoryRegistry.factories = new SparseArray<ViewFactory>();

    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_IMAGE.ordinal(), new ImageTemplateView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_IMAGE_GENERAL.ordinal(), new ImageTemplateView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_ANIMATION.ordinal(), new ImageSlideshowView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_ANIMATION_GENERAL.ordinal(), new ImageSlideshowView.Factory());
    // VideoSynchCardFactory serves many video types; it has no fields and builds a new view per
    // call, so separate instances behave the same.
    CardFactoryRegistry.factories.put(CreativeType.SPLASH_VIDEO_STICKER.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_VIDEO_ENDCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_VIDEO_SYNCHCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_VIDEO_APPCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_WEBVIEW.ordinal(), new BaseWebView.SplashWebViewFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_VIDEO_CUSTOMCARD.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH_VIDEO_GENERAL.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());

    // The SPLASH2 image types choose by suffix: _P types use the width-based skip button view and
    // _L types the height-based one.
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_IMAGE_GENERAL_P.ordinal(), new SkipWidthButtonView.SkipWidthButtonFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_IMAGE_GENERAL_L.ordinal(), new SkipHeightButtonView.SkipHeightButtonFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_VIDEO_GENERAL_P.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    // Shares AudioCard's VAST factory with CARD_VIDEO_VAST further down.
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_VIDEO_VAST_P.ordinal(), new AudioCard.CardVideoVastFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_VIDEO_GENERAL_L.ordinal(), new EngageAreaView.Factory());

    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_IMAGE_APPINSTALL_P.ordinal(),
        new SkipWidthButtonView.SkipWidthButtonFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_IMAGE_APPINSTALL_L.ordinal(),
        new SkipHeightButtonView.SkipHeightButtonFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_VIDEO_APPINSTALL_L.ordinal(), new LandscapeInstallView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_VIDEO_ROTATE.ordinal(), new VideoSynchCardView.VideoSynchCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.SPLASH2_WEBVIEW.ordinal(), new WebViewSkipView.WebViewSkipFactory());

    CardFactoryRegistry.factories.put(CreativeType.NATIVE_VIDEO.ordinal(), new NativeVideoPlayer.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.NATIVE_IMAGE.ordinal(), new SingleImageView.SingleImageFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.NATIVE_ANIMATION.ordinal(), new ImageSlideView.ImageSlideFactory());

    CardFactoryRegistry.factories.put(CreativeType.CARD_IMAGE_GENERAL.ordinal(), new ImageCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_IMAGE_BRANDCARD.ordinal(), new ExpandableBrandCardV2.Factory());
    CardFactoryRegistry.factories.put(CreativeType.CARD_IMAGE_APPCARD.ordinal(), new ExpandableAppCardV2.Factory());
    CardFactoryRegistry.factories.put(CreativeType.CARD_IMAGE_POSTER.ordinal(), new PosterImageCard.Factory());

    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_GENERAL.ordinal(), new CarouselCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_CUSTOMCARD.ordinal(), new CustomCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_BRANDCARD.ordinal(), new ExpandableBrandCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_APPCARD.ordinal(), new ExpandableAppCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_VBRANDCARD.ordinal(), new ExpandableBrandCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_POSTER.ordinal(), new PosterCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_SWIPE.ordinal(), new CarouselCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_SWIPE_BRANDCARD.ordinal(), new ExpandableBrandCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_ANIMATION_SLIDER.ordinal(), new HalfWidthCarousel.Factory());

    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_GENERAL.ordinal(), new OverlayVideoCard.OverlayVideoCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_PULLDOWN.ordinal(), new CoverCardView.CoverCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_APPCARD.ordinal(), new ExpandableAppCard2.ExpandableAppCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_BRANDCARD.ordinal(), new ExpandableBrandCard2.ExpandableBrandCardFactory());
    // The card and banner synch-card types use their own views, not VideoSynchCardView.
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_SYNCHCARD.ordinal(), new SyncEndCard.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_CUSTOMCARD.ordinal(), new CustomCard2.CustomCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_POSTER.ordinal(), new PosterCard2.PosterCardFactory());
    CardFactoryRegistry.factories.put(
        CreativeType.CARD_VIDEO_VAST.ordinal(), new AudioCard.CardVideoVastFactory());

    CardFactoryRegistry.factories.put(
        CreativeType.BANNER_IMAGE.ordinal(), new BannerImageView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.BANNER_ANIMATION.ordinal(), new BannerSlideshowView.Factory());
    CardFactoryRegistry.factories.put(
        CreativeType.BANNER_VIDEO_SYNCHCARD.ordinal(), new VideoEndcardView.Factory());

    // Built only after every put, so it covers all registered ordinals; iterating by index with
    // keyAt visits each key of the SparseArray once.
    CardFactoryRegistry.factoryKeys = new SparseBooleanArray();
    for (int idx = 0; idx < CardFactoryRegistry.factories.size(); idx++)
      CardFactoryRegistry.factoryKeys.put(CardFactoryRegistry.factories.keyAt(idx), true);
  }

  /**
   * Returns null when the type has no registered factory, because SparseArray.get yields null for
   * a missing key; a null templateType throws NullPointerException on ordinal().
   */
  public static ViewFactory getFactory(CreativeType templateType) {
    return CardFactoryRegistry.factories.get(templateType.ordinal());
  }

  /**
   * Returns the shared array itself, not a copy, so a caller that changes it alters what every
   * later caller sees; as built, a key is present exactly when getFactory returns a factory for
   * that ordinal.
   */
  public static SparseBooleanArray getFactoryKeys() {
    return CardFactoryRegistry.factoryKeys;
  }
}
