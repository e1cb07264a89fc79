package no.qualaza.foglight.lighthouse;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Presents a gzip body as its decompressed content, with unknown length.
 */
class GzipDecompressingEntity extends HttpEntityWrapper {
    private InputStream content;

	public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }
    
    @Override
    public InputStream getContent() throws IOException {
        // a streaming entity can only be read once, so reuse the same stream
        if (wrappedEntity.isStreaming()) {
            if (content == null) {
                content = new GZIPInputStream(wrappedEntity.getContent());
            }
            return content;
        } else {
            // A repeatable entity can be read again, so each call gets a fresh decompressing
            // stream.
            return new GZIPInputStream(this.wrappedEntity.getContent());
        }
    }
    
    @Override
	public Header getContentEncoding() {
    	// The content is already decoded here, so no Content-Encoding is reported.
    	return null;
    }
    
    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }

}
