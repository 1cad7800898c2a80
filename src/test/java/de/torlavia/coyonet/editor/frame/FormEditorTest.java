/*
 * Drives the form editor end to end against a server stub on port 8080 that is built from the
 * forms folder and values.xml before each test and stopped after it, with every window disposed as
 * well. The helpers open the router form through FormOpenAction, find text fields by their
 * position in the form, type a name and fire Enter, and press buttons by their text, all on the
 * event thread. The tests then read the values the stub holds, polling with waitFor because saves
 * run in the background. Further tests cover saving only changed values, a DataPanel built without
 * a frame, a save that cannot connect, XmlSimpleData files and HttpMessage posts.
 */
package de.torlavia.coyonet.editor.frame;

import static de.torlavia.coyonet.Swing.all;
import static de.torlavia.coyonet.Swing.button;
import static de.torlavia.coyonet.Swing.edt;
import static de.torlavia.coyonet.Swing.find;
import static de.torlavia.coyonet.Swing.waitFor;
import static de.torlavia.coyonet.Swing.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevia.tools.DOM;

import de.torlavia.coyonet.FormOpenAction;
import de.torlavia.coyonet.HttpMessage;
import de.torlavia.coyonet.editor.components.SplitSpinner;
import de.torlavia.coyonet.editor.data.VampHttpMibData;
import de.torlavia.coyonet.editor.data.XmlSimpleData;
import de.torlavia.coyonet.editor.data.XslTransformParameters;
import de.torlavia.coyonet.stub.CoyonetServerStub;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The form editor against the coyoNET server stand-in on port 8080, the port FormOpenAction uses.
 */
public class FormEditorTest {

	/**
	 * Taken from the basedir system property if it is set, else two folders up from the working
	 * folder; router.xml, form.xsl and values.xml are read from here.
	 */
	static final File FORMS = new File(System.getProperty("basedir", "../.."), "001_de/forms");
	CoyonetServerStub server;

	@Before
	public void start() throws Exception {
		// Each test gets a new stub on port 8080, built from the forms folder and its values.xml.
		server = new CoyonetServerStub(8080, FORMS, new File(FORMS, "values.xml"));
	}

	@After
	public void stop() throws Exception {
		// The stub is stopped first; the windows are then disposed on the event thread, so a form
		// left open cannot be matched by its title by window() in the next test.
		server.stop();
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/**
	 * Opens the form on localhost and with the account named.
	 */
	static Window openForm() throws Exception {
		return openForm("localhost", true);
	}

	/** Opens the router form as the map's menu item does, naming the account or not. */
	static Window openForm(String host, boolean namesAccount) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// The form folder is an HTTP URL on the stub, so router.xml and form.xsl are fetched from
		// the server rather than from disk.
		p.put("arg.form-dir", "http://" + host + ":8080/forms");
		p.put("arg.form-xml", "router.xml");
		p.put("arg.form-xsl", "form.xsl");
		p.put("arg.engineID", "router1");
		p.put("arg.module-name", "Router 1");
		p.put("arg.locale", "en");
		// Without these two keys the form names no account; the built-in account test opens it
		// this way.
		if (namesAccount) {
			p.put("arg.form-user", "coyonet");
			p.put("arg.form-password", "pw");
		}
		// The action is run directly with a plain panel as the event source and null for its other
		// two arguments.
		new FormOpenAction("Properties", p, null, null).actionPerformed(new ActionEvent(new JPanel(), 0, ""));
		// The window is found by the module name, which the form uses as its title.
		Window form = window("Router 1");
		// checked on the event thread, so the whole first load has run
		waitFor(() -> edt(() -> !labelled(form, "router1.name").getText().isEmpty()));
		return form;
	}

	/** The text fields of the form in their order, spinners left out. */
	static JTextComponent labelled(Container form, String id) {
		// The fixed order of the five text and password fields in the form; the id only picks a
		// position and is never looked up in the form itself.
		String[] ids = { "router1.name", "router1.serial", "router1.password", "router1.service", "router1.pin" };
		int i = java.util.Arrays.asList(ids).indexOf(id);
		java.util.List<JTextComponent> fields = new java.util.ArrayList<JTextComponent>();
		// A field counts if it is a JTextField not inside a spinner's editor, or a password field;
		// an id missing from the list gives index -1 and fails in get.
		for (JTextComponent t : all(form, JTextComponent.class))
			if (t instanceof JTextField && !(t.getParent() instanceof JSpinner.DefaultEditor) || t instanceof JPasswordField)
				fields.add(t);
		return fields.get(i);
	}

