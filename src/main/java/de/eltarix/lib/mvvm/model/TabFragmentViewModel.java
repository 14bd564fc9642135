package de.eltarix.lib.mvvm.model;

import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for the ViewModels of tab page fragments.
 * It keeps an optional weak reference to the activity view model.
 */
@SuppressWarnings({"UnusedReturnValue", "RedundantSuppression"})
public class TabFragmentViewModel extends BaseViewModel {

    // Optional ref to the activity view model.
    private WeakReference<TabActivityViewModel> m_ActivityModelRef;


    /**
     * Set the activity model for later model parent access.<br>
     * Only set if no activity model is kept yet.
     *
     * @param actModel The activity model to keep (weak).
     */
    public final void setActivityVM(@NotNull TabActivityViewModel actModel) {
        // A second call is ignored while the first model is still alive. Once that model has been
        // collected, a new one may be set.
        if (m_ActivityModelRef == null || m_ActivityModelRef.get() == null) {
            m_ActivityModelRef = new WeakReference<>(actModel);
        }
    }

    public final TabActivityViewModel getActivityModel() {
        // Returns null if no model was set, after close, or once the activity model has been
        // collected.
        return m_ActivityModelRef != null ? m_ActivityModelRef.get() : null;
    }

    /**
     * Override this to release unused resources and other things.
     * NOTE: If override make a clean up and then call super.
     */
    @Override
    public void close() {
        Logger.INSTANCE.fe();
        super.close(); //  make important de-registrations and freeing stuff
        // The reference is dropped after super.close, so setActivityVM can accept a new model
        // after close.
        if (m_ActivityModelRef != null) m_ActivityModelRef.clear();
        m_ActivityModelRef = null;
    }
}
