/*
 * A single eagerly created instance keeps the Android Application that init hands it.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.app.Application;

/** The app's event dispatcher, started by the application. */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private Application application;

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * Until init runs, the stored Application is null; each later call replaces it.
     */
    public void init(Application application) {
        this.application = application;
    }
}
