/*
 * Builds a Swing settings editor from an XML description. parse walks page elements, then tab or
 * group elements, then field elements. For each field it makes a component and registers load,
 * save and subscribe runnables on a single ComponentData shared by the whole tree. Those runnables
 * read and write the AbstractData under the field's id attribute. Every field's load decides
 * whether its component ends up enabled, and every save that checks isEnabled writes nothing for a
 * disabled field, so a field disabled by load is left out of the next save.
 */
package de.torlavia.coyonet.editor.frame;

import com.belrevia.tools.DOM;

import de.torlavia.coyonet.editor.components.PrefChoice;
import de.torlavia.coyonet.editor.components.SplitSpinner;
import de.torlavia.coyonet.editor.data.AbstractData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Element;

/**
 * All members are static and hold no state; everything the caller needs is collected in the
 * ComponentData returned by parse or error.
 */
public class ComponentDataFactory {
	
	/**
	 * Returns a ComponentData whose component is a JTabbedPane with one tab per page element,
	 * labelled by that page's label attribute.
	 */
	public static ComponentData parse(final AbstractData mib, final Element root) {
		final ComponentData data = new ComponentData();
				
		final Element[] list = DOM.getElementArray(root, "page");
		// With no pages only a label is set and no load-all or save-all runnables are added, so
		// the returned data has nothing to run.
		if (list.length == 0) {			
			// Keine Pages :-(
			data.setComponent(new JLabel("## no pages"));			
			return data;
		}
		
		JTabbedPane pane = new JTabbedPane();	
		for (Element e : list) {
			pane.addTab(e.getAttribute("label"), parsePage(mib, data, e));
		}
		
		data.setComponent(pane);
		
		// The flag is inverted: a missing attribute reads as "false", so saveAll is true; only a
		// value Boolean.parseBoolean accepts as true (for example "TRUE") makes saveAll false.
		final boolean saveAll = !Boolean.parseBoolean(DOM.getAttribute(root, "save-only-changed-values", "false"));
		// Page-wide runnables call into mib directly, while the per-field runnables added during
		// parsePage copy values between the components and mib.
		data.addLoadAll(new Runnable() {
			@Override
			public void run() {
				mib.load();
			}
		});
		data.addSaveAll(new Runnable() {	
			@Override
			public void run() {
				mib.save(saveAll);
			}
		});
		return data;
	}
	
	/**
	 * Builds one page: if it has tab elements it becomes a nested JTabbedPane, otherwise its group
	 * elements are laid out directly in a MigLayout panel.
	 */
	private static JComponent parsePage(AbstractData mib, ComponentData data, Element root) {
		Element[] tabs = DOM.getElementArray(root, "tab");
		
		// Once a single tab exists, group elements sitting directly under the page are not read at
		// all.
		if (tabs.length >= 1) {
			// Reiterfenster
			JTabbedPane pane = new JTabbedPane();
			pane.setToolTipText(root.getAttribute("tooltip"));			
			for (Element e : tabs) {
				pane.addTab(e.getAttribute("label"), parseTab(mib, data, e));				
			}			
			return pane;
		} else {
			// This branch matches parseTab group by group; a change to group layout has to be made
			// in both places.
			JPanel pane = new JPanel();
			pane.setLayout(new MigLayout());
			pane.setToolTipText(root.getAttribute("tooltip"));	
					
			boolean any = false;			
			for (Element e : DOM.elements(root, "group")) {
				JComponent c = parseGroup(mib, data, e);
				c.setBorder(BorderFactory.createTitledBorder(e.getAttribute("label")));
													
				// The mode attribute is passed straight through as a MigLayout constraint; without
				// it each group takes its own row via "wrap".
				String mode = e.hasAttribute("mode") ? e.getAttribute("mode") : "wrap";				
				pane.add(c, mode);
				
				any = true;
			}
			
			// A page without tabs or groups shows a placeholder label instead of an empty panel.
			if (!any) {
				return new JLabel("## no groups");
			}
			
			return pane;
		}
	}
	
