/*
 * Stores downloaded web content and road-curve lookup rows in one SQLite database on Android. Text
 * given to cache is compressed by the injected StringCompressor into the cache table's blob
 * column, keyed by URL, alongside etag, expiry, status and fetch time. getContent reads that row
 * back and decompresses it, while getContentInfo reads only the metadata. updateCurves replaces an
 * area's rows in the curves table inside one transaction, and getAreaForRoadRef finds the area
 * whose curve covers a road reference's meter position. The useV2 flag, fixed at construction,
 * picks the curves table layout and which columns are written and queried.
 */
package no.qualaza.foglight.cache.web;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

import no.qualaza.foglight.common.Disposable;
import no.qualaza.foglight.data.DownloadStatus;
import no.qualaza.foglight.data.MetaData;
import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.v2.RoadSectionV2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidSqliteWebCache implements WebCache, Disposable {
	private static final Logger log = LoggerFactory.getLogger("AndroidSqliteWebCache");
	private final SQLiteDatabase database;
	/**
	 * Times are written and parsed as ISO text in UTC without milliseconds, so a time of
	 * 12:00:00.750 is stored as 12:00:00Z and reads back 750 ms earlier.
	 */
	private final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.UTC);
	private final StringCompressor stringCompressor;
	/**
	 * Must match the layout of an existing database file, because createDatabase only creates
	 * tables that are missing and never alters one already there.
	 */
	private final boolean useV2;

	public AndroidSqliteWebCache(File databaseLocation, StringCompressor stringCompressor, boolean v2) {
		log.info("Opening database {}", databaseLocation);
		database = SQLiteDatabase.openOrCreateDatabase(databaseLocation, null);
		this.stringCompressor = stringCompressor;
		useV2 = v2;
		// Tables are created before the constructor returns, so every later query can assume they
		// exist.
		createDatabase();
	}

	@Override
	public void cache(String uri, String content, DateTime expires, String etag, DownloadStatus status, DateTime dateTime) throws IOException {
		if(uri == null)
			throw new IllegalArgumentException("url is null");

		// A null content is stored as a null blob, which getContent later leaves undecoded; an
		// IllegalStateException while storing is only logged, so the caller sees no failure.
		try {
			if(content != null) {
				byte[] data;
				data = compress(content);
				cacheRaw(uri, data, expires, etag, status, dateTime);
			} else {
				cacheRaw(uri, null, expires, etag, status, dateTime);
			}
		} catch (IllegalStateException ex) {
			log.warn("Failed to cacheRaw", ex);			
		}
	}
	
	@Override
	public void updateExpires(String uri, DateTime expires, DateTime dateTime) {
		ContentValues values = new ContentValues();
		values.put("expires", expires.toString(dateTimeFormatter));
		values.put("datetime", dateTime.toString(dateTimeFormatter));

		String[] args = new String[1];
		args[0] = uri;
		// Only existing rows change; unlike cacheRaw, no row is inserted for a URL that is not
		// cached yet.
		int count = database.update("cache", values, "url=?", args);
		if(count == 0)
			log.warn("Tried up update expires on a non-cached URL");
	}

	private void cacheRaw(String uri, byte[] content,
			DateTime expires, String etag, DownloadStatus status, DateTime dateTime) {
		// Checks for a row first and then updates or inserts, so repeated calls for one URL
		// overwrite its row; expires, status and dateTime must be non-null since each is
		// dereferenced.
		if(isCached(uri)) {
			ContentValues values = new ContentValues();
			values.put("etag", etag);
			values.put("expires", expires.toString(dateTimeFormatter));
			values.put("content", content);
			values.put("status", status.getStatus());
			values.put("datetime", dateTime.toString(dateTimeFormatter));

			String[] args = new String[1];
			args[0] = uri;
			database.update("cache", values, "url=?", args);
		} else {
			ContentValues values = new ContentValues();
			values.put("url", uri);
			values.put("etag", etag);
			values.put("expires", expires.toString(dateTimeFormatter));
			values.put("content", content);
			values.put("status", status.getStatus());
			values.put("datetime", dateTime.toString(dateTimeFormatter));

			database.insert("cache", null, values);
		}
	}

	@Override
	public void updateCurves(Area area) throws IOException {
		try {
			log.debug("Updating curves for area {}", area.getId());
			// Deleting and inserting in one transaction means a failure part way, such as
			// insertOrThrow rejecting a row, leaves the area's old rows in place.
			database.beginTransaction();
			deleteCurves(area.getId());
			int curves = insertCurves(area);
			database.setTransactionSuccessful();
			database.endTransaction();
			log.debug("Inserted {} curves", curves);
		} catch(Exception ex) {
		    // Ended without being marked successful, the transaction rolls back and frees the
		    // database.
		    if (database.inTransaction()) {
		        database.endTransaction();
		    }
		    throw new IOException(ex);
		}
	}

	private int insertCurves(Area area) {
		int count = 0;
		for(Curve curve: area.getCurves()) {
			RoadSection road = curve.getRoadSection();
			ContentValues values = new ContentValues();
			values.put("county", road.getRoad().getCounty());
			values.put("municipality", road.getRoad().getMunicipality());
			values.put("category", road.getCategory().getStrValue());
			values.put("status", road.getRoad().getStatus().getStrValue());
			// In V2 mode each curve's RoadSection must be a RoadSectionV2, or the cast throws and
			// updateCurves rolls back.
			if (useV2)
				values.put("roadreftype", ((RoadSectionV2)road).getType().getRoadRefTypeString());
			values.put("roadnr", road.getRoad().getRoadNumber());
			if (useV2) {
				values.put("sect", road.getSection());
				values.put("subsection", ((RoadSectionV2)road).getSubsection());
			}
			else {
				// The older layout keeps the section number in the hp column instead of sect.
				values.put("hp", road.getSection());
			}
			values.put("frommeter", curve.getFromMeter());
			values.put("tometer", curve.getToMeter());
			values.put("areaid", area.getId());

			// insertOrThrow raises on a failed insert, so the error reaches updateCurves instead
			// of the row being silently skipped.
			database.insertOrThrow("curves", null, values);
			count++;
		}
		return count;
	}

	@Override
	public void deleteCurves(int areaId) throws IOException {
		try {
			// Also runs inside updateCurves' transaction, where the delete only persists if all
			// the following inserts succeed.
			int count = database.delete("curves", "areaid=?", new String[] { Integer.toString(areaId)});
			log.debug("Area {}: deleted {} curves", areaId, count);
		} catch(Exception ex) {
			throw new IOException(ex);
		}
	}

	@Override
	public Integer getAreaForRoadRef(RoadRef roadRef) throws IOException {
	    Cursor cursor = null;
	    try {
            // Takes the areaid of the first matching row; no ordering is requested, so if curves
            // from several areas cover the position the returned area is not determined. Null
            // means no curve covers it.
            cursor = getCursor(roadRef);
            if(cursor.moveToFirst())
                return cursor.getInt(0);
            else
                return null;
        } catch(Exception ex) {
            throw new IOException(ex);
        } finally {
            if(cursor != null)
                cursor.close();
        }
	}

    private Cursor getCursor(RoadRef roadRef) {
        // The meter bounds are inclusive: a reference at meter 150.0 matches a curve with
        // frommeter 100 and tometer 200, and so would meter 100.0 or 200.0.
        if (useV2)
            return getV2Cursor(roadRef);
        else
            return database.query("curves", new String[] { "areaid" },
                    "county=? and municipality=? and category=? and status=? and roadnr=? and hp=? and frommeter<=? and tometer>=?",
                    new String[] {
                            Integer.toString(roadRef.getCounty()),
                            Integer.toString(roadRef.getMunicipality()),
                            roadRef.getCategory().getStrValue(),
                            roadRef.getRoad().getStatus().getStrValue(),
                            Integer.toString(roadRef.getRoadNumber()),
                            Integer.toString(roadRef.getSection()),
                            Double.toString(roadRef.getMeter()),
                            Double.toString(roadRef.getMeter())
                    }, null, null, null);
    }


    private Cursor getV2Cursor(RoadRef roadRef) {
        // A category whose string value is contained in "ERF", such as "E" or "R", is matched
        // without county and municipality; other categories must also match both. Either query
        // needs the road section to be a RoadSectionV2.
        if ("ERF".contains(roadRef.getCategory().getStrValue()))
            return database.query("curves", new String[]{"areaid"},
                                  "category=? and roadreftype=? and roadnr=? and sect=? and subsection=? and frommeter<=? and tometer>=?",
                                  new String[]{
                                          roadRef.getCategory().getStrValue(),
                                          ((RoadSectionV2) roadRef.getRoadSection()).getType().getRoadRefTypeString(),
                                          Integer.toString(roadRef.getRoadNumber()),
                                          Integer.toString(roadRef.getSection()),
                                          Integer.toString(((RoadSectionV2)roadRef.getRoadSection()).getSubsection()),
                                          Double.toString(roadRef.getMeter()),
                                          Double.toString(roadRef.getMeter())
                                  }, null, null, null);
        else
            return database.query("curves", new String[]{"areaid"},
                                  "county=? and municipality=? and category=? and roadreftype=? and roadnr=? and sect=? and subsection=? and frommeter<=? and tometer>=?",
                                  new String[]{
                                          Integer.toString(roadRef.getCounty()),
                                          Integer.toString(roadRef.getMunicipality()),
                                          roadRef.getCategory().getStrValue(),
                                          ((RoadSectionV2) roadRef.getRoadSection()).getType().getRoadRefTypeString(),
                                          Integer.toString(roadRef.getRoadNumber()),
                                          Integer.toString(roadRef.getSection()),
                                          Integer.toString(((RoadSectionV2)roadRef.getRoadSection()).getSubsection()),
                                          Double.toString(roadRef.getMeter()),
                                          Double.toString(roadRef.getMeter())
                                  }, null, null, null);
    }

    private boolean isCached(String url) {
		Cursor cursor = database.rawQuery("select url from cache where url=?", new String[] { url } );
		try {
			// A fresh cursor sits before the first row, so moveToNext reports whether any row
			// exists.
			if(cursor.moveToNext())
				return true;
		} finally {
			cursor.close();			
		}
		return false;
	}


	@Override
	public MetaData getContent(String uri) throws IOException {
		Cursor cursor = database.rawQuery("select etag, expires, status, datetime, content from cache where url=?", new String[] { uri });
		try {
			if(cursor.moveToNext()) {
				// Both content queries list etag, expires, status and datetime first, in that
				// order, so the shared cursor reader works for either; the blob is column 4 only
				// in this query.
				MetaData content = getContent(cursor);
				byte[] compressed = cursor.getBlob(4);
				// A null blob, stored when cache got null content, leaves the data unset on the
				// returned MetaData.
				if(compressed != null) {
					content.setData(decompress(compressed));
				}
				return content;
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public MetaData getContentInfo(String uri) {
		Cursor cursor = database.rawQuery("select etag, expires, status, datetime from cache where url=?", new String[] { uri });
		try {
			if(cursor.moveToNext()) {
				return getContent(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	private MetaData getContent(Cursor cursor) {
		MetaData content = new MetaData();
		content.setEtag(cursor.getString(0));
		// parseDateTime throws if the stored text is not in the formatter's shape; every write in
		// this class goes through the same formatter.
		content.setExpires(dateTimeFormatter.parseDateTime(cursor.getString(1)));
		// convertStatus accepts only 0, 200 and 404, so a row holding any other status makes the
		// whole read throw.
		content.setStatus(convertStatus(cursor.getInt(2)));
		content.setDateTime(dateTimeFormatter.parseDateTime(cursor.getString(3)));
		return content;
	}

	private void createDatabase() {

		String curvesSql = getCurveTableSql(useV2);
		// The URL column is the primary key, giving at most one row per URL; the datetime columns
		// hold the ISO text produced by dateTimeFormatter.
		database.execSQL("create table if not exists cache ( URL text primary key, etag text, expires datetime, content blob, status integer, datetime datetime );");
		database.execSQL(curvesSql);
		log.debug("Created database");
	}

    private static String getCurveTableSql(boolean v2) {
        if (v2)
            return "create table if not exists curves ( county integer, municipality integer, category text, status text, roadreftype text, roadnr integer, sect integer, subsection integer, frommeter integer, tometer integer, areaid integer);";
        else
            return "create table if not exists curves ( county integer, municipality integer, category text, status text, roadnr integer, hp integer, frommeter integer, tometer integer, areaid integer);";
    }

    public void close() {
		database.close();
	}

	private byte[] compress(String content) throws IOException {
		return stringCompressor.compressString(content);
	}

	private String decompress(byte[] content) throws IOException {
		return stringCompressor.decompressString(content);
	}

	@Override
	public void dispose() {
		log.debug("Disposing");
		close();
	}

	private DownloadStatus convertStatus(int status) {
		switch(status) {
		case 0: return DownloadStatus.Unknown;
		case 200: return DownloadStatus.OK;
		case 404: return DownloadStatus.NotFound;
		default:
			throw new IllegalArgumentException("Unknown status: " + status);
		}
	}

}
