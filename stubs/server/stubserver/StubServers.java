// Stands in for the remote servers the app calls: the search API (api.searchservice.example: business, people,
// phone, category suggestion and traffic cam searches) and the image host over http, and Google's geocoding service
// (maps.googleapis.com) over https only. Listens on 127.0.0.1:80 for every host and answers from the data file
// stubs/data.json. start() also starts the single sign-on stand-in (SsoServer, https on 127.0.0.1:443), which hands
// the geocoding calls to handle().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServers {

    /** Number of results in one page of a search answer. */
    public static final int PAGE_SIZE = 5;

    /** When non-zero, every search answers this HTTP status instead of results. */
    public static volatile int sFailStatus = 0;

    private static final String DATA_FILE = "stubs/data.json";
    private static final String[] DETAIL_KEYS = {"videos", "displayAds", "menus", "photos", "coupons", "recommendations"};
    private static final String[] LOOKUP_KEYS = {"listingId", "name", "phone", "address", "city", "state", "zipCode",
            "latitude", "longitude"};
    /** Every image the image host serves: solid grey, 320x240 as the cams' snapshots are. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAUAAAADwAQMAAABL4y8oAAAAA1BMVEWZmZl86KQWAAAAIElEQVR42u3BgQAAAADDoPlTH+ECVQEA"
            + "AAAAAAAAAMA3JnAAAWMcpeUAAAAASUVORK5CYII=");

    private static HttpServer sServer;
    private static JSONObject sData;

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (sServer != null) return;
        try {
            sData = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StubServers::handle);
            Executor executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            SsoServer.start(sData, executor);
            sServer = server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start the stand-in servers", e);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            List<Object> found;
            if (path.startsWith("/images/")) {
                contentType = "image/png";
                body = PNG;
            } else if (path.equals("/maps/api/geocode/json") && exchange instanceof HttpsExchange) {
                body = geocode(query).toString().getBytes(StandardCharsets.UTF_8);
            } else if ((found = search(path, query)) == null) {
                status = 404;
                body = error("no such path: " + path);
            } else if (sFailStatus != 0) {
                status = sFailStatus;
                body = error("failing on purpose");
            } else {
                // the app reads a state's whole list of cams from one answer: the webcam search is not paged
                JSONObject answer = page(found, query, path.equals("/api2/WebcamSearch.json") ? found.size() : PAGE_SIZE);
                if (path.equals("/search_suggest.json")) answer.put("suggestions", answer.get("jsonResult"));
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = error(String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** All matches of a search, or null when the path is no search. */
    private static List<Object> search(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/api/business_search.json": return businesses(q);
            case "/api/people_search.json": return people(q);
            case "/api/phone_search.json": return phones(q);
            case "/search_suggest.json": return suggestions(q);
            case "/api2/WebcamSearch.json": return cams(q);
            default: return null;
        }
    }

    /** Businesses by listingid, or by what (name or category; category only for listingType C), where and hid. */
    private static List<Object> businesses(Map<String, String> q) throws JSONException {
        String id = q.get("listingid");
        String what = id == null ? required(q, "what").toLowerCase() : null;
        String where = id == null ? required(q, "where") : null;
        String hid = q.get("hid");
        JSONObject place = null;
        for (JSONObject p : records("places")) {
            if (where != null && inPlace(where, p)) place = p;
        }
        List<Object> found = new ArrayList<Object>();
        for (JSONObject b : records("businesses")) {
            boolean hit = id != null ? id.equals(b.getString("listingId"))
                    : inPlace(where, b) && (hid == null || hid.equalsIgnoreCase(b.getString("heading")))
                    && (b.getString("category").toLowerCase().contains(what)
                    || !"C".equals(q.get("listingType")) && b.getString("name").toLowerCase().contains(what));
            if (!hit) continue;
            JSONObject result = new JSONObject(b.toString());
            if ("N".equalsIgnoreCase(q.get("full"))) {
                for (String key : DETAIL_KEYS) result.remove(key);
            }
            if (place != null) {
                result.put("distance", Math.round(10 * miles(b, place.getDouble("latitude"), place.getDouble("longitude"))) / 10.0);
            }
            found.add(result);
        }
        return found;
    }

    /** People by last name (required), first name start and city. */
    private static List<Object> people(Map<String, String> q) throws JSONException {
        String lastName = required(q, "lna");
        String firstName = q.get("fna");
        List<Object> found = new ArrayList<Object>();
        for (JSONObject p : records("people")) {
            if (p.getString("lastName").equalsIgnoreCase(lastName) && inPlace(q.get("city"), p)
                    && (firstName == null || p.getString("firstName").toLowerCase().startsWith(firstName.toLowerCase()))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Businesses (listingType B) and people (listingType P) having the phone number. */
    private static List<Object> phones(Map<String, String> q) throws JSONException {
        String phone = digits(required(q, "phone"));
        List<Object> found = new ArrayList<Object>();
        for (JSONObject b : records("businesses")) {
            if (!phone.isEmpty() && (phone.equals(digits(b.optString("phone"))) || phone.equals(digits(b.optString("tollFree"))))) {
                found.add(new JSONObject(b, LOOKUP_KEYS).put("listingType", "B"));
            }
        }
        for (JSONObject p : records("people")) {
            if (!phone.isEmpty() && phone.equals(digits(p.getString("phone")))) {
                found.add(new JSONObject(p, LOOKUP_KEYS).put("listingType", "P")
                        .put("name", p.getString("firstName") + " " + p.getString("lastName")));
            }
        }
        return found;
    }

    /** Category names of the data containing the keyword q (or what). */
    private static List<Object> suggestions(Map<String, String> q) throws JSONException {
        String keyword = (q.containsKey("q") ? q.get("q") : required(q, "what")).toLowerCase();
        TreeSet<String> found = new TreeSet<String>();
        for (JSONObject b : records("businesses")) {
            if (b.getString("category").toLowerCase().contains(keyword)) found.add(b.getString("category"));
        }
        return new ArrayList<Object>(found);
    }

    /** Traffic cams of a state, optionally of one city. */
    private static List<Object> cams(Map<String, String> q) throws JSONException {
        String state = required(q, "state");
        String city = q.get("city");
        List<Object> found = new ArrayList<Object>();
        for (JSONObject c : records("cams")) {
            if (c.getString("state").equalsIgnoreCase(state) && (city == null || c.getString("city").equalsIgnoreCase(city))) {
                found.add(c);
            }
        }
        return found;
    }

    /** The page of at most size results from the 1-based start, with the count of all matches. */
    private static JSONObject page(List<Object> found, Map<String, String> q, int size) throws JSONException {
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 1;
        if (start < 1) throw new IllegalArgumentException("start must be positive");
        JSONArray results = new JSONArray();
        for (int i = start - 1; i < Math.min(found.size(), start - 1 + size); i++) {
            results.put(found.get(i));
        }
        return new JSONObject().put("totalCount", found.size()).put("jsonResult", results);
    }

    /** Google's geocoding answer: the place nearest latlng, or the places matching address. */
    private static JSONObject geocode(Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // With latlng this stub always answers exactly one result, the data place nearest the
        // point however far away it is, while Google's reverse geocoding can return several
        // results of different types for one point; any key parameter is ignored here, whereas
        // Google refuses requests that carry no API key.
        if (q.containsKey("latlng")) {
            String[] latLng = q.get("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            JSONObject nearest = null;
            for (JSONObject p : records("places")) {
                if (nearest == null || miles(p, lat, lng) < miles(nearest, lat, lng)) nearest = p;
            }
            found.add(nearest);
        } else {
            // Matching here knows only the forms inPlace reads (a city, a city with a state
            // abbreviation after a comma, or a zip code), compared exactly apart from letter case;
            // Google's service parses free-form addresses and also answers partial or misspelled
            // ones.
            String address = required(q, "address");
            for (JSONObject p : records("places")) {
                if (inPlace(address, p)) found.add(p);
            }
        }
        JSONArray results = new JSONArray();
        for (JSONObject p : found) {
            // Each result in this stub carries only city, state, country and postal code
            // components and always has the types locality and political, whereas Google's results
            // also include place_id, a viewport and location_type in geometry, and types that fit
            // what was matched.
            JSONArray components = new JSONArray()
                    .put(component(p.getString("city"), p.getString("city"), "locality", "political"))
                    .put(component(p.getString("stateName"), p.getString("state"), "administrative_area_level_1", "political"))
                    .put(component("United States", "US", "country", "political"))
                    .put(component(p.getString("zipCode"), p.getString("zipCode"), "postal_code"));
            results.put(new JSONObject()
                    .put("formatted_address", p.getString("city") + ", " + p.getString("state") + " " + p.getString("zipCode") + ", USA")
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", p.getDouble("latitude")).put("lng", p.getDouble("longitude"))))
                    .put("address_components", components)
                    .put("types", new JSONArray().put("locality").put("political")));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray(Arrays.asList(types)));
    }

    /** Whether where ("City", "City, ST" or a zip code) names the record's place; an empty where names all. */
    private static boolean inPlace(String where, JSONObject record) {
        if (where == null || where.trim().isEmpty()) return true;
        String[] parts = where.split(",");
        String city = parts[0].trim();
        return (city.equalsIgnoreCase(record.optString("city")) || city.equals(record.optString("zipCode")))
                && (parts.length < 2 || parts[1].trim().equalsIgnoreCase(record.optString("state")));
    }

    /** Great-circle distance in miles from the record's latitude/longitude to the point. */
    private static double miles(JSONObject record, double lat, double lng) {
        double recordLat = record.optDouble("latitude");
        double dLat = Math.toRadians(recordLat - lat);
        double dLng = Math.toRadians(record.optDouble("longitude") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(recordLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3959 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The phone number's digits, without a leading country code 1. */
    private static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.length() == 11 && d.startsWith("1") ? d.substring(1) : d;
    }

    static List<JSONObject> records(String name) throws JSONException {
        JSONArray array = sData.getJSONArray(name);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("missing parameter " + name);
        return value;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] error(String message) {
        return new JSONObject(Map.of("error", message)).toString().getBytes(StandardCharsets.UTF_8);
    }
}
