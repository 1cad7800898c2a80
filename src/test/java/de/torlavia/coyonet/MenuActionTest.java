/*
 * Builds one popup menu item at a time from a menu-item element and checks which action it gets:
 * host actions made through createAction with the arg.* attributes as parameters, a confirm dialog
 * when a question is given, the form editor, and local commands run and ping with {$name}
 * variables filled from host values. The stub host records each createAction call as a line of
 * text.
 */
package de.torlavia.coyonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.avenyo.client.spi.Utils;
import com.belrevia.tools.DOM;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Menu items as MenuAction builds them for a host that records the actions it is asked for.
 */
public class MenuActionTest {

	/**
	 * values backs getValue and getIntValue, and createAction records "text eventname {sorted
	 * parameters}" and returns an action that does nothing.
	 */
	static class Host implements Utils {
		final Map<String, String> values = new HashMap<String, String>();
		final List<String> created = new ArrayList<String>();

		public void registerComponent(String name, Component view) {
		}

		public void registerTreeNode(String name, TreeNode node, DefaultTreeModel model) {
		}

		public Color getBorderColor() {
			return Color.BLACK;
		}

		public Color getElementColor() {
			return Color.GRAY;
		}

		public Color getStateColor(int state) {
			return Color.RED;
		}

		public int getIntValue(String name, int def) {
			// A stored value must parse as an int; a missing name gives the default.
			return values.containsKey(name) ? Integer.parseInt(values.get(name)) : def;
		}

		public String getValue(String name, String def) {
			return values.getOrDefault(name, def);
		}

		public Action createAction(String text, String eventname, Map<String, String> parameters) {
			// The TreeMap sorts the parameters so the recorded text is stable.
			created.add(text + " " + eventname + " " + new java.util.TreeMap<String, String>(parameters));
			return new AbstractAction(text) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
				}
			};
		}

		public Action parseAction(Element element) {
			return null;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty host record and
	 * input set.
	 */
	final Host host = new Host();
	final Set<String> inputs = new HashSet<String>();

	/**
	 * Parses the XML, lets MenuAction add the item to a fresh popup and returns the first
	 * component, which must be a JMenuItem.
	 */
	JMenuItem item(String xml) throws Exception {
		JPopupMenu popup = new JPopupMenu();
		MenuAction.addMenuItem(host, inputs, DOM.parse(xml.getBytes("UTF-8")).getDocumentElement(), popup);
		return (JMenuItem) popup.getComponent(0);
	}

	@Test
	public void hostActionsCarryTheirArguments() throws Exception {
		// The label becomes the item text, and arg.id reaches the host as parameter id without the
		// arg. prefix.
		assertEquals("Reset", item("<menu-item label='Reset' action='de.torlavia.coyonet.sendcmd' arg.id='r1.reset'/>").getText());
		item("<menu-item label='Messages' action='de.torlavia.coyonet.openmsgviewer' arg.msgEngine='r1' arg.msgPending='1'"
				+ " arg.msgServerID='2' arg.msgEngineType='T' arg.msgBehaviour='2' arg.msgSeverity='1' arg.msgText='a%'"
				+ " arg.msgSubject='s%'/>");
		// With no label and action sys.map.show, the cmd value overview becomes both the text and
		// the id parameter, as the recorded list shows.
		item("<menu-item action='sys.map.show' arg.cmd='overview'/>");
		assertEquals("[Reset de.torlavia.coyonet.sendcmd {id=r1.reset}, "
				+ "Messages de.torlavia.coyonet.openmsgviewer {msgBehaviour=2, msgEngine=r1, msgEngineType=T, "
				+ "msgPending=1, msgServerID=2, msgSeverity=1, msgSubject=s%, msgText=a%}, "
				+ "overview sys.map.show {id=overview}]", host.created.toString());
	}

	@Test
	public void sendCommandWithAQuestionConfirmsFirst() throws Exception {
		// A question wraps the send in a SendMessageDialog that keeps the label; the question is
		// not among the host parameters.
		JMenuItem item = item("<menu-item label='Restart' action='de.torlavia.coyonet.sendcmd' arg.id='r1.restart'"
				+ " arg.question='Sure?'/>");
		assertTrue(item.getAction() instanceof SendMessageDialog);
		assertEquals("Restart", item.getText());
		// the dialog's OK button is the host's send action
		assertEquals(1, host.created.size());
		assertTrue(host.created.get(0).endsWith(" de.torlavia.coyonet.sendcmd {id=r1.restart}"));
	}

	@Test
	public void openFormItemOpensTheFormEditor() throws Exception {
		// openform gives a FormOpenAction and not a host action.
		JMenuItem item = item("<menu-item label='Properties' action='de.torlavia.coyonet.openform' arg.form-dir='http://x/'/>");
		assertTrue(item.getAction() instanceof FormOpenAction);
		assertEquals("Properties", item.getText());
	}

	@Test
	public void runStartsTheCommandWithVariablesFilledIn() throws Exception {
		File dir = Files.createTempDirectory("run").toFile();
		host.values.put("name", "made");
		// {$name} is filled with the host value made, so the command touches dir/made.
		JMenuItem item = item("<menu-item label='Touch' action='run' arg.cmd='touch " + dir + "/{$name}'/>");
		assertTrue(item.getAction() instanceof ElementPopupAction);
		item.getAction().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
		// The check polls until the file exists, because the command need not be done when
		// actionPerformed returns.
		de.torlavia.coyonet.Swing.waitFor(() -> new File(dir, "made").exists());
		// Each variable the command uses is added to the input set.
		assertTrue(inputs.contains("name"));
	}

	@Test
	public void pingStartsPing() throws Exception {
		host.values.put("host", "localhost");
		// arg.cmd holds ping's arguments, with {$host} filled to localhost; a ping program has to
		// be on the path.
		JMenuItem item = item("<menu-item label='Ping' action='ping' arg.cmd='-c 3 {$host}'/>");
		item.getAction().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
		// Polls for a child process of this JVM whose command line ends in ping -c 3 localhost.
		de.torlavia.coyonet.Swing.waitFor(() -> ProcessHandle.current().children()
				.anyMatch(p -> p.info().commandLine().orElse("").matches(".*ping -c 3 localhost")));
	}
}
