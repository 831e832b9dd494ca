package com.norvazo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service when created and hands out its interface once connected, also after onDestroy:
 * RadioPlayer.onDestroy stops the radio on a thread of its own while it unbinds.
 */
public abstract class BaseServiceAccessor<T> {

    private final Context context;
    /**
     * Volatile: written by the connection callbacks, read from other threads.
     */
    private volatile T service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Binding is asynchronous, so getService returns null until this runs.
            service = createServiceStub(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public BaseServiceAccessor(Context context) {
        this.context = context;
        context.bindService(new Intent(context, getServiceClass()), connection, Context.BIND_AUTO_CREATE);
    }

    protected abstract Class<?> getServiceClass();

    protected abstract T createServiceStub(IBinder binder);

    /**
     * Null before the connection and after the service is disconnected; callers must check.
     */
    protected T getService() {
        return service;
    }

    public void onDestroy() {
        // The last interface is kept after unbinding, so getService may still return it.
        context.unbindService(connection);
    }
}
