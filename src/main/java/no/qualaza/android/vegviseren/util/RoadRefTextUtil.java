/*
 * Fills a fixed layout of seven TextViews with the parts of a road reference: street name, road,
 * section, meter, an intersection or side-area part, municipality and county. setRoadRefText is
 * the entry point. It writes road fields straight from the parcel and resolves county and
 * municipality names through the IVegviserenService given to setService, leaving them blank when
 * no service is set or the lookup fails. Version and display mode decide the section text and
 * which of the meter and second-part views are visible.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoadRefTextUtil {
	private static final Logger log = LoggerFactory.getLogger("RoadRefTextUtil");

	private final TextView municipalityNameView;
	private final TextView streetNameView;
	private final TextView roadView;
	private final TextView sectionView;
	private final TextView meterView;
	private final TextView countyView;
	private final Context context;
	private final TextView partTwoView;
	private IVegviserenService service;

	/**
	 * Views are taken by child index, so the layout must keep this order, with a TextView at each
	 * of positions 0 to 6.
	 */
	RoadRefTextUtil(Context context, ViewGroup roadRefLayout){
		this.context = context;

		streetNameView = (TextView) roadRefLayout.getChildAt(0);
		roadView = (TextView) roadRefLayout.getChildAt(1);
		sectionView = (TextView) roadRefLayout.getChildAt(2);
		meterView = (TextView) roadRefLayout.getChildAt(3);
		partTwoView = (TextView) roadRefLayout.getChildAt(4);
		municipalityNameView = (TextView) roadRefLayout.getChildAt(5);
		countyView = (TextView) roadRefLayout.getChildAt(6);
	}

	public void setService(IVegviserenService service) {
		this.service = service;
	}

	/**
	 * The version-specific step sets visibility and may replace the section text before setMeter
	 * runs, so the meter text is written even when short mode hides the meter view.
	 */
	void setRoadRefText(final RoadRefParcel rrp, final String format) {
		if(rrp == null) {
			resetRoadRefText();
			return;
		}

		setStreetName(rrp);
		setRoad(rrp);
		if(rrp.isRoadRefV2()) {
			setRoadRefV2Text(rrp, format);
		} else {
			setRoadRefV1Text(rrp);
		}
		setMeter(rrp);
		setCounty(rrp);
		setMunicipality(rrp);
	}


	private void setStreetName(RoadRefParcel rrp) {
		String streetName = rrp.getName();
		if(streetName == null || streetName.length() == 0) {
			// Blank values are written as a single space rather than an empty string, here and in
			// the other setters.
			streetName = " ";
		}
		streetNameView.setText(streetName);
	}

	private void setRoad(RoadRefParcel rrp) {
		final StringBuilder sb = new StringBuilder();
		sb.append(rrp.getRoadParcel().getCategory());
		sb.append(rrp.getRoadParcel().getStatus());
		sb.append(rrp.getRoadParcel().getNumber());
		roadView.setText(sb.toString());
	}

	private void setRoadRefV2Text(RoadRefParcel rrp, String format) {
		// The main-road section is set first and is replaced only in short mode. An intersection
		// with point id 3, extra section 1 and extra meter 5 in short mode shows "KS3" and "KD1
		// m5" with the meter hidden.
		sectionView.setText(String.format(Locale.GERMANY, "S%dD%d", rrp.getSection(), rrp.getSubSection()));
		// Views keep their visibility between calls, so it is reset before the type-specific
		// branches show what they need.
		partTwoView.setVisibility(View.GONE);
		meterView.setVisibility(View.VISIBLE);
		if(rrp.isIntersection()) {
			if(format.equalsIgnoreCase(VegViserenApp.NEW_SYSTEM_SHORT)) {
				sectionView.setText(String.format(Locale.GERMANY, "KS%d", rrp.getIntersectionSideAreaData().getNumber()));
				meterView.setVisibility(View.GONE);
			}
			partTwoView.setText(String.format(Locale.GERMANY, "KD%d m%d", rrp.getIntersectionSideAreaData().getSection(), rrp.getIntersectionSideAreaData().getMeter()));
			partTwoView.setVisibility(View.VISIBLE);
		} else if(rrp.isSideArea()) {
			if(format.equalsIgnoreCase(VegViserenApp.NEW_SYSTEM_SHORT)) {
				sectionView.setText(String.format(Locale.GERMANY, "SA%d", rrp.getIntersectionSideAreaData().getNumber()));
				meterView.setVisibility(View.GONE);
			}
			partTwoView.setText(String.format(Locale.GERMANY, "SD%d m%d", rrp.getIntersectionSideAreaData().getSection(), rrp.getIntersectionSideAreaData().getMeter()));
			partTwoView.setVisibility(View.VISIBLE);
		}
	}

	private void setRoadRefV1Text(RoadRefParcel rrp) {
		meterView.setVisibility(View.VISIBLE);
		partTwoView.setVisibility(View.GONE);
		// The old-system section is shown through the hp_number resource.
		sectionView.setText(context.getString(R.string.hp_number, rrp.getSection()));
	}


	private void setMeter(RoadRefParcel rrp) {
		meterView.setText(context.getString(R.string.meter_number, rrp.getMeter()));
	}

	private void setCounty(RoadRefParcel rrp) {
		String county = null;
		// County 0 skips the lookup and leaves the field blank; any exception from the service is
		// logged and also leaves it blank.
		if(rrp.getRoadParcel().getCounty() != 0 && service != null) {
			try {
				county = service.getCounty(rrp.getRoadParcel().getCounty()).getName();
			} catch(Exception e) {
				log.warn("Could not get county from lighthouse", e);
			}
		} else if(service == null) {
			log.error("Service is null. Cant get county");
		}

		countyView.setText(county == null ? " " : county);
	}

	private void setMunicipality(RoadRefParcel rrp) {
		String municipality = null;
		// Unlike setCounty, the lookup runs even when the county is 0; failures are logged without
		// the exception and leave the name blank.
		if(service != null) {
			try {
				municipality = service.getMunicipality(rrp.getRoadParcel().getCounty(), rrp.getRoadParcel().getMunicipality()).getName();
			} catch(Exception e) {
				log.warn("Could not get municipality from lighthouse");
			}
		} else {
			log.error("Service is null. Cant get county");
		}

		municipalityNameView.setText(municipality == null ? " " : municipality);
	}

	/**
	 * Clears text only, so visibility stays as the last update left it; the road view shows the
	 * no-road-reference message.
	 */
	private void resetRoadRefText() {
		municipalityNameView.setText(" ");
		streetNameView.setText(" ");
		roadView.setText(context.getString(R.string.no_road_reference));
		sectionView.setText(" ");
		meterView.setText(" ");
		countyView.setText(" ");
		partTwoView.setText(" ");
	}


}
