/*
 * A plain stand-in for the app's update server, on loopback only. The real server is the maker's
 * and is not rebuilt here; the start command and the tests point the app's update_url setting at
 * this one instead. It answers
 *   GET /downloads-getNewVersion?soft_name=NAME
 * with {"version":V,"downloadUrl":"http://127.0.0.1:PORT/downloads/NAME-V.apk"}, where V is the
 * newest version it was given for NAME, and with 404 for a name or path it does not know. Each
 * request is printed.
 * Run (arguments are NAME=VERSION pairs, default WonderRos=1.1.6; port 8088; stop it with a kill):
 *   mvn -q -B test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=stubs.UpdateServerStandIn
 *       -Dexec.classpathScope=test -Dexec.args="WonderRos=1.2.0"
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServerStandIn {
    private static final String PATH = "/downloads-getNewVersion";

    private final Map<String, String> newest = new HashMap<>();
    private final HttpServer server;

    private UpdateServerStandIn(int port, String... nameVersions) throws IOException {
        for (String pair : nameVersions) {
            int eq = pair.indexOf('=');
            String name = pair.substring(0, eq), version = pair.substring(eq + 1);
            if (!newest.containsKey(name) || compare(version, newest.get(name)) > 0) {
                newest.put(name, version);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Listens on 127.0.0.1:port (0 picks a free one) and answers for each NAME=VERSION given. */
    public static UpdateServerStandIn start(int port, String... nameVersions) throws IOException {
        return new UpdateServerStandIn(port, nameVersions);
    }

    /** The address that asks this server for NAME's newest version. */
    public String url(String name) {
        return root() + PATH + "?soft_name=" + name;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("soft_name=")) {
                name = URLDecoder.decode(param.substring("soft_name=".length()), StandardCharsets.UTF_8);
            }
        }
        String version = exchange.getRequestURI().getPath().equals(PATH) ? newest.get(name) : null;
        byte[] body = new byte[0];
        if (version != null) {
            String download = root() + "/downloads/" + name + "-" + version + ".apk";
            body = ("{\"version\":" + JSONObject.quote(version) + ",\"downloadUrl\":" + JSONObject.quote(download) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        int code = version != null ? 200 : 404;
        System.out.println("update server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code
                + (version != null ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.2. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length == 0) args = new String[]{"WonderRos=1.1.6"};
        for (String arg : args) {
            if (!arg.matches("[^=]+=\\d+(\\.\\d+)*")) {
                System.err.println("usage: UpdateServerStandIn [NAME=VERSION ...]   e.g. WonderRos=1.2.0");
                System.exit(2);
            }
        }
        UpdateServerStandIn stand = start(8088, args);
        System.out.println("update server on " + stand.url("NAME"));
        Thread.currentThread().join();
    }
}
