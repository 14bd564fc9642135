/*
 * Keeps seven constraint controllers built on shared battery, storage and network trackers and
 * coordinates them under one lock. replaceAll hands every controller a new set of work specs,
 * isConstrained asks them whether a given work spec is held back, notifyListener passes changed
 * ids to the listener, and reset empties each controller's id list.
 */
package app.work.constraints;

import de.eltarix.lib.tracelog.Logger;

import controllers.ConstraintController;
import controllers.NetworkMeteredConstraint;
import controllers.NetworkRoamingConstraint;
import controllers.TrackedConstraint;

import constrainttrackers.BatteryChargingTracker;
import constrainttrackers.BatteryNotLowTracker;
import constrainttrackers.NetworkTracker;
import constrainttrackers.StorageNotLowTracker;
import constrainttrackers.Trackers;

import taskexecutor.TaskExecutor;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public final class WorkConstraintsTracker {
    public static final String TAG;
    public final ConstraintListener listener;
    public final Object lock;
    public final ConstraintController[] trackers;

    static {
        TAG = Logger.tagFor("WorkConstraintsTracker");
    }

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, ConstraintListener listener) {
        // Only the application context reaches the trackers, not the caller's possibly
        // shorter-lived context.
        context = context.getApplicationContext();
        this.listener = listener;
        // Controllers in order: battery charging, battery not low, storage not low, two network
        // entries built with 2 and 3, network roaming and network metered; each entry calls
        // Trackers.getInstance with the same context and executor.
        trackers = new ConstraintController[]{(new TrackedConstraint((BatteryChargingTracker) Trackers.getInstance(context, taskExecutor).batteryChargingTracker, 0)), (new TrackedConstraint((BatteryNotLowTracker) Trackers.getInstance(context, taskExecutor).batteryNotLowTracker, 1)), (new TrackedConstraint((StorageNotLowTracker) Trackers.getInstance(context, taskExecutor).storageNotLowTracker, 4)), (new TrackedConstraint((NetworkTracker) Trackers.getInstance(context, taskExecutor).networkTracker, 2)), (new TrackedConstraint((NetworkTracker) Trackers.getInstance(context, taskExecutor).networkTracker, 3)), (new NetworkRoamingConstraint((NetworkTracker) Trackers.getInstance(context, taskExecutor).networkTracker)), (new NetworkMeteredConstraint((NetworkTracker) Trackers.getInstance(context, taskExecutor).networkTracker))};
        // Guards every public method, so controller updates and reads don't interleave.
        lock = new Object();
    }

    // Returns false as soon as an active constraint holds the given work spec, true otherwise.
    public final boolean isConstrained(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController controller : trackers) {
                Object value = controller.value;
                // A controller counts only with a non-null value, a true result from b and the id
                // in its list; the first such controller ends the scan.
                if (value != null && controller.b(value) && controller.workSpecIds.contains(workSpecId)) {
                    Logger.get().a(TAG, "Work " + workSpecId + " constrained by " + controller.getClass().getSimpleName());
                    return false;
                }
            }

            return true;
        }
    }

    public final void notifyListener(ArrayList workSpecIds) {
        synchronized (lock) {
            // A null listener makes this a no-op.
            if (listener != null) {
                listener.onConstraintsChanged(workSpecIds);
            }
        }
    }

    public final void replaceAll(Collection workSpecs) {
        synchronized (lock) {
            ConstraintController[] controllers = trackers;
            int index;
            for (index = 0; index < controllers.length; ++index) {
                ConstraintController controller = controllers[index];
                // Three passes: first each controller with d set has it cleared and d called with
                // null, then every controller gets the new specs through c, then d is set to this
                // tracker and called with it; so c runs while no controller has d set.
                if (controller.d != null) {
                    controller.d = null;
                    controller.d(null, controller.value);
                }
            }

            for (index = 0; index < controllers.length; ++index) {
                controllers[index].c(workSpecs);
            }

            for (index = 0; index < controllers.length; ++index) {
                ConstraintController controller = controllers[index];
                if (controller.d != this) {
                    controller.d = this;
                    controller.d(this, controller.value);
                }
            }
        }
    }

    public final void reset() {
        synchronized (lock) {
            ConstraintController[] controllers = trackers;
            int count = controllers.length;
            int index;
            for (index = 0; index < count; ++index) {
                ConstraintController controller = controllers[index];
                ArrayList workSpecIds = controller.workSpecIds;
                // Controllers with empty lists are skipped, so controller.c.b is called only for
                // those that had ids to clear.
                if (!workSpecIds.isEmpty()) {
                    workSpecIds.clear();
                    controller.c.b(controller);
                }
            }
        }
    }
}
