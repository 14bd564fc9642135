package app.handlers;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import app.devices.BinParserPrefFragment;
import app.devices.LicenceDialogs;
import app.devices.TcpIpPrefsFragment;

import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;

/**
 * Purchase entries of the settings, chosen by kind: 5 the binary parser page's in-app item
 * (NMEA binary), 6 the TCP/IP page's in-app item (TCP/IP reader); both open the licence dialog for
 * their feature, as BluetoothPrefListener kind 1 does for BLE. Kind 4 is the settings toolbar's
 * menu, whose items are only logged.
 */
public final class SkuCallback implements Preference.OnPreferenceClickListener, Toolbar.OnMenuItemClickListener {
    public final Object owner;
    public final int kind;

    public SkuCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 5:
                new LicenceDialogs().showLicenceDialog((BinParserPrefFragment) owner, Licence.SkuFeature.NMEABinary);
                break;
            default:
                new LicenceDialogs().showLicenceDialog((TcpIpPrefsFragment) owner, Licence.SkuFeature.TcpIpReader);
                break;
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Logger.INSTANCE.d("Unknown id: %d", item.getItemId());
        return true;
    }
}
