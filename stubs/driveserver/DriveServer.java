// Replacement for the Google Drive API v3 server (www.googleapis.com/drive/v3, its upload and batch
// endpoints), which cannot be reached here. It answers, for real, the calls the app's Drive code makes
// through the Drive client library: files.get (metadata and alt=media), files.list (q on parents,
// name, mimeType, trashed, appProperties; paging), files.create (folders, metadata, multipart, media
// and resumable uploads, preset ids), files.update (metadata, addParents/removeParents, media),
// files.delete, files.generateIds, batch requests (multipart/mixed, at most 100 parts),
// changes.getStartPageToken, changes.list and about.get (storageQuota, user).
// Files are kept in a folder on this machine, one sub-folder per account: the bearer token that
// GoogleAccountCredential (stubs) sends names the account.
// Run: java -cp <app classes>:<gson jar> driveserver.DriveServer [port] [storageDir] [quotaBytes]
// and point the app at it with the drive_server_url setting (app.drive.sync.DriveEndpoint).
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves a local imitation of the Drive v3 REST API over the JDK HttpServer. handle turns each
 * exchange into a Request, dispatch routes it by path and method to one operation, and that
 * operation reads or changes one account's Store. The Store's put and delete both write to disk
 * and append to the change log that changes() pages through. Operations on one account run while
 * holding that Store's monitor, and the stores and uploads maps each have their own lock.
 */
public final class DriveServer {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    /**
     * An Authorization header must read "Bearer " + this prefix + account name, and storeFor takes
     * everything after the prefix as the account key, so "Bearer local-token:alice" selects
     * account alice.
     */
    static final String TOKEN_PREFIX = "local-token:";
    /**
     * A batch with more parts than this is refused with 400 before any of its parts runs.
     */
    private static final int MAX_BATCH = 100;
    /**
     * Formats instants in UTC with millisecond precision and a literal Z suffix; create, update
     * and logChange all stamp times through it.
     */
    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 64 symbols; newId draws each of its 32 random characters from this string.
     */
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final HttpServer server;
    private final File root;
    private final long quotaBytes;
    /**
     * Maps an account name to its Store. storeFor creates each entry on first use, it is kept for
     * the server's life, and access is guarded by synchronizing on the map itself.
     */
    private final Map<String, Store> stores = new HashMap<>();
    /**
     * Maps a resumable session id to its pending Upload; an entry lives from the initiating
     * request until the chunk that completes it.
     */
    private final Map<String, Upload> uploads = new HashMap<>();

    private DriveServer(HttpServer server, File root, long quotaBytes) {
        this.server = server;
        this.root = root;
        this.quotaBytes = quotaBytes;
    }

    /** Starts a server on localhost; port 0 takes a free port. */
    public static DriveServer start(int port, File storageDir, long quotaBytes) throws IOException {
        // Binds only the loopback address, so other machines cannot reach the server; a backlog of
        // 0 leaves the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer drive = new DriveServer(http, storageDir, quotaBytes);
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        storageDir.mkdirs();
        // Every path goes to the one handler, and all routing happens in dispatch.
        http.createContext("/", drive::handle);
        // Up to four requests run at once, which is why the stores map, the uploads map and each
        // Store are locked.
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return drive;
    }

    public static DriveServer start(int port, File storageDir) throws IOException {
        // The default quota is 15 GiB, that is 15 * 1024^3 = 16,106,127,360 bytes.
        return start(port, storageDir, 15L * 1024 * 1024 * 1024);
    }

    public int port() {
        // When the server was started with port 0, this returns the port actually bound.
        return server.getAddress().getPort();
    }

