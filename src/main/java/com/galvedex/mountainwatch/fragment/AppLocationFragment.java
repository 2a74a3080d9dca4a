/*
 * Shows a location-consent screen through data binding and passes the checkbox state to the
 * hosting activity on every click. onCreateView inflates and keeps the binding, onViewCreated
 * attaches the click listener once the views exist, and onClick reads the checkbox and hands its
 * checked state to the activity's setLocationAgree.
 */
package com.galvedex.mountainwatch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.galvedex.mountainwatch.R;
import com.galvedex.mountainwatch.activity.MountainPermissionActivity;
import com.galvedex.mountainwatch.databinding.FragmentAppLocationBinding;

public class AppLocationFragment extends Fragment implements View.OnClickListener {

    private FragmentAppLocationBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root itself; the
        // binding is kept so initUI and onClick can reach the checkbox.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_app_location, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI();
    }

    /**
     * Works only while the host is a MountainPermissionActivity; any other host makes the cast
     * throw ClassCastException when the box is clicked.
     */
    private MountainPermissionActivity getParentActivity() {
        return (MountainPermissionActivity) getActivity();
    }

    private void initUI() {
        mBinding.cbAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cb_agree:
                // A CheckBox toggles itself before calling its click listener, so this reads the
                // state the user just set.
                boolean agree = mBinding.cbAgree.isChecked();
                getParentActivity().setLocationAgree(agree);
                break;
        }
    }

}
