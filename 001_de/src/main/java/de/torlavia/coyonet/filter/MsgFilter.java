/*
 * A Swing window edits the filter and sort settings held by a QueryTableModel, through three
 * MessageParameters objects the model hands out: filter values, filter comparators and sort order.
 * Building an instance constructs and shows the frame at once, with a Filter tab, a Sort tab and a
 * Load/Done/Save button row. Each tab pairs a list of configured fields with a list of
 * unconfigured ones, and its buttons write straight into the shared parameter objects and then
 * rebuild both list models from them. The table itself is refiltered only through applyFilter,
 * which Done and a successful Load call before closing the window; Load and Save move the three
 * objects to and from a properties file.
 */
package de.torlavia.coyonet.filter;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.message.QueryTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Showing the window needs no separate call, because the constructor runs createGUI, which ends
 * with setVisible(true).
 */
public class MsgFilter {
	/**
	 * The anonymous button actions reach this frame to hide and dispose it, and Save uses it as
	 * the parent of its error dialog.
	 */
	protected JFrame frame;
	private JButton done;
	private JButton load;
	private JButton save;
	/**
	 * Every tab edits the parameter objects obtained from this model in place, so a change made in
	 * a tab is already visible in the model before applyFilter is called.
	 */
	private QueryTableModel qtm;

	public MsgFilter(QueryTableModel qtm) {
		this.qtm = qtm;

		createGUI();
	}

