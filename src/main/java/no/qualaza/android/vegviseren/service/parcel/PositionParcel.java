/*
 * Moves a position, as northing, easting and speed, between Android components as three doubles
 * that are written and read back in that fixed order. The object is immutable once built.
 */
package no.qualaza.android.vegviseren.service.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionParcel implements Parcelable {

    private final double northing;
    private final double easting;
    private final double speed;

    public PositionParcel(double northing, double easting, double speed) {
        this.northing = northing;
        this.easting = easting;
        this.speed = speed;
    }

    /**
     * Reads in the order writeToParcel writes; swapping two reads would silently exchange values,
     * because all three are doubles and nothing checks which is which.
     */
    private PositionParcel(Parcel in) {
        northing = in.readDouble();
        easting = in.readDouble();
        speed = in.readDouble();
    }

    public static final Creator CREATOR = new Creator();
    public static class Creator implements Parcelable.Creator<PositionParcel> {
        @Override
        public PositionParcel createFromParcel(Parcel in) {
            return new PositionParcel(in);
        }

        @Override
        public PositionParcel[] newArray(int size) {
            return new PositionParcel[size];
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(northing);
        dest.writeDouble(easting);
        dest.writeDouble(speed);
    }

    public double getNorthing() {
        return northing;
    }

    public double getEasting() {
        return easting;
    }

    public double getSpeed() {
        return speed;
    }
}
