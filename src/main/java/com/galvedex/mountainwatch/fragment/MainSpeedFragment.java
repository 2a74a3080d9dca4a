/*
 * Shows a speed value that outside code pushes in through updateSpeed. onActivityCreated looks up
 * the speed label, and updateSpeed formats the float to one decimal and writes it. A call made
 * before the label exists is dropped, not queued.
 */
package com.galvedex.mountainwatch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvedex.mountainwatch.CommonAppMgr;
import com.galvedex.mountainwatch.R;

public class MainSpeedFragment extends Fragment {

    private View mView;
    private TextView mSpeedText;

    private CommonAppMgr mCommon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCommon = (CommonAppMgr) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_speed, container, false);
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initUI(){
        // Until this runs mSpeedText is null, and updateSpeed ignores calls.
        mSpeedText = (TextView) mView.findViewById(R.id.tv_speed);
    }

    public void updateSpeed(float speed){
        // An early speed is lost, and the label shows the layout's text until the next call after
        // initUI.
        if (mSpeedText != null) {
            mSpeedText.setText(formattedSpeed(speed));
        }
    }

    private String formattedSpeed(float speed) {
        // Rounds to one decimal, so 3.96 becomes "4.0" and 12.34 becomes "12.3". The default
        // locale decides the decimal separator.
        String speedStr = String.format("%.1f", speed);
        return speedStr;
    }

}
