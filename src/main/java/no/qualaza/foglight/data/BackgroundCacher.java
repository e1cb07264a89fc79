/*
 * Queues downloads of areas, area lists and the municipality list at a given priority and with a
 * hash. It also reports the queue size and which area ids are waiting.
 */
package no.qualaza.foglight.data;

import java.util.List;

import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Road;

public interface BackgroundCacher {

    void queueArea(int id, String hash, DownloadPriority priority);

    void queueAreaList(Road road, String hash, DownloadPriority priority);

    void queueAreas(Iterable<AreaDescription> it, DownloadPriority priority);

    void queueMunicipalityList(String hash, DownloadPriority priority);

    int getSizeOfDownloadQueue();

    List<Integer> getAreasInDownloadQueue();
}
