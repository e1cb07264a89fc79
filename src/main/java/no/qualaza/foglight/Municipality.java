package no.qualaza.foglight;

import java.io.IOException;

import no.qualaza.foglight.data.JacksonParser;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.data.ParserException;
import no.qualaza.foglight.data.ServerProxy;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

/**
 * Utilities for clients that want to use Municipality information.
 * 
 * This class does not keep state, the catalog has to be downloaded and pass on
 * as needed.
 * 
 */
public final class Municipality {

    private Municipality() {
    }
        
    /**
     * Download and parse the municipality catalog from the server.
     */
    public static MunicipalityCatalog loadFromServer(ServerProxy proxy) throws IOException {
        // Parse failures are rethrown as IOException so callers deal with one exception type.
        try {
            MetaData md = proxy.getMunicipalityCatalog(null);
            JacksonParser parser = new JacksonParser();
            return parser.parseMunicipalityCatalog(md.getData());
        } catch (ParserException ex) {
            throw new IOException(ex);
        }
    }
        
    /**
     * Convenience method to load in running thread. Uses Dao assigned to 
     * ResourceManager.
     * @throws IOException 
     */
    public static MunicipalityCatalog load(ResourceManager rm) throws IOException {
        return rm.getDao().getMunicipalityCatalog();
    }
    
    /**
     * Derive municipality ID. If MappedRoadRef 
     * is not available it will return 0.
     */
    public static int getMunicipality(RoadRef rr) {
        // Only a MappedRoadRef carries a curve. Any other ref gives 0, which getMunicipalityKey
        // treats as unknown.
        if (rr instanceof MappedRoadRef) {
            MappedRoadRef mrr = (MappedRoadRef)rr;
            return mrr.getCurve().getMunicipality();
        } 
        return 0;
    }
    
    /**
     * Key into municipality catalog.
     * @return Municipality key, or null if no municipality is known
     */
    public static String getMunicipalityKey(RoadRef rr) {
        int m = getMunicipality(rr);
        // County then municipality, each zero-padded to two digits. For example, county 3 and
        // municipality 1 give "0301"; values above 99 widen the key.
        return (m > 0 ? String.format("%1$02d%2$02d", rr.getCounty(), m) : null);
    }
    
}
