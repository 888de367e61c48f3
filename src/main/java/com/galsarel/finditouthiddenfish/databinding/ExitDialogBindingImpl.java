package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated layout/exit_dialog to its root; it has no view to find.
 */
public class ExitDialogBindingImpl extends ExitDialogBinding {

    /**
     * The bindingComponent argument is not used; only the root is needed.
     */
    public ExitDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
