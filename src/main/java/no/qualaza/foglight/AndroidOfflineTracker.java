/*
 * Maps incoming positions to road references using only map data reachable through the DAO: a
 * BasicGrid built from the DAO feeds a BasicMapper that combines it with the driving state and a
 * MapMatcherImpl pairing a fuzzy-logic matcher with a curve matcher. Filter and search range are
 * set on the matcher, while mapping, candidates and the preferred road go through the mapper.
 * Values tied to refreshing and downloading report fixed defaults.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.cache.web.AndroidSqliteWebCache;
import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.filtering.Filter;
import no.qualaza.foglight.grid.BasicGrid;
import no.qualaza.foglight.mapmatching.CurveMatcherImpl;
import no.qualaza.foglight.mapmatching.FuzzyLogicMma;
import no.qualaza.foglight.mapmatching.MapMatcher;
import no.qualaza.foglight.mapmatching.MapMatcherImpl;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.tracking.DrivingState;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracker working on local map data only.
 * <p/>
 * Use this class to feed positions into and get MappedRoadRef from.
 */
class AndroidOfflineTracker implements AndroidTracker {

    private static final Logger log = LoggerFactory.getLogger(AndroidOnlineTracker.class);

    private final BasicGrid grid;
    private final MapMatcher mapMatcher;
    private final Mapper mapper;
    private final AndroidSqliteWebCache webCache;

    protected AndroidOfflineTracker(Dao dao, DrivingState ds, Filter filter) {
        grid = new BasicGrid(dao);
        final FuzzyLogicMma mma = new FuzzyLogicMma();
        final CurveMatcherImpl curveMatcher = new CurveMatcherImpl();
        this.mapMatcher = new MapMatcherImpl(mma, curveMatcher);
        this.mapper = new BasicMapper(grid, ds, mapMatcher);
        this.webCache = null;
        // The filter goes onto the same MapMatcher instance handed to the mapper, so it applies to
        // positions mapped later; setFilter replaces it.
        mapMatcher.setFilter(filter);
    }


    @Override
    public void setFilter(Filter filter) {
        this.mapMatcher.setFilter(filter);
    }

    @Override
    public MappedRoadRef map(Position position) {
        long t1 = System.nanoTime();
        MappedRoadRef ref = this.mapper.map(position);
        long t2 = System.nanoTime();

        double tDelta = t2 - t1;
        // nanoTime differences are nanoseconds; multiplying by 0.000001 gives milliseconds, so
        // 3,400,000 ns becomes 3.4 and logs as 3ms.
        tDelta *= 0.000001;

        if (ref != null) {
            // Northing and easting are printed with no decimals; a null result is logged as <no
            // reference> and still returned.
            log.debug(String.format("Mapped %.0f,%.0f to %s in %.0fms",
                    position.getNorthing(),
                    position.getEasting(),
                    ref.toString(),
                    tDelta));
        } else {
            log.debug(String.format("Mapped %.0f,%.0f to %s in %.0fms",
                    position.getNorthing(),
                    position.getEasting(),
                    "<no reference>",
                    tDelta));
        }

        return ref;
    }

    @Override
    public List<MappedRoadRef> getLastCandidates() {
        return this.mapper.getLastCandidates();
    }

    @Override
    @Deprecated
    public void close() {
        if (this.webCache != null) {
            this.webCache.close();
        }
    }

    @Override
    public boolean hasMapData() {
        return this.grid.hasData();
    }

    @Override
    public DateTime getMapLastModified() {
        Area mainArea = grid.getMainArea();
        // Null when the grid reports no main area.
        if (mainArea != null) {
            return mainArea.getLastModified();
        } else {
            return null;
        }
    }

    @Override
    public DateTime getMapLastRefreshed() {
        // Always null for this tracker.
        return null;
    }

    @Override
    public int getItemsInQueue() {
        // Always 0, since this tracker creates no download queue.
        return 0;
    }

    @Override
    public double getSearchRange() {
        return this.mapMatcher.getRange();
    }

    @Override
    public void setPreferredRoad(Road road) {
        mapper.setPreferredRoad(road);
    }

    @Override
    public void setSearchRange(double range) {
        // The range is stored on the matcher, where getSearchRange reads it back.
        log.debug("Search range: {}", range);
        this.mapMatcher.setRange(range);
    }
}
