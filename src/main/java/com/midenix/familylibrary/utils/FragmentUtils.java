/*
 * Adds the fragment into the container with the given view id in its own transaction; commit
 * schedules the change rather than applying it at once.
 */
package com.midenix.familylibrary.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void addFragment(FragmentManager manager, Fragment fragment, int id) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }
}
