package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_splash, which has no view that the code reads.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {

    /**
     * Only the root is kept, because this layout has no view fields to set.
     */
    protected ActivitySplashBinding(View root) {
        super(root);
    }
}
