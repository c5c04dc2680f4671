/*
 * Stand-in for the outside servers the app calls at fixed https addresses: Instagram's web host
 * (www.instagram.com: GraphQL pages, post pages), its private API (i.instagram.com/api/v1), its
 * media host (scontent.cdninstagram.com) and the ad-config host (config.example).
 * The JDK's HttpsServer with Gson. It answers HTTPS on 127.0.0.1:443 from the data set in stubs/server/data: one account
 * with a session, the users it follows with stories, highlights, posts and IGTV posts, and the ad
 * configs. Lists are paged by the cursor the caller sends; API and GraphQL calls whose Cookie lacks
 * the account's ds_user_id and sessionid are refused. The JVM reaches it through
 * -Djdk.net.hosts.file=stubs/server/hosts and trusts its key through
 * -Djavax.net.ssl.trustStore=stubs/server/standin.p12 (password "standin").
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's HTTPS calls from one JSON data set held in static maps. load indexes every
 * story, highlight item, post and IGTV item by id and shortcode, and builds the followed users'
 * timeline newest first. handle routes each request by Host and path to config, postPage, graphql
 * or api, which reshape that data. A cursor is the Base64 of a list key and an offset, so a first
 * page of 12 from 30 timeline posts reports has_next_page true and a cursor encoding feed:12.
 */
