/*
 * ServiceConnection that binds one BaseActivity to an SvcBase service at a time, holding the
 * activity weakly and the service strongly once connected. bind starts the request, and
 * onServiceConnected stores the service and passes it to the activity if it implements
 * IfcServiceActivity. unbind tells the activity, unbinds and clears both fields;
 * onServiceDisconnected clears them without telling the activity. isBackground is only stored and
 * reported.
 */
package de.eltarix.lib.base.svc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import de.eltarix.lib.base.activity.BaseActivity;
import de.eltarix.lib.base.activity.IfcServiceActivity;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

public class SvcBinder implements ServiceConnection {
    /**
     * Weak so the binding does not keep the activity alive; set in bind and cleared on failure,
     * disconnect or unbind.
     */
    private WeakReference<BaseActivity> m_SvcActivity;
    /**
     * Set only in onServiceConnected, when the binder is an SvcBase.MyBinder, or through
     * setBoundSvc.
     */
    private SvcBase boundSvc;
    private final boolean isBackground;

    public SvcBinder(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public final boolean bind(BaseActivity svcActivity, Intent svcIntent) {
        // Either field being set means a binding is already connected or pending, so a second bind
        // returns false.
        if (this.boundSvc == null && this.m_SvcActivity == null) {
            try {
                Logger.INSTANCE.v("bind service to activity: " + svcActivity);
                this.m_SvcActivity = new WeakReference<>(svcActivity);
                int bindFlags;
                // From API 34 the flags gain one more bit on top of the older set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    bindFlags = Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_ALLOW_ACTIVITY_STARTS;
                } else {
                    bindFlags = Context.BIND_ADJUST_WITH_ACTIVITY;
                }

                // True only means the request was accepted; the service arrives later in
                // onServiceConnected, so boundSvc is still null here.
                boolean bound = svcActivity.bindService(svcIntent, (ServiceConnection)this, bindFlags);
                // Cleared so that a later bind can try again.
                if (!bound) {
                    this.m_SvcActivity = null;
                }
                return bound;
            } catch (Exception e) {
                Logger.INSTANCE.ex(e);
                this.m_SvcActivity = null;
                return false;
            }
        } else {
            return false;
        }
    }

    public final SvcBase getBoundSvc() {
        return this.boundSvc;
    }

    public final boolean isBackground() {
        return this.isBackground;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger logger = Logger.INSTANCE;
        logger.d("service connected: " + name.toShortString());
        // Any other binder type is ignored and leaves boundSvc null.
        if (service instanceof SvcBase.MyBinder) {
            this.boundSvc = ((SvcBase.MyBinder)service).getBoundService();
            BaseActivity activity;
            WeakReference<BaseActivity> activityRef = this.m_SvcActivity;
            if (activityRef != null) {
                activity = activityRef.get();
            } else {
                activity = null;
            }

            // If the activity was collected before the connection arrived, the service is still
            // kept but no callback is made.
            if (activity == null) {
                logger.e("Service activity is null");
            } else if (activity instanceof IfcServiceActivity) {
                ((IfcServiceActivity)activity).onSvcConnected(((SvcBase.MyBinder)service).getBoundService());
            } else {
                logger.e("Activity doesn't implement IfcServiceActivity");
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger logger = Logger.INSTANCE;
        logger.d("service disconnected: " + name.toShortString());
        WeakReference<BaseActivity> activityRef = this.m_SvcActivity;
        if (activityRef != null) {
            activityRef.clear();
        }

        // Clearing both fields lets bind run again; the activity gets no onSvcDisconnected here.
        this.m_SvcActivity = null;
        this.boundSvc = null;
    }

    public final void setBoundSvc(SvcBase boundSvc) {
        this.boundSvc = boundSvc;
    }

    public final void unbind() {
        boolean isBound = this.boundSvc != null;
        Logger logger = Logger.INSTANCE;
        StringBuilder message = (new StringBuilder()).append("unbind service: bound=");
        logger.d(message.append(isBound).toString());
        SvcBase service = this.boundSvc;
        // Runs when a service is connected, or when a bind is pending and only the activity
        // reference is set.
        if (service != null || this.m_SvcActivity != null) {
            try {
                WeakReference<BaseActivity> activityRef = this.m_SvcActivity;
                Context context = activityRef != null ? (Context)activityRef.get() : null;
                // If the activity is gone, nothing is unbound and the state is kept.
                if (context == null) {
                    logger.e("Activity was cleared while Service-Binder is alive");
                } else {
                    logger.v("unbind service from " + context);
                    if (context instanceof IfcServiceActivity) {
                        // A pending bind with no service yet gets unbindService but no
                        // onSvcDisconnected.
                        if (service != null) {
                            ((IfcServiceActivity)context).onSvcDisconnected(service);
                        }
                    } else {
                        logger.e("Activity doesn't implement IfcServiceActivity");
                    }
                    // Runs even when the activity does not implement IfcServiceActivity.
                    context.unbindService((ServiceConnection)this);
                    activityRef = this.m_SvcActivity;
                    if (activityRef != null) {
                        activityRef.clear();
                    }

                    this.m_SvcActivity = null;
                    this.boundSvc = null;
                }
            } catch (Exception e) {
                // If unbinding throws, the fields below are skipped and stay set.
                Logger.INSTANCE.ex(e);
            }
        }

    }
}
