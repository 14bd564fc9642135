package de.eltarix.lib.core.mock;

import kotlin.enums.EnumEntriesKt;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.provider.ProviderProperties;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;

import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.NMEAUnion;
import de.eltarix.lib.tracelog.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Location mock provider. Registers a test provider for GPS in the system location manager and
 * feeds it regularly with locations derived from the passed NMEA data.
 */
public final class MockProvider {


    //**************** Public declarations / inner classes  ****************

    /** Result state of a mock-start command. */
    public enum MockingState { Ok, Failed, NotGranted, NotAllowed;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    }

    /**
     * These modes define which mock altitude will be mocked.
     */
    public enum MockAltitude { Orthometric, Ellipsoidal, LocalHeight;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    }


    //**************** Private declarations  ****************

    private final LocationManager m_SystemLocMgr;
    /**
     * Offline means not mocking: setMockData then stores data without pushing a fix, and
     * stopMockProvider always returns to it.
     */
    private DeviceEnums.Source     m_MockSource;
    private Timer              m_MockTimer;

    private boolean pauseMocking;
    private boolean            useDataRMC;
    private MockLocation m_MockLocation;


    //-------------------------------  Constructor / Destructor ----------------------------------

    /** Construct a new MockProvider for the system location manager.
     * @param appCtx The application context. */
    public MockProvider(@NonNull Context appCtx) {
        // Null when the service is not a LocationManager; every use checks for null, and adding or
        // removing the provider then returns Failed.
        Object systemService = appCtx.getSystemService(Context.LOCATION_SERVICE);
        m_SystemLocMgr = systemService instanceof LocationManager
                ? ((LocationManager) systemService)
                : null;
        m_MockSource = DeviceEnums.Source.Offline;
        m_MockLocation =new MockLocation();
        // RMC data are used by default; the flag goes to MockLocation.setMockData with each
        // update.
        useDataRMC = true;
    }


    //*******************  Private methods  ******************************

