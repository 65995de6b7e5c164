// Stand-in for the web geocoding and elevation service GetLocationTask asks
// (/maps/api/geocode/json?address=... or ?latlng=lat,lng, and /maps/api/elevation/json?locations=lat,lng),
// which cannot be reached from here. A tiny HTTP server on the loopback address answering from the app's own
// city data (assets cities/<COUNTRY CODE>, records "name;lat;lon;alt"). Point the app at it with
// the system property geocoder.url (see GetLocationTask), e.g. start(context) returns that URL.
package geocoding;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fr.ixvetia.apps.android.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodingServer implements HttpHandler {

    /** One record of the city data: the country code is the asset's file name. */
    static class Place {
        String name, country;
        double lat, lng, alt;
    }

    private final List<Place> places = new ArrayList<Place>();
    private HttpServer server;

    public GeocodingServer(Context context) throws IOException {
        for (String code : context.getAssets().list("cities")) {
            for (String line : Tools.readFromFile("cities/" + code, context).split("#")) {
                String[] f = line.split(";");
                if (f.length < 4) continue;
                try {
                    Place p = new Place();
                    p.name = f[0].trim();
                    p.country = code;
                    p.lat = Double.parseDouble(f[1].trim());
                    p.lng = Double.parseDouble(f[2].trim());
                    p.alt = Double.parseDouble(f[3].trim());
                    places.add(p);
                } catch (NumberFormatException e) {
                    // a record without numbers is no place
                }
            }
        }
    }

    /** Starts on a free loopback port; returns the base URL for the geocoder.url property. */
    public static GeocodingServer start(Context context) throws IOException {
        GeocodingServer g = new GeocodingServer(context);
        g.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        g.server.createContext("/maps/api/", g);
        g.server.start();
        return g;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // No API key is read, whereas the public service requires one.
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject answer;
        try {
            if (path.endsWith("/elevation/json")) {
                answer = elevation(param(query, "locations"));
            } else if (path.endsWith("/geocode/json")) {
                String address = param(query, "address");
                // Only the part before the first comma is matched, exactly and ignoring case,
                // unlike the public service's free-text address matching.
                answer = geocode(address != null ? byName(address) : nearest(param(query, "latlng")));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        } catch (Exception e) {
            // Here any error gives HTTP 400 with no body, where the public service answers with a
            // JSON status such as INVALID_REQUEST.
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(name)) return URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    /** "City" or "City, anything": first place of that name, ignoring case. */
    private Place byName(String address) {
        String name = address.split(",")[0].trim();
        for (Place p : places) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    /** "lat,lng": the place nearest on the sphere. */
    private Place nearest(String latlng) {
        String[] f = latlng.split(",");
        double lat = Math.toRadians(Double.parseDouble(f[0].trim())), lng = Math.toRadians(Double.parseDouble(f[1].trim()));
        Place best = null;
        double bestCos = -2;
        for (Place p : places) {
            double pl = Math.toRadians(p.lat);
            double cos = Math.sin(lat) * Math.sin(pl) + Math.cos(lat) * Math.cos(pl) * Math.cos(lng - Math.toRadians(p.lng));
            if (cos > bestCos) {
                bestCos = cos;
                best = p;
            }
        }
        return best;
    }

    private JSONObject geocode(Place p) throws Exception {
        JSONArray results = new JSONArray();
        if (p != null) {
            JSONArray components = new JSONArray()
                    .put(component(p.name, "locality"))
                    .put(component(new Locale("", p.country).getDisplayCountry(Locale.ENGLISH), "country"));
            JSONObject location = new JSONObject().put("lat", p.lat).put("lng", p.lng);
            results.put(new JSONObject().put("address_components", components)
                    .put("geometry", new JSONObject().put("location", location)));
        }
        return new JSONObject().put("results", results).put("status", p != null ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject component(String name, String type) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name)
                .put("types", new JSONArray().put(type).put("political"));
    }

    private JSONObject elevation(String locations) throws Exception {
        Place p = nearest(locations);
        JSONArray results = new JSONArray();
        if (p != null) {
            // This returns the nearest listed city's altitude and coordinates, not the elevation
            // at the requested point as the public service does.
            results.put(new JSONObject().put("elevation", p.alt)
                    .put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng)));
        }
        return new JSONObject().put("results", results).put("status", p != null ? "OK" : "ZERO_RESULTS");
    }
}
