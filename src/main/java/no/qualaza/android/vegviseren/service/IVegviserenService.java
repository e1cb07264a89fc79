/*
 * Carries calls between a client and a service across Android binder: road references, positions,
 * accuracy, data freshness strings, a queue count, county and municipality lookups, and
 * registration of IRoadRefReceiver callbacks. A client passes the IBinder it holds to
 * Stub.asInterface and gets back either the local implementation or a Proxy. Each Proxy method
 * writes the DESCRIPTOR token and its arguments into a Parcel, calls transact with a fixed
 * TRANSACTION_ code, and reads the reply. Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the abstract method and writes the result. Both sides rely on the shared
 * codes and _Parcel helpers, so order and encoding must match exactly.
 */
package no.qualaza.android.vegviseren.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import no.qualaza.android.vegviseren.service.parcel.MunicipalityParcel;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

/**
 * API for the aidl interface.
 */
public interface IVegviserenService extends IInterface {

    /**
     * A null result survives the trip: the service side writes a 0 marker in place of the object
     * and the Proxy's readTypedObject turns that marker back into null.
     */
    public RoadRefParcel getCurrentRoadRef() throws RemoteException;

    public PositionParcel getCurrentPosition() throws RemoteException;

    /**
     * Sent as an int, 1 for true and 0 for false; the Proxy treats any nonzero value as true.
     */
    public boolean hasData() throws RemoteException;

    /**
     * Travels as a Parcel string, so a null value on the service side reaches the client as null.
     */
    public String lastRefreshed() throws RemoteException;

    public String lastModified() throws RemoteException;

    /**
     * The receiver crosses as a binder object; on the service side it is rebuilt with
     * IRoadRefReceiver.Stub.asInterface before this method runs.
     */
    public void registerRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException;

    /**
     * Uses the same binder transport as registerRoadRefReceiver, so the service receives the
     * receiver as a binder rather than as a copy.
     */
    public void unregisterRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException;

    public int getItemsInQueue() throws RemoteException;

    /**
     * The single int is the whole payload. The Proxy transacts with flags 0, so the caller waits
     * until the service has run the method and replied.
     */
    public void downloadCounty(int roadCode) throws RemoteException;

    /**
     * The argument is written with a presence marker, so null may be passed and reaches the
     * service as null.
     */
    public PositionParcel getPositionForRoadRef(RoadRefParcel roadRef) throws RemoteException;

    public void setPreferredRoad(RoadParcel roadParcel) throws RemoteException;

    public void setPreferredSection(int section) throws RemoteException;

    /**
     * A null list is sent as a count of -1 and comes back to the client as null, while an empty
     * list comes back empty.
     */
    public List<RoadRefParcel> getLastCandidates() throws RemoteException;

    public boolean hasCurrentAccuracy() throws RemoteException;

    public float getCurrentAccuracy() throws RemoteException;

    /**
     * The two ints are written county first, then municipality, and the Stub reads them in that
     * same order.
     */
    public MunicipalityParcel getMunicipality(int countyCode, int municipalityCode) throws RemoteException;

    public MunicipalityParcel getCounty(int countyCode) throws RemoteException;

    public List<MunicipalityParcel> getMunicipalities(int countyCode) throws RemoteException;

    public List<MunicipalityParcel> getCounties() throws RemoteException;

