/*
 * Fetches data through a ServerProxy and turns the response body into domain objects with the
 * given Parser, always passing no etag. A parse failure is logged and reported as a null result,
 * while an IOException from the proxy reaches the caller. The road-ref lookup, refreshed-time
 * query, change check and refresh request do not contact the proxy: they return null or false, or
 * do nothing.
 */
package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LighthouseDao implements OnlineDao {

    private static final Logger log = LoggerFactory.getLogger(LighthouseDao.class);

    private final ServerProxy proxy;
    private final Parser parser;

    public LighthouseDao(ServerProxy serverProxy, Parser parser) {
        this.proxy = serverProxy;
        this.parser = parser;
    }

    @Override
    public Area getArea(int id) throws IOException {
        Area area = null;
        try {
            // The response status is not inspected; whatever md.getData() holds is handed to the
            // parser.
            MetaData md = proxy.getArea(id, null);
            area = parser.parseArea(md.getData());
        } catch (ParserException e) {
            log.error("Unable to parse area {}", id, e);
        }
        return area;
    }

    @Override
    public List<AreaDescription> getAreaList(Road road) throws IOException {
        List<AreaDescription> areaList = null;
        try {
            MetaData md = proxy.getAreaList(road, null);
            areaList = parser.parseAreaList(md.getData());
        } catch (ParserException e) {
            log.error("Unable to parse area {}", road, e);
        }
        return areaList;
    }

    @Override
    public MunicipalityCatalog getMunicipalityCatalog() throws IOException {
        MunicipalityCatalog catalog = null;
        try {
            MetaData md = proxy.getMunicipalityCatalog(null);
            catalog = parser.parseMunicipalityCatalog(md.getData());
        } catch (ParserException e) {
            log.error("Unable to parse municipality catalog", e);
        }
        return catalog;
    }


    @Override
    public Area getAreaForRoadRef(RoadRef ref) throws IOException {
        return null;
    }


    @Override
    public DateTime getRefreshedTime(int id) throws IOException {
        return null;
    }

    @Override
    public boolean hasChanged(int id, String hash) throws IOException {
        return false;
    }

    @Override
    public void refreshAreas(List<Integer> areasToRefresh) throws IOException {
    }

}
