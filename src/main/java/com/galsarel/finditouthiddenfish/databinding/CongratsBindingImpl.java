/*
 * Builds a CongratsBinding from an inflated congrats root by looking up its four ids.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galsarel.finditouthiddenfish.R;

/**
 * Binds an inflated layout/congrats by finding its views under the root.
 */
public class CongratsBindingImpl extends CongratsBinding {

    /**
     * The binding component is unused, and a view whose id is missing comes back null from
     * findViewById.
     */
    public CongratsBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root,
                root.findViewById(R.id.final_score),
                root.findViewById(R.id.heighest_score),
                root.findViewById(R.id.next_btn),
                root.findViewById(R.id.back_btn));
    }
}
