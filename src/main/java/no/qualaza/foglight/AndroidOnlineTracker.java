/*
 * Turns GPS positions into road references for an Android client in online mode, and reports the
 * state of the downloaded map data. The constructor builds the matching pipeline: an OnlineGrid
 * over the dao, a MapMatcherImpl combining fuzzy-logic and curve matching, and a prediction
 * engine, all joined in a PredictorMapper that does the work for each map call. Search range and
 * filter settings go straight to the shared MapMatcherImpl, so they apply to the next map call.
 * Map timestamps come from the grid's main area and the dao. downloadCounty fetches a county index
 * on its own thread and passes the listed area IDs to the dao, while close stops the background
 * downloader.
 */
package no.qualaza.foglight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.foglight.cache.web.AndroidSqliteWebCache;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.data.Parser;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.data.ThreadedBackgroundCacher;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.filtering.Filter;
import no.qualaza.foglight.grid.OnlineGrid;
import no.qualaza.foglight.mapmatching.CurveMatcherImpl;
import no.qualaza.foglight.mapmatching.FuzzyLogicMma;
import no.qualaza.foglight.mapmatching.MapMatcherImpl;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.prediction.PredictionEngineImpl;
import no.qualaza.foglight.prediction.PredictorImpl;
import no.qualaza.foglight.tracking.DrivingState;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidOnlineTracker implements AndroidTracker {

    private static final Logger log = LoggerFactory.getLogger(AndroidOnlineTracker.class);

    private final AndroidSqliteWebCache webCache;
    private final OnlineGrid grid;
    private final MapMatcherImpl mapMatcher;
    private final PredictorMapper mapper;
    private final ThreadedBackgroundCacher downloader;
    private final ServerProxy proxy;
    private final Parser parser;
    private final OnlineDao dao;

    protected AndroidOnlineTracker(OnlineDao dao, 
                               DrivingState state, 
                               ThreadedBackgroundCacher downloader, 
                               ServerProxy proxy,
                               Parser parser,
                               Filter filter) {
        this.grid = new OnlineGrid(dao);
        FuzzyLogicMma mma = new FuzzyLogicMma();
        CurveMatcherImpl cmi = new CurveMatcherImpl();
        this.mapMatcher = new MapMatcherImpl(mma, cmi);
        PredictorImpl predictor = new PredictorImpl(dao);
        PredictionEngineImpl pe = new PredictionEngineImpl(dao, predictor);
        this.mapper = new PredictorMapper(grid, pe, state, mapMatcher);
        // The web cache is left null in this constructor, so the null check in close skips it.
        this.webCache = null;
        this.downloader = downloader;
        // Must come after mapMatcher is assigned, because setFilter hands the filter straight to
        // the matcher.
        setFilter(filter);               
        this.proxy = proxy;
        this.parser = parser;
        this.dao = dao;
    }

    @Override
    public void setFilter(Filter filter) {
        mapMatcher.setFilter(filter);
    }

    @Override
    public MappedRoadRef map(Position position) {
        long t1 = System.nanoTime();
        MappedRoadRef res = mapper.map(position);
        long t2 = System.nanoTime();
        // Converts nanoseconds to milliseconds; for example 2,400,000 ns becomes 2.4, which the
        // log format prints as "2ms".
        double difference = (t2 - t1) * 1.0e-6;
        if (res != null) {
            // Northing and easting are printed rounded to whole units, followed by the chosen
            // reference.
            log.debug(String.format("Mapped %.0f,%.0f to %s in %.0fms", position.getNorthing(), position.getEasting(), res.toString(), difference));
        } else {
            log.debug(String.format("Mapped %.0f,%.0f to %s in %.0fms", position.getNorthing(), position.getEasting(), "<no reference>", difference));
        }
        return res;
    }
    
    @Override
    public List<MappedRoadRef> getLastCandidates() {
        return mapper.getLastCandidates();
    }

    @Override
    public void close() {
        // The downloader may be null; an interrupted stop is only logged, so the web cache step
        // still runs.
        if (downloader != null) {
            try {
                downloader.stop();
            } catch (InterruptedException ex) {
                log.error("Unable to stop downloader", ex);
            }
        }
        if (webCache != null) {
            webCache.close();
        }
    }

    @Override
    public boolean hasMapData() {
        return grid.hasData();
    }

    @Override
    public DateTime getMapLastRefreshed() {
        // With no main area there is no map data to date, so null is returned.
        Area area = grid.getMainArea();
        if (area != null) {
            try {
                return dao.getRefreshedTime(area.getId());
            } catch (IOException ex) {
                // A failed lookup is logged and falls through to return null, the same as having
                // no area.
                log.error("Failed to get refreshed time", ex);
            }
        }
        return null;
    }

    @Override
    public DateTime getMapLastModified() {
         Area area = grid.getMainArea();
        if (area != null) {
            return area.getLastModified();
        }
        return null;
    }

    @Override
    public int getItemsInQueue() {
        return downloader.getSizeOfDownloadQueue();
    }

    @Override
    public double getSearchRange() {
        return mapMatcher.getRange();
    }

    @Override
    public void setPreferredRoad(Road road) {
        mapper.setPreferredRoad(road);
    }

    @Override
    public void setSearchRange(double range) {
        log.debug("Search range: {}", range);
        mapMatcher.setRange(range);
    }

    /**
     * Returns at once; each call starts a new thread, and its result or failure shows only in the
     * log and in the dao's refreshed areas.
     */
    public void downloadCounty(int county) {
        log.info("Downloading county {}", county);
        IndexDownloader id = new IndexDownloader(county);
        Thread t = new Thread(id);
        t.start();
    }

    /**
     * Non-static so that run can use the enclosing tracker's proxy, parser and dao.
     */
    private class IndexDownloader implements Runnable {

        private final int county;
        
        IndexDownloader(int county) {
            this.county = county;
        }
        
        @Override
        public void run() {
            try {
                MetaData md = proxy.getIndex(county);
                // Any status other than OK is logged as a warning and leaves the dao unchanged.
                if (md.getStatus() == DownloadStatus.OK) {
                    log.info("Downloaded index for county {}", county);
                    List<AreaDescription> ads = parser.parseIndex(md.getData());
                    // Only the IDs of the parsed area descriptions are kept; the list is presized
                    // to the number of descriptions.
                    List<Integer> areaIds = new ArrayList<>(ads.size());
                    for (AreaDescription ad : ads) {
                        areaIds.add(ad.getId());
                    }
                    dao.refreshAreas(areaIds);
                } else {
                    log.warn("Download of index returned status {}", md.getStatus());
                }
            } catch (IOException ex) {
                log.error("Failed to download index", ex);
            } catch (ParserException ex) {
                log.error("Failed to parse index", ex);
            }
        }
        
    }

}
