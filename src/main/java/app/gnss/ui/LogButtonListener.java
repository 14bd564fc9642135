/*
 * Handles clicks on the two terminal buttons, and mode decides which action runs. Mode 0 starts
 * NMEA data logging into "nmea.log" in the service's log directory if logging is not already on,
 * then refreshes the log button. Any other mode stops a running log and gathers the base names of
 * all ".log" files below the fragment's log directory. If any exist, it opens a dialog where
 * picking a row or pressing the neutral button goes to a single LogActionHandler. Both paths reach
 * the NMEA server through the main service in the shared LicenceModel and leave logging untouched
 * when there is no service.
 */
package app.gnss.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing2.ChoiceClickListener;
import app.billing2.DialogActionListener;
import app.binding.NmeaBaseBinding;
import app.gps.LicenceModel;
import app.retry.AlertDialogBuilder;


import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.tracelog.Logger;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;

public final class LogButtonListener implements View.OnClickListener {
    /**
     * 0 runs the start-logging branch, and every other value runs the stop-and-share branch;
     * TerminalFragment passes 0 for the reset button and 1 for the help button.
     */
    public final int mode;
    public final TerminalFragment fragment;

    public LogButtonListener(TerminalFragment terminalFragment, int mode) {
        this.mode = mode;
        this.fragment = terminalFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TerminalFragment terminalFragment = this.fragment;
                Intrinsics.checkNotNullParameter(terminalFragment, "this$0");
                MainSvc mainService = terminalFragment.state.getMainService();
                // With no main service, this branch neither starts logging nor refreshes the
                // button.
                if (mainService != null) {
                    IpcNMEAServer ipcNMEAServer = mainService.nmeaServer;
                    // The server is a late-initialised property, so reading it before it is
                    // assigned throws instead of giving null.
                    if (ipcNMEAServer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("m_NmeaServer");
                        throw null;
                    }
                    // If logging is already on, the click is ignored, so a running log is never
                    // restarted from here.
                    if (!ipcNMEAServer.isNmeaDataLogOn()) {
                        String absolutePath = new File(mainService.appState.licenceLogPath, "nmea.log").getAbsolutePath();
                        IpcNMEAServer ipcNMEAServer2 = mainService.nmeaServer;
                        if (ipcNMEAServer2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("m_NmeaServer");
                            throw null;
                        }
                        Intrinsics.checkNotNull(absolutePath);
                        ipcNMEAServer2.startNmeaDataLog(absolutePath, true);
                        // The refresh shows the "on" colour and disables the button, because
                        // updateLogButton disables it while a log runs.
                        NmeaBaseBinding terminalBinding = terminalFragment.getTerminalBinding();
                        if (terminalBinding != null) {
                            terminalFragment.updateLogButton(terminalBinding);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                TerminalFragment terminalFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(terminalFragment2, "this$0");
                LicenceModel licenceModel = terminalFragment2.state;
                MainSvc mainService2 = licenceModel.getMainService();
                if (mainService2 != null) {
                    IpcNMEAServer ipcNMEAServer3 = mainService2.nmeaServer;
                    if (ipcNMEAServer3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("m_NmeaServer");
                        throw null;
                    }
                    // With no active log, the click goes straight on to listing the files.
                    if (ipcNMEAServer3.isNmeaDataLogOn()) {
                        IpcNMEAServer ipcNMEAServer4 = mainService2.nmeaServer;
                        if (ipcNMEAServer4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("m_NmeaServer");
                            throw null;
                        }
                        ipcNMEAServer4.stopNmeaDataLog();
                    }
                }
                // This list goes both into the dialog items and into LogActionHandler, so the row
                // index the dialog reports picks the same name in the handler.
                ArrayList arrayList = new ArrayList();
                try {
                    File file = new File(licenceModel.licenceLogPath);
                    FileWalkDirection walkDirection = FileWalkDirection.TOP_DOWN;
                    FileTreeWalk fileTreeWalk = kotlin.io.FilesKt.walk(file, walkDirection);
                    java.util.Iterator<File> fileIterator = fileTreeWalk.iterator();
                    while (fileIterator.hasNext()) {
                        File logFile = fileIterator.next();
                        if (logFile.isFile()) {
                            String name = logFile.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            if (name.endsWith(".log")) {
                                // Offer the log name without its extension
                                String baseName = logFile.getName();
                                Intrinsics.checkNotNullExpressionValue(baseName, "getName(...)");
                                // The search starts at the last character, so it finds the final
                                // dot: "nmea.log" gives "nmea", and "a.b.log" gives "a.b".
                                int lastDot = baseName.lastIndexOf(".", StringsKt.getLastIndex(baseName));
                                if (lastDot != -1) {
                                    baseName = baseName.substring(0, lastDot);
                                }
                                arrayList.add(baseName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure part-way through the walk keeps the names gathered so far, and the
                    // dialog can still open with them.
                    Logger.INSTANCE.ex(e);
                }
                FragmentActivity activity = terminalFragment2.getActivity();
                // With no activity or no log files, no dialog appears, but the button is still
                // refreshed below.
                if (activity != null && !arrayList.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, terminalFragment2.getString(app.gnss.R.string.msg_share), app.gnss.R.drawable.share);
                    String string2 = terminalFragment2.getString(app.gnss.R.string.msg_sel_nmea_log_file);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    CharSequence[] items = (CharSequence[]) arrayList.toArray(new CharSequence[0]);
                    LogActionHandler logActionHandler = new LogActionHandler(terminalFragment2, arrayList, activity);
                    Intrinsics.checkNotNullParameter(items, "items");
                    // The builder comes from AlertDialogBuilder, which was set up with the share
                    // title and icon.
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = alertDialogBuilder.createBuilder(activity, null);
                    DialogActionListener dialogActionListener = new DialogActionListener(logActionHandler);
                    // The neutral button is labelled with the log-selection message, and its click
                    // goes to the same handler through DialogActionListener.
                    dialogBuilder.setNeutralButton(string2, dialogActionListener);
                    // -1 starts with no row selected; the item listener gets the items and the
                    // handler, so a tapped row reaches LogActionHandler.
                    dialogBuilder.setSingleChoiceItems(items, -1, new ChoiceClickListener(items, logActionHandler, 1));
                    dialogBuilder.show();
                }
                // The refresh after stopping brings back the "off" colour and enables the start
                // button again.
                NmeaBaseBinding terminalBinding2 = terminalFragment2.getTerminalBinding();
                if (terminalBinding2 != null) {
                    terminalFragment2.updateLogButton(terminalBinding2);
                    return;
                }
                return;
        }
    }
}
