/*
 * Table model that shows source keys of the form prefix + row number + column ID as rows and
 * columns. Any property change from the source starts a rescan, which collects the distinct row
 * numbers into the sorted indexes set and refreshes the whole table. Each cell is read straight
 * from the source by rebuilding its key from the prefix, the row's number and the column ID.
 */
package de.torlavia.coyonet.editor.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

public class MibTableModel
		extends AbstractTableModel
		implements PropertyChangeListener {

	private static final long serialVersionUID = -3991409493861138035L;
	private final AbstractData source;
	private final String tablePrefix;
	private final ArrayList<TableColumn> columns;
	private final Map<String, TableColumn> columnMap = new HashMap<String, TableColumn> ();
	/**
	 * Sorted row numbers; table row n shows the n-th smallest.
	 */
	final TreeSet<Integer> indexes = new TreeSet<Integer> ();
	private final Object lock = new Object();

	MibTableModel(final AbstractData source,final  String tablePrefix)
	{
		this.source = source;
		this.tablePrefix = tablePrefix;
		this.columns =new ArrayList<TableColumn>();

		this.source.addPropertyChangeListener(this);
	}

	MibTableModel(final AbstractData source, final String tablePrefix, final ArrayList<TableColumn> columns)
	{
		this.source = source;
		this.tablePrefix = tablePrefix;
		this.columns = columns;
		for (final TableColumn column : columns)
		{
			columnMap.put(column.getID(), column);
		}

		this.source.addPropertyChangeListener(this);
	}

	public void addColumnHeader(final TableColumn column)
	{
		columns.add(column);
		columnMap.put(column.getID(), column);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {

		loadData();
	}

	private void loadData()
	{
		// For prefix "tbl." and column ".name", the key "tbl.12.name" loses the prefix
		// ("12.name"), then the column ID ("12"), and becomes row 12.
		final ArrayList<String> names = source.keysStartWith(tablePrefix);
		final int lp = tablePrefix.length();
		synchronized (lock) {
			indexes.clear();

			for(String name:names)
			{
				for(String colName:columnMap.keySet())
				{
					// The first column ID that ends the key stops the search, and HashMap order
					// decides which one when one ID is a suffix of another. Text between the
					// prefix and the ID that is not an integer makes parseInt throw.
					if (name.endsWith(colName))
					{
						//column found
						final String s1 = name.substring(lp);
						final int l1 = s1.length();
						final int lcol = colName.length();
						final String s2 = s1.substring(0, l1 - lcol);
						final Integer i = Integer.parseInt(s2);
						indexes.add(i);
						break;
					}
				}
			}
		}
		// Fired after the lock is released.
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		synchronized (lock) {
			return indexes.size();
		}
	}


	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(final int columnIndex)
	{
		return columns.get(columnIndex).getName();
	}

	@Override
	public Class getColumnClass(final int columnIndex)
	{
		final Class columnClass = columns.get(columnIndex).getColumnClass();
		// A column with no class reports Object.
		return columnClass != null ? columnClass : Object.class;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {

		return columns.get(columnIndex).isEditable();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {

		synchronized (lock) {
			columns.get(columnIndex).getID();
			// The set is turned into an array on each call so the row's number can be reached by
			// position.
			final Integer[] idxAr = indexes.toArray(new Integer[0]);
			final Integer i = idxAr[rowIndex];

			final String name = tablePrefix+i+columns.get(columnIndex).getID();
			// A missing or empty value shows as an empty string.
			return source.get(name , "") ;
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {

		synchronized (lock) {
			isCellEditable(rowIndex, columnIndex);
		}
	}

}
