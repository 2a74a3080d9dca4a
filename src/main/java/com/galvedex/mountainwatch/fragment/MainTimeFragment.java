/*
 * Shows the full clock face: weekday, date, time, AM/PM and seconds, copied from the
 * DateTimeObject the application object returns. onCreate gets CommonAppMgr, onCreateView inflates
 * the layout, and onActivityCreated binds the five labels. Outside code then calls setDateTime on
 * each refresh. Each call fetches a fresh DateTimeObject and copies its strings into the labels
 * unchanged, so any formatting happens in CommonAppMgr.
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

public class MainTimeFragment extends Fragment {

    private View mView;
    private TextView mDayWeekText;
    private TextView mDateText;
    private TextView mTimeText;
    private TextView mAmPmText;
    private TextView mSecondText;

    private CommonAppMgr mCommon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCommon = (CommonAppMgr) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_time, container, false);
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

    public void initUI(){
        // setDateTime writes to all five of these fields, so this lookup must finish before the
        // first refresh.
        mDayWeekText = (TextView) mView.findViewById(R.id.tv_day_week);
        mDateText = (TextView) mView.findViewById(R.id.tv_date);
        mTimeText = (TextView) mView.findViewById(R.id.tv_time);
        mAmPmText = (TextView) mView.findViewById(R.id.tv_am_pm);
        mSecondText = (TextView) mView.findViewById(R.id.tv_sec);
    }

    public void setDateTime() {
        // Only mCommon is guarded and the labels are not, so a call before initUI throws
        // NullPointerException on the first setText.
        if (mCommon != null) {
            DateTimeObject dateTimeObject = mCommon.getCurrentDateTime();
            mDayWeekText.setText(dateTimeObject.dayWeek);
            mDateText.setText(dateTimeObject.date);
            mTimeText.setText(dateTimeObject.time);
            mAmPmText.setText(dateTimeObject.amPm);
            mSecondText.setText(dateTimeObject.second);
        }
    }

}