    /**
     * Service-side base class: an implementation extends it, and the binder hands incoming calls
     * to onTransact.
     */
    public static abstract class Stub extends Binder implements IVegviserenService {
          public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the client lives in the same process.
            attachInterface(this,DESCRIPTOR);
          }
          public static IVegviserenService asInterface(IBinder binder) {
            // A null binder yields a null interface instead of a Proxy wrapping nothing.
            if (binder==(null)) return (null);
            IInterface iface=binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the implementation is returned directly, so calls skip parceling
            // and exceptions propagate as plain Java exceptions.
            if ((iface!=(null))&&(iface instanceof IVegviserenService)) return ((IVegviserenService)(iface));
            // For a remote binder a new Proxy is created on each call; nothing is cached.
            return (new Proxy(binder));
          }
          @Override public IBinder asBinder() {
            return (this);
          }
          /**
           * Decodes one incoming call: it checks the token, picks the method by code, reads
           * arguments in the order the Proxy wrote them, and writes a reply the Proxy reads back
           * in that order.
           */
          @Override public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException {
            // For application call codes the request must start with the DESCRIPTOR token; a
            // mismatch makes enforceInterface throw, so a caller of another interface never
            // reaches the methods below.
            if ((code>=(IBinder.FIRST_CALL_TRANSACTION))&&(code<=(IBinder.LAST_CALL_TRANSACTION)))data.enforceInterface(DESCRIPTOR);
            // Answers the system's descriptor query with DESCRIPTOR so a client can tell which
            // interface this binder implements.
            if (code==IBinder.INTERFACE_TRANSACTION) {reply.writeString(DESCRIPTOR);return (true); }
            switch(code){
            case TRANSACTION_getCurrentRoadRef:
              RoadRefParcel ret1=getCurrentRoadRef();
              // The no-exception header must come before the payload, because the Proxy's
              // readException consumes it before reading the result.
              reply.writeNoException();
              // Writes a 1 marker and then the object, or a 0 marker alone when the result is
              // null; the flag value is passed on to writeToParcel.
              _Parcel.writeTypedObject(reply,ret1, 1);
            return true;
            case TRANSACTION_getCurrentPosition:
              PositionParcel ret2=getCurrentPosition();
              reply.writeNoException();
              _Parcel.writeTypedObject(reply,ret2, 1);
            return true;
            case TRANSACTION_hasData:
              boolean ret3=hasData();
              reply.writeNoException();
              // Booleans are encoded as ints because the Proxy decodes them with readInt.
              reply.writeInt((ret3)?(1):(0));
            return true;
            case TRANSACTION_lastRefreshed:
              String ret4=lastRefreshed();
              reply.writeNoException();
              reply.writeString(ret4);
            return true;
            case TRANSACTION_lastModified:
              String ret5=lastModified();
              reply.writeNoException();
              reply.writeString(ret5);
            return true;
            case TRANSACTION_registerRoadRefReceiver:
              // Reads the binder the Proxy wrote with writeStrongInterface and turns it back into
              // a callable receiver.
              registerRoadRefReceiver(IRoadRefReceiver.Stub.asInterface(data.readStrongBinder()));
              reply.writeNoException();
            return true;
            case TRANSACTION_unregisterRoadRefReceiver:
              unregisterRoadRefReceiver(IRoadRefReceiver.Stub.asInterface(data.readStrongBinder()));
              reply.writeNoException();
            return true;
            case TRANSACTION_getItemsInQueue:
              int ret8=getItemsInQueue();
              reply.writeNoException();
              reply.writeInt(ret8);
            return true;
            case TRANSACTION_downloadCounty:
              // Reads the int argument in the position where the Proxy's downloadCounty wrote it.
              downloadCounty(data.readInt());
              reply.writeNoException();
            return true;
            case TRANSACTION_getPositionForRoadRef:
              // Reverses the Proxy's writeTypedObject: a 0 marker gives null, otherwise
              // RoadRefParcel.CREATOR builds the object from the following data.
              PositionParcel ret10=getPositionForRoadRef(_Parcel.readTypedObject(data, RoadRefParcel.CREATOR));
              reply.writeNoException();
              _Parcel.writeTypedObject(reply,ret10, 1);
            return true;
            case TRANSACTION_setPreferredRoad:
              setPreferredRoad(_Parcel.readTypedObject(data, RoadParcel.CREATOR));
              reply.writeNoException();
            return true;
            case TRANSACTION_setPreferredSection:
              setPreferredSection(data.readInt());
              reply.writeNoException();
            return true;
            case TRANSACTION_getLastCandidates:
              List<RoadRefParcel> ret13=getLastCandidates();
              reply.writeNoException();
              // Writes the element count and then each element with its own marker, the layout
              // that createTypedArrayList on the client expects.
              _Parcel.writeTypedList(reply,ret13, 1);
            return true;
            case TRANSACTION_hasCurrentAccuracy:
              boolean ret14=hasCurrentAccuracy();
              reply.writeNoException();
              reply.writeInt((ret14)?(1):(0));
            return true;
            case TRANSACTION_getCurrentAccuracy:
              float ret15=getCurrentAccuracy();
              reply.writeNoException();
              reply.writeFloat(ret15);
            return true;
            case TRANSACTION_getMunicipality:
              // Java evaluates arguments left to right, so the first readInt supplies countyCode
              // and the second municipalityCode, matching the Proxy's write order.
              MunicipalityParcel ret16=getMunicipality(data.readInt(),data.readInt());
              reply.writeNoException();
              _Parcel.writeTypedObject(reply,ret16, 1);
            return true;
            case TRANSACTION_getCounty:
              MunicipalityParcel ret17=getCounty(data.readInt());
              reply.writeNoException();
              _Parcel.writeTypedObject(reply,ret17, 1);
            return true;
            case TRANSACTION_getMunicipalities:
              List<MunicipalityParcel> ret18=getMunicipalities(data.readInt());
              reply.writeNoException();
              _Parcel.writeTypedList(reply,ret18, 1);
            return true;
            case TRANSACTION_getCounties:
              List<MunicipalityParcel> ret19=getCounties();
              reply.writeNoException();
              _Parcel.writeTypedList(reply,ret19, 1);
            return true;
            // Unknown codes, including the binder's own system codes, are left to Binder's
            // handling.
            default:return (super.onTransact(code, data, reply, flags));
            }
          }
           private static class Proxy implements IVegviserenService {
                /**
                 * Binder of the remote service; every call goes through it and asBinder returns
                 * it.
                 */
                private IBinder mRemote;
                Proxy(IBinder remote) {
                  mRemote=(remote);
                }
                @Override public IBinder asBinder() {
                  return (mRemote);
                }
                public String getInterfaceDescriptor() {
                  return (DESCRIPTOR);
                }
                @Override public RoadRefParcel getCurrentRoadRef() throws RemoteException {
                  // Both parcels come from the Parcel pool and are handed back in the finally
                  // block.
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  RoadRefParcel ret1;
                try {
                    // The token must come first, because onTransact checks it before reading
                    // anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: transact returns only after the service
                    // has written its reply.
                    mRemote.transact(TRANSACTION_getCurrentRoadRef, data, reply, 0);
                    // Rethrows on the client any exception the service side recorded in the reply
                    // header; on success it just skips that header.
                    reply.readException();
                    ret1=_Parcel.readTypedObject(reply, RoadRefParcel.CREATOR);
                  } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                  }
                  return ret1;
                }
                @Override public PositionParcel getCurrentPosition() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  PositionParcel ret2;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
                    reply.readException();
                    ret2=_Parcel.readTypedObject(reply, PositionParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret2;
                }
                @Override public boolean hasData() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  boolean ret3;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hasData, data, reply, 0);
                    reply.readException();
                    // The service writes 1 or 0; any nonzero int reads as true.
                    ret3=(0!=reply.readInt());
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret3;
                }
                @Override public String lastRefreshed() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  String ret4;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_lastRefreshed, data, reply, 0);
                    reply.readException();
                    ret4=reply.readString();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret4;
                }
                @Override public String lastModified() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  String ret5;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_lastModified, data, reply, 0);
                    reply.readException();
                    ret5=reply.readString();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret5;
                }
                @Override public void registerRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the receiver's binder; a null receiver is written as a null binder.
                    data.writeStrongInterface(receiver);
                    mRemote.transact(TRANSACTION_registerRoadRefReceiver, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                @Override public void unregisterRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(receiver);
                    mRemote.transact(TRANSACTION_unregisterRoadRefReceiver, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                @Override public int getItemsInQueue() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  int ret8;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getItemsInQueue, data, reply, 0);
                    reply.readException();
                    ret8=reply.readInt();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret8;
                }
                @Override public void downloadCounty(int roadCode) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The parameter is named roadCode here but is the same int the Stub passes to
                    // downloadCounty.
                    data.writeInt(roadCode);
                    mRemote.transact(TRANSACTION_downloadCounty, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                @Override public PositionParcel getPositionForRoadRef(RoadRefParcel roadRef) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  PositionParcel ret10;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 0 flag is passed to the argument's writeToParcel; it is preceded by a 1
                    // marker, or replaced by a 0 marker when roadRef is null.
                    _Parcel.writeTypedObject(data, roadRef, 0);
                    mRemote.transact(TRANSACTION_getPositionForRoadRef, data, reply, 0);
                    reply.readException();
                    ret10=_Parcel.readTypedObject(reply, PositionParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret10;
                }
                @Override public void setPreferredRoad(RoadParcel roadParcel) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(data, roadParcel, 0);
                    mRemote.transact(TRANSACTION_setPreferredRoad, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                @Override public void setPreferredSection(int section) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(section);
                    mRemote.transact(TRANSACTION_setPreferredSection, data, reply, 0);
                    reply.readException();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                }
                @Override public List<RoadRefParcel> getLastCandidates() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  List<RoadRefParcel> ret13;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLastCandidates, data, reply, 0);
                    reply.readException();
                    // Reads the count the Stub wrote; -1 yields null, otherwise each element is
                    // read by its marker and built with RoadRefParcel.CREATOR.
                    ret13=reply.createTypedArrayList(RoadRefParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret13;
                }
                @Override public boolean hasCurrentAccuracy() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  boolean ret14;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hasCurrentAccuracy, data, reply, 0);
                    reply.readException();
                    ret14=(0!=reply.readInt());
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret14;
                }
                @Override public float getCurrentAccuracy() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  float ret15;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentAccuracy, data, reply, 0);
                    reply.readException();
                    ret15=reply.readFloat();
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret15;
                }
                @Override public MunicipalityParcel getMunicipality(int countyCode,int municipalityCode) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  MunicipalityParcel ret16;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order of these two writes is the contract with onTransact, which reads
                    // county first; swapping them would swap the values on the service side.
                    data.writeInt(countyCode);
                    data.writeInt(municipalityCode);
                    mRemote.transact(TRANSACTION_getMunicipality, data, reply, 0);
                    reply.readException();
                    ret16=_Parcel.readTypedObject(reply, MunicipalityParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret16;
                }
                @Override public MunicipalityParcel getCounty(int countyCode) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  MunicipalityParcel ret17;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(countyCode);
                    mRemote.transact(TRANSACTION_getCounty, data, reply, 0);
                    reply.readException();
                    ret17=_Parcel.readTypedObject(reply, MunicipalityParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret17;
                }
                @Override public List<MunicipalityParcel> getMunicipalities(int countyCode) throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  List<MunicipalityParcel> ret18;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(countyCode);
                    mRemote.transact(TRANSACTION_getMunicipalities, data, reply, 0);
                    reply.readException();
                    // Same list decoding as getLastCandidates, using MunicipalityParcel.CREATOR
                    // for each element.
                    ret18=reply.createTypedArrayList(MunicipalityParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret18;
                }
                @Override public List<MunicipalityParcel> getCounties() throws RemoteException {
                  Parcel data=Parcel.obtain();
                  Parcel reply=Parcel.obtain();
                  List<MunicipalityParcel> ret19;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCounties, data, reply, 0);
                    reply.readException();
                    ret19=reply.createTypedArrayList(MunicipalityParcel.CREATOR);
                  } finally {
                    reply.recycle();
                    data.recycle();
                  }
                  return ret19;
                }
          }
            /**
             * Codes are consecutive offsets from FIRST_CALL_TRANSACTION and shared by Stub and
             * Proxy; inserting a method in the middle renumbers every code after it, so both ends
             * must use the same numbering.
             */
            static final int TRANSACTION_getCurrentRoadRef = IBinder.FIRST_CALL_TRANSACTION;
             static final int TRANSACTION_getCurrentPosition = ( IBinder.FIRST_CALL_TRANSACTION+1);
             static final int TRANSACTION_hasData = ( IBinder.FIRST_CALL_TRANSACTION+2);
             static final int TRANSACTION_lastRefreshed = ( IBinder.FIRST_CALL_TRANSACTION+3);
             static final int TRANSACTION_lastModified = ( IBinder.FIRST_CALL_TRANSACTION+4);
             static final int TRANSACTION_registerRoadRefReceiver = ( IBinder.FIRST_CALL_TRANSACTION+5);
             static final int TRANSACTION_unregisterRoadRefReceiver = ( IBinder.FIRST_CALL_TRANSACTION+6);
             static final int TRANSACTION_getItemsInQueue = ( IBinder.FIRST_CALL_TRANSACTION+7);
             static final int TRANSACTION_downloadCounty = ( IBinder.FIRST_CALL_TRANSACTION+8);
             static final int TRANSACTION_getPositionForRoadRef = ( IBinder.FIRST_CALL_TRANSACTION+9);
             static final int TRANSACTION_setPreferredRoad = ( IBinder.FIRST_CALL_TRANSACTION+10);
             static final int TRANSACTION_setPreferredSection = ( IBinder.FIRST_CALL_TRANSACTION+11);
             static final int TRANSACTION_getLastCandidates = ( IBinder.FIRST_CALL_TRANSACTION+12);
             static final int TRANSACTION_hasCurrentAccuracy = ( IBinder.FIRST_CALL_TRANSACTION+13);
             static final int TRANSACTION_getCurrentAccuracy = ( IBinder.FIRST_CALL_TRANSACTION+14);
             static final int TRANSACTION_getMunicipality = ( IBinder.FIRST_CALL_TRANSACTION+15);
             static final int TRANSACTION_getCounty = ( IBinder.FIRST_CALL_TRANSACTION+16);
             static final int TRANSACTION_getMunicipalities = ( IBinder.FIRST_CALL_TRANSACTION+17);
             static final int TRANSACTION_getCounties = ( IBinder.FIRST_CALL_TRANSACTION+18);
    }
    /**
     * Token written by the Proxy and checked by onTransact; it is also the key under which the
     * Stub attaches itself for queryLocalInterface.
     */
    static final String DESCRIPTOR = "no.qualaza.android.vegviseren.service.IVegviserenService";
    /**
     * Marshalling helpers used by both Stub and Proxy so nullable objects and lists are encoded
     * the same way in each direction.
     */
    static class _Parcel {
        /**
         * Reads a presence int first; nonzero means an object follows and the creator builds it,
         * zero means null and nothing more is read.
         */
        private static  <T>T readTypedObject(Parcel parcel, Parcelable.Creator<T>c) {
            if ((parcel.readInt()!=0))return (c.createFromParcel(parcel));
             else return (null);
        }
        /**
         * Writes 1 and the object's fields, or a lone 0 for null, so the reader can tell null from
         * an object before reading further.
         */
        private static <T extends Parcelable>void writeTypedObject(Parcel parcel,T value,int parcelableFlags) {
            if (value!=(null)) {
            parcel.writeInt(1);
            value.writeToParcel(parcel,parcelableFlags);
          }  else {
            parcel.writeInt(0);
          }
        }
        /**
         * Encodes a list as its size followed by marked elements; for example a two-item list
         * whose second item is null becomes 2, 1, the first item's data, 0, while a null list
         * becomes just -1.
         */
        private static <T extends Parcelable>void writeTypedList(Parcel parcel,List<T> value,int parcelableFlags) {
            if (value==(null))parcel.writeInt((-1));
             else {
            parcel.writeInt(value.size());
            for(T item:value){writeTypedObject(parcel, item, parcelableFlags);}
          }  }
    }
