package com.torrobex.sdk;

/**
 * An ad view the host holds while it is on screen.
 */
public class d_2 {
	private final InstreamADView view;

	public d_2(InstreamADView view) {
		this.view = view;
	}

	public void a() {
		view.pause();
	}

	public void b() {
		view.resume();
	}

	public void c() {
		view.stop();
	}
}
