// Stand-in for the maker's native core library (CoreLib-6.3.1): its line assembler, in plain Java.
package stubs.corelib.nmea;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins incoming bytes or text to lines: split at LF, CR dropped, other control and non-ASCII
 * characters dropped, lines longer than 1 KiB discarded.
 */
final class LineAssembler {
    private static final int MAX_LINE = 1024;
    private final StringBuilder line = new StringBuilder();
    private boolean overflow;

    synchronized List<String> append(byte[] data, int len) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < len && i < data.length; i++) add((char) (data[i] & 0xFF), lines);
        return lines;
    }

    synchronized List<String> append(String text) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) add(text.charAt(i), lines);
        return lines;
    }

    synchronized void reset() {
        line.setLength(0);
        overflow = false;
    }

    private void add(char c, List<String> lines) {
        if (c == '\n') {
            if (!overflow && line.length() > 0) lines.add(line.toString());
            line.setLength(0);
            overflow = false;
        } else if (c >= 0x20 && c < 0x7F) {
            if (line.length() >= MAX_LINE) overflow = true;
            else line.append(c);
        }
    }
}
