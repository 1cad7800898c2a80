/*
 * Embeds a ComponentData's component in a JPanel with only Apply and Revert buttons. Apply and
 * Revert behave as in DataFrame: save then reload, or reload alone, each on a new thread with the
 * wait cursor shown and the buttons disabled. The panel listens to the AbstractData for
 * "__WRITING" changes. It has no close action, so registration with the data happens once, here.
 */
package de.torlavia.coyonet.editor.frame;

import de.torlavia.coyonet.editor.data.AbstractData;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class DataPanel implements PropertyChangeListener
{
	protected final JPanel panel;
	
	private final JButton apply;
	private final JButton revert;
	
	final ComponentData data;
	
	/**
	 * labels may be null or miss "APPLY" or "REVERT"; the English defaults are used then.
	 */
	public DataPanel(AbstractData mib, final ComponentData data, Map<String, String> labels)
	{
		this.data = data;
		
		panel = new JPanel();
		
		mib.addPropertyChangeListener(this);

		data.addTrigger(new Runnable()
		{
			@Override
			public void run()
			{
				controlValueChanged();
			}
		});
		
		apply = new JButton(new AbstractAction(getLabel(labels, "APPLY", "Apply"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// setWriting(true) disables Apply and Revert during save and reload;
				// setWriting(false) re-enables both.
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						setWriting(true);
						
						data.save();
						data.load();
						
						setWriting(false);
					}
				});
				thread.start();
			}
		});
		revert = new JButton(new AbstractAction(getLabel(labels, "REVERT", "Revert"))
		{
			private static final long serialVersionUID = -1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Revert reloads the data into the fields without saving.
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						setReading(true);
						
						data.load();
						
						setReading(false);
					}
				});
				thread.start();
			}
		});
		
		// Unlike DataFrame, subscribing and the first load run at construction. They follow the
		// buttons, because a field that is loaded may report a change.
		data.subscribe();
		data.load();
		
		JPanel ctrl = new JPanel();
		ctrl.add(apply);
		ctrl.add(revert);
		// Disabling Apply after the first load clears any enabling caused by a change that loading
		// reported, so the panel starts with Apply off.
		apply.setEnabled(false);
		
		panel.setLayout(new BorderLayout());
		panel.add(data.getComponent());
        panel.add(ctrl, BorderLayout.SOUTH);
	}
	
	public void setVisible(boolean visible)
	{
		panel.setVisible(visible);
	}

	public void setWriting(boolean writing)
	{
		if (writing)
		{
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		apply.setEnabled(!writing);
		revert.setEnabled(!writing);
	}

	public void setReading(boolean reading)
	{
		if (reading)
		{
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		apply.setEnabled(!reading);
		revert.setEnabled(!reading);
	}
	
	/**
	 * This only enables Apply; setWriting and setReading are what disable it.
	 */
	private void controlValueChanged()
	{
		apply.setEnabled(true);
	}
	
	/**
	 * A null map or a missing key returns def; for example, {"REVERT" → "Undo"} gives "Apply" for
	 * "APPLY".
	 */
	private String getLabel(Map<String, String> labels, String id, String def)
	{
		if (labels == null) return def;
		if (!labels.containsKey(id)) return def;
		return labels.get(id);
	}
	
	/**
	 * Only "__WRITING" events change state; their new value is cast to Boolean.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt == null) return;
		if (evt.getPropertyName().equals("__WRITING"))
		{
			setWriting((Boolean)evt.getNewValue());
		}
	}
}
