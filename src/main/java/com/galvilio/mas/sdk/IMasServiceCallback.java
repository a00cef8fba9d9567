package com.galvilio.mas.sdk;

/**
 * Callback MasService uses to report its state and its connectivity to a client. The client
 * implements Stub, and the service calls through Proxy.
 */
public interface IMasServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMasServiceCallback {
        /**
         * Must be the same string on the service and client side, or enforceInterface rejects
         * every call.
         */
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galvilio.mas.sdk.IMasServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IMasServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null callback, for instance when a client registers null.
            if ((obj == null)) {
                return null;
            }
            // Within one process this returns the client's own Stub, so the service calls it
            // directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IMasServiceCallback))) {
                return ((IMasServiceCallback)iin);
            }

            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes depend on declaration order, so new methods go at the end.
         */
        final static int TRANSACTION_masServiceStateUpdated = android.os.IBinder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_masConnectivityStateUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_masServiceStateUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    MasServiceState _arg0;
                    // Reads the 1/0 presence flag that the Proxy writes before the state body.
                    if ((0 != data.readInt())) {
                        _arg0 = MasServiceState.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.masServiceStateUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_masConnectivityStateUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    MasServiceConnectivityState _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MasServiceConnectivityState.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.masConnectivityStateUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder, which rejects them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMasServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @SuppressWarnings("unused")
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void masServiceStateUpdated(MasServiceState serviceState)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((serviceState != null)) {
                        _data.writeInt(1);
                        serviceState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A synchronous call, so a slow client blocks the service thread; a dead
                    // client throws RemoteException.
                    mRemote.transact(TRANSACTION_masServiceStateUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null states are sent as a lone 0 flag and reach the client as null.
                    if ((connectivityState != null)) {
                        _data.writeInt(1);
                        connectivityState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_masConnectivityStateUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void masServiceStateUpdated(MasServiceState serviceState) throws android.os.RemoteException;
    void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) throws android.os.RemoteException;
}
