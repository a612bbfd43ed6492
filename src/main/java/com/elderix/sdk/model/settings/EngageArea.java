/*
 * Holds a rectangle read from JSON as x, y, width and height, each 0 when its key is missing;
 * fromJson is package-private and is called by SettingsMap for the engage-area setting.
 */
package com.elderix.sdk.model.settings;

import org.json.JSONObject;

public class EngageArea {
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	
	static EngageArea fromJson(JSONObject jsonObject) {
		EngageArea engageArea = new EngageArea();
		
		engageArea.x = jsonObject.optInt("x", 0);
		engageArea.y = jsonObject.optInt("y", 0);
		engageArea.width = jsonObject.optInt("width", 0);
		engageArea.height = jsonObject.optInt("height", 0);
		
		return engageArea;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}	
}
