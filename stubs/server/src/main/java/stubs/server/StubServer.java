// Stand-in for the app's servers: the backend at R.string.MAIN_SERVER (HTTP on 127.0.0.1:28057: the /app/...
// routes of Backend, the update XML of R.string.VERSIONFILE, static and uploaded files), the MQTT broker at
// R.string.MASTSERVER_IP (Broker, 127.0.0.1:1883) and the FTP server of the uploads (FtpSite, 127.0.0.1:21). Seed
// data comes from the data dir (system property stub.server.data). Test hooks are control routes under /stub/ on the same server, so they reach whichever
// server holds the port (this JVM's or one that run.sh left running).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 28057;

    /** Exact paths of this server's own routes (the update XML, the /stub/ controls). */
    static final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    static Backend backend;
    private static HttpServer http;
    private static boolean started;
    /** The update XML served instead of the data file (null = the file); missing = 404. */
    private static volatile String versionXml;
    private static volatile boolean versionXmlMissing;

    public static void main(String[] args) {
        start();
        System.out.println("stub server on http://" + HOST + ":" + HTTP_PORT + " data " + dataDir().toAbsolutePath());
    }

    /**
     * Starts the HTTP server and the broker once per JVM; when another process holds the port, the server
     * there is used (its broker too).
     */
    public static synchronized void start() {
        if (started) return;
        routes.put("/app/update/version.xml", StubServer::versionXml);
        routes.put("/stub/versionxml", StubServer::setVersionXmlRoute);
        routes.put("/stub/expire", StubServer::expireRoute);
        routes.put("/stub/sms", AccountRoutes::smsRoute);
        backend = new Backend(dataDir());
        OrderRoutes.register(backend);
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            http.createContext("/", StubServer::dispatch);
            http.createContext(HealthCloudRoutes.PREFIX, HealthCloudRoutes.load(dataDir(), backend));
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        } catch (BindException e) {
            System.out.println("stub server: port " + HTTP_PORT + " in use, using the server there");
            started = true;
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            backend.broker = Broker.start();
        } catch (Exception e) {
            System.out.println("stub server: no MQTT broker (" + e.getMessage() + ")");
        }
        try {
            FtpSite.start();
        } catch (Exception e) {
            System.out.println("stub server: no FTP (" + e.getMessage() + ")");
        }
        started = true;
    }

    public static Path dataDir() {
        return Paths.get(System.getProperty("stub.server.data", "stubs/server/data"));
    }

    /** The seed update XML from the data dir. */
    public static String seedVersionXml() {
        try {
            return new String(Files.readAllBytes(dataDir().resolve("update/version.xml")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- test hooks (over HTTP, to the server on the port) ----

    /** Tests: the update XML served instead of the data file (null = the file). */
    public static void setVersionXml(String xml) {
        control("/stub/versionxml", xml == null ? "" : xml);
    }

    /** Tests: the update XML cannot be had (404). */
    public static void setVersionXmlMissing(boolean missing) {
        control("/stub/versionxml?missing=" + missing, null);
    }

    /** Tests: the server forgets this session, as when it expires. */
    public static void expireSession(String sessionId) {
        control("/stub/expire?session=" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8), "");
    }

    /** Tests: the last verification code the server sent to this number (as its SMS reads), "" when none. */
    public static String sms(String tel) {
        return control("/stub/sms?tel=" + URLEncoder.encode(tel, StandardCharsets.UTF_8), "");
    }

    private static String control(String pathAndQuery, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + pathAndQuery).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                if (body != null) out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new IllegalStateException(pathAndQuery + ": HTTP " + c.getResponseCode());
            String reply;
            try (InputStream in = c.getInputStream()) {
                reply = new String(readAll(in), StandardCharsets.UTF_8);
            }
            c.disconnect();
            return reply;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setVersionXmlRoute(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.startsWith("missing=")) {
            versionXmlMissing = Boolean.parseBoolean(query.substring("missing=".length()));
        } else {
            String xml = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            versionXml = xml.isEmpty() ? null : xml;
        }
        send(ex, 200, new byte[0], "text/plain");
    }

    private static void expireRoute(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String id = query != null && query.startsWith("session=")
                ? URLDecoder.decode(query.substring("session=".length()), StandardCharsets.UTF_8) : "";
        send(ex, backend.expire(id) ? 200 : 404, new byte[0], "text/plain");
    }

    // ---- serving ----

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler route = routes.get(path);
            byte[] upload;
            if (route != null) {
                route.handle(ex);
            } else if (backend.has(path)) {
                backend.handle(ex);
            } else if ((upload = backend.file(path)) != null) {
                send(ex, 200, upload, "application/octet-stream");
            } else if (path.startsWith("/files/")) {
                Path base = dataDir().resolve("files").toAbsolutePath().normalize();
                Path file = base.resolve(path.substring("/files/".length())).normalize();
                if (file.startsWith(base) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file), "application/octet-stream");
                } else {
                    send(ex, 404, new byte[0], "text/plain");
                }
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new byte[0], "text/plain");
            } catch (IOException ignored) {
                // the reply had begun
            }
        } finally {
            ex.close();
        }
    }

    private static void versionXml(HttpExchange ex) throws IOException {
        if (versionXmlMissing) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String xml = versionXml != null ? versionXml : seedVersionXml();
        send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
