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

/**
 * Every host handler returns an Answer, or null for a path it does not serve; handle turns null
 * into a 404 and a thrown RuntimeException or IOException into a 400 carrying the exception text,
 * so handlers parse their input without checking it first.
 */
public class StubServer {
  /**
   * Both paths are relative to the working directory, so start must run from the project root;
   * otherwise the first read fails and start throws UncheckedIOException.
   */
  static final Path DATA = Paths.get("stubs/data");
  static final Path DB = Paths.get("src/main/assets/en/main.sqlite");
  /**
   * flights accepts a search only when its signature is the MD5 of this token, a colon and the
   * flattened values, so the app has to sign with this same token.
   */
  static final String FLIGHTS_TOKEN = "YOUR_API_TOKEN";
  /**
   * This one path is served by two host groups: the api hosts answer it with the list of other
   * apps, and the regions hosts answer it with the regions.
   */
  static final String REGIONS = "/appsRelations/api/getList/module/35561/v/1/";
  /**
   * Filled only by the copy of this class whose start created the server; the handlers run in that
   * copy because the server was given its handle method.
   */
  static JsonObject data;
  static Map<String, List<Map<String, String>>> tables;
  /**
   * Handler threads of the cached pool write this concurrently, so the list must stay concurrent;
   * its size gives each upload its id.
   */
  static final List<JsonObject> uploadedRoutes = new CopyOnWriteArrayList<>();
  /** The "add your company" forms received. */
  public static final List<Map<String, String>> companies = shared("stubs.companies", new CopyOnWriteArrayList<>());
  /**
   * Maps a random search id from a flight_search POST to its proposals, which
   * flight_search_results then reads back; entries are never removed.
   */
  static final Map<String, JsonArray> flightSearches = new ConcurrentHashMap<>();

