// A small stand-in for the OpenWeatherMap current-weather service, for tests and local runs. It
// answers GET .../weather?lat=..&lon=.. with the nearest station from stations.csv.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private final HttpServer mServer;
    private final List<Station> mStations;

    private WeatherServer(HttpServer server, List<Station> stations) {
        mServer = server;
        mStations = stations;
    }

    /**
     * Port 0 picks a free port; getPort tells which one.
     */
    public static WeatherServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        WeatherServer ws = new WeatherServer(server, loadStations());
        server.createContext("/", ws::handle);
        server.start();
        return ws;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + ws.getPort() + "/data/2.5/weather?appid=local");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().endsWith("/weather")) {
                send(ex, 404, error(404, "Internal error"));
            } else {
                // The appid, units and lang parameters are never read, so any key or none is
                // answered and values stay in Kelvin and metres per second; the real service
                // refuses a missing or invalid key with 401 and converts for units.
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String lat = q.get("lat");
                String lon = q.get("lon");
                double latitude = number(lat, 90);
                double longitude = number(lon, 180);
                if (lat == null || lat.isEmpty() || lon == null || lon.isEmpty()) {
                    send(ex, 400, error(400, "Nothing to geocode"));
                } else if (Double.isNaN(latitude)) {
                    send(ex, 400, error(400, "wrong latitude"));
                } else if (Double.isNaN(longitude)) {
                    send(ex, 400, error(400, "wrong longitude"));
                } else {
                    // Answers with the values stored for the nearest listed station, the same on
                    // every call, with only dt, sunrise and sunset worked out now; the real
                    // service reports live observations.
                    send(ex, 200, weather(nearest(latitude, longitude)));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String error(int code, String message) {
        return "{\"cod\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
            }
        }
        return map;
    }

    /**
     * The value as a number within ±limit, or NaN when it is missing or not one.
     */
    private static double number(String text, double limit) {
        try {
            double v = Double.parseDouble(text);
            return Math.abs(v) <= limit ? v : Double.NaN;
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private Station nearest(double lat, double lon) {
        Station best = null;
        double bestAngle = Double.MAX_VALUE;
        for (Station s : mStations) {
            // Haversine central angle; the smallest one is the shortest great-circle distance.
            double dLat = Math.toRadians(s.mLat - lat);
            double dLon = Math.toRadians(s.mLon - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(s.mLat)) * Math.pow(Math.sin(dLon / 2), 2);
            double angle = 2 * Math.asin(Math.min(1, Math.sqrt(h)));
            if (angle < bestAngle) {
                bestAngle = angle;
                best = s;
            }
        }
        return best;
    }

    private static String weather(Station s) {
        long[] sun = sunTimes(s.mLat, s.mLon, LocalDate.now(ZoneOffset.UTC).toEpochDay());
        String[] kind = condition(s.mIcon);
        // Carries only these fields; the real answer also has base, visibility, clouds, timezone
        // and id.
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
                        + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%d,\"humidity\":%d},"
                        + "\"wind\":{\"speed\":%.2f,\"deg\":%d},\"dt\":%d,"
                        + "\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
                s.mLon, s.mLat, kind[0], kind[1], kind[2], s.mIcon,
                s.mTemp, s.mTempMin, s.mTempMax, s.mPressure, s.mHumidity,
                s.mSpeed, s.mDeg, System.currentTimeMillis() / 1000,
                s.mCountry, sun[0], sun[1], s.mName);
    }

    /**
     * Condition id, group and description for the two-digit part of an icon code.
     */
    private static String[] condition(String icon) {
        // Each icon gives one fixed condition, where the real service has several ids under one
        // icon, such as 500 to 504 for rain under 10.
        switch (icon.substring(0, 2)) {
            case "01": return new String[] {"800", "Clear", "clear sky"};
            case "02": return new String[] {"801", "Clouds", "few clouds"};
            case "03": return new String[] {"802", "Clouds", "scattered clouds"};
            case "04": return new String[] {"803", "Clouds", "broken clouds"};
            case "09": return new String[] {"521", "Rain", "shower rain"};
            case "10": return new String[] {"500", "Rain", "light rain"};
            case "11": return new String[] {"211", "Thunderstorm", "thunderstorm"};
            case "13": return new String[] {"600", "Snow", "light snow"};
            default: return new String[] {"701", "Mist", "mist"};
        }
    }

    /**
     * Sunrise and sunset in Unix seconds for the given UTC day (days since 1970-01-01), by the
     * sunrise equation. In polar night both are solar noon; in polar day they are half a day off.
     */
    static long[] sunTimes(double lat, double lon, long epochDay) {
        // Mean solar noon, in days since J2000.0 (2000-01-01 12:00 UTC).
        double noon = epochDay - 10957 - lon / 360;
        double m = Math.toRadians((357.5291 + 0.98560028 * noon) % 360);
        double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double ecliptic = Math.toRadians(Math.toDegrees(m) + center + 180 + 102.9372);
        // Equation of time moves the true solar noon away from the mean one.
        double transit = noon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * ecliptic);
        double sinDecl = Math.sin(ecliptic) * Math.sin(Math.toRadians(23.4397));
        double cosDecl = Math.cos(Math.asin(sinDecl));
        double phi = Math.toRadians(lat);
        double cosHour = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl)
                / (Math.cos(phi) * cosDecl);
        double hour = Math.acos(Math.max(-1, Math.min(1, cosHour))) / (2 * Math.PI);
        // J2000.0 is 10957.5 days after the Unix epoch.
        return new long[] {Math.round((transit - hour + 10957.5) * 86400),
                Math.round((transit + hour + 10957.5) * 86400)};
    }

    private static List<Station> loadStations() throws IOException {
        InputStream in = WeatherServer.class.getResourceAsStream("stations.csv");
        if (in == null) {
            throw new IOException("weather/stations.csv is not on the classpath");
        }
        List<Station> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    list.add(new Station(line.split(",")));
                }
            }
        }
        return list;
    }

    /**
     * One row of stations.csv: name, country, lat, lon, temp, temp_min, temp_max (Kelvin),
     * pressure (hPa), humidity (%), wind speed (m/s), wind degree and icon code.
     */
    private static final class Station {
        final String mName;
        final String mCountry;
        final double mLat;
        final double mLon;
        final double mTemp;
        final double mTempMin;
        final double mTempMax;
        final int mPressure;
        final int mHumidity;
        final double mSpeed;
        final int mDeg;
        final String mIcon;

        Station(String[] c) {
            mName = c[0].trim();
            mCountry = c[1].trim();
            mLat = Double.parseDouble(c[2]);
            mLon = Double.parseDouble(c[3]);
            mTemp = Double.parseDouble(c[4]);
            mTempMin = Double.parseDouble(c[5]);
            mTempMax = Double.parseDouble(c[6]);
            mPressure = Integer.parseInt(c[7].trim());
            mHumidity = Integer.parseInt(c[8].trim());
            mSpeed = Double.parseDouble(c[9]);
            mDeg = Integer.parseInt(c[10].trim());
            mIcon = c[11].trim();
        }
    }
}
