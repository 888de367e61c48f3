package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_offbg, which has no view that the code reads.
 */
public abstract class ActivityOffbgBinding extends ViewDataBinding {

    /**
     * Only the root is kept, because this layout has no view fields to set.
     */
    protected ActivityOffbgBinding(View root) {
        super(root);
    }
}
