/*
 * Tests VegViserenService through its AIDL interface. Before each test, a road data server starts,
 * and the service is created, started and bound. A receiver is registered that appends every
 * pushed reference to received. roadRefAt resends a fix until getCurrentRoadRef is non-null, so
 * the tests do not depend on when road data arrives. Tests that stop the server or replace the
 * controller restore those fields, because @After destroys the controller and stops the server.
 */
package no.qualaza.android.vegviseren.service;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static no.qualaza.android.vegviseren.Fixes.fix;
import static no.qualaza.android.vegviseren.Fixes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.android.vegviseren.Fixes;
import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.stubs.RoadDataServer;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VegViserenServiceTest {

    private RoadDataServer server;
    private ServiceController<VegViserenService> controller;
    private IVegviserenService service;
    private final List<RoadRefParcel> received = new ArrayList<>();

    @Before
    public void bind() throws Exception {
        server = Fixes.startServer();
        // Passes flags 0 and start id 1, so the service runs as started and not only bound.
        controller = Robolectric.buildService(VegViserenService.class).create().startCommand(0, 1);
        // Wrapping the binder from onBind gives the same interface a client would use.
        service = IVegviserenService.Stub.asInterface(controller.get().onBind(new Intent()));
        service.registerRoadRefReceiver(new IRoadRefReceiver.Stub() {
            @Override
            public void receiveRoadRef(RoadRefParcel roadRef, PositionParcel position) {
                // The service can push null when a fix finds no road, so entries here may be null.
                received.add(roadRef);
            }
        });
    }

    @After
    public void stop() {
        controller.destroy();
        Fixes.stopServer(server);
    }

    private RoadRefParcel roadRefAt(double easting, double northing) throws InterruptedException {
        return waitFor(() -> {
            fix(easting, northing);
            return current();
        });
    }

    private RoadRefParcel current() {
        try {
            return service.getCurrentRoadRef();
        } catch (RemoteException e) {
            // Rethrows unchecked so the call can sit inside a waitFor lambda.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aBoundClientGetsEachFixsRoadReference() throws Exception {
        RoadRefParcel ref = roadRefAt(E, N + 3);
        assertEquals(1234, ref.getRoadParcel().getNumber());
        assertEquals("K", ref.getRoadParcel().getCategory());
        assertEquals(1, ref.getSection());
        assertEquals(400, ref.getMeter());
        assertEquals("Storgata", ref.getName());
        // The last pushed reference must equal the one the service reports as current.
        assertEquals(ref, received.get(received.size() - 1));
        assertEquals(N + 3, service.getCurrentPosition().getNorthing(), 0.5);
        assertEquals(E, service.getCurrentPosition().getEasting(), 0.5);
        assertTrue(service.hasCurrentAccuracy());
        assertEquals(5f, service.getCurrentAccuracy(), 0f);
        assertTrue(service.hasData());
        assertNotNull(ISODateTimeFormat.dateTimeNoMillis().parseDateTime(service.lastModified()));
        assertNotNull(ISODateTimeFormat.dateTimeNoMillis().parseDateTime(service.lastRefreshed()));

        // Three hundred units south of Fixes.N there is no road. The current reference and the
        // last pushed one both become null.
        fix(E, N - 300);
        assertNull("far from every road", service.getCurrentRoadRef());
        assertNull(received.get(received.size() - 1));
    }

    @Test
    public void anIntersectionKeepsItsMainRoadMeter() throws Exception {
        RoadRefParcel ref = roadRefAt(261921, 6649830);
        assertTrue(ref.isIntersection());
        assertEquals(1, ref.getSection());
        assertEquals(1, ref.getSubSection());
        assertEquals(120, ref.getMeter());

        // The parcel says section 2, but its side-area data says 5 and 1. After conversion, the
        // road section must carry section 5 and subsection 1 from the side data.
        RoadRefParcel armFive = new RoadRefParcel(ref.getRoadParcel(), 2, 1, 120, null, 0,
                new IntersectionSideAreaData(5, 1, 20), ref.getRoadRefType());
        RoadSectionV2 back = (RoadSectionV2) Parsels.createRoadRef(armFive).getRoadSection();
        assertEquals(5, back.getSection());
        assertEquals(1, back.getSubsection());
    }

    @Test
    public void aReferenceMapsToAPositionOnItsRoad() throws Exception {
        RoadRefParcel ref = roadRefAt(E, N + 3);
        // Same road at meter 700. It must map to easting 262500 on Fixes.N, within one unit.
        RoadRefParcel further = new RoadRefParcel(ref.getRoadParcel(), 1, 1, 700, null, 0, ref.getIntersectionSideAreaData(), ref.getRoadRefType());
        PositionParcel position = service.getPositionForRoadRef(further);
        assertEquals(262500, position.getEasting(), 1.0);
        assertEquals(N, position.getNorthing(), 1.0);

        RoadParcel nowhere = new RoadParcel(3, 1, "K", "V", 999, RoadParcel.TrafficType.K);
        // Road 999 has no geometry, so no position is returned.
        assertNull(service.getPositionForRoadRef(new RoadRefParcel(nowhere, 1, 1, 10, null, 0, ref.getIntersectionSideAreaData(), ref.getRoadRefType())));
    }

    @Test
    public void aDownloadedCountyServesOfflineMapping() throws Exception {
        assertNotNull(roadRefAt(E, N + 3));
        service.downloadCounty(2);
        // The pause comes before polling, so an empty queue read right after the request is not
        // taken as finished.
        Thread.sleep(500);
        waitFor(() -> {
            try {
                return service.getItemsInQueue() == 0;
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        });
        // With the server stopped and offline mode on, this fix can only be mapped from the
        // downloaded county data.
        Fixes.stopServer(server);
        Fixes.setPreference("tracker_offline", true);
        RoadRefParcel ref = roadRefAt(250500, 6653503);
        assertEquals(160, ref.getRoadParcel().getNumber());
        assertEquals("Bærumsveien", ref.getName());
        // A running server is stored again so @After has one to stop.
        server = RoadDataServer.start();
    }

    @Test
    public void aChosenCandidateIsTheRoadTheTrackerKeepsTo() throws Exception {
        Fixes.setPreference("filter_include_pedestrian_roads", true);
        assertEquals(1234, roadRefAt(E, N + 4).getRoadParcel().getNumber());
        List<RoadRefParcel> candidates = service.getLastCandidates();
        // Two candidates are expected, and their order is not fixed, so the footway is found by
        // its number 1235.
        assertEquals(2, candidates.size());
        RoadRefParcel footway = candidates.get(0).getRoadParcel().getNumber() == 1235 ? candidates.get(0) : candidates.get(1);

        // Setting both road and section makes the next fix, 10 units east, map to the footway
        // instead of 1234.
        service.setPreferredRoad(footway.getRoadParcel());
        service.setPreferredSection(footway.getSection());
        fix(E + 10, N + 4);
        assertEquals(1235, service.getCurrentRoadRef().getRoadParcel().getNumber());
    }

    @Test
    public void aFilterSettingChangesTheRoadAFixMapsTo() throws Exception {
        Fixes.setPreference("filter_include_pedestrian_roads", true);
        RoadRefParcel footway = roadRefAt(E, N + 10);
        assertEquals(1235, footway.getRoadParcel().getNumber());
        assertEquals(RoadParcel.TrafficType.G, footway.getRoadParcel().getTrafficType());
        // Once pedestrian roads are excluded, a fix near the same spot maps back to car road 1234.
        Fixes.setPreference("filter_include_pedestrian_roads", false);
        fix(E + 5, N + 10);
        assertEquals(1234, service.getCurrentRoadRef().getRoadParcel().getNumber());
    }

    @Test
    public void stopServiceStopsTheServiceAndItsNotification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The started service shows one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The client unbinds before the STOP_SERVICE command is sent.
        controller.get().onUnbind(new Intent());
        controller.withIntent(new Intent("STOP_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the stopped service removes its notification.
        assertEquals(0, shadowOf(notifications).size());
        // A fresh controller is created so the @After destroy still has a service to act on.
        controller = Robolectric.buildService(VegViserenService.class).create();
    }
}
