/*
 * Pairs a county and a municipality built from a road reference. create reads both numbers from
 * the reference's road parcel, asks the service for each name and wraps the results in immutable
 * holders. A lookup that throws RemoteException or returns null leaves that name empty but keeps
 * the number.
 */
package no.qualaza.android.vegviseren.util;

import android.os.RemoteException;

import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.MunicipalityParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds information about the county and municipality
 */
public class CountyMunicipalityInfo {
	private static final Logger log = LoggerFactory.getLogger("CountyMunicipalityInfo");
	private final County county;
	private final Municipality municipality;

	/**
	 * Package-private, so code outside the package gets instances only through create.
	 */
	CountyMunicipalityInfo(County c, Municipality m) {
		this.county = c;
		this.municipality = m;
	}

	public County getCounty() {
		return county;
	}

	public Municipality getMunicipality() {
		return municipality;
	}

	/**
	 * Builds a {@link CountyMunicipalityInfo} based on roadRefParsel
	 * 
	 * @param roadRefParsel
	 *            Parcel holding County and Municipality number
	 * @param mService
	 *            A service
	 * @return Info about county and municipality
	 */
	public static CountyMunicipalityInfo create(RoadRefParcel roadRefParsel, IVegviserenService mService) {
		String countyName = getCounty(mService, roadRefParsel.getRoadParcel().getCounty());
		// The municipality lookup takes the county number as well, so the same county number is
		// passed again here.
		String municipalityName = getMunicipality(mService, roadRefParsel.getRoadParcel().getCounty(), roadRefParsel
				.getRoadParcel().getMunicipality());

		// The numbers come straight from the parcel and not from the service, so they survive a
		// failed name lookup.
		County c = new County(countyName, roadRefParsel.getRoadParcel().getCounty());
		Municipality m = new Municipality(municipalityName, roadRefParsel.getRoadParcel().getMunicipality());

		return new CountyMunicipalityInfo(c, m);
	}

	private static String getCounty(IVegviserenService mService, int county) {
		MunicipalityParcel pCounty = null;
		try {
			pCounty = mService.getCounty(county);
		} catch (RemoteException e) {
			// Only the message is logged, and pCounty stays null, which yields an empty name.
			log.error("Could not get county");
		}

		return pCounty != null ? pCounty.getName() : ""; 
	}

	private static String getMunicipality(IVegviserenService mService, int county, int municipality) {
		MunicipalityParcel mMunicipality = null;
		try {
			mMunicipality = mService.getMunicipality(county, municipality);
		} catch (RemoteException e) {
			// Same fallback as for the county: the municipality name becomes empty.
			log.error("Could not get municipality");
		}

		return mMunicipality != null ? mMunicipality.getName() : "";
	}
}
