/*
 * Shows the system preferences page. After the base class loads the page XML, it attaches a
 * SystemPrefListener as click handler on the trace-share item and as change handler on the boot
 * start switch.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.core.PageId;

/**
 * A fragment representing the system preferences page.
 */
public final class SystemPrefFragment extends PrefPageFragment
{
   /**
    * Constructor.
    */
   public SystemPrefFragment()
   {
      super(PageId.System);
   }

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
   {
      // Must run first, because findPreference finds items only after the page XML is loaded.
      super.onCreatePreferences(savedInstanceState, rootKey);

      Preference sharePref = findPreference("pref_obj_trace_share");
      if(sharePref != null) {
         sharePref.setOnPreferenceClickListener(new SystemPrefListener(this));
      }

      TwoStatePreference autoStartPref = findPreference("pref_obj_bootup_start");
      if(autoStartPref != null) {
         autoStartPref.setOnPreferenceChangeListener(new SystemPrefListener(this));
      }
   }
}
