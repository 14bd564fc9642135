/*
 * Runnable that pairs a BLE connection with an action code, so a deferred step can be posted to a
 * handler and later run against that connection. run maps codes 0 to 6 to fixed static steps of
 * BtBleConnection and its GATT callback helper. Any other code, negative ones included, runs the
 * GATT callback task.
 */
package de.eltarix.lib.core.bt;


public final class BtBleActionTask implements Runnable {

    public final BtBleConnection target;
    public final int action;

    public BtBleActionTask(BtBleConnection target, int action) {
        this.target = target;
        this.action = action;
    }


    @Override
    public final void run() {
        switch (action) {
            case 0:
                BtBleConnection.checkMissedConnectDeferred(target);
                break;

            case 1:
                BtBleConnection.writeRawDataDeferred(target);
                break;

            case 2:
                BtBleConnection.requestPhyDeferred(target);
                break;

            case 3:
                BtBleConnection.writeNextBlockDeferred(target);
                break;

            case 4:
                BtBleConnection.requestMtuDeferred(target);
                break;

            case 5:
                BtBleConnection$m_GattCallback$1.runGattCallbackCheck(target);
                break;

            case 6:
                BtBleConnection$m_GattCallback$1.runGattCallbackUpdate(target);
                break;

            default:
                BtBleConnection$m_GattCallback$1.runGattCallbackTask(target);
                break;
        }


    }

}
