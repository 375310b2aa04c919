// Stand-in for the system client, another program: it binds the shortcut service, calls its binder
// with the layout that IArcAppShortcutsService.Stub.onTransact reads, and receives the results
// that IArcAppShortcutsReceiver's proxy sends.
package org.chromium.arc.stubs;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import org.chromium.arc.applauncher.AppShortcutItemInfo;
import org.chromium.arc.home.ArcAppShortcutsArcHomeService;
import org.robolectric.Robolectric;

public class ArcSystemClient {
    static final String SERVICE = "org.chromium.arc.applauncher.IArcAppShortcutsService";
    static final String RECEIVER = "org.chromium.arc.applauncher.IArcAppShortcutsReceiver";

    /**
     * The bound service's binder.
     */
    public final IBinder service;

    private List<AppShortcutItemInfo> mResults;

    private final Binder mReceiver = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(RECEIVER);
            mResults = data.createTypedArrayList(AppShortcutItemInfo.CREATOR);
            return true;
        }
    };

    /**
     * Binds the service as the system does for bindService with this intent.
     */
    public ArcSystemClient(Intent intent) {
        service = Robolectric.buildService(ArcAppShortcutsArcHomeService.class, intent)
                .create().get().onBind(intent);
    }

    public List<AppShortcutItemInfo> getAppShortcutGlobalQueryItems(String query, int maxResults)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(query);
        data.writeInt(maxResults);
        data.writeStrongBinder(mReceiver);
        return call(IBinder.FIRST_CALL_TRANSACTION + 0, data);
    }

    public List<AppShortcutItemInfo> getAppShortcutItems(String packageName)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(packageName);
        data.writeStrongBinder(mReceiver);
        return call(IBinder.FIRST_CALL_TRANSACTION + 1, data);
    }

    public void launchAppShortcutItem(String packageName, String shortcutId, int displayId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        data.writeString(packageName);
        data.writeString(shortcutId);
        data.writeInt(displayId);
        call(IBinder.FIRST_CALL_TRANSACTION + 2, data);
    }

    /**
     * Sends data as transaction code, rethrows what the service's reply reports, and returns what
     * the receiver got during the call, or null for nothing.
     */
    public List<AppShortcutItemInfo> call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        mResults = null;
        try {
            service.transact(code, data, reply, 0);
            reply.readException();
            return mResults;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
