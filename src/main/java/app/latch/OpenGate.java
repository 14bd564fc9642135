/*
 * Reusable gate on the object's own monitor: threads block in awaitOpen or awaitOpenInterruptibly
 * until open sets the flag and wakes them all, and close makes later waiters block again. k passes
 * the current flag to a listener, calling its k when kind is 3 and its E for any other kind.
 */
package app.latch;

import com.google.android.gms.internal.ads.wi;
import com.google.android.gms.internal.ads.zi;

public final class OpenGate implements zi {
    public final int kind;
    public boolean opened;

    public OpenGate(int kind) {
        super();
        this.kind = kind;
    }

    public OpenGate(int kind, boolean opened) {
        super();
        this.kind = kind;
        this.opened = opened;
    }

    public OpenGate(owners.Owner owner, boolean opened) {
        super();
        this.kind = 0;
        this.opened = opened;
        // getClass throws NullPointerException for a null owner; the owner is not kept.
        owner.getClass();
    }

    public final synchronized void awaitOpen() {
        try {
            // Looping on the flag covers spurious wakeups, and wait releases the monitor so open
            // can run.
            while(!this.opened) {
                this.wait();
            }
        }
        catch(Throwable thrown) {
            // An interruption ends the wait, and its InterruptedException is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void awaitOpenInterruptibly() {
        boolean interrupted = false;
        while(!this.opened) {
            try {
                this.wait();
            }
            catch(InterruptedException ignored) {
                // Interrupts are noted but don't end the wait; the thread's interrupt status is
                // restored once the gate opens.
                interrupted = true;
            }
        }

        if(interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized void close() {
        this.opened = false;
    }

    public final synchronized boolean open() {
        // Only the call that actually opens the gate gets true and wakes the waiters.
        if(this.opened) {
            return false;
        }

        this.opened = true;
        this.notifyAll();
        return true;
    }

    @Override
    public final void k(Object listener) {
        switch(this.kind) {
            case 3: {
                ((wi)listener).k(this.opened);
                break;
            }
            default: {
                ((wi)listener).E(this.opened);
            }
        }
    }

    // Passes a checked exception (such as an interruption) on without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
