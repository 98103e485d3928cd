// Stand-in for the app's backend (R.string.MAIN_SERVER): HTTP on 127.0.0.1:28057 serving the update XML
// (R.string.VERSIONFILE) and static files from the data dir (system property stub.server.data).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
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

    // Test overrides live in system properties: Robolectric loads this class once per sandbox, the server runs in one.
    private static final String VERSION_XML = "stub.server.versionXml", VERSION_XML_MISSING = "stub.server.versionXmlMissing";

    /** Tests: the update XML served instead of the data file (null = the file). */
    public static void setVersionXml(String xml) {
        if (xml == null) System.clearProperty(VERSION_XML);
        else System.setProperty(VERSION_XML, xml);
    }

    /** Tests: the update XML cannot be had (404). */
    public static void setVersionXmlMissing(boolean missing) {
        System.setProperty(VERSION_XML_MISSING, String.valueOf(missing));
    }

    /** Exact paths (the /app/... routes); anything under /files/ is a static file. */
    static final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    private static HttpServer http;
    private static boolean started;

    public static void main(String[] args) {
        start();
        System.out.println("stub server on http://" + HOST + ":" + HTTP_PORT + " data " + dataDir().toAbsolutePath());
    }

    /** Starts the server once per JVM; when another process holds the port, that one is used. */
    public static synchronized void start() {
        if (started) return;
        routes.put("/app/update/version.xml", StubServer::versionXml);
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            http.createContext("/", StubServer::dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        } catch (BindException e) {
            System.out.println("stub server: port " + HTTP_PORT + " in use, using the server there");
        } catch (IOException e) {
            throw new RuntimeException(e);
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

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler route = routes.get(path);
            if (route != null) {
                route.handle(ex);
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
        } finally {
            ex.close();
        }
    }

    private static void versionXml(HttpExchange ex) throws IOException {
        if (Boolean.getBoolean(VERSION_XML_MISSING)) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String xml = System.getProperty(VERSION_XML, seedVersionXml());
        send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
