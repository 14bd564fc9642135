/*
 * Relays BLE scan events to the PrefsViewModel given at construction, posting a new list of scan
 * results to its pageData for each event. Found and lost events post a copy of the connection's
 * current result list rather than the list itself. Scan failures post an empty list. Depending on
 * the restart count or the error code, the owner's restartBatchScan is also called.
 */
package app.core;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import androidx.annotation.NonNull;

import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.tracelog.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BleScanListener implements BtBleConnection.IBleScanCallback {

    public BleScanListener(PrefsViewModel owner) {
        this.owner = owner;
    }

    public final PrefsViewModel owner;

    @Override
    public void onBleDeviceFound(@NonNull ScanResult scanResult) {
        ArrayList<ScanResult> dataList;
        final BtBleConnection bleConnection = this.owner.bleConnection;
        final List<ScanResult> scanResults;
        // The assignment inside the condition reads getScanResults only once, so the null check
        // and the copy both use the same list.
        if (null != bleConnection && null != (scanResults = bleConnection.getScanResults())) {
            dataList = new ArrayList<ScanResult>(scanResults); //copy of the full list
        } else {
            // With no connection or no result list, the page shows only the device reported by
            // this callback.
            dataList = CollectionsKt.arrayListOf(scanResult);
        }
        this.owner.pageData.postValue(dataList);
        // A found device triggers restartBatchScan(true) only when restartCount is exactly 1; any
        // other count leaves the scan as it is.
        if (1 == this.owner.restartCount) {
            this.owner.restartBatchScan(true);
        }
    }

    @Override
    public void onBleDeviceLost(@NonNull ScanResult scanResult) {
        final BtBleConnection bleConnection = this.owner.bleConnection;
        final List<ScanResult> scanResults = (null != bleConnection) ? bleConnection.getScanResults() : null;
        // Unlike a found event, a missing connection or result list posts null here, not a
        // one-item list.
        this.owner.pageData.postValue((null != scanResults) ? new ArrayList<ScanResult>(scanResults) : null);
    }

    @Override
    public boolean onBleScanFailed(int errorCode) {
        Logger.INSTANCE.e("BLE scan error=" + errorCode);
        boolean res = false;
        this.owner.pageData.postValue(new ArrayList<>()); //show empty list of devices
        // Only the unsupported-feature code returns true and restarts with
        // restartBatchScan(false). Every other code returns false after the empty list has been
        // posted.
        if (ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED == errorCode) {
            res = true;
            this.owner.restartBatchScan(false);
        }
        return res;
    }

}
