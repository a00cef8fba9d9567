/*
 * Defines the Binder interface through which quality updates are pushed to a registered listener:
 * a network type with its metrics and score, a change of the replicating flag, and a change of the
 * selected network. Stub is the receiving side that a listener subclasses, and its onTransact
 * decodes each call and invokes the matching method. Proxy is the sending side: it packs the
 * arguments into a Parcel and makes a blocking transact. Each nullable argument is written as a 1
 * or 0 flag, and a 1 is followed by the object's own fields; both sides must keep the same order.
 */
package com.galvilio.mas.sdk;

public interface IMasServiceQualityCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMasServiceQualityCallback {
        /**
         * Must match the token that Proxy writes; onTransact rejects any call whose token names
         * another interface.
         */
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.IMasServiceQualityCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Lets asInterface hand back this object itself when the listener lives in the
            // caller's process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galvilio.mas.sdk.IMasServiceQualityCallback interface,
         * generating a proxy if needed.
         */
        public static IMasServiceQualityCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local object is returned as it is; any other binder is wrapped in a Proxy that
            // marshals calls into Parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof IMasServiceQualityCallback))) {
                return ((IMasServiceQualityCallback)iin);
            }

            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Positional codes shared with Proxy; reordering them changes the numbers and breaks peers
         * built with the old order.
         */
        final static int TRANSACTION_masQualityUpdated = android.os.IBinder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_masSeamlessIsReplicatingUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        final static int TRANSACTION_masSeamlessSelectedNetworkUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // This case and the two below have no braces, so they share one scope, which is
                // why each local has its own name (_arg0 to _arg4).
                case TRANSACTION_masQualityUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.service.types.NetworkType _arg0;
                    // The three nullable arguments are read in the order Proxy writes them
                    // (network type, metrics, score), each behind its own presence flag. If only
                    // metrics is null, for example, the data holds 1, the network type fields, 0,
                    // 1, then the score fields; reading in any other order would misparse it.
                    if ((0 != data.readInt())) {
                        _arg0 = com.galvilio.service.types.NetworkType.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.galvilio.quality.types.QualityMetrics _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = com.galvilio.quality.types.QualityMetrics.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    com.galvilio.quality.types.QualityScore _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = com.galvilio.quality.types.QualityScore.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.masQualityUpdated(_arg0, _arg1, _arg2);
                    // Written only after the listener method returns, so the sender's
                    // readException reports success once the update has been handled.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_masSeamlessIsReplicatingUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg3;
                    // Any non-zero int decodes as true; Proxy writes 1 or 0.
                    _arg3 = (0 != data.readInt());
                    this.masSeamlessIsReplicatingUpdated(_arg3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_masSeamlessSelectedNetworkUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    com.galvilio.service.types.NetworkType _arg4;
                    if ((0 != data.readInt())) {
                        _arg4 = com.galvilio.service.types.NetworkType.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    this.masSeamlessSelectedNetworkUpdated(_arg4);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // Proxy side of the IPC

        private static class Proxy implements IMasServiceQualityCallback {
            /**
             * Binder of the listener; each update is a transact on it.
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
            public void masQualityUpdated(com.galvilio.service.types.NetworkType networkType, com.galvilio.quality.types.QualityMetrics metrics, com.galvilio.quality.types.QualityScore score)
                    throws android.os.RemoteException {
                // Pooled Parcels are recycled in the finally block even if transact throws
                // RemoteException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each argument gets a presence flag: 0 for null, or 1 followed by its fields.
                    if ((networkType == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        networkType.writeToParcel(_data, 0);
                    }
                    if ((metrics == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        metrics.writeToParcel(_data, 0);
                    }
                    if ((score == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        score.writeToParcel(_data, 0);
                    }
                    // Flags 0 makes this a two-way call, so the sender blocks until the listener's
                    // method has returned.
                    mRemote.transact(TRANSACTION_masQualityUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void masSeamlessIsReplicatingUpdated(boolean isReplicating)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, which onTransact decodes as non-zero means
                    // true.
                    _data.writeInt(((isReplicating) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_masSeamlessIsReplicatingUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void masSeamlessSelectedNetworkUpdated(com.galvilio.service.types.NetworkType selectedNetworkType)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((selectedNetworkType == null)) {
                        _data.writeInt(0);
                    } else {
                        _data.writeInt(1);
                        selectedNetworkType.writeToParcel(_data, 0);
                    }
                    mRemote.transact(TRANSACTION_masSeamlessSelectedNetworkUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A listener implements these; any object argument may arrive as null, because each is sent
     * behind a presence flag.
     */
    void masQualityUpdated(com.galvilio.service.types.NetworkType network, com.galvilio.quality.types.QualityMetrics metrics, com.galvilio.quality.types.QualityScore score) throws android.os.RemoteException;
    void masSeamlessIsReplicatingUpdated(boolean isReplicating) throws android.os.RemoteException;
    void masSeamlessSelectedNetworkUpdated(com.galvilio.service.types.NetworkType selectedNetwork) throws android.os.RemoteException;
}
