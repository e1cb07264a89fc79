/*
 * Two-way conversion between a string and bytes, used for stored content.
 */
package no.qualaza.foglight.cache.web;

import java.io.IOException;

public interface StringCompressor {
    byte[] compressString(String s) throws IOException;

    String decompressString(byte[] b) throws IOException;
}
