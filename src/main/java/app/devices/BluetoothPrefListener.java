/*
 * Handles clicks on the Bluetooth LE preference items of a BleFragment, and the integer passed at
 * construction picks the action. 0 builds and shows a device scan dialog, 1 opens the licence
 * dialog for the BLE binary feature, and any other value asks whether to forget the paired device.
 * The scan dialog's views, dialog and fragment reference are gathered in one ScanDialogState,
 * which the list adapter, the item and button listeners and the page-data observer all share. The
 * dialog is fully wired before show() is called, and its page-data observer is removed when the
 * dialog is dismissed.
 */
package app.devices;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.databinding.ListBinding;
import app.core.ConnectionType;
import app.core.GpsSettings;
import app.core.PrefsViewModel;
import app.gps.LicenceModel;
import app.retry.AlertDialogBuilder;
import app.sync.ResultCallback;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothPrefListener
   implements PreferenceClickAction
{
//region Fields

   public final int toBeCased;
   /**
    * The page whose model, activity and view lifecycle each action uses; e reads it once per
    * click.
    */
   public final BleFragment fragment;

//endregion

//region Constructor

   public BluetoothPrefListener(BleFragment owner, int toBeCased)
   {
      // Selects the action in e: 0 scans, 1 shows the licence dialog and any other value forgets
      // the device. The value is fixed for the listener's life.
      this.toBeCased = toBeCased;
      this.fragment = owner;
   }

//endregion

//region Base class overrides

   @Override
   public void e(Preference preference)
   {
      BleFragment bleFrag = this.fragment;
      switch(this.toBeCased) {
         case 0: {
            Objects.requireNonNull(bleFrag);

            LicenceModel licenceModel = bleFrag.prefsManager;
            // When the unit's connection type is BluetoothLE, the main service's stopAll is called
            // before scanning. For other connection types, or when there is no main service,
            // nothing is stopped.
            boolean isUsingBtle = licenceModel.unitNames.connectionType == ConnectionType.BluetoothLE;
            if(isUsingBtle) {
               MainSvc mainService = licenceModel.getMainService();
               if(mainService != null) {
                  mainService.stopAll();
               }
            }
            ScanDialogState state = new ScanDialogState();
            PrefsActivity activity = bleFrag.getPrefsActivity();
            // Without a PrefsActivity no layout can be inflated, so the click ends here, although
            // any stopAll above has already run.
            if(activity == null) {
               return;
            }

            @SuppressLint("InflateParams")
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_ble_scan, null, false);
            // Bind the dialog's child views; the id of the first missing one is reported
            ListBinding bndng = null;
            // id always holds the view being looked up next, so a failed lookup names that view.
            // For example, if btn_scan_stop is absent, id is btn_scan_stop and the message ends
            // with its resource name.
            int id = R.id.btn_scan_start;
            AppCompatButton cancelButton = (AppCompatButton) view.findViewById(R.id.btn_scan_start);
            if(cancelButton != null) {
               id = R.id.btn_scan_stop;
               AppCompatButton selectButton = (AppCompatButton) view.findViewById(R.id.btn_scan_stop);
               if(selectButton != null) {
                  id = R.id.ble_scan_list;
                  ListView deviceList = (ListView) view.findViewById(R.id.ble_scan_list);
                  if(deviceList != null) {
                     id = R.id.ble_scan_progress;
                     ProgressBar busyBar = (ProgressBar) view.findViewById(R.id.ble_scan_progress);
                     if(busyBar != null) {
                        id = R.id.tv_ble_scan_hint;
                        if((TextView) view.findViewById(R.id.tv_ble_scan_hint) != null) {
                           // The inflated root must be a ConstraintLayout, and it is cast only
                           // after all five child views are found.
                           ConstraintLayout layout = (ConstraintLayout) view;
                           bndng = new ListBinding(layout, cancelButton, selectButton, deviceList, busyBar, 2);
                        }
                     }
                  }
               }
            }
            // A missing child view ends the click with an exception before any dialog or listener
            // exists.
            if(bndng == null) {
               String missingId = view.getResources().getResourceName(id);
               throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
            state.binding = bndng;

            AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(activity, R.style.AppTheme_AlertDialog);
            View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_app_title, null);
            AppCompatTextView titleText = (AppCompatTextView) titleView.findViewById(R.id.tv_dialog_title);
            if(titleText != null) {
               titleText.setText(activity.getString(R.string.ble_scan_title));
               Resources resources = activity.getResources();
               Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
               // A failure while loading or tinting the icon is only logged; the title then has no
               // icon and the dialog is still built.
               try {
                  Drawable drawable = resources.getDrawable(R.drawable.ic_bluetooth_scan, null);
                  if(drawable != null) {
                     Drawable tinted = DrawableCompat.wrap(drawable);
                     tinted.setTint(ResourcesCompat.getColor(resources, R.color.text_valid, null));
                     titleText.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
                  }
               }
               catch(Exception e) {
                  Logger.INSTANCE.ex(e);
               }
            }
            AlertDialog.Builder alertParams = dlgBuilder.createBuilder(activity, titleView);

            // The progress bar (fourth child) starts hidden when the dialog is built.
            ListBinding binding = state.binding;
            if(binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            ((ProgressBar) binding.fourthChild).setVisibility(View.GONE);

            ListBinding binding2 = state.binding;
            if(binding2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            // The dialog is created and stored in the state here, before the dismiss listener and
            // the final show() use it.
            alertParams.setView((ConstraintLayout) binding2.root);
            state.dialog = alertParams.create();

            // The state holds the fragment only through a weak reference, so an open dialog's
            // listeners do not keep the fragment reachable.
            state.parentRef = new WeakReference<>(bleFrag);
            Context context = activity.getBaseContext();
            Intrinsics.checkNotNullExpressionValue(context, "getBaseContext(...)");
            // One adapter, built on the activity's base context, backs the list and is also handed
            // to the item listener.
            ScanResultAdapter scanAdapter = new ScanResultAdapter(context);

            ListBinding binding1 = state.binding;
            if(binding1 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            ((ListView) binding1.thirdChild).setAdapter(scanAdapter);

            ListBinding binding3 = state.binding;
            if(binding3 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            // The item listener gets the same state and the same adapter that the list displays.
            DeviceItemClickListener itemListener = new DeviceItemClickListener(state, scanAdapter, 0);
            ((ListView) binding3.thirdChild).setOnItemClickListener(itemListener);

            // Without a PrefsViewModel or its page data, the dialog still opens but receives no
            // page updates.
            PrefsViewModel viewModel = bleFrag.getPrefsViewModel();
            if(viewModel != null) {
               LiveData pageData = viewModel.pageData;
               if(pageData != null) {
                  LifecycleOwner owner = bleFrag.getViewLifecycleOwner();
                  ResultCallback onChanged = new ResultCallback(state, 3);
                  // Bound to the fragment's view lifecycle rather than the dialog; the observer is
                  // removed when the dialog is dismissed.
                  DelegatingObserver pageObserver = new DelegatingObserver(onChanged, 1);
                  // Because the observer uses the fragment's view lifecycle owner, updates also
                  // stop if the fragment's view is destroyed while the dialog is open.
                  pageData.observe(owner, pageObserver);
                  state.dialog.setOnDismissListener(d -> pageData.removeObserver(pageObserver));
               }
            }

            // The list starts empty each time the dialog is built.
            scanAdapter.clear();

            ListBinding bndngB = state.binding;
            if(bndngB == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            // Both buttons share the state: kind 0 goes to the first button and kind 1 to the
            // second.
            ButtonClickListener closeScanListener = new ButtonClickListener(state, 0);
            ((AppCompatButton) bndngB.firstChild).setOnClickListener(closeScanListener);

            ListBinding bndngC = state.binding;
            if(bndngC == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
               throw null;
            }
            ButtonClickListener actionListener = new ButtonClickListener(state, 1);
            ((AppCompatButton) bndngC.secondChild).setOnClickListener(actionListener);

            Dialog dlg = state.dialog;
            if(dlg == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_Dialog");
               throw null;
            }
            // The dialog is shown only after the adapter, every listener and the observer are
            // attached.
            dlg.show();
            return;
         }
         case 1: {
            // Show the licence dialog for the BLE binary feature
            Objects.requireNonNull(bleFrag);
            // A new LicenceDialogs is created per click and shows the dialog for the BLEBinary
            // feature on this fragment.
            LicenceDialogs dlgs = new LicenceDialogs();
            dlgs.showLicenceDialog(bleFrag, Licence.SkuFeature.BLEBinary);
            return;
         }
         default: {
            Objects.requireNonNull(bleFrag);
            PrefsActivity prefsActivty = bleFrag.getPrefsActivity();
            if(prefsActivty != null) {
               GpsSettings gpsSettings = bleFrag.prefsManager.unitNames;
               // A blank paired address means no device is remembered, so no dialog appears. The
               // same happens when the activity is missing.
               boolean isEmpty = kotlin.text.StringsKt.isBlank(gpsSettings.btlePairedAddr);
               if(!isEmpty) {
                  // The message is formatted with the paired name first and the address second.
                  String msgText = bleFrag.getString(R.string.btle_forget_device, gpsSettings.btlePairedName,
                                                     gpsSettings.btlePairedAddr);
                  Intrinsics.checkNotNullExpressionValue(msgText, "getString(...)");
                  String strYes = bleFrag.getString(android.R.string.ok);
                  Intrinsics.checkNotNullExpressionValue(strYes, "getString(...)");
                  String strNo = bleFrag.getString(android.R.string.cancel);
                  Intrinsics.checkNotNullExpressionValue(strNo, "getString(...)");
                  // The callback receives the settings, activity and fragment, and is passed to
                  // showConfirmation as the action for the OK/Cancel prompt.
                  PrefsCallbackLambda prefsCallbackLambda = new PrefsCallbackLambda(gpsSettings,
                                                                                    prefsActivty,
                                                                                    bleFrag,
                                                                                    0);
                  AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(prefsActivty, null, 0);
                  dlgBuilder.showConfirmation(msgText,
                                              strYes,
                                              strNo,
                                              prefsCallbackLambda);
               }
            }
         }
      }
   }
//endregion
}
