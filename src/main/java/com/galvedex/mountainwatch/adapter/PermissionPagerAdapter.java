/*
 * Supplies the permission screen's pager with its pages by position. Each request builds a new
 * fragment: a text page from its layout for the first, the location fragment for the second, and
 * the permission text for the rest, up to the count held in Constants.
 */
package com.galvedex.mountainwatch.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvedex.mountainwatch.Constants;
import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.fragment.AppLocationFragment;
import com.galvedex.mountainwatch.fragment.AppTextFragment;

/**
 * The permission screen's pages: 0, what the app accesses and why; 1, the location consent; 2,
 * the location permission request.
 */
public class PermissionPagerAdapter extends FragmentPagerAdapter {

    public PermissionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 1 falls through to the permission text, so raising the page count
        // repeats that page.
        if (position == 0) {
            return AppTextFragment.newInstance(R.layout.fragment_app_auth);
        } else if (position == 1) {
            // A plain instance with no arguments, unlike the text pages, which carry their layout
            // in a bundle.
            return new AppLocationFragment();
        }
        return AppTextFragment.newInstance(R.layout.fragment_app_permission);
    }

    @Override
    public int getCount() {
        // The count comes only from the constant, so it must match the pages getItem can tell
        // apart.
        return Constants.PAGE_COUNT;
    }
}
