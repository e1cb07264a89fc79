/*
 * Downloads several areas in one call, passing the content to the given receiver.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.net.ContentReceiver;

public interface BulkServerProxy {

    void downloadAreaBulk(List<AreaDescription> areaDescriptions, ContentReceiver receiver) throws IOException;
}
