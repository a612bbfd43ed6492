package com.torrobex.sdk;

/**
 * An ad view the host holds while it is on screen.
 */
public class AdViewHandle {
	private final InstreamADView view;

	public AdViewHandle(InstreamADView view) {
		this.view = view;
	}

	public void pause() {
		view.pause();
	}

	public void resume() {
		view.resume();
	}

	public void stop() {
		view.stop();
	}
}
