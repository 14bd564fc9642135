package app.devices;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.T_2;

import app.billing2.BillingPeriod;
import app.core.PrefsActivityCoroutine;
import app.core.PrefsViewModel;

import coroutines.CoroutineRunner;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;

import dialog.LicenceDialog;

import java.lang.ref.Reference;

/**
 * Handles the three licence dialog buttons, chosen by kind: 0 requests a licence, 1 buys monthly,
 * and any other value buys yearly. Every branch cancels the dialog first, so the dialog closes
 * even when the parent fragment is gone.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final LicenceDialogs owner;
    public final LicenceDialog dialog;

    public DialogButtonListener(LicenceDialogs licenceDialogs, LicenceDialog licenceDialog, int i) {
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
                            CoroutineRunner.launch(T_2.g(parentViewModel), null, new PrefsActivityCoroutine(parentViewModel, parentActivity, null), 3);
                            parent.setProgressVisible(true);
                        }
                    }
                }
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
}
