/*
 * Builds the tacho status tab: it inflates the layout, tints two text icons, and connects LiveData
 * observers and click handlers to ViewStateUpdate and ClickHandler callbacks by numeric code.
 * updateStatus uses the configured connection type and the licence to decide whether a "connected"
 * caption replaces the divider, then refreshes the ad banner. showGgaDialog opens a list of the
 * main service's GGA history, copied under the history's lock. A ComponentHolder carries the
 * layout, the dialog and a weak reference to the fragment to the item click listener. The service,
 * licence and settings all come from the LicenceModel obtained when the fragment is constructed.
 */
package app.gnss.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Pair;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdPlacement;
import app.binding.DetailBaseBinding;
import app.core.GpsSettings;
import app.devices.DeviceItemClickListener;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import app.gpsstatus.GpsStatusViewModel;
import app.gpsstatus.StatusTriggerViewModel;

import com.google.android.gms.ads.AdView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.base.fragment.BaseTabFragment;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TachoFragment extends BaseTabFragment {
    /**
     * The model is fetched once from AppModelHolder at construction and supplies the service,
     * licence flags and settings used below.
     */
    public final LicenceModel state = AppModelHolder.getAppModel();

    public TachoFragment() {
        // The 0 passed to the base class equals the only pageId that createViewAndBinding builds;
        // TerminalFragment pairs 2 with 2 in the same way.
        super(0);
    }

    @Override
    public final Class getViewModelClass() {
        return GpsStatusViewModel.class;
    }

    @Override
    public final boolean getVmScopeIsFragment() {
        return true;
    }

    @Override
    public final ViewDataBinding createViewAndBinding(TabFragmentViewModel tabFragmentViewModel, int pageId, LayoutInflater inflater, ViewGroup container) {
        StatusTriggerViewModel statusTriggerViewModel;
        GpsStatusViewModel model = (GpsStatusViewModel) tabFragmentViewModel;
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        DetailBaseBinding detailBaseBinding = null;
        // Any other page id is logged as an error, and the method returns a null binding.
        switch (pageId) {
            case 0:
                DetailBaseBinding inflated = (DetailBaseBinding) DataBindingUtil.inflate(inflater, R.layout.frag_status_tacho, container, false);
                Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
                inflated.setViewModel(model);
                Context context = getContext();
                AppCompatTextView statusText = inflated.labelText;
                AppCompatTextView ratingText = inflated.ratingText;
                // Tinting needs a context; without one the icons keep their default tint, and the
                // observers and listeners are still connected.
                if (context != null) {
                    ColorStateList highlightColor = AppCompatResources.getColorStateList(context, app.gnss.R.color.btn_highlight_text_color);
                    TextViewCompat.setCompoundDrawableTintList(ratingText, highlightColor);
                    TextViewCompat.setCompoundDrawableTintList(statusText, highlightColor);
                }
                // Each observer wraps ViewStateUpdate with its own code from 0 to 5, so one
                // callback class handles every trigger by that code.
                model.qualityIcon.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 0)));
                model.altitudeValid.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 1)));
                model.batteryVisible.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 2)));
                model.unitChangeTrigger.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 3)));
                TabActivityViewModel activityModel = model.getActivityModel();
                // The first- and third-tab triggers are observed only when the activity's model is
                // a StatusTriggerViewModel; otherwise this tab does not react to them.
                if (activityModel instanceof StatusTriggerViewModel) {
                    statusTriggerViewModel = (StatusTriggerViewModel) activityModel;
                } else {
                    statusTriggerViewModel = null;
                }
                if (statusTriggerViewModel != null) {
                    statusTriggerViewModel.firstTabTrigger.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 4)));
                    statusTriggerViewModel.thirdTabTrigger.observe(getViewLifecycleOwner(), new FunctionObserver(1, new ViewStateUpdate(this, 5)));
                }
                // Applies the status and ad state right away instead of waiting for an emission.
                updateStatus(inflated);
                // The rating text uses ClickHandler code 0 and the status label uses code 1.
                ratingText.setOnClickListener(new ClickHandler(this, 0));
                statusText.setOnClickListener(new ClickHandler(this, 1));
                detailBaseBinding = inflated;
                break;
            default:
                Logger.INSTANCE.e("Invalid pageId: " + pageId);
                break;
        }
        return detailBaseBinding;
    }

    public final DetailBaseBinding getTachoBinding() {
        ViewDataBinding dataBinding = getDataBinding();
        // Gives null when no binding exists or it is of another type, so callers must check for
        // null.
        if (dataBinding instanceof DetailBaseBinding) {
            return (DetailBaseBinding) dataBinding;
        }
        return null;
    }

    public final void updateAd(DetailBaseBinding dataBinding) {
        if (dataBinding != null) {
            // Ad-free users get GONE, which also removes the banner's layout space.
            if (this.state.adFree) {
                dataBinding.adView.setVisibility(View.GONE);
            } else if (dataBinding.adView.getVisibility() != View.VISIBLE) {
                AdView adViewTacho = dataBinding.adView;
                Intrinsics.checkNotNullExpressionValue(adViewTacho, "adViewTacho");
                this.state.loadBanner(adViewTacho, AdPlacement.Main);
            }
        }
    }

    public final void updateStatus(DetailBaseBinding dataBinding) {
        boolean z;
        if (dataBinding != null) {
            LicenceModel licenceModel = this.state;
            // Connection types 5 and 6 are only usable with their licensed feature
            switch (licenceModel.unitNames.connectionType.ordinal()) {
                case 5:
                    z = licenceModel.isFullOrSku(Licence.SkuFeature.BLEBinary);
                    break;
                case 6:
                    z = licenceModel.isFullOrSku(Licence.SkuFeature.TcpIpReader);
                    break;
                default:
                    z = true;
                    break;
            }
            View divider2 = dataBinding.divider2;
            AppCompatTextView connectedText = dataBinding.subtitleText;
            if (z) {
                connectedText.setVisibility(View.GONE);
                divider2.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the divider's space in the layout while the
                // caption is shown.
                divider2.setVisibility(View.INVISIBLE);
                GpsSettings gpsSettings = licenceModel.unitNames;
                int connectionIndex = gpsSettings.connectionType.ordinal();
                // addrSlots is indexed by the same ordinal, so it needs an entry for each
                // connection type that reaches this branch; ordinal 6 reads addrSlots.get(6).
                connectedText.setText(getString(app.gnss.R.string.des_connected, gpsSettings.addrSlots.get(connectionIndex)));
                connectedText.setVisibility(View.VISIBLE);
            }
        }
        // Runs even for a null binding; updateAd then does nothing.
        updateAd(dataBinding);
    }

    /** A tap on the position texts opens the GGA history. */
    public final void handleClick() {
        showGgaDialog();
    }

    public final void showGgaDialog() {
        // The holder collects the view pair, the dialog and a fragment reference, and is handed to
        // the item click listener further down.
        final ComponentHolder componentHolder = new ComponentHolder();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_gga_list, null, false);
            ListView listView = (ListView) dialogView.findViewById(R.id.gga_list);
            // Throws at once with the resource name if the layout has no gga_list view, rather
            // than failing later on a null list.
            if (listView == null) {
                String message = "Missing required view with ID: ".concat(dialogView.getResources().getResourceName(R.id.gga_list));
                throw new NullPointerException(message);
            }
            // The cast expects the dialog layout's root view to be a ConstraintLayout.
            ConstraintLayout constraintLayout = (ConstraintLayout) dialogView;
            componentHolder.m_Binding = new Pair<>(constraintLayout, listView);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, app.gnss.R.style.RetryDialogStyle);
            View customTitle = activity.getLayoutInflater().inflate(app.gnss.R.layout.dialog_title_centered, (ViewGroup) null);
            AppCompatTextView appCompatTextView = (AppCompatTextView) customTitle.findViewById(app.gnss.R.id.dialogTitle);
            if (appCompatTextView != null) {
                appCompatTextView.setText(activity.getString(app.gnss.R.string.app_name_gga));
                Resources resources = activity.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
                // Loading or tinting the icon can fail without harm: the error is logged and the
                // title simply has no icon.
                try {
                    Drawable icon = resources.getDrawable(app.gnss.R.drawable.smile, null);
                    if (icon != null) {
                        // The icon is wrapped so it can take the highlight tint through
                        // DrawableCompat before being placed at the start of the title.
                        Drawable wrappedIcon = DrawableCompat.wrap(icon);
                        wrappedIcon.setTint(ResourcesCompat.getColor(resources, app.gnss.R.color.btn_highlight_text_color, null));
                        appCompatTextView.setCompoundDrawablesWithIntrinsicBounds(wrappedIcon, (Drawable) null, (Drawable) null, (Drawable) null);
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.ex(e);
                }
            }
            alertDialogBuilder.setCustomTitle(customTitle);
            Pair<ConstraintLayout, ListView> binding = componentHolder.m_Binding;
            // m_Binding was assigned above, so this uninitialised-property branch is not taken on
            // this path.
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                throw null;
            }
            ConstraintLayout constraintLayout2 = binding.first;
            alertDialogBuilder.setView(constraintLayout2);
            componentHolder.m_Dialog = alertDialogBuilder.create();
            // A weak reference lets the holder reach the fragment without keeping it from being
            // collected while the dialog exists.
            componentHolder.ref = new WeakReference<>(this);
            Context baseContext = activity.getBaseContext();
            Intrinsics.checkNotNullExpressionValue(baseContext, "getBaseContext(...)");
            final PositionAdapter positionAdapter = new PositionAdapter(baseContext);
            ArrayList<MultiLayoutListViewAdapter.ViewItem> arrayList = null;
            MainSvc mainSvc = this.state.getMainService();
            if (mainSvc != null) {
                ArrayList<MultiLayoutListViewAdapter.ViewItem> arrayList2 = new ArrayList<>();
                // The copy is made while holding the history object's lock, so the dialog gets a
                // snapshot; entries added later do not appear in the open dialog.
                synchronized (mainSvc.ggaHistory) {
                    for (GGAString ggaString : (Iterable<GGAString>) mainSvc.ggaHistory) {
                        arrayList2.add(new MultiLayoutListViewAdapter.ViewItem(ggaString, -1));
                    }
                }
                arrayList = arrayList2;
            }
            // With no main service, the adapter gets no item list.
            if (arrayList != null) {
                positionAdapter.setItemList(arrayList);
            }
            Pair<ConstraintLayout, ListView> binding2 = componentHolder.m_Binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                throw null;
            }
            binding2.second.setAdapter(positionAdapter);
            Pair<ConstraintLayout, ListView> binding3 = componentHolder.m_Binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                throw null;
            }
            // The item listener gets the holder and the adapter with code 2, so it can reach the
            // dialog, the list and the fragment.
            binding3.second.setOnItemClickListener(new DeviceItemClickListener(componentHolder, positionAdapter, 2));
            Dialog dialog = componentHolder.m_Dialog;
            // m_Dialog was assigned from create() above, so the dialog is shown here.
            if (dialog != null) {
                dialog.show();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("m_Dialog");
                throw null;
            }
        }
    }
}
