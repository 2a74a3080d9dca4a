/*
 * Shows a compass view that follows orientation sensor readings while the fragment is in the
 * foreground. onCreate builds the CompassView once, and every onCreateView returns it. The same
 * object is the sensor listener: onResume registers it for the default orientation sensor at UI
 * rate, and onPause unregisters it so readings stop once the fragment is no longer resumed.
 */
package com.galvedex.mountainwatch.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvedex.mountainwatch.view.CompassView;

public class MainCompassFragment extends Fragment {

    CompassView mView;
    SensorManager mSm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so a recreated fragment view reuses this
        // one instance, which registerListener also needs as its SensorEventListener.
        mView = new CompassView(getActivity());
        mSm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the listener is attached only between resume
        // and pause.
        mSm.registerListener(mView, mSm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();

        mSm.unregisterListener(mView);
    }

    public void initUI(){

    }

}
