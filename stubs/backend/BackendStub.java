/*
 * Stand-in for the rider backend, which can't be had here: a small working HTTP server on this
 * machine for every path of CommonSourceAPI that common.Api calls. It answers from what was posted
 * to it, held in memory; a request it can't store (no device id or email) gets a 500.
 *
 * Settings (system properties, read on each request):
 *   backend.deniedDevices             device ids, comma-separated, whose device data is stored and
 *                                     answered with appPermittedAccess false
 *   backend.latestVersion.<appName>   the latest version of an app, e.g.
 *                                     backend.latestVersion.TelsaviaRiderApp=1.1-7
 *
 * The tests start it in their own JVM; on its own:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendStub
 * and the app's rider.backend.url setting points at it: -Drider.backend.url=http://127.0.0.1:8099/
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    /** Consent by device id. */
    public final Map<String, JsonObject> consents = new ConcurrentHashMap<>();
    /** Device data by device id. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** The last position by rider email. */
    public final Map<String, JsonObject> positions = new ConcurrentHashMap<>();
    /** User tokens by device id. */
    public final Map<String, JsonObject> userTokens = new ConcurrentHashMap<>();
    /** FCM tokens by device id. */
    public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject posted = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            switch (path[0]) {
                case "getTelsaviaAppUserConsent":
                    JsonObject consent = consents.get(path[1]);
                    if (consent == null) {
                        consent = new JsonObject();
                        consent.addProperty("deviceId", path[1]);
                        consent.addProperty("userConsent", false);
                    }
                    answer = consent.toString();
                    break;
                case "saveTelsaviaAppUserConsent":
                    answer = store(consents, posted, "deviceId");
                    break;
                case "saveTelsaviaAppDeviceData":
                    List<String> denied = Arrays.asList(System.getProperty("backend.deniedDevices", "").split(","));
                    if (posted.has("deviceId") && denied.contains(posted.get("deviceId").getAsString())) {
                        posted.addProperty("appPermittedAccess", false);
                    }
                    answer = store(devices, posted, "deviceId");
                    break;
                case "updateRiderPositionByEmailId":
                    answer = store(positions, posted, "email");
                    break;
                case "saveUserTokenData":
                    answer = store(userTokens, posted, "deviceId");
                    break;
                case "crm":
                    // crm/updateDigitalContentTokenByDeviceId/{deviceId}/{fcmToken}
                    fcmTokens.put(path[2], path[3]);
                    answer = "";
                    break;
                case "get-rider-by-email":
                    JsonObject rider = new JsonObject();
                    rider.addProperty("email", path[1]);
                    answer = positions.containsKey(path[1]) ? rider.toString() : null;
                    break;
                case "getAndroidLatestVersionByAppName":
                    answer = System.getProperty("backend.latestVersion." + path[1]);
                    break;
                default:
                    answer = null;
            }
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stores what was posted under its key field and answers it; without the key it throws, so a 500. */
    private static String store(Map<String, JsonObject> into, JsonObject posted, String key) {
        if (!posted.has(key) || posted.get(key).isJsonNull()) {
            throw new IllegalArgumentException("no " + key);
        }
        into.put(posted.get(key).getAsString(), posted);
        return posted.toString();
    }

    public static void main(String[] args) throws IOException {
        BackendStub backend = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Backend stand-in at " + backend.url());
    }
}
