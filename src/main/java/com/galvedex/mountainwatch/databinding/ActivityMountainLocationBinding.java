// Stands as the data-binding compiler would generate it for activity_mountain_location.
package com.galvedex.mountainwatch.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the location screen: its OK button and the consent page it includes.
 */
public abstract class ActivityMountainLocationBinding extends ViewDataBinding {
    public final Button btnOk;
    /**
     * A nested binding over the included layout, so the agree box is reached as location.cbAgree.
     */
    public final FragmentAppLocationBinding location;

    /**
     * Only subclasses build it, passing views already found in root.
     */
    protected ActivityMountainLocationBinding(DataBindingComponent bindingComponent, View root,
            Button btnOk, FragmentAppLocationBinding location) {
        super(bindingComponent, root);
        this.btnOk = btnOk;
        this.location = location;
    }
}
