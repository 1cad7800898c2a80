package de.torlavia.coyonet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds and works components of the windows that the tests open.
 */
public class Swing {

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(all((Container) c, type));
		}
		return list;
	}

	public static <T extends Component> T find(Container root, Class<T> type) {
		return all(root, type).get(0);
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits for a visible window with this title. */
	public static Window window(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof JDialog ? ((JDialog) w).getTitle()
						: w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(t))
					return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** Waits for a dialog with this title and presses its button. */
	public static void answer(String title, String buttonText) throws Exception {
		Window w = window(title);
		edt(() -> {
			button(w, buttonText).doClick();
			return null;
		});
	}

	/** Waits up to five seconds until the check holds. */
	public static void waitFor(Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (check.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
