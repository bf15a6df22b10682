// Stand-in for the company's API server that the app talks to (categories, vendors, regions,
// events, VIP products, product pages, search, predictions, prices, OAuth 1.0a tokens, the e-mail
// check and event registration), written from the app's requests and parsing. It serves the data
// in stubs/server/data.json over the JDK's HTTP server; tokens and registrations live in memory.
package server;

import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.*;

public class StubServer {

    /** The consumer that OAuthManager signs with. */
    static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY", CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    static final String EVENTS = "/api/events/", CHECK_EMAIL = "/api/events/registration/check_email/";
    /** Row kinds of a product page; the "type" parameter is an index into it. */
    static final List<String> ENTITY_TYPES = List.of("product", "vendor", "category");
    static final Pattern OAUTH_PARAM = Pattern.compile("([\\w.-]+)=\"([^\"]*)\"");
    static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

    private final HttpServer http;
    private final JSONObject data;
    private final List<JSONObject> products;
    private final Map<Integer, JSONObject> categories = new TreeMap<>(), vendors = new TreeMap<>(), events = new TreeMap<>();
    /** request token -> {secret, verifier}; access token -> secret. */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Set<String> emails = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    private StubServer(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF8));
        products = list(data.getJSONArray("products"));
        for (JSONObject o : list(data.getJSONArray("categories"))) categories.put(o.getInt("id"), o);
        for (JSONObject o : list(data.getJSONArray("vendors"))) vendors.put(o.getInt("id"), o);
        // Events are dated in days from today (Moscow time), so they always lie ahead.
        ZonedDateTime today = ZonedDateTime.now(ZoneId.of("Europe/Moscow")).truncatedTo(ChronoUnit.DAYS);
        for (JSONObject e : list(data.getJSONArray("events"))) {
            ZonedDateTime day = today.plusDays(e.getInt("day"));
            events.put(e.getInt("id"), e.put("start_date", at(day, e.getString("start"))).put("end_date", at(day, e.getString("end"))));
        }
        // Listens on the loopback address only, so unlike the real API server it answers only on
        // this machine.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static StubServer start(int port, String dataFile) throws Exception {
        return new StubServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
    }

    /** The registrations received so far, each with its posted form fields (event_id among them). */
    public List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18085;
        start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("Stub server on http://localhost:" + port);
    }

    private static long at(ZonedDateTime day, String time) {
        LocalTime t = LocalTime.parse(time);
        return day.plusHours(t.getHour()).plusMinutes(t.getMinute()).toInstant().toEpochMilli();
    }

    private static JSONObject obj(Object... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), base = "http://" + host(ex);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            JSONObject answer;
            switch (path) {
                case "/api/oauth/request_token": answer = requestToken(ex); break;
                case "/api/oauth/access_token": answer = accessToken(ex); break;
                case "/api/categories": answer = categories(base, q); break;
                case "/api/vendors": answer = vendors(base); break;
                case "/api/regions": answer = obj("regions", data.getJSONArray("regions")); break;
                case "/api/events": answer = events(); break;
                case "/api/products/vip": answer = vip(base, q); break;
                case "/api/products": answer = page(base, q, filter(q), 20); break;
                case "/api/products/search": answer = page(base, q, search(q.get("q")), intOr(q.get("count_results_in_page"), 20)); break;
                case "/api/products/prediction": answer = predictions(q.get("query")); break;
                case "/api/prices": answer = prices(intOr(q.get("product_id"), -1)); break;
                case "/api/events/registration": answer = register(ex); break;
                default:
                    if (path.startsWith("/images/")) {
                        send(ex, 200, "image/png", image(path, q));
                        return;
                    }
                    answer = path.startsWith(CHECK_EMAIL) ? checkEmail(ex, ex.getRequestURI().getPath().substring(CHECK_EMAIL.length()))
                            : path.startsWith(EVENTS) ? event(path.substring(EVENTS.length())) : null;
            }
            if (answer == null) answer = obj("error", "not found");
            send(ex, answer.has("error") ? 404 : 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF8));
        } catch (SecurityException e) {
            ex.getResponseHeaders().add("WWW-Authenticate", "OAuth realm=\"stub\"");
            send(ex, 401, "application/json; charset=utf-8", "{\"error\":\"unauthorized\"}".getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** The host (and port unless 80) the client addressed, as in its signature base string. */
    private static String host(HttpExchange ex) {
        return ex.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            map.put(URLDecoder.decode(nameValue[0], UTF8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF8) : "");
        }
        return map;
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- catalogue ----

    private static String imageUrl(String base, String kind, int id, Map<String, String> q) {
        String w = q.getOrDefault("width", "64");
        return base + "/images/" + kind + "/" + id + ".png?w=" + w + "&h=" + q.getOrDefault("height", w);
    }

    private JSONObject categories(String base, Map<String, String> q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories.values()) {
            int id = c.getInt("id");
            out.put(obj("id", id, "name", c.get("name"), "refid", c.get("refid"), "image", imageUrl(base, "category", id, q),
                    "image_selected", imageUrl(base, "category_selected", id, q)));
        }
        return obj("categories", out);
    }

    /** The top vendors only: the vendors of events come with the events. */
    private JSONObject vendors(String base) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject v : vendors.values()) {
            if (v.getBoolean("top")) out.put(obj("id", v.get("id"), "name", v.get("name"), "imageref", imageUrl(base, "vendor", v.getInt("id"), Map.of())));
        }
        return obj("vendors", out);
    }

    private static String type(JSONObject p) {
        return p.optString("entity_type", "product");
    }

    /** A vendor row is that vendor's; its product_id, like a category row's, is the id it opens. */
    private static int vendorOf(JSONObject p) throws Exception {
        return type(p).equals("vendor") ? p.getInt("id") : p.optInt("vendor_id");
    }

    private JSONObject row(String base, JSONObject p, Map<String, String> q) throws Exception {
        String type = type(p);
        int id = p.getInt("id");
        JSONObject vendor = vendors.get(vendorOf(p)), category = categories.get(p.getInt("category_id"));
        String name = type.equals("vendor") ? vendor.getString("name")
                : type.equals("category") ? categories.get(id).getString("name") : p.getString("name");
        return obj("product_id", id, "name", name, "description", p.optString("description"), "vendor_id", vendorOf(p),
                "category_id", category.get("id"), "category_name", category.get("name"), "image", imageUrl(base, type, id, q),
                "vendor_name", vendor == null ? "" : vendor.get("name"), "entity_type", type);
    }

    private List<JSONObject> filter(Map<String, String> q) throws Exception {
        int category = intOr(q.get("category_id"), -1), vendor = intOr(q.get("vendor_id"), -1), type = intOr(q.get("type"), -1);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject p : products) {
            if ((category < 0 || p.getInt("category_id") == category) && (vendor < 0 || vendorOf(p) == vendor)
                    && (type < 0 || ENTITY_TYPES.indexOf(type(p)) == type)) result.add(p);
        }
        return result;
    }

    /** Products (not vendor or category rows) whose name holds the text, in any case. */
    private List<JSONObject> search(String text) throws Exception {
        String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject p : products) {
            if (p.has("name") && p.getString("name").toLowerCase(Locale.ROOT).contains(needle)) result.add(p);
        }
        return result;
    }

    /** Pages count from 0, as the app asks for them. */
    private JSONObject page(String base, Map<String, String> q, List<JSONObject> all, int size) throws Exception {
        size = Math.max(1, size);
        int from = Math.max(0, intOr(q.get("page"), 0)) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.put(row(base, all.get(i), q));
        return obj("products", out, "count_page", (all.size() + size - 1) / size, "count_records", all.size());
    }

    private JSONObject predictions(String text) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : search(text)) {
            if (out.length() < 10) out.put(obj("id", p.getInt("id"), "request", p.getString("name")));
        }
        return obj("prediction", out);
    }

    private JSONObject vip(String base, Map<String, String> q) throws Exception {
        int count = intOr(q.get("count"), Integer.MAX_VALUE);
        JSONArray rows = new JSONArray(), prices = new JSONArray();
        for (JSONObject p : products) {
            if (p.has("vip") && rows.length() < count) {
                rows.put(row(base, p, q));
                prices.put(obj("product_id", p.getInt("id"), "price", p.get("vip"), "price_group", 0));
            }
        }
        return obj("products", obj("products", rows, "prices", prices));
    }

    /**
     * The app looks groups up by version_id and prices by price_group_id alone: both are unique
     * across products, and 0 is left to VIP prices. A plain "price" is one version, group and price.
     */
    private JSONObject prices(int productId) throws Exception {
        JSONArray out = new JSONArray(), versions = new JSONArray();
        for (JSONObject p : products) {
            if (p.getInt("id") == productId && !p.has("entity_type")) versions = p.has("price") ? new JSONArray(
                    "[{\"name\":\"Лицензия\",\"groups\":[{\"name\":\"\",\"prices\":[[1,1," + p.get("price") + "]]}]}]")
                    : p.optJSONArray("prices") != null ? p.getJSONArray("prices") : versions;
        }
        for (int v = 0; v < versions.length(); v++) {
            int versionId = productId * 10 + v + 1;
            JSONArray groups = new JSONArray(), groupData = versions.getJSONObject(v).getJSONArray("groups");
            for (int g = 0; g < groupData.length(); g++) {
                int groupId = versionId * 10 + g + 1;
                JSONArray rows = new JSONArray(), ranges = groupData.getJSONObject(g).getJSONArray("prices");
                for (int r = 0; r < ranges.length(); r++) {
                    JSONArray range = ranges.getJSONArray(r);
                    rows.put(obj("name", range.get(0) + "-" + range.get(1), "price_group_id", groupId, "product_id", productId,
                            "price", range.get(2), "license_from", range.get(0), "license_to", range.get(1)));
                }
                groups.put(obj("name", groupData.getJSONObject(g).get("name"), "version_id", versionId, "product_id", productId,
                        "price_group_id", groupId, "prices", rows));
            }
            out.put(obj("name", versions.getJSONObject(v).get("name"), "version_id", versionId, "product_id", productId, "groups", groups));
        }
        return obj("prices", out);
    }

    // ---- events ----

    /** The events with the vendors they name (stored apart from the top vendors) and the links. */
    private JSONObject events() throws Exception {
        JSONArray rows = new JSONArray(), links = new JSONArray(), vendorRows = new JSONArray();
        Set<Integer> vendorIds = new TreeSet<>();
        for (JSONObject e : events.values()) {
            rows.put(new JSONObject(e, new String[]{"id", "header", "is_webinar", "start_date", "end_date", "region_id",
                    "provider", "location_text"}));
            for (int i = 0; i < e.getJSONArray("vendors").length(); i++) {
                vendorIds.add(e.getJSONArray("vendors").getInt(i));
                links.put(obj("event_id", e.getInt("id"), "vendor_id", e.getJSONArray("vendors").getInt(i)));
            }
        }
        for (int id : vendorIds) vendorRows.put(obj("id", id, "name", vendors.get(id).get("name")));
        return obj("events", obj("events", rows, "vendors", vendorRows, "event_vendor", links));
    }

    /** One event's sections; program is a JSON array of [time, title, text] rows. */
    private JSONObject event(String id) throws Exception {
        JSONObject e = events.get(intOr(id, -1));
        return e == null ? null : obj("event", new JSONObject(e, new String[]{"id", "program", "committee", "body"}));
    }

    // ---- OAuth 1.0a and the signed calls (SecurityException answers 401) ----

    /**
     * The Authorization header's oauth_ parameters, once the consumer key and the HMAC-SHA1 signature
     * over them, the query and the form body check out; secrets maps the oauth_token to its secret.
     */
    private static Map<String, String> verify(HttpExchange ex, Map<String, String> body, Map<String, String> secrets)
            throws Exception {
        Map<String, String> oauth = new HashMap<>();
        Matcher m = OAUTH_PARAM.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) oauth.put(URLDecoder.decode(m.group(1), UTF8), URLDecoder.decode(m.group(2), UTF8));
        String tokenSecret = secrets == null ? "" : secrets.get(oauth.getOrDefault("oauth_token", ""));
        List<String> pairs = new ArrayList<>();
        for (Map<String, String> source : List.of(oauth, form(ex.getRequestURI().getRawQuery()), body)) {
            for (Map.Entry<String, String> e : source.entrySet()) {
                if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
        }
        Collections.sort(pairs);
        String baseString = ex.getRequestMethod().toUpperCase(Locale.ROOT) + "&"
                + encode("http://" + host(ex) + ex.getRequestURI().getRawPath()) + "&" + encode(String.join("&", pairs));
        if (tokenSecret == null || !CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) throw new SecurityException();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + encode(tokenSecret)).getBytes(UTF8), "HmacSHA1"));
        if (!Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(UTF8))).equals(oauth.get("oauth_signature"))) {
            throw new SecurityException();
        }
        return oauth;
    }

    /** RFC 5849 percent-encoding. */
    private static String encode(String value) {
        return URLEncoder.encode(value, UTF8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> body(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(ex.getRequestBody().readAllBytes(), UTF8);
        return type.contains("x-www-form-urlencoded") ? form(text) : Map.of();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JSONObject requestToken(HttpExchange ex) throws Exception {
        verify(ex, body(ex), null);
        String token = newToken(), secret = newToken(), verifier = newToken().substring(0, 8);
        requestTokens.put(token, new String[]{secret, verifier});
        return obj("oauth_token", token, "oauth_token_secret", secret, "oauth_verifier", verifier);
    }

    /** Needs a request token this server issued, with its verifier; the request token is used up. */
    private JSONObject accessToken(HttpExchange ex) throws Exception {
        Map<String, String> secrets = new HashMap<>();
        requestTokens.forEach((token, pair) -> secrets.put(token, pair[0]));
        Map<String, String> oauth = verify(ex, body(ex), secrets);
        if (!requestTokens.get(oauth.get("oauth_token"))[1].equals(oauth.get("oauth_verifier"))) throw new SecurityException();
        requestTokens.remove(oauth.get("oauth_token"));
        String token = newToken(), secret = newToken();
        accessTokens.put(token, secret);
        return obj("oauth_token", token, "oauth_token_secret", secret);
    }

    /** result is true when the e-mail is already registered (the app then shows its text for returning users). */
    private JSONObject checkEmail(HttpExchange ex, String email) throws Exception {
        verify(ex, body(ex), accessTokens);
        return obj("result", emails.contains(email.trim().toLowerCase(Locale.ROOT)));
    }

    /** result is true when the event exists and an e-mail was given; the e-mail then counts as registered. */
    private JSONObject register(HttpExchange ex) throws Exception {
        Map<String, String> fields = body(ex);
        verify(ex, fields, accessTokens);
        String email = fields.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        boolean ok = events.containsKey(intOr(fields.get("event_id"), -1)) && !email.isEmpty();
        if (ok) {
            registrations.add(fields);
            emails.add(email);
        }
        return obj("result", ok);
    }

    /** A plain PNG of the asked size (w, h), one colour per address. */
    private static byte[] image(String path, Map<String, String> q) throws IOException {
        int w = intOr(q.get("w"), 64), h = intOr(q.get("h"), w);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, path.contains("_selected") ? 0.6f : 0.9f).getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}
