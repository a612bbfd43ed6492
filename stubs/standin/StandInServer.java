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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside servers the libraries call: the search suggestion services, the
 * family-apps service (its apps but the asking one, in a {code, message, data} envelope)
 * with the app images, the HTML ad
 * server; and the app's: the wallpaper service (pages of a category's wallpapers under "results",
 * whose images are the app images), the news feed (the stories newer than the time asked) and
 * hot words (as many as asked), the search analytics (kept in
 * reports), the weather and city search, the remote configuration, and the main-screen styles
 * (pages of its styles, and a zip of each style folder it builds); and the elderix ad SDK's
 * (ElderixRoutes). It answers by the request's
 * host and path from its own small data, on a loopback port; route() points plain HTTP at it
 * through the http.proxyHost/http.proxyPort settings and sends https URLs there as plain HTTP.
 */
public class StandInServer implements HttpHandler {
    private static boolean httpsRouted;
    private HttpServer server;
    private long started;
    /** The forms posted to the search analytics, oldest first. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** Bodies to answer instead, by path (a test's way to have a service answer wrongly). */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The elderix SDK's requests, each "METHOD host+path body", oldest first. */
    public final List<String> adRequests = new CopyOnWriteArrayList<>();

    /** Those of adRequests to host+path (or a longer path starting so), oldest first. */
    public List<String> adRequestsTo(String hostAndPath) {
        List<String> out = new ArrayList<>();
        for (String request : adRequests) {
            if (request.substring(request.indexOf(' ') + 1).startsWith(hostAndPath)) out.add(request);
        }
        return out;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        started = System.currentTimeMillis();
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

    /** Stops serving; the route stays, so a late request fails here rather than going out. */
    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (answers.containsKey(path)) {
            json(exchange, answers.get(path));
        } else if (host.startsWith("suggestqueries.") || host.startsWith("suggestion.")) {
            String word = query.containsKey("q") ? query.get("q") : query.get("wd");
            if (word.startsWith("busy")) {
                send(exchange, 503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", ("[\"" + word + "\",[\"" + word + " news\",\""
                    + word + " weather\",\"" + word + " maps\"]]").getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("api.service.example") && exchange.getRequestURI().getRawPath().equals("/v1/family/apps")) {
            // the family's apps but the one asking
            StringBuilder apps = new StringBuilder();
            for (String[] family : FAMILY) {
                if (!family[1].equals(query.get("appId"))) {
                    apps.append(apps.length() == 0 ? "" : ",").append(app(family[0], family[1], family[2]));
                }
            }
            json(exchange, "{\"code\":200,\"message\":\"ok\",\"data\":{\"apps\":[" + apps + "]}}");
        } else if (host.equals("api.service.example")) {
            send(exchange, 200, "application/json", "{\"code\":404,\"message\":\"no such list\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("img.service.example")) {
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 16; i++) {
                image.setRGB(i % 4, i / 4, path.startsWith("/cover") ? 0x90A4AE : 0x26A69A);
            }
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
        } else if (host.equals("www.styles.example") && path.equals("/v1/diylocker/mainscreen/pattern")) {
            json(exchange, styles(query));
        } else if (host.equals("www.styles.example") && path.startsWith("/zip/")) {
            send(exchange, 200, "application/zip", styleZip(path.substring(5, path.length() - 4)));
        } else if (host.equals("api1.newsfeed.example") && path.equals("/v1/diylocker/sidebar")) {
            // the four stories came out, Story 4 first, a millisecond apart as the server started;
            // op=1 asks for those newer than time, newest first
            long newer = "1".equals(query.get("op")) ? Long.parseLong(query.get("time")) : 0;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < Math.min(4, Integer.parseInt(query.get("size"))) && started + 4 - i > newer; i++) {
                // layout i picks the card: 0 text, 1 big image, 2 small image, 3 several images
                items.append(i == 0 ? "" : ",").append("{\"title\":\"Story ").append(i + 1)
                        .append("\",\"url\":\"http://news.example/story/").append(i + 1)
                        .append("\",\"source\":\"Daily ").append(i + 1).append("\",\"desc\":\"Reporter ")
                        .append(i + 1).append("\",\"viewed\":").append(100 * (i + 1)).append(",\"layout\":").append(i)
                        .append(",\"content_id\":5,\"created_at\":\"").append(started + 4 - i)
                        .append("\",\"img\":[").append(i == 0 ? "" : "{\"url\":\"http://img.service.example/news/" + i + ".png\"}")
                        .append(i == 3 ? ",{\"url\":\"http://img.service.example/news/4.png\"}" : "").append("]}");
            }
            json(exchange, "{\"has_more\":" + (items.length() > 0) + ",\"items_data\":[" + items + "]}");
        } else if (host.equals("api1.newsfeed.example") && path.equals("/v1/diylocker/card/hotwords")) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < Math.min(30, Integer.parseInt(query.get("size"))); i++) {
                // even words link to a page, odd ones are searched for
                items.append(i == 0 ? "" : ",").append("{\"title\":\"Word ").append(i)
                        .append("\",\"img\":\"http://img.service.example/hot/").append(i)
                        .append(".png\",\"type\":\"").append(i % 2 == 0 ? "webpage" : "search")
                        .append("\",\"url\":\"").append(i % 2 == 0 ? "http://news.example/hot/" + i : "")
                        .append("\",\"isHot\":").append(i < 3).append("}");
            }
            json(exchange, "{\"card_title\":\"Hot searches\",\"items_data\":[" + items + "]}");
        } else if (host.equals("api.example") && path.equals("/analytics/search/hotword")) {
            Map<String, String> form = query(new String(readAll(exchange), StandardCharsets.UTF_8));
            reports.add(form);
            json(exchange, "{\"code\":0}");
        } else if (host.equals("api1.weather.example") && path.equals("/v1/diylocker/city")) {
            String q = query.containsKey("q") ? query.get("q").toLowerCase() : "";
            StringBuilder found = new StringBuilder();
            for (String[] city : CITIES) {
                if (!q.isEmpty() && city[1].toLowerCase().startsWith(q)) {
                    found.append(found.length() == 0 ? "" : ",").append("{\"id\":\"").append(city[0])
                            .append("\",\"name\":\"").append(city[1]).append("\",\"display_name\":\"")
                            .append(city[1]).append(", ").append(city[2]).append("\"}");
                }
            }
            json(exchange, "{\"cities\":[" + found + "]}");
        } else if (host.equals("api1.weather.example") && path.equals("/v1/diylocker/weather")) {
            // no city: the place is the first city, as if located from the request
            String[] city = CITIES[0];
            for (String[] c : CITIES) {
                if (c[0].equals(query.get("city"))) {
                    city = c;
                }
            }
            int base = Integer.parseInt(city[3]);
            String[] codes = {"clear", "cloudy", "rain", "snow"};
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                days.append(i == 0 ? "" : ",").append("{\"code\":\"").append(codes[(base + i) % 4])
                        .append("\",\"low\":").append(base - 5 + i).append(",\"high\":").append(base + 3 + i).append("}");
            }
            json(exchange, "{\"city\":\"" + city[1] + "\",\"current\":{\"code\":\"" + codes[base % 4]
                    + "\",\"text\":\"" + codes[base % 4] + "\",\"temp\":" + base + "},\"days\":[" + days + "]}");
        } else if (host.equals("api1.diyconfig.example") && path.equals("/v1/diylocker/configuration")) {
            // offers the version after the asking one
            int version = Integer.parseInt(query.get("version_code")) + 1;
            json(exchange, "{\"promote\":{\"promote_lockscreen_notification_ad\":true,\"show_charge_ad\":true,"
                    + "\"multi_show_ads\":false,\"shuffle_wallpaper_ads\":true,\"search_show_word\":true,"
                    + "\"video_show_word\":false,\"style_show_ad\":true},"
                    + "\"scene_search_url\":\"http://search.example/web?country=" + query.get("campaign") + "&q=%s\","
                    + "\"scene\":{\"version_code\":\"" + version + "\",\"push\":true,\"search_url\":true,"
                    + "\"content_text\":\"Version " + version + " is out\",\"update_link\":\"http://store.service.example/app/"
                    + version + "\",\"update_time\":\"3\",\"update_notice\":\"1\"},"
                    + "\"ad_config\":{\"inner_ad_percent\":0.25}}");
        } else if (ElderixRoutes.serves(host)) {
            adRequests.add(exchange.getRequestMethod() + " " + host + path + " " + new String(readAll(exchange), StandardCharsets.UTF_8));
            String[] answer = ElderixRoutes.answer(host, path);
            if (host.equals("ads.example") && path.startsWith("/img/")) {
                send(exchange, 200, "image/png", ElderixRoutes.IMAGE);
            } else {
                send(exchange, answer == null ? 404 : 200, answer == null ? "text/plain" : answer[0],
                        (answer == null ? "not found" : answer[1]).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A style folder as the style editor reads it: conf.json with one mask, its picture, the preview. */
    private static byte[] styleZip(String name) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String conf = "{\"mask_count\":1,\"width\":1080,\"height\":1920,\"masks\":[{\"frame\":{\"x\":240,\"y\":560,"
                + "\"w\":600,\"h\":600,\"size\":600},\"svg\":\"M0,0 L600,0 L600,600 L0,600 Z\",\"image\":\"mask1.png\"}],"
                + "\"foreground_frame\":{\"x\":0,\"y\":0,\"w\":1080,\"h\":1920},\"foreground_image\":\"\"}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        zip.putNextEntry(new java.util.zip.ZipEntry(name + "/"));
        String[][] files = {{"conf.json", null}, {"mask1.png", ""}, {"preview.jpg", ""}};
        for (String[] file : files) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name + "/" + file[0]));
            zip.write(file[1] == null ? conf.getBytes(StandardCharsets.UTF_8) : png.toByteArray());
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** id, name, country, temperature of the weather service's cities. */
    private static final String[][] CITIES = {{"100", "Springfield", "United States", "21"},
            {"200", "Lisbon", "Portugal", "18"}, {"300", "London", "United Kingdom", "12"},
            {"400", "Lima", "Peru", "25"}};

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** id, package, title of the family-apps service's apps. */
    private static final String[][] FAMILY = {{"1", "com.example.notes", "Notes"},
            {"2", "com.bribetix.scene.frame.patternphoto", "Pattern Photo Locker"}, {"3", "com.example.camera", "Camera"}};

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

    /** The style service's styles (zip name, title), served a page of "size" at a time; a page past them is empty. */
    private static final String[][] STYLES = {{"heart", "Heart"}, {"star", "Star"}};

    private static String styles(Map<String, String> query) {
        int size = Integer.parseInt(query.get("size"));
        int page = Integer.parseInt(query.get("page"));
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * size; i < Math.min(page * size, STYLES.length); i++) {
            items.append(items.length() == 0 ? "" : ",").append("{\"type\":1,\"title\":\"").append(STYLES[i][1])
                    .append("\",\"url\":\"http://www.styles.example/zip/").append(STYLES[i][0])
                    .append(".zip\",\"preview\":\"http://img.service.example/style/").append(STYLES[i][0])
                    .append(".png\",\"free\":true,\"sku\":\"\",\"is_show_ad\":false}");
        }
        return "{\"items_data\":[" + items + "]}";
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
