/*
 * A JLabel that mirrors a SubLabelElement. The constructor copies the element's geometry, border,
 * font, alignment, text and tooltip once, and paintComponent refreshes text, tooltip and colors
 * from the element before each paint, so changes to input values show on the next repaint.
 */
package de.torlavia.coyonet.plugin;

import java.awt.Graphics;

import javax.swing.JLabel;

public class SubLabelView extends JLabel  
{
	static final long serialVersionUID = 1L;
		
	private final SubLabelElement labelElement;

	/**
	 * isOpaque reports this flag, so when no background is set Swing draws the parent behind the
	 * label.
	 */
	private boolean opaque = true;

	SubLabelView( SubLabelElement labelElement)
	{
		super();
		this.labelElement = labelElement;
	
		setSize(labelElement.getSize());
		setBounds(labelElement.getBounds());		
		setText(labelElement.getText());							
		setBorder(labelElement.getBorder());
		setFont(labelElement.getFont());
		setHorizontalAlignment(labelElement.getHorizontalAlignment());
		setVerticalAlignment(labelElement.getVerticalAlignment());
		setToolTipText(labelElement.getTooltip());
		


	}
	public boolean isOptimizedDrawingEnabled()
	{
		return true;
	}
	public boolean isOpaque()
	{
		return opaque;
	}

	public void paintComponent( Graphics g )
	{
		// The text and tooltip are refreshed here so that input changes show on repaint.
		setText(labelElement.getText());
		setToolTipText(labelElement.getTooltip());
		// A null background from the element means transparent; the foreground is set only when
		// non-null.
		if(labelElement.getBackground() != null)
		{
			if(!getBackground().equals(labelElement.getBackground()))
			{
				setBackground(labelElement.getBackground());
			}
			opaque = true;
			setOpaque(opaque);
		}
		else
		{
			opaque = false;
			setOpaque(opaque);
		}


		if(labelElement.getForeground() != null)
		{
			if(!getForeground().equals(labelElement.getForeground()))
			{
				setForeground(labelElement.getForeground());
			}
		}		


		super.paintComponent( g );
	}
}
