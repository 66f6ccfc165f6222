/*
 * Stand-in for the distribution platform (the HTTP API under /api/2/ that the API tasks call) and for the
 * publisher's entitlement sign-in server (/entitlements), serving the sample content of stubs/content.
 * Every answer is computed from project.json, the item folders and the request; what the app sends is kept in
 * memory (received(action)) for tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TWXPlatformServer {

    /** Path prefix of the API; the app's twxApiUrl is getApiUrl(). */
    public static final String kApiPath = "/api/2/";

    /** Content types whose content is a file on this server (the others answer their contentData URL). */
    private static final Set<String> kPackagedTypes = new HashSet<>(Arrays.asList("pdf", "image", "article", "indesign-article"));

    /** Content types whose file is the zipped item folder. */
    private static final Set<String> kZippedTypes = new HashSet<>(Arrays.asList("article", "indesign-article"));

    /** Folders of the content directory that may be fetched with GET /content/... */
    private static final List<String> kPublicFolders = Arrays.asList("images/", "fonts/", "items/", "pages/");

    private final File contentDir;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, String> adminApiKeys = new HashMap<>();         // admin api key -> reviewer username
    private final Map<String, String> entitlementTokens = new HashMap<>();    // entitlement token -> entitlement username
    private final Map<String, Set<String>> devicePurchases = new HashMap<>(); // device uuid -> product identifiers
    private final Map<String, String> pushTokens = new HashMap<>();           // device uuid -> push token

    public TWXPlatformServer() {
        this(new File("stubs/content"));
    }

    public TWXPlatformServer(File contentDir) {
        this.contentDir = contentDir.getAbsoluteFile();
    }

    // MARK: - Life cycle and accessors

    /** Starts listening on 127.0.0.1 at the port (0 = a free port). */
    public synchronized TWXPlatformServer start(int port) throws IOException {
        if (!new File(contentDir, "project.json").isFile()) {
            throw new IOException("No project.json in " + contentDir);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + getBaseUrl() + " with content " + contentDir);
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The value for twxApiUrl in twx_settings.json. */
    public String getApiUrl() {
        return getBaseUrl() + kApiPath.substring(0, kApiPath.length() - 1);
    }

    /**
     * The parameters of every request received for an action, oldest first. Actions: application, applications,
     * login, test-device, download, purchase, register, report-a-problem, analytics, signin. Each object holds the
     * form (for analytics the JSON body) plus "_path".
     */
    public synchronized List<JSONObject> received(String action) {
        List<JSONObject> list = received.get(action);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** The push token stored by register for a device uuid, or null. */
    public synchronized String pushToken(String uuid) {
        return pushTokens.get(uuid);
    }

    /** Runs the server standalone: args = port [content folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        final TWXPlatformServer platform = new TWXPlatformServer(dir).start(port);
        System.out.println("twxApiUrl: " + platform.getApiUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(platform::stop));
    }

    // MARK: - Request handling

    /** One answer: status, content type and body. */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith(kApiPath)) {
                String action = path.substring(kApiPath.length());
                if (action.equals("analytics")) {
                    answer = analytics(path, new String(body, StandardCharsets.UTF_8));
                } else {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    answer = "POST".equals(method) ? api(action, path, params) : error(405, "Use POST");
                }
            } else if (path.equals("/entitlements") || path.startsWith("/entitlements/")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                answer = entitlements(method, path, params);
            } else if (path.startsWith("/content/") && "GET".equals(method)) {
                answer = file(path.substring("/content/".length()));
            } else {
                answer = error(404, "Not found: " + path);
            }
        } catch (Exception e) {
            answer = error(500, e.toString());
        }
        log(method + " " + path + " -> " + answer.status + " (" + answer.body.length + " bytes)");
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer api(String action, String path, Map<String, String> params) throws Exception {
        String[] parts = action.split("/");
        String name = parts[0].equals("login") && parts.length == 3 ? "test-device" : parts[0];
        record(name, path, new JSONObject(params));
        if (isEmpty(params.get("uuid")) || isEmpty(params.get("session_id"))) {
            return error(400, "Missing uuid or session_id");
        }
        JSONObject content = content();
        if (parts.length == 2 && parts[0].equals("application")) {
            return application(content, parts[1], params);
        } else if (parts.length == 3 && parts[0].equals("download")) {
            return download(content, parts[1], parts[2], params);
        } else if (parts.length == 3 && parts[0].equals("login")) {
            return testDevice(content, parts[1], parts[2]);
        } else if (parts.length == 1) {
            switch (parts[0]) {
                case "applications": return applications(content, params);
                case "login": return login(content, params);
                case "purchase": return purchase(content, params);
                case "register": return register(content, params);
                case "report-a-problem": return reportAProblem(params);
                default: break;
            }
        }
        return error(404, "Unknown action: " + action);
    }

    // MARK: - API actions

    /** POST application/{projectId}: the whole project for this device, each synced object stamped with the session. */
    private Answer application(JSONObject content, String projectId, Map<String, String> params) throws Exception {
        JSONObject project = content.getJSONObject("project");
        if (!project.getString("id").equals(projectId)) {
            return error(404, "Unknown project: " + projectId);
        }
        if (isReviewer(params) && !reviewerMayOpen(content, params, projectId)) {
            return error(401, "Invalid admin api key");
        }
        String sessionId = params.get("session_id");
        Set<String> grants = grants(content, params.get("uuid"));

        JSONObject answer = new JSONObject();
        answer.put("project", synced(project, projectId, sessionId));

        // Every font of the project, also those the device reports as installed: the app links fonts by id
        // only to the fonts of the answer, and keeps a file it holds with the same checksum.
        JSONArray fonts = new JSONArray();
        for (JSONObject font : list(content, "fonts")) {
            File file = new File(contentDir, font.getString("file"));
            JSONObject out = synced(font, projectId, sessionId);
            out.remove("file");
            out.put("checksum", md5(Files.readAllBytes(file.toPath())));
            out.put("fileName", file.getName());
            out.put("url", getBaseUrl() + "/content/" + font.getString("file"));
            fonts.put(out);
        }
        answer.put("fonts", fonts);

        answer.put("cellStyles", syncedList(content, "cellStyles", projectId, sessionId));
        answer.put("collectionStyles", syncedList(content, "collectionStyles", projectId, sessionId));

        JSONArray collections = new JSONArray();
        for (JSONObject collection : list(content, "collections")) {
            collections.put(synced(collection, projectId, sessionId).put("isFree", collectionOpen(collection, grants)));
        }
        answer.put("collections", collections);

        JSONArray templates = new JSONArray();
        for (JSONObject template : list(content, "templates")) {
            byte[] data = Files.readAllBytes(new File(contentDir, template.getString("file")).toPath());
            JSONObject out = synced(template, projectId, sessionId);
            out.remove("file");
            out.put("data", new String(data, StandardCharsets.UTF_8));
            out.put("checksum", md5(data));
            templates.put(out);
        }
        answer.put("templates", templates);

        JSONArray items = new JSONArray();
        for (JSONObject item : list(content, "items")) {
            JSONObject out = synced(item, projectId, sessionId);
            out.put("isFree", itemOpen(content, item, grants));
            out.put("hasContent", hasContent(item));
            out.put("contentSize", hasContent(item) && isPackaged(item) ? contentBytes(item).length : 0);
            items.put(out);
        }
        answer.put("items", items);

        answer.put("durations", syncedList(content, "durations", projectId, sessionId));
        return json(200, answer);
    }

    /** POST applications: the projects of the reviewer identified by the admin api key, echoing filter and session. */
    private Answer applications(JSONObject content, Map<String, String> params) throws Exception {
        JSONObject user = reviewer(content, params);
        if (user == null) {
            return error(401, "Invalid admin api key");
        }
        if (isEmpty(params.get("filter"))) {
            return error(400, "Missing filter");
        }
        JSONArray projects = new JSONArray();
        JSONObject project = content.getJSONObject("project");
        if (strings(user.optJSONArray("projects")).contains(project.getString("id"))) {
            JSONObject out = new JSONObject(project.toString());
            out.put("sessionId", params.get("session_id"));
            out.put("filter", params.get("filter"));
            projects.put(out);
        }
        return json(200, projects);
    }

    /** POST login: checks a reviewer and hands out a new admin api key. */
    private Answer login(JSONObject content, Map<String, String> params) throws Exception {
        JSONObject user = findUser(content, "users", params.get("username"), params.get("password"));
        if (user == null) {
            return error(401, "Invalid username or password");
        }
        String key = UUID.randomUUID().toString();
        synchronized (this) {
            adminApiKeys.put(key, user.getString("username"));
        }
        return json(200, new JSONObject()
                .put("admin_api_key", key)
                .put("fullname", user.getString("fullname"))
                .put("user_type", user.getInt("userType")));
    }

    /** POST login/{projectId}/{deviceId}: registers a test device of a known project. */
    private Answer testDevice(JSONObject content, String projectId, String deviceId) throws Exception {
        if (!content.getJSONObject("project").getString("id").equals(projectId)) {
            return json(404, new JSONObject().put("result", "error").put("error", "Unknown project: " + projectId));
        }
        return json(200, new JSONObject().put("result", "OK").put("deviceId", deviceId));
    }

    /** POST download/{projectId}/{contentItemId}: the URL of the item's content, if this device may have it. */
    private Answer download(JSONObject content, String projectId, String itemId, Map<String, String> params) throws Exception {
        if (!content.getJSONObject("project").getString("id").equals(projectId)) {
            return error(404, "Unknown project: " + projectId);
        }
        JSONObject item = byId(list(content, "items"), itemId);
        if (item == null || !hasContent(item)) {
            return error(404, "No content for item: " + itemId);
        }
        if (isReviewer(params) && !reviewerMayOpen(content, params, projectId)) {
            return error(401, "Invalid admin api key");
        }
        if (!itemOpen(content, item, grants(content, params.get("uuid")))) {
            return error(403, "Item not purchased: " + itemId);
        }
        String url;
        if (!isPackaged(item)) {
            url = item.getString("contentData");
        } else if (kZippedTypes.contains(item.getString("contentType"))) {
            url = getBaseUrl() + "/content/items/" + itemId + ".zip";
        } else {
            url = getBaseUrl() + "/content/items/" + itemId + "/" + itemFiles(item).get(0).getName();
        }
        return json(200, new JSONObject().put("url", url));
    }

    /** POST purchase: stores the transactions of a plain app's device. */
    private Answer purchase(JSONObject content, Map<String, String> params) throws Exception {
        if (!content.getJSONObject("project").getString("id").equals(params.get("app_key"))) {
            return error(404, "Unknown app_key: " + params.get("app_key"));
        }
        JSONArray transactions;
        try {
            transactions = new JSONArray(emptyIfNull(params.get("transactions")));
        } catch (JSONException e) {
            return error(400, "Bad transactions: " + e.getMessage());
        }
        Set<String> products = new HashSet<>();
        for (int i = 0; i < transactions.length(); i++) {
            String product = transactions.getJSONObject(i).optString("product_identifier", "");
            if (product.isEmpty() || !transactions.getJSONObject(i).has("receipt")) {
                return error(400, "Transaction without product_identifier or receipt");
            }
            products.add(product);
        }
        synchronized (this) {
            String uuid = params.get("uuid");
            if (!devicePurchases.containsKey(uuid)) {
                devicePurchases.put(uuid, new HashSet<String>());
            }
            devicePurchases.get(uuid).addAll(products);
        }
        return json(200, new JSONObject().put("result", "OK"));
    }

    /** POST register: stores the push token of a device of a known app (or of a logged-in reviewer). */
    private Answer register(JSONObject content, Map<String, String> params) throws Exception {
        boolean known = content.getJSONObject("project").getString("id").equals(params.get("app_key"))
                || (isReviewer(params) && reviewer(content, params) != null);
        if (!known || isEmpty(params.get("token"))) {
            return json(403, new JSONObject().put("status", "error").put("error", "Unknown app_key or no token"));
        }
        synchronized (this) {
            pushTokens.put(params.get("uuid"), params.get("token"));
        }
        return json(200, new JSONObject().put("status", "ok"));
    }

    /** POST report-a-problem: stores the report. */
    private Answer reportAProblem(Map<String, String> params) throws Exception {
        if (isEmpty(params.get("report_text")) || isEmpty(params.get("support_email"))) {
            return json(400, new JSONObject().put("result", "error").put("error", "Missing report_text or support_email"));
        }
        return json(200, new JSONObject().put("result", "OK"));
    }

    /** POST analytics: a JSON body of the standard parameters plus analyticsData. */
    private Answer analytics(String path, String body) throws Exception {
        JSONObject data;
        try {
            data = new JSONObject(body);
        } catch (JSONException e) {
            return error(400, "Body is not JSON: " + e.getMessage());
        }
        record("analytics", path, data);
        if (!data.has("analyticsData") || isEmpty(data.optString("uuid", null))) {
            return error(400, "Missing analyticsData or uuid");
        }
        return json(200, new JSONObject().put("result", "OK"));
    }

    // MARK: - Entitlement server

    /**
     * The publisher's entitlement server: the action is the last path part (url style "path") or the "do"
     * parameter (url style "query"). signin_form, signin_succeeded and signin_error are pages for the
     * entitlement dialog's web view; a POST signin is the sign-in task and answers {"token": ...}.
     */
    private Answer entitlements(String method, String path, Map<String, String> params) throws Exception {
        String action = path.startsWith("/entitlements/") ? path.substring("/entitlements/".length()) : params.get("do");
        action = isEmpty(action) ? "signin_form" : action;
        JSONObject content = content();
        if (action.equals("signin") && "POST".equals(method)) {
            record("signin", path, new JSONObject(params));
            JSONObject user = findUser(content, "entitlementUsers", params.get("username"), params.get("password"));
            if (user == null) {
                return error(401, "Invalid username or password");
            }
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                entitlementTokens.put(token, user.getString("username"));
            }
            return json(200, new JSONObject().put("token", token));
        }
        JSONObject user = entitlementUser(content, params.get("token"));
        switch (action) {
            case "signin":
                return page("Signing in", "<p>Signing in&hellip;</p>");
            case "signin_form":
                if (user != null) {
                    return page("Account", "<p>Signed in as " + escape(user.getString("name")) + ".</p>"
                            + "<p><a href=\"tp-entitlements-clear-token://self\">Sign out</a></p>"
                            + "<p><a href=\"tp-close://self\">Close</a></p>");
                }
                return page("Sign in", "<form method=\"get\" action=\"/entitlements\">"
                        + "<input type=\"hidden\" name=\"do\" value=\"signin\">"
                        + "<p><label>User name <input type=\"text\" name=\"username\"></label></p>"
                        + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                        + "<p><input type=\"submit\" value=\"Sign in\"></p></form>"
                        + "<p><a href=\"tp-close://self\">Close</a></p>");
            case "signin_succeeded":
                if (user == null) {
                    return page("Sign in", "<p>Unknown token.</p><p><a href=\"tp-entitlements-signin://self\">Try again</a></p>");
                }
                return page("Signed in", "<p>Welcome, " + escape(user.getString("name")) + ".</p>"
                        + "<p><a href=\"tp-close://self\">Close</a></p>");
            case "signin_error":
                return page("Sign in failed", "<p>" + escape(emptyIfNull(params.get("error"))) + "</p>"
                        + "<p><a href=\"tp-entitlements-signin://self\">Try again</a></p>"
                        + "<p><a href=\"tp-close://self\">Close</a></p>");
            default:
                return error(404, "Unknown entitlement action: " + action);
        }
    }

    // MARK: - Files

    /** GET /content/...: a public file, or items/{id}.zip = the item folder zipped now. */
    private Answer file(String relativePath) throws IOException {
        File file = new File(contentDir, relativePath).getCanonicalFile();
        boolean isPublic = false;
        for (String folder : kPublicFolders) {
            isPublic |= file.getPath().startsWith(new File(contentDir, folder).getCanonicalPath() + File.separator);
        }
        if (!isPublic) {
            return error(404, "Not found: " + relativePath);
        }
        if (file.isFile()) {
            return new Answer(200, mimeType(file.getName()), Files.readAllBytes(file.toPath()));
        }
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        if (relativePath.startsWith("items/") && relativePath.endsWith(".zip") && folder.isDirectory()) {
            return new Answer(200, "application/zip", zip(folder));
        }
        return error(404, "Not found: " + relativePath);
    }

    /** The bytes the app downloads for a packaged item: the zipped folder or its single file. */
    private byte[] contentBytes(JSONObject item) throws IOException, JSONException {
        File folder = new File(contentDir, "items/" + item.getString("id"));
        if (kZippedTypes.contains(item.getString("contentType"))) {
            return zip(folder);
        }
        return Files.readAllBytes(itemFiles(item).get(0).toPath());
    }

    private List<File> itemFiles(JSONObject item) throws JSONException {
        File[] files = new File(contentDir, "items/" + item.getString("id")).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /** Zips a folder with paths relative to it (the same bytes every time for unchanged files). */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    // MARK: - Access rules

    private boolean isPackaged(JSONObject item) throws JSONException {
        return kPackagedTypes.contains(item.getString("contentType"));
    }

    /** Content exists when the sample says so and a packaged item has a non-empty folder. */
    private boolean hasContent(JSONObject item) throws JSONException {
        return item.optBoolean("hasContent") && (!isPackaged(item) || !itemFiles(item).isEmpty());
    }

    /**
     * What this device may open beyond free content: the products it registered through /purchase; "*" when it
     * bought a subscription (a duration). Sign-ins (entitlement tokens, reviewer logins) grant nothing.
     */
    private Set<String> grants(JSONObject content, String uuid) throws JSONException {
        Set<String> grants = new HashSet<>();
        synchronized (this) {
            if (devicePurchases.containsKey(uuid)) {
                grants.addAll(devicePurchases.get(uuid));
            }
        }
        for (JSONObject duration : list(content, "durations")) {
            if (grants.contains(duration.optString("productIdentifier"))) {
                grants.add("*");
            }
        }
        return grants;
    }

    private static boolean collectionOpen(JSONObject collection, Set<String> grants) throws JSONException {
        String product = collection.optString("productIdentifier", "");
        return collection.optBoolean("isFree") || grants.contains("*") || (!product.isEmpty() && grants.contains(product));
    }

    private static boolean itemOpen(JSONObject content, JSONObject item, Set<String> grants) throws JSONException {
        String product = item.optString("productIdentifier", "");
        if (item.optBoolean("isFree") || grants.contains("*") || (!product.isEmpty() && grants.contains(product))) {
            return true;
        }
        JSONObject collection = byId(list(content, "collections"), item.optString("collectionId"));
        return product.isEmpty() && collection != null && collectionOpen(collection, grants);
    }

    private static boolean isReviewer(Map<String, String> params) {
        return "reviewer".equals(params.get("environment"));
    }

    /** The reviewer user of the request's admin api key (and username, when sent), or null. */
    private JSONObject reviewer(JSONObject content, Map<String, String> params) throws JSONException {
        String username;
        synchronized (this) {
            username = adminApiKeys.get(emptyIfNull(params.get("admin_api_key")));
        }
        if (username == null || (params.get("username") != null && !username.equals(params.get("username")))) {
            return null;
        }
        for (JSONObject user : list(content, "users")) {
            if (user.getString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private boolean reviewerMayOpen(JSONObject content, Map<String, String> params, String projectId) throws JSONException {
        JSONObject user = reviewer(content, params);
        return user != null && strings(user.optJSONArray("projects")).contains(projectId);
    }

    private JSONObject entitlementUser(JSONObject content, String token) throws JSONException {
        String username;
        synchronized (this) {
            username = entitlementTokens.get(emptyIfNull(token));
        }
        for (JSONObject user : list(content, "entitlementUsers")) {
            if (user.getString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject findUser(JSONObject content, String key, String username, String password) throws JSONException {
        for (JSONObject user : list(content, key)) {
            if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    // MARK: - Helpers

    /** project.json with {server} replaced by this server's base URL, read on every request. */
    private JSONObject content() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(contentDir, "project.json").toPath()), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{server}", getBaseUrl()));
    }

    private static List<JSONObject> list(JSONObject content, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = content.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject byId(List<JSONObject> objects, String id) throws JSONException {
        for (JSONObject object : objects) {
            if (object.getString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** A copy stamped with projectId and sessionId, so the app's sweep keeps it. */
    private static JSONObject synced(JSONObject object, String projectId, String sessionId) throws JSONException {
        return new JSONObject(object.toString()).put("projectId", projectId).put("sessionId", sessionId);
    }

    private static JSONArray syncedList(JSONObject content, String key, String projectId, String sessionId) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject object : list(content, key)) {
            array.put(synced(object, projectId, sessionId));
        }
        return array;
    }

    private synchronized void record(String action, String path, JSONObject params) throws JSONException {
        if (!received.containsKey(action)) {
            received.put(action, new ArrayList<JSONObject>());
        }
        received.get(action).add(params.put("_path", path));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            String key = URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8");
            params.put(key, split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    private static Answer json(int status, Object json) {
        return new Answer(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int status, String message) {
        try {
            return json(status, new JSONObject().put("error", message));
        } catch (JSONException e) {
            return new Answer(status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Answer page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    private static void log(String message) {
        System.out.println("[platform] " + message);
    }
}
