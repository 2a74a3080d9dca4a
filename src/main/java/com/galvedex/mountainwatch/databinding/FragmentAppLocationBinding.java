// Stands as the data-binding compiler would generate it for fragment_app_location.
package com.galvedex.mountainwatch.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the location consent page, holding its agree checkbox.
 */
public abstract class FragmentAppLocationBinding extends ViewDataBinding {
    /**
     * Null if the root has no cb_agree view, since the Impl passes the lookup through unchecked.
     */
    public final CheckBox cbAgree;

    protected FragmentAppLocationBinding(DataBindingComponent bindingComponent, View root,
            CheckBox cbAgree) {
        super(bindingComponent, root);
        this.cbAgree = cbAgree;
    }
}
