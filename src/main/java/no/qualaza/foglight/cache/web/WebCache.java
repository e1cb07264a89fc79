/*
 * Contract for a URL-keyed store of downloaded content with expiry, etag, status and timestamp,
 * plus a curve index from road references to area ids. Every operation reports storage failure as
 * IOException.
 */
package no.qualaza.foglight.cache.web;

import java.io.IOException;

import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.RoadRef;

import org.joda.time.DateTime;

public interface WebCache {
    void cache(String url, String data, DateTime expires, String etag, DownloadStatus status, DateTime dateTime) throws IOException;
    void updateExpires(String url, DateTime expires, DateTime dateTime) throws IOException;
    void updateCurves(Area area) throws IOException;
    void deleteCurves(int areaId) throws IOException;
    Integer getAreaForRoadRef(RoadRef roadRef) throws IOException;
    /**
     * getContent returns the body with metadata; getContentInfo returns metadata alone.
     */
    MetaData getContent(String url) throws IOException;
    MetaData getContentInfo(String url) throws IOException;
}