@SuppressWarnings("unchecked")
public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    public static final String DIR = System.getProperty("standin.dir", "stubs/server");
    static final String MEDIA = "https://scontent.cdninstagram.com/v/";
    static final String POSTS = "e769aa130647d2354c40ea6a439bfc08", IGTV = "bc78b344a68ed16dd5d7f264681c4c76",
            FEED = "be74df6f00b60e676929508979bee98c";
    static Map<String, Object> session;
    static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    static final Map<String, Object[]> media = new HashMap<>();     // media id or shortcode -> {user, item}
    static final List<Object[]> timeline = new ArrayList<>();       // {user, post}, newest first
    static final List<Object> apps = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();       // media name -> bytes

    /** Starts the server once per JVM (each Robolectric sandbox may load this class anew). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) return;
        load();
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/standin.p12")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
            server.createContext("/", StandInServer::handle);
            server.start();
        } catch (BindException e) {
            System.out.println("[standin] port 443 is taken; a stand-in already serves it");
        }
        System.setProperty("standin.started", "true");
    }

    /** The account's session as the app stores it: {ds_user_id, sessionid}. */
    public static Map<String, Object> session() throws Exception {
        if (session == null) load();
        return session;
    }

    static synchronized void load() throws IOException {
        if (session != null) return;
        Map<String, Object> ig = map(parse(new String(Files.readAllBytes(Paths.get(DIR, "data/instagram.json")), StandardCharsets.UTF_8)));
        apps.addAll(list(map(parse(new String(Files.readAllBytes(Paths.get(DIR, "data/config.json")), StandardCharsets.UTF_8))).get("apps")));
        byte[] jpg = Files.readAllBytes(Paths.get(DIR, "data/pic.jpg")), mp4 = Files.readAllBytes(Paths.get(DIR, "data/clip.mp4"));
        for (Object o : list(ig.get("users"))) {
            Map<String, Object> u = map(o);
            users.put((String) u.get("pk"), u);
            List<Object> items = new ArrayList<>(list(u.get("stories")));
            for (Object h : list(u.get("highlights"))) items.addAll(list(map(h).get("items")));
            for (String k : new String[]{"posts", "igtv"}) for (Object p : list(u.get(k))) {
                items.add(p);
                items.addAll(list(map(p).get("children")));
                media.put((String) map(p).get("code"), new Object[]{u, p});
            }
            for (Object i : items) media.put((String) map(i).get("id"), new Object[]{u, i});
        }
        session = map(ig.get("session"));
        for (Object pk : list(users.get(session.get("ds_user_id")).get("following")))
            for (Object p : list(users.get(pk).get("posts"))) timeline.add(new Object[]{users.get(pk), p});
        timeline.sort(Comparator.comparing(e -> -((Number) map(e[1]).get("t")).longValue()));
        collect(ig, jpg, mp4);
    }

    static void collect(Object o, byte[] jpg, byte[] mp4) {
        if (o instanceof Map) for (Object v : map(o).values()) collect(v, jpg, mp4);
        else if (o instanceof List) for (Object v : list(o)) collect(v, jpg, mp4);
        else if (o instanceof String && ((String) o).matches("\\w+\\.(jpg|mp4)")) files.put((String) o, ((String) o).endsWith(".mp4") ? mp4 : jpg);
    }

    // ---- HTTP

    static void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = x.getRequestURI().getPath();
        Object[] r;   // {status, content type, body}
        try {
            Map<String, List<String>> q = query(x.getRequestURI().getRawQuery());
            boolean api = host.equals("i.instagram.com") || path.startsWith("/graphql/");
            // Only GET and HEAD are answered; Instagram's hosts also take POST, for example for
            // login and likes, which here always gets 405.
            if (!x.getRequestMethod().equals("GET") && !x.getRequestMethod().equals("HEAD")) r = json(405, m("message", "method not allowed", "status", "fail"));
            else if (api && !signedIn(x.getRequestHeaders().getFirst("Cookie"))) r = json(403, m("message", "login_required", "require_login", true, "status", "fail"));
            else if (host.equals("config.example") && path.equals("/apps/getapps.php")) r = config(first(q, "id"));
            else if (host.equals("scontent.cdninstagram.com") && path.startsWith("/v/") && files.containsKey(path.substring(3)))
                r = new Object[]{200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", files.get(path.substring(3))};
            else if (host.equals("www.instagram.com") && path.equals("/graphql/query/")) r = graphql(first(q, "query_hash"), map(parse(first(q, "variables"))));
            else if (host.equals("www.instagram.com") && path.matches("/(p|tv|reel)/\\w+/?")) r = postPage(path.split("/")[2]);
            else if (host.equals("i.instagram.com") && path.startsWith("/api/v1/")) r = api(path.substring(8), q);
            else r = null;
        } catch (RuntimeException e) {
            r = json(400, m("message", "bad request: " + e.getMessage(), "status", "fail"));
        }
        if (r == null) r = json(404, m("message", "not found", "status", "fail"));
        byte[] body = (byte[]) r[2];
        String enc = String.valueOf(x.getRequestHeaders().getFirst("Accept-Encoding"));
        if (!((String) r[1]).startsWith("video") && !((String) r[1]).startsWith("image") && enc.contains("gzip")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(body); }
            body = b.toByteArray();
            x.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        x.getResponseHeaders().set("Content-Type", (String) r[1]);
        if (!"false".equals(System.getProperty("standin.log")))
            System.out.println("[standin] " + r[0] + " GET https://" + host + x.getRequestURI());
        boolean head = x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders((Integer) r[0], head ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) { if (!head) out.write(body); }
    }

    static boolean signedIn(String cookie) {
        Map<String, String> c = new HashMap<>();
        for (String part : String.valueOf(cookie).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) c.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return session.get("ds_user_id").equals(c.get("ds_user_id")) && session.get("sessionid").equals(c.get("sessionid"));
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.computeIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String first(Map<String, List<String>> q, String k) {
        if (!q.containsKey(k)) throw new IllegalArgumentException("missing " + k);
        return q.get(k).get(0);
    }

    static Object[] json(int status, Object body) {
        return new Object[]{status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8)};
    }

    // ---- ad config, post page, GraphQL, API

    static Object[] config(String id) {
        for (Object a : apps) if (id.equals(map(a).get("id"))) return json(200, m("status", "1", "message", "Success", "data", l(a)));
        return json(200, m("status", "0", "message", "No app found for id " + id, "data", l()));
    }

    static Object[] postPage(String code) {
        Object[] e = media.get(code);
        if (e == null) return new Object[]{404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>Page Not Found</body></html>".getBytes(StandardCharsets.UTF_8)};
        Map<String, Object> u = map(e[0]), p = map(e[1]), n = node(u, p);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(u.get("full_name") + " on Instagram: " + p.getOrDefault("caption", ""))).append("</title>\n")
                .append("<meta property=\"og:url\" content=\"https://www.instagram.com/p/").append(code).append("/\">\n")
                .append("<meta property=\"og:image\" content=\"").append(esc(url(p.get("img")))).append("\">\n");
        if (p.containsKey("video")) b.append("<meta property=\"og:video\" content=\"").append(esc(url(p.get("video")))).append("\">\n");
        b.append("</head><body><script type=\"text/javascript\">window._sharedData = ");
        b.append(GSON.toJson(m("entry_data", m("PostPage", l(m("graphql", m("shortcode_media", n)))))));
        return new Object[]{200, "text/html; charset=utf-8", b.append(";</script></body></html>").toString().getBytes(StandardCharsets.UTF_8)};
    }

    static Object[] graphql(String hash, Map<String, Object> v) {
        Map<String, Object> me = users.get(session.get("ds_user_id"));
        if (hash.equals(FEED)) {
            List<Object> edges = new ArrayList<>();
            Map<String, Object> info = new LinkedHashMap<>();
            for (Object o : page(timeline, "feed", v.get("fetch_media_item_cursor"), v.getOrDefault("fetch_media_item_count", 12L), info))
                edges.add(m("node", node(map(((Object[]) o)[0]), map(((Object[]) o)[1]))));
            return json(200, m("data", m("user", m("id", me.get("pk"), "username", me.get("username"), "profile_pic_url", url(me.get("pic")),
                    "edge_web_feed_timeline", m("page_info", info, "edges", edges))), "status", "ok"));
        }
        if (!hash.equals(POSTS) && !hash.equals(IGTV)) return json(400, m("message", "unknown query_hash", "status", "fail"));
        Map<String, Object> u = users.get(String.valueOf(v.get("id")));
        if (u == null) return json(200, m("data", m("user", null), "status", "ok"));
        String kind = hash.equals(POSTS) ? "posts" : "igtv";
        List<Object> all = list(u.get(kind)), edges = new ArrayList<>();
        Map<String, Object> info = new LinkedHashMap<>();
        for (Object p : page(all, kind + u.get("pk"), v.get("after"), v.getOrDefault("first", 12L), info)) edges.add(m("node", node(u, map(p))));
        return json(200, m("data", m("user", m(hash.equals(POSTS) ? "edge_owner_to_timeline_media" : "edge_felix_video_timeline",
                m("count", all.size(), "page_info", info, "edges", edges))), "status", "ok"));
    }

    /** The slice after the cursor; fills info with has_next_page and end_cursor. */
    static List<Object> page(List<?> all, String key, Object cursor, Object count, Map<String, Object> info) {
        int from = 0, n = Integer.parseInt(String.valueOf(count));
        if (cursor != null && !cursor.toString().isEmpty()) {
            String c = new String(Base64.getDecoder().decode(cursor.toString()), StandardCharsets.UTF_8);
            if (!c.startsWith(key + ":")) throw new IllegalArgumentException("cursor of another list");
            from = Integer.parseInt(c.substring(key.length() + 1));
        }
        int to = Math.min(all.size(), from + Math.max(n, 1));
        info.put("has_next_page", to < all.size());
        info.put("end_cursor", to < all.size() ? Base64.getEncoder().encodeToString((key + ":" + to).getBytes(StandardCharsets.UTF_8)) : null);
        return new ArrayList<>(all.subList(Math.min(from, to), to));
    }

    static Object[] api(String p, Map<String, List<String>> q) {
        Matcher mt;
        if (p.equals("feed/reels_tray/")) {
            List<Object> tray = new ArrayList<>();
            for (Object pk : list(users.get(session.get("ds_user_id")).get("following"))) {
                Map<String, Object> u = users.get(pk);
                if (!list(u.get("stories")).isEmpty()) tray.add(reel(u, pk, list(u.get("stories"))));
            }
            tray.sort(Comparator.comparing(r -> -((Number) map(r).get("latest_reel_media")).longValue()));
            tray.forEach(r -> map(r).remove("items"));
            return json(200, m("tray", tray, "status", "ok"));
        }
        if ((mt = Pattern.compile("feed/user/(\\d+)/reel_media/").matcher(p)).matches()) {
            Map<String, Object> u = users.get(mt.group(1));
            return u == null ? json(404, m("message", "user not found", "status", "fail")) : json(200, with(reel(u, mt.group(1), list(u.get("stories"))), "status", "ok"));
        }
        if (p.equals("feed/reels_media/")) {
            List<Object> reels = new ArrayList<>();
            Map<String, Object> byId = new LinkedHashMap<>();
            for (String ids : q.getOrDefault("reel_ids", List.of())) for (String id : ids.split(",")) {
                Map<String, Object> r = null;
                if (users.containsKey(id)) r = reel(users.get(id), id, list(users.get(id).get("stories")));
                else for (Map<String, Object> u : users.values()) for (Object h : list(u.get("highlights")))
                    if (id.equals("highlight:" + map(h).get("id"))) r = with(reel(u, id, list(map(h).get("items"))), "title", map(h).get("title"));
                if (r != null) { reels.add(r); byId.put(id, r); }
            }
            return json(200, m("reels", byId, "reels_media", reels, "status", "ok"));
        }
        if ((mt = Pattern.compile("highlights/(\\d+)/highlights_tray/").matcher(p)).matches()) {
            Map<String, Object> u = users.get(mt.group(1));
            if (u == null) return json(404, m("message", "user not found", "status", "fail"));
            List<Object> tray = new ArrayList<>();
            for (Object o : list(u.get("highlights"))) {
                Map<String, Object> h = map(o);
                tray.add(m("id", "highlight:" + h.get("id"), "title", h.get("title"), "media_count", list(h.get("items")).size(),
                        "cover_media", m("cropped_image_version", m("url", url(h.get("cover")), "width", 150, "height", 150)), "user", user(u)));
            }
            return json(200, m("tray", tray, "status", "ok"));
        }
        if ((mt = Pattern.compile("media/(\\d+)(_\\d+)?/info/").matcher(p)).matches()) {
            Object[] e = media.get(mt.group(1));
            if (e == null) return json(400, m("message", "Media not found or unavailable", "status", "fail"));
            Map<String, Object> u = map(e[0]), i = item(u, map(e[1]));
            if (map(e[1]).containsKey("children")) {
                List<Object> ch = new ArrayList<>();
                for (Object c : list(map(e[1]).get("children"))) ch.add(item(u, map(c)));
                i.put("media_type", 8);
                i.put("carousel_media", ch);
            }
            return json(200, m("items", l(i), "num_results", 1, "status", "ok"));
        }
        if ((mt = Pattern.compile("users/(\\d+)/info/").matcher(p)).matches()) {
            Map<String, Object> u = users.get(mt.group(1));
            if (u == null) return json(404, m("message", "User not found", "status", "fail"));
            return json(200, m("data", m("id", u.get("pk"), "user", with(user(u), "id", u.get("pk"), "media_count", list(u.get("posts")).size(),
                    "following_count", list(u.get("following")).size())), "status", "ok"));
        }
        return null;
    }

    // ---- shapes

    static String url(Object name) { return name == null ? null : MEDIA + name; }

    static Map<String, Object> user(Map<String, Object> u) {
        // is_private is always false here, whatever the data holds; Instagram reports each
        // account's real privacy.
        return m("pk", u.get("pk"), "username", u.get("username"), "full_name", u.get("full_name"), "profile_pic_url", url(u.get("pic")), "is_private", false);
    }

    /** A reel (a user's stories or one highlight) in the private API's shape. */
    static Map<String, Object> reel(Map<String, Object> u, Object id, List<Object> stories) {
        List<Object> items = new ArrayList<>();
        long latest = 0;
        for (Object s : stories) { items.add(item(u, map(s))); latest = Math.max(latest, ((Number) map(s).get("t")).longValue()); }
        return m("id", id, "latest_reel_media", latest, "media_count", items.size(), "items", items, "user", user(u));
    }

    /** A story item or media info item in the private API's shape. */
    static Map<String, Object> item(Map<String, Object> u, Map<String, Object> s) {
        boolean video = s.containsKey("video");
        Object w = s.getOrDefault("w", 1080), h = s.getOrDefault("h", s.containsKey("code") || !s.containsKey("t") ? 1080 : 1920);
        Map<String, Object> i = m("id", s.get("id") + "_" + u.get("pk"), "pk", s.get("id"), "taken_at", s.get("t"),
                "media_type", video ? 2 : 1, "image_versions2", m("candidates", l(m("url", url(s.get("img")), "width", w, "height", h))), "user", user(u));
        if (s.containsKey("code")) i.put("code", s.get("code"));
        // One video version with a fixed 720 by 1280 size is given for every clip; Instagram lists
        // the clip's own sizes.
        if (video) i.put("video_versions", l(m("type", 101, "url", url(s.get("video")), "width", 720, "height", 1280)));
        if (s.containsKey("duration")) i.put("video_duration", s.get("duration"));
        if (s.containsKey("caption")) i.put("caption", m("text", s.get("caption")));
        return i;
    }

    /** A post node in the web GraphQL shape (profile grid, IGTV, timeline and post page read it). */
    static Map<String, Object> node(Map<String, Object> u, Map<String, Object> p) {
        boolean video = p.containsKey("video");
        Map<String, Object> n = media(p, p.containsKey("children") ? "GraphSidecar" : video ? "GraphVideo" : "GraphImage");
        n.putAll(m("shortcode", p.get("code"), "thumbnail_src", url(p.get("img")), "taken_at_timestamp", p.get("t"),
                "edge_media_to_caption", m("edges", p.containsKey("caption") ? l(m("node", m("text", p.get("caption")))) : l()),
                "edge_media_preview_like", m("count", p.getOrDefault("likes", 0)), "edge_media_preview_comment", m("count", p.getOrDefault("comments", 0)),
                "viewer_has_liked", false, "viewer_has_saved", false,
                "owner", m("id", u.get("pk"), "username", u.get("username"), "full_name", u.get("full_name"), "profile_pic_url", url(u.get("pic")))));
        if (p.containsKey("duration")) n.put("video_duration", p.get("duration"));
        if (p.containsKey("children")) {
            List<Object> edges = new ArrayList<>();
            for (Object c : list(p.get("children"))) edges.add(m("node", media(map(c), map(c).containsKey("video") ? "GraphVideo" : "GraphImage")));
            n.put("edge_sidecar_to_children", m("edges", edges));
        }
        return n;
    }

    static Map<String, Object> media(Map<String, Object> p, String type) {
        Object w = p.getOrDefault("w", 1080), h = p.getOrDefault("h", 1080);
        Map<String, Object> n = m("__typename", type, "id", p.get("id"), "dimensions", m("height", h, "width", w), "display_url", url(p.get("img")),
                "display_resources", l(m("src", url(p.get("img")), "config_width", w, "config_height", h)), "is_video", p.containsKey("video"));
        if (p.containsKey("video")) n.put("video_url", url(p.get("video")));
        return n;
    }

    // ---- JSON (Gson: numbers as Long or Double, nulls kept) and small helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> with(Map<String, Object> m, Object... kv) { m.putAll(m(kv)); return m; }
    static List<Object> l(Object... v) { return new ArrayList<>(Arrays.asList(v)); }
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
    static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static Object parse(String s) {
        return GSON.fromJson(s, Object.class);
    }
}
