/*
 * Formats an easting/northing pair as display text in the coordinate system read once from
 * storage. UTM33 prints the input as given. Every other system first converts it with
 * Converter.toGps. It then formats degrees, or projects back into UTM zone 32, 34 or 35 through
 * one of three shared static projections.
 */
package no.qualaza.android.vegviseren.util;

import com.jhlabs.map.Point2D;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

import java.util.Locale;

import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;

/**
 * Converts coordinates to a string
 * based on the configured coordinate system.
 * 
 * Currently UTM to either UTM or Lat/Lon
 */
public class CoordinatesUtil {

	/**
	 * Matching ignores case, and any value not listed here selects UTM33.
	 */
	public CoordinatesUtil(Storage pref) {
		String coordSys = pref.getCoordinateSystem();
		if (coordSys.equalsIgnoreCase("latlon")) {
			coordinateSystem = CoordinateSystem.LatLon;
		} else if (coordSys.equalsIgnoreCase("dms")) {
			coordinateSystem = CoordinateSystem.DMS;
		} else if (coordSys.equalsIgnoreCase("dm")) {
			coordinateSystem = CoordinateSystem.DM;
		} else if (coordSys.equalsIgnoreCase("UTM32")) {
			coordinateSystem = CoordinateSystem.UTM32;
		} else if (coordSys.equalsIgnoreCase("UTM34")) {
			coordinateSystem = CoordinateSystem.UTM34;
		} else if (coordSys.equalsIgnoreCase("UTM35")) {
			coordinateSystem = CoordinateSystem.UTM35;
		} else {
			coordinateSystem = CoordinateSystem.UTM33;
		}
	}
	
	/**
	 * The speed is appended after two spaces and rounded to whole units, so 52.6 gives "  53
	 * km/h".
	 */
	public String utm2Text(double utmEast, double utmNoth, double speed) {
		String res = utm2Text(utmEast, utmNoth);
		
		return String.format(Locale.getDefault(), "%s  %.0f km/h", res, (Double) speed);
	}
	
	String utm2Text(double utmEast, double utmNoth) {
		// For UTM33 the input is printed unchanged without conversion, and all other systems go
		// through convertUtm.
		if (coordinateSystem.equals(CoordinateSystem.UTM33)) {
			return utm33ToText(utmEast, utmNoth);
		}
		
		return convertUtm(utmEast, utmNoth);
	}
	
	/**
	 * Each step truncates toward zero: 59.9125 gives d=59, m=(int)54.75=54 and s=3285-3240=45,
	 * printed as "59° 54' 45.00"".
	 */
	private String deg2DMS(double deg) {
		int d = (int) deg;
		double fraction = deg - d;
		
		int m = (int) (fraction * 60.0d);
		double s = fraction * 3600.0d - (m * 60);
		
		return String.format(Locale.getDefault(), "%d° %d' %.2f\"", d, m, s);
	}
	
	/**
	 * Minutes keep three decimals, so 10.75 gives "10° 45.000'".
	 */
	private String deg2DM(double deg) {
		int d = (int) deg;
		double fraction = deg - d;
		
		double m = fraction * 60.0d;
		
		return String.format(Locale.getDefault(), "%d° %.3f'", d, m);
	}
	
	/**
	 * The constructor assigns this field in every branch, so this initial value is always
	 * replaced.
	 */
	CoordinateSystem coordinateSystem = CoordinateSystem.UTM33;
	
	private String utm33ToText(double utmEast, double utmNoth) {
		return String.format(Locale.getDefault(), "UTM33: Ø:%.0f N: %.0f", utmEast, utmNoth);
	}
	
	
	/**
	 * Built once when the class loads and shared by every instance; the zone 34 and 35 projections
	 * differ only in zone.
	 */
	private static final Projection proj32 = ProjectionFactory.fromPROJ4Specification(new String[] {
			"+proj=utm", 
			"+zone=32",
			"+datum=WGS84", "+ellps=WGS84" });

	
	private static final Projection proj34 = ProjectionFactory.fromPROJ4Specification(new String[] {
			"+proj=utm", 
			"+zone=34",
			"+datum=WGS84", "+ellps=WGS84" });

	
	private static final Projection proj35 = ProjectionFactory.fromPROJ4Specification(new String[] {
			"+proj=utm", 
			"+zone=35",
			"+datum=WGS84", "+ellps=WGS84" });
	
	private String convertUtm(double utmEast, double utmNorth) {
		GpsCoordinates coords = Converter.toGps(utmEast, utmNorth);

		// When conversion gives null, the raw input is shown as UTM33 text.
		if (coords == null) {
			// Default to UTM33
			return utm33ToText(utmEast, utmNorth);
		}
		
		double lat =coords.getLatitude(); 
		double lon = coords.getLongitude();
		
		// UTM33 never reaches this switch through utm2Text, so the return after it serves only
		// values without a case.
		switch (coordinateSystem) {
		case DMS:
			return String.format(Locale.getDefault(), "%s%s %s%s", 
					deg2DMS(lat),
					lat < 0 ? 'S' : 'N',
					deg2DMS(lon),
					lon < 0 ? 'W' : 'E');
		case DM:
			return String.format(Locale.getDefault(), "%s%s %s%s", 
					deg2DM(lat),
					lat < 0 ? 'S' : 'N',
					deg2DM(lon),
					lon < 0 ? 'W' : 'E');
		case LatLon:
			// Each value gets six decimals, for example "Lat: 59.912500 Lon: 10.750000".
			return String.format(Locale.getDefault(), "Lat: %2.6f Lon: %2.6f", lat, lon);
		case UTM32:
			return latLon2UTMText(lat, lon, 32);
		case UTM34:
			return latLon2UTMText(lat, lon, 34);
		case UTM35:
			return latLon2UTMText(lat, lon, 35);
		}
		// Default	
		return utm33ToText(utmEast, utmNorth);
	}

	private String latLon2UTMText(Double lat, double lon, int zone) {
		Point2D pt= new Point2D();
		
		switch (zone) {
		case 32:
			// Longitude is passed first, and afterwards pt.x holds the easting and pt.y the
			// northing.
			proj32.transform(lon, lat, pt);
			break;
		case 34:
			proj34.transform(lon, lat, pt);
			break;
		case 35:
			proj35.transform(lon, lat, pt);
			break;
		}

		return String.format(Locale.getDefault(), "UTM%d: Ø:%.0f N: %.0f", zone, pt.x, pt.y);
	}

}
