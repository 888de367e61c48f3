package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated layout/activity_game to its root; it has no view to find.
 */
public class ActivityGameBindingImpl extends ActivityGameBinding {

    /**
     * The bindingComponent argument is not used; only the root is needed.
     */
    public ActivityGameBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
