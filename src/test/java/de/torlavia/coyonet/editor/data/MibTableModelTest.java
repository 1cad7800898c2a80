/*
 * Checks that a table model over a data map with the prefix "if." makes one row per index found
 * under that prefix, reads each cell as prefix, index and the column's ".name" suffix, and ignores
 * keys under other prefixes.
 */
package de.torlavia.coyonet.editor.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class MibTableModelTest {

	@Test
	public void rowsFollowTheIndexesOfTheValuesUnderThePrefix() {
		AbstractData data = new AbstractData();
		ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
		columns.add(new TableColumn(".name", "Name", String.class, false));
		MibTableModel model = new MibTableModel(data, "if.", columns);
		AtomicInteger events = new AtomicInteger();
		model.addTableModelListener(e -> events.incrementAndGet());

		// Index 12 is put after 3 and is expected in row 1, so rows follow numeric order; in text
		// order "12" would come before "3".
		data.put("if.3.name", "eth3");
		data.put("if.12.name", "eth12");
		data.put("other.1.name", "x");
		assertEquals(2, model.getRowCount());
		assertEquals("eth3", model.getValueAt(0, 0));
		assertEquals("eth12", model.getValueAt(1, 0));
		// The event count equals the number of puts, including the key outside the prefix.
		assertEquals(3, events.get());
	}
}
