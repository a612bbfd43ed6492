/*
 * Display mode and size setter for a card's display settings.
 */
package com.elderix.sdk.ui.view.card;

public interface DisplayConfig {
  enum DisplayMode {
    NORMAL,
    FULL_SCREEN
  }

  void setSize(double width, double height);

  DisplayMode getDisplayMode();
}
