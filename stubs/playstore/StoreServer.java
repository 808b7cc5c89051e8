/*
 * Replacement for the store's app details pages (https://play.google.com/store/apps/details?id=PKG),
 * a server that can't be had here. It answers on 127.0.0.1 from the package-to-version data that its
 * caller gives, and sends every https://play.google.com URL of this JVM to itself.
 */
package playstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Entities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreServer {
    private static final String PORT_PROPERTY = "playstore.port";
    private static final Map<String, String> VERSIONS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Serves these package versions from now on; a package left out answers 404. */
    public static synchronized void serve(Map<String, String> versions) throws IOException {
        VERSIONS.clear();
        VERSIONS.putAll(versions);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/store/apps/details", StoreServer::answer);
            server.start();
            System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
            redirectStore();
        }
    }

    /** The factory can be set once per JVM; it reads the port of the newest server on each call. */
    private static void redirectStore() throws IOException {
        URL base = new URL("https://localhost/"); // made before the factory: lends the JDK's handler
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if ("play.google.com".equals(u.getHost())) {
                        return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), u.getFile()).openConnection();
                    }
                    return new URL(base, u.toExternalForm()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier class loader of this JVM, which reads the same property
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String id = null, query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String version = id == null ? null : VERSIONS.get(id);
        byte[] body = (version == null ? "<html><body>Not Found</body></html>" : page(version)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Four info rows; each holds a label and a span.htlgb around the span.htlgb with the value. */
    private static String page(String version) {
        String[][] rows = {{"Updated", "-"}, {"Size", "Varies with device"}, {"Installs", "1+"}, {"Current Version", version}};
        StringBuilder html = new StringBuilder("<html><body>");
        for (String[] row : rows) {
            html.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(row[0])
                    .append("</div><span class=\"htlgb\"><span class=\"htlgb\">").append(Entities.escape(row[1]))
                    .append("</span></span></div>");
        }
        return html.append("</body></html>").toString();
    }
}
