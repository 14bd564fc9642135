package de.eltarix.lib.mvvm.model;

import android.content.Context;
import android.os.Handler;

import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

/**
 * The class to bind all view models to.
 *  - We use a singleton for convenience.
 *  - We have an UpdateListener system to support communication from everywhere to all viewmodels.
 */
@SuppressWarnings({"unused"})
public abstract class MasterModel {

    // Holder through which the single instance is registered and fetched.
    public static final SingletonMM SingletonMM = new SingletonMM();

    /**
     * Private Instance of Master  to be created by SM. Don't access directly.
     */
    private static MasterModel m_MasterModel;

    // Weak references let a listener that was never unregistered be garbage collected. Collected
    // entries are skipped when firing.
    private final ArrayList<WeakReference<BaseViewModel>> m_UpdateListeners = new ArrayList<>();

    // Initialisation interface -----------------------------------------------------------------
    public boolean init(@NotNull Context appCtx) {
        // Returns true on a repeat call, so an override can skip setup that is already done.
        if (m_IsInitialized) {
            Logger.INSTANCE.d("MM: already initialized");
            return true;
        }
        Logger.INSTANCE.d("MM: initialize");
        m_IsInitialized = true;
        return false;
    }

    public void close() {
        Logger.INSTANCE.d("MM: close");
        m_IsInitialized = false;
    }

    // registration interface ----------------------------------------------------------------
    /**
     * Register for a callback to get all the fired {@link IfcMasterUpdate} for screen updates.
     * It first checks if already registered.
     * @param listener The listener
     * @return True if the listener was already registered, false if it was added.
     */
    public final boolean registerUpdateListener(@NotNull BaseViewModel listener) {
        // All list access is synchronized on the list itself, because registering, unregistering
        // and firing may come from different threads.
        synchronized (m_UpdateListeners) {
            // Check if listener is already known..
            final int MAXL = m_UpdateListeners.size();
            for (int l = 0; l < MAXL; l++) {
                // Compares object identity. A collected reference yields null and never matches
                // the non-null listener.
                if (m_UpdateListeners.get(l).get() == listener) {
                    Logger.INSTANCE.v("Listener " + listener + " already registered");
                    return true;
                }
            }
            // .. otherwise just add the new one.
            m_UpdateListeners.add(new WeakReference<>(listener));
            Logger.INSTANCE.v("ADDNEW listener: " + m_UpdateListeners.size() + " > " + listener);
        }
        return false;
    }

    /**
     * Unregister to stop receive further updates.
     * Here the weak-reference is cleared too.
      * @param listener The listener object to remove.
     * @return True if successful, false if not in list.
     */
    public final boolean unregisterUpdateListener(@NotNull BaseViewModel listener) {
        synchronized (m_UpdateListeners) {
            final int MAXL = m_UpdateListeners.size();
            for (int l = 0; l < MAXL; l++) {
                if (m_UpdateListeners.get(l).get() == listener) {
                    // Removing by index is only valid because the method returns right away, since
                    // MAXL was taken before the removal.
                    WeakReference<BaseViewModel> reflistener = m_UpdateListeners.remove(l);
                    reflistener.clear();
                    Logger.INSTANCE.v("REMOVE listener: " + m_UpdateListeners.size() + " > " + listener);
                    return true;
                }
            }
        }
        return false;
    }

    // Update helpers (internal) -----------------------------------------------------------------
    private final Lazy<Handler> m_MainHandler = LazyKt.lazy(MasterModelMainHandler.INSTANCE);

    // The main-thread Handler is created on first use.
    private Handler getM_MainHandler() {
        return m_MainHandler.getValue();
    }

    /**
     * This sends an 'onMasterDataChanged' event to all the registered listeners.
     *
     * @param dataType The type of the changed data.
     * @see IfcMasterUpdate#onMasterDataChanged(int)
     */
    public final void fireMasterDataUpdate(int dataType) {
        // The lock is held only while tasks are queued. Listeners run later on the main thread
        // outside the lock, so they can register or unregister without a
        // ConcurrentModificationException.
        synchronized (m_UpdateListeners) {
            Iterator<WeakReference<BaseViewModel>> it = m_UpdateListeners.iterator();
            while (it.hasNext()) {
                // Skips listeners that have already been garbage collected.
                final BaseViewModel model = it.next().get();
                if (model != null) {
                    Handler h = getM_MainHandler();
                    // The posted task holds the model strongly until it has run.
                    h.post(() -> dispatchMasterDataChanged(model, dataType));
                }
            }
        }
    }

    private static void dispatchMasterDataChanged(BaseViewModel model, int dataType) {
        model.onMasterDataChanged(dataType);
    }

    /**
     * An update interface to be called for any registered view-model.
     * The update runs in the main UI thread.
     */
    @SuppressWarnings("unused")
    public interface IfcMasterUpdate {
        /**
         * dataType is passed through unchanged, and its meaning is set by whoever calls
         * fireMasterDataUpdate.
         */
        void onMasterDataChanged(int dataType);
    }

    // Local fields ------------------------------------------------------------------------------
    private boolean m_IsInitialized = false;  // Indicate if we need an initialization;


    // The singleton wrapper --------------------------------------------------------------------
    public static final class SingletonMM {
        /**
         * Returns the model last passed to registerModel, or null before the first registration.
         */
        public final MasterModel getMasterModel() {
            return m_MasterModel;
        }

        /**
         * A later call replaces the instance, and listeners registered with the old instance stay
         * there.
         */
        public final void registerModel(@NotNull MasterModel model) {
            m_MasterModel = model;
        }
    }
}
