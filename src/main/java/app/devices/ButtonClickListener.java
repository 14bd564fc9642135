/*
 * Handles the buttons of the BLE scan dialog, with both kinds acting on the shared
 * ScanDialogState: kind 0 starts a scan, and any other kind stops it through cancelScan.
 */
package app.devices;

import android.view.View;
import android.widget.ProgressBar;

import app.billing2.GnssBaseActivity;
import app.databinding.ListBinding;

import java.lang.ref.Reference;

/**
 * Button click handler for the scan dialog.
 */
public final class ButtonClickListener implements View.OnClickListener{

    // region Fields

    /** Specific owner instance */
    public final ScanDialogState owner;

    public final int kind;

    // endregion Fields

    public ButtonClickListener(ScanDialogState owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        /** @noinspection EnhancedSwitchMigration*/
        switch(this.kind) {
            // The progress bar is shown before the activity is asked to start BLE, and it stays
            // visible until cancelScan or an item click hides it. Binding and parentRef must be
            // set before a click because they are not null-checked, but a collected fragment or a
            // detached activity only skips the start.
            case 0:
                {
                    ScanDialogState state = this.owner;
                    ListBinding binding = state.binding;
                    ((ProgressBar) binding.fourthChild).setVisibility(View.VISIBLE);
                    Reference parentRef = state.parentRef;
                    BleFragment frag = (BleFragment) parentRef.get();
                    if (frag != null) {
                        GnssBaseActivity act = frag.getPrefsActivity();
                        if (act != null) {
                            act.startBle(false);
                        }
                    }
                }
                break;

            default:
                {
                    ScanDialogState state = this.owner;
                    state.cancelScan();
                }
                break;
        }
    }
}
