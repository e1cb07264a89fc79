/*
 * Pairs an area id with its hash and compares descriptions by both values.
 */
package no.qualaza.foglight.domain;

public class AreaDescription {
    private final int mId;
    private final String mHash;

    public AreaDescription(final int id, final String hash) {
        mId = id;
        mHash = hash;
    }

    public int getId() {
        return mId;
    }

    public String getHash() {
        return mHash;
    }

    @Override
    public String toString() {
        return "AreaDescription{" +
                "id=" + mId +
                ", hash='" + mHash + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AreaDescription that = (AreaDescription) o;

        if (mId != that.mId) return false;
        // Descriptions with the same id but different hashes are unequal, and two null hashes
        // count as equal.
        return mHash != null ? mHash.equals(that.mHash) : that.mHash == null;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal descriptions get equal hash
        // codes.
        int result = mId;
        result = 31 * result + (mHash != null ? mHash.hashCode() : 0);
        return result;
    }
}
