/*
 * Compresses a string as UTF-8 bytes in gzip format and reverses it, so decompressString restores
 * what compressString produced.
 */
package no.qualaza.foglight.cache.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip implements StringCompressor {

	@Override
	public byte[] compressString(String uncompressed) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipStream = new GZIPOutputStream(baos);
		
		gzipStream.write(uncompressed.getBytes("UTF8"));
		// Closing writes the gzip trailer into baos, so the bytes are taken only afterwards.
		gzipStream.close();
		return baos.toByteArray();
	}

	@Override
	public String decompressString(byte[] compressed) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		GZIPInputStream zipStream = new GZIPInputStream(bais);

		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the data, which ends the loop.
		while((n = zipStream.read(buffer)) > 0) {
			output.write(buffer,0,n);
		}
		return new String(output.toByteArray(), "UTF8");
	}


}
