/*
 * Supplies one measurement flag value chosen by a fixed kind, and also carries two static helpers
 * and an inert log sink. deleteSurroundingText widens a deletion around the cursor in an Editable
 * so that every SymbolSpan it touches is removed whole, with lengths counted in UTF-16 chars or in
 * code points. isMainThread compares the calling thread's Looper with the main one. The LogSink
 * methods keep no state: writes, flushes and closing do nothing, and both getters return null.
 */
package ui;

import android.os.Looper;
import android.text.Editable;
import android.text.Selection;

import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.E3_2;
import com.google.android.gms.internal.measurement.I3_2;
import com.google.android.gms.internal.measurement.K3_2;
import com.google.android.gms.internal.measurement.O2_2;
import com.google.android.gms.internal.measurement.P2_2;
import com.google.android.gms.internal.measurement.T2_2;
import com.google.android.gms.internal.measurement.V2_2;
import com.google.android.gms.internal.measurement.Z2_2;
import com.google.android.gms.internal.measurement.a4_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.h3_2;
import com.google.android.gms.internal.measurement.i4;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.q3;
import com.google.android.gms.internal.measurement.s3_2;
import com.google.android.gms.internal.measurement.s4_2;
import com.google.android.gms.internal.measurement.t4_2;

import input.EditConnection;

import log.LogSink;

import span.SymbolSpan;

import supplier.ValueSupplier;

/** Supplies the measurement flag value selected by kind; also holds text editing helpers and an empty log sink. */

public final class FlagValueProvider implements ValueSupplier, LogSink {

    /**
     * Static slot for a shared instance; nothing in this class writes it, so it stays null until
     * it is assigned from outside.
     */
    public static FlagValueProvider instance;

    /**
     * Selects the branch taken by get(); because the field is final, one object always reads from
     * the same source.
     */
    public final int kind;

    public FlagValueProvider(int val) {
        kind = val;
    }

