package app.devices;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import app.billing2.BillingPeriod;
import app.core.PrefsActivityCoroutineKt;
import app.core.PrefsViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.EmptyCoroutineContext;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.Reference;

/**
 * Handles the three licence dialog buttons, chosen by kind: 0 requests a licence, 1 buys monthly,
 * 4 closes the USB device dialog, and any other value buys yearly. Every branch cancels the dialog first, so the dialog closes
 * even when the parent fragment is gone.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final LicenceDialogs owner;
    public final AlertDialog dialog;

    public DialogButtonListener(LicenceDialogs licenceDialogs, AlertDialog licenceDialog, int i) {
        this.kind = i;
        this.owner = licenceDialogs;
        this.dialog = licenceDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Dialog dlg = this.dialog;
                dlg.cancel();
                // The parent fragment is held only weakly. If it has been collected, the click
                // just closes the dialog.
                Reference weakReference = owner.parentRef;
                PrefPageFragment parent = (PrefPageFragment) weakReference.get();
                if (parent != null) {
                    PrefsActivity parentActivity = parent.getPrefsActivity();
                    if (parentActivity != null) {
                        PrefsViewModel parentViewModel = (PrefsViewModel) parentActivity.getTabActivityViewModel();
                        // In demo mode nothing is launched and the progress indicator stays
                        // hidden. The indicator is shown only after the request coroutine starts.
                        if (!parentViewModel.appModel.isDemoMode()) {
                            // lifecycle-viewmodel-ktx (viewModelScope) is not on the class path: the request runs
                            // in the activity's lifecycle scope.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(parentActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, completion) -> PrefsActivityCoroutineKt.runPrefsActivity(parentViewModel, parentActivity, completion));
                            parent.setProgressVisible(true);
                        }
                    }
                }
                break;
            case 4:
                this.dialog.cancel();
                break;
            case 1:
                this.dialog.cancel();
                Reference weakReference2 = owner.parentRef;
                PrefPageFragment parent2 = (PrefPageFragment) weakReference2.get();
                if (parent2 != null) {
                    parent2.launchPurchase(owner.feature, BillingPeriod.PerMonth);
                }
                break;
            default:
                this.dialog.cancel();
                Reference weakReference3 = owner.parentRef;
                PrefPageFragment parent3 = (PrefPageFragment) weakReference3.get();
                if (parent3 != null) {
                    parent3.launchPurchase(owner.feature, BillingPeriod.PerAnno);
                }
        }
    }

    /** The USB device dialog's cancel button (kind 4) closes that dialog. */
    public DialogButtonListener(UsbDeviceListUpdater updater, int i) {
        this(null, updater.controller, i);
    }
}
