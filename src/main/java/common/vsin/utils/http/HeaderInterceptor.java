/*
 * Adds each header from a name-to-value map to a request, skipping any name the request already
 * has, so existing headers are never overwritten; HttpHelper calls process directly for a POST
 * with no form fields.
 */
package common.vsin.utils.http;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class HeaderInterceptor implements HttpRequestInterceptor {

    final HttpHelper helper;
    final Map headers;

    HeaderInterceptor(final HttpHelper parent, final Map theHeaders) {
        helper = parent;
        headers = theHeaders;
    }

    public final void process(final HttpRequest request, final HttpContext context) {
        for (String name : (Set<String>) headers.keySet()) {
            if (!request.containsHeader(name)) {
                request.addHeader(name, (String) headers.get(name));
            }
        }
    }
}
