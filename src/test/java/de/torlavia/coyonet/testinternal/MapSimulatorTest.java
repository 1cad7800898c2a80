/*
 * Starts the map simulator once for the whole class and checks what its map draws and does as
 * variables change. start locates the variable table model and the map panel. It also swaps in a
 * RepaintManager that records in repainted every component given a dirty region, then passes the
 * region on. Tests edit variables through set, as a table edit would, then paint views into images
 * and read pixels, label texts, bounds and popup menus. Because frame, model and map are shared,
 * tests that change a variable set it back in a finally block, and closePopups runs after each
 * test so the next popup lookup starts with none showing.
 */
package de.torlavia.coyonet.testinternal;

import static de.torlavia.coyonet.Swing.all;
import static de.torlavia.coyonet.Swing.edt;
import static de.torlavia.coyonet.Swing.find;
import static de.torlavia.coyonet.Swing.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.torlavia.coyonet.CnMenuItem;
import de.torlavia.coyonet.Swing;
import de.torlavia.coyonet.plugin.SubLabelView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map simulator started as its main does, in a copy of 001_de/mapsim (the tests' working folder).
 */
public class MapSimulatorTest {

	static JFrame frame;
	static TableModel model;
	static JPanel map;
	/**
	 * Cleared by a test before an edit, then checked for which components asked to be repainted.
	 */
	static final Set<JComponent> repainted = new HashSet<JComponent>();

	/** Element views in map order: router, rounded, ellipse, area, box, switch, link, backlink. */
	static JComponent view(int index) {
		// Each child of map is a holder whose first child is the element view itself.
		return (JComponent) ((Container) map.getComponent(index)).getComponent(0);
	}

	@BeforeClass
	public static void start() throws Exception {
		// The static fields are filled once here and then shared by all tests, whatever their
		// order.
		CoyoNet_Test.main(new String[0]);
		frame = (JFrame) window("coyoNET Mapsimulator");
		JSplitPane split = find(frame, JSplitPane.class);
		// The variable table sits in a scroll pane on the left of the split pane; the map panel is
		// the right side.
		model = ((JTable) ((JScrollPane) split.getLeftComponent()).getViewport().getView()).getModel();
		map = (JPanel) split.getRightComponent();
		// The manager is replaced for the whole JVM; calling super.addDirtyRegion keeps repainting
		// working as before.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				repainted.add(c);
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
	}

	@After
	public void closePopups() throws Exception {
		edt(() -> {
			// Clearing the selected path and hiding any showing popups leaves popups() empty,
			// which tests also rely on when they call this midway.
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			for (JPopupMenu p : popups())
				p.setVisible(false);
			return null;
		});
	}

	/** Edits a value in the variable table, as a user does. */
	static void set(String variable, String value) throws Exception {
		edt(() -> {
			// Every row whose column 0 equals the name gets the value in column 1; an unknown name
			// changes nothing and raises no error.
			for (int row = 0; row < model.getRowCount(); row++)
				if (variable.equals(model.getValueAt(row, 0)))
					model.setValueAt(value, row, 1);
			return null;
		});
	}

	static BufferedImage paint(JComponent c) throws Exception {
		return edt(() -> {
			// The image matches the component's current size, so a zero width or height throws;
			// pixels the component does not paint keep the image's initial black.
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(img.getGraphics());
			return img;
		});
	}

	static Color pixel(JComponent c, int x, int y) throws Exception {
		// Paints the whole component again for each pixel, so the colour reflects the state after
		// the latest set.
		return new Color(paint(c).getRGB(x, y));
	}

	static List<String> texts(Container c) {
		List<String> list = new ArrayList<String>();
		// Texts come in the order all returns the labels; tests compare a prefix or test
		// membership, e.g. "[Router 1, Core, Rack 4]".
		for (JLabel l : all(c, JLabel.class))
			list.add(l.getText());
		return list;
	}

	static List<JPopupMenu> popups() {
		List<JPopupMenu> list = new ArrayList<JPopupMenu>();
		// Collects only popups currently showing, from every window, so a menu that was closed
		// never appears in the list.
		for (Window w : Window.getWindows())
			for (JPopupMenu p : all(w, JPopupMenu.class))
				if (p.isShowing())
					list.add(p);
		return list;
	}

	static List<String> items(Container menu) {
		List<String> list = new ArrayList<String>();
		// A JMenu keeps its items in its popup, hence getMenuComponents; any child that is not a
		// menu item, such as a separator, becomes "-".
		Component[] children = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (Component c : children)
			list.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
		return list;
	}

	static void mouse(JComponent c, int id, int button, boolean popupTrigger) throws Exception {
		edt(() -> {
			// The event is at (5, 5), with click count 1 and no modifiers; popupTrigger is passed
			// through, because the area test needs a release flagged as a trigger.
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, 1, popupTrigger, button));
			return null;
		});
	}

	static JComponent child(Container parent, Class<?> type, String tooltip) {
		// Only direct children are searched and the first match wins; type must be a JComponent
		// type for the cast, and a miss fails the test naming the tooltip.
		for (Component c : parent.getComponents())
			if (type.isInstance(c) && tooltip.equals(((JComponent) c).getToolTipText()))
				return (JComponent) c;
		throw new AssertionError("no " + tooltip);
	}

	@Test
	public void startListsVariablesAndAnEditIsStoredAndRepaintsItsElements() throws Exception {
		// There are 24 variable rows and 8 elements, the ones listed for view.
		assertEquals(24, model.getRowCount());
		assertEquals(8, map.getComponentCount());
		JComponent router = view(0);
		// At router.state 1, the value restored in finally, the router paints 0xFFBBFF at (1, 40).
		assertEquals(new Color(0xFFBBFF), pixel(router, 1, 40));
		JComponent onOff = child(view(4), SubLabelView.class, "Mode");
		try {
			repainted.clear();
			set("router.state", "3");
			// The edit is also written to variables.xml in the working folder.
			assertTrue(new String(Files.readAllBytes(new File("variables.xml").toPath()))
					.contains("<entry key=\"router.state\">3</entry>"));
			// Only the router's holder at index 0 was marked dirty, not its neighbour at index 1.
			assertTrue(repainted.contains(map.getComponent(0)));
			assertFalse(repainted.contains(map.getComponent(1)));
			assertEquals(new Color(0xFFFF00), pixel(router, 1, 40));

			set("box.mode", "0");
			assertTrue(repainted.contains(onOff));
			// The sub-label is painted before its text is read, so the check sees the text after a
			// paint pass.
			paint(onOff);
			assertEquals("off", ((JLabel) onOff).getText());
		} finally {
			set("router.state", "1");
			set("box.mode", "1");
		}
	}

	@Test
	public void baseElementStylesStatesModesLabelsAndTooltips() throws Exception {
		JComponent router = view(0);
		assertEquals(new Color(0xC0C0C0), pixel(router, 10, 100));
		assertEquals("[Router 1, Core, Rack 4]", texts(router).subList(0, 3).toString());
		List<JLabel> labels = all(router, JLabel.class);
		assertEquals(Font.BOLD, labels.get(0).getFont().getStyle());
		assertEquals(14, labels.get(0).getFont().getSize());
		assertEquals(11, labels.get(1).getFont().getSize());
		assertEquals(12, labels.get(2).getFont().getSize());
		assertEquals("Router one", router.getToolTipText());

		JComponent server = view(1);
		assertEquals(new Color(0xFFA500), pixel(server, 2, 35));
		assertEquals("Server not responding", server.getToolTipText());
		// the red not-responding cross keeps the same margin to all four sides
		BufferedImage img = paint(server);
		// The bounds start at opposite extremes so that the first red pixel sets all four; the
		// asserts then need equal left and top margins and equal right and bottom margins.
		int top = img.getHeight(), bottom = 0, left = img.getWidth(), right = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (new Color(img.getRGB(x, y)).equals(Color.RED)) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		assertEquals(left, top);
		assertEquals(img.getWidth() - 1 - right, img.getHeight() - 1 - bottom);
		set("server.comstate", "0");
		// With comstate 0 the cross no longer covers (70, 35).
		assertFalse(pixel(server, 70, 35).equals(Color.RED));
		set("server.comstate", "1");

		assertEquals(new Color(0x1E90FF), pixel(view(2), 60, 50));

		JComponent area = view(3);
		// The area paints its own background: green at commode 0, white at 1.
		assertTrue(area.isOpaque());
		assertEquals(new Color(0x00FF00), pixel(area, 75, 50));
		set("site.commode", "1");
		assertEquals(Color.WHITE, pixel(area, 75, 50));
		set("site.commode", "0");

		JComponent box = view(4);
		LineBorder border = (LineBorder) box.getBorder();
		assertEquals(Color.BLUE, border.getLineColor());
		assertEquals(2, border.getThickness());
		// (0, 0) lies on the 2-pixel border, so it reads blue, while (300, 140) inside shows the
		// grey fill.
		assertEquals(new Color(0xC0C0C0), pixel(box, 300, 140));
		assertEquals(Color.BLUE, pixel(box, 0, 0));
	}

	@Test
	public void subLabelsAndScrollPanels() throws Exception {
		JComponent box = view(4);
		JLabel temp = (JLabel) child(box, SubLabelView.class, "Temperature");
		// The label's text is HTML, so its two lines sit in a left-aligned div split by a P tag.
		assertEquals("<html><div align=\"left\">T=21 C<P>host localhost</div></html>", temp.getText());
		assertEquals(new Font("Dialog", Font.BOLD, 13), temp.getFont());
		assertEquals(JLabel.TOP, temp.getVerticalAlignment());

		JLabel mapped = null;
		// Found by its exact bounds, 150 by 22 at (10, 60);
		// popupMenusWithMacrosSubmenusAndItemStates finds it again by y = 60.
		for (SubLabelView l : all(box, SubLabelView.class))
			if (l.getBounds().equals(new Rectangle(10, 60, 150, 22)))
				mapped = l;
		assertNotNull(mapped);
		paint(mapped);
		assertEquals("running at 21 C", mapped.getText());
		assertEquals(new Color(0x00FF00), mapped.getBackground());
		assertEquals(Color.BLACK, mapped.getForeground());
		// Mode 1 reads "running at 21 C" in black on green, 0 reads "stopped" in white on red, and
		// 7 gives "unknown" on grey; the tooltip follows box.tip, not the mode.
		try {
			set("box.mode", "0");
			paint(mapped);
			assertEquals("stopped", mapped.getText());
			assertEquals(new Color(0xFF0000), mapped.getBackground());
			assertEquals(Color.WHITE, mapped.getForeground());
			set("box.mode", "7");
			paint(mapped);
			assertEquals("unknown", mapped.getText());
			assertEquals(new Color(0xCCCCCC), mapped.getBackground());
			assertEquals("Pump running", mapped.getToolTipText());
			set("box.tip", "Pump stopped");
			paint(mapped);
			assertEquals("Pump stopped", mapped.getToolTipText());
		} finally {
			set("box.mode", "1");
			set("box.tip", "Pump running");
		}
		// without a colour the label is transparent, and it paints its colour again once it is back
		JLabel onOff = (JLabel) child(box, SubLabelView.class, "Mode");
		try {
			set("box.mode", "0");
			paint(onOff);
			assertFalse(onOff.isOpaque());
		} finally {
			set("box.mode", "1");
		}
		// Back at mode 1, the label is opaque again and paints yellow at (140, 10).
		paint(onOff);
		assertTrue(onOff.isOpaque());
		assertEquals(new Color(0xFFFF00), pixel(onOff, 140, 10));

		JScrollPane scroll = find(box, JScrollPane.class);
		// The fan panel scrolls only vertically and prefers 120 by 80.
		assertEquals(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, scroll.getVerticalScrollBarPolicy());
		assertEquals(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, scroll.getHorizontalScrollBarPolicy());
		JComponent panel = (JComponent) scroll.getViewport().getView();
		assertEquals("[Fan 1, Fan 2, Fan 3, Fan 4]", texts(panel).toString());
		assertEquals(new java.awt.Dimension(120, 80), panel.getPreferredSize());
	}

	@Test
	public void portsAndRoutes() throws Exception {
		JComponent router = view(0);
		JComponent right = child(router, JComponent.class, "eth1");
		// Ports are 9 by 9 children found by their tooltips; their bounds and colours are checked
		// one by one.
		assertEquals(new Rectangle(211, 76, 9, 9), right.getBounds());
		assertEquals(new Color(0x0000FF), pixel(right, 4, 4));
		assertEquals(new Color(0xFFBBFF), pixel(child(router, JComponent.class, "eth0"), 4, 4));
		assertEquals(new Rectangle(176, 0, 9, 9), child(router, JComponent.class, "mgmt").getBounds());
		// Painted first so that the host label's text is checked after a paint pass.
		paint(router);
		assertTrue(texts(router).contains("localhost"));

		JComponent sw = view(5);
		paint(sw);
		assertTrue(texts(sw).containsAll(java.util.Arrays.asList("Camera 1", "Camera 2", "Camera 3", "Monitor 1", "Monitor 2")));
		JComponent hidden = null;
		// The hidden child is found by its 1 by 1 bounds at (160, 140).
		for (Component c : sw.getComponents())
			if (c.getBounds().equals(new Rectangle(160, 140, 1, 1)))
				hidden = (JComponent) c;
		assertNotNull(hidden);

		// monitor 1 shows camera 2 (red port state), monitor 2 a camera that is not here
		BufferedImage img = paint(sw);
		assertEquals(Color.RED, new Color(img.getRGB(24, 90)));
		assertTrue(texts(sw).contains("9"));
		// Setting out2 to 3 turns (24, 130) green and removes the "9" label; the finally block
		// puts 9 back.
		try {
			set("switch.out2", "3");
			img = paint(sw);
			assertEquals(new Color(0x00FF00), new Color(img.getRGB(24, 130)));
			assertFalse(texts(sw).contains("9"));
		} finally {
			set("switch.out2", "9");
		}
	}

	@Test
	public void imageInsideAnElement() throws Exception {
		JComponent box = view(4);
		Component image = null;
		for (Component c : box.getComponents())
			if (c.getBounds().equals(new Rectangle(170, 80, 60, 60)))
				image = c;
		assertNotNull(image);
		assertEquals(Color.WHITE, pixel(box, 200, 110));
	}

	@Test
	public void popupMenusWithMacrosSubmenusAndItemStates() throws Exception {
		JComponent router = view(0);
		mouse(router, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, false);
		// The first showing popup is the one just opened, since closePopups ran after the previous
		// test.
		JPopupMenu popup = popups().get(0);
		assertEquals("[Router 1, -, Reset counters, Restart, Show, Terminal, Log file, -, Ping {$host}, Web page]",
				items(popup).toString());
		// Index 4 is "Show" in the list above; its item 3, after the separator, is itself a
		// submenu.
		JMenu show = (JMenu) popup.getComponent(4);
		assertEquals("[Messages, overview, -, Settings]", items(show).toString());
		assertEquals("[Properties]", items((JMenu) show.getMenuComponent(3)).toString());
		CnMenuItem reset = (CnMenuItem) popup.getComponent(2);
		paint(reset);
		// The "Reset counters" item paints a yellow background.
		assertEquals(new Color(0xFFFF00), reset.getBackground());
		closePopups();

		// an element whose only entry is sys.map.show runs it on a left click
		JComponent area = view(3);
		// A left press on the area opens no popup; its menu appears only on a release flagged as a
		// popup trigger.
		mouse(area, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, false);
		assertTrue(popups().isEmpty());
		mouse(area, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, true);
		assertEquals("[Site B, -, siteB, -]", items(popups().get(0)).toString());
		closePopups();

		JComponent mapped = null;
		for (SubLabelView l : all(view(4), SubLabelView.class))
			if (l.getY() == 60)
				mapped = l;
		mouse(mapped, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, false);
		assertEquals("[Label, -, Start, -, Stop]", items(popups().get(0)).toString());
		closePopups();

		// Monitor 1 is a child of the switch, found by its tooltip, and its menu offers one switch
		// command.
		mouse(child(view(5), JComponent.class, "Monitor 1"), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, false);
		assertEquals("[Monitor 1, -, Switch to camera 1]", items(popups().get(0)).toString());
	}

	@Test
	public void sendCommandAsksFirstWhenTheItemHasAQuestionAndPrintsIt() throws Exception {
		mouse(view(0), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, false);
		JMenuItem restart = (JMenuItem) popups().get(0).getComponent(3);
		// Queued with invokeLater so the confirmation dialog can open while the test thread goes
		// on to find it.
		SwingUtilities.invokeLater(restart::doClick);
		Window dialog = window("Restart");
		assertEquals("Restart router 1 now?", find((Container) dialog, JTextArea.class).getText());
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// System.out is swapped for a buffer so the printed action can be checked, and it is
		// restored in finally even if answering fails.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			// The OK text comes from UIManager, so it matches the button label the look and feel
			// shows.
			Swing.answer("Restart", javax.swing.UIManager.getString("OptionPane.okButtonText"));
			Swing.waitFor(() -> !dialog.isShowing());
		} finally {
			System.setOut(out);
		}
		// The buffer's text also serves as the failure message.
		assertTrue(printed.toString(), printed.toString().contains("action: de.torlavia.coyonet.sendcmd {id=router.restart}"));
	}

	@Test
	public void connectionPathColours() throws Exception {
		JComponent link = view(6);
		// right 100, down 30, then ortho 120 further right and down to the end row
		assertEquals(new Color(0xFFBBFF), pixel(link, 50, 0));
		assertEquals(new Color(0xFFBBFF), pixel(link, 100, 15));
		assertEquals(new Color(0xFFBBFF), pixel(link, 220, 50));
		try {
			set("link.to", "b");
			// Switching link.to to "b" turns the path cyan, and then link.state 0 makes it black,
			// both read at (50, 0).
			assertEquals(new Color(0x00FFFF), pixel(link, 50, 0));
			set("link.state", "0");
			assertEquals(Color.BLACK, pixel(link, 50, 0));
		} finally {
			set("link.to", "a");
			set("link.state", "1");
		}
		// width -320, height -80: from the bottom right corner (319, 79) to the top left one; moved
		// 60 left, the path goes up along x = 259
		JComponent back = view(7);
		assertEquals(new Rectangle(0, 0, 320, 80), back.getBounds());
		// Both ends, (319, 79) and (0, 0), read yellow; x = 258 lies on the vertical run and 261
		// just beyond it.
		assertEquals(new Color(0xFFFF00), pixel(back, 319, 79));
		assertEquals(new Color(0xFFFF00), pixel(back, 258, 60));
		assertEquals(Color.BLACK, pixel(back, 261, 60));
		assertEquals(new Color(0xFFFF00), pixel(back, 0, 0));
	}
}
