package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated layout/activity_start to its root; it has no view to find.
 */
public class ActivityStartBindingImpl extends ActivityStartBinding {

    /**
     * The bindingComponent argument is not used; only the root is needed.
     */
    public ActivityStartBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
