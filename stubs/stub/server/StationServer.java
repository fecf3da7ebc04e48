/*
 * Stand-in for the app's servers, which cannot be reached from here. It serves:
 * - the station directory  http://stations.example/cache/1/<language>/<file>.json  (every builder of
 *   network.Network; computed from stubs/directory.json on each request, with ETag and 304);
 * - the gates              http://stations.example/gate/email.asp and gate/report.asp;
 * - profile/schedule/site  http://stations.example/pages/{profile,schedule,site}/<station>.html;
 * - what's on              https://onair.stations.example/now.asp?stationID=<station>;
 * - logos, category images https://cdn.station-app.example/{logos,categories}/.../<size>/<file>
 *   (a solid-colour PNG made on the fly, with ETag and 304);
 * - live streams           http://stream.stations.example/<station>/<bitrate>  (stubs/tone.mp3 repeated
 *   without end; a stream marked "broken" in the data answers 404).
 * Wire contract: shared/notes/server-contract.md. Requests are routed by path, whatever the Host.
 * http listens on 127.0.0.1:80, https on 127.0.0.1:443 with stubs/keystore.p12 (password changeit).
 * Client JVMs: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/keystore.p12
 *              -Djavax.net.ssl.trustStorePassword=changeit
 * The stubs folder is "stubs" relative to the working directory, or the system property stubs.dir;
 * the system property stubs.addr moves both listeners to another loopback address (parallel test runs).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request through handle, which re-reads directory.json on each call, so edits to
 * the data apply without a restart. It routes by path to JSON directory files, gate answers, HTML
 * pages, generated PNG images or an endless MP3 stream. start must run before clients connect: it
 * opens both listeners on one daemon thread pool and publishes stop under a JVM-wide system
 * property, so another loaded copy of this class can close them. The gates record what they take
 * in synchronized lists that reports and emails copy out.
 */
