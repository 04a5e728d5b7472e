package ru.cynetro.tvfood.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the recipe API server (https://api.cookshow.example/a1/?action=...) and for the
 * image hosts the app loads pictures from. The app reaches it through the JVM proxy settings
 * (setHttpProxy): plain HTTP comes as requests with the absolute URL, HTTPS as a CONNECT tunnel to a
 * TLS listener with a certificate for API_HOST. The Host header tells an API call from an image
 * request; the API is answered over TLS only. Answers are computed from stubs/recipe-server-data.json
 * and the request; every image path the data names gets stubs/placeholder.png, other paths 404.
 */
public class RecipeServerStub {

    public static final String API_HOST = "api.cookshow.example";
    /** The API's HTTP Basic pair, the one HttpBasicAuthenticatorInterceptor sends. */
    static final String USER = "tvfood";
    static final String PASSWORD = "tvfood";
    private static final int PER_PAGE = 30;
    /** Key and certificate for API_HOST, made by build-support/android.sh with keytool into test-classes. */
    private static final String KEY_STORE = "/api-cookshow.p12";
    private static final String STORE_PASSWORD = "stub-tls";

    private final File dataFile;
    private final ObjectMapper mapper = new ObjectMapper();
    private JsonNode data;
    private byte[] placeholder;
    private final Set<String> images = new HashSet<>();
    private final Map<Long, ObjectNode> foodItems = new LinkedHashMap<>();
    private HttpServer server;
    private HttpsServer tls;
    private ServerSocket tunnels;
    private volatile boolean failing;

    /** Reads stubs/recipe-server-data.json relative to the working directory (the project). */
    public RecipeServerStub() {
        this(new File("stubs/recipe-server-data.json"));
    }

    /** The placeholder image is read from placeholder.png beside the data file. */
    public RecipeServerStub(File dataFile) {
        this.dataFile = dataFile.getAbsoluteFile();
    }

    /** Binds 127.0.0.1 on free ports: the proxy for plain HTTP, the one for CONNECT, the TLS listener. */
    public void start() throws IOException, GeneralSecurityException {
        data = mapper.readTree(dataFile);
        placeholder = Files.readAllBytes(new File(dataFile.getParentFile(), "placeholder.png").toPath());
        collectImagesAndItems();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                RecipeServerStub.this.handle(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(context));
        tls.createContext("/", handler);
        tls.start();
        tunnels = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnels.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
    }

    /** The plain HTTP proxy port. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The proxy port that answers CONNECT. */
    public int getTunnelPort() {
        return tunnels.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** While set, every API call is answered 500 (images are still served). */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Sends this JVM's plain HTTP through the stand-in listening on port and its HTTPS through the
     * CONNECT port, and makes the JVM trust the stand-in's certificate (before its first HTTPS).
     */
    public static void setHttpProxy(int port, int tunnelPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
        System.setProperty("javax.net.ssl.trustStore", keyStore());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    private static String keyStore() {
        return new File(URI.create(RecipeServerStub.class.getResource(KEY_STORE).toString())).getPath();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads a CONNECT request up to its blank line, then joins the client to the TLS listener. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int c, newlines = 0; newlines < 4 && (c = in.read()) >= 0; ) {
                newlines = c == '\r' || c == '\n' ? newlines + 1 : 0;
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(target, client));
            copy(client, target);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void copy(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            a.getInputStream().transferTo(b.getOutputStream());
        } catch (IOException closed) {
            // the other side closed the tunnel
        }
    }

    private void collectImagesAndItems() {
        for (JsonNode r : data.get("recipes")) {
            images.add(r.get("image").asText());
            for (JsonNode step : r.get("steps")) {
                if (step.isArray()) {
                    images.add(step.get(1).asText());
                }
            }
            if (r.hasNonNull("video")) {
                images.add("vi/" + videoId(r.get("video").asText()) + "/hqdefault.jpg");
            }
        }
        for (JsonNode c : data.get("chiefs")) {
            images.add(c.get("photo").asText());
        }
        for (JsonNode t : data.get("dishTypes")) {
            images.add(t.get("pict").asText());
        }
        for (JsonNode a : data.get("adverts")) {
            images.add(a.get("image").asText());
        }
        images.add(data.get("banner").get("image").asText());
        for (JsonNode p : data.get("tv").get("programmes")) {
            images.add(p.get("photo").asText());
        }
        for (JsonNode c : data.get("categories")) {
            for (JsonNode i : c.get("items")) {
                ObjectNode item = mapper.createObjectNode();
                item.put("id", i.get("id").asLong());
                item.put("cat_FoodItem_id", i.get("id").asLong());
                item.put("name", i.get("name").asText());
                item.put("unit", i.get("unit").asInt());
                item.put("parent", c.get("id").asLong());
                foodItems.put(i.get("id").asLong(), item);
            }
        }
    }

    /** The last path segment without its query, as the app takes it for the preview image. */
    private static String videoId(String link) {
        String last = link.substring(link.lastIndexOf('/') + 1);
        int q = last.indexOf('?');
        return q < 0 ? last : last.substring(0, q);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = exchange.getRequestURI().getPath();
            if (API_HOST.equals(host) && "/a1/".equals(path) && exchange instanceof HttpsExchange) {
                api(exchange);
            } else if (images.contains(path.substring(1))) {
                send(exchange, 200, "image/png", placeholder);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
            send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (failing) {
            send(exchange, 500, "text/plain", "server failure".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonNode answer = answer(q.get("action"), q);
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json;charset=UTF-8", mapper.writeValueAsBytes(answer));
        }
    }

    /** The answer to one action, or null for 404. */
    private JsonNode answer(String action, Map<String, String> q) {
        if ("search".equals(action)) {
            return search(q);
        } else if ("get_favorites".equals(action)) {
            return favourites(q.get("id"), q.get("provider"));
        } else if ("get_Cooks".equals(action)) {
            ArrayNode list = mapper.createArrayNode();
            for (JsonNode c : data.get("chiefs")) {
                list.add(chief(c));
            }
            return wrap(list);
        } else if ("get_DishType".equals(action)) {
            ArrayNode list = mapper.createArrayNode();
            for (JsonNode t : data.get("dishTypes")) {
                list.addObject().put("cat_DishType_id", t.get("id").asLong()).put("name", t.get("name").asText()).put("pict", t.get("pict").asText());
            }
            return wrap(list);
        } else if ("get_FoodCategory".equals(action)) {
            ArrayNode list = mapper.createArrayNode();
            for (JsonNode c : data.get("categories")) {
                list.add(category(c));
            }
            return wrap(list);
        } else if ("get_FoodItem".equals(action)) {
            ArrayNode list = mapper.createArrayNode();
            for (ObjectNode item : foodItems.values()) {
                if (String.valueOf(item.get("parent").asLong()).equals(q.get("parent"))) {
                    list.add(item);
                }
            }
            return wrap(list);
        } else if ("get_recipe".equals(action)) {
            JsonNode r = recipeById(parseLong(q.get("id")));
            return r == null ? null : recipeStructure(r);
        } else if ("get_next".equals(action)) {
            return recipeStructure(data.get("recipes").get(0));
        } else if ("check_updates".equals(action)) {
            return mapper.createObjectNode().put("count", countAfter(parseLong(q.get("last_id"))));
        } else if ("get_tv".equals(action)) {
            return tv();
        } else if ("get_banner_android".equals(action)) {
            JsonNode b = data.get("banner");
            ObjectNode answer = mapper.createObjectNode();
            answer.putObject("banner").put("image", b.get("image").asText()).put("url", b.get("url").asText());
            return answer;
        } else if ("get_adverts_android".equals(action)) {
            ObjectNode answer = mapper.createObjectNode();
            ArrayNode adverts = answer.putArray("adverts");
            ObjectNode map = answer.putObject("map");
            for (JsonNode a : data.get("adverts")) {
                adverts.addObject().put("id", a.get("id").asLong()).put("image", a.get("image").asText()).put("url", a.get("url").asText());
                map.set(a.get("id").asText(), a.get("recipes"));
            }
            return answer;
        }
        return null;
    }

    private JsonNode search(Map<String, String> q) {
        String name = q.get("name") == null ? "" : q.get("name").toLowerCase(Locale.ROOT);
        Set<Long> cooks = ids(q.get("cooks"));
        Set<Long> types = ids(q.get("dishTypes"));
        Set<Long> items = ids(q.get("ingredients"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode r : data.get("recipes")) {
            if (!r.get("name").asText().toLowerCase(Locale.ROOT).contains(name)) {
                continue;
            }
            if (!cooks.isEmpty() && !cooks.contains(r.get("chief").asLong())) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(r.get("course").asLong())) {
                continue;
            }
            Set<Long> used = new HashSet<>();
            for (JsonNode ri : r.get("ingredients")) {
                used.add(ri.get(0).asLong());
            }
            if (used.containsAll(items)) {
                found.add(r);
            }
        }
        // Pages count from 1, as FragmentRecipes asks for them.
        int page = Math.max(1, (int) parseLong(q.get("page")));
        int from = Math.min(found.size(), (page - 1) * PER_PAGE);
        return recipeList(found.subList(from, Math.min(found.size(), from + PER_PAGE)), found.size(), page);
    }

    private JsonNode favourites(String id, String provider) {
        JsonNode fav = data.get("favourites");
        List<JsonNode> found = new ArrayList<>();
        if (System.getProperty("tvfood.social.id", "local-user").equals(id) && contains(fav.get("providers"), provider)) {
            for (JsonNode recipeId : fav.get("recipes")) {
                found.add(recipeById(recipeId.asLong()));
            }
        }
        return recipeList(found, found.size(), 1);
    }

    private ObjectNode recipeList(List<JsonNode> recipes, int count, int page) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("perPage", PER_PAGE).put("count", count).put("page", page);
        ArrayNode list = answer.putArray("recepies");
        for (JsonNode r : recipes) {
            list.addObject().put("recepies_id", r.get("id").asLong()).put("name", r.get("name").asText()).put("image", r.get("image").asText());
        }
        return answer;
    }

    private ObjectNode recipeStructure(JsonNode r) {
        long id = r.get("id").asLong();
        ObjectNode answer = mapper.createObjectNode();
        answer.put("count", countAfter(id));
        ObjectNode recipe = answer.putObject("recipe");
        recipe.put("id", id).put("name", r.get("name").asText()).put("course", r.get("course").asLong())
                .put("chief", r.get("chief").asLong()).put("image", r.get("image").asText());
        if (r.hasNonNull("video")) {
            recipe.put("video", r.get("video").asText());
        }
        ArrayNode steps = answer.putArray("cooking_process");
        int sort = 1;
        for (JsonNode s : r.get("steps")) {
            ObjectNode step = steps.addObject();
            step.put("text", s.isArray() ? s.get(0).asText() : s.asText()).put("recipe", id).put("sort", sort++);
            if (s.isArray()) {
                step.put("image", s.get(1).asText());
            }
        }
        ArrayNode lines = answer.putArray("recipes_ingredients");
        ArrayNode ingredients = answer.putArray("ingredients");
        Map<Long, JsonNode> categories = new LinkedHashMap<>();
        sort = 1;
        for (JsonNode ri : r.get("ingredients")) {
            ObjectNode item = foodItems.get(ri.get(0).asLong());
            lines.addObject().put("ingredient", ri.get(0).asLong()).put("quantity", ri.get(1).asInt()).put("recipe", id).put("sort", sort++);
            ingredients.add(item);
            for (JsonNode c : data.get("categories")) {
                if (c.get("id").asLong() == item.get("parent").asLong()) {
                    categories.put(c.get("id").asLong(), category(c));
                }
            }
        }
        answer.putArray("ingredients_categories").addAll(categories.values());
        JsonNode chief = null;
        for (JsonNode c : data.get("chiefs")) {
            if (c.get("id").asLong() == r.get("chief").asLong()) {
                chief = chief(c);
            }
        }
        // The server sends an empty array for a recipe without a chef.
        answer.set("chief", chief == null ? mapper.createArrayNode() : chief);
        return answer;
    }

    /** A week of programmes around today; each day repeats the slots with the next programmes. */
    private JsonNode tv() {
        JsonNode tv = data.get("tv");
        JsonNode times = tv.get("times");
        JsonNode programmes = tv.get("programmes");
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode days = answer.putArray("days");
        int n = 0;
        for (int d = tv.get("fromDay").asInt(); d <= tv.get("toDay").asInt(); d++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, d);
            String date = df.format(cal.getTime());
            ObjectNode day = days.addObject().put("date", date);
            ArrayNode list = day.putArray("programm");
            for (int slot = 0; slot < times.size(); slot++) {
                JsonNode p = programmes.get(n++ % programmes.size());
                list.addObject()
                        .put("id", (cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)) * 10 + slot)
                        .put("title", p.get("title").asText()).put("short_description", p.get("short_description").asText())
                        .put("description", p.get("description").asText()).put("timestart", times.get(slot).asText())
                        .put("date", date).put("photo", p.get("photo").asText());
            }
        }
        return answer;
    }

    private ObjectNode chief(JsonNode c) {
        return mapper.createObjectNode().put("id", c.get("id").asLong()).put("cooks_id", c.get("id").asLong())
                .put("name", c.get("name").asText()).put("photo_list", c.get("photo").asText());
    }

    private ObjectNode category(JsonNode c) {
        return mapper.createObjectNode().put("id", c.get("id").asLong()).put("cat_FoodCategory_id", c.get("id").asLong())
                .put("name", c.get("name").asText());
    }

    private ObjectNode wrap(ArrayNode list) {
        ObjectNode answer = mapper.createObjectNode();
        answer.set("data", list);
        return answer;
    }

    private JsonNode recipeById(long id) {
        for (JsonNode r : data.get("recipes")) {
            if (r.get("id").asLong() == id) {
                return r;
            }
        }
        return null;
    }

    /** Recipes come in ascending id order, so the ones after an id are those with a larger id. */
    private long countAfter(long id) {
        long count = 0;
        for (JsonNode r : data.get("recipes")) {
            if (r.get("id").asLong() > id) {
                count++;
            }
        }
        return count;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** "3,7,12" as the app joins filter ids; empty or missing gives no ids. */
    private static Set<Long> ids(String list) {
        Set<Long> ids = new HashSet<>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(Long.parseLong(s.trim()));
                }
            }
        }
        return ids;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
