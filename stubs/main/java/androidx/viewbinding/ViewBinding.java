// Stand-in for the androidx.databinding viewbinding library (not served at any version tried): the interface of a
// binding that holds the root view of the layout it was made from.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