public final class StationServer {
    /** What's-on moves to the station's next title every this many ms of wall clock. */
    public static final long WHATSON_PERIOD_MS = 7000;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern CACHE = Pattern.compile("/cache/[^/]+/[^/]+/(.+)");
    private static final Pattern PAGE = Pattern.compile("/pages/(profile|schedule|site)/(\\d+)\\.html");
    private static final Pattern STREAM = Pattern.compile("/(\\d+)/[^/]+");
    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> EMAILS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * JVM-wide key of the running listeners' stopper. Each Robolectric sandbox (another SDK, graphics
     * mode or set of custom shadows) loads its own copy of this class, but the ports are the JVM's:
     * start() in one copy first stops the listeners that another copy left running.
     */
    private static final String OWNER = "stub.server.StationServer.running";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static Runnable stopper;

    private StationServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers on 127.0.0.1:80 and :443, data in " + dir().toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts both listeners, unless they already run. */
    public static synchronized void start() {
        // A running copy returns at once; otherwise a stopper left by a copy from another class
        // loader is run first, to free ports 80 and 443 before binding.
        if (http != null) return;
        Object other = System.getProperties().get(OWNER);
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir().resolve("keystore.p12"))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Daemon threads do not keep the JVM alive, and shutdownNow in stop interrupts the
            // sleep in stream, which ends an endless stream.
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.addr", "127.0.0.1"), 80), 64);
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.addr", "127.0.0.1"), 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StationServer::handle);
                s.setExecutor(pool);
                s.start();
            }
            stopper = StationServer::stop;
            System.getProperties().put(OWNER, stopper);
        } catch (Exception e) {
            // Closes whichever listener was already created, so a later start can bind again.
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops both listeners and closes every open connection, endless streams included. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        // The two-argument remove clears the property only while it still holds this copy's
        // stopper, so another copy's stopper is never dropped.
        if (stopper != null) System.getProperties().remove(OWNER, stopper);
        stopper = null;
        http = null;
        https = null;
        pool = null;
    }

    /** Every gate/report.asp call so far, as "stationID:error", e.g. "101:111". */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    /** Every e-mail gate/email.asp took (answer 1) so far, as "stationID:iemail:imsg". */
    public static List<String> emails() {
        synchronized (EMAILS) {
            return new ArrayList<>(EMAILS);
        }
    }

    static Path dir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            JsonObject d = data();
            Matcher m;
            if ((m = CACHE.matcher(path)).matches()) {
                JsonObject body = directory(d, m.group(1));
                if (body == null) text(ex, 404, "not found");
                else tagged(ex, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/now.asp")) {
                JsonObject s = station(d, q.get("stationID"));
                List<String> titles = s == null ? new ArrayList<String>() : strings(s, "whatson");
                String now = titles.isEmpty() ? ""
                        : titles.get((int) (System.currentTimeMillis() / WHATSON_PERIOD_MS % titles.size()));
                send(ex, 200, "text/html; charset=utf-8", now.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/gate/email.asp")) {
                // The form body is merged over the query, so a body field replaces a query field
                // of the same name.
                q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                text(ex, 200, email(d, q));
            } else if (path.equals("/gate/report.asp")) {
                REPORTS.add(q.get("stationID") + ":" + q.get("error"));
                send(ex, 200, "text/plain", new byte[0]);
            } else if ((m = PAGE.matcher(path)).matches() && station(d, m.group(2)) != null) {
                String name = str(station(d, m.group(2)), "name");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + " - " + m.group(1)
                        + "</title></head><body><h1>" + name + "</h1><p>" + m.group(1) + " page of " + name
                        + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/logos/") || path.startsWith("/categories/")) {
                String[] seg = path.split("/");
                String size = seg.length >= 3 ? seg[seg.length - 2] : "";
                // The size is the second-to-last path segment. /logos/a/64/x.png gives 64, a
                // non-numeric segment gives 200, and any number is clamped to 1..1000.
                int px = size.matches("\\d{1,4}") ? Math.max(1, Math.min(1000, Integer.parseInt(size))) : 200;
                // Because & binds tighter than |, each channel is (hash byte & 0xBF) | 0x40, which
                // always lies in 0x40..0xFF. The same file name always gives the same colour and
                // bytes, so the ETag stays stable.
                tagged(ex, "image/png", png(px, px, 0x404040 | seg[seg.length - 1].hashCode() & 0xBFBFBF));
            } else if (STREAM.matcher(path).matches()) {
                stream(ex, d, path);
            } else {
                text(ex, 404, "not found");
            }
        } catch (IOException e) {
            // The client went away, or stop() closed the connection.
        } catch (RuntimeException e) {
            try {
                text(ex, 500, String.valueOf(e));
            } catch (IOException | RuntimeException ignored) {
                // Headers were already sent.
            }
        } finally {
            ex.close();
        }
    }

    /** 1 = taken, 2 = the station takes no e-mail, 0 = a field is empty. Station 0 means "no station". */
    private static String email(JsonObject d, Map<String, String> f) {
        String mail = f.get("iemail"), msg = f.get("imsg"), id = f.get("stationID");
        if (mail == null || mail.trim().isEmpty() || msg == null || msg.trim().isEmpty()) return "0";
        JsonObject s = station(d, id);
        if (!"0".equals(id) && (s == null || str(s, "email").isEmpty())) return "2";
        EMAILS.add(id + ":" + mail + ":" + msg);
        return "1";
    }

    private static void stream(HttpExchange ex, JsonObject d, String path) throws IOException {
        JsonObject found = null;
        for (JsonObject s : objs(d, "stations"))
            for (JsonObject u : objs(s, "streams"))
                if (path.equals(URI.create(str(u, "url")).getPath())) found = u;
        if (found == null || found.has("broken") && found.get("broken").getAsBoolean()) {
            text(ex, 404, "no such stream");
            return;
        }
        byte[] tone = Files.readAllBytes(dir().resolve("tone.mp3"));
        // Milliseconds per copy at 32 kbit/s: bytes * 8 / 32. For example, a 4000-byte file gives
        // 1000 ms. The floor of 100 ms limits the send rate for a very short file.
        long ms = Math.max(100, tone.length * 8L / 32); // tone.mp3 is CBR 32 kbit/s
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long start = System.currentTimeMillis();
        try {
            for (long n = 0; ; n++) { // 3 copies at once so playback starts fast, then in real time
                out.write(tone);
                out.flush();
                // For n = 0, 1 and 2 the wait is not positive, so three copies go out at once. The
                // write after copy n = 3 waits until start + 1 * ms, and each later copy waits one
                // more period.
                long wait = start + (n - 2) * ms - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
            }
        } catch (InterruptedException e) {
            // stop() was called.
        }
    }

    // ---------------------------------------------------------------- directory

    /** The answer for one file below cache/1/<language>/, or null for a file name the app never builds. */
    private static JsonObject directory(JsonObject d, String file) {
        List<JsonObject> all = objs(d, "stations");
        String[] g;
        if ((g = match("medialist(_search)?", file)) != null) return wrap("media", shorts(d, all));
        if ((g = match("medialist_new|medialist_top20|medialistTop_trending", file)) != null) {
            String key = file.startsWith("medialist_new") ? "new" : file.contains("top20") ? "top20" : "trending";
            List<JsonObject> list = new ArrayList<>();
            for (int id : ints(d, key)) if (station(d, "" + id) != null) list.add(station(d, "" + id));
            return wrap("media", shorts(d, list));
        }
        if ((g = match("regions|country_(\\d+)_regions", file)) != null) {
            JsonArray a = new JsonArray();
            if (g[1] == null || g[1].equals(str(d.getAsJsonObject("country"), "id")))
                for (JsonObject r : objs(d, "regions")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("regionID", r.get("id").getAsInt());
                    o.addProperty("regionName", str(r, "name"));
                    o.addProperty("mediacount", filter(d, "region", r.get("id").getAsInt()).size());
                    a.add(o);
                }
            return wrap("countries", a);
        }
        if ((g = match("cities|region_(\\d+)_cities", file)) != null) {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(d, "cities"))
                if (g[1] == null || g[1].equals(str(c, "region"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cityID", c.get("id").getAsInt());
                    o.addProperty("cityName", str(c, "name"));
                    o.addProperty("mediacount", filter(d, "city", c.get("id").getAsInt()).size());
                    o.addProperty("lat", str(c, "lat"));
                    o.addProperty("long", str(c, "long"));
                    a.add(o);
                }
            return wrap("cities", a);
        }
        if ((g = match("categories", file)) != null) {
            JsonArray a = new JsonArray();
            for (JsonObject c : objs(d, "categories")) {
                JsonObject o = new JsonObject();
                o.addProperty("categoryID", c.get("id").getAsInt());
                o.addProperty("categoryName", str(c, "name"));
                o.addProperty("tagcount", objs(c, "tags").size());
                o.addProperty("mediacount", filter(d, "category", c.get("id").getAsInt()).size());
                o.addProperty("image", str(c, "image"));
                a.add(o);
            }
            return wrap("categories", a);
        }
        if ((g = match("categorytags_(\\d+)", file)) != null) {
            JsonArray a = new JsonArray();
            for (JsonObject t : tagsOf(d, Integer.parseInt(g[1]))) {
                JsonObject o = new JsonObject();
                o.addProperty("tagID", t.get("id").getAsInt());
                o.addProperty("tagName", str(t, "name"));
                o.addProperty("mediacount", filter(d, "tag", t.get("id").getAsInt()).size());
                a.add(o);
            }
            return wrap("tags", a);
        }
        if ((g = match("medialist_(region|city|category|network)ID(\\d+)", file)) != null)
            return wrap("media", shorts(d, byName(filter(d, g[1], Integer.parseInt(g[2])))));
        if ((g = match("medialistTop_(region|category)ID(\\d+)", file)) != null) {
            List<JsonObject> list = filter(d, g[1], Integer.parseInt(g[2]));
            final List<Integer> top = ints(d, "top20");
            // Stations missing from top20 rank Integer.MAX_VALUE, so they come after the ranked
            // ones. The sort is stable, so they keep their data order.
            Collections.sort(list, (a, b) -> Integer.compare(rank(top, a), rank(top, b)));
            JsonArray a = shorts(d, list);
            // Order is 1-based and sent as a string, e.g. "1", "2".
            for (int i = 0; i < a.size(); i++) a.get(i).getAsJsonObject().addProperty("order", "" + (i + 1));
            return wrap("media", a);
        }
        if ((g = match("medialistBy(City|Genre)_(region|category)ID(\\d+)", file)) != null) {
            int id = Integer.parseInt(g[3]);
            List<JsonObject> scope = byName(filter(d, g[2], id));
            List<JsonObject> heads = new ArrayList<>();
            if (g[1].equals("City")) heads = objs(d, "cities");
            else if (g[2].equals("category")) heads = tagsOf(d, id);
            else for (JsonObject c : objs(d, "categories")) heads.addAll(objs(c, "tags"));
            JsonArray a = new JsonArray();
            for (JsonObject h : heads) {
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject s : scope)
                    if (g[1].equals("City") ? s.get("city").getAsInt() == h.get("id").getAsInt()
                            : ints(s, "tags").contains(h.get("id").getAsInt())) in.add(s);
                if (in.isEmpty()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("sectionHeader", str(h, "name"));
                o.add("stations", shorts(d, in));
                a.add(o);
            }
            return wrap("sections", a);
        }
        if ((g = match("(media|related|live)/(\\d+)", file)) != null) {
            JsonObject s = station(d, g[2]);
            if (g[1].equals("live")) {
                JsonObject o = new JsonObject();
                o.add("mediaUrl", s == null ? new JsonArray() : full(d, s).get("mediaUrl"));
                return o;
            }
            JsonArray a = new JsonArray();
            if (s != null && g[1].equals("media")) a.add(full(d, s));
            if (s != null && g[1].equals("related")) {
                List<JsonObject> rel = new ArrayList<>();
                for (JsonObject o : all)
                    if (o != s && (o.get("city").getAsInt() == s.get("city").getAsInt()
                            || !Collections.disjoint(categoriesOf(d, o), categoriesOf(d, s)))) rel.add(o);
                a = shorts(d, rel);
            }
            return wrap("media", a);
        }
        return null;
    }

    /** The stations of one region, city, category, network or tag, in data order. */
    private static List<JsonObject> filter(JsonObject d, String kind, int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : objs(d, "stations")) {
            JsonObject city = byId(objs(d, "cities"), s.get("city").getAsInt());
            boolean in = kind.equals("region") ? city != null && city.get("region").getAsInt() == id
                    : kind.equals("city") ? s.get("city").getAsInt() == id
                    : kind.equals("network") ? s.has("network") && s.get("network").getAsInt() == id
                    : kind.equals("category") ? categoriesOf(d, s).contains(id)
                    : ints(s, "tags").contains(id);
            if (in) list.add(s);
        }
        return list;
    }

    private static JsonArray shorts(JsonObject d, List<JsonObject> stations) {
        JsonArray a = new JsonArray();
        for (JsonObject s : stations) {
            JsonObject o = new JsonObject();
            int bitrate = 0;
            for (JsonObject u : objs(s, "streams")) bitrate = Math.max(bitrate, u.get("bitrate").getAsInt());
            StringBuilder kw = new StringBuilder(str(s, "name") + " " + str(city(d, s), "name"));
            for (JsonObject c : objs(d, "categories"))
                for (JsonObject t : objs(c, "tags"))
                    if (ints(s, "tags").contains(t.get("id").getAsInt())) kw.append(' ').append(str(t, "name"));
            o.addProperty("stationID", s.get("id").getAsInt());
            o.addProperty("name", str(s, "name"));
            o.addProperty("logo", str(s, "logo"));
            o.addProperty("bitrate", "" + bitrate);
            o.addProperty("undertext", str(s, "undertext"));
            o.addProperty("keywords", kw.append(' ').append(str(s, "keywords")).toString());
            a.add(o);
        }
        return a;
    }

    /** The single element of media/<id>.json (data.StationDTO). */
    private static JsonObject full(JsonObject d, JsonObject s) {
        JsonObject o = shorts(d, Collections.singletonList(s)).get(0).getAsJsonObject();
        JsonObject city = city(d, s);
        JsonObject region = city == null ? null : byId(objs(d, "regions"), city.get("region").getAsInt());
        JsonObject net = s.has("network") ? byId(objs(d, "networks"), s.get("network").getAsInt()) : null;
        JsonObject country = d.getAsJsonObject("country");
        o.addProperty("city", str(city, "name"));
        o.addProperty("cityID", city == null ? 0 : city.get("id").getAsInt());
        o.addProperty("country", str(country, "name"));
        o.addProperty("countryID", country.get("id").getAsInt());
        o.addProperty("region", str(region, "name"));
        o.addProperty("regionID", region == null ? 0 : region.get("id").getAsInt());
        o.addProperty("network", str(net, "name"));
        o.addProperty("networkID", net == null ? 0 : net.get("id").getAsInt());
        JsonArray cats = new JsonArray();
        for (int id : categoriesOf(d, s)) {
            JsonObject c = new JsonObject();
            c.addProperty("categoryid", id);
            c.addProperty("categoryname", str(byId(objs(d, "categories"), id), "name"));
            cats.add(c);
        }
        o.add("categories", cats);
        o.addProperty("email", str(s, "email").isEmpty() ? 0 : 1);
        o.addProperty("whatson", strings(s, "whatson").isEmpty() ? 0 : 1);
        o.addProperty("schedule", str(s, "scheduleURL").isEmpty() ? 0 : 1);
        o.addProperty("scheduleURL", str(s, "scheduleURL"));
        o.addProperty("profileUrl", str(s, "profileUrl"));
        o.addProperty("website", str(s, "website"));
        // Lower-cases the name, then turns each run of other characters into one hyphen and trims
        // hyphens at the ends. "Radio Ena 98.5" becomes "radio-ena-98-5", and a name with no
        // letters or digits falls back to "station".
        String slug = str(s, "name").toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        o.addProperty("playerUrl", "http://stations.example/" + (slug.isEmpty() ? "station" : slug) + "-i" + str(s, "id"));
        o.addProperty("tel", str(s, "tel"));
        o.addProperty("facebook", "");
        o.addProperty("twitter", "");
        o.addProperty("timezone", "Europe/Athens");
        JsonArray live = new JsonArray();
        for (JsonObject u : objs(s, "streams")) {
            String url = str(u, "url");
            JsonObject l = new JsonObject();
            l.addProperty("liveBitrate", u.get("bitrate").getAsInt());
            l.addProperty("liveCodecID", u.has("codec") ? u.get("codec").getAsInt() : 3);
            l.addProperty("liveProtocol", url.substring(0, url.indexOf("://")));
            l.addProperty("liveURL", url.substring(url.indexOf("://") + 3));
            live.add(l);
        }
        o.addProperty("liveUrlCount", live.size());
        o.add("mediaUrl", live);
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    private static JsonObject data() throws IOException {
        try (Reader r = Files.newBufferedReader(dir().resolve("directory.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    private static String[] match(String regex, String file) {
        Matcher m = Pattern.compile("(?:" + regex + ")\\.json").matcher(file);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i < g.length; i++) g[i] = m.group(i);
        return g;
    }

    private static JsonObject wrap(String key, JsonArray a) {
        JsonObject o = new JsonObject();
        o.add(key, a);
        return o;
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        return list;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }

    /** The value as text; "" when the object or the key is missing. */
    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private static JsonObject station(JsonObject d, String id) {
        return id == null || !id.matches("\\d{1,9}") ? null : byId(objs(d, "stations"), Integer.parseInt(id));
    }

    private static JsonObject city(JsonObject d, JsonObject s) {
        return byId(objs(d, "cities"), s.get("city").getAsInt());
    }

    private static List<JsonObject> tagsOf(JsonObject d, int category) {
        return objs(byId(objs(d, "categories"), category), "tags");
    }

    /** The categories owning one of the station's tags, in data order. */
    private static List<Integer> categoriesOf(JsonObject d, JsonObject s) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject c : objs(d, "categories"))
            for (JsonObject t : objs(c, "tags"))
                if (ints(s, "tags").contains(t.get("id").getAsInt()) && !ids.contains(c.get("id").getAsInt()))
                    ids.add(c.get("id").getAsInt());
        return ids;
    }

    private static List<JsonObject> byName(List<JsonObject> list) {
        Collections.sort(list, (a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
        return list;
    }

    private static int rank(List<Integer> top, JsonObject s) {
        int i = top.indexOf(s.get("id").getAsInt());
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        // A length of -1 tells HttpExchange that there is no body. HEAD gets the headers without
        // the bytes.
        ex.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) ex.getResponseBody().write(body);
    }

    /** 200 with an ETag (a hash of the body), or 304 with no body when If-None-Match equals it. */
    private static void tagged(HttpExchange ex, String type, byte[] body) throws IOException {
        String tag;
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(body);
            StringBuilder sb = new StringBuilder("\"");
            // The tag is the first 8 bytes of SHA-256 as 16 hex digits in quotes. It depends only
            // on the body, so an unchanged answer matches the client's If-None-Match.
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", h[i]));
            tag = sb.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", tag);
        if (tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
        } else {
            send(ex, 200, type, body);
        }
    }

    /** A solid-colour RGB PNG of w x h pixels. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        // Each row is a filter-type byte of 0 followed by 3 bytes per pixel. Every row is
        // identical, so it is built once and deflated h times.
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then the pixels
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits per sample, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        // A chunk's CRC covers the type and the data but not the length, as PNG requires.
        o.writeInt((int) crc.getValue());
    }
}
