/*
 * Base state for a Bluetooth connection to a GNSS receiver. It holds the adapter and chosen
 * device, a weak link to the NMEA server that receives incoming data, a lazily created main-thread
 * Handler and the queue of outgoing byte blocks. It also stores an optional init command with a
 * device-name filter; checkDeviceInit decides from these whether the command applies to the
 * current device. isBtEnabled looks up the adapter on first use and caches it, and subclasses use
 * the handler and queue to pace writes.
 */
package de.eltarix.lib.core.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import kotlin.enums.EnumEntries;

import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.enums.EnumEntriesKt;

public class BtConnection {

    public enum State {
        Ok, Failed, Connecting, NotPaired, NotAvailable, NotEnabled, NotGranted;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }

    /**
     * Weak reference, so this connection does not keep the server alive; get() returns null once
     * the server has been collected, and callers must check for that.
     */
    private final WeakReference<IpcNMEAServer> nmeaServer;
    /**
     * Resolved on the first getMainHandler call through BtMainHandlerFactory, so the Handler,
     * bound to the main looper, is created only once per connection.
     */
    private final kotlin.Lazy mainHandlerDelegate;
    /**
     * Subclasses synchronize on this list while adding and removing blocks; the head is the block
     * currently being sent.
     */
    private ArrayList<byte[]> sendDataQueue;

    private BluetoothAdapter btAdapter;
    private BluetoothDevice btDevice;

    private String m_DeviceInitCmd;
    private String m_DevNameFilter;
    private long sendDataBlockDelay;

    public BtConnection(IpcNMEAServer server) {
        nmeaServer = new WeakReference<>(server);
        mainHandlerDelegate = kotlin.LazyKt.lazy(BtMainHandlerFactory.INSTANCE);
        sendDataQueue = new ArrayList<>();
    }


    // returns the init command if the filter is "*" or matches the device name
    public final String checkDeviceInit() {
        String filter = m_DevNameFilter;

        if ((filter != null) && !StringsKt.isBlank(filter)) {
            if (filter.equals("*"))
                return m_DeviceInitCmd;

            String devName = getDeviceName();
            if ((devName != null) && StringsKt.contains(devName, filter, true))
                return m_DeviceInitCmd;
        }

        return null;
    }




    public final BluetoothAdapter getBtAdapter() {
        return this.btAdapter;
    }

    public final BluetoothDevice getBtDevice() {
        return this.btDevice;
    }


    @SuppressLint("MissingPermission")
    public final String getDeviceName() {
        return (btDevice != null) ? btDevice.getName() : null;
    }


    public final String getMacAddress() {
        return (btDevice != null) ? btDevice.getAddress() : null;
    }

    public final Handler getMainHandler() {
        return (android.os.Handler)this.mainHandlerDelegate.getValue();
    }

    public final WeakReference<IpcNMEAServer> getNmeaServer() {
        return this.nmeaServer;
    }

    public final long getSendDataBlockDelay() {
        return this.sendDataBlockDelay;
    }

    public final ArrayList<byte[]> getSendDataQueue() {
        return this.sendDataQueue;
    }


    /**
     * Returns NotAvailable when no adapter can be obtained, NotEnabled when Bluetooth is switched
     * off, and Ok otherwise. The adapter is looked up only while none is cached, so later calls
     * just recheck the enabled state.
     */
    public final State isBtEnabled(Context appCtx) {
        Intrinsics.checkNotNullParameter(appCtx, "appCtx");

        if (btAdapter == null) {
            // From Android 12 the adapter is taken from the BluetoothManager system service; older
            // versions use the static default adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Object service = appCtx.getSystemService("bluetooth");
                BluetoothManager btMgr = (service instanceof BluetoothManager)
                        ? (BluetoothManager)service
                        : null;

                if (btMgr != null)
                    btAdapter = btMgr.getAdapter();
            } else {
                btAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (btAdapter == null) {
                Logger.INSTANCE.e("device doesn't support bluetooth");
                return State.NotAvailable;
            }
        }

        if ((btAdapter == null) || !btAdapter.isEnabled()) {
            Logger.INSTANCE.e("bluetooth is disabled");
            return State.NotEnabled;
        }

        return State.Ok;
    }


    public final void setBtAdapter(BluetoothAdapter btAdapter) {
        this.btAdapter = btAdapter;
    }

    public final void setBtDevice(BluetoothDevice btDevice) {
        this.btDevice = btDevice;
    }


    /**
     * Both arguments must be non-null, since Intrinsics throws on null. An empty or blank filter
     * makes checkDeviceInit return null, which turns the command off.
     */
    public final void setDeviceInitCmd(String initCmd, String nameFilter) {
        Intrinsics.checkNotNullParameter(initCmd, "initCmd");
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");

        m_DeviceInitCmd = initCmd;
        m_DevNameFilter = nameFilter;
    }

    public final void setSendDataBlockDelay(long delay) {
        sendDataBlockDelay = delay;
    }

    public final void setSendDataQueue(ArrayList<byte[]> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        sendDataQueue = list;
    }

}
