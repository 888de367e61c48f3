/*
 * Holds the time-up dialog's views: GameFragment1 writes the hit count and the best score, sends
 * retry to a fresh level and makes backBtn close the activity.
 */
package com.galsarel.finditouthiddenfish.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/retry_layout: the views that the code reads.
 */
public abstract class RetryLayoutBinding extends ViewDataBinding {

    public final TextView finalScore;
    public final TextView heighestScore;
    public final Button retry;
    public final Button backBtn;

    /**
     * Each field is set once here, from the subclass's lookups, and is never reassigned.
     */
    protected RetryLayoutBinding(View root,
            TextView finalScore, TextView heighestScore, Button retry, Button backBtn) {
        super(root);
        this.finalScore = finalScore;
        this.heighestScore = heighestScore;
        this.retry = retry;
        this.backBtn = backBtn;
    }
}
