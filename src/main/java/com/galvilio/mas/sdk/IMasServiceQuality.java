/*
 * Defines a Binder interface for querying network quality and the selected network, and for
 * registering callbacks that receive updates. Stub is the receiving side: a subclass supplies the
 * six methods, and onTransact unpacks each incoming Parcel by transaction code, calls the matching
 * method and writes the result into the reply. Proxy is the calling side: each method writes an
 * interface token and its arguments into a Parcel, makes a blocking transact on the remote binder,
 * and reads back either an exception or the result. Both sides must write and read fields in the
 * same order, and each nullable object is preceded by a 1 or 0 presence flag.
 */
package com.galvilio.mas.sdk;

public interface IMasServiceQuality extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMasServiceQuality {
        /**
         * Identifies the interface in every call: Proxy writes it as the interface token,
         * onTransact checks it with enforceInterface, and attachInterface registers it so
         * queryLocalInterface can find this object.
         */
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceQuality";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface return it directly when
            // the caller lives in the same process, so those calls skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galvilio.mas.sdk.IMasServiceQuality interface,
         * generating a proxy if needed.
         */
        public static IMasServiceQuality asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder belongs to this process; the instanceof check
            // makes sure the registered object really implements this interface before it is cast.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IMasServiceQuality))) {
                return ((IMasServiceQuality)iin);
            }

            // Otherwise the binder refers to another process, so calls go through a Proxy that
            // marshals them into Parcels.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact must
         * agree on them; reordering or inserting an entry shifts the codes and breaks any peer
         * built with the old numbering.
         */
        final static int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        final static int TRANSACTION_getQualityMetrics = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        final static int TRANSACTION_getQualityScore = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        final static int TRANSACTION_getSeamlessIsReplicating = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        final static int TRANSACTION_getSeamlessSelectedNetwork = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // The framework's descriptor query is answered with DESCRIPTOR and needs no
                // interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // SecurityException if it names a different interface, so arguments are read
                    // only after the check passes.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder, and asInterface turns it into a Proxy
                    // or the local object, which lets the implementation call back into the
                    // registering process later; a null binder from the caller yields a null
                    // callback.
                    IMasServiceQualityCallback _arg0 = IMasServiceQualityCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    IMasServiceQualityCallback _arg1 = IMasServiceQualityCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg1);
                    reply.writeNoException();
                    return true;
                // The braces give this case its own scope, so the repeated local name _result does
                // not clash with the other cases.
                case TRANSACTION_getQualityMetrics: {
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.service.types.NetworkType _arg2;
                    // A leading int of 0 means the caller passed null; any non-zero value means a
                    // NetworkType follows. For example, a null networkType sent by Proxy arrives
                    // as the single int 0, and _arg2 stays null.
                    if ((0 != data.readInt())) {
                        _arg2 = com.galvilio.service.types.NetworkType.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    com.galvilio.quality.types.QualityMetrics _result = this.getQualityMetrics(_arg2);
                    // Proxy calls readException before it reads the result, so this success marker
                    // has to be written first.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The result uses the same 1/0 presence flag as the arguments;
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getQualityScore: {
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.service.types.NetworkType _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = com.galvilio.service.types.NetworkType.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    com.galvilio.quality.types.QualityScore _result = this.getQualityScore(_arg3);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSeamlessIsReplicating: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getSeamlessIsReplicating();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and Proxy treats
                    // any non-zero int as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getSeamlessSelectedNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.service.types.NetworkType _result = this.getSeamlessSelectedNetwork();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Codes not listed here are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // Proxy side of the IPC

        private static class Proxy implements IMasServiceQuality {
            /**
             * Binder of the remote implementation; every method of this Proxy is a transact on it.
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
            public void registerCallback(IMasServiceQualityCallback callback)
                    throws android.os.RemoteException {
                // Parcels come from a shared pool, so the finally block recycles both even when
                // transact throws RemoteException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as its binder, or as a null binder for a null callback;
                    // the receiving Stub rebuilds the interface from it with asInterface.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a two-way call that blocks until the remote side has
                    // written its reply.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows, in this process, any exception the remote side recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMasServiceQualityCallback callback)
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
            public com.galvilio.quality.types.QualityMetrics getQualityMetrics(com.galvilio.service.types.NetworkType networkType)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.galvilio.quality.types.QualityMetrics _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 0 for null, or 1 followed by the NetworkType fields, which matches
                    // the flag onTransact reads first.
                    if ((networkType == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        networkType.writeToParcel(_data, 0);
                    }
                    mRemote.transact(TRANSACTION_getQualityMetrics, _data, _reply, 0);
                    _reply.readException();
                    // The reply is read in the order onTransact wrote it: exception marker,
                    // presence flag, then the QualityMetrics fields.
                    if ((0 != _reply.readInt())) {
                        _result = com.galvilio.quality.types.QualityMetrics.CREATOR.createFromParcel(_reply);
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
            public com.galvilio.quality.types.QualityScore getQualityScore(com.galvilio.service.types.NetworkType networkType)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.galvilio.quality.types.QualityScore _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((networkType == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        networkType.writeToParcel(_data, 0);
                    }
                    mRemote.transact(TRANSACTION_getQualityScore, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = com.galvilio.quality.types.QualityScore.CREATOR.createFromParcel(_reply);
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
            public boolean getSeamlessIsReplicating()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSeamlessIsReplicating, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.galvilio.service.types.NetworkType getSeamlessSelectedNetwork()
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.galvilio.service.types.NetworkType _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSeamlessSelectedNetwork, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the implementation returned null, and it is returned as null
                    // here.
                    if ((0 != _reply.readInt())) {
                        _result = com.galvilio.service.types.NetworkType.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * A Stub subclass implements these and Proxy forwards them; each can throw RemoteException
     * when the call across processes fails.
     */
    void registerCallback(IMasServiceQualityCallback callback) throws android.os.RemoteException;
    void unregisterCallback(IMasServiceQualityCallback callback) throws android.os.RemoteException;
    com.galvilio.quality.types.QualityMetrics getQualityMetrics(com.galvilio.service.types.NetworkType networkType) throws android.os.RemoteException;
    com.galvilio.quality.types.QualityScore getQualityScore(com.galvilio.service.types.NetworkType networkType) throws android.os.RemoteException;
    boolean getSeamlessIsReplicating() throws android.os.RemoteException;
    com.galvilio.service.types.NetworkType getSeamlessSelectedNetwork() throws android.os.RemoteException;
}
