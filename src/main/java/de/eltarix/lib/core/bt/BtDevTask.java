/*
 * Holds a BtDevConnection and a task selector, so that a later run() passes the connection to one
 * of three static BtDevConnection write methods.
 */
package de.eltarix.lib.core.bt;

import androidx.annotation.NonNull;

/**
 * Runnable that runs one of the deferred BtDevConnection calls, selected by the mode.
 */
public final class BtDevTask implements Runnable {

    public final BtDevConnection connection;
    public final int mode;

    public BtDevTask(@NonNull BtDevConnection conn, int task) {
        mode = task;
        connection = conn;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                BtDevConnection.writeRawDataDeferred(connection);
                break;
            case 1:
                BtDevConnection.writeNextBlockDeferred(connection);
                break;
            // Every mode other than 0 and 1 retries the next block, so an unknown selector still
            // does a write.
            default:
                BtDevConnection.retryNextBlockDeferred(connection);
        }
    }
}
