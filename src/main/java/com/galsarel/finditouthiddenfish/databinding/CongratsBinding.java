/*
 * Holds the four views of the level-end congrats dialog, which GameFragment1 fills with the final
 * and best scores and wires to its next and back buttons.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/congrats: the views that the code reads.
 */
public abstract class CongratsBinding extends ViewDataBinding {

    public final TextView finalScore;
    public final TextView heighestScore;
    public final Button nextBtn;
    public final Button backBtn;

    /**
     * Each field is set once here, from the subclass's lookups, and is never reassigned.
     */
    protected CongratsBinding(View root,
            TextView finalScore, TextView heighestScore, Button nextBtn, Button backBtn) {
        super(root);
        this.finalScore = finalScore;
        this.heighestScore = heighestScore;
        this.nextBtn = nextBtn;
        this.backBtn = backBtn;
    }
}
