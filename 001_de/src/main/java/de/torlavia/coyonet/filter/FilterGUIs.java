package de.torlavia.coyonet.filter;

import com.lavantech.gui.comp.DateTimePicker;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.message.QueryTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Builds one small "Define Filter" window per message column. Each window writes the filter value
 * into msgPar and the chosen operator into the same-named field of msgComp. It then rebuilds
 * listSet and listUnset from msgPar. A column counts as configured exactly when its msgPar field
 * is non-null.
 */
public class FilterGUIs {
	protected JFrame frame;
	private JButton done;
	private QueryTableModel qtm;
	private MessageParameters msgPar, msgComp;
	private final JList listSet, listUnset;

	/**
	 * The two MessageParameters objects and both lists are held by reference, so every Done writes
	 * into the caller's objects and replaces the models of the caller's lists.
	 */
	public FilterGUIs(QueryTableModel qtm, MessageParameters msgPar, MessageParameters msgComp, JList listSet, JList listUnset) {
		this.qtm = qtm;
		this.msgPar = msgPar;
		this.msgComp = msgComp;
		this.listSet = listSet;
		this.listUnset = listUnset;
	}

	/**
	 * Opens the ID filter window, offering numeric-style comparators and a free-text value. The
	 * value is stored as typed, with no checks on its format, so a hint is the only guide for IN
	 * and BETWEEN input.
	 */
	public void filterID() {
		// The hint listener is attached before the items are added, so it also runs when the first
		// item becomes selected while the list is filled. Every item is non-null, so the equals
		// calls never see null.
		final JComboBox comparator = new JComboBox();
		final JTextField field = new JTextField();
		final JLabel hint = new JLabel("");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("BETWEEN")) {
					hint.setText("Requires two Comma Separated Values");
				} else {
					hint.setText("");
				}
			}
		});
		frame = new JFrame("Define Filter");
		// The window's close button does nothing, so Done is the only way to close the window.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty field still stores "" rather than null, so the column moves to listSet
				// even with no value.
				msgPar.msgID = field.getText();
				msgComp.msgID = (String) comparator.getSelectedItem();
				// Both lists are rebuilt from scratch from msgPar, so columns set by earlier
				// dialogs stay listed in listSet.
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("ID"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<");
		comparator.addItem(">");
		comparator.addItem("<=");
		comparator.addItem(">=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("BETWEEN");
		// "=" is added first and so is selected by default; Done without touching the dropdown
		// stores "=".
		pane.add(comparator);
		// Add the input field for the Filter Value
		field.setPreferredSize(new Dimension(200, 15));
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(field, "wrap");
		// Add the Hint Text
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Engine filter window. The value comes from an editable dropdown filled with the
	 * engine names from qtm, so the user can pick one or type a pattern or list.
	 */
	public void filterEngine() {
		final JComboBox comparator = new JComboBox();
		final JComboBox choices = new JComboBox();
		Vector<String> msgEngines = qtm.getMsgEngines();
		final JLabel hint = new JLabel("Please Choose an Engine or edit the Field");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("LIKE")) {
					hint.setText("Please add the Wildcard % as Required");
				} else {
					hint.setText("Please Choose an Engine or edit the Field");
				}
			}
		});

		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dropdown is editable, so the selected item can be typed text that is not in
				// the list. If the list is empty and nothing is entered, this is null and the
				// column stays in listUnset.
				msgPar.msgEngine = (String) choices.getSelectedItem();
				msgComp.msgEngine = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Engine"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("LIKE");
		pane.add(comparator);
		// Add the input field for the Filter Value
		for(int i=0; i<msgEngines.size(); i++) {
			// Items keep the order returned by getMsgEngines.
			choices.addItem(msgEngines.get(i));
		}
		choices.setEditable(true);
		pane.add(choices, "wrap");
		// Add the Hint Text
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Same as filterEngine, but for engine types taken from getMsgEngineTypes.
	 */
	public void filterEngineType() {
		final JComboBox comparator = new JComboBox();
		final JComboBox choices = new JComboBox();
		Vector<String> msgEngineTypes = qtm.getMsgEngineTypes();
		final JLabel hint = new JLabel("Please Choose an Engine Type or edit the Field");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("LIKE")) {
					hint.setText("Please add the Wildcard % as Required");
				} else {
					hint.setText("Please Choose an Engine Type or edit the Field");
				}
			}
		});

		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected item can be typed text, or null if the list is empty and nothing
				// was entered.
				msgPar.msgEngineType = (String) choices.getSelectedItem();
				msgComp.msgEngineType = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Engine Type"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("LIKE");
		pane.add(comparator);
		// Add the input field for the Filter Value
		for(int i=0; i<msgEngineTypes.size(); i++) {
			choices.addItem(msgEngineTypes.get(i));
		}
		choices.setEditable(true);
		pane.add(choices, "wrap");
		// Add the Hint Text
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Behaviour filter window. Each checked box adds a numeric code, and the result is
	 * always stored with the IN operator.
	 */
	public void filterBehaviour() {
		final JCheckBox notPending = new JCheckBox("Not Pending");
		final JCheckBox pendingUser = new JCheckBox("Pending (Cleared by User)");
		final JCheckBox pendingSystem = new JCheckBox("Pending (Cleared by System)");

		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The list starts with the placeholder "-1", and getConfiguredFilter skips index 0
				// when it renders the list. Example: checking "Not Pending" and "Pending (Cleared
				// by System)" gives "-1,1,3", shown as "Not Pending, Pending (Cleared by System)".
				String filter = "-1";
				// These codes must match the ones decoded in getConfiguredFilter: 1 = Not Pending,
				// 2 = Cleared by User, 3 = Cleared by System.
				if (notPending.isSelected()) {
					filter = filter + ",1";
				}
				if (pendingUser.isSelected()) {
					filter = filter + ",2";
				}
				if (pendingSystem.isSelected()) {
					filter = filter + ",3";
				}
				// With no box checked, msgPar and msgComp are left untouched. An unset column
				// stays unset, and an earlier Behaviour filter is kept as it was.
				if (!filter.equals("-1")) {
					msgPar.msgBehaviour = filter;
					msgComp.msgBehaviour = "IN";
				}
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Label
		pane.add(new JLabel("Behaviour"), "wrap");
		// Add the Checkboxes
		pane.add(notPending, "wrap");
		pane.add(pendingUser, "wrap");
		pane.add(pendingSystem, "wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Pending filter window, built the same way as filterBehaviour.
	 */
	public void filterPending() {
		final JCheckBox pending = new JCheckBox("Pending");
		final JCheckBox notPending = new JCheckBox("Not Pending");

		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Codes are 1 = Pending and 0 = Not Pending, matching getConfiguredFilter.
				// Example: both checked gives "-1,1,0".
				String filter = "-1";
				if (pending.isSelected()) {
					filter = filter + ",1";
				}
				if (notPending.isSelected()) {
					filter = filter + ",0";
				}
				// With no box checked, nothing is stored and any earlier Pending filter is kept.
				if (!filter.equals("-1")) {
					msgPar.msgPending = filter;
					msgComp.msgPending = "IN";
				}
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Label
		pane.add(new JLabel("Pending"), "wrap");
		// Add the Checkboxes
		pane.add(pending, "wrap");
		pane.add(notPending, "wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Severity filter window, built the same way as filterBehaviour.
	 */
	public void filterSeverity() {
		final JCheckBox information = new JCheckBox("Information");
		final JCheckBox clear = new JCheckBox("Cleared");
		final JCheckBox warning = new JCheckBox("Warning");
		final JCheckBox minor = new JCheckBox("Minor");
		final JCheckBox major = new JCheckBox("Major");
		final JCheckBox critical = new JCheckBox("Critical");

		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Codes run in reverse of the on-screen order: Information 6, Cleared 5, Warning
				// 4, Minor 3, Major 2, Critical 1. They must stay in step with
				// getConfiguredFilter. Example: checking Warning and Critical gives "-1,4,1".
				String filter = "-1";
				if (information.isSelected()) {
					filter = filter + ",6";
				}
				if (clear.isSelected()) {
					filter = filter + ",5";
				}
				if (warning.isSelected()) {
					filter = filter + ",4";
				}
				if (minor.isSelected()) {
					filter = filter + ",3";
				}
				if (major.isSelected()) {
					filter = filter + ",2";
				}
				if (critical.isSelected()) {
					filter = filter + ",1";
				}
				// With no box checked, nothing is stored and any earlier Severity filter is kept.
				if (!filter.equals("-1")) {
					msgPar.msgSeverity = filter;
					msgComp.msgSeverity = "IN";
				}
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Label
		pane.add(new JLabel("Severity"), "wrap");
		// Add the Checkboxes
		pane.add(information, "wrap");
		pane.add(clear, "wrap");
		pane.add(warning, "wrap");
		pane.add(minor, "wrap");
		pane.add(major, "wrap");
		pane.add(critical, "wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Subject filter window with string comparators. For LIKE, the user types the %
	 * wildcards into the value.
	 */
	public void filterSubject() {
		final JComboBox comparator = new JComboBox();
		final JTextField field = new JTextField();
		final JLabel hint = new JLabel("");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("LIKE")) {
					hint.setText("Please add the Wildcard % as Required");
				} else {
					hint.setText("");
				}
			}
		});
		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stored as typed; "" still marks the column as configured.
				msgPar.msgSubject = field.getText();
				msgComp.msgSubject = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Subject"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("LIKE");
		pane.add(comparator);
		// Add the input field for the Filter Value
		field.setPreferredSize(new Dimension(200, 15));
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(field, "wrap");
		// Add the Hint Text
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Text filter window, built the same way as filterSubject.
	 */
	public void filterText() {
		final JComboBox comparator = new JComboBox();
		final JTextField field = new JTextField();
		final JLabel hint = new JLabel("");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("LIKE")) {
					hint.setText("Please add the Wildcard % as Required");
				} else {
					hint.setText("");
				}
			}
		});
		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stored as typed; "" still marks the column as configured.
				msgPar.msgText = field.getText();
				msgComp.msgText = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Text"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("LIKE");
		pane.add(comparator);
		// Add the input field for the Filter Value
		field.setPreferredSize(new Dimension(200, 15));
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(field, "wrap");
		// Add the Hint Text
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Server ID filter window, built the same way as filterID.
	 */
	public void filterServerID() {
		final JComboBox comparator = new JComboBox();
		final JTextField field = new JTextField();
		final JLabel hint = new JLabel("");
		// Action Listener that changes hints on content of dropdown
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("IN")) {
					hint.setText("Requires a List of Comma Separated Values");
				} else if (comparator.getSelectedItem().equals("BETWEEN")) {
					hint.setText("Requires two Comma Separated Values");
				} else {
					hint.setText("");
				}
			}
		});
		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stored as typed; "" still marks the column as configured.
				msgPar.msgServerID = field.getText();
				msgComp.msgServerID = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Server ID"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<");
		comparator.addItem(">");
		comparator.addItem("<=");
		comparator.addItem(">=");
		comparator.addItem("<>");
		comparator.addItem("IN");
		comparator.addItem("BETWEEN");
		pane.add(comparator);
		// Add the input field for the Filter Value
		field.setPreferredSize(new Dimension(200, 15));
		hint.setPreferredSize(new Dimension(300, 12));
		pane.add(field, "wrap");
		// Add the Hint Text
		pane.add(hint, "span, wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Opens the Date filter window with two pickers. The second picker is used only with BETWEEN.
	 */
	public void filterDate() {
		final JComboBox comparator = new JComboBox();
		final DateTimePicker pick = new DateTimePicker();
		final DateTimePicker pick2 = new DateTimePicker();
		// Starts disabled because "=" is the default selection; the listener enables it only while
		// BETWEEN is selected.
		pick2.setEnabled(false);
		// Action Listener that enables the second date picker only for BETWEEN
		comparator.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (comparator.getSelectedItem().equals("BETWEEN")) {
					pick2.setEnabled(true);
				} else {
					pick2.setEnabled(false);
				}
			}
		});
		frame = new JFrame("Define Filter");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLayout(new BorderLayout());

		// Action for the Done button: Save the Parameters & add Entries to
		// the lists, close the GUI after
		done = new JButton(new AbstractAction("Done") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// generate String representation of the Fields and save it in the MessageParameter msgDate
				String text = "";
				// The stored value is the picker date's toString form, so any reader of msgDate
				// must parse that format.
				text = text + pick.getDate().toString();
				// The second date is appended only for BETWEEN, so the value is "first,second"
				// there and a single date for the other comparators.
				if (comparator.getSelectedItem().equals("BETWEEN")) {
					text = text + "," + pick2.getDate().toString();
				}
				msgPar.msgDate = text;
				msgComp.msgDate = (String) comparator.getSelectedItem();
				listSet.setModel(getConfiguredFilter(msgPar, msgComp));
				listUnset.setModel(getNotConfigured(msgPar));
				frame.setVisible(false);
				frame.dispose();
			}
		});

		// Panel handling the Done button
		JPanel ctrl = new JPanel();
		ctrl.add(done);

		// Panel containing all functional elements for defining the Filter
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		// Add the Database Column Header
		pane.add(new JLabel("Date"));
		// Add the comparator list
		comparator.addItem("=");
		comparator.addItem("<");
		comparator.addItem(">");
		comparator.addItem("<=");
		comparator.addItem(">=");
		comparator.addItem("<>");
		comparator.addItem("BETWEEN");
		pane.add(comparator);
		// Add the input field for the Filter Value
		pane.add(pick);
		pane.add(pick2,"wrap");

		frame.add(pane);
		frame.add(ctrl, BorderLayout.SOUTH);

		// Configure the Frame position and make it visible
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Builds the listSet entries as "Column operator value", in a fixed column order. Only columns
	 * whose msgPar field is non-null are included.
	 */
	private DefaultListModel getConfiguredFilter(MessageParameters msg, MessageParameters comp) {
		DefaultListModel msgReturn = new DefaultListModel();
		if (msg.msgID != null) {
			msgReturn.addElement("ID " + comp.msgID + " " + msg.msgID);
		}
		if (msg.msgEngine != null) {
			msgReturn.addElement("Engine " + comp.msgEngine + " " + msg.msgEngine);
		}
		if (msg.msgEngineType != null) {
			msgReturn.addElement("EngineType " + comp.msgEngineType + " " + msg.msgEngineType);
		}
		if (msg.msgBehaviour != null) {
			// Checkbox columns hold "-1,code,code..."; see filterBehaviour.
			String[] splitValue = msg.msgBehaviour.split(",");
			String filterText = "";
			// Starts at 1 to skip the "-1" placeholder. A value without it would lose its first
			// code here.
			for (int i = 1; i < splitValue.length; i++) {
				// Adds a separator before every entry after the first. A code with no name below
				// still gets a separator, but adds no text.
				if (i > 1) {
					filterText = filterText + ", ";
				}
				if (splitValue[i].equals("1")) {
					filterText = filterText + "Not Pending";
				}
				if (splitValue[i].equals("2")) {
					filterText = filterText + "Pending (Cleared by User)";
				}
				if (splitValue[i].equals("3")) {
					filterText = filterText + "Pending (Cleared by System)";
				}
			}
			msgReturn.addElement("Behaviour " + comp.msgBehaviour + " " + filterText);
		}
		if (msg.msgPending != null) {
			// Codes 0 and 1 match filterPending.
			String[] splitValue = msg.msgPending.split(",");
			String filterText = "";
			for (int i = 1; i < splitValue.length; i++) {
				if (i > 1) {
					filterText = filterText + ", ";
				}
				if (splitValue[i].equals("0")) {
					filterText = filterText + "Not Pending";
				}
				if (splitValue[i].equals("1")) {
					filterText = filterText + "Pending";
				}
			}
			msgReturn.addElement("Pending " + comp.msgPending + " " + filterText);
		}
		if (msg.msgSeverity != null) {
			// Codes 1 to 6 match filterSeverity.
			String[] splitValue = msg.msgSeverity.split(",");
			String filterText = "";
			for (int i = 1; i < splitValue.length; i++) {
				if (i > 1) {
					filterText = filterText + ", ";
				}
				if (splitValue[i].equals("1")) {
					filterText = filterText + "Critical";
				}
				if (splitValue[i].equals("2")) {
					filterText = filterText + "Major";
				}
				if (splitValue[i].equals("3")) {
					filterText = filterText + "Minor";
				}
				if (splitValue[i].equals("4")) {
					filterText = filterText + "Warning";
				}
				if (splitValue[i].equals("5")) {
					filterText = filterText + "Cleared";
				}
				if (splitValue[i].equals("6")) {
					filterText = filterText + "Information";
				}
			}
			msgReturn.addElement("Severity " + comp.msgSeverity + " " + filterText);
		}
		if (msg.msgSubject != null) {
			msgReturn.addElement("Subject " + comp.msgSubject + " " + msg.msgSubject);
		}
		if (msg.msgText != null) {
			msgReturn.addElement("Text " + comp.msgText + " " + msg.msgText);
		}
		if (msg.msgServerID != null) {
			msgReturn.addElement("ServerID " + comp.msgServerID + " " + msg.msgServerID);
		}
		if (msg.msgDate != null) {
			// The value is shown as stored, so BETWEEN shows both dates joined by a comma.
			msgReturn.addElement("Date " + comp.msgDate + " " + msg.msgDate);
		}
		return msgReturn;
	}

	/**
	 * Lists the column names whose msgPar field is null. This is the exact complement of
	 * getConfiguredFilter, so a new column must be added to both methods with the same null test.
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