	/** Types a new name and presses Enter, which reports the edit to the form. */
	static void rename(Container form, String text) throws Exception {
		edt(() -> {
			// The cast holds because the name field is a plain JTextField.
			JTextField name = (JTextField) labelled(form, "router1.name");
			name.setText(text);
			// postActionEvent runs the field's action listeners as Enter would, which is how the
			// edit is reported to the form.
			name.postActionEvent();
			return null;
		});
	}

	/**
	 * Clicks the button with this exact text on the event thread; fails with an AssertionError if
	 * the form has none.
	 */
	static void press(Container form, String text) throws Exception {
		edt(() -> {
			button(form, text).doClick();
			return null;
		});
	}

	@Test
	public void formShowsTheDevicesValuesAndApplyWritesThem() throws Exception {
		// A file left by an earlier run is deleted first, so the check after the load sees only
		// what this load wrote.
		File debug = new File("router1test.xml");
		debug.delete();
		Window form = openForm();
		// the transformed form is not left in the working folder
		assertFalse(debug.exists());
		assertEquals("Router 1", labelled(form, "router1.name").getText());
		assertFalse(labelled(form, "router1.serial").isEnabled());
		assertEquals("RT-0001", labelled(form, "router1.serial").getText());
		assertEquals("secret", labelled(form, "router1.password").getText());
		assertFalse(labelled(form, "router1.service").isEnabled());
		assertFalse(labelled(form, "router1.pin").isEnabled());
		// The first spinner holds the port, loaded as 8443; another test sets the same spinner and
		// reads it back as router1.port.
		java.util.List<JSpinner> spinners = all(form, JSpinner.class);
		assertEquals(8443, ((Number) spinners.get(0).getValue()).intValue());
		assertEquals("Manual", all(form, JComboBox.class).get(0).getSelectedItem().toString());
		assertEquals("Warnings", all(form, JComboBox.class).get(1).getSelectedItem().toString());
		assertFalse(all(form, JCheckBox.class).get(0).isSelected());

		// Two edits before Apply: the name, reported with Enter, and the first checkbox switched
		// from off to on, which the stub then holds as router1.telnet=true.
		rename(form, "Router A");
		edt(() -> {
			all(form, JCheckBox.class).get(0).doClick();
			return null;
		});
		press(form, "Apply");
		// Apply writes in the background, so the stub's values are polled until the new name
		// arrives before anything else is checked.
		waitFor(() -> "Router A".equals(server.getValues().get("router1.name")));
		Map<String, String> v = server.getValues();
		assertEquals("true", v.get("router1.telnet"));
		assertEquals("1", v.get("router1.configured"));
		assertEquals("RT-0001", v.get("router1.serial"));
		// a disabled password field does not create its value
		assertFalse(v.containsKey("router1.pin"));
		assertEquals("Router 2", v.get("router2.name"));
		// The next steps wait until OK is enabled again after Apply.
		waitFor(() -> button(form, "OK").isEnabled());

		edt(() -> {
			labelled(form, "router1.name").setText("Router B");
			return null;
		});
		// Revert reloads the stored values, so the typed "Router B" gives way to "Router A" from
		// the stub.
		press(form, "Revert");
		waitFor(() -> "Router A".equals(labelled(form, "router1.name").getText()));

		edt(() -> {
			labelled(form, "router1.name").setText("Router C");
			return null;
		});
		// Cancel closes the form at once and writes nothing: the stub still holds "Router A", not
		// the typed "Router C".
		press(form, "Cancel");
		assertFalse(form.isShowing());
		assertEquals("Router A", server.getValues().get("router1.name"));

		// A second form opened afresh shows the stored name; OK then both closes the form and
		// writes the new name.
		Window again = openForm();
		assertEquals("Router A", labelled(again, "router1.name").getText());
		rename(again, "Router D");
		press(again, "OK");
		assertFalse(again.isShowing());
		waitFor(() -> "Router D".equals(server.getValues().get("router1.name")));
	}

