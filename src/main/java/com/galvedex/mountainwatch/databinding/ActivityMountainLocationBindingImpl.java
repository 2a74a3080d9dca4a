// Stands as the data-binding compiler would generate it for activity_mountain_location.
package com.galvedex.mountainwatch.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import com.galvedex.mountainwatch.R;

/**
 * Finds the screen's views by id once and hands them to the base binding.
 */
public class ActivityMountainLocationBindingImpl extends ActivityMountainLocationBinding {
    public ActivityMountainLocationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The cast fails if btn_ok is not a Button, and a missing location view gives the nested
        // binding a null root.
        super(bindingComponent, root, (Button) root.findViewById(R.id.btn_ok),
                new FragmentAppLocationBindingImpl(bindingComponent,
                        root.findViewById(R.id.location)));
    }
}
