/*
 * Holds the one-argument callbacks that terminal-screen LiveData observers call, and mode picks
 * the job. In mode 0, the emitted string is only a signal: the callback drains the raw NMEA lines
 * queued in the shared model into the list adapter and scrolls to the newest one. Any other mode
 * refreshes the terminal's ad banner. When the binding or list is gone, neither mode touches any
 * view.
 */
package app.gnss.ui;

import app.binding.NmeaBaseBinding;

import de.eltarix.gpsconnector.status.views.NmeaListView;
import de.eltarix.lib.base.adapter.StringQueueAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

public final class NmeaLineObserver extends Lambda implements Function1 {
    public final int mode;
    public final TerminalFragment fragment;

    public NmeaLineObserver(TerminalFragment terminalFragment, int mode) {
        // Arity 1 matches Function1, the single emitted value.
        super(1);
        this.mode = mode;
        this.fragment = terminalFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                String it = (String) obj;
                TerminalFragment terminalFragment = this.fragment;
                NmeaBaseBinding terminalBinding = terminalFragment.getTerminalBinding();
                if (terminalBinding != null) {
                    NmeaListView nmeaListView = terminalBinding.nmeaList;
                    if (nmeaListView != null) {
                        // The type check handles a list without a StringQueueAdapter, which is
                        // what happens when createViewAndBinding had no activity to build one.
                        StringQueueAdapter stringQueueAdapter = nmeaListView.getAdapter() instanceof StringQueueAdapter ? (StringQueueAdapter) nmeaListView.getAdapter() : null;
                        if (stringQueueAdapter != null) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            // The adapter grows and the list scrolls only when popRawDataList
                            // returns true, so a call with nothing to append causes no scroll.
                            if (terminalFragment.state.nmeaModel.popRawDataList(arrayList)) {
                                stringQueueAdapter.addList(arrayList);
                                // The target is the last row; with 250 rows it scrolls to position
                                // 249.
                                nmeaListView.smoothScrollToPosition(stringQueueAdapter.getCount() - 1);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                // The emitted number is not used; any emission only triggers the ad refresh.
                Integer num = (Integer) obj;
                TerminalFragment terminalFragment2 = this.fragment;
                terminalFragment2.updateAd(terminalFragment2.getTerminalBinding());
                return Unit.INSTANCE;
        }
    }
}
