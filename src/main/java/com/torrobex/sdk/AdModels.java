package com.torrobex.sdk;

/**
 * The TorroBex SDK's ad models.
 */
public class AdModels {
	/** What the host may read about an ad it was given. */
	public static class AdProps {
		protected final int oid;

		public AdProps(int oid) {
			this.oid = oid;
		}

		/** The ad's order within its placement. */
		public int getOid() { return oid; }
	}
}
