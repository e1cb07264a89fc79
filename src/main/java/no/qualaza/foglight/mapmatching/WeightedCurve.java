/*
 * Carries a MappedCurve together with a weight used to rank match candidates. Equality and hashing
 * build on the superclass's and add the weight.
 */
package no.qualaza.foglight.mapmatching;

public class WeightedCurve extends MappedCurve{
    private final double weight;

    /**
     * Used by copy(); it reuses the package constructor with this instance's own weight.
     */
    private WeightedCurve(WeightedCurve wc){
        this(wc, wc.weight);
    }

    WeightedCurve(MappedCurve mc, double weight){
        super(mc);
        this.weight = weight;
    }

    public WeightedCurve copy() {
        return new WeightedCurve(this);
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "WeightedCurve{" +
                "weight=" + weight +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        WeightedCurve that = (WeightedCurve) o;

        // Double.compare treats NaN as equal to NaN and tells -0.0 apart from 0.0, unlike ==.
        if (Double.compare(that.weight, weight) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        // Both +0.0 and -0.0 pass the != check as equal to zero and hash to 0, which stays
        // consistent with equals.
        temp = weight != +0.0d ? Double.doubleToLongBits(weight) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
