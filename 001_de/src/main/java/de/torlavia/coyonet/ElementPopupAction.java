/*
 * Turns one menu-item element into a Swing action. When fired from a component, it fills in
 * {$name} placeholders in its command, then browses a URI, opens a file, or starts a ping or
 * another process, depending on the action attribute. The constructor reads the element's
 * attributes once into final fields. It splits arg.cmd and arg.cmd2 each into a first word and the
 * remaining words. When an input set is given, each placeholder name met during substitution is
 * added to it.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;

import de.torlavia.utils.Plattform;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.Set;

import javax.swing.AbstractAction;

import org.w3c.dom.Element;

public class ElementPopupAction extends AbstractAction {

	private static final long serialVersionUID = 2L;

	public final String label;
	public final String action;
	public final String command;
	public final String parameter;
	public final String command2;
	public final String parameter2;
	public final String arg;
	public final String arg2;
	private final Utils utils;
	private final Set<String> inputSet;
	private final Element element;

	public final String dialogName;
	public final String dialogID;

	/**
	 * Default in milliseconds; the constructor replaces it when timeout_ms parses as an integer.
	 */
	public int timeout = 10000;

    public ElementPopupAction(final Utils utils, final Element e) {
        this(utils, e, null);
	}
    
    /**
     * inputSet may be null, and then placeholder names are not recorded; otherwise parse adds
     * names straight into the caller's set.
     */
    public ElementPopupAction(final Utils utils, final Element e, final Set<String> inputSet) {
    	super(e.getAttribute("label"));
    	this.inputSet = inputSet;
		this.utils = utils;
		element = e;
		label = e.getAttribute("label");
		dialogName = e.getAttribute("dialog.name");
		dialogID = e.getAttribute("dialog.id");
		action = e.getAttribute("action");
		// getAttribute returns an empty string for a missing attribute, so an absent or
		// non-numeric timeout_ms throws NumberFormatException here; it is swallowed and the 10000
		// default stays.
		try {
			timeout = Integer.parseInt(e.getAttribute("timeout_ms"));
		} catch (Exception e1) {
		}
		String p = "";
		String c = "";
		arg = e.getAttribute("arg.cmd");
		String[] cmdList;
		// Example: arg.cmd "ping -n 4 {$ip}" gives command "ping" and parameter " -n 4 {$ip}".
		// Each later word gets a leading space, so command + parameter rebuilds the text. An empty
		// attribute splits to one empty word, leaving both fields empty.
		cmdList = arg.split(" ");
		if (cmdList.length >= 1)
			c = cmdList[0];
		if (cmdList.length > 1) {
			p = "";
			for (int i = 1; i < cmdList.length; i++) {
				p += " " + cmdList[i];
			}
		}
		command = c;
		parameter = p;
		// Reset so that nothing from the first command carries into the second pair.
		c = "";
		p = "";
		arg2 = e.getAttribute("arg.cmd2");
		cmdList = arg2.split(" ");
		if (cmdList.length >= 1)
			c = cmdList[0];
		if (cmdList.length > 1) {
			for (int i = 1; i < cmdList.length; i++) {
				p += " " + cmdList[i];
			}
		}
		command2 = c;
		parameter2 = p;
	}

	// Replaces {$name} placeholders with values from utils and records the names in inputSet
	private String parse(final Utils utils, final String cmd) {
		return parse(utils, cmd, false);
	}

	// Escapes characters that cmd.exe interprets as operators so a value stays a literal argument
	private static String escapeForCmd(final String value) {
		if (value == null)
			return value;
		final StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			final char ch = value.charAt(k);
			if ("&|<>^()%!\"".indexOf(ch) >= 0)
				sb.append('^');
			sb.append(ch);
		}
		return sb.toString();
	}

	// Replaces {$name} placeholders with values from utils, optionally escaped for cmd.exe
	private String parse(final Utils utils, final String cmd, final boolean cmdEscape) {
		if (cmd == null)
			return "";
		if (cmd.isEmpty())
			return "";
		// With no utils there are no values, so the text comes back unchanged, placeholders
		// included.
		if (utils == null)
			return cmd;

		String retText = "";
		String varName = "";

		int i = 0;
		boolean search = true;
		int state = 0;
		// Empty input has already returned, so charAt(0) always has a character on the first pass.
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
					// Only substituted values are escaped; literal text in cmd passes through as
					// written.
					retText += cmdEscape ? escapeForCmd(value) : value;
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

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Dispatches on the action attribute, and any other value does nothing. An exception, such as
	 * a malformed URI or a failed process start, is printed and swallowed, so the caller never
	 * sees it.
	 */
	public void Exec() {
		try {
			String cmd;
			String[] cmdList = null;

			if (utils != null)
				utils.parseAction(element);
			final String pcommand = parse(utils, command);
			final String pparameter = parse(utils, parameter);
			if (action.equals("browse")) {
				final URI uri = new URI(pcommand + pparameter);
				System.out.println("browse uri [" + pcommand + pparameter + "]");
				Desktop.getDesktop().browse(uri);
				return;
			}
			if (action.equals("open")) {
				final File file = new File(pcommand + pparameter);
				Desktop.getDesktop().open(file);
				return;
			}
			if (action.equals("ping")) {
				// On Windows, "start" gives the ping its own console and -t keeps it pinging until
				// closed; substituted values are escaped for cmd.exe.
				if (Plattform.isWindows())
					cmd = "cmd /c start ping.exe -t " + parse(utils, command, true) + parse(utils, parameter, true);
				else
					cmd = "ping " + pcommand + pparameter;
				// Splitting on spaces means a substituted value that holds a space becomes several
				// arguments.
				cmdList = cmd.split(" ");
				new ProcessBuilder(cmdList).start();
				return;
			}
			if (!action.equals("run"))
				return;
			// Same launch path as ping, but the first command line is started as given: through
			// cmd on Windows, directly elsewhere.
			if (Plattform.isWindows())
				cmd = "cmd /c start " + parse(utils, command, true) + parse(utils, parameter, true);
			else
				cmd = pcommand + pparameter;
			cmdList = cmd.split(" ");
			new ProcessBuilder(cmdList).start();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return;

	}

	/**
	 * Runs only for events whose source is a Component, such as the menu item; events with any
	 * other source are ignored.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == null)
			return;
		if (!(e.getSource() instanceof Component))
			return;
		Exec();
	}

}
