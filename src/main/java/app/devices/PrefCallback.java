/*
 * Routes the simulation preference events to SimuPrefsFragment, using an integer kind fixed at
 * construction. The change callback treats kind 0 as the default-source switch and any other kind
 * as the my-file switch. The click callback opens a system chooser for any openable file. The
 * result callback takes the picked Uri and, if the pick succeeded, the Uri is non-null and a
 * PrefsActivity is attached, starts pickSimuFile in a coroutine in the fragment's lifecycle scope.
 */
package app.devices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.tracelog.Logger;
import kotlinx.coroutines.BuildersKt;

import java.io.Serializable;
import java.util.Objects;

/**
 * Callbacks of the simulation preferences: source switches, the file picker click
 * and the picked file result, selected by kind.
 */
public final class PrefCallback implements PreferenceChangeAction, PreferenceClickAction, ActivityResultCallback<ActivityResult> {
    /**
     * Only the change callback reads this: 0 selects the default source and any other value
     * selects the my-file source; the click and result callbacks behave the same for every kind.
     */
    public final int kind;
    public final SimuPrefsFragment fragment;

    public PrefCallback(SimuPrefsFragment simuPrefsFragment, int i10) {
        this.kind = i10;
        this.fragment = simuPrefsFragment;
    }

    @Override
    public final void a(Preference preference, Serializable serializable) {
        switch (this.kind) {
            case 0:
                SimuPrefsFragment simuPrefsFragment = this.fragment;
                // Only Boolean.FALSE switches the source off; true, null or a non-Boolean value
                // counts as active, so a new value of true gives updateSourceState(true,
                // NmeaDefault).
                simuPrefsFragment.updateSourceState(!Objects.equals(serializable instanceof Boolean ? (Boolean) serializable : null, Boolean.FALSE), NmeaSource.NmeaDefault);
                return;
            default:
                SimuPrefsFragment simuPrefsFragment2 = this.fragment;
                simuPrefsFragment2.updateSourceState(!Objects.equals(serializable instanceof Boolean ? (Boolean) serializable : null, Boolean.FALSE), NmeaSource.NmeaMyFile);
                return;
        }
    }

    @Override
    public final void e(Preference preference) {
        SimuPrefsFragment fragment = this.fragment;
        Intent action = new Intent().setType("*/*").addCategory("android.intent.category.OPENABLE").setAction("android.intent.action.GET_CONTENT");
        Intent createChooser = Intent.createChooser(action, fragment.getString(R.string.prf_file_simu_choose_file_title));
        // The launcher was registered in the fragment constructor, so the result arrives in
        // onActivityResult of the instance registered there, not in this one.
        fragment.filePickerLauncher.launch(createChooser);
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        SimuPrefsFragment fragment = this.fragment;
        // A cancelled pick is ignored.
        if (Activity.RESULT_OK == activityResult.getResultCode()) {
            Logger logger = Logger.INSTANCE;
            Intent intent = activityResult.getData();
            Object data = intent != null ? intent.getData() : null;
            // The Uri, or the text "null", is logged before any check, so a result with no data
            // still leaves a trace.
            logger.d("[FilePicker] data=" + String.valueOf(data == null ? "null" : data));
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    PrefsActivity prefsActivity = fragment.getPrefsActivity();
                    // Without a PrefsActivity host the picked file is dropped without a message.
                    if (prefsActivity != null) {
                        // The lifecycle scope cancels the copy if the fragment is destroyed before
                        // pickSimuFile completes.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                (scope, completion) -> SimuFilePickCoroutineKt.pickSimuFile(fragment, prefsActivity, uri, completion));
                    }
                }
            }
        }
    }
}
