package com.galvedex.mountainwatch.activity;

import com.galvedex.mountainwatch.R;

/**
 * Shows which permissions the app uses and why, the text of the permission screen's first page.
 * OK closes the screen.
 */
public class MountainAuthActivity extends MountainUsageActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mountain_auth;
    }
}
