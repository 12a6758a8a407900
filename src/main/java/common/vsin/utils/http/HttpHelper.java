/*
 * Sends HTTP GET, HEAD, form POST and multipart POST requests through one static DefaultHttpClient
 * shared by every HttpHelper instance. Each public method builds a request and hands it to
 * requestWithDnsFallback, which runs executeRequest; that method tries up to three times and turns
 * each response into an HttpResult through ResponseParser. When a try hits UnknownHostException, a
 * HostState flag tells requestWithDnsFallback to swap the host name in the URI for an address from
 * the hosts table and run one more cycle of tries. executeRequest is synchronized, so calls on one
 * instance run one at a time.
 */
package common.vsin.utils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import common.vsin.log.Logger;
import common.vsin.utils.memory.MemoryHelper;

public final class HttpHelper {

    private final ResponseHandler responseHandler = new ResponseParser(this);
    // Fallback table of host names to IP addresses, used when DNS lookup fails
    private static final String[][] hosts = {
            {"api.host.example", "203.0.113.1"}, {"stock-manager.host.example", "203.0.113.2"},
            {"stock1.host.example", "203.0.113.3"}, {"stock2.host.example", "203.0.113.4"},
            {"stock3.host.example", "203.0.113.5"}, {"stock4.host.example", "203.0.113.6"},
            {"stock5.host.example", "203.0.113.7"}, {"storage1.host.example", "203.0.113.8"},
            {"storage2.host.example", "203.0.113.9"}, {"storage3.host.example", "203.0.113.10"},
            {"storage4.host.example", "203.0.113.11"}, {"storage5.host.example", "203.0.113.12"},
            {"storage6.host.example", "203.0.113.13"}, {"storage7.host.example", "203.0.113.14"},
            {"storage8.host.example", "203.0.113.15"}, {"storage9.host.example", "203.0.113.16"},
            {"storage10.host.example", "203.0.113.17"}, {"storage11.host.example", "203.0.113.18"},
            {"storage12.host.example", "203.0.113.19"}, {"storage13.host.example", "203.0.113.20"},
            {"storage14.host.example", "203.0.113.21"}, {"storage15.host.example", "203.0.113.22"},
            {"temp.host.example", "203.0.113.23"}, {"temp-manager.host.example", "203.0.113.2"},
            {"temp1.host.example", "203.0.113.25"}, {"temp3.host.example", "203.0.113.26"},
            {"temp4.host.example", "203.0.113.27"}, {"temp5.host.example", "203.0.113.28"},
            {"upload.host.example", "203.0.113.29"}
    };

    private static final DefaultHttpClient client;
    static {
        // Connection and socket timeouts are both 60000 ms; a try that hits one fails with an
        // IOException, which executeRequest counts as a failed try.
        final HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        httpParameters.setParameter("http.protocol.content-charset", "UTF-8");
        httpParameters.setParameter("http.useragent", "Apache-HttpClient/Android");
        httpParameters.setParameter("http.connection.timeout", 60000);
        httpParameters.setParameter("http.connection.stalecheck", false);
        httpParameters.setParameter("http.socket.timeout", 60000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParameters, registry);
        client = new DefaultHttpClient(manager, httpParameters);
    }

    // Intentionally empty
    public static void cleanUp() {
    }

    public final HttpResult head(final String url) {
        return request(null, url, null, 3);
    }

    /**
     * With a null or empty map the POST has no entity, and request adds the Content-Type header
     * directly instead.
     */
    public final HttpResult postForm(final String url, final Map params) {
        return request("application/x-www-form-urlencoded", url, params, 1);
    }

    // Intentionally empty
    public static void warmUp() {
    }

