/*
 * Runs the road-mapping library against a local RoadDataServer stub that is started before each
 * test and stopped after. A Manager, Android or plain JVM, is created from a Config and supplies
 * the server proxy, the DAO and the cache. Trackers built on it map a Position to a MappedRoadRef,
 * and a reverse mapper turns a RoadRef back into a position. Map data arrives asynchronously, so
 * first lookups go through Fixes.waitFor. The tests also drive the web caches, the JSON parser and
 * the bulk proxy directly, covering online, offline and failure paths.
 */
package no.qualaza.foglight;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static no.qualaza.android.vegviseren.Fixes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.qualaza.android.vegviseren.Fixes;
import no.qualaza.foglight.cache.web.AndroidSqliteWebCache;
import no.qualaza.foglight.cache.web.GZip;
import no.qualaza.foglight.cache.web.SqliteWebCache;
import no.qualaza.foglight.cache.web.WebCache;
import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.data.CachedLighthouseDao;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.JacksonParser;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.TrafficType;
import no.qualaza.foglight.domain.v1.CurveV1;
import no.qualaza.foglight.domain.v1.RoadSectionV1;
import no.qualaza.foglight.domain.v2.CurveV2;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.foglight.domain.v2.RoadV2;
import no.qualaza.foglight.domain.v2.Type;
import no.qualaza.foglight.lighthouse.BulkServerProxyImpl;
import no.qualaza.foglight.filtering.CarAndPedestrianRoadFilter;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.net.BulkDownloader;
import no.qualaza.stubs.RoadDataServer;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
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

    /**
     * The manager is stored in the field before the tracker is built on it, so a failed build
     * still leaves it for disposal.
     */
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
        // Data for the area around (E, N) loads in the background, so the first lookup is polled;
        // later lookups in the same area are made directly.
        MappedRoadRef ref = waitFor(() -> tracker.map(new Position(E, N + 3)));
        assertNotNull(ref);
        // The later positions move east along the road, and the assertions check the reference
        // returned by the last one.
        ref = tracker.map(new Position(E + 20, N + 2));
        ref = tracker.map(new Position(E + 40, N + 1));
        assertEquals(RoadCategory.K, ref.getCategory());
        assertEquals(1234, ref.getRoadNumber());
        assertEquals(1, ref.getSection());
        assertEquals(440, ref.getMeter(), 1.0);
        assertEquals(3, ref.getCounty());
        assertEquals("Storgata", ref.getStreetName());
        assertTrue(tracker.hasMapData());

        // A position 300 m south of the road data maps to null rather than to the nearest road.
        assertNull("far from every road", tracker.map(new Position(E, N - 300)));
    }

    @Test
    public void withV2TheTrackMapsToItsV2Reference() throws Exception {
        Config config = AndroidConfig.createDefault(context());
        // V2 data gets its own cache file, so it does not mix with the default cache used by the
        // V1 tests.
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
        // Road 1234, section 1 at meter 700 is expected to lie at easting 262500 on the northing
        // N.
        Position position = ReverseMapperFactory.create(manager)
                .map(new RoadRef(RoadCategory.K, RoadStatus.V, 1234, 1, 700, 3, 1));
        assertEquals(262500, position.getEasting(), 1.0);
        assertEquals(N, position.getNorthing(), 1.0);
    }

    @Test
    public void aDownloadedCountyMapsOfflineWithTheServerStopped() throws Exception {
        AndroidOnlineTracker online = (AndroidOnlineTracker) tracker(AndroidConfig.createDefault(context()));
        // The download is queued. The sleep gives it time to enter the queue before the count is
        // polled, so an empty queue means the work is finished and not yet to start.
        online.downloadCounty(3);
        Thread.sleep(300);
        assertEquals(Boolean.TRUE, waitFor(() -> online.getItemsInQueue() == 0 ? Boolean.TRUE : null));
        // With the manager disposed and the server stopped, the offline tracker can answer only
        // from what the download put in the cache.
        manager.dispose();
        server.stop();

        AndroidTracker offline = tracker(AndroidConfig.createOffline(context()));
        MappedRoadRef ref = offline.map(new Position(262500, 6650300));
        assertEquals(150, ref.getRoadNumber());
        assertEquals(2000, ref.getMeter(), 1.0);
        // The server is started again because @After stops it.
        server = RoadDataServer.start();
    }

    @Test
    public void thePlainJvmPathMapsAndBulkDownloadsACounty() throws Exception {
        File cache = new File(tmp.getRoot(), "jvm.db");
        // The JVM manager writes to its own cache file, which is opened again offline below.
        ResourceManager online = Manager.create(Config.createDefault(cache));
        Tracker tracker = TrackerFactory.create(online);
        assertEquals(1234, waitFor(() -> tracker.map(new Position(E, N))).getRoadNumber());
        // The county download goes into the same cache file. The online manager is disposed before
        // the offline one opens that file.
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
        // loadFromServer asks the proxy directly. Municipality.load goes through the manager and
        // is polled. Its IOException is wrapped because the lambda cannot throw a checked
        // exception.
        assertEquals("Bærum", Municipality.loadFromServer(manager.getServerProxy()).getName("0219"));
        assertEquals("Oslo", waitFor(() -> {
            try {
                return Municipality.load(manager);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }).getName("0301"));
    }

    /**
     * One V2 section is shared by the bend test and the cache test.
     */
    private static final RoadSectionV2 STORGATA = new RoadSectionV2(new RoadV2(3, 1, RoadCategory.K, Phase.EXISTING, TrafficType.MOTORIZED, 1234),
            1, 1, new Type(Type.RoadRefType.MAIN_ROAD, null), RoadSectionV2.RoadType.SIMPLE);

    @Test
    public void aMeterOnABendIsPlacedByTheRoadsMeters() {
        // 100 road meters between two points 50 m apart, after two points at the same meter
        Curve bend = new CurveV2(Arrays.asList(new MappedPoint(0, 0, 0), new MappedPoint(0, 0, 0), new MappedPoint(50, 0, 100)),
                0, 100, "Storgata", null, 301, STORGATA);
        // The curve is given straight to map, so no manager is passed.
        ReverseMapperImpl mapper = new ReverseMapperImpl(null);
        // Meter 50 is halfway along the 0–100 road meters from x=0 to x=50, so the easting is 25.
        // The two points at meter 0 must not produce a zero-length step; meter 0 gives easting 0.
        assertEquals(25, mapper.map(bend, new RoadRef(STORGATA, 50)).getEasting(), 0.01);
        assertEquals(0, mapper.map(bend, new RoadRef(STORGATA, 0)).getEasting(), 0.01);
    }

    @Test
    public void aFailedCurveUpdateLeavesTheCachedCurves() throws Exception {
        // Two points 800 m apart carry road meters 0 to 800, so meter 400 lies inside the curve.
        List<MappedPoint> points = Arrays.asList(new MappedPoint(E - 400, N, 0), new MappedPoint(E + 400, N, 800));
        Area good = new Area(7, "a", Collections.singletonList(new CurveV2(points, 0, 800, "Storgata", null, 301, STORGATA)), null);
        // Area 7 is offered again with a V1 curve. That update must throw, and the V2 curve
        // already stored for area 7 must still be found afterwards.
        Area v1 = new Area(7, "b", Collections.singletonList(
                new CurveV1(new RoadSectionV1(RoadCategory.K, RoadStatus.V, 1234, 1), 0, 800, null, points, "Storgata", 301)), null);
        // Both cache implementations get the same sequence and checks.
        WebCache[] caches = {new AndroidSqliteWebCache(tmp.newFile("android.db"), new GZip(), true),
                new SqliteWebCache(tmp.newFile("jdbc.db").getPath(), new GZip(), true)};
        for (WebCache cache : caches) {
            cache.updateCurves(good);
            assertThrows(Exception.class, () -> cache.updateCurves(v1));
            assertEquals(Integer.valueOf(7), cache.getAreaForRoadRef(new RoadRef(STORGATA, 400)));
            ((Disposable) cache).dispose();
        }
    }

    @Test
    public void equalRoadsAndSectionsHashAlike() {
        // The two roads differ in their first two constructor values but agree in category, phase,
        // traffic type and number, and must be equal with equal hash codes.
        RoadV2 e18here = new RoadV2(3, 1, RoadCategory.E, Phase.EXISTING, TrafficType.MOTORIZED, 18);
        RoadV2 e18there = new RoadV2(2, 19, RoadCategory.E, Phase.EXISTING, TrafficType.MOTORIZED, 18);
        assertEquals(e18here, e18there);
        assertEquals(e18here.hashCode(), e18there.hashCode());
        // as a parsed curve has it, and as a typed-in reference has it
        RoadSectionV2 parsed = new RoadSectionV2(e18here, 1, 1, new Type(Type.RoadRefType.MAIN_ROAD, null), RoadSectionV2.RoadType.SIMPLE);
        // A section with text in its Type and a null road type must equal the parsed one, so
        // lookups from typed-in references find cached sections.
        RoadSectionV2 typedIn = new RoadSectionV2(e18here, 1, 1, new Type(Type.RoadRefType.MAIN_ROAD, "S1D1 m400"), null);
        assertEquals(parsed, typedIn);
        assertEquals(parsed.hashCode(), typedIn.hashCode());
    }

    @Test
    public void aBulkAnswerWithABadExpiresGivesItsConnectionBack() throws Exception {
        // Port 0 picks a free port. Each answer carries "Expires: 0", which is not an HTTP date,
        // so the proxy must fail with IllegalArgumentException.
        HttpServer bulk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bulk.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Expires", "0");
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        bulk.start();
        try {
            BulkServerProxyImpl proxy = new BulkServerProxyImpl("http://127.0.0.1:" + bulk.getAddress().getPort() + "/area/",
                    new DefaultHttpClient(new ThreadSafeClientConnManager()));
            // the pool holds two connections for the server, so a third call waits for one given back
            Thread calls = new Thread(() -> {
                // If a failed call kept its connection, the third call would wait for a free one
                // and never finish.
                for (int i = 0; i < 3; i++) {
                    assertThrows(IllegalArgumentException.class,
                            () -> proxy.downloadAreaBulk(Collections.singletonList(new AreaDescription(7, "a")), result -> { }));
                }
            });
            // As a daemon thread, a blocked caller cannot keep the JVM alive. The join gives up
            // after 10 s, and isAlive then shows whether a call is still waiting.
            calls.setDaemon(true);
            calls.start();
            calls.join(10_000);
            assertFalse(calls.isAlive());
        } finally {
            bulk.stop(0);
        }
    }

    @Test
    public void fieldsTheParserDoesNotKnowAreSteppedOver() throws Exception {
        // "source" and "extra" appear at both the area and curve level, with nested objects and
        // arrays; the parser must step over them and still read the hash, the meters and the
        // municipality.
        Area area = new JacksonParser().parseArea("{\"id\":7,\"source\":\"nvdb\",\"extra\":{\"a\":[1,2]},\"curves\":"
                + "[{\"name\":\"Storgata\",\"roadref\":[0,0,\"K\",\"V\",1234,1],\"source\":\"nvdb\",\"extra\":{\"a\":1},\"meter\":[0,500],\"municipality\":301}],"
                + "\"hash\":\"h\"}");
        assertEquals("h", area.getHash());
        assertEquals(500, area.getCurves().get(0).getToMeter(), 0);
        assertEquals(301, area.getCurves().get(0).getMunicipality());
        assertEquals(1, new JacksonParser().parseSearch("{\"count\":1,\"extra\":{\"b\":2},\"areas\":[[7,\"Oslo\"]]}").size());
    }

    @Test
    public void faultsEndAsParserExceptionsOrNotFound() throws Exception {
        // Both inputs are valid JSON, yet each must end as ParserException rather than some other
        // exception.
        assertThrows(ParserException.class, () -> new JacksonParser().parseArea("{\"id\":1,\"curves\":[]}"));
        assertThrows(ParserException.class, () -> new JacksonParser().parseArea("{\"id\":\"one\"}"));

        manager = AndroidManager.create(AndroidConfig.createDefault(context()));
        // the server gzips every answer that may be gzipped
        assertTrue(manager.getServerProxy().getArea(RoadDataServer.areaId(E, N), null).getData().startsWith("{"));

        // The area 3000 m south has no data on the server. getArea starts the fetch, and the cache
        // is polled until it records NotFound for that area.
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
