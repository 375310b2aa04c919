/*
 * Receives shortcut-service calls over Binder. onTransact reads each call's arguments from the
 * Parcel in a fixed order and dispatches to three abstract methods that a subclass implements. The
 * constructor attaches the stub under DESCRIPTOR, so same-process callers get the object itself
 * through queryLocalInterface. Shortcut lists are not written into the reply; they are pushed to
 * the IArcAppShortcutsReceiver that the caller passes in.
 */
package org.chromium.arc.applauncher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArcAppShortcutsService extends IInterface {
    abstract class Stub extends Binder implements IArcAppShortcutsService {
        static final String DESCRIPTOR = "org.chromium.arc.applauncher.IArcAppShortcutsService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry an interface token to check; INTERFACE_TRANSACTION lies
            // outside this range and has none.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GET_APP_SHORTCUT_GLOBAL_QUERY_ITEMS: {
                    String query = data.readString();
                    int maxResults = data.readInt();
                    // A null strong binder gives a null receiver, because asInterface returns null
                    // for null.
                    IArcAppShortcutsReceiver receiver = IArcAppShortcutsReceiver.Stub.asInterface(data.readStrongBinder());
                    // Throws if bytes remain after the expected fields, so a caller whose argument
                    // layout differs is rejected before the implementation runs.
                    data.enforceNoDataAvail();
                    getAppShortcutGlobalQueryItems(query, maxResults, receiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_GET_APP_SHORTCUT_ITEMS: {
                    String packageName = data.readString();
                    IArcAppShortcutsReceiver receiver = IArcAppShortcutsReceiver.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    getAppShortcutItems(packageName, receiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_LAUNCH_APP_SHORTCUT_ITEM: {
                    String packageName = data.readString();
                    String shortcutId = data.readString();
                    int displayId = data.readInt();
                    data.enforceNoDataAvail();
                    launchAppShortcutItem(packageName, shortcutId, displayId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Clients must use the same code numbers; for example, launching a shortcut is
         * FIRST_CALL_TRANSACTION + 2.
         */
        static final int TRANSACTION_GET_APP_SHORTCUT_GLOBAL_QUERY_ITEMS = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_GET_APP_SHORTCUT_ITEMS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_LAUNCH_APP_SHORTCUT_ITEM = IBinder.FIRST_CALL_TRANSACTION + 2;
    }

    void getAppShortcutGlobalQueryItems(String query, int maxResults,
            IArcAppShortcutsReceiver receiver) throws RemoteException;

    void getAppShortcutItems(String packageName, IArcAppShortcutsReceiver receiver)
            throws RemoteException;

    void launchAppShortcutItem(String packageName, String shortcutId, int displayId)
            throws RemoteException;
}
