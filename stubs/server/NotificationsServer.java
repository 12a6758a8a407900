/*
 * Stand-in for the notifications server (notifications-api.example), which serves
 * /settings/app_notifications.xml in NotificationParser's format, and for the image host its
 * holiday notification names (holiday-images.example). One template and one holiday notification.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * start registers two handlers with StubServer. The notifications host answers only
 * /settings/app_notifications.xml, with the fixed XML, and appends the full request URI, query
 * included, to served after replying. The image host sends TREE_PNG for tree.png and GIFT_PNG for
 * both gift.png and fireworks.png. Other paths on either host get a 404, and start does not clear
 * served, so entries from earlier runs stay.
 */
public final class NotificationsServer {
    public static final String TEMPLATES_ID = "new_effects";
    public static final String HOLIDAY_ID = "new_year";

    static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<notifications>\n"
            + "  <notification id=\"" + TEMPLATES_ID + "\" type=\"template\">\n"
            + "    <localizations>\n"
            + "      <localization lang=\"en\" title=\"New effects\" text=\"Try the effects we added this week\"/>\n"
            + "      <localization lang=\"ru\" title=\"Новые эффекты\" text=\"Попробуйте новые эффекты\"/>\n"
            + "    </localizations>\n"
            + "    <named_images>\n"
            + "      <named_image name=\"Pencil Sketch\"/>\n"
            + "      <named_image name=\"Oil Painting\"/>\n"
            + "      <named_image name=\"Big Eyes\"/>\n"
            + "      <named_image name=\"Old Photo\"/>\n"
            + "      <named_image name=\"Snow Fall\"/>\n"
            + "    </named_images>\n"
            + "  </notification>\n"
            + "  <notification id=\"" + HOLIDAY_ID + "\" type=\"holiday\">\n"
            + "    <localizations>\n"
            + "      <localization lang=\"en\" title=\"Happy holidays\" text=\"Send your friends a holiday card\"/>\n"
            + "    </localizations>\n"
            + "    <named_images>\n"
            + "      <named_image name=\"Snowy%20tree\" url=\"http://holiday-images.example/holiday/tree.png\"/>\n"
            + "      <named_image name=\"Gift%20box\" url=\"http://holiday-images.example/holiday/gift.png\"/>\n"
            + "      <named_image name=\"Fireworks\" url=\"http://holiday-images.example/holiday/fireworks.png\"/>\n"
            + "    </named_images>\n"
            + "  </notification>\n"
            + "</notifications>\n";

    /** 6x4 red PNG. */
    public static final byte[] TREE_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAYAAAAECAIAAAAiZtkUAAAAEUlEQVR4nGM4ISeHhhjIFQIArqkYYZdivB4AAAAASUVORK5CYII=");
    /** 4x6 blue PNG. */
    public static final byte[] GIFT_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAGCAIAAABrW6giAAAAEElEQVR4nGOQkzsBRwyUcgCnKxhhHnba3wAAAABJRU5ErkJggg==");

    /** Paths of the notification file requests served, so a run or test can see them. */
    public static final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    private NotificationsServer() {}

    public static void start() throws IOException {
        StubServer.host("notifications-api.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().equals("/settings/app_notifications.xml")) {
                    StubServer.send(ex, 200, "text/xml; charset=utf-8", XML.getBytes("UTF-8"));
                    served.add(ex.getRequestURI().toString());
                } else
                    StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        });
        StubServer.host("holiday-images.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/holiday/tree.png"))
                    StubServer.send(ex, 200, "image/png", TREE_PNG);
                else if (path.equals("/holiday/gift.png") || path.equals("/holiday/fireworks.png"))
                    StubServer.send(ex, 200, "image/png", GIFT_PNG);
                else
                    StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        });
    }
}
