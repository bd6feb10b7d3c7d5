/*
 * Stand-in for the app's own server (ServerInfo.serverurl), for runs and tests on this machine.
 * A plain HTTP server (JDK com.sun.net.httpserver) that answers the paths the app's native code
 * calls, from a data folder that the run supplies, and computes what those paths mean.
 * One small handler per path; add yours in registerPaths(). Data folder layout:
 *   apps/*.zip          the web-app zips the server offers (appId from each zip's manifest.json);
 *                       cmp.zip, m3_apps_commons.zip, m3_apps_login.zip: the preset packages (CheckVersionHandler)
 *   shell.json          optional: {"lastversion":"1.5.4","minversion":"1.0.0","downloadurl":"...",
 *                       "aeskey":"<the app's string update_aeskey>"} (see ShellInfo)
 *   startpage/<image>   optional: the custom start picture
 *   contacts/<T>.txt    offline contacts: one table's changes, a JSON line each (T = M, MR, L, P, U, A, D)
 *   contacts/accountSet.json  offline contacts: the units' visibility settings (see AccountSetHandler)
 *   events/arrangements.json, coll/affairs.json, bulletins/bulletins.json, docs/docs.json
 *                       the speech assistant's searches (see ArrangeTimesHandler, CollListHandler, ...);
 *                       coll/sent.jsonl receives the collaborations it sends (RobotSendCollHandler)
 *   messages/classification.json  the message tab's conversations (see MessageHandler)
 *   anything else       served as a plain file at its path (e.g. /startpage/bg.png)
 * Run alone: java -cp <classes> server.ServerStub <data folder> <port>
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ServerStub {
    private final File dataDir;
    private final HttpServer http;
    private final Map<String, HttpHandler> routes = new HashMap<String, HttpHandler>();

    public ServerStub(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.setExecutor(Executors.newCachedThreadPool());
        this.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                route(ex.getRequestURI().getPath()).handle(ex);
            }
        });
        registerPaths();
    }

    /**
     * One line per path. A path matches every request that starts with it; "/{context}/" in front
     * matches the server's web context, whatever its name.
     */
    private void registerPaths() {
        addPath("/{context}/rest/m3/appManager/getAppList/", new AppListHandler(this));
        addPath("/validateversion", new ValidateVersionHandler(this));
        addPath("/api/mobile/app/download/", new AppDownloadHandler(this));
        addPath("/{context}/rest/m3/startPage/getCustom/androidphone", new StartPageHandler(this));
        addPath("/{context}/rest/m3/contacts/offline/prepare", new ContactsPrepareHandler(this));
        addPath("/{context}/rest/m3/contacts/offline/check", new ContactsCheckHandler(this));
        addPath("/{context}/m3/offlineDownload.do", new OfflineDownloadHandler(this));
        addPath("/{context}/rest/m3/contacts/offline/accountSet", new AccountSetHandler(this));
        addPath("/{context}/rest/m3/individual/xiaozhi/", new XiaozhiPermissionHandler(this));
        addPath("/{context}/rest/events/arrangetimes", new ArrangeTimesHandler(this));
        addPath("/{context}/rest/coll/getCollListByRobot", new CollListHandler(this));
        addPath("/{context}/rest/cmpBulletins/searchByRobot", new BulletinSearchHandler(this));
        addPath("/{context}/rest/docs/archiveList4XZ", new DocArchiveHandler(this));
        addPath("/{context}/rest/coll/sendByRobot", new RobotSendCollHandler(this));
        addPath("/api/message/", new MessageHandler(this));
        addPath("/{context}/rentedex/m3/coreController.do", new CheckVersionHandler(this));
        addPath("/", new FileHandler(this));
    }

    public void addPath(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** The handler of the longest path that matches. */
    private HttpHandler route(String requestPath) {
        String best = "/";
        for (String path : routes.keySet()) {
            String req = path.startsWith("/{context}/") ? requestPath.replaceFirst("^/[^/]+/", "/{context}/") : requestPath;
            if (req.startsWith(path) && path.length() > best.length()) {
                best = path;
            }
        }
        return routes.get(best);
    }

    public ServerStub start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL to set as ServerInfo.serverurl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public File dataFile(String relPath) {
        return new File(dataDir, relPath);
    }

    // ---- helpers for the handlers ----

    public static final Gson GSON = new Gson();

    public static String readBody(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    /** The value of one query parameter, or null. */
    public static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return null;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            if (key.equals(name)) {
                return i < 0 ? "" : java.net.URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        send(ex, code, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void sendFile(HttpExchange ex, File file, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, file.length());
        OutputStream os = ex.getResponseBody();
        InputStream is = new FileInputStream(file);
        try {
            is.transferTo(os);
        } finally {
            is.close();
            os.close();
        }
    }

    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        is.transferTo(bos);
        is.close();
        return bos.toByteArray();
    }

    /** Compares dotted versions numerically ("1.10.0" > "1.9"). */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseInt(pa[i]) : 0;
            int y = i < pb.length ? parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: server.ServerStub <data folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ServerStub server = new ServerStub(new File(args[0]), port).start();
        System.out.println("server stand-in on " + server.getUrl() + ", data folder " + server.getDataDir().getAbsolutePath());
    }
}
