/*
 * Feeds a ViewPager from a caller-supplied list of fragments and a parallel array of page titles,
 * with FragmentStatePagerAdapter handling page creation and saved state.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ListPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public ListPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // Both are kept by reference: clearFragments empties the caller's list, and titles needs
        // at least as many entries as fragments or getPageTitle throws.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

}
