/*
 * Bound-service base whose onBind always returns the same in-process binder, through which a
 * client gets the service object directly. Three checks report location and external-storage
 * permissions. On API levels below 23 they return true, since permissions are granted at install
 * there; from 23 on they are true only for PERMISSION_GRANTED.
 */
package de.eltarix.lib.base.svc;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import de.eltarix.lib.base.activity.ActivityHelpers;
import de.eltarix.lib.tracelog.Logger;

public class SvcBase extends Service {
    /**
     * Created once in the constructor and handed to every client that binds.
     */
    private final IBinder m_SvcBinder;

    public final boolean hasPermissionAccessCoarse() {
        int permission;
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ActivityHelpers.checkServiceCoarseLocationPermission(this);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                return hasPermission;
            }
        }

        hasPermission = true;
        return hasPermission;
    }

    public final boolean hasPermissionAccessFine() {
        int permission;
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ActivityHelpers.checkServiceFineLocationPermission(this);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                return hasPermission;
            }
        }

        hasPermission = true;
        return hasPermission;
    }

    public final boolean hasWriteExternalPermission() {
        int permission;
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ActivityHelpers.checkServiceWriteStoragePermission(this);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                return hasPermission;
            }
        }

        hasPermission = true;
        return hasPermission;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.INSTANCE.d("intent: " + intent);
        return this.m_SvcBinder;
    }

    public SvcBase() {
        this.m_SvcBinder = (IBinder)(new MyBinder());
    }

    /**
     * Local binder; SvcBinder recognises it by type and reads the service from it, which only
     * works in the service's own process.
     */
    public final class MyBinder extends Binder {
        private final SvcBase boundService;

        public final SvcBase getBoundService() {
            return this.boundService;
        }

        MyBinder() {
            // Captures the enclosing service instance that getBoundService returns.
            this.boundService = SvcBase.this;
        }
    }
}
