/*
 * Builds a Swing action that shows the given question in a modal confirmation dialog. The send
 * step is a second action, made once by utils.createAction from MenuAction.SENDMSG and an argument
 * map holding the id. That action is bound to the dialog's OK button, so pressing OK runs it,
 * while Cancel or closing the window only dismisses the dialog.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;

import de.torlavia.utils.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SendMessageDialog extends AbstractAction {

	private static final long serialVersionUID = -3432895335853292191L;
	private String label;
	private String question;
	private Map<String, String> args = new HashMap<>();
	private Action action;
	
	public SendMessageDialog (Utils utils, String label, String id, String question) {
		super();
		this.label  = label;
		this.question = question;
		this.putValue(Action.SHORT_DESCRIPTION, label);
		this.putValue(Action.NAME, label);
		args.put("id", id);
		
		// The OK text comes from the look-and-feel's option-pane settings, so it matches standard
		// dialogs; the action and its id are fixed once per instance.
		this.action = utils.createAction(
				(String) UIManager.get("OptionPane.okButtonText"), MenuAction.SENDMSG, args);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		
		// label becomes the dialog title and question its body text.
		ExecuteOptionPane.showInputDialog(action, label, question);
	}
	

	public static class ExecuteOptionPane extends JOptionPane 
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Blocks until the dialog closes, then returns "OK", "CANCEL", or null when the window was
		 * closed from its frame.
		 */
		public static String showInputDialog(Action action, String label, String question)
		{
			// Modal confirmation dialog; the OK button triggers the send action directly
			class GetData extends JDialog implements ActionListener {

				private static final long serialVersionUID = 1L;
				
				JButton btnOK;
				JButton btnCancel;
				private String result;
				public GetData(Action action, String title, String text) {
					btnOK = new JButton(action);
					btnCancel = new JButton((String) UIManager.get("OptionPane.cancelButtonText"));
					setModal(true);
					setTitle(title);
					setIconImage(Icons.createImage(this, "icons/coyoNETIcon.gif"));
					getContentPane().setLayout(new BorderLayout());
					setDefaultCloseOperation(DISPOSE_ON_CLOSE);
					// Fixed screen position; pack() below resizes the window to its components'
					// preferred sizes, replacing the size set here.
					setLocation(400,300);
					setResizable(false);
					setSize(400,200);
					
					JLabel tl = new JLabel("");
					tl.setPreferredSize(new Dimension(10, 10));
					getContentPane().add(tl, BorderLayout.NORTH);

					// A read-only, transparent text area that wraps at word boundaries shows the
					// question like a multi-line label.
					JTextArea msgLabel = new JTextArea(text);
					msgLabel.setFont(UIManager.getFont("OptionPane.font"));
					msgLabel.setEditable(false);
					msgLabel.setEditable(false);
					msgLabel.setOpaque(false);
					msgLabel.setWrapStyleWord(true);
					msgLabel.setLineWrap(true);
					msgLabel.setAlignmentX(LEFT_ALIGNMENT);
					msgLabel.setAlignmentY(0.5f);
					msgLabel.setPreferredSize(new Dimension(300, 100));
					getContentPane().add(msgLabel, BorderLayout.CENTER);
					Icon icon = UIManager.getIcon("OptionPane.questionIcon");
					
					JPanel iconPanel = new JPanel();
					JLabel il = new JLabel(icon);
					iconPanel.add(il, BorderLayout.NORTH);
					iconPanel.setPreferredSize(new Dimension(50, 50));
					getContentPane().add(iconPanel, BorderLayout.WEST);
					
					JPanel jp = new JPanel();
					Dimension size = new Dimension(100, 30);
					btnOK.setPreferredSize(size);
					btnCancel.setPreferredSize(size);
					// OK now has two listeners: the send action from its constructor, and this
					// dialog, which records the choice and closes.
					btnOK.addActionListener(this);
					btnCancel.addActionListener(this);
					

					jp.add(btnOK);
					jp.add(btnCancel);
					getContentPane().add(jp, BorderLayout.SOUTH);
					pack();
					// Because the dialog is modal, this call blocks until dispose, so the
					// constructor returns only after a choice, and getData can be read right
					// after.
					setVisible(true);
				}
				@Override
				public void actionPerformed(ActionEvent ae) {
					if (ae.getSource() == btnOK) {
						result = "OK";
					}
					else if (ae.getSource() == btnCancel) {
						result = "CANCEL";
					}
					dispose();
				}
				
				public String getData() {
					return result;
				}
			}

			return new GetData(action, label, question).getData();
		}

	}
	

}
