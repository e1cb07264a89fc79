/*
 * Replaces a gzip-encoded response entity with a decompressing wrapper, so later readers get the
 * plain body.
 */
package no.qualaza.foglight.lighthouse;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unwraps gzip-encoded response bodies, so handlers read plain text.
 */
public class DecompressingResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        HttpEntity entity = response.getEntity();
        // Responses without a body pass unchanged.
        if (entity == null) return;
        Header encoding = entity.getContentEncoding();
        // Lower-cased substring match, so "GZIP" and "x-gzip" are both unwrapped.
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
    }
}
