// Stand-in for the maker's native core library (CoreLib-6.3.1): its in-process IPC hub, in plain Java.
package stubs.corelib.nmea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server and clients of one process meet by port number ("localhost" only); no sockets.
 */
final class NmeaHub {
    private static final Map<Short, List<ClientCore>> CLIENTS = new HashMap<>();

    private NmeaHub() { }

    static synchronized void attach(short port, ClientCore client) {
        CLIENTS.computeIfAbsent(port, p -> new ArrayList<>()).add(client);
    }

    static synchronized void detach(short port, ClientCore client) {
        List<ClientCore> list = CLIENTS.get(port);
        if (list != null) list.remove(client);
    }

    static synchronized void clear() {
        CLIENTS.clear();
    }

    /** The clients attached to a port, as a copy. */
    static synchronized List<ClientCore> clients(short port) {
        List<ClientCore> list = CLIENTS.get(port);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
