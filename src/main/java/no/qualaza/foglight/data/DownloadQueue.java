/*
 * Holds pending cache tasks; sort orders them, and tryDequeue takes the first.
 */
package no.qualaza.foglight.data;

import java.util.List;

public interface DownloadQueue {

    void enqueue(CacheTask item);

    CacheTask tryDequeue();

    int size();

    void sort();

    List<CacheTask> copy();
}
