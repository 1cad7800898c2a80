/*
 * Checks CoyoLogger writing log files in a pipe-separated layout, set up directly, from a
 * ConfigFile or from the loaded ConfigXML, its mapping between EmsLevel and java.util.logging
 * levels, FileLocations reading attributes from a config document by URL, the text form of
 * CoyonetEvent, and that the dialog generator runs.
 */
package de.torlavia.coyonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.torlavia.coyonet.CoyoLogger.EmsLevel;
import de.torlavia.coyonet.CoyoLogger.LevelConverter;
import de.torlavia.utils.ConfigFile;
import de.torlavia.utils.ConfigXML;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Test;

public class CoyonetLibTest {

	/**
	 * CoyoLogger.getLogger() is static and shared, so each test's file handlers are removed and
	 * closed here; left in place, they would stay open and later tests would keep writing into
	 * earlier files.
	 */
	@After
	public void closeLogFiles() {
		for (Handler h : CoyoLogger.getLogger().getHandlers()) {
			CoyoLogger.getLogger().removeHandler(h);
			h.close();
		}
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void loggerWritesItsRotatingFileInTheEmsFormat() throws Exception {
		File dir = Files.createTempDirectory("log").toFile();
		// Directory, logger name and minimum level; the log goes to Viewer_0.log in that
		// directory.
		CoyoLogger logger = new CoyoLogger(dir.getPath(), "Viewer", "INFO");
		logger.log(EmsLevel.WARNING, "start", "disk low");
		// Debug lies below INFO and is not written.
		logger.debug("not written");
		logger.log(Level.SEVERE, "a.very.long.method.name.that.goes.on.and.on", "cut");
		String text = read(new File(dir, "Viewer_0.log"));
		// Layout is date, time with milliseconds, level padded to 10, name.method padded, message,
		// split by bars. Viewer.start has 12 characters and with 29 spaces fills 41 columns before
		// the bar.
		assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\| \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| WARNING    \\| "
				+ "Viewer\\.start {29}\\| disk low\\R.*"));
		// A longer name.method is cut and ends in dots; the 39 characters of the cut text plus two
		// spaces fill the same 41 columns.
		assertTrue(text, text.contains("| SEVERE     | Viewer.a.very.long.method.name.that....  | cut"));
		assertTrue(text, !text.contains("not written"));

		File props = File.createTempFile("logger", ".xml");
		// The ConfigFile gets a file: URL; log.file.path and log.file.name set the directory and
		// the file name.
		ConfigFile config = new ConfigFile("file:" + props.getPath());
		config.setProperty("log.file.path", dir.getPath());
		config.setProperty("log.file.name", "FromConfig");
		// The name from the config wins over the Ignored argument, and a message without a method
		// leaves the part after the dot empty.
		new CoyoLogger(config, "Ignored").info("configured");
		assertTrue(read(new File(dir, "FromConfig_0.log")).contains("| INFO       | FromConfig. "));
	}

	@Test
	public void levelConverterMapsBothWays() {
		// TRACE and DEBUG map to FINE and CONFIG, CONFIG maps back to DEBUG, and FINEST comes back
		// as TRACE.
		assertEquals(Level.FINE, LevelConverter.EmsLevel2Level(EmsLevel.TRACE));
		assertEquals(Level.CONFIG, LevelConverter.EmsLevel2Level(EmsLevel.DEBUG));
		assertEquals(EmsLevel.DEBUG, LevelConverter.Level2EmsLevel(Level.CONFIG));
		assertEquals(EmsLevel.TRACE, LevelConverter.Level2EmsLevel(Level.FINEST));
		assertEquals(EmsLevel.TRACE, LevelConverter.string2EmsLevel("info"));
		assertEquals(Level.WARNING, LevelConverter.string2Level("WARNING"));
		// toString names a Level by its EmsLevel, so CONFIG prints as DEBUG.
		assertEquals("DEBUG", LevelConverter.toString(Level.CONFIG));
	}

	@Test
	public void initXmlTakesItsSettingsFromConfigXml() throws Exception {
		File dir = Files.createTempDirectory("xmllog").toFile();
		File conf = File.createTempFile("conf", ".xml");
		// The config sets the log directory and the minimum level SEVERE; initXML gets no config
		// argument and reads what ConfigXML.load stored.
		Files.write(conf.toPath(), ("<conf><log.file.path>" + dir + "</log.file.path><log.file.minlevel>SEVERE"
				+ "</log.file.minlevel></conf>").getBytes("UTF-8"));
		ConfigXML.load(conf.getPath());
		CoyoLogger logger = new CoyoLogger();
		logger.initXML("Engine");
		logger.warning("dropped");
		logger.severe("kept");
		String text = read(new File(dir, "Engine_0.log"));
		// With the level at SEVERE the warning is dropped.
		assertTrue(text, text.contains("kept") && !text.contains("dropped"));
	}

	@Test
	public void fileLocationsReadsConfigElements() throws Exception {
		File f = File.createTempFile("locations", ".xml");
		// Name a appears twice under plugin and once under other, which the element name filters
		// out.
		Files.write(f.toPath(), ("<config><plugin name='a' path='p1'/><plugin name='b' path='p2'/>"
				+ "<plugin name='a' path='p3'/><other name='a' path='x'/></config>").getBytes("UTF-8"));
		String url = f.toURI().toURL().toString();
		// Of the two plugin elements named a, the later one, p3, is returned.
		assertEquals("p3", FileLocations.getConfigElementAttribute(url, "plugin", "name", "a", "path"));
		// No match gives an empty string, and so does a URL that cannot be read.
		assertEquals("", FileLocations.getConfigElementAttribute(url, "plugin", "name", "c", "path"));
		assertEquals("", FileLocations.getConfigElementAttribute(url + "x", "plugin", "name", "a", "path"));
		assertEquals("config", FileLocations.getXMLDocFromURL(url).getDocumentElement().getTagName());
	}

	@Test
	public void coyonetEventIsTheHostsEvent() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("id", "r1");
		// CoyonetEvent is used through the host's Event type; SENDMSG is the
		// de.torlavia.coyonet.sendcmd action.
		com.avenyo.client.spi.Event e = new CoyonetEvent(MenuAction.SENDMSG, values);
		((CoyonetEvent) e).putValue("cmd", "reset");
		assertEquals(MenuAction.SENDMSG, e.getType());
		assertEquals("reset", e.getValue("cmd"));
		// The text is the type followed by each value as [key=value] in insertion order, the
		// constructor's values first and putValue's after.
		assertEquals("de.torlavia.coyonet.sendcmd [id=r1] [cmd=reset]", e.toString());
		// An event without values prints only its type.
		assertEquals("plain", new CoyonetEvent("plain").toString());
	}

	@Test
	public void dialogGeneratorRunsAndTheEmptyIconExists() {
		new de.torlavia.coyonet.config.DialogGenerator().run();
		assertNotNull(de.torlavia.x_components.XConstant.EMPTY_IMAGE_ICON);
		// The empty icon exists but has no image size, so its width reads -1.
		assertEquals(-1, de.torlavia.x_components.XConstant.EMPTY_IMAGE_ICON.getIconWidth());
	}
}
