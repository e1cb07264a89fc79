package no.qualaza.android.vegviseren.util;

/**
 * The coordinate systems a position can be shown in.
 */
public enum CoordinateSystem {
	LatLon, DMS, DM, UTM32, UTM33, UTM34, UTM35
}