	@Test
	public void anItemThatNamesNoAccountSavesWithTheBuiltInOne() throws Exception {
		// as at a fresh start, no account of an earlier test is at hand: none is set as the default,
		// and the address keeps the connection's cache for localhost out of use
		java.net.Authenticator.setDefault(null);
		// Passing false leaves out form-user and form-password, so the save has to use the
		// built-in account.
		Window form = openForm(java.net.InetAddress.getLoopbackAddress().getHostAddress(), false);
		rename(form, "No account");
		press(form, "OK");
		waitFor(() -> "No account".equals(server.getValues().get("router1.name")));
	}

	@Test
	public void onlyChangedValuesAreWrittenWhenTheFormSaysSo() throws Exception {
		File dir = Files.createTempDirectory("form").toFile();
		File def = new File(dir, "router.xml");
		// A copy of router.xml with save-only-changed-values set to true is written to a temp
		// folder; the file in the forms folder is left untouched.
		Files.write(def.toPath(), new String(Files.readAllBytes(new File(FORMS, "router.xml").toPath()), "UTF-8")
				.replace("save-only-changed-values=\"false\"", "save-only-changed-values=\"true\"").getBytes("UTF-8"));
		XslTransformParameters param = new XslTransformParameters();
		param.put("engineID", "router1");
		param.put("module.name", "Changed only");
		param.put("locale", "en");
		// Values come from the stub on 8080 for engine router1 with the coyonet account, while
		// GuiFactory takes the changed definition from the temp folder in place of FormOpenAction.
		VampHttpMibData mib = new VampHttpMibData("localhost", 8080, "router1", "coyonet", "pw");
		DataFrame frame = GuiFactory.createFrame(mib, def.toURI().toURL(), new File(FORMS, "form.xsl").toURI().toURL(), param);
		edt(() -> {
			frame.setVisible(true);
			return null;
		});
		Window form = window("Changed only");
		// The nested edt makes the field read on the event thread while waitFor polls.
		waitFor(() -> edt(() -> "Router 1".equals(labelled(form, "router1.name").getText())));

		// another client changes the port meanwhile; saving only the name keeps that change
		Window other = openForm();
		edt(() -> {
			all(other, JSpinner.class).get(0).setValue(9000);
			return null;
		});
		press(other, "OK");
		// Confirms the other client's port is stored before this form saves.
		waitFor(() -> "9000".equals(server.getValues().get("router1.port")));

		rename(form, "Renamed");
		press(form, "Apply");
		waitFor(() -> "Renamed".equals(server.getValues().get("router1.name")));
		// This form loaded port 8443 before the other client wrote 9000, yet the port is still
		// 9000 because only the changed name was sent.
		assertEquals("9000", server.getValues().get("router1.port"));
	}

	@Test
	public void dataPanelEmbedsAFormWithApplyAndRevert() throws Exception {
		VampHttpMibData mib = new VampHttpMibData("localhost", 8080, "router1", "coyonet", "pw");
		XslTransformParameters param = new XslTransformParameters();
		param.put("engineID", "router1");
		param.put("module.name", "Panel");
		param.put("locale", "en");
		// The layout is built here by transforming router.xml with form.xsl and the parameters,
		// the same inputs the frame tests use.
		Document layout = DOM.transform(DOM.parse(new File(FORMS, "router.xml")).getDocumentElement(),
				DOM.parse(new File(FORMS, "form.xsl")), param);
		ComponentData data = ComponentDataFactory.parse(mib, layout.getDocumentElement());
		// The panel is built on the event thread from the data source and the parsed component
		// tree, with null as its third argument.
		DataPanel panel = edt(() -> new DataPanel(mib, data, null));
		assertEquals("Router 1", labelled(panel.panel, "router1.name").getText());
		// Apply starts disabled because nothing has been edited since the load.
		assertFalse(button(panel.panel, "Apply").isEnabled());
		// a time field reports its edit too
		edt(() -> {
			// Sets the inner JSpinner of the first SplitSpinner to 5.
			find(find(panel.panel, SplitSpinner.class), JSpinner.class).setValue(5);
			return null;
		});
		assertTrue(button(panel.panel, "Apply").isEnabled());
		rename(panel.panel, "From panel");
		// Apply stays enabled after the name edit as well.
		assertTrue(button(panel.panel, "Apply").isEnabled());
		press(panel.panel, "Apply");
		waitFor(() -> "From panel".equals(server.getValues().get("router1.name")));
		edt(() -> {
			labelled(panel.panel, "router1.name").setText("typed");
			return null;
		});
		// Here setText alone, with no Enter, is enough to enable Revert, so the test polls for it.
		waitFor(() -> button(panel.panel, "Revert").isEnabled());
		edt(() -> {
			button(panel.panel, "Revert").doClick();
			return null;
		});
		waitFor(() -> "From panel".equals(labelled(panel.panel, "router1.name").getText()));
	}

