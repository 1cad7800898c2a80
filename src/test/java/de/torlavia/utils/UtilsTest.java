/*
 * Exercises the number, configuration and file-copy helpers against literal values and temporary
 * files made in each test; write creates a file with its parent folders and UTF-8 text, and the
 * tests read results back from disk.
 */
package de.torlavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	static File write(File f, String text) throws Exception {
		// mkdirs also covers nested paths such as "sub/b.txt", and does nothing when the folder
		// already exists.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void numberConverterBasesDefaultsAndClamping() {
		// "ff" in base 16 gives 255, unparsable "x" gives the default 7, "99" is held to the upper
		// bound 10, and "bad" ends at the lower bound 1.
		assertEquals(255, NumberConverter.getInteger(16, "ff", 0));
		assertEquals(7, NumberConverter.getInteger("x", 7));
		assertEquals(10, NumberConverter.getInteger("99", 0, 1, 10));
		assertEquals(1, NumberConverter.getInteger("bad", 0, 1, 10));
		// "-10" read in base 8 gives -8, an empty string gives the default 5, and "1000" is
		// clamped to 100.
		assertEquals(-8L, NumberConverter.getLong(8, "-10", 0));
		assertEquals(5L, NumberConverter.getLong("", 5, 0, 100));
		assertEquals(100L, NumberConverter.getLong(10, "1000", 0, 0, 100));
		// "True" with a capital T parses as true, and "0" as false.
		assertTrue(NumberConverter.parseBoolean("True"));
		assertFalse(NumberConverter.parseBoolean("0"));
	}

	@Test
	public void configFileLoadsAndStoresXmlAndText() throws Exception {
		File dir = Files.createTempDirectory("conf").toFile();
		File xml = write(new File(dir, "a.xml"), "<?xml version=\"1.0\"?><!DOCTYPE properties SYSTEM "
				+ "\"http://java.sun.com/dtd/properties.dtd\"><properties><entry key=\"k\">v</entry></properties>");
		// The source is a file: URL; store writes the added key back, as a fresh instance reading
		// "n" shows.
		ConfigFile c = new ConfigFile("file:" + xml.getPath());
		assertEquals("v", c.getProperty("k"));
		c.setProperty("n", "2");
		c.store();
		assertEquals("2", new ConfigFile("file:" + xml.getPath()).getProperties().getProperty("n"));

		File txt = write(new File(dir, "b.txt"), "a = 1\nb: two\n");
		// In TXTFILE form, "=" and ":" both separate key from value, and a missing file loads as
		// empty, with size 0.
		ConfigFile t = new ConfigFile("file:" + txt.getPath(), ConfigFile.TXTFILE);
		assertEquals("two", t.getProperty("b"));
		assertEquals(0, new ConfigFile("file:" + new File(dir, "missing.txt").getPath(), ConfigFile.TXTFILE).size());
	}

	@Test
	public void configXmlBeforeAndAfterLoading() throws Exception {
		File f = write(File.createTempFile("conf", ".xml"),
				"<conf version=\"3\"><log.file.path>logs</log.file.path><item name=\"a\"/><item name=\"b\" v=\"\"/></conf>");
		// not loaded: another test may have loaded a file before
		java.lang.reflect.Field doc = ConfigXML.class.getDeclaredField("doc");
		doc.setAccessible(true);
		// The static doc field is nulled by reflection; before loading, getProperty gives "" even
		// when a default is passed, and getProperties gives null.
		doc.set(null, null);
		assertFalse(ConfigXML.isLoaded());
		assertEquals("", ConfigXML.getProperty("log.file.path", "def"));
		assertEquals(null, ConfigXML.getProperties("item"));
		ConfigXML.load(f.getPath());
		assertTrue(ConfigXML.isLoaded());
		assertEquals("3", ConfigXML.getConfAttribute("version"));
		assertEquals("logs", ConfigXML.getProperty("log.file.path"));
		assertEquals("", ConfigXML.getProperty("missing"));
		assertEquals("def", ConfigXML.getProperty("missing", "def"));
		List<String> names = new ArrayList<String>();
		org.w3c.dom.Element b = null;
		for (org.w3c.dom.Element e : ConfigXML.getProperties("item")) {
			names.add(ConfigXML.getProperty(e, "name"));
			b = e;
		}
		assertEquals("[a, b]", names.toString());
		// Element b has v="", and its lookup yields the default "dv", as a null element does.
		assertEquals("dv", ConfigXML.getProperty(b, "v", "dv"));
		assertEquals("dv", ConfigXML.getProperty((org.w3c.dom.Element) null, "v", "dv"));
	}

	@Test
	public void fileCopyListsAndCopiesTrees() throws Exception {
		File root = Files.createTempDirectory("tree").toFile();
		File src = new File(root, "src");
		write(new File(src, "a.txt"), "A");
		write(new File(src, "sub/b.txt"), "B");
		List<String> files = new ArrayList<String>();
		// Listing order is not fixed, so the names are sorted before comparing; false returns the
		// two files, while true returns three entries, the extra one being the sub folder.
		for (File f : FileCopy.listAllFiles(src, false))
			files.add(f.getName());
		Collections.sort(files);
		assertEquals("[a.txt, b.txt]", files.toString());
		assertEquals(3, FileCopy.listAllFiles(src, true).size());

		assertTrue(FileCopy.copyFile(new File(src, "a.txt").getPath(), new File(root, "copy.txt").getPath()));
		assertEquals("A", new String(Files.readAllBytes(new File(root, "copy.txt").toPath()), "UTF-8"));
		assertFalse(FileCopy.copyFile(new File(root, "none").getPath(), new File(root, "x").getPath()));

		File target = new File(root, "target");
		target.mkdir();
		// copyTree puts the source folder itself inside target, hence target/src/sub/b.txt; a
		// missing source gives false, as it does for copyFile.
		assertTrue(FileCopy.copyTree(src.getCanonicalPath(), target.getPath()));
		assertEquals("B", new String(Files.readAllBytes(new File(target, "src/sub/b.txt").toPath()), "UTF-8"));
		assertFalse(FileCopy.copyTree(new File(root, "none").getPath(), target.getPath()));
	}
}
