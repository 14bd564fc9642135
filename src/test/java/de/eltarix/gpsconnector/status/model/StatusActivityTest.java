/*
 * Drives the status activity through Robolectric, started via Launcher so that the service it
 * starts is recorded in Launcher.services. Helpers reach into the activity's binding: first is an
 * ActivityBinding holding the toolbar, bottom tabs and navigation rail, second is the drawer
 * layout and third is the drawer's navigation view. The tests cover the tabs and the fragment each
 * one shows, the toolbar subtitle, the foreground notification and its exit action, the drawer and
 * its menu items, and the intents the activity starts.
 */
package de.eltarix.gpsconnector.status.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.binding.ActivityBinding;
import app.gnss.ui.SatelliteFragment;
import app.core.GpsSettings;
import app.gnss.ui.TachoFragment;
import app.gnss.ui.TerminalFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.launch.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StatusActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launcher.startActivity(app, StatusActivity.class).get();
        // Runs the work posted during start-up, so each test sees the activity in its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper and the real clock together in 100 ms steps, so threads that replay data
     * get real time while posted callbacks and delayed messages also run. A span that is not a
     * multiple of 100 rounds up: 250 gives three steps, or 300 ms.
     */
    private void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Looks up the running MainSvc instance that Launcher recorded under its component name.
     */
    private MainSvc service() {
        return (MainSvc) Launcher.services.get(new ComponentName(app, MainSvc.class));
    }

    private BottomNavigationView tabs() {
        return (BottomNavigationView) ((ActivityBinding) activity.binding.first).second;
    }

    private Toolbar toolbar() {
        return (Toolbar) ((ActivityBinding) activity.binding.first).first;
    }

    /**
     * Fires a drawer menu item as if it were tapped, then idles the looper so the handler's work
     * finishes before the test asserts.
     */
    private void drawerItem(int id) {
        ((NavigationView) activity.binding.third).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsThreeTabsAndServiceNotification() {
        Menu menu = tabs().getMenu();
        assertEquals(3, menu.size());
        assertTrue(menu.findItem(R.id.menu_main_status) != null && menu.findItem(R.id.menu_main_map) != null
                && menu.findItem(R.id.menu_main_tacho) != null);
        assertTrue(shownFragment() instanceof TachoFragment);
        GpsSettings unit = activity.appState.unitNames;
        String subtitle = toolbar().getSubtitle().toString();
        // The subtitle must start with the address slot picked by the connection type's ordinal
        // and end with the source description.
        assertTrue(subtitle.startsWith(unit.addrSlots.get(unit.connectionType.ordinal())) && subtitle.endsWith(unit.describeSource()));
        // Before any fix, the notice text is formatted with an em dash. Its first action is exit:
        // a pending intent back to StatusActivity with the exit flag set.
        Notification notice = shadowOf(service()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.fgnd_notice, "\u2014"),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.menu_exit), notice.actions[0].title.toString());
        Intent exit = shadowOf(notice.actions[0].actionIntent).getSavedIntent();
        assertEquals(StatusActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("de.eltarix.gpsconnector.INTENT_EXIT_APP", false));
    }

    @Test
    public void notificationShowsFixQualityOfTheData() throws Exception {
        // The demo file's GGA sentences report a GPS fix; the notice is rebuilt at most once a second.
        idleFor(3000);
        // Reads the current notice from the notification manager under the service's notice id
        // after 3 s of replay. Its text must name the GPS fix and its small icon must be the GPS
        // one.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(service().getFgndNoticeId());
        assertEquals(app.getString(R.string.fgnd_notice, "GPS"), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_gnss_gps, notice.getSmallIcon().getResId());
    }

    @Test
    public void selectingTabShowsItsFragment() {
        // The map tab's id shows the satellite fragment.
        tabs().setSelectedItemId(R.id.menu_main_map);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof SatelliteFragment);
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void wideScreenShowsTabsInTheRail() {
        // At 800 dp width the bottom tabs slot of the binding is null and the rail takes over. Its
        // tacho id shows the terminal fragment, while the fragment shown on start is the tacho
        // fragment.
        assertNull(tabs());
        NavigationRailView rail = (NavigationRailView) ((ActivityBinding) activity.binding.first).third;
        rail.setSelectedItemId(R.id.menu_main_tacho);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof TerminalFragment);
    }

    @Test
    public void navigationIconOpensDrawer() {
        ArrayList<View> icon = new ArrayList<>();
        // Finds the navigation icon view by the toolbar's navigation content description and
        // clicks it.
        toolbar().findViewsWithText(icon, toolbar().getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icon.get(0).performClick();
        // The drawer slides in while it is drawn.
        View root = activity.getWindow().getDecorView();
        // Ten 100 ms looper steps, each followed by a draw into a bitmap the size of the decor
        // view, give the drawer animation a full second of frames.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) activity.binding.second).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aboutShowsVersion() {
        drawerItem(R.id.menu_main_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView version = about.findViewById(R.id.tv_about_version);
        // The version is the format argument of the about_version string, so the dialog text must
        // equal that formatted string exactly.
        assertEquals(app.getString(R.string.about_version, "1.2.8.0"), version.getText().toString());
    }

    @Test
    public void linksOpenTheirUrls() {
        // Each link item starts an ACTION_VIEW intent whose data is the URL from the matching
        // string resource.
        drawerItem(R.id.menu_main_forum);
        Intent forum = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals(Uri.parse(app.getString(R.string.url_forum)), forum.getData());
        drawerItem(R.id.menu_main_website);
        assertEquals(Uri.parse(app.getString(R.string.url_website)), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void settingsOpensPrefsActivity() {
        drawerItem(R.id.menu_main_settings);
        Intent prefs = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PrefsActivity.class.getName(), prefs.getComponent().getClassName());
        // With a default of true, the test fails if the extra is missing, so the drawer's settings
        // item must send it explicitly as false.
        assertFalse(prefs.getBooleanExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", true));
    }

    @Test
    public void gnssDeviceItemOpensInputSettings() {
        toolbar().getMenu().performIdentifierAction(R.id.menu_GnssDevice, 0);
        Intent prefs = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PrefsActivity.class.getName(), prefs.getComponent().getClassName());
        // Here the default is false, so the toolbar's GNSS device item must send the extra
        // explicitly as true.
        assertTrue(prefs.getBooleanExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", false));
    }

    @Test
    public void exitStopsServiceAndFinishes() {
        // Exit must both stop MainSvc and finish the activity.
        drawerItem(R.id.menu_main_exit);
        assertEquals(MainSvc.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
