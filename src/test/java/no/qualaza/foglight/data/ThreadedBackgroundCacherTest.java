/*
 * Checks that a background cacher whose server calls all fail still empties its download queue. A
 * dynamic proxy stands in for ServerProxy, the cacher is started with argument 1, two tasks are
 * queued, and the test waits until the queue size reaches zero, disposing the cacher whatever
 * happens.
 */
package no.qualaza.foglight.data;

import static no.qualaza.android.vegviseren.Fixes.waitFor;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.lang.reflect.Proxy;

import no.qualaza.foglight.common.LocalTimeService;
import no.qualaza.foglight.tracking.DrivingStateImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadedBackgroundCacherTest {

    @Test
    public void aFailedTaskFreesItsPlaceAndItsWorker() throws Exception {
        // a server that is out of reach, and that answers the municipality list with 404
        ServerProxy offline = (ServerProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServerProxy.class},
                (proxy, method, args) -> {
                    // Only the municipality catalog call returns a result, a MetaData marked
                    // NotFound; any other proxied method throws IOException.
                    if (method.getName().equals("getMunicipalityCatalog")) {
                        MetaData notFound = new MetaData();
                        notFound.setStatus(DownloadStatus.NotFound);
                        return notFound;
                    }
                    throw new IOException("offline");
                });
        ThreadedBackgroundCacher cacher = new ThreadedBackgroundCacher(offline, null, new DownloadQueueImpl(
                new DownloadItemComparator(new DrivingStateImpl(new LocalTimeService()))));
        cacher.start(1);
        try {
            cacher.queueMunicipalityList(null, DownloadPriority.Normal);
            cacher.queueArea(7, null, DownloadPriority.Normal);
            // The lambda yields true once getSizeOfDownloadQueue is zero and null before that, so
            // the assertion passes only if waitFor returns non-null.
            assertNotNull(waitFor(() -> cacher.getSizeOfDownloadQueue() == 0 ? true : null));
        } finally {
            // In finally so the cacher is disposed even when a queue call or the wait throws.
            cacher.dispose();
        }
    }
}
