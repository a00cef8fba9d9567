package com.galvilio.mas.sdk;

/**
 * Binder interface of MasService: its state, its MAS servers, its configuration and its quality
 * interface. Both peers must agree on the descriptor, the transaction codes and the parcel layout.
 */
public interface IMasService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMasService {
        /**
         * Both peers must use this exact string, since every transaction checks it through
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galvilio.mas.sdk.IMasService interface,
         * generating a proxy if needed.
         */
        public static IMasService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the local Stub, and calls then skip parceling
            // entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IMasService))) {
                return ((IMasService)iin);
            }

            // A binder from another process, or one with a different descriptor, is wrapped in a
            // Proxy.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * These codes follow declaration order and must match on both sides; append new methods at
         * the end instead of reordering.
         */
        final static int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        final static int TRANSACTION_getMasServiceState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        final static int TRANSACTION_getMasServiceConnectivityState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        final static int TRANSACTION_getWifiMasServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        final static int TRANSACTION_getMobileMasServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        final static int TRANSACTION_setMasServiceConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        final static int TRANSACTION_setMasMobileBehaviour = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        final static int TRANSACTION_wakeUpMasService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        final static int TRANSACTION_getQualityInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers descriptor queries from the platform without enforcing the interface
                // token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback: {
                    // Throws SecurityException when the caller's interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller arrives as a null callback.
                    IMasServiceCallback _arg0 = IMasServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unregistering is handed the binder's interface again, so the implementation
                    // must match callbacks by their binder.
                    IMasServiceCallback _arg0 = IMasServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMasServiceState: {
                    data.enforceInterface(DESCRIPTOR);
                    MasServiceState _result = this.getMasServiceState();
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a state follows; null is sent as 0
                    // with no body.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getMasServiceConnectivityState: {
                    data.enforceInterface(DESCRIPTOR);
                    MasServiceConnectivityState _result = this.getMasServiceConnectivityState();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getWifiMasServer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getWifiMasServer();
                    reply.writeNoException();
                    // A null string is written as null, and readString on the Proxy side returns
                    // it as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getMobileMasServer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getMobileMasServer();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setMasServiceConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array sent by writeByteArray comes back here as null.
                    byte[] _arg0 = data.createByteArray();
                    this.setMasServiceConfig(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMasMobileBehaviour: {
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.mas.sdk.config.MasMobileBehaviour _arg0;
                    // Reads the same 1/0 presence flag that Proxy.setMasMobileBehaviour writes.
                    if ((0 != data.readInt())) {
                        _arg0 = com.galvilio.mas.sdk.config.MasMobileBehaviour.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setMasMobileBehaviour(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_wakeUpMasService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.wakeUpMasService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getQualityInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    IMasServiceQuality _result = this.getQualityInterface();
                    reply.writeNoException();
                    // A null quality interface is sent as a null binder, and the Proxy turns it
                    // back into null.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                default:
                    // Unknown codes are left to Binder, which rejects them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMasService {
            /**
             * The remote binder; every call blocks on transact until the service replies, because
             * flags are 0.
             */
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
            public void registerCallback(IMasServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // A synchronous call; a dead service surfaces as RemoteException.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception that the service wrote with writeException.
                    _reply.readException();
                } finally {
                    // Parcels go back to the pool on every path, including exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMasServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public MasServiceState getMasServiceState()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                MasServiceState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMasServiceState, _data, _reply, 0);
                    _reply.readException();
                    // Must read the presence flag before the body, in the same order onTransact
                    // wrote them.
                    if ((0 != _reply.readInt())) {
                        _result = MasServiceState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MasServiceConnectivityState getMasServiceConnectivityState()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                MasServiceConnectivityState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMasServiceConnectivityState, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = MasServiceConnectivityState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getWifiMasServer()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWifiMasServer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getMobileMasServer()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMobileMasServer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setMasServiceConfig(byte[] masConfigData)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(masConfigData);
                    mRemote.transact(TRANSACTION_setMasServiceConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMasMobileBehaviour(com.galvilio.mas.sdk.config.MasMobileBehaviour mobileBehaviour)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that onTransact checks before decoding the
                    // behaviour.
                    if ((mobileBehaviour != null)) {
                        _data.writeInt(1);
                        mobileBehaviour.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setMasMobileBehaviour, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void wakeUpMasService()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_wakeUpMasService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IMasServiceQuality getQualityInterface()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                IMasServiceQuality _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getQualityInterface, _data, _reply, 0);
                    _reply.readException();
                    // The returned interface is a Proxy unless the service runs in this process.
                    _result = IMasServiceQuality.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /** Registers a callback; it is told the current states at once. */
    void registerCallback(IMasServiceCallback callback) throws android.os.RemoteException;
    /**
     * Must be given the same callback object that was registered.
     */
    void unregisterCallback(IMasServiceCallback callback) throws android.os.RemoteException;
    /**
     * Null only if the implementation returns null, which the parcel carries as a 0 flag.
     */
    MasServiceState getMasServiceState() throws android.os.RemoteException;
    MasServiceConnectivityState getMasServiceConnectivityState() throws android.os.RemoteException;
    /** The MAS server in use over Wi-Fi, or null. */
    String getWifiMasServer() throws android.os.RemoteException;
    /** The MAS server in use over mobile, or null. */
    String getMobileMasServer() throws android.os.RemoteException;
    /** A MasConfig, as MasConfig.serialize() gives it. */
    void setMasServiceConfig(byte[] masConfigData) throws android.os.RemoteException;
    /**
     * Null is carried across the parcel as a 0 flag, and the implementation receives null.
     */
    void setMasMobileBehaviour(com.galvilio.mas.sdk.config.MasMobileBehaviour mobileBehaviour) throws android.os.RemoteException;
    /** Lets the service use the network for a while although the device is idle. */
    void wakeUpMasService() throws android.os.RemoteException;
    /**
     * May be null; callers must check the result before using it.
     */
    IMasServiceQuality getQualityInterface() throws android.os.RemoteException;
}
