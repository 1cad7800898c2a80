/*
 * Wraps a ComponentData's component in a non-resizable JFrame with OK, Apply, Revert and Cancel
 * buttons. The first time the window opens, it runs the data's subscribe tasks and then its load
 * tasks. OK saves and closes. Apply saves and then reloads on a new thread. Revert reloads on a
 * new thread. Cancel closes. The frame also listens to the AbstractData for "__WRITING" property
 * changes and mirrors them in its cursor and button states. The listener is removed once the
 * window is disposed.
 */
package de.torlavia.coyonet.editor.frame;

import de.torlavia.coyonet.editor.data.AbstractData;
import de.torlavia.utils.Icons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class DataFrame implements PropertyChangeListener
{
	protected final JFrame frame;
	
	private final JButton ok;
	private final JButton apply;
	private final JButton cancel;
	private final JButton revert;
	
	final ComponentData data;
	
	/**
	 * labels may be null or lack keys; getLabel then falls back to the English defaults passed
	 * below.
	 */
	public DataFrame(AbstractData mib, final ComponentData data, String title, String icon, Map<String, String> labels)
	{
		this.data = data;
		
		frame = new JFrame(title);
		
		// Closing is routed through windowClosing to close(), which hides and disposes the frame;
		// dispose then fires windowClosed, which removes the property listener.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// The icon is tried first as a resource under "/images/". When that yields null, it is
		// tried as a URL. A malformed URL leaves the frame with its default icon.
		if (icon != null)
		{
			Image img = Icons.createImage(this, "/images/" + icon);
			
			if (img != null)
			{
				frame.setIconImage(img);
			}
			else
			{
				// not a bundled image, try it as a URL
				try
				{
					img = Icons.createImage(new URL(icon));
					frame.setIconImage(img);
				}
				catch(MalformedURLException e)
				{
				}
			}
		}
		
		frame.setResizable(false);
		
		// This registration is paired with the removal in windowClosed.
		mib.addPropertyChangeListener(this);

		data.addTrigger(new Runnable()
		{
			@Override
			public void run()
			{
				controlValueChanged();
			}
		});
		
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// windowOpened fires once, when the window first becomes visible. The first load
				// happens here, so it runs after the buttons were disabled below. If loading
				// reports a change, OK and Apply become enabled.
				data.subscribe();
				data.load();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				DataFrame.this.close();
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				mib.removePropertyChangeListener(DataFrame.this);
			}
		});

		ok = new JButton(new AbstractAction(getLabel(labels, "OK", "OK"))
		{
			private static final long serialVersionUID = -4837557142600452931L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// OK saves on the event thread and closes without reloading.
				data.save();
				close();
			}
		});
		apply = new JButton(new AbstractAction(getLabel(labels, "APPLY", "Apply"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Apply works off the event thread. setWriting(true) shows the wait cursor and
				// disables OK, Apply and Revert during save and reload. setWriting(false) then
				// re-enables all three.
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
				// Revert reloads the fields from the data on a separate thread, with the buttons
				// disabled while it runs.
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
		cancel = new JButton(new AbstractAction(getLabel(labels, "CANCEL", "Cancel"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		
		JPanel ctrl = new JPanel();
		ctrl.add(ok);
		ctrl.add(apply);
		ctrl.add(revert);
		ctrl.add(cancel);
		// OK and Apply stay disabled until a trigger reports an edited value.
		ok.setEnabled(false);
		apply.setEnabled(false);
		
		frame.setLayout(new BorderLayout());
		frame.add(data.getComponent());
        frame.add(ctrl, BorderLayout.SOUTH);
        // pack sizes the frame to its content; passing null to setLocationRelativeTo centres it on
        // the screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
	}
	
	public void setVisible(boolean visible)
	{
		frame.setVisible(visible);
	}

	/**
	 * This is called both from the Apply thread and from propertyChange when the data reports
	 * "__WRITING".
	 */
	public void setWriting(boolean writing)
	{
		if (writing)
		{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		ok.setEnabled(!writing);
		apply.setEnabled(!writing);
		revert.setEnabled(!writing);
	}

	public void setReading(boolean reading)
	{
		if (reading)
		{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		else
		{
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		ok.setEnabled(!reading);
		apply.setEnabled(!reading);
		revert.setEnabled(!reading);
	}
	
	/**
	 * This only enables the buttons; only setWriting and setReading disable them again.
	 */
	private void controlValueChanged()
	{
		ok.setEnabled(true);
		apply.setEnabled(true);
	}
	
	/**
	 * For example, with labels {"OK" → "Ja"}, id "OK" gives "Ja" and id "APPLY" gives the default
	 * "Apply".
	 */
	private String getLabel(Map<String, String> labels, String id, String def)
	{
		if (labels == null) return def;
		if (!labels.containsKey(id)) return def;
		return labels.get(id);
	}
	
	private void close()
	{
		frame.setVisible(false);
		frame.dispose();
	}
	
	/**
	 * Events with any other property name are ignored; the new value of a "__WRITING" event is
	 * cast to Boolean.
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
