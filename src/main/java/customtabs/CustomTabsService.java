/*
 * Client side of a binder interface. Stub.asInterface turns an IBinder into a CustomTabsService:
 * it returns the local object when the binder is in this process and a Proxy otherwise. Each Proxy
 * call writes the interface token and its argument into a parcel and sends it with transact under
 * a fixed code. It then rethrows any exception recorded in the reply and reads an int as the
 * boolean result. Both parcels are recycled in finally, even when transact or readException
 * throws.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Client-side binder interface of the Custom Tabs service.
public interface CustomTabsService extends IInterface {

    abstract class Stub extends Binder implements CustomTabsService {

        public static CustomTabsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Non-null only when the binder is a local object registered under this descriptor; it
            // is cast only if it really implements this interface.
            IInterface localInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            return (localInterface == null || !(localInterface instanceof CustomTabsService)) ? new Proxy(iBinder) : (CustomTabsService) localInterface;
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Code 2 and the order of written values must match what the service side
                    // reads, or the call reaches the wrong method or misreads its data.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                IBinder callbackBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    // A null callback writes a null binder, which the receiving side reads back as
                    // null.
                    data.writeStrongBinder(callbackBinder);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

}