	private void createGUI() {
		frame = new JFrame("Filter and Sorting");
		// With the title-bar close disabled, the window closes only through Done or a successful
		// Load, and both call applyFilter before closing.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);

		frame.setLayout(new BorderLayout());

		this.done = new JButton(new AbstractAction("Done") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The tabs have already written their edits into the model's objects, so this call
				// only has to apply them to the table before the window goes away.
				MsgFilter.this.qtm.applyFilter();

				MsgFilter.this.frame.setVisible(false);
				MsgFilter.this.frame.dispose();
			}
		});


		this.load = new JButton(new AbstractAction("Load") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				JFileChooser file = new JFileChooser();
				file.setFileSelectionMode(JFileChooser.FILES_ONLY);
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Filter-Settings", "filter");
				file.setFileFilter(filter);
				file.addChoosableFileFilter(filter);

				// A null parent makes the chooser stand alone rather than attach to this frame,
				// and the result is null unless the user approves a file.
				File concreteFile = file.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? file.getSelectedFile() : null;

				Properties prop = new Properties();

				// No file is read when the dialog is cancelled or returns no selection.
				if (concreteFile != null) {
					try {
						// The reader is closed before any value is parsed, so nothing holds the
						// file open while the model is updated.
						try (FileReader reader = new FileReader(concreteFile)) {
							prop.load(reader);
						}
						// These three keys are the ones Save writes, and each value is the
						// toString of the matching object, read back here with fromString.
						qtm.getMesgPar().fromString(
								prop.getProperty("parameters"));
						qtm.getMesgComp().fromString(
								prop.getProperty("comparator"));
						qtm.getMesgOrder().fromString(prop.getProperty("order"));

						qtm.applyFilter();

						// The list models are not refreshed after loading; the window closes
						// instead, so stale lists are never shown.
						MsgFilter.this.frame.setVisible(false);
						MsgFilter.this.frame.dispose();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

		});

		this.save = new JButton(new AbstractAction("Save") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				JFileChooser file = new JFileChooser();
				file.setFileSelectionMode(JFileChooser.FILES_ONLY);

				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Filter-Settings", "filter");
				file.setFileFilter(filter);
				file.addChoosableFileFilter(filter);

				File concreteFile = file.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? file.getSelectedFile() : null;

				if (concreteFile != null) {
					String filePath = concreteFile.getPath();

					// The extension check ignores case: "rules" becomes "rules.filter", while
					// "Rules.FILTER" is kept as it is.
					if (!filePath.toLowerCase().endsWith(".filter")) {
						concreteFile = new File(filePath + ".filter");
					}
				}

				Properties prop = new Properties();

				if (concreteFile != null) {
					try {
						// Nothing is applied to the table on save, and the window stays open, so
						// the user can keep editing.
						prop.setProperty("parameters", qtm.getMesgPar()
								.toString());
						prop.setProperty("comparator", qtm.getMesgComp()
								.toString());
						prop.setProperty("order", qtm.getMesgOrder().toString());

						try (FileWriter writer = new FileWriter(concreteFile)) {
							prop.store(writer, "");
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						// A write failure is both printed and shown to the user, and the window
						// stays open.
						JOptionPane.showMessageDialog(MsgFilter.this.frame, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// The buttons appear left to right in the order they are added: Load, Done, Save.
		JPanel ctrl = new JPanel();
		ctrl.add(this.load);
		ctrl.add(this.done);
		ctrl.add(this.save);

		// Without a constraint, BorderLayout puts the tabbed pane in the center region, above the
		// button row.
		frame.add(createGUIElements());
		frame.add(ctrl, BorderLayout.SOUTH);

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private JComponent createGUIElements() {
		JTabbedPane pane = new JTabbedPane();
		pane.addTab("Filter", createFilter());
		pane.addTab("Sort", createSort());
		return pane;
	}

	/**
	 * The Sort tab edits only the order object; its left list shows fields with a direction, such
	 * as "Subject DESC", and its right list shows bare names of fields whose direction is null.
	 */
	private JComponent createSort() {
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());

		final MessageParameters mesgOrder = this.qtm.getMesgOrder();

		final JList listSet = new JList(getConfiguredSort(mesgOrder));
		listSet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSet.setLayoutOrientation(JList.VERTICAL);
		listSet.setVisibleRowCount(-1);

		final JList listUnset = new JList(getNotConfigured(mesgOrder));
		listUnset.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listUnset.setLayoutOrientation(JList.VERTICAL);
		listUnset.setVisibleRowCount(-1);

		final JScrollPane listScrollerSet = new JScrollPane(listSet);
		listScrollerSet.setPreferredSize(new Dimension(150, 250));
		JScrollPane listScrollerUnset = new JScrollPane(listUnset);
		listScrollerUnset.setPreferredSize(new Dimension(150, 250));

		pane.add(listScrollerSet);
		// The "wrap" constraint ends the row after the second list, so the buttons added later sit
		// on the next row.
		pane.add(listScrollerUnset, "span, wrap");

		JButton remove = new JButton(new AbstractAction("REMOVE") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Every list model in this class holds only Strings, so the cast holds, and a null
				// selection means the button does nothing.
				String selected = (String) listSet.getSelectedValue();

				if (selected == null) {
					return;
				}

				// Left-list entries carry a trailing value, so they are matched by prefix. "Engine
				// " keeps its space so that "EngineType ASC" does not also clear Engine, and
				// "ServerID ASC" does not start with "ID".
				if (selected.startsWith("ID")) {
					mesgOrder.msgID = null;
				}

				if (selected.startsWith("Engine ")) {
					mesgOrder.msgEngine = null;
				}

				if (selected.startsWith("EngineType")) {
					mesgOrder.msgEngineType = null;
				}

				if (selected.startsWith("Behaviour")) {
					mesgOrder.msgBehaviour = null;
				}

				if (selected.startsWith("Pending")) {
					mesgOrder.msgPending = null;
				}

				if (selected.startsWith("Severity")) {
					mesgOrder.msgSeverity = null;
				}

				if (selected.startsWith("Subject")) {
					mesgOrder.msgSubject = null;
				}

				if (selected.startsWith("Text")) {
					mesgOrder.msgText = null;
				}

				if (selected.startsWith("ServerID")) {
					mesgOrder.msgServerID = null;
				}

				if (selected.startsWith("Date")) {
					mesgOrder.msgDate = null;
				}

				// Rebuilding both models moves the field from one list to the other; the table is
				// only resorted later, through Done or Load.
				listSet.setModel(getConfiguredSort(mesgOrder));
				listUnset.setModel(getNotConfigured(mesgOrder));
			}
		});

		JButton desc = new JButton(new AbstractAction("DESC") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The right list holds bare field names, so exact equals matches are enough here,
				// unlike the prefix matches REMOVE needs.
				String selected = (String) listUnset.getSelectedValue();

				if (selected == null) {
					return;
				}

				if (selected.equals("ID")) {
					// A field's place in the left list is set by the fixed field sequence in
					// getConfiguredSort, not by the order in which fields were clicked.
					mesgOrder.msgID = "DESC";
				}

				if (selected.equals("Engine")) {
					mesgOrder.msgEngine = "DESC";
				}

				if (selected.equals("EngineType")) {
					mesgOrder.msgEngineType = "DESC";
				}

				if (selected.equals("Behaviour")) {
					mesgOrder.msgBehaviour = "DESC";
				}

				if (selected.equals("Pending")) {
					mesgOrder.msgPending = "DESC";
				}

				if (selected.equals("Severity")) {
					mesgOrder.msgSeverity = "DESC";
				}

				if (selected.equals("Subject")) {
					mesgOrder.msgSubject = "DESC";
				}

				if (selected.equals("Text")) {
					mesgOrder.msgText = "DESC";
				}

				if (selected.equals("ServerID")) {
					mesgOrder.msgServerID = "DESC";
				}

				if (selected.equals("Date")) {
					mesgOrder.msgDate = "DESC";
				}

				listSet.setModel(getConfiguredSort(mesgOrder));
				listUnset.setModel(getNotConfigured(mesgOrder));
			}
		});

		// ASC works like DESC, except that it stores "ASC" as the field's direction.
		JButton asc = new JButton(new AbstractAction("ASC") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String selected = (String) listUnset.getSelectedValue();

				if (selected == null) {
					return;
				}

				if (selected.equals("ID")) {
					mesgOrder.msgID = "ASC";
				}

				if (selected.equals("Engine")) {
					mesgOrder.msgEngine = "ASC";
				}

				if (selected.equals("EngineType")) {
					mesgOrder.msgEngineType = "ASC";
				}

				if (selected.equals("Behaviour")) {
					mesgOrder.msgBehaviour = "ASC";
				}

				if (selected.equals("Pending")) {
					mesgOrder.msgPending = "ASC";
				}

				if (selected.equals("Severity")) {
					mesgOrder.msgSeverity = "ASC";
				}

				if (selected.equals("Subject")) {
					mesgOrder.msgSubject = "ASC";
				}

				if (selected.equals("Text")) {
					mesgOrder.msgText = "ASC";
				}

				if (selected.equals("ServerID")) {
					mesgOrder.msgServerID = "ASC";
				}

				if (selected.equals("Date")) {
					mesgOrder.msgDate = "ASC";
				}

				listSet.setModel(getConfiguredSort(mesgOrder));
				listUnset.setModel(getNotConfigured(mesgOrder));
			}
		});

		pane.add(remove);
		pane.add(desc);
		pane.add(asc);

		return pane;
	}

	/**
	 * The Filter tab edits two parallel objects, values in mesgPar and comparators in mesgComp. A
	 * field counts as configured when its mesgPar value is non-null, which is why the unconfigured
	 * list is built from mesgPar alone.
	 */
	private JComponent createFilter() {
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());

		final MessageParameters mesgPar = this.qtm.getMesgPar();
		final MessageParameters mesgComp = this.qtm.getMesgComp();

		final JList listFSet = new JList(getConfiguredFilter(mesgPar, mesgComp));
		listFSet.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listFSet.setLayoutOrientation(JList.VERTICAL);
		listFSet.setVisibleRowCount(-1);

		final JList listFUnset = new JList(getNotConfigured(mesgPar));
		listFUnset.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listFUnset.setLayoutOrientation(JList.VERTICAL);
		listFUnset.setVisibleRowCount(-1);

		// ADD hands per-field editing to this helper and afterwards rebuilds both lists itself,
		// whatever the helper did.
		final FilterGUIs fgui = new FilterGUIs(qtm, mesgPar, mesgComp,
				listFSet, listFUnset);

		final JScrollPane listScrollerSet = new JScrollPane(listFSet);
		listScrollerSet.setPreferredSize(new Dimension(150, 250));
		final JScrollPane listScrollerUnset = new JScrollPane(listFUnset);
		listScrollerUnset.setPreferredSize(new Dimension(150, 250));

		pane.add(listScrollerSet);
		pane.add(listScrollerUnset, "span, wrap");

		JButton remove = new JButton(new AbstractAction("REMOVE") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String selected = (String) listFSet.getSelectedValue();

				if (selected == null) {
					return;
				}

				// Clearing the comparator together with the value leaves no leftover comparator on
				// a field that is back in the unconfigured list.
				if (selected.startsWith("ID")) {
					mesgPar.msgID = null;
					mesgComp.msgID = null;
				}

				// The trailing space keeps an "EngineType …" entry from also clearing Engine.
				if (selected.startsWith("Engine ")) {
					mesgPar.msgEngine = null;
					mesgComp.msgEngine = null;
				}

				if (selected.startsWith("EngineType")) {
					mesgPar.msgEngineType = null;
					mesgComp.msgEngineType = null;
				}

				if (selected.startsWith("Behaviour")) {
					mesgPar.msgBehaviour = null;
					mesgComp.msgBehaviour = null;
				}

				if (selected.startsWith("Pending")) {
					mesgPar.msgPending = null;
					mesgComp.msgPending = null;
				}

				if (selected.startsWith("Severity")) {
					mesgPar.msgSeverity = null;
					mesgComp.msgSeverity = null;
				}

				if (selected.startsWith("Subject")) {
					mesgPar.msgSubject = null;
					mesgComp.msgSubject = null;
				}

				if (selected.startsWith("Text")) {
					mesgPar.msgText = null;
					mesgComp.msgText = null;
				}

				if (selected.startsWith("ServerID")) {
					mesgPar.msgServerID = null;
					mesgComp.msgServerID = null;
				}

				if (selected.startsWith("Date")) {
					mesgPar.msgDate = null;
					mesgComp.msgDate = null;
				}

				listFSet.setModel(getConfiguredFilter(mesgPar, mesgComp));
				listFUnset.setModel(getNotConfigured(mesgPar));
			}
		});

		JButton add = new JButton(new AbstractAction("ADD") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String selected = (String) listFUnset.getSelectedValue();

				if (selected == null) {
					return;
				}

				if (selected.equals("ID")) {
					// If the helper leaves the value null, the rebuilt lists still show the field
					// as unconfigured.
					fgui.filterID();
				}

				if (selected.equals("Engine")) {
					fgui.filterEngine();
				}

				if (selected.equals("EngineType")) {
					fgui.filterEngineType();
				}

				if (selected.equals("Behaviour")) {
					fgui.filterBehaviour();
				}

				if (selected.equals("Pending")) {
					fgui.filterPending();
				}

				if (selected.equals("Severity")) {
					fgui.filterSeverity();
				}

				if (selected.equals("Subject")) {
					fgui.filterSubject();
				}

				if (selected.equals("Text")) {
					fgui.filterText();
				}

				if (selected.equals("ServerID")) {
					fgui.filterServerID();
				}

				if (selected.equals("Date")) {
					fgui.filterDate();
				}

				listFSet.setModel(getConfiguredFilter(mesgPar, mesgComp));
				listFUnset.setModel(getNotConfigured(mesgPar));
			}
		});

		pane.add(remove);
		pane.add(add);

		return pane;
	}

	/**
	 * Each configured field becomes "Name comparator value"; for example, comparator c and value v
	 * on Subject give "Subject c v". A null comparator shows as the text "null", because of string
	 * concatenation.
	 */
	private DefaultListModel getConfiguredFilter(MessageParameters msg,
			MessageParameters comp) {
		DefaultListModel msgReturn = new DefaultListModel();

		if (msg.msgID != null) {
			msgReturn.addElement("ID " + comp.msgID + " " + msg.msgID);
		}

		if (msg.msgEngine != null) {
			msgReturn.addElement("Engine " + comp.msgEngine + " "
					+ msg.msgEngine);
		}

		if (msg.msgEngineType != null) {
			msgReturn.addElement("EngineType " + comp.msgEngineType + " "
					+ msg.msgEngineType);
		}

		if (msg.msgBehaviour != null) {
			// Behaviour, Pending and Severity hold comma-separated lists, and only the entries
			// after the first are turned into labels. For example, "v,1,3" gives "Not Pending,
			// Pending (Cleared by System)". An unknown code adds only its separator ("v,1,9" gives
			// "Not Pending, "), and a value with no comma gives an empty label.
			String[] splitValue = msg.msgBehaviour.split(",");
			String filterText = "";

			// only the entries after the first comma-separated value are listed
			for (int i = 1; i < splitValue.length; i++) {
				if (i > 1) {
					filterText += ", ";
				}

				if (splitValue[i].equals("1")) {
					filterText += "Not Pending";
				}

				if (splitValue[i].equals("2")) {
					filterText += "Pending (Cleared by User)";
				}

				if (splitValue[i].equals("3")) {
					filterText += "Pending (Cleared by System)";
				}

			}

			msgReturn.addElement("Behaviour " + comp.msgBehaviour + " "
					+ filterText);
		}

		if (msg.msgPending != null) {
			// Pending maps only codes 0 and 1; any other code contributes just its separator.
			String[] splitValue = msg.msgPending.split(",");
			String filterText = "";

			for (int i = 1; i < splitValue.length; i++) {
				if (i > 1) {
					filterText += ", ";
				}

				if (splitValue[i].equals("0")) {
					filterText += "Not Pending";
				}

				if (splitValue[i].equals("1")) {
					filterText += "Pending";
				}

			}

			msgReturn.addElement("Pending " + comp.msgPending + " "
					+ filterText);
		}

		if (msg.msgSeverity != null) {
			// Severity maps codes 1 to 6 to labels; any other code contributes just its separator.
			String[] splitValue = msg.msgSeverity.split(",");
			String filterText = "";

			for (int i = 1; i < splitValue.length; i++) {
				if (i > 1) {
					filterText += ", ";
				}

				if (splitValue[i].equals("1")) {
					filterText += "Critical";
				}

				if (splitValue[i].equals("2")) {
					filterText += "Major";
				}

				if (splitValue[i].equals("3")) {
					filterText += "Minor";
				}

				if (splitValue[i].equals("4")) {
					filterText += "Warning";
				}

				if (splitValue[i].equals("5")) {
					filterText += "Cleared";
				}

				if (splitValue[i].equals("6")) {
					filterText += "Information";
				}
			}

			msgReturn.addElement("Severity " + comp.msgSeverity + " "
					+ filterText);
		}

		if (msg.msgSubject != null) {
			msgReturn.addElement("Subject " + comp.msgSubject + " "
					+ msg.msgSubject);
		}

		if (msg.msgText != null) {
			msgReturn.addElement("Text " + comp.msgText + " " + msg.msgText);
		}

		if (msg.msgServerID != null) {
			msgReturn.addElement("ServerID " + comp.msgServerID + " "
					+ msg.msgServerID);
		}

		if (msg.msgDate != null) {
			msgReturn.addElement("Date " + comp.msgDate + " " + msg.msgDate);
		}

		return msgReturn;
	}

	/**
	 * Each field with a non-null direction becomes "Name direction", listed in a fixed field
	 * sequence; REMOVE on the Sort tab matches these entries by their prefixes.
	 */
	private DefaultListModel getConfiguredSort(MessageParameters msg) {
		DefaultListModel msgReturn = new DefaultListModel();

		if (msg.msgID != null) {
			msgReturn.addElement("ID " + msg.msgID);
		}

		if (msg.msgEngine != null) {
			msgReturn.addElement("Engine " + msg.msgEngine);
		}

		if (msg.msgEngineType != null) {
			msgReturn.addElement("EngineType " + msg.msgEngineType);
		}

		if (msg.msgBehaviour != null) {
			msgReturn.addElement("Behaviour " + msg.msgBehaviour);
		}

		if (msg.msgPending != null) {
			msgReturn.addElement("Pending " + msg.msgPending);
		}

		if (msg.msgSeverity != null) {
			msgReturn.addElement("Severity " + msg.msgSeverity);
		}

		if (msg.msgSubject != null) {
			msgReturn.addElement("Subject " + msg.msgSubject);
		}

		if (msg.msgText != null) {
			msgReturn.addElement("Text " + msg.msgText);
		}

		if (msg.msgServerID != null) {
			msgReturn.addElement("ServerID " + msg.msgServerID);
		}

		if (msg.msgDate != null) {
			msgReturn.addElement("Date " + msg.msgDate);
		}

		return msgReturn;
	}

	/**
	 * Both tabs use this list, and its bare names must match the exact strings that the ADD, DESC
	 * and ASC handlers compare against.
	 */
	private DefaultListModel getNotConfigured(MessageParameters msg) {
		DefaultListModel msgReturn = new DefaultListModel();

		if (msg.msgID == null) {
			msgReturn.addElement("ID");
		}

		if (msg.msgEngine == null) {
			msgReturn.addElement("Engine");
		}

		if (msg.msgEngineType == null) {
			msgReturn.addElement("EngineType");
		}

		if (msg.msgBehaviour == null) {
			msgReturn.addElement("Behaviour");
		}

		if (msg.msgPending == null) {
			msgReturn.addElement("Pending");
		}

		if (msg.msgSeverity == null) {
			msgReturn.addElement("Severity");
		}

		if (msg.msgSubject == null) {
			msgReturn.addElement("Subject");
		}

		if (msg.msgText == null) {
			msgReturn.addElement("Text");
		}

		if (msg.msgServerID == null) {
			msgReturn.addElement("ServerID");
		}

		if (msg.msgDate == null) {
			msgReturn.addElement("Date");
		}

		return msgReturn;
	}

}
