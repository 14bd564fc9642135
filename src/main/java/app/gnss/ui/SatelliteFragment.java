/*
 * Builds the satellite tab: it inflates the list layout for page 1 and attaches a SatInfoAdapter.
 * It ties the view model's satellite list to SatListUpdate and the activity's third-tab trigger to
 * a TriggerHandler, both for the lifetime of the view. It then loads or hides the ad banner and
 * chooses between the satellite list and a title based on the connected device.
 */
package app.gnss.ui;

import app.gnss.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

import de.eltarix.lib.base.fragment.BaseTabFragment;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import app.ads.AdPlacement;
import app.binding.AdListBaseBinding;
import app.core.ConnectionType;
import app.core.GpsSettings;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import app.gpsstatus.SatelliteViewModel;
import app.gpsstatus.StatusTriggerViewModel;
import app.gpsstatus.TabType;
import app.handlers.TriggerHandler;

public final class SatelliteFragment extends BaseTabFragment {

    public final LicenceModel gpsModel;

    public SatelliteFragment() {
        super(1);
        // Read once at construction; both the ad-free flag and the connection settings used below
        // come from it.
        this.gpsModel = AppModelHolder.getAppModel();
    }

    @Override
    public final ViewDataBinding createViewAndBinding(TabFragmentViewModel model, int pageId, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        SatelliteViewModel satelliteViewModel = (SatelliteViewModel) model;
        StatusTriggerViewModel statusTriggerViewModel;
        AdListBaseBinding adListBaseBinding = null;
        // Any page other than 1 only logs and returns null, so no view, adapter or observer is set
        // up.
        if (pageId != 1) {
            Logger logger = Logger.INSTANCE;
            logger.e("Invalid pageId: " + pageId);
        } else {
            // attachToRoot is false, so the caller is responsible for adding the returned root to
            // the container.
            AdListBaseBinding binding = (AdListBaseBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.frag_status_sats, viewGroup, false);
            binding.setViewModel(satelliteViewModel);
            FragmentActivity activity = getActivity();
            ListView listView = binding.listView;
            // With no activity attached no adapter is set, and SatListUpdate then finds no
            // SatInfoAdapter and skips every update.
            if (activity != null) {
                listView.setAdapter(new SatInfoAdapter(activity));
            }
            // The view lifecycle owner stops updates when the view is destroyed; a new view
            // registers a fresh observer here.
            satelliteViewModel.satellites.observe(getViewLifecycleOwner(), new FunctionObserver(0, new SatListUpdate(this)));
            TabActivityViewModel activityModel = satelliteViewModel.getActivityModel();
            if (activityModel instanceof StatusTriggerViewModel) {
                statusTriggerViewModel = (StatusTriggerViewModel) activityModel;
            } else {
                statusTriggerViewModel = null;
            }
            // Other activity model types get no trigger observer.
            if (statusTriggerViewModel != null) {
                statusTriggerViewModel.thirdTabTrigger.observe(getViewLifecycleOwner(), new FunctionObserver(0, new TriggerHandler(this, 5)));
            }
            updateAdVisibility(binding);
            // RaceBox devices over BLE show the title instead of the satellite list
            GpsSettings unitNames = this.gpsModel.unitNames;
            // The name match ignores case, so any capitalisation of the searched text counts, but
            // only on a Bluetooth LE connection.
            boolean isRaceBox = unitNames.connectionType == ConnectionType.BluetoothLE && kotlin.text.StringsKt.contains(unitNames.btlePairedName, "RaceBox", true);
            // A match shows only the title, otherwise the
            // container and list show and the title is gone.
            binding.titleText.setVisibility(isRaceBox ? View.VISIBLE : View.GONE);
            binding.container.setVisibility(isRaceBox ? View.GONE : View.VISIBLE);
            listView.setVisibility(isRaceBox ? View.GONE : View.VISIBLE);
            adListBaseBinding = binding;
        }
        return adListBaseBinding;
    }

    @Override
    public final Class getViewModelClass() {
        return SatelliteViewModel.class;
    }

    @Override
    public final boolean getVmScopeIsFragment() {
        return true;
    }

    /**
     * Does nothing for a null binding. Ad-free hides the banner; otherwise a banner that is
     * already VISIBLE is not loaded again.
     */
    public final void updateAdVisibility(AdListBaseBinding adListBaseBinding) {
        if (adListBaseBinding != null) {
            if (this.gpsModel.adFree) {
                adListBaseBinding.adView.setVisibility(View.GONE);
            } else if (adListBaseBinding.adView.getVisibility() != View.VISIBLE) {
                AdView adView = adListBaseBinding.adView;
                this.gpsModel.loadBanner(adView, AdPlacement.Sats);
            }
        }
    }
}
