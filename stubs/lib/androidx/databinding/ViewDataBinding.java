// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served): a layout's root and its bound values.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Shows the bound variables in the views now. */
    public abstract void executePendingBindings();
}
