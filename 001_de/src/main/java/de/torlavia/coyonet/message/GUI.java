/*
 * Shows a window that pages through messages read through a SQL message manager, optionally
 * narrowed by a filter built from command-line options in main. Every constructor runs init, which
 * checks the database connection before building anything. init then builds a QueryTableModel, a
 * table and a toolbar from MsgMenu, and wires the paging and filter buttons. Last, it starts a
 * DataPoller on a Timer that refreshes the table once a second. The paging handlers, the poller
 * and the table all share the one model, and closing the window cancels the timer.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;
import de.torlavia.coyonet.filter.MsgFilter;
import de.torlavia.utils.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class GUI extends JFrame implements WindowListener, Runnable {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_TITLE = "coyoNET Message Viewer";

	private SQLMessageManager msgMgr = null;
	/**
	 * Single model shared by the table, the toolbar actions, the mouse adapter, the button
	 * handlers and the poller, so every view reads the same page and filter.
	 */
	private QueryTableModel qtm;
	/**
	 * Stays null until the last steps of init, which is why every paging handler checks it before
	 * forcing a refresh.
	 */
	private DataPoller pollThread;
	/**
	 * Runs pollThread in the background; both window-close callbacks cancel it so polling stops
	 * once the frame goes away.
	 */
	private Timer timer;
	private JTable table;
	private JToolBar toolbar;

	private JButton upButton;
	private JButton downButton;
	private JButton firstButton;
	private JButton lastButton;
	private JLabel pageLabel;
	private JButton filterButton;

	/**
	 * The constructors without a parent pass null, so neither the error dialog nor the frame is
	 * placed relative to another component.
	 */
	public GUI(MessageParameters filter, String propertyFileName) throws Exception {
		init(null, filter, propertyFileName, null);
	}

	public GUI(MessageParameters filter, String propertyFileName, String urlSystemMgrClientMsg) throws Exception {
		init(null, filter, propertyFileName, urlSystemMgrClientMsg);
	}

	public GUI(Component parent, MessageParameters filter, String propertyFileName) throws Exception {
		init(parent, filter, propertyFileName, null);
	}

	public GUI(Component parent, MessageParameters filter, String propertyFileName, String urlSystemMgrClientMsg) throws Exception {
		init(parent, filter, propertyFileName, urlSystemMgrClientMsg);
	}

	/**
	 * The third argument arrives from the constructors' propertyFileName parameter and goes to
	 * SQLMessageManager unchanged; a null message URL becomes an empty string, so QueryTableModel
	 * never receives null from here.
	 */
	private void init(Component parent, MessageParameters filter, String propertyFileName, String urlSystemMgrClientMsg) throws Exception {
		// Init the coyoNET-Server Msg
		if (urlSystemMgrClientMsg == null) {
			urlSystemMgrClientMsg = "";
		}

		// Create msg manager
		msgMgr = new SQLMessageManager(true, propertyFileName);

		// Test connection
		if (!msgMgr.isWriteConnected()) {
			// Connection failed abort viewer
			JLabel label = new JLabel("Could not connect to database server!");
			// createDialog returns a modal dialog, so the exception below is thrown only after the
			// user dismisses it; it is thrown before the try, so the frame is not disposed on this
			// path.
			JOptionPane optionPane = new JOptionPane(new Object[] { label }, JOptionPane.ERROR_MESSAGE);
			JDialog dialog = optionPane.createDialog(null, "Messages");
			if (parent != null) {
				dialog.setLocationRelativeTo(parent);
			}
			dialog.setVisible(true);
			throw new Exception("Could not connect to database server");
		}

		// An exception from here on is printed, the window is released and the exception goes on
		// to the caller.
		try {
			// Set Dialog title
			super.setTitle(DEFAULT_TITLE);

			// Set Dialog Icon
			super.setIconImage(Icons.createImage(this, "images/coyoNETIcon.gif"));

			// Dispose on close
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			// Handle window close
			addWindowListener(this);

			// Set a normal size
			setSize(1200, 400);
			// A location from the filter, applied a few lines later, overrides this placement
			// because it is set afterwards.
			if (parent != null)
				setLocationRelativeTo(parent);

			// Cleared messages are not suppressed
			boolean suppressClearedMessage = false;

			// Create table data and model
			qtm = new QueryTableModel(msgMgr, urlSystemMgrClientMsg);
			// Both branches start at the default skip and row count with cleared messages shown;
			// without a filter every criterion is null, so the first page is unfiltered.
			if (filter != null) {
				if (filter.getParentLocation() != null) {
					setLocation(filter.getParentLocation());
				}
				qtm.applyFilter(filter.msgID, filter.msgServerID, filter.msgEngineType, filter.msgEngine, filter.msgPending, filter.msgBehaviour, filter.msgSeverity, filter.msgText, filter.msgSubject, MessageParameters.DEFAULT_SKIP_ROW, MessageParameters.DEFAULT_ROW_COUNT, suppressClearedMessage);
			} else {
				qtm.applyFilter(null, null, null, null, null, null, null, null, null, MessageParameters.DEFAULT_SKIP_ROW, MessageParameters.DEFAULT_ROW_COUNT, suppressClearedMessage);
			}

			// create a table with the data
			table = new JTable(qtm);

			// Create components
			toolbar = MsgMenu.createToolbar(this, "Message", table, msgMgr, qtm);

			// Add mouse and key listener
			table.addMouseListener(new MsgMouseAdapter(msgMgr, qtm, toolbar));
			table.addKeyListener(new MsgKeyAdapter(toolbar));

			// Table properties
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(false);
			table.getTableHeader().setResizingAllowed(true);
			// Only columns whose class is String get the alarm renderer; after this, disabling
			// automatic column creation keeps the columns JTable built from the model at
			// construction, along with any widths the user sets, when the model later reports a
			// structure change.
			table.setDefaultRenderer(String.class, new AlarmColorStringRenderer());

			// connect table header to columns in the table model
			table.setAutoCreateColumnsFromModel(false);

			// get Components in toolbar
			downButton = (JButton) MsgMenu.getComponent(toolbar, "Next Page");
			// Components are found by these labels; a null result fails at addActionListener and a
			// wrong type fails the cast, and either exception lands in the catch, which disposes
			// the frame.
			upButton = (JButton) MsgMenu.getComponent(toolbar, "Previous Page");
			firstButton = (JButton) MsgMenu.getComponent(toolbar, "First Page");
			lastButton = (JButton) MsgMenu.getComponent(toolbar, "Last Page");
			pageLabel = (JLabel) MsgMenu.getComponent(toolbar, "PageLabel");
			filterButton = (JButton) MsgMenu.getComponent(toolbar, "Filter");

			// register listeners
			upButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each paging handler first moves the model's page. If the poller exists, it
					// forces an immediate reload instead of waiting up to a second for the next
					// tick. Then it calls testPageButtons for the new page.
					qtm.pageUp();
					if (pollThread != null) {
						pollThread.runForceRefresh();
					}
					qtm.testPageButtons();
				}
			});

			downButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					qtm.pageDown();
					if (pollThread != null) {
						pollThread.runForceRefresh();
					}
					qtm.testPageButtons();
				}
			});

			firstButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					qtm.pageFirst();
					if (pollThread != null) {
						pollThread.runForceRefresh();
					}
					qtm.testPageButtons();
				}
			});

			lastButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					qtm.pageLast();
					if (pollThread != null) {
						pollThread.runForceRefresh();
					}
					qtm.testPageButtons();
				};
			});
			filterButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The filter dialog gets the same model and no reference to it is kept here.
					new MsgFilter(qtm);
				};
			});

			// Hands the toolbar controls to the model so it can change them itself after later
			// page or filter changes.
			qtm.registerPageButtons(upButton, downButton, firstButton, lastButton, pageLabel, filterButton);

			// Table
			JScrollPane jsp = new JScrollPane(table);
			// Horizontal scrolling is needed because AUTO_RESIZE_OFF keeps columns at their own
			// widths instead of squeezing them into the viewport.
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			// Add components
			getContentPane().add(toolbar, BorderLayout.NORTH);
			getContentPane().add(jsp, BorderLayout.CENTER);

			// display the window
			setVisible(true);

			// update the table every seconds
			pollThread = new DataPoller(qtm, table);
			timer = new Timer();
			// First run happens at once, then every 1000 ms on the Timer's own thread rather than
			// the event thread; that thread is not a daemon, so it keeps the JVM alive until
			// cancel is called.
			timer.schedule(pollThread, 0, 1000);

		} catch (Exception e) {
			// dispose fires windowClosed, which cancels the timer only if one was already created.
			e.printStackTrace();
			dispose();
			throw e;
		}

	}

	@Override
	public void windowClosed(WindowEvent e) {
		// With DISPOSE_ON_CLOSE, a user close fires windowClosing and then windowClosed, so cancel
		// runs twice; calling Timer.cancel again has no further effect.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Called when the user first attempts to close the window
		// (by clicking the X, for example).
		// windowClosing will be followed by a windowClosed event
		// if the application doesn't disallow the close.
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	public void windowDeactivated(WindowEvent e) {

	}

	@Override
	public void windowDeiconified(WindowEvent e) {

	}

	@Override
	public void windowIconified(WindowEvent e) {

	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void run() {
	}

	/**
	 * Ends the process with status 64 after printing, so statements after a usage() call in main
	 * never run on that path.
	 */
	private static void usage() {
		System.out.println("\nUsage: java -jar msgviewer [OPTION]...");
		System.out.println("coyoNET message viewer and editor.");
		System.out.println("\nOptional arguments:");
		System.out.println("[-u url_sqlproperty.xml] [--url url_sqlproperty.xml] url of the sql property xml file, default http://127.0.0.1/coyonet/sqlprops.xml");
		System.out.println("[-msg coyoNET-Msg URL] [--msg coyoNET-Msg URL] url which the coyoNET-Server uses to receive Messages");
		System.out.println("[-s server] [--server server] server ID, default value 1");
		System.out.println("[-e engine] [--engine engine] engine id");
		System.out.println("-[t enginetype] [--enginetype enginetype} engine type");
		System.out.println("-[id messageid] [--msgid] first message ID ");
		System.out.println("-[te text] [--text] alarm text ");
		System.out.println("-[su subject] [--subject] subject text ");
		System.out.println("-[se severity] [--severity] alarm severity ");
		System.out.println("[-p pendingstate] [--pending pendingstate] pending state, 0: not pending, 1:pending");
		System.out.println("example: all pending messages of engine pc001");
		System.out.println("java -jar msgviewer -s 1 -e pc001 -p 1");
		System.exit(64);
	}

	public static void main(String[] args) {
		MessageParameters filter = null;

		// Defaults used unless -u or -msg replace them.
		String propertyFileName = "http://127.0.0.1/coyonet/sqlprops.xml";
		String msgURL = "http://127.0.0.1:8080/msg/"; // default
		// With no arguments the filter stays null and init passes all-null criteria; with any
		// argument, a filter is made whose server ID starts as "1".
		if (args.length > 0) {
			filter = new MessageParameters();
			filter.msgSeverity = null;
			filter.msgServerID = "1";
			// Each option advances i to take its value. A missing value throws
			// ArrayIndexOutOfBoundsException, which the catch turns into a usage exit.
			// Unrecognised arguments are skipped. Example: "-s 1 -e pc001 -p 1" sets server "1" at
			// i=1, engine "pc001" at i=3, pending "1" at i=5.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-u") || args[i].equals("--url")) {
					i++;
					try {
						// Rejects a following option, e.g. "-u -s".
						if (args[i].startsWith("-")) {
							System.err.println("Bad url.");
							usage();
						}
						propertyFileName = args[i];
					} catch (Exception ex) {
						System.err.println("Bad server config.");
						usage();
					}
				} else if (args[i].equals("-msg") || args[i].equals("--msg")) { // URL the coyoNET-Server receives messages on
					i++;
					try {
						if (args[i].startsWith("-")) {
							System.err.println("Bad url.");
							usage();
						}
						msgURL = args[i];
					} catch (Exception ex) {
						System.err.println("Bad msg server.");
						usage();
					}
				} else if (args[i].equals("-s") || args[i].equals("--server")) {
					i++;
					try {
						@SuppressWarnings("unused")
						int id = Integer.parseInt(args[i]);
						filter.msgServerID = args[i];
					} catch (Exception ex) {
						System.err.println("Bad server ID.");
						usage();
					}
				} else if (args[i].equals("-e") || args[i].equals("--engine")) {
					i++;
					try {
						filter.msgEngine = args[i];
					} catch (Exception ex) {
						System.err.println("Bad module name.");
						usage();
					}
				} else if (args[i].equals("-t") || args[i].equals("--enginetype")) {
					i++;
					try {
						filter.msgEngineType = args[i];
					} catch (Exception ex) {
						System.err.println("Bad engine type.");
						usage();
					}
				} else if (args[i].equals("-id") || args[i].equals("--msgid")) {
					i++;
					try {
						@SuppressWarnings("unused")
						int id = Integer.parseInt(args[i]);
						filter.msgID = args[i];
					} catch (Exception ex) {
						System.err.println("Bad message ID.");
						usage();
					}
				} else if (args[i].equals("-p") || args[i].equals("--pending")) {
					i++;
					try {
						int p = Integer.parseInt(args[i]);
						// Only 0 or 1 pass; for example "-p 2" prints the message and exits
						// through usage before the value is stored.
						if (p < 0 || p > 1) {
							System.err.println("Bad pending state.");
							usage();
						}
						filter.msgPending = args[i];
					} catch (Exception ex) {
						System.err.println("Bad pending state.");
						usage();
					}
				} else if (args[i].equals("-te") || args[i].equals("--text")) {
					// Unlike -u and -msg, these options do not reject a value starting with "-",
					// so "-te -s" stores "-s" as the text.
					try {
						i++;
						filter.msgText = args[i];
					} catch (Exception ex) {
						System.err.println("Bad text.");
						usage();
					}
				} else if (args[i].equals("-su") || args[i].equals("--subject")) {
					try {
						i++;
						filter.msgSubject = args[i];
					} catch (Exception ex) {
						System.err.println("Bad subject.");
						usage();
					}
				} else if (args[i].equals("-se") || args[i].equals("--severity")) {
					try {
						i++;
						filter.msgSeverity = args[i];
					} catch (Exception ex) {
						System.err.println("Bad severity.");
						usage();
					}
				}
			}
		}

		try {
			final GUI gui = new GUI(filter, propertyFileName, msgURL);
			// Replaces the DISPOSE_ON_CLOSE set in init, so closing the standalone viewer ends the
			// JVM; the window is already visible by now.
			gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception x) {
			System.out.printf("startup failed\n");
			x.printStackTrace(System.err);
			// Status 1 separates a startup failure from the status 64 of a usage error.
			System.exit(1);
		}

	}

}