  /** Starts the server once per JVM, makes it the HTTP proxy of every http:// host and returns its port. */
  public static synchronized int start() {
    // System properties are JVM-wide, so this property tells any later copy of the class that the
    // server already runs, and it also carries the port.
    String port = System.getProperty("stubs.server.port");
    if (port == null) {
      try {
        data = JsonParser.parseString(Files.readString(DATA.resolve("server.json"))).getAsJsonObject();
        tables = readSql(Files.readAllLines(DATA.resolve("main.sql")));
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::handle);
        // Daemon threads keep the server from holding the JVM open once the tests end.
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
  record Req(String method, String host, String path, Map<String, String> params, String body, String auth, String client) {
    /**
     * A missing field gives an empty string instead of null, so handlers can call equals, isEmpty
     * or split on it directly.
     */
    String get(String key) {
      return params.getOrDefault(key, "");
    }
  }

  record Answer(int status, String type, byte[] body) {}

  static void handle(HttpExchange ex) throws IOException {
    Answer answer;
    try {
      URI uri = ex.getRequestURI();
      // As a proxy, the server gets an absolute URI, so getHost names the target. A direct request
      // has only a path, so the Host header minus its port is used instead; if that header is also
      // missing, the resulting NullPointerException ends up as a 400.
      String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Map<String, String> params = fields(uri.getRawQuery());
      // Query fields are read first and form-body fields then overwrite any field with the same
      // name. A missing Content-Type becomes the text "null", which never matches.
      if ("application/x-www-form-urlencoded".equals(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).split(";")[0])) {
        params.putAll(fields(body));
      }
      Req request = new Req(ex.getRequestMethod(), host, uri.getPath(), params, body, ex.getRequestHeaders().getFirst("Authorization"),
          ex.getRemoteAddress().getAddress().getHostAddress());
      answer = request.path.matches("(?i).+\\.(png|jpe?g|gif)") ? png(request.path) : switch (host) {
        case "guides.example" -> guides(request);
        case "api.guides.example", "api.catalog.example" -> guidesApi(request);
        case "api.example", "catalog.example" -> regions(request);
        case "routes.example" -> routes(request);
        case "contact.example" -> contactForm(request);
        case "dev.virtualearth.net" -> bing(request);
        case "geocode-maps.yandex.ru" -> yandex(request);
        case "api.travelpayouts.com" -> flights(request);
        case "api.ipify.org" -> json(Map.of("ip", request.client));
        case "api.yelp.com" -> yelp(request);
        default -> null;
      };
    } catch (RuntimeException | IOException e) {
      answer = error(400, String.valueOf(e));
    }
    // Both an unknown host and a handler that returned null end up here as a 404.
    if (answer == null) answer = error(404, "not found");
    ex.getResponseHeaders().set("Content-Type", answer.type);
    ex.sendResponseHeaders(answer.status, answer.body.length);
    ex.getResponseBody().write(answer.body);
    ex.close();
  }

  // ---- hosts

  /** The guides site: content database and map files, place info, pages, contacts, catalog. */
  static Answer guides(Req request) throws IOException {
    // The database is served from the same file whose MD5 and size getMainMenu reports, so the
    // downloaded copy always matches the advertised hash.
    if (request.path.equals("/files/main.sqlite")) return new Answer(200, "application/octet-stream", Files.readAllBytes(DB));
    // substring(6) drops "/files" but keeps the slash, so "/files/city.zip" reads
    // DATA/files/city.zip. The pattern admits no slash, which means only files directly in that
    // folder are served.
    if (request.path.matches("/files/[\\w.-]+") && Files.isRegularFile(DATA.resolve("files" + request.path.substring(6)))) {
      return new Answer(200, "application/octet-stream", Files.readAllBytes(DATA.resolve("files" + request.path.substring(6))));
    }
    switch (request.path) {
      case "/api/marker": {
        // Rows are matched by their text value, so the id has to equal the stored server_id
        // character for character.
        Map<String, String> marker = row("markers", "server_id", request.get("id"));
        if (marker == null) return null;
        JsonArray gallery = new JsonArray();
        JsonElement pics = data.getAsJsonObject("gallery").get(request.get("id"));
        if (pics != null) {
          for (JsonElement e : pics.getAsJsonArray()) {
            JsonObject picture = e.getAsJsonObject();
            // The author link turns each run of non-word characters into a hyphen, so "J. Doe"
            // becomes "J-Doe".
            gallery.add(object("picture_url", "http://guides.example/img/" + text(picture, "file"), "author", text(picture, "author"),
                "pictureLicense", text(picture, "license"), "authorLink", "http://guides.example/authors/" + text(picture, "author").replaceAll("\\W+", "-"),
                "picLink", "http://guides.example/img/" + text(picture, "file")));
          }
        }
        return json(object("id", marker.get("server_id"), "rating_plus", marker.get("ratingPlus"), "rating_minus", marker.get("ratingMinus"), "gallery", gallery));
      }
      case "/api/page": {
        // A page id missing from server.json gives null and therefore a 404; loc falls back to
        // "en" when the requested language is missing.
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(request.get("id"));
        return page == null ? null : json(object("id", request.get("id"), "title", loc(page.get("title"), request.get("lang")), "text", loc(page.get("text"), request.get("lang"))));
      }
      case "/api/contacts": {
        Map<String, String> map = row("map_list", "map_id", request.get("map_id"));
        if (map == null) return null;
        JsonArray contacts = new JsonArray();
        // Contacts are every marker whose map_id equals that of the requested map row, in table
        // order; map_url simply repeats the map id.
        for (Map<String, String> marker : tables.get("markers")) {
          if (!marker.get("map_id").equals(map.get("map_id"))) continue;
          JsonObject contact = new JsonObject();
          for (String key : List.of("server_id", "name", "address", "tel_ext", "email", "website", "opening_hours", "latitude", "longitude")) {
            contact.addProperty(key, marker.get(key));
          }
          contacts.add(contact);
        }
        return json(object("map_info", object("map_id", map.get("map_id"), "map_name", map.get("map_name"), "map_url", map.get("map_id")),
            "contacts", contacts));
      }
      case "/catalog/list": {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
          JsonObject product = e.getAsJsonObject();
          // The comparison is exact. Without a category field only products with no category
          // match, because text and get both give an empty string.
          if (!text(product, "category").equals(request.get("category"))) continue;
          items.add(object("title", text(product, "title"), "price", text(product, "price"), "special_price", text(product, "special_price"),
              "pic_url", "http://guides.example/img/product-" + text(product, "id") + ".png", "item_url", "http://guides.example/catalog/product?id=" + text(product, "id")));
        }
        return json(object("category", request.get("category"), "items", items));
      }
      case "/catalog/product": {
        for (JsonElement e : data.getAsJsonArray("products")) {
          JsonObject product = e.getAsJsonObject();
          if (!text(product, "id").equals(request.get("id"))) continue;
          JsonArray params = new JsonArray();
          // Each entry of parameters must be a plain string, and each one is wrapped as a {title}
          // object.
          product.getAsJsonArray("parameters").forEach(parameter -> params.add(object("title", parameter.getAsString())));
          JsonArray buttons = new JsonArray();
          // Every product gets the same four buttons, each with an empty icon.
          for (String[] button : new String[][] {{"Info", "product_info"}, {"Description", "product_description"}, {"Call", "make_call"}, {"To cart", "busket"}}) {
            buttons.add(object("name", button[0], "icon", "", "type", button[1]));
          }
          return json(object("product_id", text(product, "id"), "product_name", text(product, "title"), "product_price", text(product, "price"),
              "product_special_price", text(product, "special_price"), "product_pic", "http://guides.example/img/product-" + text(product, "id") + ".png",
              "product_text", text(product, "text"), "product_parameters", params, "product_buttons", buttons));
        }
        return null;
      }
      default: {
        // Pages are always rendered in English, and their text is inserted into the body
        // unescaped, as HTML.
        Matcher matcher = Pattern.compile("/pages/(\\w+)\\.html").matcher(request.path);
        JsonObject page = matcher.matches() ? data.getAsJsonObject("pages").getAsJsonObject(matcher.group(1)) : null;
        if (page == null) return null;
        String title = loc(page.get("title"), "en");
        return new Answer(200, "text/html; charset=utf-8",
            ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + loc(page.get("text"), "en") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  /** api.php of the guides API (settings, weather, offers) and the list of the other apps. */
  static Answer guidesApi(Req request) throws IOException {
    if (request.path.equals(REGIONS)) {
      List<JsonObject> apps = new ArrayList<>();
      for (JsonElement e : data.getAsJsonArray("apps")) {
        apps.add(object("name", loc(e.getAsJsonObject().get("name"), request.get("lang")), "package", text(e.getAsJsonObject(), "package")));
      }
      // Apps are sorted after their names are localized, so the order can differ from one language
      // to another.
      apps.sort(Comparator.comparing(app -> text(app, "name")));
      return json(apps);
    }
    // Every action needs appId 1679; any other app id, or any path other than /api.php, gets a
    // 404.
    if (!request.path.equals("/api.php") || !request.get("appId").equals("1679")) return null;
    switch (request.get("action")) {
      case "getMainMenuV2", "getMainMenu": {
        // This deep copy keeps the computed fields below out of the shared data, so each request
        // starts from the stored settings.
        JsonObject settings = data.getAsJsonObject("settings").deepCopy();
        byte[] db = Files.readAllBytes(DB);
        settings.addProperty("sqlite_url", "http://guides.example/files/main.sqlite");
        settings.addProperty("sqlite_hash", md5(db));
        settings.addProperty("sqlite_size", db.length);
        String map = text(settings, "offline_map_name");
        // The three map sizes come from one name: "city.zip" also gives "city-v2.zip" and
        // "city.mbtiles". Any file that is missing from DATA/files reports "0".
        settings.addProperty("offline_map_file_size", size(map));
        settings.addProperty("offline_map_file_size_v2", size(map.replace(".zip", "-v2.zip")));
        settings.addProperty("offline_map_file_size_mbtiles", size(map.replace(".zip", ".mbtiles")));
        // The box starts inverted, in the order south, west, north, east, so the first marker sets
        // all four edges. With no markers at all, it stays inverted.
        double[] box = {90, 180, -90, -180};
        for (Map<String, String> marker : tables.get("markers")) {
          double lat = Double.parseDouble(marker.get("latitude")), lon = Double.parseDouble(marker.get("longitude"));
          box = new double[] {Math.min(box[0], lat), Math.min(box[1], lon), Math.max(box[2], lat), Math.max(box[3], lon)};
        }
        // Each edge gets a margin of 0.005 degrees. For example, markers between latitudes 45.10
        // and 45.20 give a bottom of 45.0950, a top of 45.2050 and a centre of 45.1500.
        // Locale.ROOT keeps the decimal point a dot.
        settings.addProperty("map_border_bottom", String.format(java.util.Locale.ROOT, "%.4f", box[0] - 0.005));
        settings.addProperty("map_border_left", String.format(java.util.Locale.ROOT, "%.4f", box[1] - 0.005));
        settings.addProperty("map_border_top", String.format(java.util.Locale.ROOT, "%.4f", box[2] + 0.005));
        settings.addProperty("map_border_right", String.format(java.util.Locale.ROOT, "%.4f", box[3] + 0.005));
        settings.addProperty("latitude_center", String.format(java.util.Locale.ROOT, "%.4f", (box[0] + box[2]) / 2));
        settings.addProperty("longitude_center", String.format(java.util.Locale.ROOT, "%.4f", (box[1] + box[3]) / 2));
        return json(settings);
      }
      case "getWeather": {
        JsonObject weather = data.getAsJsonObject("weather");
        // This is a zero-based month of the server's current date, so temps and descriptions each
        // need twelve entries, with January at index 0.
        int month = LocalDate.now().getMonthValue() - 1;
        return json(object("date", LocalDate.now().toString(), "temp", weather.getAsJsonArray("temps").get(month).getAsInt(),
            "description", weather.getAsJsonArray("descriptions").get(month).getAsString()));
      }
      case "getIp":
        return json(Map.of("ip", request.client));
      case "getCoupons": {
        // categories is a comma list, and a coupon is kept when its category is one of the list's
        // entries. Without the field, only coupons without a category match.
        List<String> wanted = Arrays.asList(request.get("categories").split(","));
        JsonArray coupons = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
          // Copied before adding fields, so the stored coupons stay unchanged between requests.
          JsonObject coupon = e.getAsJsonObject().deepCopy();
          if (!wanted.contains(text(coupon, "category"))) continue;
          String img = "http://guides.example/img/coupon-" + text(coupon, "coupon_id");
          coupon.addProperty("type", text(coupon, "category"));
          coupon.addProperty("icon_url", img + "-icon.png");
          coupon.addProperty("pic_url", img + ".png");
          coupon.addProperty("pic_url_crop", img + "-crop.png");
          coupons.add(coupon);
        }
        return json(coupons);
      }
      default:
        return null;
    }
  }

  /** The regions (other cities' guides) with their boxes: coordinate_1/3 west/east longitude, 2/4 south/north latitude. */
  static Answer regions(Req request) {
    if (!request.path.equals(REGIONS)) return null;
    JsonArray out = new JsonArray();
    for (JsonElement e : data.getAsJsonArray("regions")) {
      JsonObject region = e.getAsJsonObject().deepCopy();
      region.addProperty("name", loc(region.get("name"), request.get("lang")));
      out.add(region);
    }
    return json(out);
  }

  /** Guide routes: the shipped ones and those uploaded for the same app, and the upload (form field json). */
  static Answer routes(Req request) {
    // Group 1 is the action, group 2 the language and group 3 the app id; the trailing slash is
    // optional.
    Matcher matcher = Pattern.compile("/gid/api/(getList|saveNewRouter)/lang/([^/]+)/appId/([^/]+)/?").matcher(request.path);
    if (!matcher.matches()) return null;
    if (matcher.group(1).equals("getList")) {
      JsonArray out = data.getAsJsonArray("routes").deepCopy();
      // Shipped routes are returned for every app id, but uploaded routes only for the app id they
      // were uploaded under.
      uploadedRoutes.stream().filter(uploaded -> text(uploaded, "appId").equals(matcher.group(3))).forEach(out::add);
      return json(out);
    }
    // A missing or non-object json field throws here, and handle turns that into a 400.
    JsonObject route = JsonParser.parseString(request.get("json")).getAsJsonObject();
    JsonArray days = route.has("points") ? route.getAsJsonArray("points") : new JsonArray();
    // The check fails when there are no days or any day is an empty array. A day that is not an
    // array throws, which also ends as a 400.
    boolean emptyDay = days.isEmpty();
    for (JsonElement day : days) emptyDay |= day.getAsJsonArray().isEmpty();
    if (text(route, "title").isBlank() || text(route, "description").isBlank() || emptyDay) {
      return error(400, "title, description and points of every day are required");
    }
    JsonObject kept = object("title", text(route, "title"), "description", text(route, "description"), "points", days, "lang", matcher.group(2), "appId", matcher.group(3));
    uploadedRoutes.add(kept);
    // The id is the list size after the add, so ids count from 1 across the uploads of all apps.
    return json(object("status", "ok", "id", uploadedRoutes.size()));
  }

  /** The "add your company" form: name, email, app_id and lang; kept in memory. */
  static Answer contactForm(Req request) {
    // Only POST is served; a GET to this path gets a 404.
    if (!request.path.equals("/contactUs/api/contactSender") || !request.method.equals("POST")) return null;
    if (request.get("name").isBlank() || !request.get("email").matches("[^@\\s]+@[^@\\s]+\\.\\w+") || request.get("app_id").isBlank()) {
      return error(400, "name, a valid email and app_id are required");
    }
    companies.add(Map.of("name", request.get("name"), "email", request.get("email"), "app_id", request.get("app_id"), "lang", request.get("lang")));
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
    // computeIfAbsent on the JVM-wide properties returns the object already stored under the key,
    // so every copy of the class gets the first caller's object and later values are discarded.
    return (T) System.getProperties().computeIfAbsent(key, k -> value);
  }

  static Answer bing(Req request) {
    if (!request.path.matches("/REST/v1/Locations/?")) return null;
    // The down check comes before the key check, so a geocoder marked down answers 503 even to a
    // request without a key.
    if (geocodersDown.contains("bing")) return error(503, "Service unavailable");
    if (request.get("key").isEmpty()) return error(401, "Access was denied: no key");
    // userLocation is "lat,lon"; any other shape passes empty coordinates, which leaves results in
    // data order.
    String[] at = request.get("userLocation").split(",");
    JsonArray resources = new JsonArray();
    for (Map<String, String> address : geocode(request.get("query"), at.length == 2 ? at[0] : "", at.length == 2 ? at[1] : "", request.get("maxResults"))) {
      JsonArray point = new JsonArray();
      point.add(Double.parseDouble(address.get("latitude")));
      point.add(Double.parseDouble(address.get("longitude")));
      resources.add(object("name", address.get("text"), "point", object("type", "Point", "coordinates", point),
          "address", object("formattedAddress", address.get("text"), "locality", "Velmora"), "confidence", "High"));
    }
    JsonArray sets = new JsonArray();
    sets.add(object("estimatedTotal", resources.size(), "resources", resources));
    return json(object("statusCode", 200, "resourceSets", sets));
  }

  static Answer yandex(Req request) {
    if (!request.path.matches("/1\\.x/?")) return null;
    if (geocodersDown.contains("yandex")) return error(503, "Service unavailable");
    if (!request.get("format").equals("json")) return error(400, "only format=json is served");
    String[] ll = request.get("ll").split(",");
    JsonArray members = new JsonArray();
    // ll is "lon,lat", so the two parts are swapped for geocode, and pos is written as "lon lat"
    // in the same order.
    for (Map<String, String> address : geocode(request.get("geocode"), ll.length == 2 ? ll[1] : "", ll.length == 2 ? ll[0] : "", request.get("results"))) {
      members.add(object("GeoObject", object("metaDataProperty", object("GeocoderMetaData", object("kind", "house", "text", address.get("text"))),
          "name", address.get("text").replace(", Velmora", ""), "description", "Velmora",
          "Point", object("pos", address.get("longitude") + " " + address.get("latitude")))));
    }
    // found is the number of members returned after the results limit, not the number of all
    // matches.
    return json(object("response", object("GeoObjectCollection", object("metaDataProperty", object("GeocoderResponseMetaData",
        object("request", request.get("geocode"), "found", String.valueOf(members.size()), "results", request.get("results"))), "featureMember", members))));
  }

  /** Flight search (signed POST, kept by search id) and its results, from the weekly schedule. */
  static Answer flights(Req request) {
    if (request.path.equals("/v1/flight_search") && request.method.equals("POST")) {
      JsonObject search = JsonParser.parseString(request.body).getAsJsonObject();
      List<String> values = new ArrayList<>();
      // The signed text is the token, then every value with the signature excluded, all joined by
      // colons, in flatten's order.
      flatten(search, values);
      if (!md5((FLIGHTS_TOKEN + ":" + String.join(":", values)).getBytes(StandardCharsets.UTF_8)).equals(text(search, "signature"))) {
        return error(403, "Wrong signature");
      }
      JsonObject passengers = search.getAsJsonObject("passengers");
      // Adults and children count in full and infants count a tenth, and class "C" costs 2.5 times
      // as much. For example, 2 adults, 1 child and 1 infant in class C give (2 + 1 + 0.1) × 2.5 =
      // 7.75, so segment prices of 100 and 80 total round(180 × 7.75) = 1395.
      double factor = (passengers.get("adults").getAsInt() + passengers.get("children").getAsInt() + 0.1 * passengers.get("infants").getAsInt())
          * (text(search, "trip_class").equals("C") ? 2.5 : 1);
      List<JsonArray> options = new ArrayList<>();
      // Starting from one empty combination, each segment appends every matching trip to every
      // existing combination. Two trips out and three back give six proposals, while a segment
      // with no trip leaves none.
      options.add(new JsonArray());
      for (JsonElement segment : search.getAsJsonArray("segments")) {
        List<JsonArray> next = new ArrayList<>();
        for (JsonObject trip : trips(text(segment.getAsJsonObject(), "origin"), text(segment.getAsJsonObject(), "destination"), text(segment.getAsJsonObject(), "date"))) {
          for (JsonArray option : options) {
            JsonArray longer = option.deepCopy();
            // Each trip is copied so that removing the price below affects only that proposal.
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
        for (JsonElement segment : segments) {
          // remove both reads the price and strips it from the returned segment, so only duration
          // stays in the segment.
          price += segment.getAsJsonObject().remove("price").getAsDouble();
          duration += segment.getAsJsonObject().get("duration").getAsInt();
        }
        long total = Math.round(price * factor);
        proposals.add(object("terms", object("velmora-tickets", object("currency", "eur", "price", total, "unified_price", total)),
            "segment", segments, "total_duration", duration));
      }
      String id = UUID.randomUUID().toString();
      flightSearches.put(id, proposals);
      return json(object("search_id", id, "segments", search.get("segments")));
    }
    if (request.path.equals("/v1/flight_search_results")) {
      JsonArray proposals = flightSearches.get(request.get("uuid"));
      // An unknown or expired uuid gives a 404; a known one comes back as a one-element array.
      if (proposals == null) return null;
      JsonArray out = new JsonArray();
      out.add(object("search_id", request.get("uuid"), "meta", object("uuid", request.get("uuid")), "proposals", proposals));
      return json(out);
    }
    return null;
  }

  /** Yelp v2 search: businesses of the categories within radius_filter (40 km by default) of ll, nearest first. */
  static Answer yelp(Req request) {
    if (!request.path.equals("/v2/search")) return null;
    // The request must carry an OAuth header that names oauth_signature and oauth_consumer_key;
    // their values are not compared with anything.
    if (request.auth == null || !request.auth.startsWith("OAuth ") || !request.auth.contains("oauth_signature=") || !request.auth.contains("oauth_consumer_key=")) {
      return error(400, "INVALID_SIGNATURE");
    }
    String[] ll = request.get("ll").split(",");
    // ll must be "lat,lon". A missing value fails to parse and becomes a 400.
    double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
    double radius = request.get("radius_filter").isEmpty() ? 40000 : Double.parseDouble(request.get("radius_filter"));
    List<String> wanted = Arrays.asList(request.get("category_filter").split(","));
    List<JsonObject> found = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray("yelp")) {
      JsonObject business = e.getAsJsonObject();
      double distance = metres(lat, lon, business.get("latitude").getAsDouble(), business.get("longitude").getAsDouble());
      boolean match = false;
      // A business matches when any one of its categories is among the requested ones.
      for (JsonElement category : business.getAsJsonArray("categories")) match |= wanted.contains(category.getAsString());
      if (!match || distance > radius) continue;
      JsonArray address = new JsonArray();
      address.add(text(business, "address"));
      found.add(object("id", text(business, "id"), "name", text(business, "name"), "phone", text(business, "phone"), "review_count", business.get("review_count").getAsInt(),
          "image_url", "http://guides.example/img/yelp-" + text(business, "id") + ".png",
          "rating_img_url_large", "http://guides.example/img/yelp-stars-" + text(business, "id") + ".png", "distance", Math.round(distance),
          "location", object("city", text(business, "city"), "address", address,
              "coordinate", object("latitude", business.get("latitude").getAsDouble(), "longitude", business.get("longitude").getAsDouble()))));
    }
    // Sorting uses the distance rounded to whole metres; List.sort is stable, so ties keep data
    // order.
    found.sort(Comparator.comparingLong(business -> business.get("distance").getAsLong()));
    int limit = request.get("limit").isEmpty() ? 20 : Integer.parseInt(request.get("limit"));
    JsonArray businesses = new JsonArray();
    found.stream().limit(limit).forEach(businesses::add);
    // total counts all matches, while businesses holds at most limit of them, 20 by default.
    return json(object("total", found.size(), "businesses", businesses));
  }

  // ---- data

  /** The rows of every multi-row INSERT of main.sql, one row per line, by table name. */
  static Map<String, List<Map<String, String>>> readSql(List<String> lines) {
    Map<String, List<Map<String, String>>> out = new HashMap<>();
    // An INSERT header must fill its whole line and be followed by one row per line starting with
    // "("; any other line ends the block.
    Pattern insert = Pattern.compile("INSERT INTO (\\w+) \\(([^)]*)\\) VALUES");
    // A value is either a quoted string with '' as an escaped quote or a bare token, so "(1,
    // 'it''s', NULL)" gives "1", "it's" and the text "NULL".
    Pattern value = Pattern.compile("'((?:[^']|'')*)'|([^,'\\s]+)");
    List<Map<String, String>> rows = null;
    String[] cols = null;
    for (String line : lines) {
      Matcher matcher = insert.matcher(line);
      if (matcher.matches()) {
        cols = matcher.group(2).split(",\\s*");
        // computeIfAbsent lets several INSERT blocks for the same table append to one row list.
        rows = out.computeIfAbsent(matcher.group(1), table -> new ArrayList<>());
      } else if (rows != null && line.startsWith("(")) {
        Map<String, String> row = new HashMap<>();
        // Cutting at the last ")" drops a trailing "),", or ");" along with the parentheses.
        Matcher valueMatcher = value.matcher(line.substring(1, line.lastIndexOf(')')));
        // The i-th value goes to the i-th column, and more values than columns throws while start
        // is running.
        for (int i = 0; valueMatcher.find(); i++) row.put(cols[i], valueMatcher.group(1) != null ? valueMatcher.group(1).replace("''", "'") : valueMatcher.group(2));
        rows.add(row);
      } else {
        rows = null;
      }
    }
    return out;
  }

  static Map<String, String> row(String table, String column, String value) {
    // This gives the first row whose column text equals the value, or null; it throws when the
    // table or the column is missing.
    return tables.get(table).stream().filter(candidate -> candidate.get(column).equals(value)).findFirst().orElse(null);
  }

  /**
   * The stored addresses and the places' addresses whose name or address holds every word of the query,
   * nearest to the given point first (data order without one), at most max (default 5).
   */
  static List<Map<String, String>> geocode(String query, String lat, String lon, String max) {
    // The query is lowercased and split on anything that is not a letter or digit, so "Main St. 5"
    // gives main, st and 5.
    List<String> words = Arrays.stream(query.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(word -> !word.isEmpty()).collect(Collectors.toList());
    List<Map<String, String>> found = new ArrayList<>();
    for (Map<String, String> address : tables.get("addr_search")) found.add(Map.of("name", address.get("name"), "text", address.get("address"),
        "latitude", address.get("latitude"), "longitude", address.get("longitude")));
    // Place addresses get their city appended, so a query for a city name matches every place in
    // it.
    for (Map<String, String> address : tables.get("markers")) found.add(Map.of("name", address.get("name"), "text", address.get("address") + ", " + address.get("city"),
        "latitude", address.get("latitude"), "longitude", address.get("longitude")));
    // An empty query matches nothing. Each word only has to be a substring of name plus text, so
    // "5" also matches "15".
    found.removeIf(address -> words.isEmpty() || !words.stream().allMatch((address.get("name") + " " + address.get("text")).toLowerCase()::contains));
    if (!lat.isEmpty() && !lon.isEmpty()) {
      double fromLat = Double.parseDouble(lat), fromLon = Double.parseDouble(lon);
      found.sort(Comparator.comparingDouble(address -> metres(fromLat, fromLon, Double.parseDouble(address.get("latitude")), Double.parseDouble(address.get("longitude")))));
    }
    // The default maximum is 5, and the result is a view of the list that was sorted above.
    return found.subList(0, Math.min(found.size(), max.isEmpty() ? 5 : Integer.parseInt(max)));
  }

  /** The scheduled trips from origin to destination on that date, each as a segment {flight: [...], duration, price}. */
  static List<JsonObject> trips(String origin, String destination, String date) {
    // The date must be ISO yyyy-mm-dd; anything else throws and ends as a 400.
    LocalDate day = LocalDate.parse(date);
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray("flights")) {
      JsonObject trip = e.getAsJsonObject();
      JsonArray legs = trip.getAsJsonArray("legs");
      boolean runs = false;
      // days holds ISO weekday numbers, 1 for Monday through 7 for Sunday.
      for (JsonElement weekday : trip.getAsJsonArray("days")) runs |= weekday.getAsInt() == day.getDayOfWeek().getValue();
      // Only the first leg's origin and the last leg's destination are compared with the search.
      if (!runs || !text(legs.get(0).getAsJsonObject(), "from").equals(origin)
          || !text(legs.get(legs.size() - 1).getAsJsonObject(), "to").equals(destination)) continue;
      JsonArray flights = new JsonArray();
      LocalDate when = day;
      LocalTime last = LocalTime.MIN;
      int minutes = 0;
      for (JsonElement legElement : legs) {
        JsonObject leg = legElement.getAsJsonObject();
        LocalTime dep = LocalTime.parse(text(leg, "dep")), arr = LocalTime.parse(text(leg, "arr"));
        // A leg that departs at an earlier time of day than the previous leg arrived is dated to
        // the next day.
        if (dep.isBefore(last)) when = when.plusDays(1);
        // Durations wrap at midnight: a departure at 23:30 and an arrival at 01:10 give (70 −
        // 1410) mod 1440 = 100 minutes.
        int duration = Math.floorMod(arr.toSecondOfDay() / 60 - dep.toSecondOfDay() / 60, 1440);
        LocalDate arrival = arr.isBefore(dep) ? when.plusDays(1) : when;
        // From the second leg on, the wait since the previous arrival is added. Legs from 08:00 to
        // 10:00 and from 11:30 to 13:00 give 120, then 120 + 90 + 90 = 300 minutes.
        minutes += Math.floorMod(dep.toSecondOfDay() / 60 - last.toSecondOfDay() / 60, 1440) * (flights.isEmpty() ? 0 : 1) + duration;
        flights.add(object("number", text(leg, "number"), "operating_carrier", text(leg, "carrier"), "departure", text(leg, "from"),
            "arrival", text(leg, "to"), "departure_date", when.toString(), "departure_time", text(leg, "dep"),
            "arrival_date", arrival.toString(), "arrival_time", text(leg, "arr"), "duration", duration));
        when = arrival;
        last = arr;
      }
      // The price belongs to the whole trip, not to any one leg.
      out.add(object("flight", flights, "duration", minutes, "price", trip.get("price").getAsDouble()));
    }
    return out;
  }

  // ---- helpers

  static Map<String, String> fields(String raw) {
    // The map is returned mutable because handle adds form fields to it. A pair without "=" maps
    // to an empty string, and a repeated key keeps its last value.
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
    // The signature key is skipped at every depth; for example, {"b":1,"a":["x","y"]} gives x, y,
    // 1.
    if (e.isJsonObject()) {
      for (String key : new TreeSet<>(e.getAsJsonObject().keySet())) {
        if (!key.equals("signature")) flatten(e.getAsJsonObject().get(key), out);
      }
    } else if (e.isJsonArray()) {
      e.getAsJsonArray().forEach(item -> flatten(item, out));
    } else {
      out.add(e.isJsonNull() ? "null" : e.getAsString());
    }
  }

  static String loc(JsonElement value, String lang) {
    if (!value.isJsonObject()) return value.getAsString();
    // A plain value is returned as it is. An object without the requested language or "en" makes
    // get return null, which throws.
    return (value.getAsJsonObject().has(lang) ? value.getAsJsonObject().get(lang) : value.getAsJsonObject().get("en")).getAsString();
  }

  static String text(JsonObject json, String key) {
    // A key that is absent or holds JSON null gives an empty string.
    return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
  }

  static String size(String file) throws IOException {
    Path path = DATA.resolve("files").resolve(file);
    // A missing file, including when the name is empty and the folder itself is resolved, reports
    // "0".
    return Files.isRegularFile(path) ? String.valueOf(Files.size(path)) : "0";
  }

  static double metres(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    // This is the haversine distance on a sphere of radius 6371000 m, so one degree of latitude
    // comes to about 111195 m.
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
  }

  static String md5(byte[] bytes) {
    try {
      // The signum of 1 keeps the digest positive, and %032x restores leading zeros to 32 hex
      // digits.
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A JSON object from key, value pairs (JsonElement, Number, Boolean or text). */
  static JsonObject object(Object... kv) {
    JsonObject json = new JsonObject();
    // Arguments come in key, value pairs and keys must be strings. A null value becomes JSON null,
    // and an odd number of arguments throws.
    for (int i = 0; i < kv.length; i += 2) {
      Object value = kv[i + 1];
      if (value instanceof JsonElement) json.add((String) kv[i], (JsonElement) value);
      else if (value instanceof Number) json.addProperty((String) kv[i], (Number) value);
      else json.addProperty((String) kv[i], value == null ? null : value.toString());
    }
    return json;
  }

  static Answer json(Object value) {
    // With HTML escaping off, characters such as =, & and < stay as they are in URLs and page
    // text.
    return new Answer(200, "application/json; charset=utf-8", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(value).getBytes(StandardCharsets.UTF_8));
  }

  static Answer error(int status, String message) {
    return new Answer(status, "application/json; charset=utf-8", object("error", message).toString().getBytes(StandardCharsets.UTF_8));
  }

  /** A small picture of one colour, picked by the path, for every image URL. */
  static Answer png(String path) throws IOException {
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    // The hue comes from the low 8 bits of the path's hash, so the same path always gets the same
    // colour.
    Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
    for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, color.getRGB());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return new Answer(200, "image/png", out.toByteArray());
  }
}
