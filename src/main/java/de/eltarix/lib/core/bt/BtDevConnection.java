/*
 * Classic Bluetooth serial (SPP) link to a paired device that feeds received bytes into the NMEA
 * server and sends queued byte blocks. openSPP checks in turn that Bluetooth is on, that
 * permissions are granted and that the MAC is paired, then starts a WorkerThread that owns the
 * RFCOMM socket. The worker reconnects in a loop with a growing timeout, reports progress through
 * the status callback and sends the optional init command after connecting. It then blocks in read
 * until the stream fails. Writes go through the shared queue and are sent one block per
 * main-handler turn; close cancels the worker and clears device, MAC and callback.
 */
package de.eltarix.lib.core.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import de.eltarix.lib.base.activity.ActivityHelpers;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import kotlin.text.Charsets;

public final class BtDevConnection extends BtConnection {

    /**
     * Invoked from the worker thread, not the main thread, with Connecting before each attempt, Ok
     * after a connect and Failed when the device can no longer be found.
     */
    public interface IBtSocketStatCallback {
        void onBtSocketStatus(State status);
    }

    /**
     * Set only after a worker has been created successfully and cleared by close, so status
     * reports stop after closing.
     */
    private IBtSocketStatCallback m_BtSocketCBL;
    private WorkerThread m_BtWorker;
    /**
     * Kept so the worker can look the device up again by address after a connect attempt could not
     * even create a socket.
     */
    private String m_MacAddr;


    public BtDevConnection(IpcNMEAServer nmeaSvr) {
        super(nmeaSvr);
        Intrinsics.checkNotNullParameter(nmeaSvr, "nmeaSvr");
    }


    /**
     * All three deferred entry points end in writeNextDataBlock; they differ only in which posted
     * task reaches them.
     */
    public static void writeNextBlockDeferred(BtDevConnection connection) {
        writeNextBlock(connection);
    }

    public static void retryNextBlockDeferred(BtDevConnection connection) {
        retryNextBlock(connection);
    }

    public static void writeRawDataDeferred(BtDevConnection connection) {
        writeRawDataBlock(connection);
    }


    /**
     * Searches only bonded devices and compares addresses with exact string equality, so the MAC
     * must match in the same letter case. The result is stored even when null, so a failed lookup
     * clears any earlier device. SecurityException maps to NotGranted and any other exception to
     * Failed.
     */
    private State getBtDevice(String macAddr) {
        try {
            BluetoothAdapter btAdapter = getBtAdapter();
            BluetoothDevice device = null;

            if (btAdapter != null) {
                @SuppressLint("MissingPermission")
                Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

                if (pairedDevices != null) {
                    device = pairedDevices.stream()
                            .filter(it -> Intrinsics.areEqual(it.getAddress(), macAddr))
                            .findFirst()
                            .orElse(null);
                }
            }

            setBtDevice(device);

            if (getBtDevice() == null) {
                Logger.INSTANCE.e("MAC " + macAddr + " is not paired");
                return State.NotPaired;
            }

        } catch (SecurityException se) {
            Logger.INSTANCE.e(se, "Get BT-Dev (sec):");
            return State.NotGranted;
        } catch (Exception ex) {
            Logger.INSTANCE.e(ex, "Get BT-Dev (err):" );
            return State.Failed;
        }

        return State.Ok;
    }


