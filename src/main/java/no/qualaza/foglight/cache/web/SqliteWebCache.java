package no.qualaza.foglight.cache.web;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import no.qualaza.foglight.common.Closeables;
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

public class SqliteWebCache implements WebCache, Disposable {
    private static final Logger log = LoggerFactory.getLogger(SqliteWebCache.class);

    static {
        try {
            // Loading the driver class registers it with DriverManager so the jdbc:sqlite URL
            // below resolves; if it is absent, loading this class fails.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops milliseconds and writes in UTC, so a stored time read back through getContent loses
     * any sub-second part and comes back in UTC.
     */
    private final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.UTC);

    private final Connection connection;
    private final boolean useV2;
    private final StringCompressor stringCompressor;

    /**
     * Prepared once and reused; each call overwrites their parameters, so their results are only
     * valid until the next call that uses the same statement.
     */
    private final PreparedStatement isCachedStatement;
    private final PreparedStatement insertStatement;
    private final PreparedStatement updateStatement;
    private final PreparedStatement updateExpiresStatement;
    private final PreparedStatement selectStatement;
    private final PreparedStatement selectInfoStatement;

    /**
     * The tables are created before any statement is prepared because SQLite compiles each
     * statement against the existing schema and rejects unknown tables.
     */
    public SqliteWebCache(String file, StringCompressor stringCompressor, boolean useV2) throws SQLException {
        connection = DriverManager.getConnection("jdbc:sqlite:" + file);
        this.useV2 = useV2;
        this.stringCompressor = stringCompressor;
        checkTable();
        checkCurveTable();
        setPragma();

        isCachedStatement = connection.prepareStatement("select url from cache where url=?;");
        insertStatement = connection.prepareStatement("insert into cache (url, etag, expires, content, status, datetime) values(?, ?, ?, ?, ?, ?);");
        updateStatement = connection.prepareStatement("update cache set etag=?, expires=?, content=?, status=?, datetime=? where url=?;");
        updateExpiresStatement = connection.prepareStatement("update cache set expires=?, datetime=? where url=?");
        selectStatement = connection.prepareStatement("select etag, expires, status, datetime, content from cache where url=?;");
        selectInfoStatement = connection.prepareStatement("select etag, expires, status, datetime from cache where url=?;");
    }

    @Override
    public void cache(String url, String data, DateTime expires, String etag, DownloadStatus status, DateTime dateTime) throws IOException {
        // A null URL is rejected with an unchecked exception rather than an IOException, since it
        // is the row key.
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        try {
            if (data != null) {
                byte[] compressed = stringCompressor.compressString(data);
                cacheRaw(url, compressed, expires, etag, status, dateTime);
            } else {
                // Null data is stored as a NULL blob; getContent then leaves the data unset on the
                // returned MetaData.
                cacheRaw(url, null, expires, etag, status, dateTime);
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void updateExpires(String url, DateTime expires, DateTime dateTime) throws IOException {
        try {
            // An unknown URL is only logged; no row is inserted, so expiry can only be moved for
            // content already cached.
            if(!isCached(url)) {
                log.warn("Tried to update an URL not in cache!");
                return;
            }
            // Both expires and dateTime must be non-null, because they are formatted before
            // binding.
            updateExpiresStatement.setString(1, expires.toString(dateTimeFormatter));
            updateExpiresStatement.setString(2, dateTime.toString(dateTimeFormatter));
            updateExpiresStatement.setString(3, url);
            updateExpiresStatement.execute();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void updateCurves(Area area) throws IOException {
        PreparedStatement stmt = null;

        try {
            log.debug("Updating curves for area {}", area.getId());
            // Turning autocommit off makes the delete and all inserts one transaction, so readers
            // of the file never see an area with its old curves gone and new ones half written.
            connection.setAutoCommit(false);
            // Runs on the same connection, so the delete joins this transaction and is undone with
            // the inserts if anything fails.
            deleteCurves(area.getId());

            // The column list must match the layout createCurveTable chose for the same useV2
            // value; the V2 layout has roadreftype, sect and subsection where the old one has hp.
            stmt = useV2 ? connection.prepareStatement("insert into curves(county, municipality, category, status, roadreftype, roadnr, sect, subsection, frommeter, tometer, areaid) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);") :
                connection.prepareStatement("insert into curves(county, municipality, category, status, roadnr, hp, frommeter, tometer, areaid) values(?, ?, ?, ?, ?, ?, ?, ?, ?);");
            int count = 0;
            // The V2 branch casts each section to RoadSectionV2; a ClassCastException there is not
            // wrapped as an IOException, but the finally block still rolls back.
            if(useV2) {
                for (Curve curve : area.getCurves()) {
                    RoadSection rs = curve.getRoadSection();
                    // Clearing keeps no value from the previous curve bound if a setter were
                    // skipped.
                    stmt.clearParameters();
                    stmt.setInt(1, rs.getRoad().getCounty());
                    stmt.setInt(2, rs.getRoad().getMunicipality());
                    stmt.setString(3, rs.getCategory().getStrValue());
                    stmt.setString(4, rs.getRoad().getStatus().getStrValue());
                    stmt.setString(5, ((RoadSectionV2) rs).getType().getRoadRefTypeString());
                    stmt.setInt(6, rs.getRoad().getRoadNumber());
                    stmt.setInt(7, rs.getSection());
                    stmt.setInt(8, ((RoadSectionV2) rs).getSubsection());
                    stmt.setDouble(9, curve.getFromMeter());
                    stmt.setDouble(10, curve.getToMeter());
                    stmt.setInt(11, area.getId());
                    stmt.executeUpdate();
                    count++;
                }
            } else {
                for (Curve curve : area.getCurves()) {
                    RoadSection rs = curve.getRoadSection();
                    stmt.clearParameters();
                    stmt.setInt(1, rs.getRoad().getCounty());
                    stmt.setInt(2, rs.getRoad().getMunicipality());
                    stmt.setString(3, rs.getCategory().getStrValue());
                    stmt.setString(4, rs.getRoad().getStatus().getStrValue());
                    stmt.setInt(5, rs.getRoad().getRoadNumber());
                    stmt.setInt(6, rs.getSection());
                    stmt.setDouble(7, curve.getFromMeter());
                    stmt.setDouble(8, curve.getToMeter());
                    stmt.setInt(9, area.getId());
                    stmt.executeUpdate();
                    count++;
                }
            }

            // After commit, autocommit is turned back on, which is what tells the finally block
            // that no rollback is needed.
            connection.commit();
            connection.setAutoCommit(true);
            log.debug("Inserted {} curves", count);
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            Closeables.tryClose(stmt);
            // Autocommit is still off only when the commit above was not reached: the partial
            // delete and inserts are rolled back, and the connection commits on its own again.
            try {
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                // A failed rollback is only logged, so the original exception from the try block
                // is the one the caller sees.
                log.warn("Could not roll back curves for area {}", area.getId(), e);
            }
        }
    }

    @Override
    public void deleteCurves(int areaId) throws IOException {
        PreparedStatement stmt = null;
        try {
            // Commits immediately when called on its own, but inside updateCurves it runs with
            // autocommit off and is part of that transaction.
            stmt = connection.prepareStatement("delete from curves where areaid=?;");
            stmt.setInt(1, areaId);

            int n = stmt.executeUpdate();
            log.debug("Area {}: deleted {} rows", areaId, n);
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            Closeables.tryClose(stmt);
        }
    }

    @Override
    public Integer getAreaForRoadRef(RoadRef roadRef) throws IOException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            Integer areaId = null;
            // Finds a row whose range contains the meter, inclusive at both ends: meter 150
            // matches frommeter 100 and tometer 200, and so do meters 100 and 200; there is no
            // order by, so with overlapping ranges the row SQLite returns first wins.
            stmt = useV2 ? getV2SelectStatement(roadRef) : connection.prepareStatement("select areaid from curves where county=? and municipality=? and category=? and status=? and roadnr=? and hp=? and frommeter<=? and tometer>=?;");

            // The V2 statement already has its parameters bound by getV2SelectStatement.
            if(!useV2) {
                stmt.setInt(1, roadRef.getCounty());
                stmt.setInt(2, roadRef.getMunicipality());
                stmt.setString(3, roadRef.getCategory().getStrValue());
                stmt.setString(4, roadRef.getRoad().getStatus().getStrValue());
                stmt.setInt(5, roadRef.getRoadNumber());
                stmt.setInt(6, roadRef.getSection());
                stmt.setDouble(7, roadRef.getMeter());
                stmt.setDouble(8, roadRef.getMeter());
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                areaId = rs.getInt(1);
            }
            // Null means no stored range covers this road reference.
            return areaId;
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            Closeables.tryClose(rs);
            Closeables.tryClose(stmt);
        }
    }

    private PreparedStatement getV2SelectStatement(RoadRef roadRef) throws SQLException {
        PreparedStatement stmt;
        // Categories E, R and F are looked up without county and municipality
        if("ERF".contains(roadRef.getCategory().getStrValue())) {
            // The test is a substring check, so a category value of one of these letters, or a run
            // such as "RF", takes this branch and matches curves in any county and municipality.
            stmt = connection.prepareStatement("select areaid from curves where category=? and roadreftype=? and roadnr=? and sect=? and subsection=? and frommeter<=? and tometer>=?;");
            stmt.setString(1, roadRef.getCategory().getStrValue());
            stmt.setString(2, ((RoadSectionV2) roadRef.getRoadSection()).getType().getRoadRefTypeString());
            stmt.setInt(3, roadRef.getRoadNumber());
            stmt.setInt(4, roadRef.getSection());
            stmt.setInt(5, ((RoadSectionV2) roadRef.getRoadSection()).getSubsection());
            stmt.setDouble(6, roadRef.getMeter());
            stmt.setDouble(7, roadRef.getMeter());
        } else {
            // All other categories must also match county and municipality, as stored by
            // updateCurves.
            stmt = connection.prepareStatement("select areaid from curves where county=? and municipality=? and category=? and roadreftype=? and roadnr=? and sect=? and subsection=? and frommeter<=? and tometer>=?;");
            stmt.setInt(1, roadRef.getCounty());
            stmt.setInt(2, roadRef.getMunicipality());
            stmt.setString(3, roadRef.getCategory().getStrValue());
            stmt.setString(4, ((RoadSectionV2) roadRef.getRoadSection()).getType().getRoadRefTypeString());
            stmt.setInt(5, roadRef.getRoadNumber());
            stmt.setInt(6, roadRef.getSection());
            stmt.setInt(7, ((RoadSectionV2) roadRef.getRoadSection()).getSubsection());
            stmt.setDouble(8, roadRef.getMeter());
            stmt.setDouble(9, roadRef.getMeter());
        }
        return stmt;
    }

    private void cacheRaw(String url, byte[] data, DateTime expires, String etag, DownloadStatus status, DateTime dateTime) throws SQLException {
        // URL is the primary key, so an existing URL is updated in place instead of inserted,
        // which would fail on the key; the check and the write are two separate statements.
        if (isCached(url)) {
            updateStatement.setString(1, etag);
            // expires and dateTime must be non-null for the same reason as in updateExpires; a
            // null etag is stored as NULL.
            updateStatement.setString(2, expires.toString(dateTimeFormatter));
            updateStatement.setBytes(3, data);
            // The numeric status is what convertStatus reads back, and only 0, 200 and 404 convert
            // without an exception.
            updateStatement.setInt(4, status.getStatus());
            updateStatement.setString(5, dateTime.toString(dateTimeFormatter));
            updateStatement.setString(6, url);
            updateStatement.execute();
        } else {
            insertStatement.setString(1, url);
            insertStatement.setString(2, etag);
            insertStatement.setString(3, expires.toString(dateTimeFormatter));
            insertStatement.setBytes(4, data);
            insertStatement.setInt(5, status.getStatus());
            insertStatement.setString(6, dateTime.toString(dateTimeFormatter));

            insertStatement.execute();
        }
    }

    @Override
    public MetaData getContent(String url) throws IOException {
        try {
            return getContent(url, true);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public MetaData getContentInfo(String url) throws IOException {
        try {
            return getContent(url, false);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private MetaData getContent(String url, boolean withContent) throws SQLException, IOException {
        // The info statement leaves out the content column, so no blob is read or decompressed.
        PreparedStatement stmt = withContent ? selectStatement : selectInfoStatement;
        stmt.setString(1, url);
        ResultSet rs = stmt.executeQuery();
        try {
            if (!rs.next()) {
                // A URL with no row yields null rather than an exception.
                return null;
            }
            MetaData row = new MetaData();
            int i = 1;
            // The running index follows the column order of both select statements, so reordering
            // their columns breaks this mapping.
            row.setEtag(rs.getString(i++));
            row.setExpires(dateTimeFormatter.parseDateTime(rs.getString(i++)));
            row.setStatus(convertStatus(rs.getInt(i++)));
            row.setDateTime(dateTimeFormatter.parseDateTime(rs.getString(i++)));

            if (withContent) {
                // Column five exists only in selectStatement, which is why this read sits behind
                // withContent.
                byte[] compressed = rs.getBytes(i++);
                if (compressed != null) {
                    row.setData(stringCompressor.decompressString(compressed));
                }
            }
            return row;
        } finally {
            rs.close();
        }
    }

    /**
     * Any other stored code, for example 500, makes a read throw IllegalArgumentException instead
     * of IOException.
     */
    private DownloadStatus convertStatus(int i) {
        switch (i) {
            case 0:
                return DownloadStatus.Unknown;
            case 200:
                return DownloadStatus.OK;
            case 404:
                return DownloadStatus.NotFound;
        }
        throw new IllegalArgumentException("Unknown status: " + i);
    }

    private void checkTable() throws SQLException {
        // The key column is spelled URL here but url in the statements; SQLite column names ignore
        // case, so both refer to the same column.
        String sql = "create table cache ( URL text primary key, etag text, expires datetime, content blob, status integer, datetime datetime );";
        Statement stmt = connection.createStatement();
        try {
            // sqlite_master lists schema objects; no matching row returns null and the table is
            // created.
            Object rslt = parseScalarResultSet(stmt.executeQuery("select name from sqlite_master where name = 'cache';"));
            if (rslt == null) {
                stmt.execute(sql);
            }
        } finally {
            stmt.close();
        }
    }

    private void checkCurveTable() throws SQLException {
        String sql = createCurveTable();
        Statement stmt = connection.createStatement();
        try {
            Object rslt = parseScalarResultSet(stmt.executeQuery("select name from sqlite_master where name = 'curves';"));
            if (rslt == null) {
                stmt.execute(sql);
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * The V2 layout replaces hp with roadreftype, sect and subsection, matching the V2 insert and
     * lookup SQL.
     */
    private String createCurveTable() {
        return useV2 ? "create table curves ( county integer, municipality integer, category text, status text, roadreftype text, roadnr integer, sect integer, subsection integer, frommeter integer, tometer integer, areaid integer);" :
            "create table curves ( county integer, municipality integer, category text, status text, roadnr integer, hp integer, frommeter integer, tometer integer, areaid integer);";
    }

    private void setPragma() throws SQLException {
        Statement stmt = connection.createStatement();
        try {
            // Exclusive locking keeps the file lock once taken until the connection closes,
            // synchronous off skips waiting for writes to reach disk, and the rollback journal is
            // kept in memory instead of a file.
            stmt.execute("PRAGMA locking_mode = EXCLUSIVE;");
            stmt.execute("PRAGMA synchronous = OFF;");
            stmt.execute("PRAGMA journal_mode = MEMORY;");
        } finally {
            stmt.close();
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows, and closes the
     * result set either way.
     */
    private Object executeScalar(PreparedStatement stmt) throws SQLException {
        ResultSet rs = stmt.executeQuery();
        try {
            return parseScalarResultSet(rs);
        } finally {
            rs.close();
        }
    }

    private Object parseScalarResultSet(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return rs.getObject(1);
        }
        return null;
    }

    private boolean isCached(String url) throws SQLException {
        isCachedStatement.clearParameters();
        isCachedStatement.setString(1, url);
        // The selected url is the primary key, so any existing row gives a non-null value.
        return executeScalar(isCachedStatement) != null;
    }

    @Override
    public void dispose() {
        if (connection != null) {
            try {
                // A close failure is rethrown unchecked, since dispose cannot throw SQLException.
                connection.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (connection != null) {
            // Closing a connection that dispose already closed is a no-op under JDBC.
            connection.close();
        }
        super.finalize();
    }
}