    /** The root URL to give the Drive client (it appends drive/v3/, upload/drive/v3/, batch/drive/v3). */
    public String rootUrl() {
        // Resumable-upload Location URLs are built from this as well.
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        // stop(0) returns without waiting for exchanges in flight. The fixed pool created in start
        // is then shut down so its threads do not keep the JVM alive.
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        // The arguments are positional: port (default 8766), storage folder (default drive-data
        // under the working directory) and quota in bytes (default 15 GiB). A non-numeric port or
        // quota throws NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        File dir = new File(args.length > 1 ? args[1] : "drive-data");
        long quota = args.length > 2 ? Long.parseLong(args[2]) : 15L * 1024 * 1024 * 1024;
        // The server's pool threads keep the process running after main returns.
        DriveServer s = start(port, dir, quota);
        System.out.println("Drive replacement server on " + s.rootUrl() + " storing in " + dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Request {
        String method;
        String path;
        /**
         * Holds the decoded query; when a key is repeated, parseQuery keeps its last value.
         */
        Map<String, String> query = new LinkedHashMap<>();
        /**
         * Header names are stored lowercased and only the first value of each header is kept,
         * which lets header() match names case-insensitively.
         */
        Map<String, String> headers = new HashMap<>();
        /**
         * Starts as an empty array, so the parsers always have a non-null body to read.
         */
        byte[] body = new byte[0];

        /**
         * The lowercase lookup matches both handle and parseInner, which store their keys
         * lowercased.
         */
        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String param(String name) {
            return query.get(name);
        }
    }

    static final class Response {
        int status;
        String contentType;
        byte[] body;
        /**
         * Holds extra headers, such as Location for a new resumable session and Range for a
         * partial one.
         */
        Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response empty(int status) {
            // A null content type makes send write no Content-Type header, and the empty body
            // makes it declare a response with no body.
            return new Response(status, null, new byte[0]);
        }
    }

    /**
     * Every operation throws this checked exception to abort with an HTTP status. dispatch and
     * handle turn it into Drive's JSON error shape.
     */
    static final class DriveError extends Exception {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }

        /**
         * Builds {"error":{"code","message","errors":[{"domain":"global","reason","message"}]}}
         * and also uses code as the HTTP status, so a missing file becomes a 404 whose reason is
         * notFound.
         */
        Response toResponse() {
            JsonObject item = new JsonObject();
            item.addProperty("domain", "global");
            item.addProperty("reason", reason);
            item.addProperty("message", getMessage());
            JsonArray errors = new JsonArray();
            errors.add(item);
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", getMessage());
            error.add("errors", errors);
            JsonObject root = new JsonObject();
            root.add("error", error);
            return Response.json(code, root);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request req = new Request();
        try {
            // The method is uppercased so dispatch can compare it with "GET", "PATCH" and the
            // other names directly.
            req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = exchange.getRequestURI();
            // The raw path keeps its percent escapes, so an id with an encoded slash stays one
            // segment; dispatch decodes the id itself.
            req.path = uri.getRawPath();
            parseQuery(uri.getRawQuery(), req.query);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) req.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            try (InputStream in = exchange.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            // A gzip-encoded body is inflated here, so dispatch and the multipart parsers always
            // see plain bytes.
            if ("gzip".equalsIgnoreCase(req.header("Content-Encoding"))) {
                try (InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(req.body))) {
                    req.body = in.readAllBytes();
                }
            }
            Response res = dispatch(req);
            send(exchange, res);
        } catch (Exception e) {
            // Reached for failures outside dispatch, such as a body that is not valid gzip or an
            // IOException while reading the request.
            send(exchange, new DriveError(500, "backendError", String.valueOf(e)).toResponse());
        } finally {
            // Closing in finally ends the exchange on every path, including a failed send.
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Response res) throws IOException {
        if (res.contentType != null) exchange.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> h : res.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean noBody = res.body.length == 0;
        // Per the HttpServer contract, -1 announces a response with no body, whereas 0 would mean
        // a chunked body of unknown length.
        exchange.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
    }

    /**
     * Splits on &, gives a pair without = the empty value, and URL-decodes both sides, so +
     * becomes a space. For example, "q=name%3D%27a%27&fields" yields q -> name='a' and fields ->
     * "". A repeated key keeps its last value.
     */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * batch also calls this for each inner part, so it catches every failure itself and always
     * returns a Response.
     */
    Response dispatch(Request req) {
        try {
            String override = req.header("X-HTTP-Method-Override");
            // Only a POST can be overridden; for example, a POST carrying X-HTTP-Method-Override:
            // PATCH is handled as files.update.
            if (override != null && req.method.equals("POST")) req.method = override.toUpperCase(Locale.ROOT);
            String path = req.path;
            // Media downloads (files.get with alt=media through executeMedia*) come under /download.
            if (path.startsWith("/download/drive/v3/")) path = path.substring("/download".length());
            // Batch is routed before storeFor, so authentication happens for each inner request,
            // which takes the outer Authorization header if it has none.
            if (path.equals("/batch/drive/v3") || path.equals("/batch")) {
                return batch(req);
            }
            // Session chunks are handled without holding the Store lock here; resumableChunk takes
            // that lock itself, and only for the final create or update.
            if (path.startsWith("/upload/drive/v3/session/")) {
                Store store = storeFor(req);
                return resumableChunk(store, req, path.substring("/upload/drive/v3/session/".length()));
            }
            // Every remaining route needs a valid token, so a missing token gives 401 even for a
            // path that would be 404.
            Store store = storeFor(req);
            // Holding the account's Store monitor makes each operation atomic against others on
            // the same account, including its metadata and change-log writes to disk.
            synchronized (store) {
                if (path.startsWith("/upload/drive/v3/files")) {
                    String rest = path.substring("/upload/drive/v3/files".length());
                    // A bare /upload/drive/v3/files creates a file, while
                    // /upload/drive/v3/files/<id> updates that file.
                    String id = rest.startsWith("/") ? decode(rest.substring(1)) : null;
                    return upload(store, req, id);
                }
                if (!path.startsWith("/drive/v3/")) throw new DriveError(404, "notFound", "Not Found");
                String rest = path.substring("/drive/v3/".length());
                if (rest.equals("about")) return about(store);
                if (rest.equals("changes/startPageToken")) return startPageToken(store);
                if (rest.equals("changes")) return changes(store, req);
                if (rest.equals("files/generateIds")) return generateIds(req);
                if (rest.equals("files")) {
                    if (req.method.equals("GET")) return list(store, req);
                    // A POST to files with a JSON body is a metadata-only create, and for a
                    // non-folder mimeType create still writes an empty blob.
                    if (req.method.equals("POST")) return create(store, metadataOf(req.body), null, null);
                }
                if (rest.startsWith("files/")) {
                    String id = decode(rest.substring("files/".length()));
                    switch (req.method) {
                        case "GET":
                            return get(store, req, id);
                        case "PATCH":
                        case "PUT":
                            return update(store, req, id, metadataOf(req.body), null, null);
                        case "DELETE":
                            // Deletes at once and recursively rather than trashing; trashing goes
                            // through update with trashed set to true.
                            store.delete(id);
                            return Response.empty(204);
                        default:
                            break;
                    }
                }
                throw new DriveError(404, "notFound", "Not Found");
            }
        } catch (DriveError e) {
            return e.toResponse();
        } catch (IOException | RuntimeException e) {
            return new DriveError(500, "backendError", String.valueOf(e)).toResponse();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Store storeFor(Request req) throws DriveError, IOException {
        String auth = req.header("Authorization");
        // The length test rejects a header with nothing after the prefix, which would otherwise
        // select an account with an empty name.
        if (auth == null || !auth.startsWith("Bearer " + TOKEN_PREFIX) || auth.length() <= ("Bearer " + TOKEN_PREFIX).length()) {
            throw new DriveError(401, "authError", "Request had invalid authentication credentials.");
        }
        String account = auth.substring(("Bearer " + TOKEN_PREFIX).length());
        // Locking the map means two concurrent first requests for one account share a single
        // Store, and that account's folder is loaded once.
        synchronized (stores) {
            Store store = stores.get(account);
            if (store == null) {
                store = new Store(account, new File(root, URLEncoder.encode(account, StandardCharsets.UTF_8)));
                stores.put(account, store);
            }
            return store;
        }
    }

    private static JsonObject metadataOf(byte[] body) throws DriveError {
        // An empty body means no metadata. A JSON value that is not an object, such as an array,
        // is also treated as empty, while text that does not parse gives 400.
        if (body == null || body.length == 0) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new DriveError(400, "parseError", "Parse Error");
        }
    }

    // ---------------------------------------------------------------- operations

    private Response get(Store store, Request req, String id) throws DriveError, IOException {
        // An unknown id gives 404 for both a metadata read and a media read.
        JsonObject file = store.require(id);
        if ("media".equals(req.param("alt"))) {
            if (isFolder(file)) throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
            // The content is served with the file's stored mimeType as Content-Type, and a missing
            // blob gives an empty body.
            return new Response(200, file.has("mimeType") ? file.get("mimeType").getAsString() : "application/octet-stream", store.content(id));
        }
        return Response.json(200, file);
    }

    private Response list(Store store, Request req) throws DriveError {
        Query.Node q = null;
        String qs = req.param("q");
        // A blank q counts as no query.
        if (qs != null && !qs.trim().isEmpty()) q = Query.parse(qs);
        int pageSize = 100;
        // pageSize defaults to 100 and is clamped to 1..1000, so 5000 becomes 1000 and 0 becomes
        // 1.
        if (req.param("pageSize") != null) pageSize = Math.max(1, Math.min(1000, Integer.parseInt(req.param("pageSize"))));
        int offset = 0;
        // A page token is a plain offset into the match list, as produced below. It is not tied to
        // the query, so it counts positions in whatever matches at the next call.
        if (req.param("pageToken") != null && !req.param("pageToken").isEmpty()) {
            try {
                offset = Integer.parseInt(req.param("pageToken"));
            } catch (NumberFormatException e) {
                throw new DriveError(400, "invalid", "Invalid Value");
            }
        }
        List<JsonObject> matches = new ArrayList<>();
        // Iterates in the LinkedHashMap's insertion order: the load order at startup, then
        // first-put order for new files. Replacing an existing id keeps its place.
        for (JsonObject f : store.files.values()) {
            // With no q, trashed files are hidden. With a q, only the query decides, so trashed
            // files appear unless the query excludes them.
            if (q == null ? !f.get("trashed").getAsBoolean() : q.test(f)) matches.add(f);
        }
        JsonArray files = new JsonArray();
        for (int i = offset; i < Math.min(matches.size(), offset + pageSize); i++) files.add(matches.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#fileList");
        out.addProperty("incompleteSearch", false);
        // For example, with 250 matches and pageSize 100, offset 0 returns token "100" and offset
        // 100 returns "200". Offset 200 then returns the last 50 matches and no token.
        if (offset + pageSize < matches.size()) out.addProperty("nextPageToken", String.valueOf(offset + pageSize));
        out.add("files", files);
        return Response.json(200, out);
    }

    private Response generateIds(Request req) {
        // count defaults to 10 and is clamped to 1..1000.
        int count = req.param("count") == null ? 10 : Math.max(1, Math.min(1000, Integer.parseInt(req.param("count"))));
        JsonArray ids = new JsonArray();
        for (int i = 0; i < count; i++) ids.add(newId());
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#generatedIds");
        // The space parameter is echoed back without being checked.
        out.addProperty("space", req.param("space") == null ? "drive" : req.param("space"));
        out.add("ids", ids);
        return Response.json(200, out);
    }

    /**
     * Returns "1" followed by 32 random ID_CHARS characters, 33 in all. It also names upload
     * sessions and batch boundaries. Uniqueness is not checked here; create checks an id against
     * the store.
     */
    static String newId() {
        StringBuilder sb = new StringBuilder("1");
        for (int i = 0; i < 32; i++) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return sb.toString();
    }

    private Response create(Store store, JsonObject meta, byte[] content, String contentType) throws DriveError, IOException {
        // A client-supplied id, such as one from generateIds, is used as given, and a JSON null id
        // counts as absent.
        String id = meta.has("id") && !meta.get("id").isJsonNull() ? meta.get("id").getAsString() : newId();
        // An id already in the store gives 409, so a retried create with the same preset id cannot
        // overwrite the earlier file.
        if (store.files.containsKey(id)) throw new DriveError(409, "fileIdInUse", "A file already exists with the provided ID.");
        String now = RFC3339.format(Instant.now());
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("name", meta.has("name") ? meta.get("name").getAsString() : "Untitled");
        // A mimeType in the metadata wins over the upload's content type. For example, metadata
        // without mimeType and a text/plain media part yield text/plain.
        String mime = meta.has("mimeType") ? meta.get("mimeType").getAsString()
                : (contentType != null ? contentType : "application/octet-stream");
        file.addProperty("mimeType", mime);
        JsonArray parents = new JsonArray();
        // Every parent other than the alias root must exist, and the first unknown one aborts with
        // 404 before anything is written. An absent or empty parents list puts the file under
        // root.
        if (meta.has("parents") && meta.get("parents").isJsonArray() && meta.getAsJsonArray("parents").size() > 0) {
            for (JsonElement p : meta.getAsJsonArray("parents")) {
                String pid = p.getAsString();
                if (!pid.equals("root")) {
                    JsonObject parent = store.files.get(pid);
                    if (parent == null) throw new DriveError(404, "notFound", "File not found: " + pid + ".");
                }
                parents.add(pid);
            }
        } else {
            parents.add("root");
        }
        file.add("parents", parents);
        // trashed defaults to false and is always present, since list and trashUsage read it
        // without checking.
        file.addProperty("trashed", meta.has("trashed") && meta.get("trashed").getAsBoolean());
        file.addProperty("starred", false);
        file.addProperty("createdTime", meta.has("createdTime") ? meta.get("createdTime").getAsString() : now);
        file.addProperty("modifiedTime", meta.has("modifiedTime") ? meta.get("modifiedTime").getAsString() : now);
        // version is a decimal string starting at "1", and each update adds one to it.
        file.addProperty("version", "1");
        JsonArray spaces = new JsonArray();
        spaces.add("drive");
        file.add("spaces", spaces);
        copyMap(meta, file, "appProperties");
        copyMap(meta, file, "properties");
        if (meta.has("description")) file.add("description", meta.get("description"));
        // A folder gets no blob, size or md5Checksum; usage() counts only files that have a size,
        // so folders use no quota.
        if (!FOLDER_MIME.equals(mime)) {
            byte[] data = content == null ? new byte[0] : content;
            // Quota is checked before the blob is written, so a refusal leaves nothing on disk or
            // in the map.
            checkQuota(store, data.length, 0);
            store.writeContent(id, data);
            setContentFields(file, data);
        }
        // put writes the metadata and logs a change, so the new file shows up in changes.list.
        store.put(file);
        return Response.json(200, file);
    }

    private Response update(Store store, Request req, String id, JsonObject meta, byte[] content, String contentType) throws DriveError, IOException {
        JsonObject file = store.require(id);
        // Only these six keys are copied from the metadata; others, such as id, parents or
        // createdTime, are ignored on update.
        for (String key : new String[]{"name", "mimeType", "description", "modifiedTime", "trashed", "starred"}) {
            if (meta.has(key)) file.add(key, meta.get(key));
        }
        // In appProperties and properties, a JSON null deletes that key and any other value adds
        // or replaces it, so {"a":null,"b":"2"} removes a and sets b.
        mergeMap(meta, file, "appProperties");
        mergeMap(meta, file, "properties");
        // This is the array inside the stored file object, so removals and additions change the
        // stored file in place.
        JsonArray parents = file.getAsJsonArray("parents");
        // removeParents runs before addParents, so an id named in both ends up present. Ids are
        // comma-separated and trimmed, and removing a parent the file lacks does nothing.
        String remove = req.param("removeParents");
        if (remove != null) {
            for (String p : remove.split(",")) {
                for (int i = parents.size() - 1; i >= 0; i--) if (parents.get(i).getAsString().equals(p.trim())) parents.remove(i);
            }
        }
        String add = req.param("addParents");
        if (add != null) {
            for (String p : add.split(",")) {
                String pid = p.trim();
                // Each new parent other than root must already exist, or the update stops with
                // 404.
                if (!pid.equals("root") && !store.files.containsKey(pid)) throw new DriveError(404, "notFound", "File not found: " + pid + ".");
                parents.add(pid);
            }
        }
        // version goes up on every update, including metadata-only ones.
        long version = Long.parseLong(file.get("version").getAsString()) + 1;
        file.addProperty("version", String.valueOf(version));
        if (content != null) {
            if (isFolder(file)) throw new DriveError(400, "invalid", "Folders have no content.");
            // The old size is passed as replacing, so the quota check measures only the net
            // growth: replacing 10 MB with 12 MB needs 2 MB of headroom.
            long old = file.has("size") ? Long.parseLong(file.get("size").getAsString()) : 0L;
            checkQuota(store, content.length, old);
            store.writeContent(id, content);
            setContentFields(file, content);
            // modifiedTime becomes now unless the client sent one, and both branches apply this
            // rule, so an update always refreshes modifiedTime unless the client supplied its own.
            if (!meta.has("modifiedTime")) file.addProperty("modifiedTime", RFC3339.format(Instant.now()));
        } else if (!meta.has("modifiedTime")) {
            file.addProperty("modifiedTime", RFC3339.format(Instant.now()));
        }
        store.put(file);
        return Response.json(200, file);
    }

    private void checkQuota(Store store, long adding, long replacing) throws DriveError {
        // For example, with usage 100 and quota 150, replacing 40 bytes by 80 gives 100 - 40 + 80
        // = 140 and is allowed, while 200 bytes would give 260 and a 403. Trashed files count
        // toward usage.
        if (store.usage() - replacing + adding > quotaBytes) {
            throw new DriveError(403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.");
        }
    }

    private static void setContentFields(JsonObject file, byte[] data) {
        // size is stored as a decimal string, and md5Checksum as lowercase hex of the same bytes.
        file.addProperty("size", String.valueOf(data.length));
        file.addProperty("md5Checksum", md5(data));
    }

    private static void copyMap(JsonObject from, JsonObject to, String key) {
        // On create this builds a fresh map without the null-valued entries; a value that is not
        // an object is ignored.
        if (from.has(key) && from.get(key).isJsonObject()) {
            JsonObject map = new JsonObject();
            for (Map.Entry<String, JsonElement> e : from.getAsJsonObject(key).entrySet()) {
                if (!e.getValue().isJsonNull()) map.add(e.getKey(), e.getValue());
            }
            to.add(key, map);
        }
    }

    private static void mergeMap(JsonObject from, JsonObject to, String key) {
        // Unlike copyMap, this merges into the file's existing map and lets null values delete
        // keys.
        if (!from.has(key) || !from.get(key).isJsonObject()) return;
        JsonObject map = to.has(key) ? to.getAsJsonObject(key) : new JsonObject();
        for (Map.Entry<String, JsonElement> e : from.getAsJsonObject(key).entrySet()) {
            if (e.getValue().isJsonNull()) map.remove(e.getKey());
            else map.add(e.getKey(), e.getValue());
        }
        to.add(key, map);
    }

    static boolean isFolder(JsonObject file) {
        // Reads mimeType without checking for it; create always sets it.
        return FOLDER_MIME.equals(file.get("mimeType").getAsString());
    }

    static String md5(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the catch below is not expected to run.
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            // Writes two lowercase hex digits per byte, giving 32 characters for the 16-byte
            // digest.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- uploads

    static final class Upload {
        /**
         * The account that owns the session; a chunk sent with another account's token is refused
         * as not found.
         */
        String account;
        String fileId;
        /**
         * Metadata from the initiating request, applied only when the last chunk arrives.
         */
        JsonObject meta;
        String contentType;
        /**
         * The initiating request's query, kept so its addParents and removeParents apply when the
         * session completes.
         */
        Map<String, String> query;
        /**
         * Chunks accumulate here in memory until the upload is complete.
         */
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private Response upload(Store store, Request req, String id) throws DriveError, IOException {
        String type = req.param("uploadType");
        String contentType = req.header("Content-Type");
        // A multipart upload needs exactly two parts: JSON metadata first, then the media, whose
        // own Content-Type header becomes the upload's content type.
        if ("multipart".equals(type)) {
            List<Part> parts = Multipart.parse(req.body, contentType);
            if (parts.size() != 2) throw new DriveError(400, "badContent", "Multipart upload needs metadata and media.");
            JsonObject meta = metadataOf(parts.get(0).body);
            String mediaType = parts.get(1).headers.get("content-type");
            return id == null ? create(store, meta, parts.get(1).body, mediaType) : update(store, req, id, meta, parts.get(1).body, mediaType);
        }
        if ("media".equals(type)) {
            // A media upload carries the whole content and no metadata, so a file created this way
            // is named Untitled.
            return id == null ? create(store, new JsonObject(), req.body, contentType) : update(store, req, id, new JsonObject(), req.body, contentType);
        }
        // The initiating request only registers a session and answers with its Location; nothing
        // reaches the store until the final chunk.
        if ("resumable".equals(type)) {
            Upload up = new Upload();
            up.account = store.account;
            up.fileId = id;
            up.meta = metadataOf(req.body);
            // The content type announced up front is the one used; the chunks' own Content-Type
            // headers are not read.
            up.contentType = req.header("X-Upload-Content-Type");
            up.query = req.query;
            String session = newId();
            synchronized (uploads) {
                uploads.put(session, up);
            }
            Response res = Response.empty(200);
            // The client then sends chunks to this URL, which dispatch routes to resumableChunk.
            res.headers.put("Location", rootUrl() + "upload/drive/v3/session/" + session);
            return res;
        }
        // A request with no uploadType also ends here, with the message "Invalid uploadType:
        // null".
        throw new DriveError(400, "invalid", "Invalid uploadType: " + type);
    }

    private Response resumableChunk(Store store, Request req, String session) throws DriveError, IOException {
        Upload up;
        synchronized (uploads) {
            up = uploads.get(session);
        }
        // An unknown or finished session, or one owned by another account, gives 404.
        if (up == null || !up.account.equals(store.account)) throw new DriveError(404, "notFound", "Upload session not found.");
        // Each chunk is appended as it arrives. The start offset in Content-Range is not compared,
        // so the bytes are joined in arrival order.
        up.data.write(req.body);
        String range = req.header("Content-Range");
        // "bytes a-b/total" or "bytes */total": complete once the total is reached; "/*" means more follows.
        boolean complete = true;
        // A chunk without Content-Range counts as complete, so a single PUT carrying the whole
        // body finishes the upload.
        if (range != null) {
            String total = range.substring(range.indexOf('/') + 1).trim();
            // For example, "bytes 0-262143/1000000" with 262144 bytes held stays incomplete (308,
            // Range bytes=0-262143). "bytes 262144-999999/1000000" then reaches 1000000 bytes and
            // completes the upload, while a total of * never completes.
            complete = !total.equals("*") && up.data.size() >= Long.parseLong(total);
        }
        if (!complete) {
            Response res = Response.empty(308);
            // No Range header is sent while nothing has been received.
            if (up.data.size() > 0) res.headers.put("Range", "bytes=0-" + (up.data.size() - 1));
            return res;
        }
        synchronized (uploads) {
            // The session is removed before the create or update runs, so a failure such as a
            // quota refusal ends it and the client cannot resume.
            uploads.remove(session);
        }
        synchronized (store) {
            // update reads addParents and removeParents from a Request, so a Request carrying only
            // the saved query passes those parameters through.
            Request fake = new Request();
            fake.query = up.query;
            return up.fileId == null
                    ? create(store, up.meta, up.data.toByteArray(), up.contentType)
                    : update(store, fake, up.fileId, up.meta, up.data.toByteArray(), up.contentType);
        }
    }

    static final class Part {
        /**
         * Header names are lowercased by parsePart.
         */
        Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    static final class Multipart {
        static String boundary(String contentType) throws DriveError {
            if (contentType == null) throw new DriveError(400, "badContent", "No content type.");
            // The boundary parameter is found case-insensitively among the ;-separated parameters
            // and stripped of surrounding quotes, so multipart/related; boundary="xyz" gives xyz.
            for (String p : contentType.split(";")) {
                String t = p.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    String b = t.substring("boundary=".length());
                    if (b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                    return b;
                }
            }
            throw new DriveError(400, "badContent", "No multipart boundary.");
        }

        static List<Part> parse(byte[] body, String contentType) throws DriveError {
            // ISO-8859-1 maps each character to one byte, so the delimiter matches byte for byte
            // even inside binary bodies.
            byte[] delim = ("--" + boundary(contentType)).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            // Any preamble before the first delimiter is skipped, since the loop starts at that
            // delimiter.
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                // A delimiter followed by -- is the closing one, and parsing stops there.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start = skipLineEnd(body, start);
                int next = indexOf(body, delim, start);
                // A part with no delimiter after it is dropped.
                if (next < 0) break;
                int end = next;
                // The line break before the next delimiter belongs to the delimiter, not the body,
                // so "abc\r\n--b" yields the body abc.
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                else if (end >= 1 && body[end - 1] == '\n') end -= 1;
                parts.add(parsePart(body, start, end));
                pos = next;
            }
            return parts;
        }

        static Part parsePart(byte[] body, int start, int end) {
            Part part = new Part();
            int p = start;
            // Reads header lines up to the first empty line, which may end in CRLF or LF, and
            // ignores lines without a colon. If no empty line comes, everything counts as headers
            // and the body is empty.
            while (p < end) {
                int eol = indexOf(body, new byte[]{'\n'}, p);
                if (eol < 0 || eol > end) eol = end;
                String line = new String(body, p, eol - p, StandardCharsets.ISO_8859_1).replace("\r", "");
                // Clamping to end keeps the header scan inside this part.
                p = Math.min(eol + 1, end);
                if (line.isEmpty()) break;
                int colon = line.indexOf(':');
                if (colon > 0) part.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Math.max guards the case where the header scan used up the whole part.
            part.body = java.util.Arrays.copyOfRange(body, p, Math.max(p, end));
            return part;
        }

        static int skipLineEnd(byte[] b, int i) {
            // Handles CRLF, LF or no line break at all.
            if (i < b.length && b[i] == '\r') i++;
            if (i < b.length && b[i] == '\n') i++;
            return i;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- batch

    private Response batch(Request outer) throws DriveError {
        // The outer body is multipart/mixed, and each part holds a whole HTTP request: request
        // line, headers and body.
        List<Part> parts = Multipart.parse(outer.body, outer.header("Content-Type"));
        if (parts.size() > MAX_BATCH) throw new DriveError(400, "batchSizeTooLarge", "A batch holds at most " + MAX_BATCH + " requests.");
        // A fresh boundary is drawn for the response body.
        String boundary = "batch_" + newId();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (Part part : parts) {
            n++;
            Request inner = parseInner(part.body);
            if (inner.header("Authorization") == null && outer.header("Authorization") != null) {
                inner.headers.put("authorization", outer.header("Authorization"));
            }
            // Parts run one after another in order, each through dispatch, so each takes and
            // releases its account's lock by itself. A failing part yields its own error part and
            // does not stop the others.
            Response res = dispatch(inner);
            String cid = part.headers.get("content-id");
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Type: application/http\r\n");
            // The Content-ID is echoed with its angle brackets removed and response- in front, so
            // <item1> becomes response-item1. A part without one gets its 1-based number.
            head.append("Content-ID: response-").append(cid != null ? cid.replace("<", "").replace(">", "") : String.valueOf(n)).append("\r\n\r\n");
            head.append("HTTP/1.1 ").append(res.status).append(' ').append(reasonPhrase(res.status)).append("\r\n");
            if (res.contentType != null) head.append("Content-Type: ").append(res.contentType).append("\r\n");
            head.append("Content-Length: ").append(res.body.length).append("\r\n\r\n");
            out.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
            out.writeBytes(res.body);
            out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter ends the multipart body.
        out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return new Response(200, "multipart/mixed; boundary=" + boundary, out.toByteArray());
    }

    private static Request parseInner(byte[] raw) throws DriveError {
        Part http = Multipart.parsePart(raw, 0, 0);
        Request req = new Request();
        int p = 0;
        // The first line is the request line, such as "PATCH /drive/v3/files/abc?addParents=x
        // HTTP/1.1". Its target may be a path or an absolute URL, since only the raw path and
        // query are taken from it.
        int eol = Multipart.indexOf(raw, new byte[]{'\n'}, 0);
        if (eol < 0) throw new DriveError(400, "badRequest", "Bad batch part.");
        String requestLine = new String(raw, 0, eol, StandardCharsets.ISO_8859_1).trim();
        p = eol + 1;
        String[] tokens = requestLine.split(" ");
        if (tokens.length < 2) throw new DriveError(400, "badRequest", "Bad batch part.");
        req.method = tokens[0].toUpperCase(Locale.ROOT);
        URI uri = URI.create(tokens[1]);
        req.path = uri.getRawPath();
        parseQuery(uri.getRawQuery(), req.query);
        // Headers and body after the request line are split the same way as a multipart part.
        Part rest = Multipart.parsePart(raw, p, raw.length);
        req.headers.putAll(rest.headers);
        byte[] body = rest.body;
        int len = body.length;
        while (len > 0 && (body[len - 1] == '\n' || body[len - 1] == '\r')) len--;
        req.body = java.util.Arrays.copyOf(body, len);
        return req;
    }

    private static String reasonPhrase(int status) {
        // Statuses not listed, such as 308 or 500, get the phrase "Error" in the inner status
        // line.
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Error";
        }
    }

    // ---------------------------------------------------------------- changes and about

    private Response startPageToken(Store store) {
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#startPageToken");
        // The token is the sequence number the next change will get, so with 7 logged changes it
        // returns "8".
        out.addProperty("startPageToken", String.valueOf(store.changes.size() + 1));
        return Response.json(200, out);
    }

    private Response changes(Store store, Request req) throws DriveError {
        String token = req.param("pageToken");
        if (token == null) throw new DriveError(400, "required", "Required parameter: pageToken");
        int start;
        try {
            start = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new DriveError(400, "invalid", "Invalid Value");
        }
        int pageSize = req.param("pageSize") == null ? 100 : Math.max(1, Math.min(1000, Integer.parseInt(req.param("pageSize"))));
        // includeRemoved is true unless the parameter is exactly "false".
        boolean includeRemoved = !"false".equals(req.param("includeRemoved"));
        JsonArray list = new JsonArray();
        // A token below 1 starts at the first change.
        int seq = Math.max(1, start);
        int last = store.changes.size();
        int taken = 0;
        while (seq <= last && taken < pageSize) {
            // Change number n sits at index n - 1.
            JsonObject change = store.changes.get(seq - 1);
            seq++;
            boolean removed = change.get("removed").getAsBoolean();
            // Skipped removal entries do not count toward pageSize.
            if (removed && !includeRemoved) continue;
            JsonObject c = change.deepCopy();
            JsonObject file = store.files.get(c.get("fileId").getAsString());
            // Each change carries the file's current state rather than its state when the change
            // was logged, and a file deleted since then gets no file field.
            if (!removed && file != null) c.add("file", file);
            list.add(c);
            taken++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#changeList");
        // For example, with 250 changes, token 1 and pageSize 100, this returns changes 1..100 and
        // nextPageToken 101. Token 201 then returns 201..250 and newStartPageToken 251.
        if (seq <= last) out.addProperty("nextPageToken", String.valueOf(seq));
        else out.addProperty("newStartPageToken", String.valueOf(last + 1));
        out.add("changes", list);
        return Response.json(200, out);
    }

    private Response about(Store store) {
        JsonObject quota = new JsonObject();
        // usage includes trashed files, and usageInDriveTrash reports only those.
        long usage = store.usage();
        quota.addProperty("limit", String.valueOf(quotaBytes));
        quota.addProperty("usage", String.valueOf(usage));
        quota.addProperty("usageInDrive", String.valueOf(usage));
        quota.addProperty("usageInDriveTrash", String.valueOf(store.trashUsage()));
        JsonObject user = new JsonObject();
        user.addProperty("kind", "drive#user");
        // The account name from the token serves as both the email address and the display name.
        user.addProperty("emailAddress", store.account);
        user.addProperty("displayName", store.account);
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#about");
        out.add("storageQuota", quota);
        out.add("user", user);
        return Response.json(200, out);
    }

    // ---------------------------------------------------------------- storage

    /** One account's files: metadata as JSON files, content as blobs, and the change log. */
    static final class Store {
        final String account;
        final File dir;
        /**
         * Maps an id to its metadata, and its iteration order is the order list returns files in.
         */
        final LinkedHashMap<String, JsonObject> files = new LinkedHashMap<>();
        /**
         * An append-only log, where the change at index i has sequence number i + 1.
         */
        final List<JsonObject> changes = new ArrayList<>();

        Store(String account, File dir) throws IOException {
            this.account = account;
            this.dir = dir;
            // On disk: meta/<id>.json for metadata, blobs/<id> for content and changes.json for
            // the log.
            new File(dir, "meta").mkdirs();
            new File(dir, "blobs").mkdirs();
            File[] metas = new File(dir, "meta").listFiles();
            if (metas != null) {
                // Sorting by modification time makes list order after a restart follow when each
                // file's metadata was last written.
                java.util.Arrays.sort(metas, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                for (File m : metas) {
                    // A metadata file that is not a JSON object makes construction throw, and the
                    // request that triggered it fails.
                    JsonObject f = JsonParser.parseString(Files.readString(m.toPath())).getAsJsonObject();
                    files.put(f.get("id").getAsString(), f);
                }
            }
            File log = new File(dir, "changes.json");
            if (log.exists()) {
                // Reloading the change log keeps page tokens valid across restarts.
                for (JsonElement e : JsonParser.parseString(Files.readString(log.toPath())).getAsJsonArray()) changes.add(e.getAsJsonObject());
            }
        }

        JsonObject require(String id) throws DriveError {
            JsonObject f = files.get(id);
            // This message and 404 reach the client for any unknown id.
            if (f == null) throw new DriveError(404, "notFound", "File not found: " + id + ".");
            return f;
        }

        void put(JsonObject file) throws IOException {
            String id = file.get("id").getAsString();
            // Inserts or replaces, then rewrites the whole metadata file and logs a change that is
            // not a removal.
            files.put(id, file);
            Files.writeString(new File(dir, "meta/" + safe(id) + ".json").toPath(), GSON.toJson(file));
            logChange(id, false);
        }

        void delete(String id) throws DriveError, IOException {
            require(id);
            List<String> doomed = new ArrayList<>();
            // collect gathers the id itself followed by all of its descendants.
            collect(id, doomed);
            for (String d : doomed) {
                files.remove(d);
                // The results of File.delete are ignored; folders have no blob to remove.
                new File(dir, "meta/" + safe(d) + ".json").delete();
                new File(dir, "blobs/" + safe(d)).delete();
                // Each deleted file gets its own removal entry in the log.
                logChange(d, true);
            }
        }

        private void collect(String id, List<String> into) {
            into.add(id);
            // Scans a copy of all files for any whose parents include id and recurses into each
            // match, so a folder's whole subtree is collected.
            for (JsonObject f : new ArrayList<>(files.values())) {
                for (JsonElement p : f.getAsJsonArray("parents")) {
                    if (p.getAsString().equals(id)) {
                        collect(f.get("id").getAsString(), into);
                        break;
                    }
                }
            }
        }

        byte[] content(String id) throws IOException {
            File f = new File(dir, "blobs/" + safe(id));
            // A missing blob, as for a folder, gives empty content.
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        }

        void writeContent(String id, byte[] data) throws IOException {
            Files.write(new File(dir, "blobs/" + safe(id)).toPath(), data);
        }

        long usage() {
            long sum = 0;
            // Recomputed on each call by summing the size fields.
            for (JsonObject f : files.values()) if (f.has("size")) sum += Long.parseLong(f.get("size").getAsString());
            return sum;
        }

        long trashUsage() {
            long sum = 0;
            for (JsonObject f : files.values()) {
                if (f.has("size") && f.get("trashed").getAsBoolean()) sum += Long.parseLong(f.get("size").getAsString());
            }
            return sum;
        }

        private void logChange(String id, boolean removed) throws IOException {
            JsonObject c = new JsonObject();
            c.addProperty("kind", "drive#change");
            c.addProperty("changeType", "file");
            c.addProperty("fileId", id);
            c.addProperty("removed", removed);
            c.addProperty("time", RFC3339.format(Instant.now()));
            changes.add(c);
            // The whole log is rewritten to changes.json on every change.
            JsonArray all = new JsonArray();
            for (JsonObject o : changes) all.add(o);
            Files.writeString(new File(dir, "changes.json").toPath(), GSON.toJson(all));
        }

        private static String safe(String id) {
            // URL-encoding keeps an id inside one file name, so a/b is stored as a%2Fb.
            return URLEncoder.encode(id, StandardCharsets.UTF_8);
        }
    }
}
