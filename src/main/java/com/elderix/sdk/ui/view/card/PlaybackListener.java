package com.elderix.sdk.ui.view.card;

/**
 * Notified by BaseVideoCard; onProgress receives the stored player position every 15 ms.
 */
public interface PlaybackListener {
  void onProgress(final int position);

  void onStop();

  void onPause();

  void onResume();

  /** Playback was paused or resumed by a tap. */
  default void onToggle() {}

  /** The video was started again from its beginning. */
  default void onReplay() {}
}