    // requestType: 1 = POST, 2 = GET, 3 = HEAD
    private HttpResult request(final String mimeType, final String url, final Map params,
                                  final int requestType) {
        Map requestParameters = new HashMap();
        if (requestType == 1) {
            requestParameters.put("Content-Type", mimeType);
        }
        HttpUriRequest request = null;
        if (requestType == 1) {
            request = new HttpPost(url);
            List pairs = null;
            // Every key and value is cast to String, so a map holding other types fails with
            // ClassCastException before anything is sent.
            if (params != null && params.size() > 0) {
                pairs = new ArrayList();
                Set<Map.Entry> parameters = params.entrySet();
                for (Map.Entry parameter : parameters) {
                    pairs.add(new BasicNameValuePair((String) parameter.getKey(), (String) parameter.getValue()));
                }
            }
            if (pairs != null) {
                // UrlEncodedFormEntity supplies its own content type, so mimeType is not used on
                // this branch; for example {q=a b} becomes the body q=a+b.
                try {
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Error peforming HTTP request: " + e.getMessage(), e);
                }
            } else {
                // Without a form entity to give its Content-Type, this POST alone gets the header.
                new HeaderInterceptor(this, requestParameters).process(request, null);
            }
        } else if (requestType == 2) {
                request = new HttpGet(url);
        } else if (requestType == 3) {
                request = new HttpHead(url);
        }
        // Any other requestType leaves request null; executeRequest stops at its null check and
        // the call returns null.
        return requestWithDnsFallback((HttpRequestBase) request);
    }

    private HttpResult requestWithDnsFallback(final HttpRequestBase request) {
        HostState hostState = new HostState(this);
        HttpResult theResponse;
        theResponse = executeRequest(request, hostState);
        if (hostState.unknownHost) {
            String path = request.getURI().toString();
            Logger.debug("HttpHelper");
            for (String[] host : hosts) {
                String hostName = host[0];
                String newHost = host[1];
                if (path.contains(hostName)) {
                    String newPath = path.replace(hostName, newHost);
                    try {
                        // If the rewritten string fails to parse, the request keeps its old URI
                        // and is still sent below.
                        request.setURI(new URI(newPath));
                    } catch (URISyntaxException use) {
                        use.printStackTrace();

                    }
                    Logger.debug("HttpHelper");
                    Logger.debug("HttpHelper");
                    // A null hostState means a second UnknownHostException is not recorded, so the
                    // fallback runs at most once per call; with no matching entry the first
                    // cycle's result is returned.
                    theResponse = executeRequest(request, null);
                    break;
                }
            }
        }
        return theResponse;
    }

    /**
     * Stops early only on a 2xx status. An exception sets the result to null, while a non-2xx
     * response is kept and retried, so the last outcome wins: 500, 500, 404 returns the 404
     * result, and three exceptions return null.
     */
    private synchronized HttpResult executeRequest(final HttpRequestBase request,
                                                         final HostState hostState) {
        int numberTries = 3;
        boolean succeed = false;
        HttpResult theResponse = null;

        while (numberTries > 0 && !succeed) {
            // A null request, URI or method ends the loop before any try, leaving the result null.
            if (request == null || request.getURI() == null || request.getMethod() == null) {
                break;
            }
            Logger.debug("HttpHelper");
            MemoryHelper.collectGarbage();
            try {
                theResponse = (HttpResult) client.execute(request, responseHandler);
            } catch (UnknownHostException uhe) {
                uhe.printStackTrace();
                // The flag stays set, so one UnknownHostException triggers the fallback cycle even
                // if a later try here returned a response.
                if (hostState != null) {
                    hostState.unknownHost = true;
                }
                Logger.verbose("HttpHelper",  "unknownHostException, shit!");
                theResponse = null;

            } catch (IOException e) {
                theResponse = null;
                e.printStackTrace();
            } catch (OutOfMemoryError oome) {
                theResponse = null;
                oome.printStackTrace();
            } catch (Exception e) {
                theResponse = null;
                e.printStackTrace();
            }
            if (theResponse != null) {
                Logger.debug("HttpHelper");
                succeed = (theResponse.statusCode >= 200 && theResponse.statusCode < 300);
            }
            numberTries--;
        }
        return theResponse;
    }

    public final HttpResult get(final String url) {
        return request(null, url, null, 2);
    }

    /**
     * Sends data as one multipart part named "image", with name as its filename, through the same
     * retry and DNS fallback path as the other requests.
     */
    public final HttpResult postBinary(final String url, final byte[] data,
                                           final String mimeType,
                                           final String name) {

        ByteArrayBody imgBody = new ByteArrayBody(data, mimeType, name);
        MemoryHelper.collectGarbage();
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("image", imgBody);
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(reqEntity);
        Logger.verbose("HttpHelper");
        return requestWithDnsFallback(httppost);
    }
}