    /**
     * Below Android 12 no runtime check is done and the result is always true; from 12 on both
     * scan and connect permissions must be granted.
     */
    private boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityHelpers.checkBluetoothScanPermission(context) != PackageManager.PERMISSION_GRANTED) {
                    Logger.INSTANCE.e("BLUETOOTH_SCAN not granted");
                    return false;
                }
                if (ActivityHelpers.checkBluetoothConnectPermission(context) != PackageManager.PERMISSION_GRANTED) {
                    Logger.INSTANCE.e("BLUETOOTH_CONNECT not granted");
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Sends at most one block per call, under the queue lock. After a successful send the head is
     * removed and a follow-up task is posted, so the next block goes out on a later main-loop
     * turn. If sending fails, the head stays queued and a retry task is posted after 100 ms. An
     * empty queue does nothing, which ends the chain until writeRawData starts it again.
     */
    private void writeNextDataBlock() {
        synchronized (getSendDataQueue()) {
            byte[] rawData = CollectionsKt.firstOrNull(getSendDataQueue());

            if (rawData != null) {
                if ((m_BtWorker != null) && m_BtWorker.send(rawData)) {
                    getSendDataQueue().remove(0);
                    getMainHandler().post(new BtDevTask(this, 1));
                } else {
                    final int sendRetryDelay = 100;
                    Logger.INSTANCE.e("Error send data block to BT device - retry in " + sendRetryDelay + "ms");
                    getMainHandler().postDelayed(new BtDevTask(this, 2), sendRetryDelay);
                }
            }
        }
    }

    private static void writeNextBlock(BtDevConnection connection) {
        connection.writeNextDataBlock();
    }

    private static void retryNextBlock(BtDevConnection connection) {
        connection.writeNextDataBlock();
    }

    private static void writeRawDataBlock(BtDevConnection connection) {
        connection.writeNextDataBlock();
    }


    /**
     * Cancelling the worker closes its socket, which also ends a blocking read or connect. Queued
     * outgoing blocks are left in the queue.
     */
    public final void close() {
        Logger.INSTANCE.fe();
        if (m_BtWorker != null)
            m_BtWorker.cancel();

        m_BtWorker = null;
        m_MacAddr = null;

        setBtDevice(null);
        m_BtSocketCBL = null;
    }


    /**
     * The checks run in a fixed order and the first non-Ok state is returned. A previous worker is
     * cancelled before the new one is built. The new worker creates its socket in its constructor,
     * so isValid tells at once whether a socket exists. The callback is stored before start so the
     * first Connecting report reaches it.
     */
    public final State openSPP(Context context, String macAddr, IBtSocketStatCallback socketCBL) {
        Intrinsics.checkNotNullParameter(context, "appCtx");
        Intrinsics.checkNotNullParameter(macAddr, "address");

        State stat = isBtEnabled(context);
        if (stat != State.Ok)
            return stat;

        if (!hasPermissions(context))
            return State.NotGranted;

        stat = getBtDevice(macAddr);
        if (stat != State.Ok)
            return stat;

        m_MacAddr = macAddr;

        Logger.INSTANCE.d("bt-open: " + macAddr);

        if (m_BtWorker != null)
            m_BtWorker.cancel();

        m_BtWorker = new WorkerThread();

        if (m_BtWorker.isValid()) {
            m_BtSocketCBL = socketCBL;
            if (m_BtWorker != null)
                m_BtWorker.start();
        } else {
            close();
            return State.Failed;
        }

        return State.Ok;
    }


    /**
     * The array is queued by reference, not copied, so the caller must not change it until it has
     * been sent.
     */
    public final void writeRawData(byte[] rawData) {
        Intrinsics.checkNotNullParameter(rawData, "rawData");

        synchronized (getSendDataQueue()) {
            boolean txQueueEmpty = getSendDataQueue().isEmpty();
            getSendDataQueue().add(rawData);

            // only start sending when no transfer is already pending
            if (txQueueEmpty)
                getMainHandler().post(new BtDevTask(this, 0));
        }
    }


    /**
     * Runs the connect, read and reconnect loop for one socket; it exits only when m_DoCancel is
     * set, by cancel or by a failed reinitialize.
     */
    public final class WorkerThread extends Thread {

        /**
         * Both are volatile because cancel and send touch them from other threads while run is
         * active.
         */
        private volatile boolean m_DoCancel;
        private volatile BluetoothSocket m_Socket;
        /**
         * Connect timeout in seconds; starts at 2, is reset to 2 after each connect and grows to
         * at most 10.
         */
        private int m_WaitConnect;
        /**
         * Reused for every read, so the NMEA server must consume or copy the bytes before the next
         * read overwrites them.
         */
        private final byte[] m_ReadBuffer;

        public WorkerThread() {
            m_WaitConnect = 2;
            m_ReadBuffer = new byte[4096];
            // Needs the device already set by openSPP; on failure m_Socket stays null and isValid
            // returns false.
            if (!createSocket())
                Logger.INSTANCE.e("Error creating socket-connection");
        }


        public static void sendInitCmdDeferred(WorkerThread thread, String initCmd) {
            sendInitCmd(thread, initCmd);
        }


        /**
         * The field is cleared in finally, so it is null afterwards even if close throws.
         */
        private void closeSocket() {
            if (m_Socket != null) {
                Logger.INSTANCE.d("Close socket");
                try {
                    m_Socket.close();
                } catch (Exception e) {
                    Logger.INSTANCE.ex(e);
                } finally {
                    m_Socket = null;
                }
            }
        }


        // returns null if no socket could be created, else the connection result
        private Boolean connectSocket(int waitMax) {
            // The 50 ms step is used both for the 5-step pause before connecting and for the poll
            // interval.
            final int delay5s = 50;

            Logger.INSTANCE.d("Connect socket: waitMax=" + waitMax + "s");

            Boolean socketStatus = false;

            // Any old socket is discarded first, so each attempt connects on a freshly created
            // socket.
            closeSocket();

            // Returns null only when cancelled or when socket creation fails. The run loop treats
            // null as a reason to look the device up again rather than to wait longer.
            if (m_DoCancel || !createSocket())
                return null;
            else if ((m_Socket != null) && m_Socket.isConnected()) {
                Logger.INSTANCE.d("BT socket [" + getBtDevice() + "] is connected");
                return true;
            } else {
                int counter = 0;
                // Waits 250 ms in total, stopping early if cancelled.
                while (!m_DoCancel && (counter < 5)) {
                    SystemClock.sleep(delay5s);
                    counter++;
                }

                if (!m_DoCancel) {
                    // The blocking connect runs on its own thread, so this thread can enforce the
                    // timeout and abort by closing the socket.
                    ConnectThread connThrd = new ConnectThread();
                    connThrd.start();
                }

                // poll the socket until connected or waitMax seconds are over
                counter = 0;
                // The number of polls is waitMax * 20, e.g. waitMax 4 gives 80 polls of 50 ms,
                // about 4 s. The loop also ends once cancel has nulled the socket.
                while (!m_DoCancel && (socketStatus == false) && (m_Socket != null) && (counter < (waitMax * (1000 / delay5s)))) {
                    BluetoothSocket socket = m_Socket;
                    socketStatus = (socket != null) && socket.isConnected();
                    if (!socketStatus)
                        SystemClock.sleep(delay5s);

                    counter++;
                }

                if (!m_DoCancel) {
                    if (socketStatus == true)
                        return true;

                    // Closing on timeout makes the pending connect in ConnectThread fail and end.
                    // When cancelled, the socket is left to cancel, which has already closed it.
                    closeSocket();
                }
            }

            return false;
        }


        /**
         * Reuses an existing socket and returns false without a device. Any exception is logged
         * and leaves the socket null.
         */
        private boolean createSocket() {
            if (m_Socket != null)
                return true;

            if (getBtDevice() == null)
                return false;

            Logger.INSTANCE.d("Create socket: " + getBtDevice());

            try {
                // serial port profile (SPP)
                String uuidPath = "00001101-0000-1000-8000-00805F9B34FB";
                m_Socket = (getBtDevice() != null)
                        ? getBtDevice().createRfcommSocketToServiceRecord(UUID.fromString(uuidPath))
                        : null;

                if (m_Socket == null) {
                    Logger.INSTANCE.e("[BT-Create] createRfcommSocket failed");
                    return false;
                }

            } catch (Exception e) {
                Logger.INSTANCE.e(e, "[BT-Create]");
                m_Socket = null;
                return false;
            }

            return true;
        }


        /**
         * Writes straight to the socket, bypassing the send queue, and ignores whether the write
         * succeeded.
         */
        private static void sendInitCmd(WorkerThread thread, String initCmd) {
            byte[] bytes = initCmd.getBytes(Charsets.UTF_8);
            thread.send(bytes);
        }


        /**
         * The flag is set before the socket is closed, so the loops see it once the close breaks
         * their blocking calls.
         */
        public final void cancel() {
            Logger.INSTANCE.fe();
            m_DoCancel = true;
            closeSocket();
        }


        public final boolean isValid() {
            return m_Socket != null;
        }


        /**
         * Each pass reports Connecting and then tries to connect. On success it resets the
         * timeout, reports Ok, schedules the init command after 500 ms and blocks in read. When
         * read returns, the loop starts a new connect attempt. The socket is closed after the
         * loop, ignoring errors.
         */
        @Override
        public void run() {
            while (!m_DoCancel) {
                Logger.INSTANCE.d("BT wait-connect: " + m_WaitConnect + "s");

                if (m_BtSocketCBL != null)
                    m_BtSocketCBL.onBtSocketStatus(BtConnection.State.Connecting);

                Boolean status = connectSocket(m_WaitConnect);
                Logger.INSTANCE.d("BT connected: " + status);

                if (Intrinsics.areEqual(status,true)) {
                    m_WaitConnect = 2;

                    if (m_BtSocketCBL != null)
                        m_BtSocketCBL.onBtSocketStatus(BtConnection.State.Ok);

                    String devInit = checkDeviceInit();
                    if (devInit != null) {
                        Handler handler = getMainHandler();
                        handler.postDelayed((Runnable) (() -> sendInitCmdDeferred(this, devInit)), (long) 500);
                    }

                    read();
                } else {
                    if (Intrinsics.areEqual(status, false)) {
                        // increase the connect wait time, at most 10s
                        m_WaitConnect += (m_WaitConnect > 5) ? 2 : 1;
                        if (m_WaitConnect > 10)
                            m_WaitConnect = 10;
                    } else {
                        // Reached when no socket could be created; if the MAC is no longer paired
                        // or close has cleared it, the worker reports Failed and stops.
                        BtConnection.State stat = reinitialize();
                        if (stat != BtConnection.State.Ok) {
                            Logger.INSTANCE.e("reinit failed: " + stat);

                            if (m_BtSocketCBL != null) {
                                m_BtSocketCBL.onBtSocketStatus(BtConnection.State.Failed);
                            }

                            m_DoCancel = true;
                        }
                    }
                }
            }

            try {
                if (m_Socket != null)
                    m_Socket.close();
            } catch (Exception e) {
            } finally {
                m_Socket = null;
            }
        }


        /**
         * Returns false when there is no socket or the write throws; it is called from the main
         * thread by the queue and by the init command.
         */
        public final boolean send(byte[] rawData) {
            Intrinsics.checkNotNullParameter(rawData, "rawData");

            boolean status = false;

            try {
                BluetoothSocket socket = m_Socket;
                if (socket != null) {
                    OutputStream stream = socket.getOutputStream();
                    if (stream != null) {
                        stream.write(rawData);
                        status = true;
                    }
                }
            } catch (Exception e) {
                Logger.INSTANCE.e(e, "[BT-Send]");
            }

            return status;
        }


        /**
         * Reads what is available, capped at the buffer size (e.g. 6000 available reads 4096).
         * With nothing available it blocks for up to a full buffer. A count of -1 at end of stream
         * ends the loop. An exception closes the socket; in both cases run then reconnects.
         */
        private void read() {
            try {
                if (m_Socket != null) {
                    InputStream stream = m_Socket.getInputStream();
                    if (stream != null) {
                        int cnt = 0;
                        while (cnt >= 0) {
                            cnt = stream.available();
                            if (cnt > m_ReadBuffer.length)
                                cnt = m_ReadBuffer.length;

                            if (cnt > 0)
                                cnt = stream.read(m_ReadBuffer, 0, cnt);
                            else
                                cnt = stream.read(m_ReadBuffer, 0, m_ReadBuffer.length);

                            if (cnt > 0) {

                                // Data is dropped when the server has been collected, but reading
                                // continues so the link is kept.
                                IpcNMEAServer server = getNmeaServer().get();
                                if (server != null)
                                    server.feedExternalRawData(m_ReadBuffer, cnt);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                Logger.INSTANCE.e(e,"[BT-Read]");
                closeSocket();
            }
        }


        /**
         * Drops the device and socket so the device is taken again from the current bonded list
         * using the saved MAC.
         */
        private BtConnection.State reinitialize() {
            Logger.INSTANCE.d("reinit BT connection");

            setBtDevice(null);
            closeSocket();
            return (m_MacAddr != null)
                    ? getBtDevice(m_MacAddr)
                    : BtConnection.State.Failed;
        }


        /**
         * Cancels discovery first because an ongoing scan slows down connecting. Connect errors
         * are only logged, and the polling thread sees the socket as not connected.
         */
        public final class ConnectThread extends Thread {

            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                try {
                    Logger.INSTANCE.d("BT connect thread: doCancel=" + m_DoCancel);
                    if (!m_DoCancel) {
                        BluetoothAdapter btAdapter = getBtAdapter();
                        if (btAdapter != null)
                            btAdapter.cancelDiscovery();

                        BluetoothSocket socket = m_Socket;
                        if (socket != null)
                            socket.connect();
                    }
                } catch (Exception ex) {
                    Logger.INSTANCE.e(ex, "[BT-Connect]");
                }
            }
        }


    }



}
