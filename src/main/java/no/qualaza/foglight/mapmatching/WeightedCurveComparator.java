/*
 * Orders weighted curves by descending weight, so the highest weight sorts first.
 */
package no.qualaza.foglight.mapmatching;

import java.util.Comparator;

public class WeightedCurveComparator implements Comparator<WeightedCurve>{

    @Override
    public int compare(WeightedCurve cw1, WeightedCurve cw2) {
        return Double.compare(cw2.getWeight(), cw1.getWeight());
    }
}
