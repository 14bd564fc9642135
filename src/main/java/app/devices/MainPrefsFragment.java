/*
 * Builds the main preference page. It attaches PrefClickListener indexes 0 to 5 to the input,
 * mock, binary, display, system and ad-free entries, and writes summaries for input, mock and
 * binary from the view model settings. It ends by calling refreshPrefs, which sets the ad-free
 * entry's state and can be called again whenever the licence state changes.
 */
package app.devices;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import app.core.GpsSettings;
import app.core.PageId;
import app.core.PrefsViewModel;
import app.gps.LicenceModel;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.core.mock.MockProvider;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;


public final class MainPrefsFragment extends PrefPageFragment {
    public MainPrefsFragment() {
        super(PageId.Main);
    }

    @Override
    public final void refreshPrefs() {
        final Preference adFreePref = findPreference("pref_obj_ad_free");
        if (adFreePref != null) {
            final LicenceModel prefsManager = this.prefsManager;
            if (prefsManager.adFree) {
                adFreePref.setEnabled(false);
                adFreePref.setSummary(getString(R.string.ad_free_done));
                adFreePref.setIcon(R.drawable.ic_ad_free_done);
            } else {
                if (prefsManager.bannerEnabled) {
                    adFreePref.setEnabled(false);
                    adFreePref.setVisible(false);
                    // Hiding the parent hides the whole group that contains the entry, not just
                    // the entry.
                    Preference pref = adFreePref.getParent();
                    if (pref != null) {
                        pref.setVisible(false);
                    }
                } else {
                    adFreePref.setEnabled(true);
                    adFreePref.setSummary(getString(R.string.ad_free_offer));
                    adFreePref.setIcon(R.drawable.ic_purchase);
                }
            }
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        Logger.INSTANCE.fe();
        // Each summary starts as null, so when there is no view model the entry's summary is set
        // to null and shows no text.
        String format = null;
        String mockAltText = null;
        String binaryText = null;

        final Preference prInput = findPreference("pref_obj_input");
        if (prInput != null) {
            prInput.setOnPreferenceClickListener(new PrefClickListener(this, 0));
            final PrefsViewModel vm = getPrefsViewModel();
            if (vm != null) {
                final GpsSettings settings = vm.settings;
                List<String> contyp_aliases = settings.nameSlots;
                // The type name is picked from nameSlots by the connection type's ordinal, so the
                // list needs an entry for each ordinal or get throws. For example, ordinal 2 picks
                // the third name.
                format = contyp_aliases.get(settings.connectionType.ordinal());
                final String deviceName = settings.describeSource();
                // A non-empty device description goes on a second line, giving "<type
                // name>\n<device>".
                if (deviceName.length() > 0) {
                    format = format + "\n" + deviceName;
                }
            }
            prInput.setSummary(format);
        }

        final Preference prMock = findPreference("pref_obj_mock");
        if (prMock != null) {
            prMock.setOnPreferenceClickListener(new PrefClickListener(this, 1));
            final PrefsViewModel vm = getPrefsViewModel();
            if (vm != null) {
                final Context ctx = prMock.getContext();
                final GpsSettings settings = vm.settings;
                // When mock is not set, the "off" text is shown whatever altitude mode is stored;
                // LocalHeight also shows the "off" text.
                if (settings.mockSet) {
                    final MockProvider.MockAltitude mockAltitude = settings.mockAltitude;
                    // Each altitude mode picks a text. Any other value throws
                    // NoWhenBranchMatchedException.
                    switch (mockAltitude) {
                        case Orthometric:
                            mockAltText = ctx.getString(R.string.pref_sum_mock_orthom);
                            break;
                        case Ellipsoidal:
                            mockAltText = ctx.getString(R.string.pref_sum_mock_ellips);
                            break;
                        case LocalHeight:
                            mockAltText = ctx.getString(R.string.pref_sum_mock_off);
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                } else {
                    mockAltText = ctx.getString(R.string.pref_sum_mock_off);
                }
            }
            prMock.setSummary(mockAltText);
        }

        final Preference prBinary = findPreference("pref_obj_binary");
        if (prBinary != null) {
            prBinary.setOnPreferenceClickListener(new PrefClickListener(this, 2));
            final PrefsViewModel vm = getPrefsViewModel();
            if (vm != null) {
                final Context ctx = prBinary.getContext();
                // The parser name is shown only when appModel.isFullOrSku accepts NMEABinary;
                // otherwise the entry always reads as ASCII.
                if (vm.appModel.isFullOrSku(Licence.SkuFeature.NMEABinary)) {
                    final IpcNMEAServer.BinaryParser parser = vm.settings.nmeaBinaryParser;
                    // Each of the four named parsers maps to 1 to 4, any other parser maps to 0
                    // and null maps to -1. Every value outside 1 to 4 ends in the ASCII text, so a
                    // null parser gives -1 and then ASCII.
                    final int ordinal = parser == null ? -1 : switch (parser) {
                        case UBlox -> 1;
                        case NovAtel -> 2;
                        case Ashtech -> 3;
                        case MavLink -> 4;
                        default -> 0;
                    };
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    binaryText = ctx.getString(R.string.pref_sum_binary_ascii);
                                } else {
                                    binaryText = ctx.getString(R.string.pref_sum_binary_mavlink);
                                }
                            } else {
                                binaryText = ctx.getString(R.string.pref_sum_binary_ashtech);
                            }
                        } else {
                            binaryText = ctx.getString(R.string.pref_sum_binary_novatel);
                        }
                    } else {
                        binaryText = ctx.getString(R.string.pref_sum_binary_ublox);
                    }
                } else {
                    binaryText = ctx.getString(R.string.pref_sum_binary_ascii);
                }
            }
            prBinary.setSummary(binaryText);
        }

        final Preference prDisplay = findPreference("pref_obj_display");
        if (prDisplay != null) {
            prDisplay.setOnPreferenceClickListener(new PrefClickListener(this, 3));
        }

        final Preference prSystem = findPreference("pref_obj_system");
        if (prSystem != null) {
            prSystem.setOnPreferenceClickListener(new PrefClickListener(this, 4));
        }

        final Preference prAdFree = findPreference("pref_obj_ad_free");
        if (prAdFree != null) {
            prAdFree.setOnPreferenceClickListener(new PrefClickListener(this, 5));
        }

        // Runs last, after the ad-free listener is attached, so the entry's first state matches
        // the current licence model.
        refreshPrefs();
    }
}
