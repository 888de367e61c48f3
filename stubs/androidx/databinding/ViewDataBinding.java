package androidx.databinding;

import android.view.View;

/**
 * Stand-in (stubs/) for the data binding runtime's ViewDataBinding, which no registry reached
 * here serves: a binding holds the root view of its inflated layout.
 */
public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
