/*
 * Builds a RetryLayoutBinding from an inflated retry_layout root by looking up its four ids.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galsarel.finditouthiddenfish.R;

/**
 * Binds an inflated layout/retry_layout by finding its views under the root.
 */
public class RetryLayoutBindingImpl extends RetryLayoutBinding {

    /**
     * Some id names are also used in congrats, but each lookup searches only under this root.
     */
    public RetryLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root,
                root.findViewById(R.id.final_score),
                root.findViewById(R.id.heighest_score),
                root.findViewById(R.id.retry),
                root.findViewById(R.id.back_btn));
    }
}
