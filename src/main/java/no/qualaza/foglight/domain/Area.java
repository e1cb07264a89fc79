/*
 * Holds an area's id, hash, curves and last-modified time. The curve list is kept as passed in.
 */
package no.qualaza.foglight.domain;

import java.util.List;

import org.joda.time.DateTime;

public class Area {
    private final int mId;
    private final String mHash;
    private final List<Curve> mCurves;
    private final MapBox mapBox;
    private final DateTime mLastModified;

    public Area(int id, String hash, List<Curve> curves, DateTime lastModified) {
        mId = id;
        mHash = hash;
        mCurves = curves;
        mLastModified = lastModified;
        // The bounding box is derived once from the id, so it always matches the id rather than
        // the curves.
        mapBox = AreaUtils.createMapBoxFromAreaId(id);
    }

    public int getId() {
        return mId;
    }

    public String getHash() {
        return mHash;
    }

    public List<Curve> getCurves() {
        return mCurves;
    }

    public MapBox getMapBox() {
        return mapBox;
    }

    public DateTime getLastModified() {
        return mLastModified;
    }
}
