package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated layout/activity_offbg to its root; it has no view to find.
 */
public class ActivityOffbgBindingImpl extends ActivityOffbgBinding {

    /**
     * The bindingComponent argument is not used; only the root is needed.
     */
    public ActivityOffbgBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
