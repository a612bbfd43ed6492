package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

/** A city found by a city search: its weather-server id, its name and the name shown in the list. */
public class CityInfo {
    public String id;
    public String name;
    public String displayName;
}
