package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated layout/activity_splash to its root; it has no view to find.
 */
public class ActivitySplashBindingImpl extends ActivitySplashBinding {

    /**
     * The bindingComponent argument is not used; only the root is needed.
     */
    public ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