/**
 * No-op implementation: every query answers null, false or zero and every command does nothing.
 */
static class Default implements IVegviserenService {
          public RoadRefParcel getCurrentRoadRef() throws RemoteException {
    return (null);
  }
          public PositionParcel getCurrentPosition() throws RemoteException {
    return (null);
  }
          public boolean hasData() throws RemoteException {
    return (false);
  }
          public String lastRefreshed() throws RemoteException {
    return (null);
  }
          public String lastModified() throws RemoteException {
    return (null);
  }
          public void registerRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException {
 }
          public void unregisterRoadRefReceiver(IRoadRefReceiver receiver) throws RemoteException {
 }
          public int getItemsInQueue() throws RemoteException {
    return (0);
  }
          public void downloadCounty(int roadCode) throws RemoteException {
 }
          public PositionParcel getPositionForRoadRef(RoadRefParcel roadRef) throws RemoteException {
    return (null);
  }
          public void setPreferredRoad(RoadParcel roadParcel) throws RemoteException {
 }
          public void setPreferredSection(int section) throws RemoteException {
 }
          public List<RoadRefParcel> getLastCandidates() throws RemoteException {
    return (null);
  }
          public boolean hasCurrentAccuracy() throws RemoteException {
    return (false);
  }
          public float getCurrentAccuracy() throws RemoteException {
    return (0F);
  }
          public MunicipalityParcel getMunicipality(int countyCode,int municipalityCode) throws RemoteException {
    return (null);
  }
          public MunicipalityParcel getCounty(int countyCode) throws RemoteException {
    return (null);
  }
          public List<MunicipalityParcel> getMunicipalities(int countyCode) throws RemoteException {
    return (null);
  }
          public List<MunicipalityParcel> getCounties() throws RemoteException {
    return (null);
  }
          /**
           * Returns null because this object is not backed by any binder.
           */
          public IBinder asBinder() {
    return (null);
  }
}
}
