/*
 * Runs one of three completion callbacks, picked by kind, each taking a Throwable cause, or null,
 * as its single argument. Kind 1 passes the cause to the owner, then closes the channel held by
 * the target, runs its close handler once, and hands each element still queued, together with the
 * cause, to X.o_2.q. Kind 2 completes the future listener of the owner's holder from the cause or,
 * without one, from the target job's final state. Any other kind removes the target callback from
 * the owner's handler.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;

import g2.J0_2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import s4.O_2;
import s4.m0_2;

/**
 * Kinds 1 to 3 of BleCallbackLambda: kotlinx.coroutines channel, future and handler internals that
 * nothing in the app constructs; kept out of the build.
 */
public final class BleCallbackLambdaInternals extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Cast per kind: an A4.g_2 for kind 1, a u.h holder for kind 2 and a t4.c_2 for any other
     * kind.
     */
    public final Object owner;
    /**
     * A Q0.h holding the channel for kind 1, the s4.z_2 job for kind 2 and the J0_2 callback to
     * remove for any other kind; kind 2 reads it only when the cause is null.
     */
    public final Object target;
    public final int kind;

    /**
     * super(1) gives the lambda an arity of one, matching the single invoke parameter.
     */
    public BleCallbackLambdaInternals(Object owner, int kind, Object target){
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object gra) {
        switch(this.kind){
            case 1:
                // region Close the queue and hand the pending elements to the undelivered handler

                {
                    // The owner is called first, so if it throws, the channel is neither closed
                    // nor drained.
                    Throwable cause = (Throwable) gra;
                    ((A4.g_2) this.owner).invoke(cause);
                    Q0.h holder = (Q0.h) this.target;
                    u4.a_2 channel = (u4.a_2) holder.t;

                    // Store the close cause, if none was set yet
                    X0.a_2 noCloseCause = u4.c_2.r;
                    boolean closedNow;
                    while (true) {
                        AtomicReferenceFieldUpdater causeUpdater = u4.a_2.j;
                        if (causeUpdater.compareAndSet(channel, noCloseCause, cause)) {
                            closedNow = true;
                            break;
                        }
                        if (causeUpdater.get(channel) != noCloseCause) {
                            closedNow = false;
                            break;
                        }
                    }

                    // Mark the channel as closed in the upper bits of the send counter
                    AtomicLongFieldUpdater statusUpdater;
                    long current;
                    long counter;
                    int newStatus;
                    // The top bits of the send counter hold the status and the low 60 bits the
                    // count: status 0 becomes 2, status 1 becomes 3, and any other status leaves
                    // the word untouched. For example, a word of 5 (status 0, count 5) becomes (2
                    // << 60) + 5; the loop retries whenever another thread changed the word
                    // between the read and the swap.
                    do {
                        statusUpdater = u4.a_2.c;
                        current = statusUpdater.get(channel);
                        int status = (int) (current >> 60);
                        if (status != 0) {
                            if (status != 1) {
                                break;
                            }
                            counter = current & 0xfffffffffffffffL;
                            newStatus = 3;
                        } else {
                            counter = current & 0xfffffffffffffffL;
                            newStatus = 2;
                        }
                    } while (!statusUpdater.compareAndSet(channel, current, ((long) newStatus << 60) + counter));
                    channel.c();

                    // Run the close handler once
                    if (closedNow) {
                        // The handler slot is swapped for marker p when empty or q when set, so
                        // this call claims a registered handler and invokes it once with the
                        // stored close cause; if the slot changes during the swap, the outer loop
                        // reads it again.
                        handlerLoop:
                        while (true) {
                            AtomicReferenceFieldUpdater handlerUpdater = u4.a_2.k;
                            Object handler = handlerUpdater.get(channel);
                            X0.a_2 marker = handler == null ? u4.c_2.p : u4.c_2.q;
                            do {
                                if (handlerUpdater.compareAndSet(channel, handler, marker)) {
                                    if (handler == null) {
                                        break handlerLoop;
                                    }
                                    ((kotlin.jvm.functions.Function1) handler).invoke((Throwable) u4.a_2.j.get(channel));
                                    break handlerLoop;
                                }
                            } while (handlerUpdater.get(channel) == handler);
                        }
                    }

                    // Drain the remaining elements
                    X3.j_2 delivered;
                    X3.j_2 unit;
                    // Each pass takes at most one element; a non-null result goes with the cause
                    // to X.o_2.q and the loop runs again, while a null result or a u4.e_2 ends the
                    // loop.
                    do {
                        u4.a_2 queue = (u4.a_2) holder.t;
                        AtomicLongFieldUpdater receiversUpdater = u4.a_2.d;
                        long receivers = receiversUpdater.get(queue);
                        long senders = u4.a_2.c.get(queue);
                        boolean isClosed = queue.i(senders, true);
                        delivered = null;
                        Object result;
                        if (isClosed) {
                            Throwable closeCause = (Throwable) u4.a_2.j.get(queue);
                            result = new u4.d_2(closeCause);
                        } else {
                            result = u4.f_2.a;
                            // Cells are read only while the receive counter is below the send
                            // count with its status bits masked off; otherwise the result stays
                            // u4.f_2.a.
                            if (receivers < (senders & 0xfffffffffffffffL)) {
                                X0.a_2 waiter = u4.c_2.k;
                                u4.g_2 segment = (u4.g_2) u4.a_2.h.get(queue);
                                while (true) {
                                    if (queue.i(u4.a_2.c.get(queue), true)) {
                                        Throwable closeCause = (Throwable) u4.a_2.j.get(queue);
                                        result = new u4.d_2(closeCause);
                                        break;
                                    }
                                    // Each attempt claims the next cell index: with a segment size
                                    // of 32, say, index 70 lies in segment 2 at cell 6. A segment
                                    // other than the cached one is looked up through queue.e, and
                                    // a null lookup retries with a fresh index.
                                    long cellIndex = receiversUpdater.getAndIncrement(queue);
                                    long segmentSize = u4.c_2.b;
                                    long segmentId = cellIndex / segmentSize;
                                    int cellInSegment = (int) (cellIndex % segmentSize);
                                    u4.g_2 currentSegment;
                                    if (segment.s != segmentId) {
                                        currentSegment = queue.e(segmentId, segment);
                                        if (currentSegment == null) {
                                            continue;
                                        }
                                    } else {
                                        currentSegment = segment;
                                    }
                                    Object element = queue.o(currentSegment, cellInSegment, cellIndex, waiter);
                                    // At the m marker, the waiter, when it is an m0_2, is attached
                                    // to the cell, and the scan stops with the result left at
                                    // u4.f_2.a.
                                    if (element == u4.c_2.m) {
                                        m0_2 suspended;
                                        if ((Object) waiter instanceof m0_2) {
                                            suspended = (m0_2) (Object) waiter;
                                        } else {
                                            suspended = null;
                                        }
                                        if (suspended != null) {
                                            suspended.a(currentSegment, cellInSegment);
                                        }
                                        queue.q(cellIndex);
                                        currentSegment.h();
                                        break;
                                    }
                                    // At the o marker the scan moves on to the next index, and the
                                    // n marker throws instead of being delivered.
                                    if (element != u4.c_2.o) {
                                        if (element == u4.c_2.n) {
                                            throw new IllegalStateException("unexpected");
                                        }
                                        currentSegment.a();
                                        result = element;
                                        break;
                                    }
                                    if (cellIndex < queue.g()) {
                                        currentSegment.a();
                                    }
                                    segment = currentSegment;
                                }
                            }
                        }
                        if (result instanceof u4.e_2) {
                            result = null;
                        }
                        unit = kotlin.Unit.INSTANCE;
                        if (result != null) {
                            X.o_2.q.invoke(result, cause);
                            delivered = unit;
                        }
                    } while (delivered != null);
                    return unit;
                }
                // endregion Close the queue and hand the pending elements to the undelivered handler

            case 2:
                // region Complete the future with the job's result
                {
                    Throwable cause = (Throwable) gra;
                    u.h holder = (u.h) this.owner;
                    try {
                        // A CancellationException cancels the listener's future with interruption,
                        // and any other cause fails it through l; in every branch holder.d is set
                        // first, and holder's a, b and c are cleared only when the future accepts
                        // the outcome.
                        if (cause != null) {
                            if (cause instanceof CancellationException) {
                                holder.d = true;

                                u.j_2 listener = holder.b;
                                if (listener != null) {
                                    if (listener.r.cancel(true)) {
                                        holder.a = null;
                                        holder.b = null;
                                        holder.c = null;
                                    }
                                }
                            } else {
                                holder.d = true;

                                u.j_2 listener = holder.b;
                                if (listener != null) {
                                    if (listener.r.l(cause)) {
                                        holder.a = null;
                                        holder.b = null;
                                        holder.c = null;
                                    }
                                }
                            }
                        } else {
                            // Without a cause the job's state decides: an O_2 state means
                            // unfinished and throws, an o_2 state rethrows its stored failure, and
                            // any other state is unwrapped by s4.w_2.o into the value passed to k.
                            s4.z_2 internal = (s4.z_2) this.target;
                            Object state = internal.y();
                            if (state instanceof O_2) {
                                throw new IllegalStateException("This job has not completed yet");
                            }

                            if (state instanceof s4.o_2) {
                                Throwable failure = ((s4.o_2) state).a;
                                throw failure;
                            }

                            Object normal = s4.w_2.o(state);
                            holder.d = true;

                            u.j_2 listener = holder.b;
                            if (listener != null) {
                                if (listener.r.k(normal)) {
                                    holder.a = null;
                                    holder.b = null;
                                    holder.c = null;
                                }
                            }
                        }

                        return kotlin.Unit.INSTANCE;

                    } catch (Throwable thrown) {
                        // Everything thrown in the try block, including the two throws above,
                        // leaves through BleCallbackLambda.sneakyThrow.
                        throw BleCallbackLambda.sneakyThrow(thrown);
                    }
                }
                // endregion Complete the future with the job's result

            default:
                // region Remove the pending handler callback
                {
                    // The cause is unused; the target is removed from the handler's queue however
                    // the job ended.
                    Throwable u_ele = (Throwable) gra;
                    t4.c_2 handlerContext = (t4.c_2) this.owner;
                    handlerContext.s.removeCallbacks((J0_2) this.target);
                }
                return kotlin.Unit.INSTANCE;
                // endregion Remove the pending handler callback
        }
    }
}
