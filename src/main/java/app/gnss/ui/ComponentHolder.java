/*
 * Groups a layout-and-list pair, a dialog and a weak reference in public mutable fields, with no
 * behaviour of its own.
 */
package app.gnss.ui;

import android.app.Dialog;
import android.util.Pair;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;

public final class ComponentHolder {
    public Pair<ConstraintLayout, ListView> m_Binding;
    public Dialog m_Dialog;
    public WeakReference ref;
}
