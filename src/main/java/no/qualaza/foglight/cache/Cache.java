/*
 * Adds write operations to the server proxy. They store area lists, areas and the municipality
 * catalog together with etag, expiry and download status, and they can update only the expiry of
 * an entry that is already stored.
 */
package no.qualaza.foglight.cache;

import java.io.IOException;

import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.domain.Road;

import org.joda.time.DateTime;

public interface Cache extends ServerProxy {

    void cacheAreaList(Road road, String etag, DateTime expires, String data, DownloadStatus status) throws IOException;
    void cacheArea(int areaId, String etag, DateTime expires, String data, DownloadStatus status) throws IOException;
    void updateAreaListExpires(Road road, DateTime expires) throws IOException;
    void updateAreaExpires(int areaId, DateTime expires) throws IOException;
    void cacheMunicipalityCatalog(String etag, DateTime expires, String data, DownloadStatus status) throws IOException;
    void updateMunicipalityCatalogExpires(DateTime expires) throws IOException;

    
}
