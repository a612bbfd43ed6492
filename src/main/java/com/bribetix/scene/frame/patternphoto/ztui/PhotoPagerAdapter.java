/*
 * Feeds a ViewPager from a caller-supplied fragment list, with the page count and titles taken
 * from the image id array, so the list needs at least as many fragments as there are ids.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private int[] imageIds;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, int[] ids) {
        super(fm);
        this.fragments = fragments;
        this.imageIds = ids;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the id's decimal text, and the modulo keeps the index inside imageIds.
        return String.valueOf(imageIds[position % imageIds.length]);
    }

}
