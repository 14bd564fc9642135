/*
 * Builds the NMEA terminal tab: a list of raw NMEA lines backed by a StringQueueAdapter, an ad
 * banner, and two buttons that start logging or stop and share logs through LogButtonListener. New
 * lines arrive through the view model's statusText observer, and ad refreshes through the
 * activity's third-tab trigger; NmeaLineObserver handles both. updateLogButton reads whether the
 * main service's NMEA server is logging and colours and enables the start button to match; it runs
 * at creation and after each button action. The view model's raw data format is set with null when
 * the view is built and with FALSE when it is destroyed.
 */
package app.gnss.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdPlacement;
import app.binding.NmeaBaseBinding;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import app.gpsstatus.NmeaViewModel;
import app.gpsstatus.StatusTriggerViewModel;

import com.google.android.gms.ads.AdView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.gpsconnector.status.views.NmeaListView;
import de.eltarix.lib.base.adapter.StringQueueAdapter;
import de.eltarix.lib.base.fragment.BaseTabFragment;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class TerminalFragment extends BaseTabFragment {
    /**
     * The two button tints are loaded in createViewAndBinding only when an activity exists;
     * otherwise they stay null and updateLogButton passes a null tint.
     */
    public ColorStateList logOffColor;
    public ColorStateList logOnColor;
    public final LicenceModel state = AppModelHolder.getAppModel();

    public TerminalFragment() {
        // 2 equals the only pageId that createViewAndBinding builds.
        super(2);
    }

    @Override
    public final Class getViewModelClass() {
        return NmeaViewModel.class;
    }

    @Override
    public final boolean getVmScopeIsFragment() {
        return true;
    }

    @Override
    public final void onDestroyView() {
        final NmeaViewModel nmeaViewModel = (NmeaViewModel) getViewModel();
        if (nmeaViewModel != null) {
            // The format is reset before the base teardown runs, undoing the null set during
            // creation.
            nmeaViewModel.updateRawDataFormat(Boolean.FALSE);
        }
        super.onDestroyView();
    }

    @Override
    public final ViewDataBinding createViewAndBinding(TabFragmentViewModel tabFragmentViewModel, int pageId, LayoutInflater inflater, ViewGroup container) {
        StatusTriggerViewModel statusTriggerViewModel;
        NmeaViewModel nmeaViewModel = (NmeaViewModel) tabFragmentViewModel;
        Intrinsics.checkNotNullParameter(nmeaViewModel, "model");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        NmeaBaseBinding nmeaBaseBinding = null;
        switch (pageId) {
            case 2:
                NmeaBaseBinding inflated = (NmeaBaseBinding) DataBindingUtil.inflate(inflater, R.layout.frag_status_terminal, container, false);
                Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
                inflated.setViewModel(nmeaViewModel);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The adapter is built with the text_item row layout and 250, and is attached
                    // to the line list; it is what NmeaLineObserver later finds and fills.
                    StringQueueAdapter stringQueueAdapter = new StringQueueAdapter(activity, app.gnss.R.layout.text_item, 250);
                    NmeaListView nmeaList = inflated.nmeaList;
                    nmeaList.setAdapter(stringQueueAdapter);
                    nmeaList.setPrevViewResId(app.gnss.R.id.terminal_prev_line);
                    nmeaList.setNextViewResId(app.gnss.R.id.terminal_next_line);
                    this.logOffColor = androidx.appcompat.content.res.AppCompatResources.getColorStateList(activity, app.gnss.R.color.status_red);
                    this.logOnColor = androidx.appcompat.content.res.AppCompatResources.getColorStateList(activity, app.gnss.R.color.btn_highlight_text_color);
                }
                // Each statusText emission runs NmeaLineObserver mode 0, which moves queued raw
                // lines into the adapter.
                nmeaViewModel.statusText.observe(getViewLifecycleOwner(), new FunctionObserver(2, new NmeaLineObserver(this, 0)));
                TabActivityViewModel activityModel = nmeaViewModel.getActivityModel();
                if (activityModel instanceof StatusTriggerViewModel) {
                    statusTriggerViewModel = (StatusTriggerViewModel) activityModel;
                } else {
                    statusTriggerViewModel = null;
                }
                if (statusTriggerViewModel != null) {
                    // Third-tab trigger emissions run mode 1, which refreshes the ad banner.
                    statusTriggerViewModel.thirdTabTrigger.observe(getViewLifecycleOwner(), new FunctionObserver(2, new NmeaLineObserver(this, 1)));
                }
                updateAd(inflated);
                nmeaViewModel.updateRawDataFormat(null);
                // The reset button starts logging (mode 0); the help button stops logging and
                // opens the share dialog (mode 1).
                inflated.resetButton.setOnClickListener(new LogButtonListener(this, 0));
                inflated.helpButton.setOnClickListener(new LogButtonListener(this, 1));
                // The icon tint is applied only on API 23 and later; on older versions the icon
                // keeps its own colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = getContext();
                    if (context != null) {
                        ColorStateList iconTint = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, app.gnss.R.color.button_icon_tint);
                        Drawable[] compoundDrawablesRelative = inflated.resetButton.getCompoundDrawablesRelative();
                        Intrinsics.checkNotNullExpressionValue(compoundDrawablesRelative, "getCompoundDrawablesRelative(...)");
                        // Relative compound drawables come in the order start, top, end, bottom,
                        // so index 1 is the top icon; getOrNull gives null instead of throwing
                        // when it is missing.
                        Drawable drawable = kotlin.collections.ArraysKt.getOrNull(compoundDrawablesRelative, 1);
                        if (drawable != null) {
                            drawable.setTintList(iconTint);
                        }
                    }
                }
                // Sets the initial log button state before the binding is returned.
                updateLogButton(inflated);
                return inflated;
            default:
                Logger.INSTANCE.e("Invalid pageId: " + pageId);
                return nmeaBaseBinding;
        }
    }

    public final NmeaBaseBinding getTerminalBinding() {
        ViewDataBinding dataBinding = getDataBinding();
        if (dataBinding instanceof NmeaBaseBinding) {
            return (NmeaBaseBinding) dataBinding;
        }
        return null;
    }

    public final void updateAd(NmeaBaseBinding dataBinding) {
        if (dataBinding != null) {
            if (this.state.adFree) {
                dataBinding.adView.setVisibility(View.GONE);
            } else if (dataBinding.adView.getVisibility() != View.VISIBLE) {
                AdView adViewTerminal = dataBinding.adView;
                Intrinsics.checkNotNullExpressionValue(adViewTerminal, "adViewTerminal");
                // Uses the Term placement, while the tacho tab uses Main.
                this.state.loadBanner(adViewTerminal, AdPlacement.Term);
            }
        }
    }

    public final void updateLogButton(NmeaBaseBinding binding) {
        // Stays false when there is no main service, so the button shows "off" and stays enabled.
        boolean z = false;
        MainSvc mainService = this.state.getMainService();
        if (mainService != null) {
            IpcNMEAServer ipcNMEAServer = mainService.nmeaServer;
            // Reading the late-initialised server before it is set throws instead of giving null.
            if (ipcNMEAServer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_NmeaServer");
                throw null;
            }
            if (ipcNMEAServer.isNmeaDataLogOn()) {
                z = true;
            }
        }
        ColorStateList colorStateList = z ? this.logOnColor : this.logOffColor;
        AppCompatButton appCompatButton = binding.resetButton;
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(appCompatButton, colorStateList);
        // The button is disabled while a log runs, so starting cannot be pressed twice; stopping
        // through the other button enables it again.
        appCompatButton.setEnabled(!z);
    }
}
