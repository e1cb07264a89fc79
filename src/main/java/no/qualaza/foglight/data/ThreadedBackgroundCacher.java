/*
 * Downloads queued cache tasks on a pool of daemon worker threads, each task executing against the
 * server proxy and the cache. The queue methods add a task under queueLock, skip any area, road or
 * municipality list that is already pending, resort the queue, then set the manual-reset signal to
 * wake the workers. Workers wait on the signal and drain the queue. When they find it empty they
 * reset the signal, so they block again until new work arrives. A failed task marked for requeue
 * is added back after five seconds by a timer. Otherwise its pending marker is cleared so it can
 * be queued again.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import no.qualaza.foglight.cache.Cache;
import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.threading.ManualResetEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadedBackgroundCacher implements BackgroundCacher, Observer, Disposable {
    private static final Logger log = LoggerFactory.getLogger(ThreadedBackgroundCacher.class);
    /**
     * Guards the queue, the three pending markers, and the empty check that comes before
     * signal.reset(). Because a queue call enqueues and sets the signal under this same lock, a
     * worker cannot reset the signal just after new work arrived.
     */
    private final Object queueLock = new Object();
    private final ManualResetEvent signal = new ManualResetEvent();
    private final ServerProxy proxy;
    private final Cache cache;
    private final DownloadQueue queue;
    /**
     * Holds ids of areas that are queued, running or waiting for a retry; the value is true when
     * the area was queued with Immediate priority.
     */
    private Map<Integer, Boolean> queuedAreas;
    private Set<Road> queuedAreaLists;
    private boolean queuedMunicipalityList;

    private volatile boolean exitImmediately;
    private volatile boolean exitWhenDone;
    private volatile boolean running;
    private Thread[] threads;

    /**
     * The timer thread is a daemon, so pending requeues do not keep the JVM alive.
     */
    private Timer requeueTimer = new Timer(true);

    public ThreadedBackgroundCacher(final ServerProxy proxy, final Cache cache, final DownloadQueue downloadQueue) {
        this.proxy = proxy;
        this.cache = cache;
        this.queue = downloadQueue;
        this.queuedAreas = new HashMap<>();
        this.queuedAreaLists = new HashSet<>();
        this.queuedMunicipalityList = false;
    }

    public void start() {
        final int threadCount = 5;
        start(threadCount);
    }

    /**
     * A call while already running is ignored. All threads share one Worker, which keeps no state
     * of its own and works only through the outer fields.
     */
    public synchronized void start(final int threadCount) {
        if (running)
            return;

        exitImmediately = false;
        exitWhenDone = false;

        threads = new Thread[threadCount];

        final Worker worker = new Worker();

        for (int i = 0; i < threadCount; i++) {
            threads[i] = new Thread(worker);
            threads[i].setName("ThreadedDownloaderWorker" + i);
            threads[i].setDaemon(true);
            threads[i].start();
        }
        running = true;
    }

    public synchronized void waitUntilDone() throws InterruptedException {
        if (!running)
            return;

        synchronized (queueLock) {
            // Workers leave only once they find the queue empty with this flag set. Setting the
            // signal wakes any waiting worker so it can see the flag.
            exitWhenDone = true;
            signal.set();
        }
        // This method is synchronized, so start, stop and update block until every worker has
        // finished.
        for (final Thread thread : threads)
            thread.join();
        running = false;
    }

    public synchronized void stop() throws InterruptedException {
        if (!running)
            return;

        synchronized (queueLock) {
            // Workers stop after the task they are running. Tasks still in the queue stay there
            // and run on the next start.
            exitImmediately = true;
            signal.set();
        }
        for (final Thread thread : threads)
            thread.join();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void queueArea(int areaId, String areaHash, DownloadPriority downloadPriority) {
        synchronized (queueLock) {
            // While an id is pending, a new call for it is dropped even if the hash or priority
            // differs.
            if (queuedAreas.containsKey(areaId))
                return;

            queue.enqueue(createAreaDownloadItem(areaId, areaHash, downloadPriority));
            queuedAreas.put(areaId, downloadPriority == DownloadPriority.Immediate ? true : false);
            queue.sort();
            signal.set();
        }
    }

    @Override
    public void queueAreaList(Road road, String roadHash, DownloadPriority downloadPriority) {
        synchronized (queueLock) {
            if (queuedAreaLists.contains(road))
                return;

            queue.enqueue(new AreaListCacheTask(road, roadHash, downloadPriority));
            queuedAreaLists.add(road);
            queue.sort();
            signal.set();
        }
    }

    @Override
    public void queueAreas(Iterable<AreaDescription> areaDescriptions, DownloadPriority downloadPriority) {
        synchronized (queueLock) {
            // counter counts newly queued areas and totalCounter counts all given; 9 descriptions
            // with 3 already pending logs "Queued 6 of 9 areas".
            int counter = 0, totalCounter = 0;
            for (AreaDescription areaDescription : areaDescriptions) {
                totalCounter++;

                if (queuedAreas.containsKey(areaDescription.getId()))
                    continue;

                queue.enqueue(createAreaDownloadItem(areaDescription.getId(), areaDescription.getHash(), downloadPriority));
                queuedAreas.put(areaDescription.getId(), downloadPriority == DownloadPriority.Immediate ? true : false);
                counter++;
            }
            // Sorting once after the loop costs one sort for the whole batch instead of one per
            // area.
            queue.sort();
            log.debug("Queued {} of {} areas", counter, totalCounter);
            signal.set();
        }
    }

    @Override
    public void queueMunicipalityList(String hash, DownloadPriority downloadPriority) {
        synchronized (queueLock) {
            if (queuedMunicipalityList)
                return;

            queue.enqueue(createMunicipalityDownloadItem(hash, downloadPriority));
            queuedMunicipalityList = true;
            queue.sort();
            log.debug("Queued MunicipalityList");
            signal.set();
        }
    }

    public List<CacheTask> getQueue() {
        synchronized (queueLock) {
            return queue.copy();
        }
    }

    @Override
    public int getSizeOfDownloadQueue() {
        // Counts only pending areas, not area lists or the municipality list, and reads the map
        // without taking queueLock.
        return queuedAreas.size();
    }

    @Override
    public List<Integer> getAreasInDownloadQueue() {
        synchronized (queueLock) {
            final List<Integer> areaIds = new ArrayList<>();
            for (Map.Entry<Integer, Boolean> area : queuedAreas.entrySet())
                areaIds.add(area.getKey());
            return areaIds;
        }
    }

    private AreaCacheTask createAreaDownloadItem(int areaId, String areaHash, DownloadPriority priority) {
        if (priority == DownloadPriority.Immediate)
            return new AreaCacheTask(areaId, areaHash, priority, true);
        else
            return new AreaCacheTask(areaId, areaHash, priority, false);
    }

    private MunicipalityListCacheTask createMunicipalityDownloadItem(String areaHash, DownloadPriority priority) {
        if (priority == DownloadPriority.Immediate)
            return new MunicipalityListCacheTask(areaHash, priority, true);
        else
            return new MunicipalityListCacheTask(areaHash, priority, false);
    }

    @Override
    public synchronized void update(Observable observable, Object O) {
        if (!running)
            return;

        synchronized (queueLock) {
            queue.sort();
        }
    }

    @Override
    public void dispose() {
        try {
            stop();
        } catch (InterruptedException e) {
            log.debug("Failed to stop workers", e);
            Thread.currentThread().interrupt();
        }
    }

    private class Worker implements Runnable {
        @Override
        public void run() {
            try {
                while (!exitImmediately) {
                    // Waiting returns at once while the signal stays set, so several workers can
                    // all wake for one batch.
                    signal.waitOne();

                    if (exitImmediately)
                        break;

                    while (!exitImmediately) {
                        final CacheTask item = tryDequeue();
                        if (item == null)
                            break;
                        executeItem(item);
                    }

                    // If the queue still holds items, the signal is left set and the worker loops
                    // back without blocking.
                    synchronized (queueLock) {
                        if (queue.size() == 0) {
                            log.debug("Queue empty");
                            if (exitWhenDone || exitImmediately)
                                break;
                            signal.reset();
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            log.debug("Exit");
        }

        private CacheTask tryDequeue() {
            CacheTask item;
            synchronized (queueLock) {
                item = queue.tryDequeue();
            }
            return item;
        }

        private void executeItem(CacheTask item) {
            try {
                log.debug("Executing {}", item);
                item.execute(proxy, cache);
                // Runs after a successful execute or a failure that is not retried, so the id
                // stays blocked only while a retry is pending.
                removeFromQueuedList(item);
            } catch (IOException e) {
                // The pending marker stays in place during the retry delay, so repeat queue calls
                // for the same item are ignored meanwhile.
                if (item.getRequeueOnFailure()) {
                    log.warn("Download of {} failed, {}, requeuing", item, e.getMessage());
                    scheduleRequeue(item);
                } else {
                    log.warn("Download of {} failed, {}", item, e.getMessage());
                    removeFromQueuedList(item);
                }
            } catch (RuntimeException e) {
                // The worker lives on for the next task.
                log.error("Task {} failed", item, e);
                removeFromQueuedList(item);
            }
        }

        private void removeFromQueuedList(CacheTask item) {
            if (item instanceof AreaCacheTask) {
                synchronized (queueLock) {
                    queuedAreas.remove(((AreaCacheTask) item).getId());
                }
            } else if (item instanceof AreaListCacheTask) {
                synchronized (queueLock) {
                    queuedAreaLists.remove(((AreaListCacheTask) item).getRoad());
                }
            } else if (item instanceof MunicipalityListCacheTask) {
                synchronized (queueLock) {
                    queuedMunicipalityList = false;
                }
            }
        }

        /**
         * Runs on the timer thread. Setting the signal wakes workers that have already reset it
         * after finding the queue empty.
         */
        private void requeue(CacheTask item) {
            synchronized (queueLock) {
                queue.enqueue(item);
                queue.sort();
                signal.set();
            }
        }

        /**
         * Only IOException failures reach this; the item is re-added once, 5000 ms later, and may
         * be scheduled again if it fails again.
         */
        private void scheduleRequeue(final CacheTask item) {
            final long oneSecond = 1000L;
            final long fiveSeconds = 5L * oneSecond;

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    requeue(item);
                }
            };

            requeueTimer.schedule(task, fiveSeconds);
        }
    }
}
