/*
 * Serves as any text-only page: the layout to inflate travels in the fragment's arguments, so one
 * class covers several pages and survives recreation.
 */
package com.galvedex.mountainwatch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A permission-screen page that only shows its text layout.
 */
public class AppTextFragment extends Fragment {
    /**
     * Bundle key for the layout id written by newInstance and read in onCreateView.
     */
    private static final String ARG_LAYOUT = "layout";

    public static AppTextFragment newInstance(int layoutId) {
        AppTextFragment fragment = new AppTextFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws if built without newInstance; attachToRoot is false because the pager adds the
        // returned view itself.
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }
}
