/*
 * Runs when the user acts in the log-file dialog on the terminal screen, taking a row index and a
 * flag as its two arguments. A true flag deletes every file ending in ".log" under the log
 * directory held in the fragment's shared state. Otherwise, a non-negative index shares the
 * matching log file through a send chooser. The index points into logNames, which holds the same
 * base names in the same order as the dialog rows, so that list must not change while the dialog
 * is open. A failure in either branch is logged, and the callback returns Unit.
 */
package app.gnss.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import de.eltarix.lib.tracelog.Logger;

import kotlin.Unit;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.ArrayList;

public final class LogActionHandler extends Lambda implements Function2 {
    public final TerminalFragment fragment;
    public final FragmentActivity activity;
    /**
     * Log base names without their ".log" extension, in the order the dialog shows them; the index
     * argument selects from this list.
     */
    public final ArrayList logNames;

    public LogActionHandler(TerminalFragment terminalFragment, ArrayList logNames, FragmentActivity activity) {
        // Arity 2 tells the Kotlin runtime that this lambda takes two arguments, matching
        // Function2.
        super(2);
        this.fragment = terminalFragment;
        this.logNames = logNames;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int index = ((Number) obj).intValue();
        // Comparing with TRUE makes a null or false flag fall through to the share branch instead
        // of deleting.
        boolean deleteAll = Intrinsics.areEqual((Boolean) obj2, Boolean.TRUE);
        TerminalFragment terminalFragment = this.fragment;
        if (deleteAll) {
            try {
                File file = new File(terminalFragment.state.licenceLogPath);
                FileWalkDirection walkDirection = FileWalkDirection.TOP_DOWN;
                // A top-down walk is recursive, so matching files in subfolders are deleted too;
                // folders and other files are left alone.
                FileTreeWalk fileTreeWalk = kotlin.io.FilesKt.walk(file, walkDirection);
                java.util.Iterator<File> fileIterator = fileTreeWalk.iterator();
                while (fileIterator.hasNext()) {
                    File logFile = fileIterator.next();
                    if (logFile.isFile()) {
                        String name = logFile.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        if (name.endsWith(".log")) {
                            // The boolean result of delete is ignored, so a file that cannot be
                            // removed stays and nothing is logged.
                            logFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.INSTANCE.ex(e);
            }
        } else if (index >= 0) {
            // The path is rebuilt as directory plus name plus ".log"; the name "nmea" gives
            // "nmea.log" in the log directory.
            File file2 = new File(terminalFragment.state.licenceLogPath, ((String) this.logNames.get(index)) + ".log");
            FragmentActivity fragmentActivity = this.activity;
            File file3 = new File(file2.getAbsolutePath());
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                String string = terminalFragment.getString(app.gnss.R.string.msg_share);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared in the manifest; if it does not, getUriForFile throws and the catch
                // below logs it.
                Uri uri = FileProvider.getUriForFile(fragmentActivity, fragmentActivity.getPackageName() + ".fileprovider", file3);
                // The wildcard type lets any app that accepts a stream appear in the chooser.
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("android.intent.extra.SUBJECT", terminalFragment.getString(app.gnss.R.string.app_name) + " - " + string);
                terminalFragment.startActivity(Intent.createChooser(intent, string));
            } catch (Exception e) {
                Logger.INSTANCE.ex(e);
            }
        }
        return Unit.INSTANCE;
    }
}
