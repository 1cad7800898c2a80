package com.belrevia.tools;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * ZIP compression.
 */
public class ZipTool {

	public ZipTool() {
	}

	/**
	 * Compress data using RAW DEFLATE (zip).
	 * @param data data to compress.
	 * @return compressed data.
	 */
	public static byte[] compress(byte[] data) {
		byte[] buf;
		// nowrap true writes raw DEFLATE with no zlib header or checksum.
		Deflater c = new Deflater(Deflater.BEST_COMPRESSION, true);
		c.setInput(data);
		c.finish();
		buf = new byte[4096];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		while (!c.finished()) {
			int n = c.deflate(buf);
			// Stops if deflate produces nothing, so the loop cannot spin forever.
			if (n < 1) {
				break;
			}
			os.write(buf, 0, n);
		}
		c.end();
		return os.toByteArray();
	}
}
