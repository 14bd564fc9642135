/*
 * Holds a BtBleConnection, a task selector and one integer argument, so that a later run() can
 * call one of the static BtBleConnection discovery methods with the connection and that argument.
 */
package de.eltarix.lib.core.bt;

import androidx.annotation.NonNull;

/**
 * Runnable that runs one of the deferred BtBleConnection calls, selected by the mode.
 */
public final class BtBleTask implements Runnable {

    public final BtBleConnection connection;
    public final int mode;
    public final int arg;

    /**
     * The second parameter is stored as arg and the third as mode, so callers pass the GATT status
     * before the selector.
     */
    public BtBleTask(@NonNull BtBleConnection conn, int gattStatus, int task) {
        mode = task;
        connection = conn;
        arg = gattStatus;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                BtBleConnection.discoverServicesDeferred(connection, arg);
                break;
            case 1:
                BtBleConnection.discoverServicesRetry(connection, arg);
                break;
            // Any mode other than 0 or 1, including negative values, runs the deferred retry.
            default:
                BtBleConnection.retryDiscoverServicesDeferred(connection, arg);
        }
    }
}
