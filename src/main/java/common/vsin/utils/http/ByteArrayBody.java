/*
 * Supplies a multipart part whose content is an in-memory byte array, written whole in one call;
 * HttpHelper.postBinary uses it for uploads.
 */
package common.vsin.utils.http;

import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

// Multipart body that writes an in-memory byte array
public final class ByteArrayBody extends AbstractContentBody {
    private final byte[] data;
    private final String filename;

    public ByteArrayBody(final byte[] data, final String mimeType, final String filename) {
        super(mimeType);
        this.data = data;
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    public void writeTo(final OutputStream out) {
        try {
            out.write(data);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * The unchecked cast to T lets writeTo pass on the IOException from out.write without
     * declaring it; this method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow (Throwable error) throws T{
        throw (T) error;
    }

    public String getCharset() {
        return null;
    }

    public String getTransferEncoding() {
        return "binary";
    }

    public long getContentLength() {
        return data.length;
    }
}
