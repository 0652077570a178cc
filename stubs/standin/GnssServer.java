// Stand-in for the vendor's server: firmware versions, the firmware file and correction accounts, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GnssServer {
    public final HttpServer http;

    public GnssServer(String firmwareVersion, byte[] firmware, String... serials) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/version/get", exchange -> answer(exchange,
                firmwareVersion.equals(form(exchange).get("firmware_version")) ? "{\"code\":10001}"
                        : "{\"code\":10000,\"data\":{\"firmware_url\":\"" + url() + "/firmware.bin\",\"ext_code\":\""
                        + firmwareVersion + "\"}}"));
        http.createContext("/firmware.bin", exchange -> answer(exchange, firmware));
        http.createContext("/api/difference/get", exchange -> {
            Map<String, String> form = form(exchange);
            String serial = form.get("device_sn");
            answer(exchange, Arrays.asList(serials).contains(serial)
                    ? "{\"code\":10000,\"data\":{\"random_number\":\"" + form.get("random_number") + "\",\"key\":\"key-"
                    + serial + "\"}}" : "{\"code\":10002}");
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], UTF_8), URLDecoder.decode(parts[1], UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        answer(exchange, json.getBytes(UTF_8));
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
