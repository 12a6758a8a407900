/*
 * Mutable response record filled by ResponseParser and read by HttpUtils.
 */
package common.vsin.utils.http;

public final class HttpResult {

    public int statusCode;
    public byte[] body;
    public String text;
    public boolean cached;
    public boolean success;
    public boolean valid;
    public long lastModified;
    public String reasonPhrase;

    /**
     * Status 200 with success false, so a result reads as failed until a body is stored.
     */
    public HttpResult() {
        statusCode = 200;
        body = null;
        text = null;
        cached = false;
        success = false;
        valid = true;
        lastModified = 0;
        reasonPhrase = null;
    }

    /**
     * A cached entry keeps url in text and has no body.
     */
    public HttpResult(final String url, final boolean isValid) {
        statusCode = 200;
        text = url;
        valid = isValid;
        success = true;
        cached = true;
    }
}
