/*
 * Fixed description of one table column: the key suffix used as its ID, its header name, its value
 * class and whether its cells are editable. Only code in this package can construct it.
 */
package de.torlavia.coyonet.editor.data;

public class TableColumn {

	final String name;
	final String id;
	final boolean editable;
	final Class columnClass;
	public static int TYPE_INTEGER = 1;

	TableColumn(final String id, final String name, final Class columnClass, final boolean editable)
	{
		this.id = id;
		this.name = name;
		this.editable = editable;
		this.columnClass = columnClass;
	}

	public String getName()
	{
		return name;
	}

	public String getID()
	{
		return id;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public Class getColumnClass()
	{
		return columnClass;
	}

}
