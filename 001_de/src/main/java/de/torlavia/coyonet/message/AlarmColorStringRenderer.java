/*
 * Paints each alarm table cell as an opaque text field coloured by its row's state. The Pending
 * and Sev values of the same row select pending or cleared colours from QueryTableModel. A
 * selected row gets a darker background.
 */
package de.torlavia.coyonet.message;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class AlarmColorStringRenderer extends JTextField implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	Border selectedBorder = null;

	public AlarmColorStringRenderer() {
		super();
		setOpaque(true); // MUST do this for background to show up.
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object text, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// Null and non-string values show as an empty field.
		if (text instanceof String) {
			setText((String) text);
		} else {
			setText("");
		}

		Color newBackgroundColor = Color.pink;
		Color newForegroundColor = Color.yellow;

		// Pending and Sev are read from the same row for every cell, so a whole row shares one
		// colour pair.
		int colPending = QueryTableModel.getColumnNameIndex(table, "Pending");
		String pending = (String) table.getValueAt(row, colPending);

		int colSeverity = QueryTableModel.getColumnNameIndex(table, "Sev");
		String severity = (String) table.getValueAt(row, colSeverity);

		// Any Pending value other than "1" gets the cleared colours.
		if (pending.equals("1")) { // active messages
			newBackgroundColor = QueryTableModel.getBackgroundPendingColor(severity);
			newForegroundColor = QueryTableModel.getForegroundPendingColor(severity);

		} else { // cleared messages
			newBackgroundColor = QueryTableModel.getBackgroundClearedColor(severity);
			newForegroundColor = QueryTableModel.getForegroundClearedColor(severity);

		}

		// Selection darkens only the background, so the text keeps its state colour.
		if (isSelected) {
			setBackground(newBackgroundColor.darker());
			setForeground(newForegroundColor);
		} else {
			setBackground(newBackgroundColor);
			setForeground(newForegroundColor);
		}

		setBorder(null);

		// One component serves every cell, so all of its visible state is set again on each call.
		return this;
	}

}
