/*
 * Gives client code one shared handle to the daemon service's binder interface. Creating the
 * manager starts an asynchronous bind, and the ServiceConnection callbacks fill or clear the
 * service field. Every public call first runs ensureConnected, which requests a rebind and throws
 * while that field is null. A successful showFloatWindow also records in app preferences that the
 * float window has been shown. Callers must expect RemoteException on the first calls after
 * start-up or after a disconnect, until the bind completes.
 */
package com.prirovik.freemusic.aidl.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.prirovik.freemusic.FreeMusicApplication;
import com.prirovik.freemusic.aidl.IDaemonServiceInterface;
import com.prirovik.freemusic.aidl.server.service.DaemonService;
import com.prirovik.freemusic.persistence.AppPreferences;

/**
 * DaemonService service manager
 */

public class DaemonServiceManager {

    //=================================================================================================================
    // :: MEMBERS
    //=================================================================================================================

    private static volatile DaemonServiceManager instance;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every public
     * method reads it through ensureConnected.
     */
    private IDaemonServiceInterface service;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder, returning the local stub object when the service
            // lives in this process and a proxy otherwise.
            DaemonServiceManager.this.service = IDaemonServiceInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DaemonServiceManager.this.service = null;
        }
    };

    //=================================================================================================================
    // :: INITIALIZE
    //=================================================================================================================

    public static DaemonServiceManager getInstance() {
        // Double-checked locking: the outer test skips the lock once created, the inner test stops
        // two threads from both constructing. The field is volatile, so no thread sees a
        // half-built manager.
        if (instance == null) {
            synchronized (DaemonServiceManager.class) {
                if (instance == null) {
                    instance = new DaemonServiceManager();
                }
            }
        }

        return instance;
    }

    /**
     * The bind is only requested here; service stays null until the connection callback fires
     * later on the main thread, so a call made straight after construction fails in
     * ensureConnected.
     */
    public DaemonServiceManager() {
        bindService();
    }

    private void bindService() {
        DaemonService.bindToService(connection);
    }

    //=================================================================================================================
    // :: PUBLIC METHODS
    //=================================================================================================================

    public void showFloatWindow(int[] location, int position) throws RemoteException {
        ensureConnected();

        service.showFloatWindow(location, position);
        // The flag is only set after showFloatWindow returned without throwing.
        new AppPreferences(FreeMusicApplication.getAppContext()).getIsShowedFloat().put(true);
    }

    /**
     * Each call while disconnected requests a fresh bind with the same connection object and then
     * throws, so the caller fails this time and a later call can succeed once the bind lands.
     * WatchDog calls this periodically to drive that rebinding.
     */
    public void ensureConnected() throws RemoteException {
        if (service == null) {
            // Rebind service
            bindService();
            throw new RemoteException();
        }
    }

    //=================================================================================================================
    // :: PUBLIC API METHODS
    //=================================================================================================================

    public boolean isFloatWindowShowing() throws RemoteException {
        ensureConnected();
        return service.isFloatWindowShowing();
    }
}
