// Stand-in for the androidx.databinding runtime (not served at any version tried): the base of the per-module
// mappers (the project's DataBinderMapperImpl classes) that turn an inflated, tagged layout into its binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** The binding of a layout inflated as one root view, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    /** The binding of a merge layout inflated into several views; none of this mapper's layouts by default. */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /** The layout id for a root tag such as "layout/name_0"; 0 when the mapper does not know it. */
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The name of a variable id of the module's BR class; null when unknown. */
    public String convertBrIdToString(int localId) {
        return null;
    }

    /** The mappers of the modules this one depends on; they are asked for the layouts this one does not know. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
