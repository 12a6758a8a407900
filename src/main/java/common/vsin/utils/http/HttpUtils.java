/*
 * Turns an HttpResult into its body text, throwing or returning null when the result is missing,
 * failed, not 200 or has no body.
 */
package common.vsin.utils.http;

import java.io.IOException;

import common.vsin.log.Logger;
import common.vsin.server.ServerException;

public final class HttpUtils {

    /**
     * Any exception, checked or not, becomes null.
     */
    public static String readBodyOrNull(final HttpResult response) {
        String theBody;
        try {
            theBody = readBody(response);
        } catch (Exception ex) {
            Logger.debug("MyHttpUtils");
            theBody = null;
        }
        return theBody;
    }

    public static String readBody(final HttpResult response) throws ServerException,
            IOException {
        if (response == null || !response.success) {
            throw new IOException("connection error");
        } else if (response.statusCode != 200) {
            throw new ServerException("server error", 1);
        } else if (response.body == null) {
            throw new ServerException("internal error", 2);
        }
        // Decodes with the platform default charset, then drops the body, so a second call on the
        // same result throws the internal-error ServerException.
        String out = new String(response.body);
        response.body = null;
        return out;
    }
}
