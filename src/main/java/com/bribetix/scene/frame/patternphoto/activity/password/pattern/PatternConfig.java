/*
 * Holds the stored pattern style choice, read once from preferences. Type 1001 reads a local
 * category and index, with defaults -1 and 0; any other type reads the two online strings, with
 * empty defaults. Fields for the branch not taken keep Java defaults: 0 for the ints and null for
 * the strings.
 */
package com.bribetix.scene.frame.patternphoto.activity.password.pattern;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;

public class PatternConfig {
	private int resourceType;
    private int localCategory;
    private int localCategoryIndex;
    private String onlineNormal;
    private String onlinePressed;
    
    public PatternConfig(BasedPreferences preferences) {
    	resourceType = preferences.getInt("PATTERN_RESOURCE_TYPE", 1001);
		if (1001 == resourceType) {
			localCategory = preferences.getInt("PATTERN_LOCAL_CATEGORY", -1);
			localCategoryIndex = preferences.getInt("PATTERN_LOCAL_CATEGORY_INDEX", 0);
		} else {
			onlineNormal = preferences.getString("PATTERN_ONLINE_NORMAL", "");
			onlinePressed = preferences.getString("PATTERN_ONLINE_PRESSED", "");
		}
    }
    
	public int getResourceType() {
		return resourceType;
	}
	
	public int getLocalCategory() {
		return localCategory;
	}
	
	public int getLocalCategoryIndex() {
		return localCategoryIndex;
	}
	
	/**
	 * Looks up the resource in the Constants table by category, then index; needs a category of 0
	 * or more, so the default -1 is not a valid row.
	 */
	public int getNormalResource() {
		return Constants.normalStyleGroupIds[localCategory][localCategoryIndex];
	}
	
	public int getPressedResource() {
		return Constants.itemStyleGroupIds[localCategory][localCategoryIndex];
	}
	
	public String getOnlineNormal() {
		return onlineNormal;
	}
	
	public String getOnlinePressed() {
		return onlinePressed;
	}
}
