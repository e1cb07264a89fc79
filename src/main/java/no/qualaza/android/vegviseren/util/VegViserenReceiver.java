package no.qualaza.android.vegviseren.util;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

/**
 * Interface for receiving current position
 */
public interface VegViserenReceiver {
    /**
     * Send position and roadref
     * @param roadRefParcel Current road reference
     * @param positionParcel     Current position
     * @param accuracy      Current accuracy of the position. Can be null.
     */
    void receivePosition(RoadRefParcel roadRefParcel, PositionParcel positionParcel, Float accuracy);


}
