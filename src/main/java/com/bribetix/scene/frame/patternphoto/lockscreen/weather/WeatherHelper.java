package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

/** The weather shown on the lock screen. */
public class WeatherHelper {
}
