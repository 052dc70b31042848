/*
 * Stand-in for the track server that com.welbelix.tracksdk reports to.
 * Plain Java on the JDK's own HTTP server: it takes the five methods (install, init, login,
 * recharge, reportRole) as form posts, checks each form's sign with its api key, records the
 * event and answers {"code":0,"msg":"..."}, or another code for a bad sign or an unknown method.
 *
 * Start: java stubs/trackserver/TrackServer.java PORT API_KEY
 */
package trackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrackServer {
    private static final List<String> METHODS = Arrays.asList("install", "init", "login", "recharge", "reportRole");

    /**
     * 收到的事件：method 与表单字段
     */
    public final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();

    private final HttpServer server;
    private final String apiKey;

    public TrackServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        if (!METHODS.contains(method)) {
            answer = "{\"code\":404,\"msg\":\"unknown method " + method + "\"}";
        } else if (!sign(form, apiKey).equals(form.get("sign"))) {
            answer = "{\"code\":403,\"msg\":\"sign error\"}";
        } else {
            form.put("method", method);
            events.add(form);
            System.out.println("track " + method + " " + form);
            answer = "{\"code\":0,\"msg\":\"success\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * md5(除 sign 外各字段的值按字段名排序拼接 + apiKey)
     */
    private static String sign(Map<String, String> form, String apiKey) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign"))
                builder.append(entry.getValue());
        }
        builder.append(apiKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        TrackServer server = new TrackServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("track server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
