/*
 * Handles BLE scan results for the main service. A found device is checked against the configured
 * paired address. On a match, the NMEA server starts a low-energy reader for the vendor matched
 * from the device name, and GATT is opened with the service's event handler. The service also
 * records the connection's isRaceBoxMicro check of that name. Lost devices are only logged, and
 * every scan failure restarts the scan.
 */
package app.gps;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BleScanCallback implements BtBleConnection.IBleScanCallback {
    public final MainSvc service;

    public BleScanCallback(MainSvc service) {
        this.service = service;
    }

    @Override
    public final void onBleDeviceFound(ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        String name = device.getName();
        MainSvc service = this.service;
        String macAddress = service.appState.unitNames.btlePairedAddr;
        Logger logger = Logger.INSTANCE;
        String message = "Found: " + device.getAddress() + "  Name: " + name + " ";
        boolean raceBoxMicro = false;
        logger.d(message);
        // A blank configured MAC address accepts any device
        if (!StringsKt.isBlank(macAddress) && !Intrinsics.areEqual(device.getAddress(), macAddress)) {
            // This logs the configured address, not the device's own address, which the "Found"
            // line above already logged.
            logger.d("Unknown MAC address: " + (service.appState.unitNames.btlePairedAddr));
        } else {
            BtBleConnection connection = service.bleConnection;
            BtBleConnection.GnssVendor vendor;
            // With no connection, or when getVendor returns null for the name, the reader still
            // starts, using the Unknown vendor.
            if (connection == null || (vendor = connection.getVendor(name)) == null) {
                vendor = BtBleConnection.GnssVendor.Unknown;
            }
            logger.d("Open BLE vendor: " + vendor);
            IpcNMEAServer nmeaServer = service.nmeaServer;
            // The reader is started before GATT is opened, and it starts even when no connection
            // exists to open.
            nmeaServer.startBtLowEnergyReader(vendor);
            BtBleConnection gattConnection = service.bleConnection;
            if (gattConnection != null) {
                Context baseContext = service.getBaseContext();
                BluetoothDevice resultDevice = scanResult.getDevice();
                // GATT events for this device go to service.eventHandler, not to this scan
                // callback.
                gattConnection.openGatt(baseContext, resultDevice, service.eventHandler);
            }
            BtBleConnection microConnection = service.bleConnection;
            // raceBoxMicro is always false, so the flag ends up true only when a connection exists
            // and accepts the name. In every other case it is reset to false.
            service.isRaceBoxMicro = microConnection != null && microConnection.isRaceBoxMicro(name) ? true : raceBoxMicro;
        }
    }

    @Override
    public final void onBleDeviceLost(ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        Logger logger = Logger.INSTANCE;
        String address = device.getAddress();
        String name = device.getName();
        logger.d("Lost: " + address + "  Name: " + name + " ");
    }

    /**
     * Restarts the scan for any error code and always reports true to the caller.
     */
    @Override
    public final boolean onBleScanFailed(int errorCode) {
        Logger.INSTANCE.e("BLE scan restart: error=" + errorCode);
        service.restartBleScan();
        return true;
    }
}
