/*
 * Swing panel that edits one integer as two spinners: the quotient by div and the remainder. An
 * edit to either spinner is recombined and passed back through setValue, which clamps the value to
 * the range and splits it again. The lock counter keeps that write-back from re-entering
 * stateChanged.
 */
package de.torlavia.coyonet.editor.components;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SplitSpinner
		extends JPanel
		implements ChangeListener
{

	private static final long	serialVersionUID	= 1L;
	private final int			div;
	private final int			min;
	private final int			max;
	private final SpinnerNumberModel hmodel;
	private final SpinnerNumberModel mmodel;
	private final JSpinner hspinner;
	private final JSpinner mspinner;
	private int lock;

	public SplitSpinner(final int div,
			final int min,
			final int max) {
		if (div < 2)
		{
			throw new IllegalArgumentException("div");
		}
		// If min is greater than max, max becomes the lower bound as well.
		final int lmin = min > max
				? max
				: min;
		this.div = div;
		this.min = lmin;
		this.max = max;
		// Both models accept -1 and the remainder accepts div, so a step past either end carries
		// over; with div 60, hours 2 and minutes -1 give 119, shown again as 1 and 59.
		hmodel = new SpinnerNumberModel(0, -1, max/div+2, 1);
		mmodel = new SpinnerNumberModel(0, -1, div, 1);
		hspinner = new JSpinner(hmodel);
		mspinner = new JSpinner(mmodel);
		add(hspinner);
		add(mspinner);
		hmodel.addChangeListener(this);
		mmodel.addChangeListener(this);
	}

	public void setValue(int value) {
		if (value < min)
		{
			value = min;
		}
		if (value > max)
		{
			value = max;
		}
		// While the counter is nonzero, stateChanged ignores the events fired by the two setValue
		// calls below.
		lock++;
		hspinner.setValue(value / div);
		mspinner.setValue(value % div);
		lock--;
	}

	/**
	 * The listener goes on both models, so one setValue can notify it twice.
	 */
	public void addChangeListener(final ChangeListener l) {
		hmodel.addChangeListener(l);
		mmodel.addChangeListener(l);
	}

	public int getValue() {
		return hmodel.getNumber().intValue() * div + mmodel.getNumber().intValue();
	}

	@Override
	public void stateChanged(final ChangeEvent e)
	{
		if (lock != 0)
		{
			return;
		}

		final int hh = hmodel.getNumber().intValue();
		final int mm = mmodel.getNumber().intValue();
		setValue(hh * div + mm);
	}
}
