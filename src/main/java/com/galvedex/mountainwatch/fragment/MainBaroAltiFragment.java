/*
 * Shows barometric pressure, altitude and the clock on one page, with values taken from the shared
 * application object. onCreate gets the application as CommonAppMgr, onCreateView inflates the
 * layout, and onActivityCreated runs initUI before setCoreData, because setCoreData writes to the
 * labels that initUI looks up. setDateTime is public so an outside caller can refresh the clock.
 * It reuses the GPS object kept by the last setCoreData rather than fetching a new one.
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
import com.galvedex.mountainwatch.object.DateTimeObject;
import com.galvedex.mountainwatch.object.GpsInfoObject;
import com.galvedex.mountainwatch.object.WeatherObject;

public class MainBaroAltiFragment extends Fragment {

    private View mView;
    private TextView mAmPmText;
    private TextView mTimeText;
    private TextView mBaroText;
    private TextView mAltiText;

    private CommonAppMgr mCommon;
    private WeatherObject mWeatherObject;
    private GpsInfoObject mGpsInfoObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the app's Application class to be CommonAppMgr, and the reference is
        // kept for the fragment's lifetime.
        mCommon = (CommonAppMgr) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_baro_alti, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();

        setCoreData();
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
        // Both setCoreData and setDateTime write to these fields, so calling either before this
        // lookup would hit a null TextView.
        mBaroText = (TextView) mView.findViewById(R.id.tv_baro);
        mAltiText = (TextView) mView.findViewById(R.id.tv_alti);
        mAmPmText = (TextView) mView.findViewById(R.id.tv_am_pm);
        mTimeText = (TextView) mView.findViewById(R.id.tv_time);
    }

    public void setCoreData() {
        // Either object may be null, and then the matching label keeps the text from the layout.
        this.mWeatherObject = mCommon.getWeatherObject();
        this.mGpsInfoObject = mCommon.getGpsInfoObject();
        if (mWeatherObject != null) {
            // Pressure is stored as text. It is parsed and shown with no decimals, so "1013.25"
            // displays as "1013". A pressure that does not parse, such as the empty default,
            // leaves the label as it was.
            try {
                float pressVal = Float.parseFloat(mWeatherObject.pressure);
                String pressValStr = String.format("%.0f", pressVal);
                mBaroText.setText(pressValStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mGpsInfoObject != null) {
            // Altitude is shown with one decimal, so 1234.56 displays as "1234.6". String.format
            // uses the default locale, so the separator may be a comma.
            String altiValStr = String.format("%.1f", mGpsInfoObject.altitude);
            mAltiText.setText(altiValStr);
        }
    }

    public void setDateTime() {
        // Only mCommon is checked. The DateTimeObject and the labels are used as they are, so
        // callers must wait until initUI has run.
        if (mCommon != null) {
            DateTimeObject dateTimeObject = mCommon.getCurrentDateTime();
            mAmPmText.setText(dateTimeObject.amPm);
            mTimeText.setText(dateTimeObject.time);
            if (mGpsInfoObject != null) {
                // The altitude can only change here if the stored GpsInfoObject's field was
                // changed in place after setCoreData.
                String altiValStr = String.format("%.1f", mGpsInfoObject.altitude);
                mAltiText.setText(altiValStr);
            }
        }
    }

}
