package com.bribetix.scene.frame.patternphoto.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bribetix.scene.frame.patternphoto.LockerApplication;

/** The app's one Volley request queue. */
public class VolleyManager {
    private static VolleyManager instance;
    private RequestQueue requestQueue;

    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LockerApplication.getInstance());
        }
        return requestQueue;
    }

    public void startQueue() {
        getRequestQueue().start();
    }
}
