/*
 * Holds an immutable number, section and meter that are compared and hashed by value over all
 * three fields. The no-argument form gives all zeros, and the two-argument form leaves number at
 * 0.
 */
package no.qualaza.android.vegviseren.service.parcel;

public class IntersectionSideAreaData {
    private final int number;
    private final int section;
    private final int meter;

    /**
     * All-zero instance, which RoadRefParcel uses as the placeholder when a reference carries no
     * intersection or side-area data.
     */
    public IntersectionSideAreaData() {
        this.number = 0;
        this.section = 0;
        this.meter = 0;
    }

    public IntersectionSideAreaData(int section,  int meter) {
        this.number = 0;
        this.section = section;
        this.meter = meter;
    }

    public IntersectionSideAreaData(int number, int section, int meter) {
        this.number = number;
        this.section = section;
        this.meter = meter;
    }

    public int getNumber() {
        return number;
    }

    public int getSection() {
        return section;
    }

    public int getMeter() {
        return meter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntersectionSideAreaData that = (IntersectionSideAreaData) o;

        if (number != that.number) return false;
        if (section != that.section) return false;
        return meter == that.meter;

    }

    @Override
    public int hashCode() {
        // Folds the same three fields that equals compares, using multiplier 31; number 1, section
        // 2 and meter 3 give (1*31+2)*31+3 = 1026.
        int result = number;
        result = 31 * result + section;
        result = 31 * result + meter;
        return result;
    }

}
