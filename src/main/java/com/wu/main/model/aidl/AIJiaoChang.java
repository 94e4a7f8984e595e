/*
 * Defines a Binder interface with a single call, toQA, that carries one file URL string from one
 * process to another. A caller turns an IBinder into this interface with Stub.asInterface. Proxy
 * writes the interface token and the string into a Parcel and sends transaction TRANSACTION_toQA.
 * The service side's Stub.onTransact checks the token, reads the string in the same order and runs
 * its own toQA.
 */
package com.wu.main.model.aidl;

import android.os.IBinder;

public interface AIJiaoChang extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements AIJiaoChang {
        private static final String DESCRIPTOR = "com.wu.main.model.aidl.AIJiaoChang";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // callers in the same process get the object itself and skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.wu.main.model.aidl.AIJiaoChang interface,
         * generating a proxy if needed.
         */
        public static AIJiaoChang asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process; otherwise every
            // call must go through Proxy and the transact mechanism.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AIJiaoChang))) {
                return ((AIJiaoChang) iin);
            }
            return new AIJiaoChang.Stub.Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_toQA: {
                    // Throws if the token written by writeInterfaceToken in Proxy.toQA does not
                    // match DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String fileUrl;
                    fileUrl = data.readString();
                    this.toQA(fileUrl);
                    // Tells the proxy's readException that the call completed without a remote
                    // exception.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AIJiaoChang {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void toQA(java.lang.String fileUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileUrl);
                    // Flags 0 make this a two-way call, so it waits until the service's toQA has
                    // returned.
                    mRemote.transact(Stub.TRANSACTION_toQA, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_toQA = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void toQA(java.lang.String fileUrl) throws android.os.RemoteException;
}
