/*
 * Mutable holder for one download's status, body, etag, expiry and timestamp. Its fields are set
 * one at a time with no validation and read back by DAOs and cache tasks.
 */
package no.qualaza.foglight.data;

import org.joda.time.DateTime;

/**
 * MetaData contains both the raw data from the server,
 * and the etag from the HTTP header.
 */
public class MetaData {

    /**
     * Cache tasks and OfflineLighthouseDao switch on this value to decide whether the data is
     * stored, only re-dated or returned.
     */
    private DownloadStatus status;
    private String data;
    private String etag;
    private DateTime expires;
    private DateTime dateTime;

    public void setExpires(DateTime expires) {
        this.expires = expires;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public DateTime getExpires() {
        return expires;
    }

    public String getEtag() {
        return etag;
    }

    public String getData() {
        return data;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }
}
