/*
 * Stand-in for the processing servers that ImageUploadTask calls (the names NetworkConfig gives):
 * upload.host.example takes multipart uploads (part "image") at /upload, keeps them and answers
 * with their temp.host.example address as [{"links":{"web_page":URL}}]; api.host.example hands out
 * a session at /session, takes the image_process_call (form field "data") at its queue_url and
 * answers polls at /result?request_id=..: "InProgress" to the first, "OK" to a later one;
 * storage1.host.example serves the result, the first uploaded image with its colours inverted
 * (/results/ID.jpg, and ID_thumb.jpg at most 320 pixels). An effect it does not know, an image it
 * does not keep, or an upload that is not an image gets an error answer.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class ProcessingServer {
    /** Effect names the server knows: templates.xml's titles and A_GroupsList's caricatures. */
    static final Set<String> EFFECTS = new HashSet<String>(Arrays.asList(
            "pencil_sketch", "oil_painting", "big_eyes", "best_friends", "snow_fall", "old_photo",
            "gold_frame", "space_cat", "comic_hero", "summer_beach",
            "caricature_smile", "caricature_sad", "caricature_oops", "caricature_squint",
            "caricature_wink", "caricature_flirt", "caricature_offended", "caricature_troll",
            "caricature_alien", "caricature_martian", "caricature_bulb", "caricature_tough",
            "caricature_grotesque", "caricature_fat"));

    /** Every image kept, in upload order (the temp address is /images/INDEX.jpg). */
    public static final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Every image_process_call queued, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Request id -> index of its first image; and the polls answered for it. */
    static final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
    static final Map<String, Integer> polls = new ConcurrentHashMap<String, Integer>();
    static final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    private ProcessingServer() {}

    public static void start() throws IOException {
        uploads.clear();
        calls.clear();
        requests.clear();
        polls.clear();
        sessions.clear();
        StubServer.host("upload.host.example", UPLOAD);
        StubServer.host("temp.host.example", TEMP);
        StubServer.host("api.host.example", API);
        StubServer.host("storage1.host.example", STORAGE);
    }

    static final HttpHandler UPLOAD = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] image = null;
            if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/upload")
                    && type != null && type.contains("boundary=")) {
                image = imagePart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
            }
            if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
                StubServer.send(ex, 400, "text/plain", "not an image".getBytes("UTF-8"));
                return;
            }
            int id;
            synchronized (uploads) {
                uploads.add(image);
                id = uploads.size() - 1;
            }
            String json = "[{\"links\":{\"web_page\":\"http://temp.host.example/images/" + id + ".jpg\"}}]";
            StubServer.send(ex, 200, "application/json", json.getBytes("UTF-8"));
        }
    };

    static final HttpHandler TEMP = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int id = imageId("http://temp.host.example" + ex.getRequestURI().getPath());
            if (id < 0) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                StubServer.send(ex, 200, "image/jpeg", uploads.get(id));
            }
        }
    };

    static final HttpHandler API = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            String xml;
            if (path.equals("/session")) {
                String session = "s" + (sessions.size() + 1);
                sessions.add(session);
                xml = "<session><session_id>" + session + "</session_id><queue_url>http://api.host.example/queue/"
                        + session + "</queue_url></session>";
            } else if (path.startsWith("/queue/") && sessions.contains(path.substring(7))
                    && "POST".equals(ex.getRequestMethod())) {
                xml = queue(formField(new String(readAll(ex.getRequestBody()), "UTF-8"), "data"));
            } else if (path.equals("/result") && query != null && query.startsWith("request_id=")) {
                String request = query.substring(11);
                if (!requests.containsKey(request)) {
                    xml = response(request, "Error", "Unknown request", "3", "");
                } else {
                    int n = polls.containsKey(request) ? polls.get(request) + 1 : 1;
                    polls.put(request, n);
                    String base = "http://storage1.host.example/results/" + request;
                    xml = n == 1 ? response(request, "InProgress", "", "0", "")
                            : response(request, "OK", "", "0", "<result_url>" + base + ".jpg</result_url><limited_image_url>"
                            + base + ".jpg</limited_image_url><thumb1_url>" + base + "_thumb.jpg</thumb1_url><thumb2_url>"
                            + base + "_thumb.jpg</thumb2_url>");
                }
            } else {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
        }
    };

    static final HttpHandler STORAGE = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/results/") && path.endsWith(".jpg")
                    ? path.substring(9, path.length() - 4) : "";
            boolean thumb = name.endsWith("_thumb");
            Integer image = requests.get(thumb ? name.substring(0, name.length() - 6) : name);
            if (image == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(uploads.get(image)));
            int w = src.getWidth();
            int h = src.getHeight();
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out.setRGB(x, y, ~src.getRGB(x, y) & 0xffffff);
                }
            }
            if (thumb && Math.max(w, h) > 320) {
                float scale = 320f / Math.max(w, h);
                BufferedImage small = new BufferedImage(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.drawImage(out, 0, 0, small.getWidth(), small.getHeight(), null);
                g.dispose();
                out = small;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", jpeg);
            StubServer.send(ex, 200, "image/jpeg", jpeg.toByteArray());
        }
    };

    /** Queues an image_process_call: its effect must be known and its first image kept. */
    static String queue(String call) {
        if (call == null) {
            return response("", "Error", "No image_process_call", "1", "");
        }
        String effect;
        int image;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(call.getBytes("UTF-8")));
            NodeList names = doc.getElementsByTagName("name");
            NodeList images = doc.getElementsByTagName("image_url");
            effect = names.getLength() == 0 ? "" : names.item(0).getTextContent();
            image = images.getLength() == 0 ? -1 : imageId(images.item(0).getTextContent());
        } catch (Exception e) {
            return response("", "Error", "Wrong image_process_call", "1", "");
        }
        if (!EFFECTS.contains(effect)) {
            return response("", "Error", "Unknown effect: " + effect, "2", "");
        }
        if (image < 0) {
            return response("", "Error", "Unknown image", "4", "");
        }
        calls.add(call);
        String request = "r" + calls.size();
        requests.put(request, image);
        return response(request, "OK", "", "0", "");
    }

    static String response(String request, String status, String description, String code, String more) {
        return "<image_process_response><request_id>" + request + "</request_id><status>" + status
                + "</status><description>" + description + "</description><err_code>" + code + "</err_code>"
                + more + "</image_process_response>";
    }

    /** Index of a kept image from its temp address, or -1. */
    static int imageId(String url) {
        String prefix = "http://temp.host.example/images/";
        if (!url.startsWith(prefix) || !url.endsWith(".jpg")) {
            return -1;
        }
        try {
            int id = Integer.parseInt(url.substring(prefix.length(), url.length() - 4));
            return id >= 0 && id < uploads.size() ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The content of the multipart part named "image", or null. */
    static byte[] imagePart(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, "ISO-8859-1");
            if (headers.contains("name=\"image\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