    /** Check whether this application can set a mock location. */
    private boolean isMockAllowed(@NonNull Context context) {
        try {
                // Before Android 6 (M) mocking is a global secure setting; from M on it is the
                // per-app op android:mock_location, checked for this app's uid and package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.getSystemService(Context.APP_OPS_SERVICE) instanceof AppOpsManager ope) {
                        int uid = android.os.Process.myUid();
                        String pkg = context.getPackageName();
                        Logger.INSTANCE.d("canMock: " + pkg + " uid=" + uid);
                        int mode;
                        // From Android 10 (Q) unsafeCheckOpNoThrow takes over from checkOpNoThrow;
                        // both return the mode instead of throwing.
                        mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                ? ope.unsafeCheckOpNoThrow("android:mock_location", uid, pkg)
                                : ope.checkOpNoThrow("android:mock_location", uid, pkg);
                        // Only MODE_ALLOWED counts; default, ignored and errored modes all mean
                        // not allowed.
                        return (mode == AppOpsManager.MODE_ALLOWED);
                    }
                } else {
                    return (0 != Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0));
                }
        } catch (Exception e) { Logger.INSTANCE.e(e,"canMock:"); }
        // Reached after an exception or when no AppOpsManager is available.
        return false;
    }

    /** Adds and enables a test provider. */
    private MockingState addMockProvider(@NonNull String providerName) {
        if (m_SystemLocMgr != null) {
            try {
                // A SecurityException, raised when this app may not mock locations, maps to
                // NotGranted; every other failure maps to Failed.
                m_SystemLocMgr.addTestProvider(
                        providerName,
                        false,  // requiresNetwork
                        true,  // requiresSatellite
                        false,  // requiresCell
                        false,  // hasMonetaryCost
                        true,  // supportsAltitude
                        true, // supportsSpeed
                        true,//supportsBearing
                        Criteria.POWER_LOW, // powerRequirement
                        Criteria.ACCURACY_FINE // accuracy
                );
                m_SystemLocMgr.setTestProviderEnabled(providerName, true);
                return MockingState.Ok;

            } catch (SecurityException sec) {
                Logger.INSTANCE.e(sec,"addMock (sec):");
                return MockingState.NotGranted;
            } catch (Exception e) {
                Logger.INSTANCE.e(e,"addMock (err):");
                return MockingState.Failed;
            }
        } else { return MockingState.Failed; }
    }

    /** Remove the current mock provider. */
    @SuppressLint("ObsoleteSdkInt")
    private MockingState removeMockProvider(@NonNull String providerName) {
        if (m_SystemLocMgr != null) {
            try {
                // From Android 12 (S) provider details come from getProviderProperties. This block
                // only logs, and its errors never stop the removal below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ProviderProperties pp = m_SystemLocMgr.getProviderProperties(providerName);
                    if (pp != null) {
                        Logger.INSTANCE.d("Remove provider: " + providerName +
                                "  power=" + pp.getPowerUsage() +
                                "  accuracy=" + pp.getAccuracy());
                    }
                } else {
                    @SuppressLint({"NewApi", "LocalSuppress"}) LocationProvider lp = m_SystemLocMgr.getProvider(providerName);
                    if (lp != null) {
                        Logger.INSTANCE.d("Remove provider: " + lp.getName() +
                                "  power=" + lp.getPowerRequirement() +
                                "  accuracy=" + lp.getAccuracy());
                    }
                }
            } catch (Exception e) { Logger.INSTANCE.e(e,"rmvMock:"); }

            // Disable and remove are tried separately, so a failed disable still lets
            // removeTestProvider run.
            try {
                m_SystemLocMgr.setTestProviderEnabled(providerName, false);
            } catch (Exception e) { Logger.INSTANCE.e(e,"rmvMock.disable (err):");}

            try {
                m_SystemLocMgr.removeTestProvider(providerName);
                return MockingState.Ok;
            } catch (SecurityException sec) {
                Logger.INSTANCE.e(sec,"rmvMock (sec):");
                return MockingState.NotGranted;
            } catch (Exception e) {
                Logger.INSTANCE.e(e,"rmvMock (err):");
                return MockingState.Ok;
            }
        } else { return MockingState.Failed; }
    }

    /** Send a mock-location-fix (an invalid one while paused). */
    private void mock() {
        // Runs on the timer thread and from setMockData; the lock keeps a fix from being read
        // while setMockData or reset change m_MockLocation.
        try {
            synchronized (m_MockLocation) {
                Location mockLocation;
                // While paused an invalid location is sent in place of the fix; a null location
                // sends nothing.
                mockLocation = (pauseMocking) ? m_MockLocation.getInvalidLocation() : m_MockLocation.getMockLocation() ;
                if (mockLocation != null) {
                    // Always sent as GPS_PROVIDER, the name the test provider is added under.
                    mockLocation.setProvider(LocationManager.GPS_PROVIDER);
                    if (m_SystemLocMgr != null) { m_SystemLocMgr.setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation); }
                }
            }
        } catch (Exception e) { Logger.INSTANCE.e(e,"mock loc:"); }
    }


    //****************** Public access methods *****************************

    /**
     * Sets the mockData containing all mock information and overwriting all previous data.
     *
     * @param nmeaData [NMEAUnion] with the NMEA data.
     * @param recent [NMEAString.NmeaType] of the most recent data.
     */
    public boolean setMockData(@NonNull NMEAUnion nmeaData, @NonNull NMEAString.NmeaType recent) {
        boolean mockDataChanged;
        synchronized (m_MockLocation) {
            mockDataChanged = m_MockLocation.setMockData(nmeaData, recent, useDataRMC);
        }
        // mock() is called outside the first lock and takes it again itself. Data are stored even
        // while Offline but pushed at once only while a source is active.
        if ((mockDataChanged) && (m_MockSource != DeviceEnums.Source.Offline)) { mock(); }
        return mockDataChanged;
    }

    /** Is true, if fixes are paused temporarily and invalid fixes are send. */
    public boolean getPauseMocking() { return pauseMocking; }

    /** Init to TRUE - RMC data are used for the mock fix. */
    public boolean getUseDataRMC() { return useDataRMC; }

    /** Set to TRUE - invalid fixes are sent instead of the mock location. */
    public void setPauseMocking(boolean pauseMocking) { this.pauseMocking = pauseMocking; }

    /** Sets whether RMC data are used for the mock fix. */
    public void setUseDataRMC(boolean flag) { this.useDataRMC = flag; }

    /**
     * Add the MockProvider to the system and start transmitting mock locations.
     * The type of mock altitude can also be specified.<p>
     *
     * @param appCtx The application context to check if mocking is allowed.
     * @param source The DeviceEnum source that needs location mocking.
     * @param mockAlt The type of mock altitude.
     * @return The MockingState that informs about the start. E.g. "Ok" or "NotAllowed", ...
     */
    public MockingState startMockProvider(@NonNull Context appCtx, @NonNull DeviceEnums.Source source, @NonNull MockAltitude mockAlt) {
        MockingState mockState;
        // The same source again changes nothing; a different source resets the data and re-adds
        // the provider.
        if (m_MockSource == source) {
            mockState = MockingState.Ok;
            Logger.INSTANCE.d("Already set as mock-provider: " + source);
            return mockState;
        } else {
            // Check source capability.
            if (!isMockAllowed(appCtx)) {
                Logger.INSTANCE.d("Mock is not allowed for source: " + source);
                mockState = MockingState.NotAllowed;
                return mockState;
            } else if ((source == DeviceEnums.Source.OnBoardGPS) || (source == DeviceEnums.Source.SendEcho) || (source == DeviceEnums.Source.Offline)) {
                Logger.INSTANCE.d("Mock provider not available: " + source);
                mockState = MockingState.Failed;
                return mockState;
            }
        }

        // Reset with the new altitude mode before the provider is re-added.
        synchronized (m_MockLocation) {
            m_MockLocation.reset(mockAlt);
        }
        // Removal clears any earlier test provider of that name first. Since most removal errors
        // report Ok, this only stops on NotGranted or a missing LocationManager.
        mockState = removeMockProvider(LocationManager.GPS_PROVIDER);
        if (MockingState.Ok == mockState) {
            // Add mock elements for position transmission to the location API.
            mockState = addMockProvider(LocationManager.GPS_PROVIDER);
            if (MockingState.Ok == mockState) {
                // Init the timer for sending position-messages regularly
                if (m_MockTimer == null) {
                    m_MockTimer = new Timer("Mock-Timer", true);
                    m_MockTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() { mock(); }
                    }, 1_000, 500);
                }

                if (m_SystemLocMgr != null) {
                    StringBuilder sb = new StringBuilder("All providers: ");
                    for (String provider : m_SystemLocMgr.getAllProviders()) sb.append(provider).append("; ");
                    Logger.INSTANCE.d(sb.toString());
                }

                // Set only after both provider steps succeed, so a failed start leaves the source
                // Offline.
                m_MockSource = source;
            }
        }

        if (MockingState.Ok != mockState) {
            Logger.INSTANCE.e("Start mocking failed: " + mockState);
            // Cancels the timer, removes the provider and resets source, pause and data, so a
            // retry starts from scratch.
            stopMockProvider(); // Do cleanup of unsuccessful mocking setup.
        }
        return mockState;
    }

    /**
     * Stop mocking... attached or not. So cleanup state, mocking data, ...<p>
     *
     * @return The MockingState that informs about the mocking stop. E.g. "Ok" or "Failed", ...
     */
    public MockingState stopMockProvider() {
        // Cancelled first so no further ticks are scheduled once the provider is removed.
        if (m_MockTimer != null) { m_MockTimer.cancel(); m_MockTimer = null; }
        MockingState res = removeMockProvider(LocationManager.GPS_PROVIDER);
        Logger.INSTANCE.d("stopMock: " + res);
        m_MockSource = DeviceEnums.Source.Offline;
        pauseMocking = false;
        synchronized (m_MockLocation) {
            // Reset with no altitude mode; the next start passes one again.
            m_MockLocation.reset(null);
        }
        return res;
    }

} // class "MockProvider"
