/*
 * Stand-in for the app's config server (config.example): serves the settings files VersionLoader
 * fetches, /settings/pro_android.xml (pro build) and /settings/lab/androidConf.xml (free build), in
 * SettingsXmlParser's format, with a Last-Modified header on HEAD and GET.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class ConfigServer {
    /** The time the settings files were last changed. */
    public static final String LAST_MODIFIED = "Mon, 02 Jan 2012 10:00:00 GMT";

    static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<data>\n"
            + "  <min_version>1</min_version>\n"
            + "  <enable_advertise>true</enable_advertise>\n"
            + "</data>\n";

    public static final HttpHandler HANDLER = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/settings/pro_android.xml") || path.equals("/settings/lab/androidConf.xml")) {
                ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
                StubServer.send(ex, 200, "text/xml; charset=utf-8", XML.getBytes("UTF-8"));
            } else {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        }
    };

    private ConfigServer() {}

    public static void start() throws IOException {
        StubServer.host("config.example", HANDLER);
    }
}
