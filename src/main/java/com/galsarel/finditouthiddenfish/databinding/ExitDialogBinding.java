package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/exit_dialog, which has no view that the code reads.
 */
public abstract class ExitDialogBinding extends ViewDataBinding {

    /**
     * Only the root is kept, because this layout has no view fields to set.
     */
    protected ExitDialogBinding(View root) {
        super(root);
    }
}
