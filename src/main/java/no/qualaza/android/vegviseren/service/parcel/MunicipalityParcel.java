/*
 * Carries a county number, a municipality number and a name across Android Parcel boundaries, and
 * CREATOR rebuilds an object with equal values. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order (int, int, string), or values land in the wrong fields.
 */
package no.qualaza.android.vegviseren.service.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class MunicipalityParcel implements Parcelable {

    private final int county;
    private final int municipality;
    private final String name;

    public MunicipalityParcel(int county, int municipality, String name) {
        this.county = county;
        this.municipality = municipality;
        this.name = name;
    }

    private MunicipalityParcel(Parcel in) {
        county = in.readInt();
        municipality = in.readInt();
        name = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when it unmarshals, so the field must
     * keep this name and stay static.
     */
    public static final Creator CREATOR = new Creator();
    public static class Creator implements Parcelable.Creator<MunicipalityParcel> {
        @Override
        public MunicipalityParcel createFromParcel(Parcel in) {
            return new MunicipalityParcel(in);
        }

        @Override
        public MunicipalityParcel[] newArray(int size) {
            return new MunicipalityParcel[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(county);
        dest.writeInt(municipality);
        dest.writeString(name);
    }

    public int getCounty() {
        return county;
    }

    public int getMunicipality() {
        return municipality;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns only the name, so a string rendering of this object shows neither number, and the
     * result is null when the name is null.
     */
    @Override
    public String toString() {
        return name;
    }

}
