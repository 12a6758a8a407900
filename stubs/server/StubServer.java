/*
 * Stand-in for the servers the app calls by host name: one HTTP server on port 80 of the address
 * that stubs/hosts gives the names (127.0.0.1). Each stand-in registers a handler for its host name;
 * the request's Host header picks it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
    private static HttpServer server;

    private StubServer() {}

    /** Serves requests for hostName with handler, starting the server if it is not running. */
    public static synchronized void host(String hostName, HttpHandler handler) throws IOException {
        hosts.put(hostName, handler);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(hostName), 80), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    HttpHandler h = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
                    try {
                        if (h == null) send(ex, 404, "text/plain", "unknown host".getBytes("UTF-8"));
                        else h.handle(ex);
                    } finally {
                        ex.close();
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** Stops every stand-in: connections to the names are refused afterwards. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        hosts.clear();
    }

    /** Writes a whole response; a HEAD request gets the headers only. */
    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
