package app.devices;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import app.core.PageId;
import app.core.PrefsViewModel;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import app.billing2.BillingPeriod;
import app.billing.BillingManager;
import app.sync.ResultCallback;

import com.android.billingclient.api.ProductDetails;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.base.fragment.BasePrefFragment;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.util.Objects;

/**
 * A base class for all preference fragments.
 */
public abstract class PrefPageFragment
   extends BasePrefFragment
{
//region Fields

   /** Provides easy access to the Preferences model. */
   public final LicenceModel prefsManager;

//endregion

//region Constructor

   public PrefPageFragment(@NonNull PageId id)
   {
      // The base class stores only the ordinal. Reordering PageId changes which XML resource each
      // subclass loads in onCreatePreferences.
      super(id.ordinal());
      int maxLines = LicenceModel.MAX_LINES;
      // Read once at construction and kept for the life of the fragment.
      this.prefsManager = AppModelHolder.getAppModel();
   }

//endregion

//region Properties

   /**
    * Gets the parent activity.
    *
    * @return The parent activity.
    */
   @Nullable
   public final PrefsActivity getPrefsActivity()
   {
      // Null while detached, or when the host is not a PrefsActivity.
      PrefsActivity tmpRes = null;
      FragmentActivity activity = this.getActivity();
      if(activity instanceof PrefsActivity) {
         tmpRes = (PrefsActivity)activity;
      }
      return tmpRes;
   }

//endregion

//region Methods

   /**
    * Gets the activity's model if it is a preferences model.
    *
    * @return The preferences model or null.
    */
   public final @Nullable PrefsViewModel getPrefsViewModel()
   {
      // Null when the activity model is absent or is not a PrefsViewModel.
      TabActivityViewModel tmpRes = this.getActivityModel();
      PrefsViewModel result = null;
      if(tmpRes instanceof PrefsViewModel) {
         result = (PrefsViewModel)tmpRes;
      }
      return result;
   }

   /**
    * An overridable method to refresh the page's preferences.
    */
   public void refreshPrefs()
   {
   }

   /**
    * An overridable method to set a progress display.
    *
    * @param visible true: visible, false: invisible.
    */
   public void setProgressVisible(boolean visible)
   {
   }

   /**
    * Launches the In-App-Purchase process.
    *
    * @param skuFeature    The SKU to purchase.
    * @param purchaseCtx   The purchase context.
    */
   public final void launchPurchase(@NonNull Licence.SkuFeature skuFeature,
                                    BillingPeriod purchaseCtx)
   {
      Objects.requireNonNull(skuFeature);

      // Without a PrefsActivity host, or with an unknown SKU, nothing is launched and progress
      // stays hidden.
      PrefsActivity activity = this.getPrefsActivity();
      if(activity != null) {
         // Find the product and base plan to launch
         LicenceModel manager = activity.appState;
         ProductDetails details = manager.findSku(skuFeature);
         if(details != null) {
            ProductDetails.SubscriptionOfferDetails baseOffer = LicenceModel.findBasePlan(details, purchaseCtx);
            // A product with no matching base plan still goes ahead, with a null offer token.
            String offerToken = (baseOffer != null) ? baseOffer.getOfferToken() : null;
            // Launch the purchase
            if(activity.listener == null){
               // Created on first use and kept on the activity, so later purchases reuse the same
               // manager.
               activity.listener = new BillingManager();
            }
            BillingManager billingMgr = activity.listener;
            if(billingMgr != null){
               billingMgr.startPurchase(activity, details, offerToken);
               // Progress is shown only after startPurchase has been called. Subclass refreshPrefs
               // implementations can hide it again.
               this.setProgressVisible(true);
            }
         }
      }
   }

//endregion

//region Base class override

   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey)
   {
      Logger.INSTANCE.d("current=" + this.getPrefPageId());
      // Load preferences from XML resource
      int prefPageId = this.getPrefPageId();
      PageId id = PageId.Main;
      // Ordinals 0 to 10 each map to one XML resource. Any other value loads nothing, and the page
      // stays empty.
      if(prefPageId == 0) {
         this.setPreferencesFromResource(R.xml.pref_main, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 1) {
         this.setPreferencesFromResource(R.xml.pref_input, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 2) {
         this.setPreferencesFromResource(R.xml.pref_mocking, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 3) {
         this.setPreferencesFromResource(R.xml.pref_binparser, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 4) {
         this.setPreferencesFromResource(R.xml.pref_display, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 5) {
         this.setPreferencesFromResource(R.xml.pref_system, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 6) {
         this.setPreferencesFromResource(R.xml.pref_extra_simu, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 7) {
         this.setPreferencesFromResource(R.xml.pref_extra_usb, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 8) {
         this.setPreferencesFromResource(R.xml.pref_extra_spp, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 9) {
         this.setPreferencesFromResource(R.xml.pref_extra_ble, rootKey);
         return;
      }
      id = PageId.Main;
      if(prefPageId == 10) {
         this.setPreferencesFromResource(R.xml.pref_extra_tcpip, rootKey);
         return;
      }
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
   {
      Objects.requireNonNull(view);
      super.onViewCreated(view, savedInstanceState);
      // Registered against the view's lifecycle owner, so each new view gets its own observer.
      // Without a PrefsViewModel or trigger, nothing is observed.
      PrefsViewModel pm = this.getPrefsViewModel();
      if(pm != null) {
         // The progress follows the screen's remote request (demo licence): hidden when it ends.
         pm.getRapiIsOngoing().observe(this.getViewLifecycleOwner(), ongoing -> this.setProgressVisible(Boolean.TRUE.equals(ongoing)));
         LiveData trigger = pm.masterDataTrigger;
         if(trigger != null) {
            LifecycleOwner owner = this.getViewLifecycleOwner();
            ResultCallback onChanged = new ResultCallback(this, 2);
            trigger.observe(owner, new DelegatingObserver(onChanged, 0));
         }
      }
   }
//endregion
}
