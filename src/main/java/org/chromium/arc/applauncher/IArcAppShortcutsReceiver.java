/*
 * Defines a Binder callback that delivers a list of AppShortcutItemInfo results to another
 * process. asInterface hands back the local object when the binder lives in the same process;
 * otherwise it wraps the binder in Proxy. Proxy.onReceiveResults writes the interface token and
 * then the typed list into a pooled Parcel, and sends them as a one-way transaction.
 */
package org.chromium.arc.applauncher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IArcAppShortcutsReceiver extends IInterface {
    abstract class Stub extends Binder implements IArcAppShortcutsReceiver {
        static final String DESCRIPTOR = "org.chromium.arc.applauncher.IArcAppShortcutsReceiver";

        public static IArcAppShortcutsReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface is non-null only for a binder attached in this process under the
            // same descriptor, and then calls skip parceling entirely.
            if (iin != null && iin instanceof IArcAppShortcutsReceiver) {
                return (IArcAppShortcutsReceiver) iin;
            }
            return new Stub.Proxy(binder);
        }

        private static class Proxy implements IArcAppShortcutsReceiver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceiveResults(List<AppShortcutItemInfo> results)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(results);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // nothing comes back to read, not even a remote exception.
                    mRemote.transact(Stub.TRANSACTION_ON_RECEIVE_RESULTS, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_ON_RECEIVE_RESULTS = IBinder.FIRST_CALL_TRANSACTION + 0;
    }

    void onReceiveResults(List<AppShortcutItemInfo> results) throws RemoteException;
}
