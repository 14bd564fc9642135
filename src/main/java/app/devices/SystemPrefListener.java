/*
 * Handles two system page events for its SystemPrefFragment: turning on the boot start switch
 * checks the overlay permission, and tapping the trace-share item shares the log file through a
 * chooser. Both actions need the fragment to be inside a PrefsActivity and do nothing otherwise.
 */
package app.devices;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.actions.DialogCallback;
import app.gps.LicenceModel;
import app.retry.AlertDialogBuilder;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.tracelog.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SystemPrefListener
   implements PreferenceClickAction, PreferenceChangeAction
{
//region Fields

   public final SystemPrefFragment owner;

//endregion

//region Constructor

   public SystemPrefListener(SystemPrefFragment owner)
   {
      this.owner = owner;
   }

//endregion

//region Preference events

   @Override
   public void a(Preference preference, Serializable value)
   {
      PrefPageFragment frag = this.owner;

      Objects.requireNonNull(frag);
      Objects.requireNonNull(preference);
      // Any value other than Boolean.FALSE passes this test. A non-Boolean or null value becomes
      // null through the cast and also passes, so only switching off skips the check.
      if(!Intrinsics.areEqual(value instanceof Boolean ? (Boolean)value : null, Boolean.FALSE)) {
         PrefsActivity prefsActivity = frag.getPrefsActivity();

         // Check if 'Draw over other apps' is granted - from Android 6+
         if(prefsActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only a missing permission shows a message, with a DialogCallback built from the
            // activity and kind 1. The switch change itself is not blocked here.
            if(!Settings.canDrawOverlays(prefsActivity)) {
               String msg = prefsActivity.getString(R.string.msg_overlay_permission);
               Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");

               String btnText = prefsActivity.getString(android.R.string.ok);
               Intrinsics.checkNotNullExpressionValue(btnText, "getString(...)");
               AlertDialogBuilder dlgBuilder = new AlertDialogBuilder(prefsActivity, null, 0);
               dlgBuilder.showMessage(msg,
                                      btnText,
                                      new DialogCallback(prefsActivity, 1));
            }
         }
      }
   }

   @Override
   public void e(Preference preference)
   {
      SystemPrefFragment frag = this.owner;

      Objects.requireNonNull(frag);

      FragmentActivity actvty = frag.getActivity();
      PrefsActivity tmpRes5 = null;
      if(actvty instanceof PrefsActivity) {
         tmpRes5 = (PrefsActivity)actvty;
      }
      PrefsActivity prefsActivity = tmpRes5;
      if(prefsActivity != null) {
         LicenceModel lm = prefsActivity.appState;
         try {
            Logger logger = Logger.INSTANCE;
            // Whether logging is open is recorded first, so the log can be reopened after the
            // share.
            boolean isLogOpened = logger.isLogOpened();
            lm.getClass();
            File filesDir = lm.filesDir;
            // An unset files directory throws here, and the catch below only logs it, so no share
            // happens.
            if(filesDir == null) {
               Intrinsics.throwUninitializedPropertyAccessException("m_FilesDir");
               throw null;
            }
            File logFile = new File(filesDir, "gps-connector.log");
            // When the log file does not exist yet, the model's openLogFile is called first; the
            // logger's log is then closed before the file is shared.
            if(!logFile.isFile()) {
               lm.openLogFile();
            }
            logger.closeLogFile();

            // The authority is the package name plus ".fileprovider"; for example, package a.b
            // gives a.b.fileprovider.
            Uri uri = FileProvider.getUriForFile(prefsActivity, prefsActivity.getPackageName() + ".fileprovider", logFile);
            String title = prefsActivity.getString(R.string.trace_share_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("*/*");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            // The subject joins the app name and the share title with " - ".
            shareIntent.putExtra("android.intent.extra.SUBJECT", prefsActivity.getString(R.string.app_name) + " - " + title);
            prefsActivity.startActivity(Intent.createChooser(shareIntent, title));
            // The log is reopened only if it was open before; otherwise it stays closed after
            // sharing.
            if(isLogOpened) {
               lm.openLogFile();
            }
         }
         catch(Exception ex) {
            Logger.INSTANCE.ex(ex);
         }
      }
   }

//endregion
}
