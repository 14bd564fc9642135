/*
 * Foreground-service base that, on create, makes a silent notification channel on API 26+ and then
 * calls startForeground with the subclass's notification. startForeground runs again on every
 * start command, and on destroy all of the app's notifications are cancelled. Subclasses supply
 * the channel id and name, notification id, notification and service type.
 */
package de.eltarix.lib.base.svc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;

import de.eltarix.lib.tracelog.Logger;

import java.util.Objects;

public abstract class SvcForeground extends SvcBase {
    public SvcForeground() {
    }

    public static void getForegroundChannel$annotations() {
    }

    public static void getNotificationManager$annotations() {
    }

    /**
     * The channel is created first because on API 26+ the foreground notification must name an
     * existing channel.
     */
    private final void setForeground() {
        Logger.INSTANCE.fbd("set fgnd svc");
        this.createForegroundChannel();
        this.setForegroundServiceState();
    }

    private final void setForegroundServiceState() {
        int sdk = Build.VERSION.SDK_INT;
        Notification fgndNotice;
        // The notification's channel id must equal getFgndChannelId. For example, a notification
        // on channel "y" while the service's channel is "x" becomes null and leads to the
        // exception below.
        if (sdk >= Build.VERSION_CODES.O) {
            fgndNotice = this.getFgndNotification();
            // The notification must belong to the foreground channel
            if (!Objects.equals(this.getFgndChannelId(), fgndNotice != null ? fgndNotice.getChannelId() : null)) {
                fgndNotice = null;
            }
        } else {
            fgndNotice = this.getFgndNotification();
        }

        // Thrown outside the try below, so a null or mismatched notification fails onCreate or
        // onStartCommand.
        if (fgndNotice == null) {
            Logger.INSTANCE.fbd("[SvcFgnd] Invalid Foreground-Service Notification");
            throw new RuntimeException("[SvcFgnd] Invalid Foreground-Service Notification");
        }

        try {
            Logger logger = Logger.INSTANCE;
            StringBuilder message = (new StringBuilder()).append("set fgnd svc state: type=");
            int serviceInfoType = this.getServiceInfoType();
            logger.fbd(message.append(serviceInfoType).toString());
            // From API 29 the service type from getServiceInfoType is passed; older versions use
            // the two-argument form.
            if (sdk >= Build.VERSION_CODES.Q) {
                this.startForeground(this.getFgndNoticeId(), fgndNotice, this.getServiceInfoType());
            } else {
                this.startForeground(this.getFgndNoticeId(), fgndNotice);
            }
        } catch (Exception e) {
            // A failing startForeground is only logged, and the service keeps running.
            Logger.INSTANCE.e(e, "[SvcFgnd]");
        }
    }

    public void createForegroundChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel notificationChannel = new NotificationChannel(this.getFgndChannelId(), this.getFgndChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                AudioAttributes audioAttributes = builder.build();
                // A null sound makes the channel silent.
                notificationChannel.setSound(null, audioAttributes);
                NotificationManager notificationManager = this.getNotificationManager();
                // Without a notification manager no channel is created, and nothing later checks
                // that one exists.
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            } catch (Exception ex) {
                Logger.INSTANCE.e(ex, "[FgChannel]");
            }
        }
    }

    public abstract String getFgndChannelId();

    public abstract String getFgndChannelName();

    public abstract int getFgndNoticeId();

    public abstract Notification getFgndNotification();

    /**
     * Returns null below API 26, when there is no notification manager, or when the channel has
     * not been created yet.
     */
    public final NotificationChannel getForegroundChannel() {
        int sdk = Build.VERSION.SDK_INT;
        NotificationChannel fgndChannel = null;
        if (sdk >= Build.VERSION_CODES.O) {
            NotificationManager manager = this.getNotificationManager();
            fgndChannel = manager != null ? manager.getNotificationChannel(this.getFgndChannelId()) : null;
        }

        return fgndChannel;
    }

    public final NotificationManager getNotificationManager() {
        Object service = this.getSystemService("notification");
        return service instanceof NotificationManager ? (NotificationManager)service : null;
    }

    public abstract int getServiceInfoType();

    @Override
    public void onCreate() {
        Logger.INSTANCE.fbd("create fgnd svc");
        super.onCreate();
        // super.onCreate runs first, then the service is put in the foreground.
        this.setForeground();
    }

    @Override
    public void onDestroy() {
        Logger.INSTANCE.fbd("destroy fgnd svc");
        NotificationManager notificationManager = this.getNotificationManager();
        if (notificationManager != null) {
            // Cancels every notification this app has posted, not only the foreground one.
            notificationManager.cancelAll();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.INSTANCE.fbd("start fgnd svc");
        // Repeats startForeground for each start request; the return value is the Service default.
        this.setForegroundServiceState();
        return super.onStartCommand(intent, flags, startId);
    }
}
