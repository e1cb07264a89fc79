package no.qualaza.foglight;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static no.qualaza.android.vegviseren.Fixes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import no.qualaza.android.vegviseren.Fixes;
import no.qualaza.foglight.data.CachedLighthouseDao;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.JacksonParser;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.foglight.filtering.CarAndPedestrianRoadFilter;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.net.BulkDownloader;
import no.qualaza.stubs.RoadDataServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoglightTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RoadDataServer server;
    private AndroidManager manager;

    @Before
    public void startServer() throws Exception {
        server = Fixes.startServer();
    }

    @After
    public void stopServer() {
        if (manager != null) manager.dispose();
        Fixes.stopServer(server);
    }

    private AndroidTracker tracker(Config config) throws Exception {
        manager = AndroidManager.create(config);
        return new AndroidTrackerBuilder(manager).withFilter(new CarAndPedestrianRoadFilter()).build();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aTrackMapsToItsV1Reference() throws Exception {
        AndroidTracker tracker = tracker(AndroidConfig.createDefault(context()));
        MappedRoadRef ref = waitFor(() -> tracker.map(new Position(E, N + 3)));
        assertNotNull(ref);
        ref = tracker.map(new Position(E + 20, N + 2));
        ref = tracker.map(new Position(E + 40, N + 1));
        assertEquals(RoadCategory.K, ref.getCategory());
        assertEquals(1234, ref.getRoadNumber());
        assertEquals(1, ref.getSection());
        assertEquals(440, ref.getMeter(), 1.0);
        assertEquals(3, ref.getCounty());
        assertEquals("Storgata", ref.getStreetName());
        assertTrue(tracker.hasMapData());

        assertNull("far from every road", tracker.map(new Position(E, N - 300)));
    }

    @Test
    public void withV2TheTrackMapsToItsV2Reference() throws Exception {
        Config config = AndroidConfig.createDefault(context());
        config.set(Config.USE_V2, true);
        config.set(Config.CACHE_FILE, new File(tmp.getRoot(), "v2.db").getPath());
        AndroidTracker tracker = tracker(config);
        MappedRoadRef ref = waitFor(() -> tracker.map(new Position(E, N + 3)));
        RoadSectionV2 section = (RoadSectionV2) ref.getRoadSection();
        assertEquals(1234, ref.getRoadNumber());
        assertEquals(1, section.getSection());
        assertEquals(1, section.getSubsection());
        assertEquals(400, ref.getMeter(), 1.0);
    }

    @Test
    public void aReferenceMapsBackToAPositionOnItsRoad() throws Exception {
        manager = AndroidManager.create(AndroidConfig.createDefault(context()));
        Position position = ReverseMapperFactory.create(manager)
                .map(new RoadRef(RoadCategory.K, RoadStatus.V, 1234, 1, 700, 3, 1));
        assertEquals(262500, position.getEasting(), 1.0);
        assertEquals(N, position.getNorthing(), 1.0);
    }

    @Test
    public void aDownloadedCountyMapsOfflineWithTheServerStopped() throws Exception {
        AndroidOnlineTracker online = (AndroidOnlineTracker) tracker(AndroidConfig.createDefault(context()));
        online.downloadCounty(3);
        Thread.sleep(300);
        assertEquals(Boolean.TRUE, waitFor(() -> online.getItemsInQueue() == 0 ? Boolean.TRUE : null));
        manager.dispose();
        server.stop();

        AndroidTracker offline = tracker(AndroidConfig.createOffline(context()));
        MappedRoadRef ref = offline.map(new Position(262500, 6650300));
        assertEquals(150, ref.getRoadNumber());
        assertEquals(2000, ref.getMeter(), 1.0);
        server = RoadDataServer.start();
    }

    @Test
    public void thePlainJvmPathMapsAndBulkDownloadsACounty() throws Exception {
        File cache = new File(tmp.getRoot(), "jvm.db");
        ResourceManager online = Manager.create(Config.createDefault(cache));
        Tracker tracker = TrackerFactory.create(online);
        assertEquals(1234, waitFor(() -> tracker.map(new Position(E, N))).getRoadNumber());
        new BulkDownloader(online).refreshCounty(2);
        online.dispose();

        ResourceManager offline = Manager.create(Config.createOffline(cache));
        MappedRoadRef ref = TrackerFactory.create(offline).map(new Position(250500, 6653502));
        assertEquals(160, ref.getRoadNumber());
        assertEquals("Bærumsveien", ref.getStreetName());
        offline.dispose();
    }

    @Test
    public void municipalityNames() throws Exception {
        manager = AndroidManager.create(AndroidConfig.createDefault(context()));
        assertEquals("Bærum", Municipality.loadFromServer(manager.getServerProxy()).getName("0219"));
        assertEquals("Oslo", waitFor(() -> {
            try {
                return Municipality.load(manager);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }).getName("0301"));
    }

    @Test
    public void faultsEndAsParserExceptionsOrNotFound() throws Exception {
        assertThrows(ParserException.class, () -> new JacksonParser().parseArea("{\"id\":1,\"curves\":[]}"));
        assertThrows(ParserException.class, () -> new JacksonParser().parseArea("{\"id\":\"one\"}"));

        manager = AndroidManager.create(AndroidConfig.createDefault(context()));
        // the server gzips every answer that may be gzipped
        assertTrue(manager.getServerProxy().getArea(RoadDataServer.areaId(E, N), null).getData().startsWith("{"));

        int empty = RoadDataServer.areaId(E, N - 3000);
        CachedLighthouseDao dao = (CachedLighthouseDao) manager.getDao();
        dao.getArea(empty);
        assertEquals(DownloadStatus.NotFound,
                waitFor(() -> {
                    try {
                        return dao.getCache().getArea(empty, null);
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                }).getStatus());
    }
}