    // Deletes text around the cursor; SymbolSpans touched by the range are deleted as a whole.
    public static boolean deleteSurroundingText(EditConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // Becomes true only when at least one SymbolSpan overlaps the computed range and text is
        // removed, so a range with only plain text returns false and leaves the text unchanged.
        boolean deleted = false;
        // A null editable or a negative length ends the call at once with false.
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // Works only on a collapsed cursor: an Editable without a selection reports -1, and a
            // selected range also falls through to false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                if (inCodePoints) {
                    int remainingBefore = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    findStart: {
                        if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                            // Walks backward one count per ordinary char; a low surrogate sets
                            // pendingSurrogate, and the next char back must be its high surrogate,
                            // so the pair costs one count. Example: for text a, high, low, b with
                            // the cursor at 3 and beforeLength 2, the scan sees low at 2, high at
                            // 1 (count 1) and 'a' at 0 (count 0), so the start is 0.
                            scanStart: while (true) {
                                int pendingSurrogate = 0;
                                while (true) {
                                    if (remainingBefore == 0) {
                                        break findStart;
                                    }
                                    // Running past index 0 with counts left clamps the start to 0,
                                    // unless the scan stops between the two halves of a pair.
                                    if (--selectionStart < 0) {
                                        if (pendingSurrogate != 0) {
                                            break scanStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break scanStart;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(charAt)) {
                                        break scanStart;
                                    }
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        // Reached when the surrogates are malformed or the cursor lies outside the
                        // text; -1 cancels the deletion.
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(afterLength, 0);
                    // end begins at the text length, so reaching the end with counts left clamps
                    // the range there; when the count runs out, end takes the scanned position
                    // instead.
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            scanEnd: while (true) {
                                int pendingSurrogate = 0;
                                // Mirrors the backward scan: a high surrogate advances and sets
                                // pendingSurrogate, and the next char must be its low surrogate.
                                // For text high, low, x with the cursor at 0 and afterLength 1,
                                // both halves are consumed for one count, so end is 2.
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    if (selectionEnd >= end) {
                                        if (pendingSurrogate != 0) {
                                            break scanEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingSurrogate != 0) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break scanEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break scanEnd;
                                    }
                                    selectionEnd++;
                                    pendingSurrogate = 1;
                                }
                            }
                        }
                        end = -1;
                    }
                    // Malformed surrogate data cancels the whole deletion and returns false.
                    if (selectionStart == -1 || end == -1) {
                        return deleted;
                    }
                } else {
                    // Char mode clamps to the text: a cursor at 5 with beforeLength 10 gives a
                    // start of 0, and an afterLength that runs past the text stops at length().
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // With a null or empty span array, the text is left untouched and false is
                // returned.
                SymbolSpan[] spans = editable.getSpans(selectionStart, end, SymbolSpan.class);
                if (spans != null && spans.length > 0) {
                    for (SymbolSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // The range grows to its union with each span, so a symbol is never cut: a
                        // range of 4..5 and a span of 2..6 delete 2..6.
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    // Clamping keeps the widened bounds between 0 and length() before the delete.
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // The connection is used only here, around the single delete; it is never
                    // touched when no span is found.
                    inputConnection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    inputConnection.endBatchEdit();
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * True only on the thread whose Looper is the main looper; a thread without a Looper gets null
     * from myLooper() and returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Each case first calls get() on one class's r field, then returns a() of a static field, cast
     * to that field's type. Kinds 9, 15, 21 and 22 narrow a Long to int, which drops the high 32
     * bits of larger values. Kind 23 gives a String; 4, 24, 26, 27, 28 and the default give a
     * Long; the others give a Boolean. Any kind outside 4..28, including 0..3, takes the default
     * branch.
     */
    @Override
    public Object get() {
        switch (kind) {
            case 4:
                T2_2.r.get();
                return (Long) V2_2.a.a();
            case 5:
                f3_2.r.get();
                return (Boolean) h3_2.a.a();
            case 6:
                a4_2.r.get();
                return (Boolean) c4_2.d.a();
            case 7:
                a4_2.r.get();
                return (Boolean) c4_2.i.a();
            case 8:
                a4_2.r.get();
                return (Boolean) c4_2.g.a();
            case 9:
                T2_2.r.get();
                return (int) ((Long) V2_2.Q.a()).longValue();
            case 10:
                g4_2.r.get();
                return (Boolean) i4.a.a();
            case 11:
                g4_2.r.get();
                return (Boolean) i4.b.a();
            case 12:
                k3_2.r.get();
                return (Boolean) m3_2.a.a();
            case 13:
                I3_2.r.get();
                return (Boolean) K3_2.a.a();
            case 14:
                q3.r.get();
                return (Boolean) s3_2.b.a();
            case 15:
                T2_2.r.get();
                return (int) ((Long) V2_2.U.a()).longValue();
            case 16:
                e3_2.r.get();
                return (Boolean) g3_2.a.a();
            case 17:
                C3_2.r.get();
                return (Boolean) E3_2.a.a();
            case 18:
                O2_2.r.get();
                return (Boolean) P2_2.a.a();
            case 19:
                a4_2.r.get();
                return (Boolean) c4_2.f.a();
            case 20:
                s4_2.r.get();
                return (Boolean) t4_2.a.a();
            case 21:
                T2_2.r.get();
                return (int) ((Long) V2_2.W.a()).longValue();
            case 22:
                T2_2.r.get();
                return (int) ((Long) V2_2.Y.a()).longValue();
            case 23:
                T2_2.r.get();
                return (String) V2_2.c0.a();
            case 24:
                T2_2.r.get();
                return (Long) V2_2.N.a();
            case 25:
                Z2_2.r.get();
                return (Boolean) b3_2.b.a();
            case 26:
                T2_2.r.get();
                return (Long) V2_2.P.a();
            case 27:
                T2_2.r.get();
                return (Long) V2_2.h.a();
            case 28:
                T2_2.r.get();
                return (Long) V2_2.w.a();
            default:
                T2_2.r.get();
                return (Long) V2_2.C.a();
        }
    }

    /**
     * Logging calls are accepted and ignored, and nothing is buffered or written.
     */
    @Override
    public void flushLog()
    {}

    /**
     * Callers must handle null here and from getLogData.
     */
    @Override
    public String getLogName()
    {return null;}

    @Override
    public void closeLogFile()
    {
        return;
    }

    @Override
    public void writeLog(long index, String str)
    {}

    @Override
    public byte[] getLogData()
    {return null;}

}
