// Stand-in for the androidx.databinding runtime (databinding-runtime, not served at any version tried): inflates a
// layout and makes its binding through the project's mappers. The runtime reaches the app module's mapper through
// a class the build generates for the app; here it is found by its place, DataBinderMapperImpl in the app's
// package, and merged with the mappers that it lists as dependencies (collectDependencies), each asked in turn.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataBindingUtil {
    private static final String MAPPER_CLASS = "DataBinderMapperImpl";

    private static List<DataBinderMapper> sMappers;

    private DataBindingUtil() {
    }

    /**
     * Inflates the layout and returns its binding, or null when no mapper knows the layout. With attachToParent
     * the inflated views are added to parent and bound.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        List<DataBinderMapper> mappers = mappers(inflater.getContext().getPackageName());
        if (!useChildren) {
            return (T) bind(mappers, view, layoutId);
        }
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return (T) bind(mappers, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(null, views, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static ViewDataBinding bind(List<DataBinderMapper> mappers, View root, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    /** The app module's mapper followed by its dependencies, each mapper class once. */
    private static synchronized List<DataBinderMapper> mappers(String appPackage) {
        if (sMappers == null) {
            List<DataBinderMapper> mappers = new ArrayList<>();
            Set<Class<?>> seen = new HashSet<>();
            DataBinderMapper appMapper = null;
            try {
                Class<?> cls = Class.forName(appPackage + "." + MAPPER_CLASS);
                appMapper = (DataBinderMapper) cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                // No mapper in the app's package: only the library mappers remain.
            }
            if (appMapper != null) {
                addMapper(mappers, seen, appMapper);
            } else {
                addMapper(mappers, seen, new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            }
            sMappers = mappers;
        }
        return sMappers;
    }

    private static void addMapper(List<DataBinderMapper> mappers, Set<Class<?>> seen, DataBinderMapper mapper) {
        if (!seen.add(mapper.getClass())) {
            return;
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(mappers, seen, dependency);
        }
    }
}
