// Stands as the data-binding compiler would generate it for fragment_app_location.
package com.galvedex.mountainwatch.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.DataBindingComponent;

import com.galvedex.mountainwatch.R;

public class FragmentAppLocationBindingImpl extends FragmentAppLocationBinding {
    public FragmentAppLocationBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, (CheckBox) root.findViewById(R.id.cb_agree));
    }
}
