/*
 * Describes a road by county, municipality, category, status and number, with a traffic type that
 * is either passed in or derived from the status. The object crosses process boundaries as a
 * Parcel that stores the traffic type as the enum name. toString joins category, status and number
 * with no separators.
 */
package no.qualaza.android.vegviseren.service.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadParcel implements Parcelable {

    public enum TrafficType{
        K,
        G;

        /**
         * Maps a status string to a traffic type: null gives K, exactly "G", "U" or "H" gives G,
         * and any other value, including lowercase letters, gives K.
         */
        public static TrafficType getTrafficTypeFromStatus(String status) {
            if (status == null)
                return K;

            switch (status) {
                case "G":
                case "U":
                case "H":
                    return G;
                default:
                    return K;
            }
        }
    }

    private final int county;
    private final int municipality;
    private final String category;
    private final String status;
    private final int number;
    private final TrafficType trafficType;

    /**
     * Derives the traffic type from status, so "U" yields G while "V" yields K.
     */
    public RoadParcel(int county, int municipality, String category, String status, int number) {
        this.county = county;
        this.municipality = municipality;
        this.category = category;
        this.status = status;
        this.number = number;
        this.trafficType = TrafficType.getTrafficTypeFromStatus(this.status);
    }

    /**
     * Takes the traffic type as given, so it may differ from what the status would map to.
     */
    public RoadParcel(int county, int municipality, String category, String status, int number,
                      TrafficType trafficType) {
        this.county = county;
        this.municipality = municipality;
        this.category = category;
        this.status = status;
        this.number = number;
        this.trafficType = trafficType;
    }

    private RoadParcel(Parcel in) {
        county = in.readInt();
        municipality = in.readInt();
        category = in.readString();
        status = in.readString();
        number = in.readInt();
        // Any stored name other than "K" becomes G; writeToParcel writes the enum name, so both K
        // and G round-trip.
        trafficType = in.readString().equals("K") ? TrafficType.K : TrafficType.G;
    }

    public static final Creator CREATOR = new Creator();
    public static class Creator implements Parcelable.Creator<RoadParcel> {
        @Override
        public RoadParcel createFromParcel(Parcel in) {
            return new RoadParcel(in);
        }

        @Override
        public RoadParcel[] newArray(int size) {
            return new RoadParcel[size];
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
        dest.writeString(category);
        dest.writeString(status);
        dest.writeInt(number);
        dest.writeString(trafficType.toString());
    }

    public int getCounty() {
        return county;
    }

    public int getMunicipality() {
        return municipality;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }

    public int getNumber() {
        return number;
    }

    public TrafficType getTrafficType() {
        return trafficType;
    }

    @Override
    public String toString() {
        // Category "X", status "V" and number 6 give "XV6".
        return category + status + number;
    }
}
