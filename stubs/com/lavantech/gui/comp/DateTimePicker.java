/*
 * Stand-in for a third-party date and time picker, which is not available here. It holds only the
 * members that FilterGUIs calls and lets a user pick a date and time with the JDK's spinner date
 * model.
 */
package com.lavantech.gui.comp;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateTimePicker extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JSpinner spinner = new JSpinner(new SpinnerDateModel());

	public DateTimePicker() {
		super(new BorderLayout());
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
		add(spinner, BorderLayout.CENTER);
	}

	public Date getDate() {
		return (Date) spinner.getValue();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}
}
