package de.eltarix.lib.mvvm.model;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.eltarix.lib.tracelog.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all used ViewModels.
 * This extension offers:
 *  - close and init hooks
 *  - init-state handling
 *  - registration for the updates of the MasterModel singleton
 */
public class BaseViewModel extends ViewModel implements MasterModel.IfcMasterUpdate {

    /**
     * Guards init so repeated calls do not register twice. close resets it so init can run again.
     */
    private boolean m_IsInitialized = false;  // Indicates if we need an initialization;


    /**
     * Override this for any initializations
     *   example: get the resource context for fetching global texts
     * @param actCtx The activity context.
     * @return True if already initialized.
     */
    public boolean init(@NotNull Context actCtx) {
        // Returns true on a repeat call, so an override can skip setup that is already done.
        if (m_IsInitialized) return true;
        m_IsInitialized = true;
        // We register for the master update(s)...
        MasterModel.SingletonMM.getMasterModel().registerUpdateListener(this);
        return false;
    }

    /**
     * Override this to release unused resources and other things.
     * NOTE: If override make a clean up and then call super.
     */
    public void close() {
        Logger.INSTANCE.fe();
        // Unregistering here stops master updates from reaching a closed model.
        MasterModel.SingletonMM.getMasterModel().unregisterUpdateListener(this);
        m_IsInitialized = false;
    }

    @Override
    public void onCleared() {
        Logger.INSTANCE.fe();
        // Routed through close, so overrides of close also run when the ViewModel is cleared.
        close();
    }

    @Override
    public void onMasterDataChanged(int dataType) {
        Logger.INSTANCE.v(getClass().getName() + " DataType=" + dataType);
    }
}
