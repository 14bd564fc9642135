/*
 * Shows the mocking preferences page and, once its view exists, gives two items
 * SupportLinkClickListener click handlers with kinds 0 and 1.
 */
package app.devices;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import app.core.PageId;

import java.util.Objects;

/**
 * A fragment representing the mocking preferences page.
 */
public final class MockPrefFragment extends PrefPageFragment
{
   /**
    * Constructor.
    */
   public MockPrefFragment()
   {
      super(PageId.Mocking);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
   {
      Objects.requireNonNull(view);
      super.onViewCreated(view, savedInstanceState);

      // Each item is looked up by key and skipped if the loaded XML lacks it, so a missing key
      // leaves the page working.
      Preference pref = findPreference("pref_mock_system_app");
      if(pref != null) {
         pref.setOnPreferenceClickListener(new SupportLinkClickListener(this, 0));
      }
      pref = findPreference("pref_mock_howto");
      if(pref != null) {
         pref.setOnPreferenceClickListener(new SupportLinkClickListener(this, 1));
      }
   }
}
