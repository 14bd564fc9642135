/*
 * Routes a selected menu item to its action. The instance's kind picks the handler, and for the
 * one handled kind the item id chooses between showing an about dialog, opening a web page,
 * launching settings, showing the consent privacy form or exiting. Every handled item of that kind
 * ends by closing the navigation drawer. The boolean result tells the menu system whether the
 * selection was consumed.
 */
package app.util;

import adsconsent.ConsentRequest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.binding.ActivityBinding;
import app.gps.LicenceModel;
import app.menu.NavigationItemHandler;

import com.google.android.ump.UserMessagingPlatform;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

/**
 * Shared callback class; {@link #kind} selects the role an instance plays and {@link #target}
 * holds the object it works on. Kind 2: the drawer items of the status screen, target is the
 * drawer's NavigationItemHandler. The library-internal roles are in DispatcherInternals.
 */
public class Dispatcher {
    /**
     * Fixed at construction; onMenuItemSelected switches on it and returns false for every value
     * except 2.
     */
    public final int kind;
    /**
     * Not final and not type-checked; for kind 2 it is cast to NavigationItemHandler, and a null
     * value makes the selection count as unhandled.
     */
    public Object target;

    public Dispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * For kind 2 with a non-null target, every id, including unknown ones, closes the drawer and
     * returns true. The one exception is the about branch when a required view is missing, which
     * throws instead.
     */
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        boolean handled = true;
        switch (this.kind) {
            case 2:
                {
                    NavigationItemHandler listener = (NavigationItemHandler) this.target;
                    if (listener != null) {
                        NavigationItemHandler drawerListener = listener;
                        // The handler's owner must be a StatusActivity, and its extra must hold
                        // the binding whose second view is the drawer; either cast throws
                        // ClassCastException otherwise.
                        StatusActivity activity = (StatusActivity) drawerListener.owner;
                        ActivityBinding binding = drawerListener.extra;
                        int itemId = item.getItemId();
                        // The labelled block lets the about branch break out once the dialog is
                        // shown, which skips the throw below and falls through to closing the
                        // drawer.
                        handleItem: {
                            if (itemId == R.id.menu_main_about) {
                                // About dialog
                                View view = activity.getLayoutInflater().inflate(R.layout.dialog_about, null, false);
                                // missingId always holds the id of the view about to be looked up,
                                // so the exception names the first absent one; if
                                // tv_about_licence_src is missing, missingId already equals its id
                                // when that lookup returns null.
                                int missingId = R.id.tv_about_licence;
                                TextView aboutAppLicence = (AppCompatTextView) view.findViewById(R.id.tv_about_licence);
                                if (aboutAppLicence != null) {
                                    missingId = R.id.tv_about_licence_src;
                                    TextView aboutAppLicenceSrc = (AppCompatTextView) view.findViewById(R.id.tv_about_licence_src);
                                    if (aboutAppLicenceSrc != null) {
                                        missingId = R.id.tv_about_version;
                                        TextView aboutAppVersion = (AppCompatTextView) view.findViewById(R.id.tv_about_version);
                                        if (aboutAppVersion != null) {
                                            // The inflated root is expected to be a LinearLayout
                                            // and becomes the dialog's whole content.
                                            LinearLayout root = (LinearLayout) view;
                                            String licenceSrcHtml = "<a href='" + activity.getString(R.string.about_licence_src_url) + "'>"
                                                    + activity.getString(R.string.about_licence_src) + "</a>";
                                            // Without LinkMovementMethod the anchor would render
                                            // as a link but not respond to taps.
                                            aboutAppLicenceSrc.setMovementMethod(LinkMovementMethod.getInstance());
                                            int sdkInt = Build.VERSION.SDK_INT;
                                            // API 24 and later take the FROM_HTML_MODE_LEGACY
                                            // flag; older releases only have the single-argument
                                            // fromHtml.
                                            aboutAppLicenceSrc.setText(sdkInt >= Build.VERSION_CODES.N ? Html.fromHtml(licenceSrcHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(licenceSrcHtml));
                                            String licenceHtml = "<a href='" + activity.getString(R.string.about_licence_url) + "'>"
                                                    + activity.getString(R.string.about_licence) + "</a>";
                                            aboutAppLicence.setMovementMethod(LinkMovementMethod.getInstance());
                                            aboutAppLicence.setText(sdkInt >= Build.VERSION_CODES.N ? Html.fromHtml(licenceHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(licenceHtml));
                                            // The version shown is a fixed literal formatted into
                                            // the about_version string, not read from the
                                            // installed package.
                                            String version = activity.getString(R.string.about_version, "1.2.8.0");
                                            aboutAppVersion.setText(version);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
                                            builder.setView(root);
                                            builder.create().show();
                                            break handleItem;
                                        }
                                    }
                                }
                                // Reached only when one of the three lookups returned null; the
                                // resource name makes the message identify the view.
                                String resourceName = view.getResources().getResourceName(missingId);
                                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                            }
                            if (itemId == R.id.menu_main_forum) {
                                // startActivity throws if no app can handle the VIEW intent; the
                                // exception is logged and the drawer still closes.
                                try {
                                    activity.startActivity(new Intent("android.intent.action.VIEW",
                                            Uri.parse(activity.getString(R.string.url_forum))));
                                } catch (Exception ex) {
                                    Logger.INSTANCE.ex(ex);
                                }
                            } else if (itemId == R.id.menu_main_website) {
                                try {
                                    activity.startActivity(new Intent("android.intent.action.VIEW",
                                            Uri.parse(activity.getString(R.string.url_website))));
                                } catch (Exception ex) {
                                    Logger.INSTANCE.ex(ex);
                                }
                            } else if (itemId == R.id.menu_main_settings) {
                                // Launched through the activity's result launcher so the settings
                                // screen's result is delivered back to the status screen.
                                Intent intent = new Intent(activity, PrefsActivity.class);
                                intent.putExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", false);
                                activity.activityResultLauncher.launch(intent);
                            } else if (itemId == R.id.nav_options) {
                                // Shows the privacy options form of the consent SDK
                                LicenceModel licenceModel = activity.appState;
                                ConsentRequest adsController = licenceModel.adsManager;
                                // The form is requested only when both the consent request and its
                                // form are non-null; otherwise this item does nothing beyond
                                // closing the drawer.
                                if (adsController != null && adsController.form != null) {
                                    UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                                        // Errors from showing the form are only logged, never
                                        // shown to the user.
                                        if (formError != null) {
                                            Logger.INSTANCE.e("[AdsMgr] privacy options: " + formError.getMessage());
                                        }
                                    });
                                }
                            } else if (itemId == R.id.menu_main_exit) {
                                // The service is stopped before the activity finishes.
                                activity.stopAppService();
                                // RESULT_OK is set before finishing so any caller receives it;
                                // finishAndRemoveTask also drops the task from the recents list.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finishAndRemoveTask();
                            } else {
                                // Unrecognised ids are logged but still reported as handled and
                                // still close the drawer.
                                Logger.INSTANCE.d("Unknown id: %d", item.getItemId());
                            }
                        }
                        // binding.second must be the DrawerLayout; it closes toward the start edge
                        // with animation after any item of this kind.
                        DrawerLayout drawerLayout = (DrawerLayout) binding.second;
                        drawerLayout.closeDrawer(GravityCompat.START, true);
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            // Any other kind reports the item as not handled, leaving it to other listeners.
            default:
                return false;
        }
    }

}
