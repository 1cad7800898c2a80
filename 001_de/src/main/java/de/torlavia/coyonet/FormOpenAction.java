/*
 * Implements Action by hand with its own value map, enabled flag and listener set, and opens a
 * data form when fired while enabled. On a new thread it fills in {$name} placeholders in the form
 * directory and builds the XML definition and XSL script URLs from it. It then passes those to
 * GuiFactory, together with transform parameters and an HTTP data source on the definition URL's
 * host at port 8080. Placeholder names met while parsing go into the shared input set.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;

import de.torlavia.coyonet.editor.data.VampHttpMibData;
import de.torlavia.coyonet.editor.data.XslTransformParameters;
import de.torlavia.coyonet.editor.frame.DataFrame;
import de.torlavia.coyonet.editor.frame.GuiFactory;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

public class FormOpenAction implements Action {
	/**
	 * Attribute map of the menu element; the arg.* keys are read from it each time the action
	 * fires.
	 */
	final Map<String, String> parameters;
	final Map<String, Object> values = new HashMap<String, Object>();
	private final Set<String> inputSet;
	private final Utils utils;

	public FormOpenAction(final String label, final Map<String, String> parameters, final Set<String> inputSet, final Utils utils) {
		// Works inside the constructor because field initializers, including values, run before
		// this body.
		putValue(Action.NAME, label);
		this.parameters = parameters;
		this.inputSet = inputSet;
		this.utils = utils;
	}

	@Override
	public Object getValue(final String key) {
		return values.get(key);
	}

	@Override
	public void putValue(final String key, final Object value) {
		values.put(key, value);
	}

	/**
	 * Every listener is notified on each call, even when the value does not change, and each gets
	 * its own event object.
	 */
	@Override
	public void setEnabled(final boolean b) {
		final boolean old = enable;
		enable = b;
		for (PropertyChangeListener l : listeners)
			l.propertyChange(new PropertyChangeEvent(this, "enabled", old, b));
	}

	@Override
	public boolean isEnabled() {
		return enable;
	}

	final Set<PropertyChangeListener> listeners = new HashSet<PropertyChangeListener>();

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	boolean enable = true;

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (!enable)
			return;
		System.out.println("FORM OPEN");
		// Building the form runs off the calling thread; any failure there is only printed.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String dir = parse(parameters.get("arg.form-dir")).replaceAll(" ", "");
					URL defURL = new URL(dir + "/" + parameters.get("arg.form-xml"));
					URL scriptURL = new URL(dir + "/" + parameters.get("arg.form-xsl"));
					String host = defURL.getHost();
					// getHost keeps the brackets of an IPv6 literal, so "[fe80::1]" becomes
					// "fe80::1" before it goes to the data source.
					if (host.startsWith("["))
						host=host.substring(1, host.length()-1);
					XslTransformParameters param = new XslTransformParameters();
					param.put("engineID", parameters.get("arg.engineID"));
					param.put("module.name", parameters.get("arg.module-name"));
					param.put("locale", parameters.get("arg.locale"));
					param.put("resouceURL", dir);
					// User and password fall back to fixed defaults when the element lacks those
					// attributes.
					VampHttpMibData mib = new VampHttpMibData(
							host, 8080, 
							parameters.get("arg.engineID"),  
							parameters.getOrDefault("arg.form-user", "coyonet"),
							parameters.getOrDefault("arg.form-password", "euromedia-service")
					);
					DataFrame form = GuiFactory.createFrame(mib, defURL, scriptURL, param);
					form.setVisible(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	// Replaces {$name} placeholders with values from utils and records the names in inputSet
	private String parse(final String cmd) {
	if (cmd == null)
		return "";
	if (cmd.isEmpty())
		return "";
	if ( utils == null)
		return cmd;

	String retText = "";
	String varName = "";

	int i = 0;
	boolean search = true;
	int state = 0;
	while (search) {
		final char c = cmd.charAt(i);
		switch (state) {
		case 0:
			if (c == '{') {
				state++;
				varName = "";
			} else {
				retText += c;
			}
			break;
		case 1:
			if (c == '$') {
				state++;
			} else {
				retText += "{" + c;
				state = 0;
			}
			break;
		case 2:
			if (c == '}') {
				state = 0;
				if (inputSet != null)
					inputSet.add(varName);
				final String value = utils.getValue(varName, "");
				retText += value;
			} else
				varName += c;
			break;
		}
		i++;
		if (i >= cmd.length())
			search = false;
	}

	return retText;
}


}
