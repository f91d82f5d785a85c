/*
 * Lets a service be bound within the app's own process. bindTo builds a ServiceConnection that
 * takes the binder returned by onBind, pulls the service instance out of it, casts it to the
 * caller's type and hands it to the callback. The same connection later reports a disconnect,
 * passing the instance it last held. bindTo returns the connection, which is the handle that
 * unbindService takes.
 */
package com.belbemex.core.services;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.belbemex.core.helpers.LogUtil;

public abstract class BoundService extends Service {

    public static <T extends BoundService> ServiceConnection bindTo(Activity activity, Class<T> serviceClass, final ServiceConnectionCallback<T> callback) {
        Intent intent = new Intent(activity, serviceClass);
        ServiceConnection conn = new ServiceConnection() {
            T service;

            @SuppressWarnings("unchecked")
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtil.debug(this, "service connected");
                // The cast to LocalBinder holds only for a binder made by this class's onBind. The
                // unchecked cast to T relies on serviceClass matching the service that was bound.
                BoundService service = ((LocalBinder) iBinder).service;
                this.service = (T) service;
                callback.onConnected(componentName, this.service);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.debug(this, "service disconnected");
                callback.onDisconnected(componentName, service);
            }
        };

        // this call binds service to activity context
        activity.bindService(intent, conn, BIND_AUTO_CREATE);
        return conn;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that only carries a reference to this instance, so callers
        // reach the service object directly rather than through an IPC interface.
        final LocalBinder binder = new LocalBinder();
        binder.service = this;
        return binder;
    }

    public interface ServiceConnectionCallback<T extends BoundService> {
        void onDisconnected(ComponentName componentName, T service);

        void onConnected(ComponentName componentName, T service);
    }

    private static class LocalBinder extends Binder {
        BoundService service;
    }

}
