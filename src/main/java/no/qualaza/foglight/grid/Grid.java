package no.qualaza.foglight.grid;

import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Position;

public interface Grid {
	/**
	 * Corner indexes passed as `where` to getAreaID and getArea. There are four of them, 0 to 3,
	 * in reading order.
	 */
	public static final int TOP_LEFT = 0;
	public static final int TOP_RIGHT = 1;
	public static final int BOTTOM_LEFT = 2;
	public static final int BOTTOM_RIGHT = 3;

	/**
	 * @param position the North East position on the center of the rendered
	 * array
	 */
	
	public void centerOnPosition(Position position);

	
	public abstract int getAreaID(int where);

	public abstract Area getArea(int where);

	
	public abstract List<Area> getAreas();

}
