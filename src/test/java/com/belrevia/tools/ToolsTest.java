/*
 * Checks the small helper classes: FileTool size limits, exact reads, copying and quiet closing,
 * ZipTool raw deflate, StringTool joins over nested values, NumberTool parsing and rounding,
 * TimeTool calendars and the messages of the HTTP response exceptions.
 */
package com.belrevia.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevia.lib.io.FileTooLargeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.Inflater;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void fileToolReadsUpToAMaximumAndCopies() throws Exception {
		File f = File.createTempFile("tool", ".bin");
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		// A file exactly as large as the limit, 4 bytes against 4, is read; a limit of 3 throws
		// FileTooLargeException.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, FileTool.read(f, 4));
		try {
			FileTool.read(f, 3);
			throw new AssertionError("read");
		} catch (FileTooLargeException expected) {
		}
		// Reading a count from a stream takes exactly that many bytes, 2 of 3, and a stream
		// holding 1 byte for a count of 2 ends in EOFException.
		assertArrayEquals(new byte[] { 1, 2 }, FileTool.read(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 2));
		try {
			FileTool.read(new ByteArrayInputStream(new byte[] { 1 }), 2);
			throw new AssertionError("read");
		} catch (EOFException expected) {
		}
		byte[] big = new byte[2000];
		Arrays.fill(big, (byte) 7);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// With 0 as the third argument all 2000 bytes are copied.
		FileTool.copy(new ByteArrayInputStream(big), os, 0);
		assertArrayEquals(big, os.toByteArray());

		boolean[] closed = { false };
		// close calls close on its argument and swallows the IOException thrown there; the flag
		// proves the call happened.
		FileTool.close((Closeable) () -> {
			closed[0] = true;
			throw new java.io.IOException("ignored");
		});
		assertTrue(closed[0]);
	}

	@Test
	public void zipToolWritesRawDeflate() throws Exception {
		byte[] data = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa"
				.getBytes("UTF-8");
		// 100 repeated bytes must shrink, and Inflater(true) expects raw deflate without the zlib
		// header, so the round trip also proves the format.
		byte[] z = ZipTool.compress(data);
		assertTrue(z.length < data.length);
		Inflater inflater = new Inflater(true);
		inflater.setInput(z);
		byte[] out = new byte[data.length];
		assertEquals(data.length, inflater.inflate(out));
		assertArrayEquals(data, out);
	}

	@Test
	public void stringToolJoinsNestedCollectionsAndArrays() {
		// Lists and arrays are flattened at any depth, an Object[] inside a list included, and the
		// number 1 is joined as text.
		assertEquals("a,b,c,1,d", StringTool.join(",", "a", Arrays.asList("b", new Object[] { "c", 1 }), new String[] { "d" }));
		// An empty string adds no part, so no leading comma appears.
		assertEquals("x", StringTool.join(",", "", "x"));
		// Primitive int[] and char[] arrays are flattened too.
		assertEquals("1,2,b", StringTool.join(",", new int[] { 1, 2 }, Arrays.asList(new char[] { 'b' })));
	}

	@Test
	public void numberToolParsesAndRounds() {
		// YES and 1 count as true, but on does not.
		assertTrue(NumberTool.parseBoolean("YES"));
		assertTrue(NumberTool.parseBoolean("1"));
		assertFalse(NumberTool.parseBoolean("on"));
		assertEquals(12, NumberTool.parseInt("12", 0));
		// A string that is only partly a number, 12x, gives the default -3.
		assertEquals(-3, NumberTool.parseInt("12x", -3));
		assertEquals(5, NumberTool.roundDown(7, 5));
		// roundDown goes towards negative infinity, so -7 with step 5 gives -10 while the multiple
		// -5 stays.
		assertEquals(-10, NumberTool.roundDown(-7, 5));
		assertEquals(-5, NumberTool.roundDown(-5, 5));
		assertEquals(10, NumberTool.roundUp(7, 5));
		// roundUp goes towards positive infinity, so -7 gives -5 and the multiple 10 stays.
		assertEquals(-5, NumberTool.roundUp(-7, 5));
		assertEquals(10, NumberTool.roundUp(10, 5));
		try {
			// A step of 0 throws IllegalArgumentException.
			NumberTool.roundUp(1, 0);
			throw new AssertionError("rounded");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void timeToolAndHttpExceptions() throws Exception {
		// 365 days after the epoch in milliseconds; the calendar keeps that exact instant.
		Calendar c = TimeTool.gregorian(86400000L * 365);
		assertEquals(86400000L * 365, c.getTimeInMillis());
		URL url = new URL("http://localhost/x");
		// The message repeats HttpURLConnection's wording with the code and the URL, and
		// Http401Exception fixes the code at 401.
		assertEquals("Server returned HTTP response code: 404 for URL: http://localhost/x",
				new HttpResponseException(404, url).getMessage());
		Http401Exception x = new Http401Exception(url);
		assertEquals(401, x.getCode());
		assertEquals("Server returned HTTP response code: 401 for URL: http://localhost/x", x.getMessage());
	}
}
