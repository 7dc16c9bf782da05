// Stands in for the app's servers and the outside services it calls: the guides API (settings, content
// database download, weather, offers, other apps, place info, pages, contacts, catalog), the regions list,
// guide routes, the contact form, the Bing and Yandex geocoders, the travelpayouts flights API, an IP echo
// and Yelp. One HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy; each answer is computed
// from stubs/data/main.sql (the content database's text source) and stubs/data/server.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class StubServer {
  static final Path DATA = Paths.get("stubs/data");
  static final Path DB = Paths.get("src/main/assets/en/main.sqlite");
  static final String FLIGHTS_TOKEN = "YOUR_API_TOKEN";
  static final String REGIONS = "/appsRelations/api/getList/module/35561/v/1/";
  static JsonObject data;
  static Map<String, List<Map<String, String>>> tables;
  static final List<JsonObject> uploadedRoutes = new CopyOnWriteArrayList<>();
  /** The "add your company" forms received. */
  public static final List<Map<String, String>> companies = shared("stubs.companies", new CopyOnWriteArrayList<>());
  static final Map<String, JsonArray> flightSearches = new ConcurrentHashMap<>();

  /** Starts the server once per JVM, makes it the HTTP proxy of every http:// host and returns its port. */
  public static synchronized int start() {
    String port = System.getProperty("stubs.server.port");
    if (port == null) {
      try {
        data = JsonParser.parseString(Files.readString(DATA.resolve("server.json"))).getAsJsonObject();
        tables = readSql(Files.readAllLines(DATA.resolve("main.sql")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
          Thread t = new Thread(r, "stub-server");
          t.setDaemon(true);
          return t;
        }));
        server.start();
        port = String.valueOf(server.getAddress().getPort());
        System.setProperty("stubs.server.port", port);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    System.clearProperty("http.nonProxyHosts");
    return Integer.parseInt(port);
  }

  /** One request: host and path of the absolute URI the proxy got, query and form fields, body. */
  record Req(String method, String host, String path, Map<String, String> q, String body, String auth, String client) {
    String get(String key) {
      return q.getOrDefault(key, "");
    }
  }

  record Answer(int status, String type, byte[] body) {}

  static void handle(HttpExchange ex) throws IOException {
    Answer a;
    try {
      URI uri = ex.getRequestURI();
      String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Map<String, String> q = fields(uri.getRawQuery());
      if ("application/x-www-form-urlencoded".equals(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).split(";")[0])) {
        q.putAll(fields(body));
      }
      Req r = new Req(ex.getRequestMethod(), host, uri.getPath(), q, body, ex.getRequestHeaders().getFirst("Authorization"),
          ex.getRemoteAddress().getAddress().getHostAddress());
      a = r.path.matches("(?i).+\\.(png|jpe?g|gif)") ? png(r.path) : switch (host) {
        case "guides.example" -> guides(r);
        case "api.guides.example", "api.catalog.example" -> guidesApi(r);
        case "api.example", "catalog.example" -> regions(r);
        case "routes.example" -> routes(r);
        case "contact.example" -> contactForm(r);
        case "dev.virtualearth.net" -> bing(r);
        case "geocode-maps.yandex.ru" -> yandex(r);
        case "api.travelpayouts.com" -> flights(r);
        case "api.ipify.org" -> json(Map.of("ip", r.client));
        case "api.yelp.com" -> yelp(r);
        default -> null;
      };
    } catch (RuntimeException | IOException e) {
      a = error(400, String.valueOf(e));
    }
    if (a == null) a = error(404, "not found");
    ex.getResponseHeaders().set("Content-Type", a.type);
    ex.sendResponseHeaders(a.status, a.body.length);
    ex.getResponseBody().write(a.body);
    ex.close();
  }

  // ---- hosts

  /** The guides site: content database and map files, place info, pages, contacts, catalog. */
  static Answer guides(Req r) throws IOException {
    if (r.path.equals("/files/main.sqlite")) return new Answer(200, "application/octet-stream", Files.readAllBytes(DB));
    if (r.path.matches("/files/[\\w.-]+") && Files.isRegularFile(DATA.resolve("files" + r.path.substring(6)))) {
      return new Answer(200, "application/octet-stream", Files.readAllBytes(DATA.resolve("files" + r.path.substring(6))));
    }
    switch (r.path) {
      case "/api/marker": {
        Map<String, String> m = row("markers", "server_id", r.get("id"));
        if (m == null) return null;
        JsonArray gallery = new JsonArray();
        JsonElement pics = data.getAsJsonObject("gallery").get(r.get("id"));
        if (pics != null) {
          for (JsonElement e : pics.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            gallery.add(object("picture_url", "http://guides.example/img/" + text(p, "file"), "author", text(p, "author"),
                "pictureLicense", text(p, "license"), "authorLink", "http://guides.example/authors/" + text(p, "author").replaceAll("\\W+", "-"),
                "picLink", "http://guides.example/img/" + text(p, "file")));
          }
        }
        return json(object("id", m.get("server_id"), "rating_plus", m.get("ratingPlus"), "rating_minus", m.get("ratingMinus"), "gallery", gallery));
      }
      case "/api/page": {
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(r.get("id"));
        return page == null ? null : json(object("id", r.get("id"), "title", loc(page.get("title"), r.get("lang")), "text", loc(page.get("text"), r.get("lang"))));
      }
      case "/api/contacts": {
        Map<String, String> map = row("map_list", "map_id", r.get("map_id"));
        if (map == null) return null;
        JsonArray contacts = new JsonArray();
        for (Map<String, String> m : tables.get("markers")) {
          if (!m.get("map_id").equals(map.get("map_id"))) continue;
          JsonObject c = new JsonObject();
          for (String k : List.of("server_id", "name", "address", "tel_ext", "email", "website", "opening_hours", "latitude", "longitude")) {
            c.addProperty(k, m.get(k));
          }
          contacts.add(c);
        }
        return json(object("map_info", object("map_id", map.get("map_id"), "map_name", map.get("map_name"), "map_url", map.get("map_id")),
            "contacts", contacts));
      }
      case "/catalog/list": {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
          JsonObject p = e.getAsJsonObject();
          if (!text(p, "category").equals(r.get("category"))) continue;
          items.add(object("title", text(p, "title"), "price", text(p, "price"), "special_price", text(p, "special_price"),
              "pic_url", "http://guides.example/img/product-" + text(p, "id") + ".png", "item_url", "http://guides.example/catalog/product?id=" + text(p, "id")));
        }
        return json(object("category", r.get("category"), "items", items));
      }
      case "/catalog/product": {
        for (JsonElement e : data.getAsJsonArray("products")) {
          JsonObject p = e.getAsJsonObject();
          if (!text(p, "id").equals(r.get("id"))) continue;
          JsonArray params = new JsonArray();
          p.getAsJsonArray("parameters").forEach(t -> params.add(object("title", t.getAsString())));
          JsonArray buttons = new JsonArray();
          for (String[] b : new String[][] {{"Info", "product_info"}, {"Description", "product_description"}, {"Call", "make_call"}, {"To cart", "busket"}}) {
            buttons.add(object("name", b[0], "icon", "", "type", b[1]));
          }
          return json(object("product_id", text(p, "id"), "product_name", text(p, "title"), "product_price", text(p, "price"),
              "product_special_price", text(p, "special_price"), "product_pic", "http://guides.example/img/product-" + text(p, "id") + ".png",
              "product_text", text(p, "text"), "product_parameters", params, "product_buttons", buttons));
        }
        return null;
      }
      default: {
        Matcher m = Pattern.compile("/pages/(\\w+)\\.html").matcher(r.path);
        JsonObject page = m.matches() ? data.getAsJsonObject("pages").getAsJsonObject(m.group(1)) : null;
        if (page == null) return null;
        String title = loc(page.get("title"), "en");
        return new Answer(200, "text/html; charset=utf-8",
            ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + loc(page.get("text"), "en") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  /** api.php of the guides API (settings, weather, offers) and the list of the other apps. */
  static Answer guidesApi(Req r) throws IOException {
    if (r.path.equals(REGIONS)) {
      List<JsonObject> apps = new ArrayList<>();
      for (JsonElement e : data.getAsJsonArray("apps")) {
        apps.add(object("name", loc(e.getAsJsonObject().get("name"), r.get("lang")), "package", text(e.getAsJsonObject(), "package")));
      }
      apps.sort(Comparator.comparing(o -> text(o, "name")));
      return json(apps);
    }
    if (!r.path.equals("/api.php") || !r.get("appId").equals("1679")) return null;
    switch (r.get("action")) {
      case "getMainMenuV2", "getMainMenu": {
        JsonObject s = data.getAsJsonObject("settings").deepCopy();
        byte[] db = Files.readAllBytes(DB);
        s.addProperty("sqlite_url", "http://guides.example/files/main.sqlite");
        s.addProperty("sqlite_hash", md5(db));
        s.addProperty("sqlite_size", db.length);
        String map = text(s, "offline_map_name");
        s.addProperty("offline_map_file_size", size(map));
        s.addProperty("offline_map_file_size_v2", size(map.replace(".zip", "-v2.zip")));
        s.addProperty("offline_map_file_size_mbtiles", size(map.replace(".zip", ".mbtiles")));
        double[] box = {90, 180, -90, -180};
        for (Map<String, String> m : tables.get("markers")) {
          double lat = Double.parseDouble(m.get("latitude")), lon = Double.parseDouble(m.get("longitude"));
          box = new double[] {Math.min(box[0], lat), Math.min(box[1], lon), Math.max(box[2], lat), Math.max(box[3], lon)};
        }
        s.addProperty("map_border_bottom", String.format(java.util.Locale.ROOT, "%.4f", box[0] - 0.005));
        s.addProperty("map_border_left", String.format(java.util.Locale.ROOT, "%.4f", box[1] - 0.005));
        s.addProperty("map_border_top", String.format(java.util.Locale.ROOT, "%.4f", box[2] + 0.005));
        s.addProperty("map_border_right", String.format(java.util.Locale.ROOT, "%.4f", box[3] + 0.005));
        s.addProperty("latitude_center", String.format(java.util.Locale.ROOT, "%.4f", (box[0] + box[2]) / 2));
        s.addProperty("longitude_center", String.format(java.util.Locale.ROOT, "%.4f", (box[1] + box[3]) / 2));
        return json(s);
      }
      case "getWeather": {
        JsonObject w = data.getAsJsonObject("weather");
        int month = LocalDate.now().getMonthValue() - 1;
        return json(object("date", LocalDate.now().toString(), "temp", w.getAsJsonArray("temps").get(month).getAsInt(),
            "description", w.getAsJsonArray("descriptions").get(month).getAsString()));
      }
      case "getIp":
        return json(Map.of("ip", r.client));
      case "getCoupons": {
        List<String> wanted = Arrays.asList(r.get("categories").split(","));
        JsonArray coupons = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
          JsonObject c = e.getAsJsonObject().deepCopy();
          if (!wanted.contains(text(c, "category"))) continue;
          String img = "http://guides.example/img/coupon-" + text(c, "coupon_id");
          c.addProperty("type", text(c, "category"));
          c.addProperty("icon_url", img + "-icon.png");
          c.addProperty("pic_url", img + ".png");
          c.addProperty("pic_url_crop", img + "-crop.png");
          coupons.add(c);
        }
        return json(coupons);
      }
      default:
        return null;
    }
  }

  /** The regions (other cities' guides) with their boxes: coordinate_1/3 west/east longitude, 2/4 south/north latitude. */
  static Answer regions(Req r) {
    if (!r.path.equals(REGIONS)) return null;
    JsonArray out = new JsonArray();
    for (JsonElement e : data.getAsJsonArray("regions")) {
      JsonObject o = e.getAsJsonObject().deepCopy();
      o.addProperty("name", loc(o.get("name"), r.get("lang")));
      out.add(o);
    }
    return json(out);
  }

  /** Guide routes: the shipped ones and those uploaded for the same app, and the upload (form field json). */
  static Answer routes(Req r) {
    Matcher m = Pattern.compile("/gid/api/(getList|saveNewRouter)/lang/([^/]+)/appId/([^/]+)/?").matcher(r.path);
    if (!m.matches()) return null;
    if (m.group(1).equals("getList")) {
      JsonArray out = data.getAsJsonArray("routes").deepCopy();
      uploadedRoutes.stream().filter(o -> text(o, "appId").equals(m.group(3))).forEach(out::add);
      return json(out);
    }
    JsonObject route = JsonParser.parseString(r.get("json")).getAsJsonObject();
    JsonArray days = route.has("points") ? route.getAsJsonArray("points") : new JsonArray();
    boolean emptyDay = days.isEmpty();
    for (JsonElement day : days) emptyDay |= day.getAsJsonArray().isEmpty();
    if (text(route, "title").isBlank() || text(route, "description").isBlank() || emptyDay) {
      return error(400, "title, description and points of every day are required");
    }
    JsonObject kept = object("title", text(route, "title"), "description", text(route, "description"), "points", days, "lang", m.group(2), "appId", m.group(3));
    uploadedRoutes.add(kept);
    return json(object("status", "ok", "id", uploadedRoutes.size()));
  }

  /** The "add your company" form: name, email, app_id and lang; kept in memory. */
  static Answer contactForm(Req r) {
    if (!r.path.equals("/contactUs/api/contactSender") || !r.method.equals("POST")) return null;
    if (r.get("name").isBlank() || !r.get("email").matches("[^@\\s]+@[^@\\s]+\\.\\w+") || r.get("app_id").isBlank()) {
      return error(400, "name, a valid email and app_id are required");
    }
    companies.add(Map.of("name", r.get("name"), "email", r.get("email"), "app_id", r.get("app_id"), "lang", r.get("lang")));
    return json(object("status", "ok"));
  }

  /** The geocoders ("bing", "yandex") that tests make unavailable: they answer 503. */
  public static final java.util.Set<String> geocodersDown = shared("stubs.geocodersDown", ConcurrentHashMap.newKeySet());

  /**
   * One object per JVM for the state that tests read or set: each Robolectric sandbox loads its own copy of
   * this class, but only the first copy's server runs.
   */
  @SuppressWarnings("unchecked")
  static <T> T shared(String key, T value) {
    return (T) System.getProperties().computeIfAbsent(key, k -> value);
  }

  static Answer bing(Req r) {
    if (!r.path.matches("/REST/v1/Locations/?")) return null;
    if (geocodersDown.contains("bing")) return error(503, "Service unavailable");
    if (r.get("key").isEmpty()) return error(401, "Access was denied: no key");
    String[] at = r.get("userLocation").split(",");
    JsonArray resources = new JsonArray();
    for (Map<String, String> a : geocode(r.get("query"), at.length == 2 ? at[0] : "", at.length == 2 ? at[1] : "", r.get("maxResults"))) {
      JsonArray point = new JsonArray();
      point.add(Double.parseDouble(a.get("latitude")));
      point.add(Double.parseDouble(a.get("longitude")));
      resources.add(object("name", a.get("text"), "point", object("type", "Point", "coordinates", point),
          "address", object("formattedAddress", a.get("text"), "locality", "Velmora"), "confidence", "High"));
    }
    JsonArray sets = new JsonArray();
    sets.add(object("estimatedTotal", resources.size(), "resources", resources));
    return json(object("statusCode", 200, "resourceSets", sets));
  }

  static Answer yandex(Req r) {
    if (!r.path.matches("/1\\.x/?")) return null;
    if (geocodersDown.contains("yandex")) return error(503, "Service unavailable");
    if (!r.get("format").equals("json")) return error(400, "only format=json is served");
    String[] ll = r.get("ll").split(",");
    JsonArray members = new JsonArray();
    for (Map<String, String> a : geocode(r.get("geocode"), ll.length == 2 ? ll[1] : "", ll.length == 2 ? ll[0] : "", r.get("results"))) {
      members.add(object("GeoObject", object("metaDataProperty", object("GeocoderMetaData", object("kind", "house", "text", a.get("text"))),
          "name", a.get("text").replace(", Velmora", ""), "description", "Velmora",
          "Point", object("pos", a.get("longitude") + " " + a.get("latitude")))));
    }
    return json(object("response", object("GeoObjectCollection", object("metaDataProperty", object("GeocoderResponseMetaData",
        object("request", r.get("geocode"), "found", String.valueOf(members.size()), "results", r.get("results"))), "featureMember", members))));
  }

  /** Flight search (signed POST, kept by search id) and its results, from the weekly schedule. */
  static Answer flights(Req r) {
    if (r.path.equals("/v1/flight_search") && r.method.equals("POST")) {
      JsonObject q = JsonParser.parseString(r.body).getAsJsonObject();
      List<String> values = new ArrayList<>();
      flatten(q, values);
      if (!md5((FLIGHTS_TOKEN + ":" + String.join(":", values)).getBytes(StandardCharsets.UTF_8)).equals(text(q, "signature"))) {
        return error(403, "Wrong signature");
      }
      JsonObject pax = q.getAsJsonObject("passengers");
      double factor = (pax.get("adults").getAsInt() + pax.get("children").getAsInt() + 0.1 * pax.get("infants").getAsInt())
          * (text(q, "trip_class").equals("C") ? 2.5 : 1);
      List<JsonArray> options = new ArrayList<>();
      options.add(new JsonArray());
      for (JsonElement s : q.getAsJsonArray("segments")) {
        List<JsonArray> next = new ArrayList<>();
        for (JsonObject trip : trips(text(s.getAsJsonObject(), "origin"), text(s.getAsJsonObject(), "destination"), text(s.getAsJsonObject(), "date"))) {
          for (JsonArray o : options) {
            JsonArray longer = o.deepCopy();
            longer.add(trip.deepCopy());
            next.add(longer);
          }
        }
        options = next;
      }
      JsonArray proposals = new JsonArray();
      for (JsonArray segments : options) {
        double price = 0;
        int duration = 0;
        for (JsonElement s : segments) {
          price += s.getAsJsonObject().remove("price").getAsDouble();
          duration += s.getAsJsonObject().get("duration").getAsInt();
        }
        long total = Math.round(price * factor);
        proposals.add(object("terms", object("velmora-tickets", object("currency", "eur", "price", total, "unified_price", total)),
            "segment", segments, "total_duration", duration));
      }
      String id = UUID.randomUUID().toString();
      flightSearches.put(id, proposals);
      return json(object("search_id", id, "segments", q.get("segments")));
    }
    if (r.path.equals("/v1/flight_search_results")) {
      JsonArray proposals = flightSearches.get(r.get("uuid"));
      if (proposals == null) return null;
      JsonArray out = new JsonArray();
      out.add(object("search_id", r.get("uuid"), "meta", object("uuid", r.get("uuid")), "proposals", proposals));
      return json(out);
    }
    return null;
  }

  /** Yelp v2 search: businesses of the categories within radius_filter (40 km by default) of ll, nearest first. */
  static Answer yelp(Req r) {
    if (!r.path.equals("/v2/search")) return null;
    if (r.auth == null || !r.auth.startsWith("OAuth ") || !r.auth.contains("oauth_signature=") || !r.auth.contains("oauth_consumer_key=")) {
      return error(400, "INVALID_SIGNATURE");
    }
    String[] ll = r.get("ll").split(",");
    double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
    double radius = r.get("radius_filter").isEmpty() ? 40000 : Double.parseDouble(r.get("radius_filter"));
    List<String> wanted = Arrays.asList(r.get("category_filter").split(","));
    List<JsonObject> found = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray("yelp")) {
      JsonObject b = e.getAsJsonObject();
      double d = metres(lat, lon, b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble());
      boolean match = false;
      for (JsonElement c : b.getAsJsonArray("categories")) match |= wanted.contains(c.getAsString());
      if (!match || d > radius) continue;
      JsonArray address = new JsonArray();
      address.add(text(b, "address"));
      found.add(object("id", text(b, "id"), "name", text(b, "name"), "phone", text(b, "phone"), "review_count", b.get("review_count").getAsInt(),
          "image_url", "http://guides.example/img/yelp-" + text(b, "id") + ".png",
          "rating_img_url_large", "http://guides.example/img/yelp-stars-" + text(b, "id") + ".png", "distance", Math.round(d),
          "location", object("city", text(b, "city"), "address", address,
              "coordinate", object("latitude", b.get("latitude").getAsDouble(), "longitude", b.get("longitude").getAsDouble()))));
    }
    found.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
    int limit = r.get("limit").isEmpty() ? 20 : Integer.parseInt(r.get("limit"));
    JsonArray businesses = new JsonArray();
    found.stream().limit(limit).forEach(businesses::add);
    return json(object("total", found.size(), "businesses", businesses));
  }

  // ---- data

  /** The rows of every multi-row INSERT of main.sql, one row per line, by table name. */
  static Map<String, List<Map<String, String>>> readSql(List<String> lines) {
    Map<String, List<Map<String, String>>> out = new HashMap<>();
    Pattern insert = Pattern.compile("INSERT INTO (\\w+) \\(([^)]*)\\) VALUES");
    Pattern value = Pattern.compile("'((?:[^']|'')*)'|([^,'\\s]+)");
    List<Map<String, String>> rows = null;
    String[] cols = null;
    for (String line : lines) {
      Matcher m = insert.matcher(line);
      if (m.matches()) {
        cols = m.group(2).split(",\\s*");
        rows = out.computeIfAbsent(m.group(1), k -> new ArrayList<>());
      } else if (rows != null && line.startsWith("(")) {
        Map<String, String> row = new HashMap<>();
        Matcher v = value.matcher(line.substring(1, line.lastIndexOf(')')));
        for (int i = 0; v.find(); i++) row.put(cols[i], v.group(1) != null ? v.group(1).replace("''", "'") : v.group(2));
        rows.add(row);
      } else {
        rows = null;
      }
    }
    return out;
  }

  static Map<String, String> row(String table, String column, String value) {
    return tables.get(table).stream().filter(m -> m.get(column).equals(value)).findFirst().orElse(null);
  }

  /**
   * The stored addresses and the places' addresses whose name or address holds every word of the query,
   * nearest to the given point first (data order without one), at most max (default 5).
   */
  static List<Map<String, String>> geocode(String query, String lat, String lon, String max) {
    List<String> words = Arrays.stream(query.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    List<Map<String, String>> found = new ArrayList<>();
    for (Map<String, String> a : tables.get("addr_search")) found.add(Map.of("name", a.get("name"), "text", a.get("address"),
        "latitude", a.get("latitude"), "longitude", a.get("longitude")));
    for (Map<String, String> a : tables.get("markers")) found.add(Map.of("name", a.get("name"), "text", a.get("address") + ", " + a.get("city"),
        "latitude", a.get("latitude"), "longitude", a.get("longitude")));
    found.removeIf(a -> words.isEmpty() || !words.stream().allMatch((a.get("name") + " " + a.get("text")).toLowerCase()::contains));
    if (!lat.isEmpty() && !lon.isEmpty()) {
      double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
      found.sort(Comparator.comparingDouble(a -> metres(la, lo, Double.parseDouble(a.get("latitude")), Double.parseDouble(a.get("longitude")))));
    }
    return found.subList(0, Math.min(found.size(), max.isEmpty() ? 5 : Integer.parseInt(max)));
  }

  /** The scheduled trips from origin to destination on that date, each as a segment {flight: [...], duration, price}. */
  static List<JsonObject> trips(String origin, String destination, String date) {
    LocalDate day = LocalDate.parse(date);
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray("flights")) {
      JsonObject trip = e.getAsJsonObject();
      JsonArray legs = trip.getAsJsonArray("legs");
      boolean runs = false;
      for (JsonElement d : trip.getAsJsonArray("days")) runs |= d.getAsInt() == day.getDayOfWeek().getValue();
      if (!runs || !text(legs.get(0).getAsJsonObject(), "from").equals(origin)
          || !text(legs.get(legs.size() - 1).getAsJsonObject(), "to").equals(destination)) continue;
      JsonArray flights = new JsonArray();
      LocalDate when = day;
      LocalTime last = LocalTime.MIN;
      int minutes = 0;
      for (JsonElement l : legs) {
        JsonObject leg = l.getAsJsonObject();
        LocalTime dep = LocalTime.parse(text(leg, "dep")), arr = LocalTime.parse(text(leg, "arr"));
        if (dep.isBefore(last)) when = when.plusDays(1);
        int duration = Math.floorMod(arr.toSecondOfDay() / 60 - dep.toSecondOfDay() / 60, 1440);
        LocalDate arrival = arr.isBefore(dep) ? when.plusDays(1) : when;
        minutes += Math.floorMod(dep.toSecondOfDay() / 60 - last.toSecondOfDay() / 60, 1440) * (flights.isEmpty() ? 0 : 1) + duration;
        flights.add(object("number", text(leg, "number"), "operating_carrier", text(leg, "carrier"), "departure", text(leg, "from"),
            "arrival", text(leg, "to"), "departure_date", when.toString(), "departure_time", text(leg, "dep"),
            "arrival_date", arrival.toString(), "arrival_time", text(leg, "arr"), "duration", duration));
        when = arrival;
        last = arr;
      }
      out.add(object("flight", flights, "duration", minutes, "price", trip.get("price").getAsDouble()));
    }
    return out;
  }

  // ---- helpers

  static Map<String, String> fields(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw == null || raw.isEmpty()) return out;
    for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return out;
  }

  /** The values of a JSON tree in the order FlightSearchRequester signs them: object keys sorted, arrays in order. */
  static void flatten(JsonElement e, List<String> out) {
    if (e.isJsonObject()) {
      for (String key : new TreeSet<>(e.getAsJsonObject().keySet())) {
        if (!key.equals("signature")) flatten(e.getAsJsonObject().get(key), out);
      }
    } else if (e.isJsonArray()) {
      e.getAsJsonArray().forEach(x -> flatten(x, out));
    } else {
      out.add(e.isJsonNull() ? "null" : e.getAsString());
    }
  }

  static String loc(JsonElement e, String lang) {
    if (!e.isJsonObject()) return e.getAsString();
    return (e.getAsJsonObject().has(lang) ? e.getAsJsonObject().get(lang) : e.getAsJsonObject().get("en")).getAsString();
  }

  static String text(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  static String size(String file) throws IOException {
    Path p = DATA.resolve("files").resolve(file);
    return Files.isRegularFile(p) ? String.valueOf(Files.size(p)) : "0";
  }

  static double metres(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
  }

  static String md5(byte[] bytes) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A JSON object from key, value pairs (JsonElement, Number, Boolean or text). */
  static JsonObject object(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) {
      Object v = kv[i + 1];
      if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
      else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
      else o.addProperty((String) kv[i], v == null ? null : v.toString());
    }
    return o;
  }

  static Answer json(Object value) {
    return new Answer(200, "application/json; charset=utf-8", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(value).getBytes(StandardCharsets.UTF_8));
  }

  static Answer error(int status, String message) {
    return new Answer(status, "application/json; charset=utf-8", object("error", message).toString().getBytes(StandardCharsets.UTF_8));
  }

  /** A small picture of one colour, picked by the path, for every image URL. */
  static Answer png(String path) throws IOException {
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
    for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, color.getRGB());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return new Answer(200, "image/png", out.toByteArray());
  }
}
