/*
 * Drives the status screen's tabs end to end under Robolectric, with a simulated reader whose
 * seconds last 100 ms each. setUp launches a fresh StatusActivity and waits until the current page
 * shows the text 10, so data is flowing before any test starts. Tests change settings in the
 * default shared preferences and then apply them by handing an empty ActivityResult to a new
 * StatusActivityHandler, as a return from the settings would. Assertions read the visible texts of
 * the current page through texts and collect, and waitFor polls while advancing the main looper.
 * tearDown destroys the launcher's services and clears the property, so no reader runs on into the
 * next test.
 */
package app.gnss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.binding.NmeaBaseBinding;
import app.gps.AppModelHolder;
import app.gpsstatus.GpsStatusViewModel;
import app.gpsstatus.StatusActivityHandler;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.utils.time.SimpleTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatusTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StatusActivity activity;

    @Before
    public void setUp() throws Exception {
        // one simulated second lasts 100 ms
        System.setProperty("stubs.corelib.secondMs", "100");
        // The property must be set before the launch so the services started with the activity
        // pick up the short second.
        activity = Launcher.startActivity(app, StatusActivity.class).get();
        // This waits for the first data to reach the page, since most tests assert on texts right
        // away.
        waitFor(() -> texts().contains("10"));
    }

    @After
    public void tearDown() {
        // the host destroys the services: their reader stops and feeds no later test
        Launcher.services.values().forEach(android.app.Service::onDestroy);
        System.clearProperty("stubs.corelib.secondMs");
    }

    private void waitFor(BooleanSupplier until) throws Exception {
        // Each pass advances the looper by 100 ms of virtual time, about one simulated second, and
        // sleeps 30 ms so background threads can deliver; 100 passes allow roughly 10 simulated
        // seconds.
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        // Unlike await in LicenceDialogsTest, this fails the test if the condition still does not
        // hold after the last pass.
        assertTrue(until.getAsBoolean());
    }

    private Fragment page() {
        // The tabs replace the fragment in this container, so this always returns the page
        // currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends Fragment> T showTab(int index, Class<T> type) throws Exception {
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // Setting the selected item fires the navigation's selection handling, just as a tap on
        // the item at that index would.
        nav.setSelectedItemId(nav.getMenu().getItem(index).getItemId());
        // Waiting for both the right type and a created view avoids reading the previous tab's
        // fragment or a page whose view is not built yet.
        waitFor(() -> type.isInstance(page()) && page().getView() != null);
        return type.cast(page());
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        Fragment page = page();
        // A missing page or view yields an empty list rather than an error, so waitFor can keep
        // polling.
        if (page != null && page.getView() != null) collect(page.getView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden or gone views are skipped together with all their children, so only visible text
        // is counted.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // The traversal is depth-first in child order, so list positions follow the on-screen
        // order that satellitesListsTheSatellitesInUseFirst compares.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void tachoShowsPositionAndAChangedSpeedUnit() throws Exception {
        List<String> shown = texts();
        // The list is passed as the message, so a failure shows every text that was visible.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("48°08'") && t.endsWith("N")));
        assertTrue(shown.contains("33"));
        assertTrue(shown.contains("km/h"));

        // back from the settings with the speed in knots
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_lvw_units_speed", "knots").commit();
        // A new handler's result callback reloads the preferences, as it would when returning from
        // the settings.
        new StatusActivityHandler(activity).onActivityResult(new ActivityResult(0, null));
        // The stored speed of 33 km/h is about 17.8 knots (33 / 1.852), which the page shows as 18
        // once the new unit applies.
        waitFor(() -> texts().contains(app.getString(R.string.mda_muc_knots)) && texts().contains("18"));
    }

    @Test
    public void rtkFixedSolutionShowsTheBestQualityIcon() throws Exception {
        // a receiver in RTK fixed mode: GGA quality 4
        Files.write(new File(app.getCacheDir(), "rtk.nmea").toPath(),
                "$GPGGA,093000.00,4808.2292,N,01134.5294,E,4,10,0.90,519.4,M,47.6,M,,*55\r\n".getBytes());
        // Turning off the default simulation makes the reader replay the named file from the cache
        // directory, which holds a single GGA sentence with quality 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_obj_simu_default", false)
                .putString("pref_obj_simu_myfile_name", "rtk.nmea").commit();
        new StatusActivityHandler(activity).onActivityResult(new ActivityResult(0, null));
        // The view model is read from the tacho fragment, which is still the current page because
        // no tab was switched.
        GpsStatusViewModel model = (GpsStatusViewModel) ((TachoFragment) page()).getViewModel();
        waitFor(() -> "FIXED".equals(model.qualityText.getValue()));
        // This idle lets the icon update that follows the quality text reach the LiveData before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(R.drawable.ic_test_ok), model.qualityIcon.getValue());
    }

    @Test
    public void twelveHourTimeWithoutLocalTimeShowsUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+05:30, so a local hour and even minute would differ from UTC, and any
        // mix-up of zones shows in the text.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_lvw_time_format", "hm12")
                    .putBoolean("pref_obj_time_local", false).commit();
            // The handler applies the 12-hour format with local time switched off.
            new StatusActivityHandler(activity).onActivityResult(new ActivityResult(0, null));
            // the GGA's UTC time, 12-h: at UTC+05:30 a local hour would differ
            waitFor(() -> {
                // The expected text is built from the GGA the model last received, so it keeps
                // matching while the simulated time moves on.
                GGAString gga = AppModelHolder.getAppModel().nmeaModel.getNmeaData().getGga();
                SimpleTime utc = gga != null ? gga.getUtcTime() : null;
                // (hour + 11) % 12 + 1 maps the hours 0 to 23 onto 12, 1 to 11: for example 0
                // gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
                return utc != null && texts().contains(String.format(Locale.US, "%02d:%02d %s", (utc.getHour() + 11) % 12 + 1,
                        utc.getMinute(), utc.getHour() < 12 ? "AM" : "PM"));
            });
        } finally {
            // The default zone is restored in finally because it is JVM-wide and would otherwise
            // leak into later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ggaHistoryTapOpensTheMapLink() throws Exception {
        ((TachoFragment) page()).getTachoBinding().ratingText.performClick();
        // Idling lets the click open the GGA history dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.gga_list);
        // The history must already hold entries from the data received since setUp.
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click starts an activity, and its data URI is the map link.
        Uri map = shadowOf(app).getNextStartedActivity().getData();
        // 48°08' is 48 + 8/60, about 48.13 degrees, so the link's latitude starts with the
        // simulated position.
        assertTrue(map.toString(), map.toString().startsWith("http://maps.google.com/maps?q=loc:48.13"));
        // Choosing an entry also closes the history dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void satellitesListsTheSatellitesInUseFirst() throws Exception {
        // Index 1 of the bottom navigation is the satellites tab.
        showTab(1, SatelliteFragment.class);
        waitFor(() -> texts().contains("GLONASS"));
        View page = page().getView();
        // Measuring and laying out the page at a phone-sized 1080 by 3000 makes its lists create
        // their item views, which collect then reads.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 3000);
        List<String> shown = texts();
        assertTrue(shown.contains("12"));
        // in use first: PRN 24 and 78 (not in use) come last
        assertTrue(shown.indexOf("77") < shown.indexOf("24"));
        assertTrue(shown.indexOf("19") < shown.indexOf("78"));
    }

    @Test
    public void terminalShowsLinesAndTogglesTheFormat() throws Exception {
        // Index 2 is the terminal tab, and its binding gives direct access to the list and
        // buttons.
        NmeaBaseBinding terminal = showTab(2, TerminalFragment.class).getTerminalBinding();
        waitFor(() -> terminal.nmeaList.getAdapter().getCount() > 0);
        // The first line starts with $, as an NMEA sentence does.
        assertTrue(String.valueOf(terminal.nmeaList.getAdapter().getItem(0)).startsWith("$"));
        assertEquals(app.getString(R.string.nmea_format_on), terminal.toggleButton.getText().toString());

        // The toggle switches to raw mode, after which the button's label changes to the raw text.
        terminal.toggleButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.nmea_format_raw), terminal.toggleButton.getText().toString());
        // the lines go on in raw mode
        ListAdapter lines = terminal.nmeaList.getAdapter();
        // The newest line is remembered so the wait below passes only after a further line has
        // arrived in raw mode.
        Object newest = lines.getItem(lines.getCount() - 1);
        waitFor(() -> lines.getItem(lines.getCount() - 1) != newest);
    }

    @Test
    public void logWritesSentencesSharesThenDeletesTheLogs() throws Exception {
        // The log test uses the terminal's reset and help buttons to start and to stop logging.
        NmeaBaseBinding terminal = showTab(2, TerminalFragment.class).getTerminalBinding();
        File log = new File(app.getFilesDir(), "logs/nmea.log");
        // Starting the log disables the reset button until logging stops.
        terminal.resetButton.performClick();
        assertFalse(terminal.resetButton.isEnabled());
        // Waiting for a non-empty file shows that sentences are being written.
        waitFor(() -> log.length() > 0);

        // stop, then the chooser of the logs: delete all
        terminal.helpButton.performClick();
        // Stopping re-enables the reset button and opens the chooser listing the logs.
        assertTrue(terminal.resetButton.isEnabled());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("$GPGGA,"));
        ListView logs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry shows the log's name without its .log extension.
        assertEquals("nmea", logs.getAdapter().getItem(0).toString());
        // share the chosen log through the FileProvider (its static root cache outlives a test in
        // the shared sandbox and may still hold an earlier test's files dir)
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Picking the entry shares that log.
        logs.performItemClick(logs.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Sharing starts a chooser, and the send intent it wraps holds the file's content URI.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI is the provider's authority followed by the logs path and the file name, so it
        // maps to files/logs/nmea.log.
        assertEquals("content://de.eltarix.gpsconnector.fileprovider/logs/nmea.log",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // delete all
        terminal.helpButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The idle lets the neutral button's deletion finish before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.exists());
    }
}
