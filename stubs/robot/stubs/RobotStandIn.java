/*
 * A plain stand-in for the robot, on loopback only. It is not a test helper: the start command, the
 * tests and any person run it in place of the robots, which are devices and are not rebuilt here.
 * Each robot it plays has a deviceid and its own loopback address (127.0.0.1, 127.0.0.2, ...) and
 * listens there on:
 * - 9090, a WebSocket that records every message and answers each call_service with a
 *   service_response whose values are computed from what the robot was sent;
 * - 9027 (bound to 127.255.255.255, shared by all robots), answering the text "search" with
 *   {"deviceid":...} from the robot's own address;
 * - 9026 (TCP), recording the setwifi JSON that a connection sends before it closes.
 * Everything received is printed, so a person can watch the app's commands.
 * Run (arguments are deviceid=address pairs, default ROSPUG_1.0=127.0.0.1; stop it with a kill):
 *   mvn -q -B test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=stubs.RobotStandIn
 *       -Dexec.classpathScope=test -Dexec.args="AINEX=127.0.0.1 ROSPUG_1.0=127.0.0.2"
 */
package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RobotStandIn {
    private static final int WS_PORT = 9090;
    private static final int SEARCH_PORT = 9027;
    private static final int SETWIFI_PORT = 9026;
    private static final String SEARCH_HOST = "127.255.255.255";

    private final String deviceid;
    private final String address;
    private final List<String> received = new ArrayList<>();
    private final List<String> setwifiReceived = new ArrayList<>();

    private WebSocketServer ws;
    private DatagramSocket searchSocket;
    private DatagramSocket answerSocket;
    private ServerSocket setwifiSocket;
    private volatile boolean stopped;

    // get_target_color state: the last set_target_color point, null before any.
    private double[] targetPoint;
    // lab_config_manager state: working ranges {min, max} per colour name, in insertion order.
    private final Map<String, int[][]> ranges = new LinkedHashMap<>();
    private final Map<String, int[][]> stashed = new LinkedHashMap<>();
    private final Map<String, int[][]> saved = new LinkedHashMap<>();
    private String currentColor;

    private RobotStandIn(String deviceid, String address) {
        this.deviceid = deviceid;
        this.address = address;
        ranges.put("red", new int[][]{{0, 150, 130}, {255, 255, 255}});
        ranges.put("green", new int[][]{{47, 0, 135}, {255, 110, 255}});
        ranges.put("blue", new int[][]{{0, 0, 0}, {255, 255, 110}});
        ranges.put("black", new int[][]{{0, 0, 0}, {40, 255, 255}});
    }

    /** Starts the three listeners of one robot and returns once all are bound; throws if one cannot bind. */
    public static RobotStandIn start(String deviceid, String address) throws IOException {
        RobotStandIn robot = new RobotStandIn(deviceid, address);
        try {
            robot.startWebSocket();
            robot.startSearch();
            robot.startSetwifi();
        } catch (IOException | RuntimeException e) {
            robot.stop();
            throw e;
        }
        robot.log("listening on " + address + ":" + WS_PORT + " (ws), " + SEARCH_HOST + ":" + SEARCH_PORT
                + " (search), " + address + ":" + SETWIFI_PORT + " (setwifi)");
        return robot;
    }

    /** The WebSocket text messages received so far, in arrival order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** What each setwifi connection sent, in arrival order. */
    public List<String> setwifiReceived() {
        synchronized (setwifiReceived) {
            return new ArrayList<>(setwifiReceived);
        }
    }

    /** Closes everything; the ports are free again when this returns. */
    public void stop() {
        stopped = true;
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (searchSocket != null) searchSocket.close();
        if (answerSocket != null) answerSocket.close();
        if (setwifiSocket != null) {
            try {
                setwifiSocket.close();
            } catch (IOException e) {
            }
        }
    }

    private void log(String text) {
        System.out.println("[robot " + deviceid + " " + address + "] " + text);
    }

    private void startWebSocket() throws IOException {
        CountDownLatch bound = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        ws = new WebSocketServer(new InetSocketAddress(address, WS_PORT)) {
            @Override
            public void onStart() {
                bound.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                log("ws open from " + conn.getRemoteSocketAddress());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                if (!stopped) log("ws closed (" + code + ")");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                handleMessage(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null && bound.getCount() > 0) {
                    failure[0] = ex;
                    bound.countDown();
                } else if (!stopped) {
                    log("ws error: " + ex);
                }
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        try {
            if (!bound.await(10, TimeUnit.SECONDS)) {
                throw new IOException("ws " + address + ":" + WS_PORT + " did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException("interrupted while starting ws", e);
        }
        if (failure[0] != null) {
            ws = null;
            throw new IOException("cannot bind ws " + address + ":" + WS_PORT + ": " + failure[0], failure[0]);
        }
    }

    private void handleMessage(WebSocket conn, String message) {
        synchronized (received) {
            received.add(message);
        }
        log("ws: " + message);
        String answer;
        try {
            JSONObject request = new JSONObject(message);
            if (!"call_service".equals(request.optString("op"))) return;
            String service = request.optString("service");
            JSONObject args = request.optJSONObject("args");
            JSONObject values;
            try {
                synchronized (this) {
                    values = serviceValues(service, args == null ? new JSONObject() : args);
                }
            } catch (Exception e) {
                log("bad args for " + service + ": " + e);
                values = values(false, String.valueOf(e.getMessage()));
            }
            JSONObject response = new JSONObject();
            response.put("op", "service_response");
            response.put("service", service);
            response.put("values", values);
            response.put("result", true);
            if (request.has("id")) response.put("id", request.get("id"));
            answer = response.toString();
        } catch (Exception e) {
            log("cannot handle message: " + e);
            return;
        }
        try {
            conn.send(answer);
        } catch (Exception e) {
            log("cannot answer: " + e);
        }
    }

    private JSONObject serviceValues(String service, JSONObject args) throws Exception {
        String name = service.substring(service.lastIndexOf('/') + 1);
        switch (name) {
            case "set_target_color": {
                JSONObject data = args.optJSONObject("data");
                if (data == null || !data.has("x") || !data.has("y")) {
                    return values(false, "no point in args.data");
                }
                targetPoint = new double[]{data.getDouble("x"), data.getDouble("y")};
                return values(true, "");
            }
            case "get_target_color": {
                if (targetPoint == null) return values(false, "no target colour set");
                int r = (int) Math.round(clamp(targetPoint[0]) * 255);
                int g = (int) Math.round(clamp(targetPoint[1]) * 255);
                return values(true, r + "," + g + "," + (255 - r));
            }
            case "get_all_color_name":
                return values(true, String.join(",", ranges.keySet()));
            case "get_range": {
                String color = args.optString("color_name");
                int[][] range = ranges.get(color);
                if (range == null) return values(false, "unknown colour " + color);
                currentColor = color;
                JSONObject values = new JSONObject();
                values.put("success", true);
                values.put("min", array(range[0]));
                values.put("max", array(range[1]));
                return values;
            }
            case "change_range": {
                if (currentColor == null) return values(false, "no colour selected");
                JSONArray min = args.getJSONArray("min");
                JSONArray max = args.getJSONArray("max");
                int[][] range = new int[2][3];
                for (int i = 0; i < 3; i++) {
                    range[0][i] = min.getInt(i);
                    range[1][i] = max.getInt(i);
                }
                ranges.put(currentColor, range);
                return values(true, "");
            }
            case "stash_range": {
                String color = args.optString("color_name");
                if (!ranges.containsKey(color)) return values(false, "unknown colour " + color);
                stashed.put(color, ranges.get(color));
                return values(true, "");
            }
            case "save_to_disk": {
                saved.putAll(stashed);
                stashed.clear();
                StringBuilder text = new StringBuilder("saved ranges:");
                for (Map.Entry<String, int[][]> e : saved.entrySet()) {
                    text.append(' ').append(e.getKey()).append(" min ").append(array(e.getValue()[0]))
                            .append(" max ").append(array(e.getValue()[1]));
                }
                log(text.toString());
                return values(true, "");
            }
            default:
                return values(true, "");
        }
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static JSONObject values(boolean success, String message) throws Exception {
        JSONObject values = new JSONObject();
        values.put("success", success);
        values.put("message", message);
        return values;
    }

    private static JSONArray array(int[] ints) {
        JSONArray array = new JSONArray();
        for (int i : ints) array.put(i);
        return array;
    }

    private void startSearch() throws IOException {
        searchSocket = new DatagramSocket(null);
        searchSocket.setReuseAddress(true);
        searchSocket.bind(new InetSocketAddress(SEARCH_HOST, SEARCH_PORT));
        // The answer goes out from the robot's own address, which the app takes as its deviceip.
        answerSocket = new DatagramSocket(new InetSocketAddress(address, 0));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!stopped) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    searchSocket.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                    log("udp from " + packet.getSocketAddress() + ": " + text);
                    if (!"search".equals(text.trim())) continue;
                    byte[] answer = new JSONObject().put("deviceid", deviceid).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    answerSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    if (!stopped) log("search error: " + e);
                }
            }
        }, "robot-search-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void startSetwifi() throws IOException {
        setwifiSocket = new ServerSocket();
        setwifiSocket.setReuseAddress(true);
        setwifiSocket.bind(new InetSocketAddress(address, SETWIFI_PORT));
        Thread thread = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket client = setwifiSocket.accept();
                    Thread reader = new Thread(() -> readSetwifi(client), "robot-setwifi-conn-" + address);
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    if (!stopped) log("setwifi error: " + e);
                }
            }
        }, "robot-setwifi-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void readSetwifi(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            String text = bytes.toString(StandardCharsets.UTF_8);
            synchronized (setwifiReceived) {
                setwifiReceived.add(text);
            }
            log("setwifi: " + text);
        } catch (IOException e) {
            if (!stopped) log("setwifi read error: " + e);
        }
    }

    /** Arguments: deviceid=address pairs; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length == 0) args = new String[]{"ROSPUG_1.0=127.0.0.1"};
        for (String arg : args) {
            int eq = arg.lastIndexOf('=');
            if (eq <= 0 || eq == arg.length() - 1) {
                System.err.println("usage: RobotStandIn [deviceid=address ...]   e.g. ROSPUG_1.0=127.0.0.1");
                System.exit(2);
            }
            try {
                start(arg.substring(0, eq), arg.substring(eq + 1));
            } catch (IOException e) {
                System.err.println("robot " + arg + ": " + e.getMessage());
                System.exit(1);
            }
        }
        Thread.currentThread().join();
    }
}
