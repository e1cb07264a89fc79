/*
 * Cache metadata tagged with an area id, built empty or by copying data, time, etag, expiry and
 * status from another MetaData.
 */
package no.qualaza.foglight.data;

public class AreaMetaData extends MetaData {
    private final int id;

    public AreaMetaData(int id) {
        this.id = id;
    }

    public AreaMetaData(int id, MetaData md) {
        this.id = id;

        setData(md.getData());
        setDateTime(md.getDateTime());
        setEtag(md.getEtag());
        setExpires(md.getExpires());
        setStatus(md.getStatus());
    }

    public int getId() {
        return id;
    }

    /**
     * copy leaves the data unset, so the result carries only id, etag, time, expiry and status.
     */
    public AreaMetaData copy() {
        AreaMetaData amd = new AreaMetaData(id);
        amd.setEtag(getEtag());
        amd.setDateTime(getDateTime());
        amd.setExpires(getExpires());
        amd.setStatus(getStatus());

        return amd;
    }
}
