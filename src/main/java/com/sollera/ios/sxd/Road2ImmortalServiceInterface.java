/*
 * Defines a binder contract with one call, setTime, that carries a long. Stub is the receiving
 * side: a service subclasses it, and onTransact turns transaction 1 back into a setTime call.
 * asInterface returns the local object for callers in the same process, or otherwise a Proxy that
 * packs the call into a Parcel and transacts it to the remote binder. Both sides must write and
 * read the same sequence: the interface token, then the long.
 */
package com.sollera.ios.sxd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Road2ImmortalServiceInterface extends IInterface {
    void setTime(long time) throws RemoteException;

    public static abstract class Stub extends Binder implements Road2ImmortalServiceInterface {
        /**
         * Identifies the interface on both sides; it is used by attachInterface,
         * queryLocalInterface, the interface token and INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.sollera.ios.sxd.Road2ImmortalServiceInterface";
        static final int TRANSACTION_setTime = 1;

        public Stub() {
            // Registering itself lets queryLocalInterface return this object, so callers in the
            // same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static Road2ImmortalServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local result means the binder lives in this process, so its methods are
            // called directly without a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof Road2ImmortalServiceInterface)) {
                return (Road2ImmortalServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The interface token must match the descriptor, or enforceInterface throws.
                case TRANSACTION_setTime:
                    data.enforceInterface(DESCRIPTOR);
                    setTime(data.readLong());
                    // Writing the no-exception marker lets the Proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                // Answers descriptor queries sent by the binder framework.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Road2ImmortalServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void setTime(long aTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(aTime);
                    // Flags 0 make the call synchronous, so it blocks until onTransact on the
                    // remote side has written the reply.
                    this.mRemote.transact(Stub.TRANSACTION_setTime, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both pooled Parcels go back to the pool even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
