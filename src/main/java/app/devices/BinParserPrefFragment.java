package app.devices;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.core.PageId;
import app.handlers.SkuCallback;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.lic.Licence;

/**
 * A fragment representing the Binary Parser preferences page.
 */
public final class BinParserPrefFragment extends PrefPageFragment
{
//region Constructor

   public BinParserPrefFragment()
   {
      super(PageId.BinParser);
   }

//endregion

//region Override base class

   @Override
   public void refreshPrefs()
   {
      // Check licence
      this.setProgressVisible(false);
      // The binary parser counts as enabled under a full licence or with the NMEABinary SKU.
      Licence.SkuFeature skuFeature = Licence.SkuFeature.NMEABinary;
      boolean isEnabled = this.prefsManager.isFullOrSku(skuFeature);
      // Display the licence text
      Preference purchasePref = this.findPreference("pref_obj_binary_inapp");
      if(purchasePref != null) {
         // Demo mode takes precedence over licence state when the text is chosen. The days left
         // are passed as the format argument.
         if(this.prefsManager.isDemoMode()) {
            purchasePref.setSummary(this.getString(R.string.binary_inapp_demo,
                                          Integer.valueOf(this.prefsManager.getDemoDaysLeft())));
         }
         else if(isEnabled) {
            purchasePref.setSummary(this.getString(R.string.binary_inapp_unlocked));
         }
         else {
            purchasePref.setSummary(this.getString(R.string.binary_inapp_purchase));
         }
      }
      // Enable the binary item only if the feature is licensed
      ListPreference binaryPref = this.findPreference("pref_lvw_nmea_bin");
      if(binaryPref != null) {
         binaryPref.setEnabled(isEnabled);
      }
   }

   @Override
   public void setProgressVisible(boolean visible)
   {
      // Without this key on the page, showing or hiding progress does nothing.
      Preference progresPref = this.findPreference("pref_obj_progress");
      if(progresPref != null) {
         progresPref.setVisible(visible);
      }
   }

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      // Must run first. Until the XML is loaded, findPreference returns null and refreshPrefs has
      // nothing to update.
      super.onCreatePreferences(savedInstanceState, rootKey);

      // Add the click listener to the InAppPurchase pref item
      Preference purchasePref = this.findPreference("pref_obj_binary_inapp");
      if(purchasePref != null) {
         // The licence state is applied straight after, and progress is hidden.
         purchasePref.setOnPreferenceClickListener(new SkuCallback(this, 5));
      }
      // Refresh the current licence status
      refreshPrefs();
   }

//endregion
}
