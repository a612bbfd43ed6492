/*
 * Name-value pair holding one tracking URL under its event name.
 */
package com.elderix.sdk.vast;

public class Tracker {

	public Tracker(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String name;
	public String value;
}
