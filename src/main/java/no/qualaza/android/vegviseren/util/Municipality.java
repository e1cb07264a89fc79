/*
 * Immutable pair of a municipality name and its number, created only from within this package.
 */
package no.qualaza.android.vegviseren.util;

public class Municipality {
    private final String municipality;
    private final int municipalityNumber;

    Municipality(String municipality, int municipalityNumber) {
        this.municipality = municipality;
        this.municipalityNumber = municipalityNumber;
    }

    public String getName() {
        return municipality;
    }

    public int getNumber() {
        return municipalityNumber;
    }
}
