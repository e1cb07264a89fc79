package no.qualaza.android.vegviseren.util;

/**
 * Small class holding county information
 */
public class County {
	private final String county;
	private final int countyNumber;

	/**
	 * Both fields are final and the constructor is package-private, so only this package creates
	 * counties.
	 */
	County(String county, int countyNumber) {
		this.county = county;
		this.countyNumber = countyNumber;
	}

	/**
	 * @return The name of the county
	 */
	public String getName() {
		return county;
	}

	/**
	 * @return The county number.
	 */
	public int getNumber() {
		return countyNumber;
	}

}
