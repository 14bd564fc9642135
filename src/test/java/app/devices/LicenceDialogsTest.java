/*
 * Tests the licence dialog opened from a settings page's buy item against a licence service that
 * refuses every request. openLicenceDialog starts the settings, waits until the store has
 * delivered its products, switches to the page and clicks the item; each test then presses one
 * button and checks the alert and the licence state. await polls by idling the main looper between
 * short sleeps, and nextAlertText uses it to detect a dialog newer than the licence dialog. Each
 * test launches its own activity, whose field the assertions read afterwards.
 */
package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import app.billing2.PurchaseUpdateListener;
import app.core.PageId;
import app.core.PrefsViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.lic.Licence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.corelib.LicenceService;

/** The licence dialog of the settings' buy items and its three buttons, against the refusing licence service. */
@RunWith(RobolectricTestRunner.class)
public class LicenceDialogsTest {
    private PrefsActivity activity;

    /** Runs the main looper until done (at most 5 s); also used by the other settings tests. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes with a 25 ms sleep give the 5 s bound; the condition is checked before
        // each idle, so a condition that is already true costs only the final idle.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // This idle also runs after a timeout, and await never fails by itself, so callers must
        // assert the outcome themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the settings, waits for the store's products, clicks the page's buy item; returns the shown dialog. */
    private Dialog openLicenceDialog(PageId page, String buyItem) throws Exception {
        activity = Launcher.startActivity(RuntimeEnvironment.getApplication(), PrefsActivity.class).get();
        // Opening the dialog before the products arrive would leave its prices empty, so this
        // waits for all four.
        await(() -> activity.appState.skus.size() == 4); // three subscriptions and ad_free
        // The pager takes a position, so the order of the PageId constants must match the order of
        // the pages.
        activity.switchToPage(page.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        PrefPageFragment fragment = (PrefPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPagerPrefs);
        fragment.findPreference(buyItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the dialog the click just opened, which the caller then uses as
        // the reference for nextAlertText.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The message of the alert shown after the given dialog, or null if none came. */
    private static String nextAlertText(Dialog previous) throws InterruptedException {
        // This waits until a dialog other than the one passed in becomes the latest, for at most
        // the 5 s of await.
        await(() -> ShadowDialog.getLatestDialog() != previous);
        Dialog alert = ShadowDialog.getLatestDialog();
        // If nothing new appeared, the latest dialog is still the previous one and null is
        // returned; monthlyPurchaseEndsUnpaidAndFeatureStaysLocked relies on this to assert that
        // no alert came.
        return alert == previous ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void demoRequestShowsRefusal() throws Exception {
        Dialog dialog = openLicenceDialog(PageId.BinParser, "pref_obj_binary_inapp");
        // Non-empty monthly and yearly prices show that the product details reached the dialog
        // before the click.
        assertFalse(((TextView) dialog.findViewById(R.id.tv_price_month)).getText().toString().isEmpty());
        assertFalse(((TextView) dialog.findViewById(R.id.tv_price_year)).getText().toString().isEmpty());

        dialog.findViewById(R.id.btn_request_demo).performClick();

        // The refusal text comes from the licence service stub and is shown in a new alert on top
        // of the licence dialog.
        assertEquals(LicenceService.REFUSAL_TEXT, nextAlertText(dialog));
        // After a refusal no licence is marked as requested and demo mode stays off, so the page's
        // progress item must stay hidden.
        assertFalse(activity.appState.unitNames.licenceRequested);
        assertFalse(activity.appState.isDemoMode());
        PrefPageFragment page = (PrefPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPagerPrefs);
        assertFalse(page.findPreference("pref_obj_progress").isVisible());
    }

    @Test
    public void monthlyPurchaseEndsUnpaidAndFeatureStaysLocked() throws Exception {
        Dialog dialog = openLicenceDialog(PageId.ExtraTcpIp, "pref_obj_tcpip_inapp");

        dialog.findViewById(R.id.btn_buy_month).performClick();

        // A null result means no alert appeared within the wait, so the purchase flow closed
        // without any message.
        assertNull(nextAlertText(dialog));
        assertFalse(dialog.isShowing());
        // The billing client's listener being a PurchaseUpdateListener shows that the flow went
        // through the app's own purchase handling.
        assertTrue(activity.listener.billingClient.getPurchasesUpdatedListener() instanceof PurchaseUpdateListener);
        // The flow ended without a purchase, so nothing was activated.
        assertNull(((PrefsViewModel) activity.getTabActivityViewModel()).getRapiIsOngoing().getValue());
        // With no paid purchase, the TCP/IP reader feature stays locked.
        assertFalse(activity.appState.isFullOrSku(Licence.SkuFeature.TcpIpReader));
    }

    @Test
    public void paidPurchaseIsRefusedOnActivation() throws Exception {
        Dialog dialog = openLicenceDialog(PageId.ExtraBlueLE, "pref_obj_btle_inapp");
        dialog.findViewById(R.id.btn_buy_year).performClick();
        // Idling lets the purchase flow for the yearly button start before the purchase result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();

        // The store reports the purchase as paid (test code only).
        BillingClient client = activity.listener.billingClient;
        // The JSON gives the purchase an order id, product, token and purchaseState 0,
        // unacknowledged, which the Purchase class reads as purchased.
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"ble_binary\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}", "");
        // Calling the registered listener directly delivers an OK result the way the store would,
        // so the activation path runs.
        client.getPurchasesUpdatedListener().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));

        // Activation asks the licence service, which refuses, so the refusal alert appears even
        // though the purchase itself was paid.
        assertEquals(LicenceService.REFUSAL_TEXT, nextAlertText(dialog));
        // The refused activation leaves the BLE binary feature locked.
        assertFalse(activity.appState.isFullOrSku(Licence.SkuFeature.BLEBinary));
    }
}
