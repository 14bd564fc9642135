/*
 * Handles BLE GATT connection events for the main service. A ready device is only logged. A
 * disconnect or a reconnect request restarts the BLE scan through the service. A GATT failure
 * reopens the connection with this callback until the retry count reaches the limit, and then
 * closes the service's connection.
 */
package app.gps;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.bt.BtConnection;
import de.eltarix.lib.tracelog.Logger;

public final class BleGattCallback implements BtBleConnection.IBleGattCallback {
    public final MainSvc service;

    public BleGattCallback(MainSvc service) {
        this.service = service;
    }

    @Override
    public final void onBleDeviceIsReady() {
        Logger.INSTANCE.d("BLE device is ready");
    }

    @Override
    public final void onBleGattDisconnected() {
        Logger.INSTANCE.d("BLE disconnected - re-scan");
        // A disconnect does not reconnect to the same device directly; a fresh scan has to find it
        // again.
        service.restartBleScan();
    }

    @Override
    public final void onBleGattDoReconnect(boolean ackMissing) {
        Logger.INSTANCE.d("BLE device error - reconnect: ackMissing=" + ackMissing);
        service.restartBleScan();
    }

    /**
     * Without a device nothing happens beyond the log line, and neither branch runs.
     */
    @Override
    public final void onBleGattFailed(BtConnection.State btState, int gattError, int retry, BluetoothDevice bluetoothDevice) {
        Logger logger = Logger.INSTANCE;
        logger.d("btState=" + btState + "  gattError=" + gattError + "  retry=" + retry);
        if (bluetoothDevice != null) {
            MainSvc service = this.service;
            // Retry values 0 to 4 reopen GATT with this same callback, so any further failure
            // comes back here. At 5 or more the connection is closed instead.
            if (retry < 5) {
                logger.d("GATT failed - reopen");
                BtBleConnection connection = service.bleConnection;
                // A null bleConnection means the service holds no connection, so the step is
                // skipped silently in both branches.
                if (connection != null) {
                    Context baseContext = service.getBaseContext();
                    connection.openGatt(baseContext, bluetoothDevice, this);
                }
            } else {
                logger.e("GATT failed too often - close");
                BtBleConnection connection = service.bleConnection;
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }
}
