// Stand-in for the app service, used by the start command and tests; it is not the real service.
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves app setup, the resolver and feed files from a folder, over HTTP and over HTTPS (which the
 * setup call uses) with the certificate that the build makes in target/appservice.p12.
 */
public class AppServiceStub {

    private static final String FEEDS_BASE = "http://feeds.appservice.example/";
    private static final File KEYSTORE = new File("target/appservice.p12");
    private static final char[] KEYSTORE_PASSWORD = "appservice".toCharArray();
    private static final Pattern HEADER_TITLE =
            Pattern.compile("<header>.*?<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static HttpServer running;

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(port, new File("stubs/feeds"));
        startHttps(httpsPort, new File("stubs/feeds"));
        System.out.println("App service stub listening on 127.0.0.1:" + port + " and, over HTTPS, :" + httpsPort);
    }

    public static synchronized void startOnce() throws IOException, GeneralSecurityException {
        if (running != null) {
            return;
        }
        try {
            startHttps(443, new File("stubs/feeds"));
            running = start(80, new File("stubs/feeds"));
        } catch (BindException e) {
            // Already running, e.g. started from another class loader in this JVM; fail if nothing answers.
            try (Socket probe = new Socket("127.0.0.1", 80)) {
                probe.getPort();
            } catch (IOException notRunning) {
                throw e;
            }
        }
    }

    public static HttpServer start(int port, File feedsDir) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), feedsDir);
    }

    public static HttpServer startHttps(int port, File feedsDir) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return serve(server, feedsDir);
    }

    private static HttpServer serve(HttpServer server, File feedsDir) {
        server.createContext("/", exchange -> {
            try {
                handle(exchange, feedsDir);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", bytes("error: " + e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File feedsDir) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.contains("..")) {
            send(ex, 404, "text/plain", bytes("not found"));
            return;
        }
        Matcher setup = Pattern.compile("^/apps/([^/]+)/setup/?$").matcher(path);
        if (setup.matches()) {
            String key = findKey(feedsDir, setup.group(1));
            if (key != null) {
                String json = "{\"constants\":{\"structure_url\":\"" + FEEDS_BASE + key + "/structure.xml\"}}";
                send(ex, 200, "application/json", bytes(json));
            } else {
                send(ex, 404, "text/plain", bytes("unknown app key"));
            }
            return;
        }
        if (path.equals("/resolver/") || path.equals("/resolver")) {
            String key = findKey(feedsDir, param(query, "app_key"));
            if (key == null) {
                send(ex, 404, "text/plain", bytes("unknown app key"));
                return;
            }
            byte[] structure = Files.readAllBytes(structure(feedsDir, key).toPath());
            Matcher m = HEADER_TITLE.matcher(new String(structure, StandardCharsets.UTF_8));
            // The title is already escaped text of a well-formed file.
            String title = m.find() ? m.group(1).trim() : "";
            String xml = "<result><title>" + title + "</title><link>" + FEEDS_BASE + key
                    + "/structure.xml</link></result>";
            send(ex, 200, "text/xml", bytes(xml));
            return;
        }
        File file = new File(feedsDir, path.substring(1));
        if (path.length() < 2 || !file.isFile()) {
            send(ex, 404, "text/plain", bytes("not found"));
            return;
        }
        send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /** Returns the folder name for an app key (matched ignoring case), or null if it has no structure.xml. */
    private static String findKey(File feedsDir, String key) {
        if (key == null || key.isEmpty() || key.contains("/") || key.contains("\\")) {
            return null;
        }
        if (structure(feedsDir, key).isFile()) {
            return key;
        }
        String[] names = feedsDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.equalsIgnoreCase(key) && structure(feedsDir, name).isFile()) {
                return name;
            }
        }
        return null;
    }

    private static File structure(File feedsDir, String key) {
        return new File(new File(feedsDir, key), "structure.xml");
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) return "text/xml";
        if (n.endsWith(".rss")) return "application/rss+xml";
        if (n.endsWith(".atom")) return "application/atom+xml";
        if (n.endsWith(".html")) return "text/html";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
