/*
 * Stand-in for the weather server, which can't be had here: an HTTP server on this machine that
 * answers WeatherFetchThread's form POST. It checks the request's sign as fetchWeather makes it
 * (403 when it doesn't match) and answers with the weather of the nearest city in its own small
 * table. Start: java stubs/weather-server/weatherserver/WeatherServer.java [port] (default 8765,
 * the port of res/values/strings.xml's weather_server_url).
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens only on the loopback address, so other machines can't reach it. Form pairs with no '='
 * or an empty key are dropped, and a missing field goes into the signed text as the word null.
 * Coordinates that fail to parse get 400. Otherwise the city with the smallest squared difference
 * in degrees wins, and the earlier row wins a tie.
 */
public class WeatherServer {
    /** The suffix that fetchWeather appends before hashing the sign. */
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /** cityName1, cityName2, lat, lon, condition, temp, tip, iconId */
    static final String[][] CITIES = {
            {"北京市", "北京", "39.90", "116.40", "晴", "3", "天气干燥，注意补水", "0"},
            {"上海市", "上海", "31.23", "121.47", "多云", "9", "早晚温差大，适当添衣", "1"},
            {"浙江省", "杭州", "30.27", "120.15", "小雨", "8", "出门记得带伞", "7"},
            {"广东省", "广州", "23.13", "113.26", "阴", "18", "天气舒适", "2"},
            {"四川省", "成都", "30.57", "104.07", "雾", "7", "能见度低，注意出行安全", "18"},
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("weather server stand-in on http://127.0.0.1:" + port + "/weather");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", WeatherServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String sign = md5(form.get("packname") + form.get("lat") + form.get("lon") + form.get("flags")
                + form.get("timestamp") + SIGN_SECRET);
        if (!sign.equals(form.get("sign"))) {
            reply(exchange, 403, "{\"error\":\"bad sign\"}");
            return;
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(form.get("lat"));
            lon = Double.parseDouble(form.get("lon"));
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"error\":\"bad lat or lon\"}");
            return;
        }
        String[] nearest = CITIES[0];
        for (String[] city : CITIES) {
            if (distance(city, lat, lon) < distance(nearest, lat, lon)) {
                nearest = city;
            }
        }
        reply(exchange, 200, String.format("{\"cityName1\":\"%s\",\"cityName2\":\"%s\",\"condition\":\"%s\","
                + "\"temp\":\"%s\",\"tip\":\"%s\",\"iconId\":\"%s\"}", nearest[0], nearest[1], nearest[4],
                nearest[5], nearest[6], nearest[7]));
    }

    static double distance(String[] city, double lat, double lon) {
        double dLat = Double.parseDouble(city[2]) - lat;
        double dLon = Double.parseDouble(city[3]) - lon;
        return dLat * dLat + dLon * dLon;
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
