/*
 * Stand-in for the road-data ("lighthouse") server that the foglight library downloads its map
 * areas from. That server can't be had here. This one serves the made-up roads in
 * stubs/roaddata.json on 127.0.0.1 and computes every answer from them and the request:
 *
 *   GET [v2/]area/{id}         the curves of the roads in that 1 km area (404 when there are none)
 *   GET [v2/]arealist/{key}    the areas of one road, key = category, status (V2: phase) and number
 *   GET [v2/]index/{county}    the areas of a county's roads
 *   GET [v2/]search/?rr=...    the area that holds a road reference
 *   GET [v2/]municipality      the municipality names
 *   POST [v2/]area/            bulk: [[id, "hash" or null], ...]
 *
 * Run it on its own with: java ... no.qualaza.stubs.RoadDataServer [port]
 */
package no.qualaza.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public class RoadDataServer {

    private static final Pattern V2_SEARCH =
            Pattern.compile("(?:(\\d{2})(\\d{2}) )?([ERFKPS])[VAPF](\\d+)S(\\d+)D(\\d+)M(\\d+)");

    private final JsonObject data;
    private final HttpServer server;

    private RoadDataServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                RoadDataServer.class.getResourceAsStream("/stubs/roaddata.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static RoadDataServer start() throws IOException {
        return new RoadDataServer(0);
    }

    public static void main(String[] args) throws IOException {
        RoadDataServer server = new RoadDataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Road-data stand-in at " + server.getUrl());
    }

    /** The base URL, with its trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The id of the 1 km area that holds a UTM33 position. */
    public static int areaId(double easting, double northing) {
        return ((int) Math.floor(easting / 1000) << 16) + (int) Math.floor(northing / 1000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            boolean v2 = path.startsWith("v2/");
            if (v2) path = path.substring(3);
            String[] parts = path.split("/", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if ("POST".equals(exchange.getRequestMethod()) && parts[0].equals("area")) {
                bulk(exchange, v2);
            } else if (parts[0].equals("area")) {
                JsonObject area = area(Integer.parseInt(arg), v2);
                String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
                if (area == null) {
                    send(exchange, 404, null, null);
                } else if (area.get("hash").getAsString().equals(etag)) {
                    send(exchange, 304, null, etag);
                } else {
                    send(exchange, 200, area, area.get("hash").getAsString());
                }
            } else if (parts[0].equals("arealist")) {
                Map<Integer, JsonArray> areas = new TreeMap<>();
                for (JsonElement road : data.getAsJsonArray("roads")) {
                    if (roadKey(road.getAsJsonObject(), v2).equals(arg)) addAreas(areas, road.getAsJsonObject(), v2, false);
                }
                send(exchange, 200, toArray(areas), null);
            } else if (parts[0].equals("index")) {
                Map<Integer, JsonArray> areas = new TreeMap<>();
                for (JsonElement road : data.getAsJsonArray("roads")) {
                    JsonArray ref = road.getAsJsonObject().getAsJsonArray("v1");
                    if (ref.get(0).getAsString().equals(arg)) addAreas(areas, road.getAsJsonObject(), v2, true);
                }
                send(exchange, 200, toArray(areas), null);
            } else if (parts[0].equals("municipality")) {
                JsonObject catalog = new JsonObject();
                catalog.add("municipalities", data.get("municipalities"));
                send(exchange, 200, catalog, null);
            } else if (parts[0].equals("search")) {
                search(exchange, v2);
            } else {
                send(exchange, 404, null, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null, null);
        }
    }

    /** The curves of every road segment that touches the area, or null when there are none. */
    private JsonObject area(int id, boolean v2) {
        double e0 = (id >> 16) * 1000.0;
        double n0 = (id & 0xFFFF) * 1000.0;
        JsonArray curves = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("roads")) {
            JsonObject road = element.getAsJsonObject();
            JsonArray points = road.getAsJsonArray("points");
            double meter = road.has("from") ? road.get("from").getAsDouble() : 0;
            for (int i = 0; i + 1 < points.size(); i++) {
                double x1 = coord(points, i, 0), y1 = coord(points, i, 1);
                double x2 = coord(points, i + 1, 0), y2 = coord(points, i + 1, 1);
                double length = Math.hypot(x2 - x1, y2 - y1);
                if (Math.max(x1, x2) >= e0 && Math.min(x1, x2) <= e0 + 1000
                        && Math.max(y1, y2) >= n0 && Math.min(y1, y2) <= n0 + 1000) {
                    JsonObject curve = new JsonObject();
                    curve.add("roadref", road.get(v2 ? "v2" : "v1"));
                    if (v2 && road.has("type")) curve.add("type", road.get("type"));
                    curve.add("meter", array((int) Math.round(meter), (int) Math.round(meter + length)));
                    curve.addProperty("municipality", road.getAsJsonArray("v2").get(1).getAsInt());
                    curve.addProperty("name", road.get("name").getAsString());
                    curve.add("box", array(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)));
                    JsonArray curvePoints = new JsonArray();
                    curvePoints.add(array(x1, y1, 0.0, 0.0));
                    curvePoints.add(array(x2, y2, 0.0, length));
                    curve.add("points", curvePoints);
                    curves.add(curve);
                }
                meter += length;
            }
        }
        if (curves.size() == 0) return null;
        JsonObject area = new JsonObject();
        area.addProperty("id", id);
        area.addProperty("hash", hash(curves.toString()));
        area.add("lastmodified", data.get("lastmodified"));
        area.add("curves", curves);
        return area;
    }

    /** Adds an entry [id, (county pair,) hash] for each area the road's segments pass through. */
    private void addAreas(Map<Integer, JsonArray> target, JsonObject road, boolean v2, boolean withCounty) {
        JsonArray points = road.getAsJsonArray("points");
        JsonArray ref = road.getAsJsonArray("v1");
        for (int i = 0; i + 1 < points.size(); i++) {
            int a = areaId(coord(points, i, 0), coord(points, i, 1));
            int b = areaId(coord(points, i + 1, 0), coord(points, i + 1, 1));
            for (int e = Math.min(a >> 16, b >> 16); e <= Math.max(a >> 16, b >> 16); e++) {
                for (int n = Math.min(a & 0xFFFF, b & 0xFFFF); n <= Math.max(a & 0xFFFF, b & 0xFFFF); n++) {
                    JsonObject area = area((e << 16) + n, v2);
                    if (area == null) continue;
                    JsonArray entry = new JsonArray();
                    entry.add(area.get("id"));
                    if (withCounty) entry.add(array(ref.get(0).getAsInt(), ref.get(1).getAsInt()));
                    entry.add(area.get("hash"));
                    target.put((e << 16) + n, entry);
                }
            }
        }
    }

    private static JsonArray toArray(Map<Integer, JsonArray> entries) {
        JsonArray array = new JsonArray();
        entries.values().forEach(array::add);
        return array;
    }

    /** Category, status (V1) or phase letter (V2), and road number. */
    private static String roadKey(JsonObject road, boolean v2) {
        JsonArray ref = road.getAsJsonArray(v2 ? "v2" : "v1");
        String status = ref.get(3).getAsString();
        return ref.get(2).getAsString() + (status.equals("F") ? "V" : status) + ref.get(v2 ? 5 : 4).getAsString();
    }

    private void search(HttpExchange exchange, boolean v2) throws IOException {
        String rr = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^rr=", ""), "UTF-8");
        for (JsonElement element : data.getAsJsonArray("roads")) {
            JsonObject road = element.getAsJsonObject();
            Double meter = v2 ? matchV2(road.getAsJsonArray("v2"), rr) : matchV1(road.getAsJsonArray("v1"), rr);
            if (meter == null) continue;
            double[] position = positionAt(road, meter);
            if (position == null) continue;
            JsonObject area = area(areaId(position[0], position[1]), v2);
            JsonArray entry = new JsonArray();
            entry.add(area.get("id"));
            entry.add(area.get("hash"));
            JsonArray areas = new JsonArray();
            areas.add(entry);
            JsonObject answer = new JsonObject();
            answer.add("areas", areas);
            send(exchange, 200, answer, null);
            return;
        }
        send(exchange, 404, null, null);
    }

    /** rr = [county, municipality, "category", "status", number, section, meter]; the meter, or null. */
    private static Double matchV1(JsonArray ref, String rr) {
        JsonArray query = JsonParser.parseString(rr).getAsJsonArray();
        for (int i = 0; i < 6; i++) {
            boolean anyArea = i < 2 && query.get(i).getAsInt() == 0;
            if (!anyArea && !ref.get(i).getAsString().equals(query.get(i).getAsString())) return null;
        }
        return query.get(6).getAsDouble();
    }

    /** rr = [CCMM ]{category}{phase}{number}S{section}D{subsection}M{meter}; the meter, or null. */
    private static Double matchV2(JsonArray ref, String rr) {
        Matcher m = V2_SEARCH.matcher(rr);
        if (!m.matches()) return null;
        boolean sameArea = m.group(1) == null
                || (Integer.parseInt(m.group(1)) == ref.get(0).getAsInt() && Integer.parseInt(m.group(2)) == ref.get(1).getAsInt());
        return sameArea && m.group(3).equals(ref.get(2).getAsString())
                && Integer.parseInt(m.group(4)) == ref.get(5).getAsInt()
                && Integer.parseInt(m.group(5)) == ref.get(6).getAsInt()
                && Integer.parseInt(m.group(6)) == ref.get(7).getAsInt()
                ? Double.valueOf(m.group(7)) : null;
    }

    /** The point at a road meter, or null when the road has no such meter. */
    private static double[] positionAt(JsonObject road, double meter) {
        JsonArray points = road.getAsJsonArray("points");
        double at = road.has("from") ? road.get("from").getAsDouble() : 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            double x1 = coord(points, i, 0), y1 = coord(points, i, 1);
            double x2 = coord(points, i + 1, 0), y2 = coord(points, i + 1, 1);
            double length = Math.hypot(x2 - x1, y2 - y1);
            if (meter >= at && meter <= at + length) {
                double f = (meter - at) / length;
                return new double[] {x1 + f * (x2 - x1), y1 + f * (y2 - y1)};
            }
            at += length;
        }
        return null;
    }

    private void bulk(HttpExchange exchange, boolean v2) throws IOException {
        JsonArray request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject answer = new JsonObject();
        for (JsonElement element : request) {
            int id = element.getAsJsonArray().get(0).getAsInt();
            JsonElement known = element.getAsJsonArray().get(1);
            JsonObject area = area(id, v2);
            JsonObject entry = new JsonObject();
            if (area == null) {
                entry.addProperty("status", "not_found");
            } else if (!known.isJsonNull() && known.getAsString().equals(area.get("hash").getAsString())) {
                entry.addProperty("status", "not_modified");
            } else {
                entry.addProperty("status", "ok");
                entry.add("hash", area.get("hash"));
                entry.add("area", area);
            }
            answer.add(String.valueOf(id), entry);
        }
        send(exchange, 200, answer, null);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body, String etag) throws IOException {
        SimpleDateFormat expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        expires.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Expires", expires.format(new Date(System.currentTimeMillis() + 86400000L)));
        if (etag != null) exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return "h" + Long.toHexString(crc.getValue());
    }

    private static double coord(JsonArray points, int index, int axis) {
        return points.get(index).getAsJsonArray().get(axis).getAsDouble();
    }

    private static JsonArray array(Number... values) {
        JsonArray array = new JsonArray();
        for (Number value : values) array.add(value);
        return array;
    }
}