	@Test
	public void aFailedSaveIsReportedAndEndsTheWrite() throws Exception {
		// Port 1 on localhost has nothing listening, so the save cannot connect.
		VampHttpMibData mib = new VampHttpMibData("localhost", 1, "router1", "coyonet", "pw");
		mib.put("router1.name", "lost");
		mib.save(true);
		// The failure is recorded in the data under the save.error key, and the write ends instead
		// of staying marked as running.
		assertEquals("can not save data", mib.get("de.torlavia.coyonet.editor.data.save.error", ""));
		assertFalse(mib.isWriting());
	}

	@Test
	public void xmlSimpleDataLoadsAndSavesChangedAndAllValues() throws Exception {
		File values = File.createTempFile("values", ".xml");
		// Two values, a=1 and b=2, in the mib element format that mibs() reads back.
		Files.write(values.toPath(), "<data><mib name='a' value='1'/><mib name='b' value='2'/></data>".getBytes("UTF-8"));
		XmlSimpleData data = new XmlSimpleData(values.toURI().toURL());
		data.register("a");
		data.register("b");
		data.load();
		assertEquals("2", data.get("b", ""));
		data.put("b", "3");
		data.save(false);
		// save(false) writes fixed files in the working folder: changed.xml with just the edited
		// b, and mib.xml with every value; save(true) then puts every value into changed.xml.
		assertEquals("[b=3]", mibs(new File("changed.xml")));
		assertEquals("[a=1, b=3]", mibs(new File("mib.xml")));
		data.save(true);
		assertEquals("[a=1, b=3]", mibs(new File("changed.xml")));
	}

	/**
	 * Reads each mib element as name=value and sorts the list, so the assertions do not depend on
	 * the order in which a file lists them.
	 */
	static String mibs(File f) throws Exception {
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (org.w3c.dom.Element m : DOM.getElementList(DOM.parse(f).getDocumentElement(), "mib"))
			list.add(m.getAttribute("name") + "=" + m.getAttribute("value"));
		java.util.Collections.sort(list);
		return list.toString();
	}

	@Test
	public void httpMessagePostsAndPutsWithBasicAuthentication() throws Exception {
		Document doc = HttpMessage.createMessage("http://vendor.example/coyoNET/alarm/", "reset-pending-alarm.E1");
		doc.getDocumentElement().setAttribute("alarm.id", "7");
		HttpMessage.sendMessage(doc, new URL("http://localhost:8080/msg"), "coyonet", "pw");
		Document put = HttpMessage.createMessage("reset-all-pending-alarm");
		HttpMessage.putXMLDoc(put, new URL("http://localhost:8080/msg"), "coyonet", "pw");
		// The stub records each message as its name followed by attribute=value pairs, once for
		// the POST and once for the PUT.
		assertEquals("[reset-pending-alarm.E1 alarm.id=7, reset-all-pending-alarm]", server.getReceived().toString());
		// A message named "unknown" has to end in an IOException; getting to the AssertionError
		// means the stub accepted it.
		try {
			HttpMessage.sendMessage(HttpMessage.createMessage("unknown"), new URL("http://localhost:8080/msg"), "coyonet", "pw");
			throw new AssertionError("accepted");
		} catch (IOException expected) {
		}
	}
}
