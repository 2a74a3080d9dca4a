// Stand-in for the Google Maps SDK SupportMapFragment: shows a plain light view labelled "Map"
// and hands callers one GoogleMap stand-in once that view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("Map");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(getMap());
        }
    }

    @Override
    public void onDestroyView() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        super.onDestroyView();
    }

    /** Calls back at once if the view exists, otherwise when it is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(getMap());
        } else {
            mPending.add(callback);
        }
    }

    private GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(requireContext());
        }
        return mMap;
    }
}
