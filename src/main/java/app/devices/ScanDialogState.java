package app.devices;

import android.view.View;
import android.widget.ProgressBar;

import app.core.PrefsViewModel;
import app.databinding.ListBinding;
import androidx.appcompat.app.AlertDialog;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.core.bt.BtBleConnection;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/** @noinspection unused*/
public final class ScanDialogState {

    // region Properties

    /** Parent fragment reference needed by click events */
    public WeakReference parentRef;

    /** Dialog reference needed by click events */
    public AlertDialog dialog;

    /** Dialog binding result */
    public ListBinding binding;

    // endregion Properties

    public ScanDialogState() {
        // All fields start null. The creator must set binding and parentRef before cancelScan or
        // any click handler runs.
        super();
    }

    // region Methods

    /**
     * Hide the progress bar and stop the running BLE scan<br>
     * <br>
     * Called from the click events
     */
    public final void cancelScan(){

        // binding must be non-null here, or this throws NullPointerException.
        ListBinding binding = this.binding;
        ((ProgressBar) binding.fourthChild).setVisibility(View.GONE);

        Reference parentRef = this.parentRef;
        // A weak reference, so a dialog still open does not keep the fragment alive. A null result
        // skips the connection cleanup.
        BleFragment frag = (BleFragment) parentRef.get();
        if (frag != null)
        {
            PrefsActivity act = frag.getPrefsActivity();
            if (act != null) {
                PrefsViewModel viewModel = (PrefsViewModel) act.getTabActivityViewModel();
                BtBleConnection btle = viewModel.bleConnection;
                if (btle != null){
                    btle.stopScan();
                }
                // Clearing makes repeated calls harmless, because the next call finds no
                // connection and skips stopScan.
                viewModel.bleConnection = null;
                viewModel.contextRef = null;
            }
        }
    }

    // endregion Methods
}
