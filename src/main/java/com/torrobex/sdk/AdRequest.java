package com.torrobex.sdk;

/**
 * A request for the ads of one placement.
 */
public class AdRequest {
	/** Where a loaded ad stands among its placement's ads. */
	public static class AdSource extends AdModels.AdProps {
		public AdSource(int oid) {
			super(oid);
		}
	}

	private final String placement;

	public AdRequest(String placement) {
		this.placement = placement;
	}

	public String getPlacement() { return placement; }
}
