package com.elderix.sdk.ui.view;

/**
 * Hears a card's layout events.
 */
public interface CardListener {
}
