package com.torrobex.sdk;

/**
 * The TorroBex SDK's native ad parts.
 */
public class NativeAd {
	/** The text of a native ad's action button. */
	public static class CallToAction {
		private final String text;

		public CallToAction(String text) {
			this.text = text;
		}

		@Override
		public String toString() { return text; }
	}
}
