package com.elderix.sdk.model;

/**
 * How a campaign is sold: per impression (CPM), per day (CPD) or per hour (CPH).
 */
public enum CampaignType {
	CPM, CPD, CPH;

	/** CPM for an unknown name. */
	public static CampaignType fromName(String name) {
		for (CampaignType type : values()) {
			if (type.name().equals(name)) return type;
		}
		return CPM;
	}
}
