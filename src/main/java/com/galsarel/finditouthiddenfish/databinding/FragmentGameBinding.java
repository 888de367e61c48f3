/*
 * Holds the game board views: GameFragment1 adds pieces to container, shows the piece to find next
 * in hintImage, and writes the hit count and the seconds left to the two text views.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_game: the views that the code reads.
 */
public abstract class FragmentGameBinding extends ViewDataBinding {

    public final RelativeLayout container;
    public final ImageView hintImage;
    public final TextView scoreTotal;
    public final TextView timeRemaining;

    /**
     * Each field is set once here, from the subclass's lookups, and is never reassigned.
     */
    protected FragmentGameBinding(View root,
            RelativeLayout container, ImageView hintImage, TextView scoreTotal, TextView timeRemaining) {
        super(root);
        this.container = container;
        this.hintImage = hintImage;
        this.scoreTotal = scoreTotal;
        this.timeRemaining = timeRemaining;
    }
}
