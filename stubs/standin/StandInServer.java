package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside servers the libraries call: the search suggestion services, the
 * family-apps service (its {code, message, data} envelope) with the app images, the HTML ad
 * server, and the wallpaper service (pages of a category's wallpapers under "results", whose
 * images are the app images). It answers by the request's host and path from its own small data, on a loopback port;
 * route() points plain HTTP at it through the http.proxyHost/http.proxyPort settings and sends
 * https URLs there as plain HTTP.
 */
public class StandInServer implements HttpHandler {
    private static boolean httpsRouted;
    private HttpServer server;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts the server and sends every request of HttpURLConnection and OkHttp to it. */
    public void route() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        synchronized (StandInServer.class) {
            if (!httpsRouted) {
                httpsRouted = true;
                try {
                    URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            return new URL("http", u.getHost(), u.getFile()).openConnection();
                        }
                    });
                } catch (Error alreadySet) {
                    // set by another class loader's copy of this class in the same JVM
                }
            }
        }
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (host.startsWith("suggestqueries.") || host.startsWith("suggestion.")) {
            String word = query.containsKey("q") ? query.get("q") : query.get("wd");
            if (word.startsWith("busy")) {
                send(exchange, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", ("[\"" + word + "\",[\"" + word + " news\",\""
                    + word + " weather\",\"" + word + " maps\"]]").getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("api.service.example") && path.equals("/v1/family/apps")) {
            send(exchange, 200, "application/json", ("{\"code\":200,\"message\":\"ok\",\"data\":{\"apps\":["
                    + app("1", "com.example.notes", "Notes") + "," + app("2", "com.example.camera", "Camera")
                    + "]}}").getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("api.service.example")) {
            send(exchange, 200, "application/json", "{\"code\":404,\"message\":\"no such list\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("img.service.example")) {
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (host.equals("r1.adserver.example") && path.equals("/v1/wad/r")) {
            send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><a href=\"http://ad.example/landing?from="
                    + query.get("package") + "\">Ad " + query.get("size_w") + "x" + query.get("size_h")
                    + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("www.wallpaper-api.example") && path.endsWith("/wallpaper/images")) {
            send(exchange, 200, "application/json", wallpapers(path.contains("/vip/") ? "VIP"
                    : path.contains("/shuffle/") ? "Shuffle" : query.get("category"), query).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String app(String id, String packageName, String title) {
        return "{\"id\":\"" + id + "\",\"app_id\":\"" + packageName + "\",\"title\":\"" + title
                + "\",\"sub_title\":\"Free\",\"description\":\"" + title + " for every day\","
                + "\"icon_url\":\"http://img.service.example/icon/" + id + ".png\","
                + "\"sub_icon_url\":\"http://img.service.example/flag/" + id + ".png\","
                + "\"cover_image_url\":\"http://img.service.example/cover/" + id + ".png\","
                + "\"click_url\":\"http://store.service.example/app/" + packageName + "\"}";
    }

    /** Each category holds WALLPAPERS wallpapers, served a page at a time; a page past them is empty. */
    public static final int WALLPAPERS = 47;

    private static String wallpapers(String category, Map<String, String> query) {
        int size = Integer.parseInt(query.get("size"));
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        StringBuilder results = new StringBuilder();
        for (int i = (page - 1) * size; i < Math.min(page * size, WALLPAPERS); i++) {
            results.append(results.length() == 0 ? "" : ",").append("{\"title\":\"").append(category).append(' ').append(i)
                    .append("\",\"download\":1280,\"label\":\"Stand-in\",\"category\":\"").append(category)
                    .append("\",\"image_url\":\"http://img.service.example/wallpaper/").append(category).append('-').append(i)
                    .append("\",\"download_record_url\":\"\",\"click_record_url\":\"\"}");
        }
        return "{\"results\":[" + results + "]}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
