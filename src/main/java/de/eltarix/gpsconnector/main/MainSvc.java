/*
 * Runs a foreground location service that reads NMEA data from one selected source (on-board GPS,
 * simulation file, USB serial device, Bluetooth classic or LE, TCP/IP) through a shared
 * IpcNMEAServer. It forwards the parsed sentences to a mock location provider and keeps an ongoing
 * notification whose small icon follows the current fix quality. startReader first compares the
 * requested GpsSettings with the live connection state (usbMode, the Bluetooth connection MAC
 * addresses, tcpIpMode). Only on a change does it call stopAll to tear every reader down and then
 * open the new one. The NMEAModel callbacks drive notification updates, a bounded GGA history,
 * automatic reconnects when GGA goes missing, and an automatic app shutdown when all data stops.
 * Most methods dereference nmeaServer without a null check, so it must be assigned before
 * startReader, stopAll or getInputSource run.
 */
package de.eltarix.gpsconnector.main;

import app.core.ChipVendor;
import app.core.ConnectionType;
import app.core.GpsSettings;

import app.gps.ApiCompat;
import app.gps.AppModelHolder;
import app.gps.BleGattCallback;
import app.gps.BleScanCallback;
import app.gps.GnssState;
import app.gps.LicenceModel;
import app.gps.MainHandlerFactory;
import app.gps.ServiceStartAction;
import app.gps.ServiceTask;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.base.svc.SvcForeground;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.bt.BtConnection;
import de.eltarix.lib.core.bt.BtDevConnection;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.core.mock.MockProvider;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.GSTString;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.NMEAUnion;
import de.eltarix.lib.core.nmea.RMCString;
import de.eltarix.lib.core.tcp.TcpIpMode;
import de.eltarix.lib.core.usb.UsbConnection;
import de.eltarix.lib.core.usb.UsbMode;
import de.eltarix.lib.location.NmeaLocationMgr;
import de.eltarix.lib.tracelog.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArrayDeque;
import kotlin.text.StringsKt;

/**
 * Acts as the on-board location watcher and as both NMEA status and NMEA update listener, so the
 * same instance receives raw location fixes, parsed sentences and timeout reports.
 */
