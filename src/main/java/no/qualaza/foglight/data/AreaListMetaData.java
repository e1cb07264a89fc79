/*
 * Cache metadata tagged with the road it describes. The second constructor copies data, time,
 * etag, expiry and status from another MetaData.
 */
package no.qualaza.foglight.data;

import no.qualaza.foglight.domain.Road;

public class AreaListMetaData extends MetaData {
    private final Road road;

    public AreaListMetaData(Road road) {
        this.road = road;
    }

    public AreaListMetaData(Road road, MetaData md) {
        this.road = road;

        setData(md.getData());
        setDateTime(md.getDateTime());
        setEtag(md.getEtag());
        setExpires(md.getExpires());
        setStatus(md.getStatus());
    }

    public Road getRoad() {
        return road;
    }
}
