/*
 * Stand-in for the heater cloud, its heaters and the weather service (JDK only; calls in README.md).
 * Run: java stubs/HeaterCloud.java PORT ID...
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class HeaterCloud {

    /** The status field that each op sets; op 0 only queries. */
    private static final int[] FIELD_OF_OP = {-1, 0, 1, 2, 3, 4, -1, 5};

    private final HttpServer server;
    private final Map<String, String[]> statuses = new ConcurrentHashMap<>();
    private final List<Map<String, String>> timers = new CopyOnWriteArrayList<>();
    private final List<OutputStream> pushStreams = new CopyOnWriteArrayList<>();
    private volatile String air = "{}";

    public HeaterCloud(int port, String... ids) throws IOException {
        for (String id : ids) {
            statuses.put(id, "2,2,1,2,20,0,0".split(","));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new HeaterCloud(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String id = query.get("id");
        String body = "{}";
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "POST /control":
                String[] status = statuses.get(id);
                if (status == null) {
                    reply(exchange, 404, "{\"msg\":\"设备不存在：" + id + "\"}");
                    return;
                }
                int field = FIELD_OF_OP[Integer.parseInt(query.get("op"))];
                if (field >= 0) {
                    status[field] = query.get("value");
                }
                body = "{\"s00\":\"" + String.join(",", status) + "\"}";
                break;
            case "GET /air":
                body = air;
                break;
            case "POST /air":
                air = json(query);
                break;
            case "GET /timers":
                List<String> found = new ArrayList<>();
                for (Map<String, String> timer : timers) {
                    if (Objects.equals(id, timer.get("id")) && Objects.equals(query.get("type"), timer.get("type"))) {
                        found.add(json(timer));
                    }
                }
                body = "[" + String.join(",", found) + "]";
                break;
            case "POST /timers":
                timers.add(query);
                break;
            case "GET /push":
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().flush();
                pushStreams.add(exchange.getResponseBody());
                return;
            case "POST /device":
                if (query.containsKey("status")) {
                    statuses.put(id, query.get("status").split(","));
                    push(id, "0", query.get("status"));
                }
                if (query.containsKey("online")) {
                    push(id, "-1", query.get("online"));
                }
                if (query.containsKey("error")) {
                    push(id, "-100", query.get("error"));
                }
                break;
            default:
                reply(exchange, 404, "{\"msg\":\"no such call\"}");
                return;
        }
        reply(exchange, 200, body);
    }

    private void push(String id, String optionCode, String data) {
        byte[] line = (json(Map.of("deviceId", id, "optionCode", optionCode, "data", data)) + "\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : pushStreams) {
            try {
                out.write(line);
                out.flush();
            } catch (IOException e) {
                pushStreams.remove(out);
            }
        }
    }

    private static String json(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((key, value) -> pairs.add("\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        return "{" + String.join(",", pairs) + "}";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