public final class MainSvc extends SvcForeground implements NmeaLocationMgr.NmeaLocWatcher,
        NMEAModel.INMEAStatus, NMEAModel.INMEAUpdate {

    public static final int INITIAL_COUNT = 0;

    // Service configuration:
    public final short serviceId = 3910;
    /**
     * Wall-clock time in ms of the last notification rebuild; used for the one-second throttle and
     * reset to 0 when a build throws, so the next attempt is not throttled.
     */
    public long lastNotifyTime;
    /**
     * Small-icon resource of the last built notification; it starts at 0, so the first unforced
     * call with a real icon always counts as a change.
     */
    public int lastQualityIcon;
    /**
     * Shared application model; this class reads the settings from unitNames, uses nmeaModel for
     * RTCM routing and the client, and clears mainSvcRef on destroy.
     */
    public final @NonNull LicenceModel appState;
    /**
     * Handler is created only on the first getValue call; it is used to post ServiceTask
     * instances.
     */
    public final @NonNull Lazy<Handler> handlerProvider;
    /**
     * Holds fixed GGA sentences, newest first, capped at 50; every access here synchronizes on the
     * deque itself.
     */
    public final @NonNull ArrayDeque<GGAString> ggaHistory;
    /**
     * Both BLE callbacks receive this service, so scan and GATT events can call back into it, for
     * example restartBleScan.
     */
    public final @NonNull BleScanCallback scanCallback;
    public final @NonNull BleGattCallback eventHandler;

    /**
     * The single NMEA server that every reader feeds; the connection objects below are constructed
     * with it.
     */
    public IpcNMEAServer nmeaServer;
    public NmeaLocationMgr locationMgr;
    public MockProvider mockProvider;
    /**
     * Created lazily on first use and then reused across restarts; stopAll closes them but does
     * not null them.
     */
    public BtDevConnection btDevConnection;
    public UsbConnection usbConnection;
    public BtBleConnection bleConnection;
    /**
     * Vendor id and baud rate of the USB device last opened; zero values mean no device, and
     * startReader compares against them to decide whether a restart is needed.
     */
    public final @NonNull UsbMode usbMode;
    /**
     * Cleared by stopAll and read by startReader's TCP/IP comparison.
     */
    public final @NonNull TcpIpMode tcpIpMode;
    /**
     * Guards onStartCommand so the init thread is launched once; onDestroy resets it.
     */
    public boolean initialized;
    /**
     * Both flags are reset by stopAll.
     */
    public boolean mocking;
    public boolean mockAllowed;
    public boolean isRaceBoxMicro;

    public MainSvc() {
        mockAllowed = true;
        lastNotifyTime = 0;
        lastQualityIcon = 0;
        usbMode = new UsbMode();
        tcpIpMode = new TcpIpMode();
        appState = AppModelHolder.getAppModel();
        handlerProvider = LazyKt.lazy(MainHandlerFactory.INSTANCE);
        ggaHistory = new ArrayDeque<>(0);
        scanCallback = new BleScanCallback(this);
        eventHandler = new BleGattCallback(this);
    }

    /* Map the chip vendor to its USB vendor id (0: any vendor, -1: none) */
    public static int usbVendorId(final ChipVendor chipVendor) {
        // Depends on the declaration order of ChipVendor. Ordinal 0 and any ordinal above 7 yield
        // -1, which never equals a USB vendor id, because those are non-negative. Ordinal 7 yields
        // 0, which the USB open loop treats as "accept any device".
        switch (chipVendor.ordinal()) {
        case 1: {
            return UsbMode.VENDOR_UBLOX;
        }
        case 2: {
            return UsbMode.VENDOR_MEDIATEK;
        }
        case 3: {
            return UsbMode.VENDOR_FTDI;
        }
        case 4: {
            return UsbMode.VENDOR_SIL_LABS;
        }
        case 5: {
            return UsbMode.VENDOR_PROLIFIC;
        }
        case 6: {
            return UsbMode.VENDOR_STMICRO;
        }
        case 7: {
            return 0;
        }
        default:
            return -1;
        }
    }

    /* Evaluate the current service input source */
    public final @NonNull ConnectionType getInputSource() {
        final ConnectionType source;
        // Reverse mapping of the server's current source. The File source is reported as
        // Simulation, and any other value, such as Offline, becomes Unknown.
        switch (nmeaServer.getInputSource()) {
            case OnBoardGPS:
                source = ConnectionType.OnBoardGPS;
                break;
            case File:
                source = ConnectionType.Simulation;
                break;
            case USB:
                source = ConnectionType.DeviceUSB;
                break;
            case BtClassic:
                source = ConnectionType.BluetoothSPP;
                break;
            case BtLowEnergy:
                source = ConnectionType.BluetoothLE;
                break;
            case TcpIp:
                source = ConnectionType.TcpIp;
                break;
            default:
                source = ConnectionType.Unknown;
                break;
        }
        return source;
    }

    /* Build the foreground service notification */
    @SuppressLint("NewApi")
    public final @Nullable Notification buildFgndNotification(final @NonNull GGAString.Quality quality, final boolean fromServiceStart) {
        // Stays null when the call is throttled, so callers must skip notify on null.
        Notification notify = null;
        final long timeNow = System.currentTimeMillis();
        /* Rebuild at most once per second and only if the quality icon changed - unless forced */
        final int qualityIcon = GGAString.Companion.getQualityIcon(quality);
        // Forced calls always build. Otherwise both conditions must hold: at least 1000 ms since
        // the last build and a different icon. Example: a build at 5000 ms with the GpsFix icon,
        // then a call at 5400 ms with the DGPS icon returns null (too soon). A call at 6200 ms
        // with the DGPS icon builds. A call at 9000 ms with the DGPS icon again returns null (same
        // icon).
        if(fromServiceStart || ((timeNow - lastNotifyTime) >= 1000/*ms*/ && qualityIcon != lastQualityIcon)) {
            // Updated before building; if the build fails, the catch block resets the time but
            // keeps the new icon.
            lastNotifyTime = timeNow;
            lastQualityIcon = qualityIcon;
            try {
                /* Get the GNSS quality enum down to text */
                final String qualityText = GGAString.Companion.getQualityText(quality, false);
                /* Activity presented by tap on notification - FLAG_IMMUTABLE from M on */
                final int imute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE : 0;
                // Request codes 100 and 101 keep the tap intent and the exit action as separate
                // PendingIntents, so FLAG_UPDATE_CURRENT on one does not overwrite the other.
                final PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 100,
                    new Intent(this, StatusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | imute);
                /* Exit help - send intent to main activity */
                final Intent mainKillIntent = Intent.makeMainActivity(
                        new ComponentName(this, StatusActivity.class));
                // The exit extra tells StatusActivity to close the app; CLEAR_TASK makes it start
                // in a fresh task instead of on top of existing screens.
                mainKillIntent.putExtra("de.eltarix.gpsconnector.INTENT_EXIT_APP", true);
                mainKillIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                final PendingIntent finishActivity = PendingIntent.getActivity(this, 101,
                        mainKillIntent, PendingIntent.FLAG_UPDATE_CURRENT | imute);
                final NotificationCompat.Builder notifyArgs = new NotificationCompat.Builder(this, getFgndChannelId());
                notifyArgs.setContentTitle(getString(R.string.app_name));
                notifyArgs.setContentText(getString(R.string.fgnd_notice, qualityText));
                notifyArgs.setColor(ContextCompat.getColor(this, R.color.ReconActionRecon));
                notifyArgs.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_baseline_stop_24));
                notifyArgs.setOngoing(true);
                // Not alerting only once is deliberate, so a rebuilt notification with a new
                // quality icon can alert again.
                notifyArgs.setOnlyAlertOnce(false);
                /* Set the notification time */
                notifyArgs.setWhen(System.currentTimeMillis());
                notifyArgs.setPriority(NotificationCompat.PRIORITY_MAX);
                notifyArgs.setCategory("service");
                final String exitApp = getString(R.string.menu_exit);
                notifyArgs.addAction(R.drawable.ic_exit_app, exitApp, finishActivity);
                // The quality icon is the only state-dependent part besides the text, which is why
                // icon changes drive the rebuild.
                notifyArgs.setSmallIcon(qualityIcon);
                notifyArgs.setContentIntent(pendingIntent);
                notify = notifyArgs.build();
            } catch (Exception oom) {
                // Forces the next call to pass the time check; the exception is only logged and
                // null is returned.
                lastNotifyTime = 0;
                Logger.INSTANCE.ex(oom);
            }
        }
        return notify;
    }

    /* Init/re-init reader of Bluetooth low energy device to connect for reception of NMEA data */
    public final @NonNull GnssState startBleReader() {
        // A reused connection must stop any running scan first, so that two scans for the same
        // device never run at once.
        if(null == bleConnection) {
            /* Create the BLE connection for the NMEA server */
            bleConnection = new BtBleConnection(nmeaServer);
        } else {
            /* Stop a running scan before starting a new one */
            bleConnection.stopScan();
        }
        final String mac = appState.unitNames.btlePairedAddr;
        // A blank paired address returns Error without touching the scanner.
        if(!StringsKt.isBlank(mac)) {
            Logger.INSTANCE.d("startReader: BT low energy [" + mac + "]");
            // Opened here only means the single scan was started; the actual GATT connection is
            // reported later through scanCallback and eventHandler.
            final BtConnection.State state = null != bleConnection
                    ? bleConnection.startSingleScan(this, mac, scanCallback) : null;
            if(null == state) {
                return GnssState.Error;
            }
            return switch (state) {
                case Ok -> GnssState.Opened;
                case NotGranted -> GnssState.NotGranted;
                default -> GnssState.Error;
            };
        } else {
            Logger.INSTANCE.e("startReader: BLE MAC address is invalid");
            return GnssState.Error;
        }
    }

    /* A matching USB device was attached or detached: close it and forget the USB mode, so the
     * next startReader opens the device again instead of keeping the old connection */
    public final void onUsbDeviceChanged() {
        // Only the device is closed here, unlike the full close in stopAll.
        if(null != usbConnection) {
            usbConnection.closeDevice();
        }
        // Zeroing the mode makes the next startReader comparison for DeviceUSB report a change and
        // reopen, unless the settings themselves map to vendor 0 with baud rate 0.
        usbMode.setVendorId(0);
        usbMode.setBaudRate(0);
    }

    /* Scan again for the paired BLE device after a failed scan or a lost GATT connection */
    public final void restartBleScan() {
        // The resulting GnssState is only logged; callers get no return value.
        Logger.INSTANCE.d("restartBleScan: " + startBleReader());
    }

    /* Start the NMEA mocking provider to provider location updates for enabled geolocation sources */
    public final @NonNull MockProvider.MockingState startMockProvider(final MainSvc context,
                                                                      final ConnectionType nmeaConnection) {
        final DeviceEnums.Source nmeaSource;
        // Inverse of getInputSource. OnBoardGPS and Unknown map to Offline and are rejected below
        // without creating a provider.
        switch(nmeaConnection) {
            case Simulation:
                nmeaSource = DeviceEnums.Source.File;
                break;
            case DeviceUSB:
                nmeaSource = DeviceEnums.Source.USB;
                break;
            case BluetoothSPP:
                nmeaSource = DeviceEnums.Source.BtClassic;
                break;
            case BluetoothLE:
                nmeaSource = DeviceEnums.Source.BtLowEnergy;
                break;
            case TcpIp:
                nmeaSource = DeviceEnums.Source.TcpIp;
                break;
            default:
                /* Mock provider not available for OnBoardGPS and unknown sources */
                nmeaSource = DeviceEnums.Source.Offline;
                break;
        }
        if(DeviceEnums.Source.Offline == nmeaSource) {
            Logger.INSTANCE.d("Mock provider not available for " + nmeaConnection);
            return MockProvider.MockingState.Failed;
        }
        // Kept until stopAll nulls it, so consecutive starts reuse one provider.
        if(null == mockProvider) {
            /* Create the mock provider on first use */
            mockProvider = new MockProvider(context);
        }
        /* Start the mock provider for the NMEA source */
        MockProvider.MockingState result = mockProvider.startMockProvider(context, nmeaSource,
                appState.unitNames.mockAltitude);
        if(mockAllowed) {
            final MockProvider.MockingState notAllowed = MockProvider.MockingState.NotAllowed;
        }
        // Normalises a null result to Failed, so callers never see null.
        if(null == result) {
            result = MockProvider.MockingState.Failed;
        }
        return result;
    }

    /* Start the hardware reader to receive the incoming NMEA data depending of selected connection source */
    public final @NonNull GnssState startReader(@NonNull final GpsSettings connectData) {
        /* Initialize the NMEA parsing engine */
        nmeaServer.setEstimateAccuracy(connectData.estimateGst);
        /* Activate the binary NMEA decoder if configured for the connection */
        if(ConnectionType.BluetoothLE != connectData.connectionType) {
            /* Binary reception not used for BLE connection */
            final boolean enable = appState.isFullOrSku(Licence.SkuFeature.NMEABinary);
            // Binary decoding is configured only for non-BLE sources. Off and UBlox leave the
            // server's parser untouched. Any other parser is applied, but it is downgraded to Off
            // when the NMEABinary licence feature is missing. Example: a non-UBlox binary parser
            // without the feature calls setBinaryParser(Off, true).
            IpcNMEAServer.BinaryParser binaryParser = connectData.nmeaBinaryParser;
            if(null != binaryParser) {
                switch(binaryParser) {
                case Off, UBlox -> {
                }
                default -> {
                    /* Binary parser requires the licence feature */
                    if(!enable) {
                        binaryParser = IpcNMEAServer.BinaryParser.Off;
                    }
                    nmeaServer.setBinaryParser(binaryParser, true);
                }
                }
            }
        }
        /* Check if this is a real change of the input source,
         * note: maybe it's only a change of UART settings but the source name are same! */
        GnssState reconnect;
        // First phase: decide between Opened (keep the current connection), Restart or Unknown.
        // Only a non-Opened result reaches the teardown and open phase below.
        final ConnectionType current = getInputSource();
        final ConnectionType preferred = connectData.connectionType;
        // A different source always restarts; for example, current DeviceUSB with preferred TcpIp
        // yields Restart.
        if (current != preferred) {
            Logger.INSTANCE.d("Input source changed: " + current + " => " + preferred);
            reconnect = GnssState.Restart;
        } else {
            /* Same input source - check the configuration parameters: */
            switch (connectData.connectionType) {
                // The file's contents cannot be compared, so an unchanged Simulation source is
                // always restarted.
                case Simulation -> {
                    Logger.INSTANCE.d("Simulation file may have changed - restart");
                    reconnect = GnssState.Restart;
                }
                case OnBoardGPS -> {
                    Logger.INSTANCE.d("OnBoardGPS already active");
                    reconnect = GnssState.Opened;
                }
                // Compares the mapped vendor id with the id stored when the device was opened. A
                // vendor setting that maps to 0 (any) compares unequal to an opened device's real
                // id and therefore takes the restart path.
                case DeviceUSB -> {
                    /* Compare usb settings, if equal it's accepted */
                    if (usbVendorId(connectData.chipVendor) == usbMode.getVendorId()
                            &&
                            connectData.baudRate == usbMode.getBaudRate()) {
                        Logger.INSTANCE.d("USB mode unchanged: v=" + usbMode.getVendorId()
                                + " br=" + usbMode.getBaudRate());
                        reconnect = GnssState.Opened;
                    } else {
                        Logger.INSTANCE.d("USB: change mode - restart");
                        reconnect = GnssState.Restart;
                    }
                }
                case BluetoothSPP -> {
                    final String bluetoothMac = connectData.bluePairedAddr;
                    // A blank configured address, or no SPP connection yet, is treated as changed.
                    if (!StringsKt.isBlank(bluetoothMac) && bluetoothMac.equals(
                            null != btDevConnection ? btDevConnection.getMacAddress() : null)) {
                        Logger.INSTANCE.d("Bluetooth SPP address unchanged: mac=" + bluetoothMac);
                        reconnect = GnssState.Opened;
                    } else {
                        Logger.INSTANCE.d("Bluetooth SPP address changed - restart");
                        reconnect = GnssState.Restart;
                    }
                }
                case BluetoothLE -> {
                    final String bluetoothMac = connectData.btlePairedAddr;
                    if (!StringsKt.isBlank(bluetoothMac) && bluetoothMac.equals(
                            null != bleConnection ? bleConnection.getMacAddress() : null)) {
                        Logger.INSTANCE.d("Bluetooth BLE address unchanged: mac=" + bluetoothMac);
                        reconnect = GnssState.Opened;
                    } else {
                        Logger.INSTANCE.d("Bluetooth BLE address changed - restart");
                        reconnect = GnssState.Restart;
                    }
                }
                case TcpIp -> {
                    // Compare tcp-ip settings
                    final String address = connectData.tcpHost;
                    // The configured host may match either the stored host name or the stored IP
                    // address, because the open path stores it in only one of them.
                    if (tcpIpMode.getPortNr() == connectData.tcpPort
                            && (address.equals(tcpIpMode.getHostName())
                            || address.equals(tcpIpMode.getIpAddress()))) {
                        Logger.INSTANCE.d("TCP-IP address unchanged: host=" + address
                                + " port=" + tcpIpMode.getPortNr());
                        reconnect = GnssState.Opened;
                    } else {
                        Logger.INSTANCE.d("TCP-IP address changed - restart");
                        reconnect = GnssState.Restart;
                    }
                }
                // Unknown does not short-circuit; it still runs stopAll and reaches the Unknown
                // branch below.
                default -> {
                    Logger.INSTANCE.e("Unknown input source: %s", preferred.toString());
                    reconnect = GnssState.Unknown;
                }
            }
        }
        // Only an unchanged, already open source returns early; no reader is stopped in that case.
        if (reconnect == GnssState.Opened) {
            return GnssState.Opened;
        }
        /* Select the GNSS source type to be connected */
        final ConnectionType gnssSource = connectData.connectionType;
        final Logger logger = Logger.INSTANCE;
        logger.d("startReader: " + gnssSource);
        /* Stop all readers and the mock provider first */
        if (stopAll() == MockProvider.MockingState.NotGranted) {
            logger.e("startReader: (stop mocking) FINE permission not granted");
        }
        switch (gnssSource) {
            case Unknown -> reconnect = GnssState.Unknown;
            case OnBoardGPS -> {
                // Without fine location permission the on-board reader is not even tried and
                // NotGranted is returned.
                reconnect = this.hasPermissionAccessFine()
                        ? (nmeaServer.startOnBoardReader()
                        ? GnssState.Opened
                        : GnssState.Closed)
                        : GnssState.NotGranted;
                if (reconnect == GnssState.Opened) {
                    // The location manager is created once and reused; stopAll only stops it.
                    if (locationMgr == null) {
                        locationMgr = new NmeaLocationMgr();
                    }
                    /* Post the task on the main handler */
                    final Handler mHandler = handlerProvider.getValue();
                    // ServiceTask with argument 1 is posted through the lazy handler with no delay
                    // instead of running on the calling thread.
                    mHandler.postDelayed(new ServiceTask(this, 1), 0);
                } else if (reconnect == GnssState.NotGranted) {
                    logger.d("startReader: OnBoardGPS - FINE permission not granted");
                } else {
                    logger.e("Can't start OnBoard GPS reader");
                }
            }
            case Simulation -> {
                final Context ctx = this.getBaseContext();
                /* Start the file reader */
                final String filePath;
                // The bundled demo file lives in the files directory, while a user-chosen
                // simuFileName is resolved relative to the cache directory.
                if (connectData.simuDefault) {
                    /* Default demo file in the files directory */
                    filePath = new File(ctx.getFilesDir(), "demo.nmea").getAbsolutePath();
                } else {
                    /* Simulation file in the app's cache directory */
                    filePath = new File(ctx.getCacheDir(),
                            connectData.simuFileName).getAbsolutePath();
                }
                /* Start streaming the simulation file */
                reconnect = nmeaServer.startFileReader(filePath, true, 200)
                        ? GnssState.Opened : GnssState.Closed;
                // Closed means the file reader could not be started; the path is logged for
                // diagnosis.
                if (reconnect != GnssState.Opened) {
                    logger.e("Can't open file: " + filePath);
                }
            }
            case DeviceUSB -> {
                // The instanceof check turns a missing or unexpected system service into null.
                final Object tmpUsbService = this.getSystemService(Context.USB_SERVICE);
                final UsbManager usbMgr = (tmpUsbService instanceof UsbManager) ?
                        ((UsbManager) tmpUsbService) : null;
                if (null == usbMgr) {
                    Logger.INSTANCE.e("USB_SERVICE is not available");
                    reconnect = GnssState.Error;
                } else {
                    // Error is the preset result and stays in place only if no attached device
                    // matches the selected vendor.
                    reconnect = GnssState.Error;
                    final HashMap<String, UsbDevice> devMap = usbMgr.getDeviceList();
                    Logger.INSTANCE.d("USB dev count: " + devMap.size());
                    // HashMap order is unspecified, and the break below stops at the first
                    // matching device, so with several matching devices the one chosen is not
                    // fixed.
                    for (final Map.Entry<String, UsbDevice> entry : devMap.entrySet()) {
                        /* Check each device if it is of the defined type */
                        final UsbDevice usbDev = entry.getValue();
                        /* Configured baud rate */
                        final int baudRate = connectData.baudRate;
                        /* Vendor id of the attached device */
                        final int vendorId = usbDev.getVendorId();
                        Logger.INSTANCE.d(usbDev.getDeviceName() + ": 0x%X-0x%X (br=%d)",
                                vendorId, usbDev.getProductId(), baudRate);
                        /* Check against selected device vendor type */
                        final int selectedVendor = usbVendorId(connectData.chipVendor);
                        /* Accept any vendor (0) or the selected one */
                        if (selectedVendor == 0 || selectedVendor == vendorId) {
                            Logger.INSTANCE.d("startUSB: open " + connectData.chipVendor);
                            if (null == usbConnection) {
                                /* Create connection handler - pass the IPC NMEA server */
                                usbConnection = new UsbConnection(usbMgr, nmeaServer);
                            }
                            // The mode is recorded before the open attempt, so the next comparison
                            // sees this vendor and baud rate even if the open fails.
                            usbMode.setVendorId(vendorId);
                            usbMode.setBaudRate(baudRate);
                            // When usbFirstEnd is set, -1 is passed instead of the configured
                            // usbEndpoint.
                            final int endPointNr = connectData.usbFirstEnd ? -1 :
                                    connectData.usbEndpoint;
                            final Boolean isOpen = usbConnection != null ? usbConnection.open(usbDev, baudRate,
                                    endPointNr) : null;
                            // A null result, whether from a missing connection or from open, maps
                            // to NotGranted; true maps to Opened and false to Closed.
                            if (null == isOpen) {
                                reconnect = GnssState.NotGranted;
                            } else if (isOpen) {
                                reconnect = GnssState.Opened;
                            } else if (isOpen.equals(Boolean.FALSE)) {
                                reconnect = GnssState.Closed;
                            }
                            break;
                        }
                    }
                    if (reconnect == GnssState.Error) {
                        Logger.INSTANCE.e("startUSB: no device found with vendor " + connectData.chipVendor);
                    }
                }
            }
            case BluetoothSPP -> {
                if (null == btDevConnection) {
                    /* Create connection handler - pass the IPC NMEA server */
                    btDevConnection = new BtDevConnection(nmeaServer);
                }
                // Both the SPP socket open and the server's classic reader start must succeed for
                // Opened; a failed reader start after Ok gives Closed.
                final BtConnection.State btResult = null != btDevConnection ?
                    btDevConnection.openSPP(this.getBaseContext(), connectData.bluePairedAddr,
                        null) : null;
                if (null == btResult) {
                    reconnect = GnssState.Error;
                } else switch (btResult) {
                case Ok -> {
                    logger.d("startReader: BT classic");
                    if (nmeaServer.startBtClassicReader()) {
                        reconnect = GnssState.Opened;
                    } else {
                        reconnect = GnssState.Closed;
                    }
                }
                case NotGranted -> reconnect = GnssState.NotGranted;
                default -> reconnect = GnssState.Error;
                }
            }
            // BLE only starts a scan; the returned Opened does not mean data is flowing yet.
            case BluetoothLE -> reconnect = startBleReader();
            case TcpIp -> {
                String hostOrIp = connectData.tcpHost;
                short portNr = (short)connectData.tcpPort;
                /* Check for IP address - if not then a host name is assumed */
                boolean isIP = true;
                for(int i = 0; i < hostOrIp.length(); ++i) {
                    char c = hostOrIp.charAt(i);
                    if(!('0' <= c && c < ':' || '.' == c)) {
                        isIP = false;
                        break;
                    }
                }
                // A fresh TcpIpMode is built and handed to the server; the tcpIpMode field is not
                // assigned here.
                final TcpIpMode tcpMode = new TcpIpMode();
                tcpMode.setPortNr(portNr);
                if(isIP) {
                    tcpMode.setIpAddress(hostOrIp);
                } else {
                    tcpMode.setHostName(hostOrIp);
                }
                Logger.INSTANCE.d("startReader: TCP/IP " + hostOrIp);
                reconnect = nmeaServer.startTcpIpReader(tcpMode, true)
                        ? GnssState.Opened
                        : GnssState.Closed;
                if (reconnect != GnssState.Opened) {
                    Logger.INSTANCE.e("Can't open tcp-ip address: " + hostOrIp + ":" + connectData.tcpPort);
                }
            }
        }
        return reconnect;
    }

    /* Stop any receivers and clear status */
    public final MockProvider.MockingState stopAll() {
        // Teardown order: location manager, server reader, RTCM routing, device connections,
        // stored modes, mocking flags, notification, then the mock provider.
        Logger.INSTANCE.fe();
        /* Stop the location manager */
        if(null != locationMgr) {
            locationMgr.stop();
        }
        /* Stop reader of any current data source */
        nmeaServer.stopReader();
        /* Stop the RTCM routing */
        appState.nmeaModel.stopRTCMRouting();
        /* Close the device connections */
        if(null != btDevConnection) {
            btDevConnection.close();
        }
        if(null != bleConnection) {
            bleConnection.close();
        }
        if(null != usbConnection) {
            usbConnection.close();
        }
        // Zeroed modes make the next startReader comparisons for USB and TCP/IP report a change.
        usbMode.setVendorId(0);
        usbMode.setBaudRate(0);
        /* Clear Tcp/Ip variables */
        tcpIpMode.setHostName("");
        tcpIpMode.setIpAddress("");
        tcpIpMode.setPortNr((short)0);
        /* Reactivate possible mocking */
        mockAllowed = true;
        mocking = false;
        /* Reset the notification as visual feedback */
        @Nullable final Notification notifyInit = getFgndNotification();
        if(null != notifyInit) {
            final NotificationManager notifyMgr = getNotificationManager();
            if (null != notifyMgr) {
                notifyMgr.notify(getFgndNoticeId(), notifyInit);
            }
        }
        MockProvider.MockingState result = null;
        // With no provider the result is Ok. The provider is always dropped afterwards, so the
        // next startMockProvider creates a new one.
        if(null != mockProvider) {
            /* Stop a running mock provider first */
            result = mockProvider.stopMockProvider();
        }
        if(null == result) {
            result = MockProvider.MockingState.Ok;
        }
        mockProvider = null;
        return result;
    }

    @NonNull
    @Override
    public final String getFgndChannelId() { return "de.eltarix.gpsconnector"; }
    @NonNull
    @Override
    public final String getFgndChannelName() { return this.getString(R.string.fgnd_bg_name); }
    /**
     * The same id is used by stopAll and onNMEAChanged, so every notify call replaces the one
     * foreground notification.
     */
    @Override
    public final int getFgndNoticeId() {
        /* Fixed notification id */
        return 100;
    }
    @Override
    public final int getServiceInfoType() {
        // Declares the location foreground service type from Q onward; 0 is returned on older
        // versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            : 0;
    }

    /* Fill the required "ongoing" notification once */
    @Nullable
    @Override
    public final Notification getFgndNotification() {
        // Always forced with NoFix. It also updates lastNotifyTime and lastQualityIcon, which
        // throttles the first data-driven rebuild for one second.
        return buildFgndNotification(GGAString.Quality.NoFix, true /*from start*/);
    }

    /* Release all readers and the NMEA server when the service is destroyed */
    @Override
    public final void onDestroy() {
        final Logger traceLog = Logger.INSTANCE;
        traceLog.fe();
        /* Make sure the NMEA server exists for the cleanup */
        if(null == nmeaServer) {
            nmeaServer = new IpcNMEAServer();
        }
        /* Cleanup on service death */
        stopAll();
        /* Stop the NMEA model client */
        appState.nmeaModel.stopClient();
        nmeaServer.stopServer();
        traceLog.fe();
        // Clears the app model's reference to this service and resets initialized, so a later
        // start reruns initialization; the log file is closed before the platform teardown.
        appState.mainSvcRef = null;
        initialized = false;
        traceLog.closeLogFile();
        super.onDestroy();
    }

    /* Receive local GNSS location update (on-board device GPS) */
    @Override
    public final void onLocationChanged(@NonNull final Location location, final long travelTimeMs) {
        // Fixes are forwarded only while the server's source is the on-board GPS; the location is
        // converted to a GST sentence and fed to the NMEA model.
        if(nmeaServer.getInputSource() == DeviceEnums.Source.OnBoardGPS) {
            appState.nmeaModel.onNMEAReceived(GSTString.Companion.create(location));
        }
    }
    @Override
    public final void onNmeaGpsStatus(final GpsStatus gpsStatus) {
        // Both status callbacks only delegate to the interface defaults.
        NmeaLocationMgr.NmeaLocWatcher.super.onNmeaGpsStatus(gpsStatus);
    }
    @Override
    public final void onNmeaGnssStatus(final GnssStatus gnssStatus) {
        NmeaLocationMgr.NmeaLocWatcher.super.onNmeaGnssStatus(gnssStatus);
    }

    /**
     * Runs for every parsed sentence: it feeds the mock provider, refreshes the notification on
     * location-bearing sentences, and appends fixed GGA sentences to the history.
     */
    @Override
    // NMEAModel.INMEAUpdate-method override
    public final void onNMEAChanged(@NonNull final NMEAUnion nmeaData,
                                    @NonNull final NMEAString.NmeaType nmeaType) {
        /* Pass the NMEA data to an active mock provider */
        final boolean isLocationNmea = (null != mockProvider) && mockProvider.setMockData(
                nmeaData, nmeaType);
        /* Now check if we have a new location and update the foreground notification */
        if(isLocationNmea || NMEAString.NmeaType.Rmc == nmeaType || NMEAString.NmeaType.Gga == nmeaType) {
            // Below Android N no check is made. From N onward, a missing manager or disabled
            // notifications skip the rebuild.
            boolean showNotice = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final NotificationManager checkMgr = getNotificationManager();
                showNotice = null != checkMgr && checkMgr.areNotificationsEnabled();
            }
            if(showNotice) {
                @Nullable final GGAString ggaData = nmeaData.getGga();
                @Nullable final GGAString.Quality gpsQuality = ggaData != null ? ggaData.getGpsQuality() : null;
                final GGAString.Quality quality;
                // Quality comes from GGA when present, otherwise from the RMC FAA mode. Example:
                // no GGA and RMC mode Differential gives DGpsFix, Invalid gives NoFix, and no RMC
                // mode at all is shown as GpsFix.
                if(null != gpsQuality) {
                    quality = gpsQuality;
                } else {
                    @Nullable final RMCString rmcData = nmeaData.getRmc();
                    @Nullable final RMCString.FAAMode faaMode = rmcData != null ? rmcData.getFaaMode() : null;
                    if(null == faaMode) {
                        quality = GGAString.Quality.GpsFix;
                    } else switch(faaMode) {
                    case Differential:
                        quality = GGAString.Quality.DGpsFix;
                        break;
                    case Invalid:
                        quality = GGAString.Quality.NoFix;
                        break;
                    default:
                        quality = GGAString.Quality.GpsFix;
                        break;
                    }
                }
                /* The notification is only rebuilt if the interval elapsed and the quality changed */
                final Notification notification = buildFgndNotification(quality, false);
                if (null != notification) {
                    final NotificationManager notifyMgr = getNotificationManager();
                    if (null != notifyMgr) {
                        notifyMgr.notify(getFgndNoticeId(), notification);
                    }
                }
            }
        }
        /* Check GGA history */
        if(NMEAString.NmeaType.Gga == nmeaType) {
            @Nullable final GGAString gga = nmeaData.getGga();
            if(null != gga) {
                // Only sentences with a fix and a position are kept. Example: with 50 entries, the
                // oldest is removed and the new one added, so the size stays 50 and index 0 is
                // always the newest.
                if(gga.getGpsQuality() != GGAString.Quality.NoFix && null != gga.getPosition()) {
                    synchronized (ggaHistory) {
                        if (ggaHistory.size() >= 50) {
                            /* Max count reached, remove oldest */
                            ggaHistory.removeLast();
                        }
                        /* Store reference to the history */
                        ggaHistory.addFirst(gga);
                    }
                }
            }
        }
    }

    @Override
    // INMEAStatus-method override
    public final void onNMEADeviceData(final int activeSentenceCount, final int missingGgaSecs,
                                       final int missingAnySecs) {
        // Called with the seconds since the last GGA and since any sentence; only the latter
        // drives shutdown here.
        final GpsSettings appPrefs = appState.unitNames;
        /* Start the app shutdown if no NMEA data have been received */
        if (appPrefs.shutdownEnabled && missingAnySecs >= appPrefs.shutdownMissing) {
            Logger.INSTANCE.d("Service shutdown: No NMEA data since " + missingAnySecs + "s");
            /* Shutdown the application */
            MainApp appl = null;
            Application tmp = this.getApplication();
            // Shutdown only proceeds when the application is a MainApp; otherwise the callback
            // does nothing.
            if(tmp instanceof MainApp) {
                appl = ((MainApp) tmp);
            }
            if(appl != null) {
                /* Stop all readers before shutdown */
                stopAll();
                /* Exit help - send intent to main activity */
                final Intent appIt = Intent.makeMainActivity(
                        new ComponentName(appl, StatusActivity.class));
                appIt.putExtra("de.eltarix.gpsconnector.INTENT_EXIT_APP", true);
                appIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Logger.INSTANCE.d("Shutdown app");
                // From M the activity is started with basic ActivityOptions, and from API 34 those
                // options also allow a background activity start, because the service, not a
                // visible activity, launches it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    @NonNull final ActivityOptions optUsr = ActivityOptions.makeBasic();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // since API 34 - UPSIDE_DOWN_CAKE
                        ApiCompat.allowBackgroundActivityStart(optUsr);
                    }
                    appl.startActivity(appIt, optUsr.toBundle());
                } else {
                    appl.startActivity(appIt);
                }
                // post the delayed task (100 ms)
                final Handler mHandler = handlerProvider.getValue();
                // ServiceTask with argument 0 is posted 100 ms after the exit intent is sent.
                mHandler.postDelayed(new ServiceTask(this, 0), 100L);
            }
        }
    }

    @Override
    // INMEAStatus-method override
    public final void onNMEADeviceSource(@NonNull final DeviceEnums.Source inputMode,
                                         @NonNull final DeviceEnums.Source connectState) {
        Logger.INSTANCE.d("MainSVC: " + connectState + " => " + inputMode);
        // When the server reports Offline, only the USB device is closed; other connections are
        // left to stopAll.
        if(DeviceEnums.Source.Offline == inputMode) {
            if(null != usbConnection) {
                usbConnection.closeDevice();
            }
        }
    }

    @Override
    // INMEAStatus-method override
    public final void onNMEAMissing(@NonNull final Map<NMEAString.NmeaType, Integer> gpsMissing) {
        // Only the GGA entry is used; other missing sentence types are ignored.
        Integer ggaDiff = gpsMissing.get(NMEAString.NmeaType.Gga);
        if(null != ggaDiff) {
            final int seconds = ggaDiff;
            Logger.INSTANCE.d("Missing GGA since: {" + seconds + "}s");
            final GpsSettings settings = appState.unitNames;
            // Example: with autoReconnect on, reconnectDelay 10 and GGA missing for 12 s on a USB
            // source, the readers are stopped and startReader reruns with the stored settings.
            if(settings.autoReconnect && seconds >= settings.reconnectDelay) {
                /* For automatic re-connects on late GNSS only reconnect if there is a device */
                switch(this.getInputSource()) {
                case Unknown:
                case OnBoardGPS:
                case Simulation:
                    /* Not available to re-connect */
                    break;
                default:
                    Logger.INSTANCE.d("Missing GGA timeout - reconnect");
                    stopAll();
                    startReader(settings);
                    break;
                }
            }
        }
    }

    @Override
    /* Initialize the service on the first start command */
    public final int onStartCommand(@Nullable final android.content.Intent intent, final int flags, final int startId) {
        Logger.INSTANCE.fbd("isInit=" + initialized);
        // The flag is set before the thread starts, so start commands that arrive while
        // initialization is still running do not launch a second init.
        if (!initialized) {
            /* Run the initialization on a separate thread */
            initialized = true;
            final ServiceStartAction initTask = new ServiceStartAction(this, 0);
            new Thread(initTask::invoke).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onNmeaDataString(@NonNull String sentence, long time) {
        // Raw sentences from the location manager go straight into the server's parser.
        nmeaServer.feedExternalString(sentence);
    }
}
