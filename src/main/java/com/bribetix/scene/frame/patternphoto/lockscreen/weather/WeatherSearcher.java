package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

import java.util.List;

/** Finds cities by name; called off the main thread. */
public interface WeatherSearcher {
    /** The cities matching the query, or null when the search failed. */
    List<CityInfo> searchCities(String query);
}
