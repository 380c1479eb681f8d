/*
 * Stand-in for the remote servers of the Dortano plug-in and SDK (not served), one HTTP server on
 * loopback at the port of the system property dortano.server:
 * - the plug-in's licence server (CheckManager, POST licence/check) and the SDK's auth server
 *   (HttpUtils.authenticate, POST sdk/auth) always refuse, whatever is sent;
 * - the SDK's data server stores each reading uploaded (POST sdk/data) and makes a report record of
 *   each report request (POST sdk/report): its id, what was asked, and the stored readings of the
 *   devices whose MAC the request names. Anything else answers 404.
 * Each answer is also printed as one JSON line {"server":PATH,"answer":...}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DortanoServer {

    private static HttpServer server;
    private static final List<JsonObject> readings = new ArrayList<>();
    private static final List<JsonObject> reports = new ArrayList<>();

    /** Starts the server once; later calls keep the running one. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        int port = URI.create(System.getProperty("dortano.server")).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/licence/check", exchange -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("enable", false);
            answer.addProperty("msg", "licence not granted");
            send(exchange, answer);
        });
        server.createContext("/sdk/auth", exchange -> send(exchange, result(40001, "sdk not authorized", null)));
        server.createContext("/sdk/data", exchange -> {
            JsonObject reading = body(exchange).getAsJsonObject();
            synchronized (DortanoServer.class) {
                readings.add(reading);
            }
            send(exchange, result(10000, "ok", null));
        });
        server.createContext("/sdk/report", exchange -> {
            JsonElement request = body(exchange);
            JsonObject report = new JsonObject();
            synchronized (DortanoServer.class) {
                List<String> named = new ArrayList<>();
                strings(request, named);
                JsonArray found = new JsonArray();
                for (JsonObject reading : readings) {
                    String mac = reading.getAsJsonObject("device").get("mac").getAsString();
                    for (String name : named) {
                        if (name.equalsIgnoreCase(mac)) {
                            found.add(reading);
                            break;
                        }
                    }
                }
                report.addProperty("id", reports.size() + 1);
                report.add("request", request);
                report.add("readings", found);
                reports.add(report);
            }
            send(exchange, result(10000, "ok", report));
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        readings.clear();
        reports.clear();
    }

    public static synchronized List<JsonObject> readings() {
        return new ArrayList<>(readings);
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) result.add("data", data);
        return result;
    }

    private static void strings(JsonElement element, List<String> out) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            out.add(element.getAsString());
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) strings(item, out);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) strings(entry.getValue(), out);
        }
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("server", exchange.getRequestURI().getPath());
        line.add("answer", answer);
        System.out.println(line);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
