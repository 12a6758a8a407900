/*
 * Converts a raw HttpResponse into an HttpResult for HttpHelper: it copies the status line, reads
 * the Last-Modified header into epoch milliseconds, and reads the whole entity into memory. A body
 * that is one JSON object inside square brackets is parsed for links.web_page, and on success that
 * string replaces the body. success is set whenever an entity exists, whatever the status code.
 */
package common.vsin.utils.http;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

import common.vsin.log.Logger;
import common.vsin.utils.memory.MemoryHelper;

final class ResponseParser implements ResponseHandler {

    final HttpHelper helper;

    ResponseParser(final HttpHelper parent) {
        helper = parent;
    }

    /**
     * A null return, for a response with no status line, counts as a failed try in executeRequest.
     */
    public final Object handleResponse(final HttpResponse response) throws IOException {
        return parseResponse(response);
    }

    private static HttpResult parseResponse(final HttpResponse response) throws IOException {
        HttpResult result = null;
        if (response == null || response.getStatusLine() == null) {
            Logger.verbose("HttpHelper", "response is " + response +
                    (response == null ? "" : " and response.getStatusLine() is " +
                            response.getStatusLine()));
            return result;
        }
        result = new HttpResult();
        if (response.getStatusLine() != null) {
            result.statusCode = response.getStatusLine().getStatusCode();
            result.reasonPhrase = response.getStatusLine().getReasonPhrase();
        }
        long lastModified = 0;
        Header[] headers = response.getAllHeaders();
        if (headers != null) {
            for (Header header : headers) {
                // The name match is exact and case-sensitive, only the first such header is read,
                // and no header leaves 0.
                if (header.getName().equals("Last-Modified")) {
                    String lastModifiedStr = header.getValue();
                    // Date.parse returns milliseconds since the epoch and throws
                    // IllegalArgumentException on an unparsable date, which leaves zero.
                    try {
                        lastModified = Date.parse(lastModifiedStr);
                    } catch (IllegalArgumentException e) {
                    }
                    break;
                }
            }
        }
        result.lastModified = lastModified;
        HttpEntity entity = response.getEntity();
        // With no entity, body stays null and success false, so HttpUtils.readBody reports a
        // connection error even for a 2xx status.
        if (entity == null) {
            result.success = false;
            Logger.verbose("HttpHelper", "Entity is null");
        } else {
            Logger.verbose("HttpHelper", "Entity is not a null.");
            // An IOException while reading propagates out of client.execute to executeRequest.
            byte[] responseBody = EntityUtils.toByteArray(entity);
            boolean goodJsonFormat;
            String line = new String(responseBody, "UTF-8");
            goodJsonFormat = false;
            // A single JSON object wrapped in an array is unwrapped
            if (line.length() > 0 && line.startsWith("[") && line.endsWith("]")) {
                line = line.substring(1, line.length() - 1);
                // For example [{"a":1}] passes, while [] or [1,2] keep the raw bytes.
                if (line.length() > 0 && line.startsWith("{") && line.endsWith("}")) {
                    goodJsonFormat = true;
                }
            }
            if (goodJsonFormat) {
                try {
                    Logger.verbose("HttpHelper");
                    JSONTokener jsonTokener = new JSONTokener(line);
                    // A missing links or web_page key throws JSONException, handled by the catch
                    // below.
                    String url = new JSONObject(jsonTokener).getJSONObject("links")
                            .getString("web_page");
                    Logger.verbose("HttpHelper");
                    if (url == null || url.equals("")) {
                        throw new Exception("parsing JSON gives an empty string");
                    }
                    // The status is forced to 200, so [{"links":{"web_page":"u"}}] yields body u
                    // and counts as success whatever code the server sent.
                    result.success = true;
                    result.statusCode = 200;
                    result.body = url.getBytes();
                } catch (Exception e) {
                    Logger.verbose("HttpHelper", "Problems during parsing JSON. Will try XML.");
                    e.printStackTrace();
                    // A parse failure keeps the raw bytes and leaves the status untouched.
                    result.success = true;
                    result.body = responseBody;
                }
            }
            else {
                result.success = true;
                result.body = responseBody;
            }
            MemoryHelper.collectGarbage();
            entity.consumeContent();
            MemoryHelper.collectGarbage();
        }
        return result;
    }
}
