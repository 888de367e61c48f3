/*
 * Builds a FragmentGameBinding from an inflated fragment_game root by looking up its four ids.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galsarel.finditouthiddenfish.R;

/**
 * Binds an inflated layout/fragment_game by finding its views under the root.
 */
public class FragmentGameBindingImpl extends FragmentGameBinding {

    /**
     * The binding component is unused, and the views are passed by position, so the lookup order
     * must match the constructor's parameters.
     */
    public FragmentGameBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root,
                root.findViewById(R.id.container),
                root.findViewById(R.id.hint_image),
                root.findViewById(R.id.score_total),
                root.findViewById(R.id.time_remaining));
    }
}
