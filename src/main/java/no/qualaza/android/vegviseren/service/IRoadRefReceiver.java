package no.qualaza.android.vegviseren.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

/**
 * Callback for the aidl interface: the service hands every new road reference and position to
 * each registered receiver.
 */
public interface IRoadRefReceiver extends IInterface {

    public void receiveRoadRef(RoadRefParcel roadRef, PositionParcel position) throws RemoteException;

    /**
     * Client-side base class. onTransact unpacks the arguments in the order the Proxy packs them.
     */
    public static abstract class Stub extends Binder implements IRoadRefReceiver {
          public Stub() {
            attachInterface(this,DESCRIPTOR);
          }
          /**
           * Returns null for a null binder, the receiver itself when it lives in this process, and
           * otherwise a new Proxy.
           */
          public static IRoadRefReceiver asInterface(IBinder binder) {
            if (binder==(null)) return (null);
            IInterface iface=binder.queryLocalInterface(DESCRIPTOR);
            if ((iface!=(null))&&(iface instanceof IRoadRefReceiver)) return ((IRoadRefReceiver)(iface));
            return (new Proxy(binder));
          }
          @Override public IBinder asBinder() {
            return (this);
          }
          @Override public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException {
            if ((code>=(IBinder.FIRST_CALL_TRANSACTION))&&(code<=(IBinder.LAST_CALL_TRANSACTION)))data.enforceInterface(DESCRIPTOR);
            if (code==IBinder.INTERFACE_TRANSACTION) {reply.writeString(DESCRIPTOR);return (true); }
            switch(code){
            case TRANSACTION_receiveRoadRef:
              RoadRefParcel arg0=(data.readInt()!=0) ? RoadRefParcel.CREATOR.createFromParcel(data) : null;
              PositionParcel arg1=(data.readInt()!=0) ? PositionParcel.CREATOR.createFromParcel(data) : null;
              receiveRoadRef(arg0, arg1);
              reply.writeNoException();
            return true;
            default:
            return super.onTransact(code, data, reply, flags);
            }
          }
          private static class Proxy implements IRoadRefReceiver {
                private final IBinder mRemote;
                Proxy(IBinder remote) {
                  mRemote = remote;
                }
                @Override public IBinder asBinder() {
                  return mRemote;
                }
                @Override public void receiveRoadRef(RoadRefParcel roadRef, PositionParcel position) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTypedObject(data, roadRef);
                    writeTypedObject(data, position);
                    mRemote.transact(TRANSACTION_receiveRoadRef, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                private static void writeTypedObject(Parcel parcel, android.os.Parcelable value) {
                  if (value!=(null)) {
                    parcel.writeInt(1);
                    value.writeToParcel(parcel, 0);
                  } else {
                    parcel.writeInt(0);
                  }
                }
          }
             static final int TRANSACTION_receiveRoadRef = ( IBinder.FIRST_CALL_TRANSACTION+0);
    }
    static final String DESCRIPTOR = "no.qualaza.android.vegviseren.service.IRoadRefReceiver";
}