	/**
	 * Lays out the group elements of one tab in a MigLayout panel, each in a titled border,
	 * returning a placeholder label when the tab has no groups.
	 */
	private static JComponent parseTab(AbstractData mib, ComponentData data, Element root) {
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout());
		pane.setToolTipText(root.getAttribute("tooltip"));	
				
		boolean any = false;			
		for (Element e : DOM.elements(root, "group")) {
			JComponent c = parseGroup(mib, data, e);
			c.setBorder(BorderFactory.createTitledBorder(e.getAttribute("label")));
												
			String mode = e.hasAttribute("mode") ? e.getAttribute("mode") : "wrap";				
			pane.add(c, mode);
			
			any = true;
		}
		
		if (!any) {
			return new JLabel("## no groups");
		}
		
		return pane;		
	}
	
	/**
	 * Builds a two-column grid: a right-aligned label on the left, the field on the right and an
	 * optional unit label after it. Every child element is treated as a field, whatever its tag.
	 */
	private static JComponent parseGroup(final AbstractData mib, final ComponentData data, Element root) {		
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
		panel.setToolTipText(root.getAttribute("tooltip"));
		
		// Column width for text fields and for the preferred size of spinners and combo boxes; a
		// non-numeric size lets the NumberFormatException from Integer.parseInt leave parse.
		int size = Integer.parseInt(DOM.getAttribute(root, "size", "16"));		
		boolean any = false;
		
		// DOM.elements is called without a tag name here, unlike the "group" and "choice" lookups.
		for (Element e : DOM.elements(root)) {
			String id = e.getAttribute("id");
			// Because empty ids are dropped here, parseField's own missing-ID label is not reached
			// through this caller.
			if (id.isEmpty()) {
				// Fehlende ID => Einfach ignorieren
				continue;
			}
			
			// A hidden field still registers its runnables and still sets any below, so a group
			// holding only hidden fields returns an empty panel, not the "## no fields" label.
			if (e.getTagName().equals("hidden")) {
				parseField(mib, data, e, size);
				// hidden fields gibt keine UI Komponenten
				
			} else if (e.getTagName().equals("boolean")) {
				// boolean-fields haben die Label in der Komponente (JCheckBox)
				// Daher wird kein JLabel links dazu erzeugt
				panel.add(new JLabel(""), "align right");
				// The empty label above fills the label column, so the checkbox lines up with the
				// fields of the other rows.
				JComponent field = parseField(mib, data, e, size);
				if (field != null) {
					panel.add(field, "wrap");					
				}
				
			} else {
				// Normales Field mit Label links und Feld recht
				String txt = e.getAttribute("label");
				// Ensures exactly one trailing colon: label "Port" gives "Port:", "Port:" stays as
				// is, and no label gives the id, for example "port:".
				if (txt.isEmpty()) {
					txt = id + ":";
				} else if (!txt.endsWith(":")) {
					txt = txt + ":"; 
				}
				JLabel lbl = new JLabel(txt);
				panel.add(lbl, "align right");
				
				// With a unit the field does not end the row; the unit label follows it and
				// carries the "wrap".
				if (e.hasAttribute("unit")) {
					// einheit hinzufuegen
					JComponent field = parseField(mib, data, e, size);
					if (field != null) {
						panel.add(field, "align right");					
					}					
					lbl = new JLabel(e.getAttribute("unit"));
					panel.add(lbl, "wrap");
					
				} else {
					JComponent field = parseField(mib, data, e, size);
					if (field != null) {
						panel.add(field, "wrap");					
					}
				}
			}
			
			any = true;
		}
				
		// any is true as soon as one child with an id was seen, even if every component it
		// produced was a placeholder label.
		if (any) {
			return panel;
		} else {
			return new JLabel("## no fields"); 
		}
	}
	
	/**
	 * Chooses a component by tag name and registers the load, save and subscribe runnables for it
	 * on data. Returns null only for hidden fields, and a "##" label for invalid settings or
	 * unknown tags.
	 */
	private static JComponent parseField(final AbstractData mib, final ComponentData data, final Element root, int size) {
		final String id = root.getAttribute("id");
		if (id.isEmpty()) {
			// fehlende Id
			return new JLabel("## missing ID");
		}
		
		String tag = root.getTagName();
		
		// The id, tooltip and access attributes are read in each branch below, so a new field type
		// has to repeat them.
		if (tag.equals("string")) {
			int lines;
			try {
				// Element.getAttribute returns an empty string for a missing attribute, so a
				// missing lines value also ends in the catch and becomes 1.
				lines = Integer.parseInt(root.getAttribute("lines"));
			} catch (NumberFormatException x) {
				lines = 1;
			}
			
			final boolean hasDefault = root.hasAttribute("default");
			final String defaultValue = DOM.getAttribute(root, "default", "");
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			
			if (lines < 1) {
				lines = 1;
			}
			
			final JTextComponent field;
			// One line gives a JTextField; for example lines="3" gives a JTextArea of 3 rows by
			// size columns, returned inside a JScrollPane further down.
			if (lines < 2) {
				field = new JTextField(size);
			} else {
				field = new JTextArea(lines, size);
			}
			field.setToolTipText(root.getAttribute("tooltip"));											
			final String access = DOM.getAttribute(root, "access", "rw");			  
			// Only "rw", "w" and "wo" allow editing; "r" or any other value disables the field,
			// and a missing attribute counts as "rw".
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));
			
			field.setEnabled(canWrite);			
			// A JTextField reports a change only when its action fires (Enter), while the text
			// area marks a change on every caret movement.
			if (field instanceof JTextField) {
				((JTextField)field).addActionListener(new ActionListener() {					
					@Override
					public void actionPerformed(ActionEvent e) {
						data.setValueChanged();						
					}
				});				
				
			} else if (field instanceof JTextArea) {
				((JTextArea)field).addCaretListener(new CaretListener() {					
					@Override
					public void caretUpdate(CaretEvent e) {
						data.setValueChanged();						
					}
				});
			}
						
			data.addLoad(new Runnable() {				
				@Override
				public void run() {
					// With a default attribute the field is always editable on load, falling back
					// to the default; without one, an id missing from mib leaves the field
					// disabled and showing the default.
					if (hasDefault || mib.containsKey(id)) {
						field.setText(mib.get(id, defaultValue));
						// Moves the caret to the start so a long value shows its beginning.
						field.setCaretPosition(0);
						field.setEnabled(canWrite);
					} else {
						field.setText(defaultValue);
						field.setEnabled(false);
					}
				}
			});
			
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					// A disabled field is skipped, whether it was disabled by access or because
					// load found no value.
					if (field.isEnabled()) {
						if (hasReturnFormat) {
							// returnformat is a String.format pattern applied to the raw text; for
							// example "pre-%s" with text "abc" stores "pre-abc".
							mib.put(id, String.format(returnFormat, field.getText()));
						} else {
							mib.put(id, field.getText());
						}						
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						// Registers the id with the default only if the default attribute is
						// present, even if it is empty.
						mib.register(id, defaultValue);
					} else {
						mib.register(id);
					}
				}
			});
			
			
			// The same lines value that chose the component type decides whether it is wrapped for
			// scrolling.
			if (lines < 2) {
				return field;
			  
			} else {
				return new JScrollPane(field);				
			}
			
		} else if (tag.equals("password")) {
			// The password default is used only when subscribing; load falls back to an empty
			// string instead.
			final String def = DOM.getAttribute(root, "default", "");
			
			final JPasswordField field = new JPasswordField(size);
			field.setToolTipText(root.getAttribute("tooltip"));
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));
			field.setEnabled(canWrite);
			field.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					data.setValueChanged();
				}
			});	
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {					
					// Both branches fill the field from mib with an empty fallback; they differ
					// only in whether the field is left editable.
					if (mib.containsKey(id)) {
						field.setText(mib.get(id, ""));
						field.setCaretPosition(0);
						field.setEnabled(canWrite);						
					} else {						
						field.setText(mib.get(id, ""));
						field.setCaretPosition(0);
						field.setEnabled(false);
					}
				}
			});
			
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						// The password is stored as plain text from getText, with no returnformat
						// option.
						mib.put(id, field.getText());
					}
				}
			});
						
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					mib.register(id, def);					
				}
			});
			
			return field;
			
		} else if (tag.equals("boolean")) {
			// Without a default attribute, parseBoolean gets an empty string and def is false.
			final boolean hasDefault = root.hasAttribute("default");
			final boolean def = Boolean.parseBoolean(root.getAttribute("default"));												
			// The checkbox carries its own label text, which is why parseGroup adds an empty label
			// beside it.
			JCheckBox field = new JCheckBox(root.getAttribute("label"));						
			field.setToolTipText(root.getAttribute("tooltip"));
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));										
			field.setEnabled(true);			
			field.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					data.setValueChanged();
				}
			});
						
			data.addLoad(new Runnable() {				
				@Override
				public void run() {					
					// Same rule as the other fields: a default or a stored value enables the
					// checkbox according to access; otherwise it shows def and is disabled, so
					// save skips it.
					if (hasDefault || mib.containsKey(id)) {
						field.setSelected(mib.get(id, def));
						field.setEnabled(canWrite);											
					} else {						
						field.setSelected(def);
						field.setEnabled(false);
					}					
				}
			});
			
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						// Stores the boolean itself; there is no returnformat support for
						// checkboxes.
						mib.put(id, field.isSelected());						
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						mib.register(id, def);	
					} else {
						mib.register(id);
					}
									
				}
			});
			
			return field;
			
		} else if (tag.equals("long")) {
			// Missing or non-numeric bounds become 0 and Long.MAX_VALUE, so by default negative
			// values are outside the range.
			long min;
			try {
				min = Long.parseLong(root.getAttribute("min"));
			} catch (NumberFormatException x) {
				min = 0;
			}
			long max;
			try {
				max = Long.parseLong(root.getAttribute("max"));
			} catch (NumberFormatException x) {
				max = Long.MAX_VALUE;
			}
			// The bounds are checked before anything is registered, so a field with min above max
			// has no load, save or subscribe runnables.
			if (min > max) {
				// Mindestwert groesser als Maximalwert
				return new JLabel("## min > max");
			}
			
			// The parse runs even without a default attribute; the empty string fails and gives 0,
			// which is then clamped into range.
			long defaultTmp = 0;
			final boolean hasDefault = root.hasAttribute("default");
			try {
				defaultTmp = Long.parseLong(root.getAttribute("default"));
			} catch (NumberFormatException x) {
				defaultTmp = 0;
			}
			// Example: min=5, max=100, default="200" clamps to 100; with min=5 and no default, 0
			// becomes 5.
			if (defaultTmp < min) {
				defaultTmp = min;
			}
			if (defaultTmp > max) {
				defaultTmp = max;
			}
						
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			final long defaultValue = defaultTmp;
			
			// A long is edited as right-aligned free text, not a spinner; min and max only affect
			// the default.
			final JTextField field = new JTextField(size);
			field.setHorizontalAlignment(SwingConstants.RIGHT);
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));
			
			field.setEnabled(canWrite);
			field.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					data.setValueChanged();
				}
			});
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {					
					// The fallback passed to mib.get is the clamped default as a decimal string.
					if (hasDefault || mib.containsKey(id)) {
						field.setText(mib.get(id, Long.toString(defaultValue)));
						field.setCaretPosition(0);
						field.setEnabled(canWrite);											
					} else {						
						// Unlike the string field, an unavailable value leaves the box empty
						// instead of showing the default.
						field.setText("");
						field.setEnabled(false);
					}					
				}
			});
			
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						if (hasReturnFormat) {
							// The typed text is stored as entered or run through returnformat as a
							// string argument, with no check against min or max.
							mib.put(id, String.format(returnFormat, field.getText()));
						} else {
							mib.put(id, field.getText());
						}						
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						mib.register(id, defaultValue);
					} else {
						mib.register(id);
					}
				}
			});
			
			return field;
			
		} else if (tag.equals("integer")) {
			int min;
			try {
				min = Integer.parseInt(root.getAttribute("min"));
			} catch (NumberFormatException x) {
				min = 0;
			}
			int max;
			try {
				max = Integer.parseInt(root.getAttribute("max"));
			} catch (NumberFormatException x) {
				max = Integer.MAX_VALUE;
			}
			if (min > max) {
				// Mindestwert groesser als Maximalwert
				return new JLabel("## min > max");
			}
			
			// Unlike the long case, the default is parsed only when present; without it defaultTmp
			// is 0 and then clamped, so min=-10 leaves 0 while min=3 gives 3.
			int defaultTmp = 0;
			boolean hasDefault = root.hasAttribute("default");
			if (hasDefault) {
				try {
					defaultTmp = Integer.parseInt(root.getAttribute("default"));				
				} catch (NumberFormatException x) {
					defaultTmp = 0;
				}
			}
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			if (defaultTmp < min) {
				defaultTmp = min;
			}			
			if (defaultTmp > max) {
				defaultTmp = max;
			}
			// A missing or non-numeric step becomes 1.
			int step;
			try {
				step = Integer.parseInt(root.getAttribute("step"));				
			} catch (NumberFormatException x) {
				step = 1;
			}
			final int defaultValue = defaultTmp;
			
			// The model starts at min, not at the default; the value shown is set later by the
			// load runnable.
			final SpinnerNumberModel model = new SpinnerNumberModel(min, min, max, step);
			final JSpinner field = new JSpinner(model);
			// The spinner takes the preferred size of a text field with size columns, so it
			// matches the width of the text fields in the group.
			field.setPreferredSize(new JTextField(size).getPreferredSize());			
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));
			
			field.setEnabled(canWrite);
			field.addChangeListener(new ChangeListener() {				
				@Override
				public void stateChanged(ChangeEvent e) {
					data.setValueChanged();
				}
			});
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {					
					if (hasDefault || mib.containsKey(id)) {
						// The int default chooses the mib.get overload used here, so the value
						// handed to setValue is read as an int.
						field.setValue(mib.get(id, defaultValue));
						field.setEnabled(canWrite);											
					} else {						
						field.setValue(defaultValue);
						field.setEnabled(false);
					}					
				}
			});
						
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						// A model built from int arguments yields Integer values; anything else is
						// skipped and nothing is written.
						Object obj = field.getValue();		
						if (obj instanceof Integer) {
							int value = ((Integer)obj).intValue();							
							if (hasReturnFormat) {
								// With returnformat the int is formatted first; for example "%05d"
								// with 42 stores "00042".
								mib.put(id, String.format(returnFormat, value));
							} else {
								mib.put(id, value);
							}
						}  
					}
				}
			});
						
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						mib.register(id, defaultValue);
					} else {
						mib.register(id);
					}
				}
			});			
			
			return field;
			
		} else if (tag.equals("decimal")) {
			double min;
			try {
				min = Double.parseDouble(root.getAttribute("min"));
			} catch (NumberFormatException x) {
				// Missing or non-numeric min, max and step become 0, Double.MAX_VALUE and 1.
				min = 0f;
			}
			
			double max;
			try {
				max = Double.parseDouble(root.getAttribute("max"));
			} catch (NumberFormatException x) {
				max = Double.MAX_VALUE;
			}
			
			double step;
			try {
				step = Double.parseDouble(root.getAttribute("step"));
			} catch (NumberFormatException x) {
				step = 1f;
			}
			
			// Unlike the long and integer cases, step is read before this check, but it still
			// returns before anything is registered.
			if (min > max) {
				// Mindestwert groesser als Maximalwert
				return new JLabel("## min > max");
			}
			
			double defaultTmp = 0;
			final boolean hasDefault = root.hasAttribute("default");
			if (hasDefault) {
				try {
					defaultTmp = Double.parseDouble(root.getAttribute("default"));				
				} catch (NumberFormatException x) {
					defaultTmp = 0;
				}
			}
			if (defaultTmp < min) {
				defaultTmp = min;
			}
			if (defaultTmp > max) {
				defaultTmp = max;
			}
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			final double defaultValue = defaultTmp;
			// Display pattern for the spinner editor, defaulting to two decimals with grouping
			// separators.
			final String decimalFormat = DOM.getAttribute(root, "format", "#,##0.00");
			
			final SpinnerNumberModel model = new SpinnerNumberModel(min, min, max, step);
			final JSpinner field = new JSpinner(model);			
			field.setPreferredSize(new JTextField(size).getPreferredSize());
			// The NumberEditor uses the spinner created just above; it only changes how the value
			// is shown, not what the model stores.
			field.setEditor(new JSpinner.NumberEditor(field, decimalFormat));
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = access.equals("rw") || access.equals("w") || access.equals("wo");
			field.setEnabled(canWrite);
			
			field.addChangeListener(new ChangeListener() {				
				@Override
				public void stateChanged(ChangeEvent e) {
					data.setValueChanged();
				}
			});
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {	
					if (hasDefault || mib.containsKey(id)) {
						// With a double model, getValue returns a Double, which is what save
						// checks for.
						field.setValue(mib.get(id, defaultValue));
						field.setEnabled(canWrite);																	
					} else {						
						field.setValue(defaultValue);
						field.setEnabled(false);
					}					
				}
			});
						
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						Object obj = field.getValue();
						if (obj instanceof Double) {							
							double value = ((Double)obj).doubleValue();
							
							if (hasReturnFormat) {								
								// String.format uses the default locale, so a decimal comma is
								// turned into a dot; for example "%.2f" with 1.5 under a comma
								// locale gives "1,50", stored as "1.50".
								mib.put(id, String.format(returnFormat, value).replace(',', '.'));
							} else {
								mib.put(id, value);
							}							
						}  
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						mib.register(id, defaultValue);
					} else {
						mib.register(id);
					}
				}
			});			
			
			return field;
			
		} else if (tag.equals("timeHM")) {
			int min;
			try {
				min = Integer.parseInt(root.getAttribute("min"));
			} catch (NumberFormatException x) {
				min = 0;
			}
			int max;
			try {
				max = Integer.parseInt(root.getAttribute("max"));
			} catch (NumberFormatException x) {
				// Without a usable max attribute the upper bound is 60 * 24 = 1440.
				max = 60 * 24;
			}
			if (min > max) {
				// Mindestwert groesser als Maximalwert
				return new JLabel("## min > max");
			}
			
			int defaultTmp = 0;
			final boolean hasDefault = root.hasAttribute("default");
			if (hasDefault) {
				try {
					defaultTmp = Integer.parseInt(root.getAttribute("default"));				
				} catch (NumberFormatException x) {
					defaultTmp = 0;
				}
			}
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			
			if (defaultTmp < min) {
				defaultTmp = min;
			}			
			if (defaultTmp > max) {
				defaultTmp = max;
			}
			final int defaultValue = defaultTmp;
			
			// SplitSpinner gets the same min and max as the checks above, and its value is read
			// and written as an Integer.
			final SplitSpinner field = new SplitSpinner(60, min, max);
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));				 
			field.setEnabled(canWrite);
			field.addChangeListener(new ChangeListener() {				
				@Override
				public void stateChanged(ChangeEvent e) {
					data.setValueChanged();
				}
			});
					
			data.addLoad(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault || mib.containsKey(id)) {
						field.setValue(mib.get(id, defaultValue));
						field.setEnabled(canWrite);											
					} else {						
						field.setValue(defaultValue);
						field.setEnabled(false);
					}					
				}
			});
						
			// Save has the same shape as the integer spinner: only Integer values are written,
			// formatted through returnformat if one is given.
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						Object obj = field.getValue();		
						if (obj instanceof Integer) {
							int value = ((Integer)obj).intValue();
							
							if (hasReturnFormat) {
								mib.put(id, String.format(returnFormat, value));
							} else {
								mib.put(id, value);
							}							
						}  
					}
				}
			});
						
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						mib.register(id, defaultValue);
					} else {
						mib.register(id);
					}
				}
			});	
			
			return field;
			
		} else if (tag.equals("choice-string")) {
			// Each choice element gives a display label and the string value that is stored.
			final List<PrefChoice<String>> choices = new LinkedList<>();
			for (Element e : DOM.elements(root, "choice")) {
				choices.add(new PrefChoice<String>(e.getAttribute("label"), e.getAttribute("value")));
			}
			
			// An empty choice list returns before the combo box exists, so choices.get(0) below
			// always has an element.
			if (choices.isEmpty()) {
				return new JLabel("## no choices");
			}												
			
			final JComboBox field = new JComboBox<>(choices.toArray());
			field.setPreferredSize(new JTextField(size).getPreferredSize());
			
			final boolean hasDefault = root.hasAttribute("default");
			final String defaultValue = root.getAttribute("default");
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = (access.equals("rw")) || (access.equals("w")) || (access.equals("wo"));			
			field.setEnabled(canWrite);
			
			field.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					data.setValueChanged();
				}
			});			
			
			// The load fallback is the default attribute or, if that is absent, the value of the
			// first choice.
			final String def = DOM.getAttribute(root, "default", choices.get(0).getValue());
			data.addLoad(new Runnable() {				
				@Override
				public void run() {
					// A stored value that matches no choice selects the first choice; for example
					// choices "a" and "b" with stored "c" select "a".
					if (hasDefault || mib.containsKey(id)) {
						PrefChoice<String> sel = choices.get(0);
						String value = mib.get(id, def);
						for (PrefChoice<String> choice : choices) {
							if (value.equals(choice.getValue())) {
								sel = choice;
								break;
							}
						}
						field.setSelectedItem(sel);
						field.setEnabled(canWrite);											
					} else {						
						PrefChoice<String> sel = choices.get(0);
						field.setSelectedItem(sel);
						field.setEnabled(false);
					}					
				}
			});
						
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						// An empty string is stored if the selection is not a PrefChoice holding a
						// String.
						String value = "";
						Object obj = field.getSelectedItem();
						if (obj instanceof PrefChoice) {
							Object v = ((PrefChoice)obj).getValue();
							if (v instanceof String) {
								value = (String)v;
							}
						}						
						if (hasReturnFormat) {
							mib.put(id, String.format(returnFormat, value));
						} else {
							mib.put(id, value);
						}							
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						// Registers the raw default attribute, which may differ from the
						// first-choice fallback that load uses.
						mib.register(id, defaultValue);	
					} else {
						mib.register(id);
					}
				}
			});			
			
			return field;
			
		} else if (tag.equals("choice-long")) {
			// Choice values are parsed as int even though the tag says long.
			final List<PrefChoice<Integer>> choices = new LinkedList<>();
			for (Element e : DOM.elements(root, "choice")) {
				int value;
				try {
					// A choice whose value is not an int is skipped; if all are skipped, the "##
					// no choices" label below is returned.
					value = Integer.parseInt(e.getAttribute("value"));
				} catch (NumberFormatException x) {					
					// ignorieren
					continue;
				}
				choices.add(new PrefChoice<Integer>(e.getAttribute("label"), value));
			}
			
			if (choices.isEmpty()) {
				return new JLabel("## no choices");
			}												
			
			final JComboBox field = new JComboBox<>(choices.toArray());
			field.setPreferredSize(new JTextField(size).getPreferredSize());
			field.setToolTipText(root.getAttribute("tooltip"));
			
			final String access = DOM.getAttribute(root, "access", "rw");
			final boolean canWrite = access.equals("rw") || access.equals("w") || access.equals("wo");
			
			field.setEnabled(canWrite);
			
			final boolean hasDefault = root.hasAttribute("default");
			final String defaultValue = root.getAttribute("default");
			final boolean hasReturnFormat = root.hasAttribute("returnformat");
			final String returnFormat = DOM.getAttribute(root, "returnformat", "");
			
			field.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent e) {
					data.setValueChanged();
				}
			});			
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {					
					if (hasDefault || mib.containsKey(id)) {
						PrefChoice<Integer> sel = choices.get(0);
						// The load fallback here is the first choice's value, not the default
						// attribute; the int comparison unboxes each choice's Integer.
						int value = mib.get(id, sel.getValue());
						for (PrefChoice<Integer> choice : choices) {
							if (value == choice.getValue()) {
								sel = choice;
								break;
							}
						}
						field.setSelectedItem(sel);
						field.setEnabled(canWrite);											
					} else {						
						PrefChoice<Integer> sel = choices.get(0);
						field.setSelectedItem(sel);
						field.setEnabled(false);						
					}
				}
			});
						
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (field.isEnabled()) {
						// -1 is stored if the selection holds no Integer value.
						int value = -1;
						Object obj = field.getSelectedItem();
						if (obj instanceof PrefChoice) {
							Object v = ((PrefChoice)obj).getValue();
							if (v instanceof Integer) {
								value = ((Integer)v).intValue();
							}
						}						
						if (hasReturnFormat) {
							mib.put(id, String.format(returnFormat, value));
						} else {
							mib.put(id, value);
						}							
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {
						// The default is registered as the attribute string, not as a parsed int.
						mib.register(id, defaultValue);	
					} else {
						mib.register(id);
					}
				}
			});			
			
			return field;
			
		} else if (tag.equals("hidden")) {
			// Hidden fields have no component and are never loaded; save writes the default
			// attribute, and only when that attribute exists.
			final boolean hasDefault = root.hasAttribute("default");
			final String defaultValue = DOM.getAttribute(root, "default", "");
			
			data.addLoad(new Runnable() {				
				@Override
				public void run() {
					/* Hidden fields werden nicht geladen */
				}
			});
						
			data.addSave(new Runnable() {				
				@Override
				public void run() {
					if (hasDefault) {						
						mib.put(id, defaultValue);						
					}
				}
			});
			
			data.addSubscribe(new Runnable() {				
				@Override
				public void run() {

				}
			});
			
			// hidden fields geben keine Komponente
			return null;
		}
		
		// An unknown tag shows as "##" plus the tag name, and no runnables are registered for it.
		return new JLabel("##" + tag);
	}

	/**
	 * Returns a ComponentData holding only a text area with the message, and with no load, save or
	 * subscribe runnables.
	 */
	public static ComponentData error(String message) {
		final ComponentData data = new ComponentData();
		
		// The leading line breaks put a blank line above the fixed text and another between it and
		// the message.
		final String errText = "\nCan no generate details.\n\n" + message;
		
		final JTextArea text = new JTextArea(10, 30);		
		text.setText(errText);
		data.setComponent(text);		
		
		return data;
	}
}
