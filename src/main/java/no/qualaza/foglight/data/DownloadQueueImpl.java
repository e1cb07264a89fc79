/*
 * A list-backed download queue that keeps insertion order until sort is called; after that,
 * tryDequeue hands out tasks in comparator order. It does no locking of its own, so threads that
 * share it must synchronise access themselves.
 */
package no.qualaza.foglight.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadQueueImpl implements DownloadQueue {
    private List<CacheTask> list;
    private Comparator<CacheTask> comparer;

    /**
     * Without a comparator, sort does nothing and tasks stay in the order they were enqueued.
     */
    public DownloadQueueImpl() {
        list = new ArrayList<CacheTask>();
    }

    public DownloadQueueImpl(Comparator<CacheTask> comparer) {
        if (comparer == null) {
            throw new IllegalArgumentException("comparer is null");
        }
        list = new ArrayList<CacheTask>();
        this.comparer = comparer;
    }

    @Override
    public void enqueue(CacheTask item) {
        list.add(item);
    }

    @Override
    public CacheTask tryDequeue() {
        // Returns null on an empty queue rather than blocking or throwing.
        CacheTask result = null;

        if (list.size() > 0) {
            result = list.get(0);
            list.remove(0);
        }

        return result;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public  void sort() {
        if (comparer != null) {
            Collections.sort(list, comparer);
        }
    }

    @Override
    public  List<CacheTask> copy() {
        return new ArrayList<CacheTask>(list);
    }
}
