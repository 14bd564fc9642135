package app.gps;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import app.strings.StringConcat;
import app.text.TextChecks;

import com.google.android.gms.internal.ads.m7;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class BleScanCallback implements BtBleConnection.IBleScanCallback {
    public final MainSvc service;

    public BleScanCallback(MainSvc this$) {
        this.service = this$;
    }

    /**
     * Accepts the device when no MAC address is configured or the address matches exactly;
     * otherwise it is only logged.
     */
    @Override
    public final void onBleDeviceFound(ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        String name = device.getName();
        MainSvc service = this.service;
        String macAddress = service.m_AppState.settings.btMacAddress;
        Logger logger = Logger.INSTANCE;
        String message = StringConcat.concatFive("Found: ", device.getAddress(), "  Name: ", name == null ? "null" : name, " ");
        boolean raceBoxMicro = false;
        logger.d(message);
        // A blank configured MAC address accepts any device
        if (!TextChecks.isBlank(macAddress) && !Intrinsics.areEqual(device.getAddress(), macAddress)) {
            logger.d(StringConcat.concatTwo("Unknown MAC address: ", service.m_AppState.settings.btMacAddress));
        } else {
            BtBleConnection connection = service.m_BleConnection;
            BtBleConnection.GnssVendor vendor;
            // Falls back to Unknown when there is no connection or the name yields no vendor.
            if (connection == null || (vendor = connection.getVendor(name)) == null) {
                vendor = BtBleConnection.GnssVendor.Unknown;
            }
            logger.d("Open BLE vendor: " + vendor);
            IpcNMEAServer nmeaServer = service.m_NmeaServer;
            // The reader starts even without a BLE connection; only the GATT open and RaceBox
            // check depend on one.
            nmeaServer.startBtLowEnergyReader(vendor);
            BtBleConnection gattConnection = service.m_BleConnection;
            if (gattConnection != null) {
                Context baseContext = service.getBaseContext();
                BluetoothDevice resultDevice = scanResult.getDevice();
                // Opens GATT with the service's GATT callback, not this scan callback.
                gattConnection.openGatt(baseContext, resultDevice, service.m_GattCallback);
            }
            BtBleConnection microConnection = service.m_BleConnection;
            // Recomputed for every accepted device; false when there is no connection.
            service.m_IsRaceBoxMicro = microConnection != null && microConnection.isRaceBoxMicro(name) ? true : raceBoxMicro;
        }
    }

    @Override
    public final void onBleDeviceLost(ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        Logger logger = Logger.INSTANCE;
        String address = device.getAddress();
        String name = device.getName();
        logger.d(StringConcat.concatFive("Lost: ", address, "  Name: ", name == null ? "null" : name, " "));
    }

    @Override
    public final boolean onBleScanFailed(int errorCode) {
        Logger.INSTANCE.e(m7.l(errorCode, "BLE scan restart: error="));
        service.restartBleScan();
        return true;
    }
}
