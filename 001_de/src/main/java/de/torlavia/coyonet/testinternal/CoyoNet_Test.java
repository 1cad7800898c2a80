/*
 * Runs a desktop simulator for a map of display elements. The constructor loads named variable
 * values from a config file, and createAndShowGUI lays out an editable variable table beside a map
 * panel built from testmap.xml. addComponentsToPane builds Base or ConnectionPath elements from
 * each XML element's attributes. It gives each element a MyUtils that resolves its input names
 * through the shared variables map and records which views depend on which variable. Editing a
 * value in the table writes it into that same map and saves it; through tableChanged, the views
 * registered for that variable are then repainted.
 */
package de.torlavia.coyonet.testinternal;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.DisplayElementProvider;
import com.avenyo.client.spi.DisplayState;
import com.avenyo.client.spi.Event;
import com.avenyo.client.spi.Utils;

import de.torlavia.coyonet.plugin.Base;
import de.torlavia.coyonet.plugin.ConnectionPath;
import de.torlavia.utils.ConfigFile;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSParser;

/**
 * Listens to its own table model, so each edit repaints the dependent views and saves the file.
 */
public class CoyoNet_Test implements TableModelListener{
 
	/**
	 * Set in createAndShowGUI, so updateComponents cannot run before the GUI exists.
	 */
	JFrame      frame;
	
	/**
	 * Maps each variable name to its current value. The table model, every MyUtils and
	 * storeVariables all use this one map, so a change made through any of them is seen by all.
	 */
	private final Map<String, String> variables = new HashMap<String, String >();
	/**
	 * Built elements keyed by their map id; a repeated id replaces the earlier entry, and an
	 * element without an id is stored under the empty string.
	 */
	private final Map<String, DisplayElement> elements = new HashMap<String, DisplayElement>();
	private final Map<String, JComponent> id2views = new HashMap<String, JComponent>();
	/**
	 * Maps each variable name to the containers whose state input reads it; updateComponents
	 * repaints these after that variable changes.
	 */
	private final Map<String, Vector<Component>> var2views = new HashMap<String, Vector<Component>>();

	/**
	 * Holds the variables map itself, not a copy, so the rows show whatever the map currently
	 * contains.
	 */
	private final QueryTableModel qtm = new QueryTableModel(variables);
	private ConfigFile varFile = new ConfigFile("file:variables.xml");

	
	public CoyoNet_Test() throws InvalidPropertiesFormatException, IOException
	{
		// Copies every entry of the file into variables; later addVariables calls never replace
		// these, because that method skips names already present.
		Set<Object> keySet      = this.varFile.keySet();
		Object[] key    = keySet.toArray();
		for (int i=0; i<this.varFile.size(); ++i)
		{
			String keyName      = (String)key[i];
			String value        = this.varFile.getProperty(keyName);

			this.variables.put(keyName, value);
			
			System.out.println(keyName + " = " + value);
		}				
		
		
		
	}

	/**
	 * Writes every variable into varFile, overwriting entries of the same name, then saves. Names
	 * that exist only in the file are kept, because nothing is removed.
	 */
	private void storeVariables() throws IOException, URISyntaxException
	{
		if (this.varFile == null)
			return;
		
		Set<String> keySet      = this.variables.keySet();
		Object[] key    = keySet.toArray();

		for (int i=0; i<this.variables.size(); ++i)
		{
			String keyName      = (String)key[i];
			String value= this.variables.get(keyName);
			
			this.varFile.put(keyName, value);
			
			System.out.println(keyName + " = " + value);
		}	
		
		this.varFile.store(); 
	}
	
	/**
	 * Adds a name only if it is new, so a value loaded from the file or typed in the table wins
	 * over the empty default passed while parsing the map.
	 */
	public void addVariables(String varName, String varValue)
	{
		if (this.variables.containsKey(varName))
			return;
		
		this.variables.put(varName, varValue);
	}

	/**
	 * Repaints the whole frame, then each view registered for the variable; a name with no
	 * registered views gets only the frame repaint.
	 */
	public void updateComponents(String variableName)
	{
		this.frame.repaint();
		
		if(this.var2views.containsKey(variableName))
		{
			Vector<Component> compVector = this.var2views.get(variableName);
			for ( Component comp : compVector )
			{
				comp.repaint();
			}
			
			return;
		}
		
	}
	
	/**
	 * A row number is a position in the map's key iteration order. Adding a new name can move keys
	 * to other rows, while editing an existing value leaves the order unchanged.
	 */
	class QueryTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;		
		private final Map<String, String> variables;
		private final String[]            headers = { "Variable", "Value" };

		public QueryTableModel(Map<String, String> variables)
		{
			this.variables  = variables;
		}
		
		public String getColumnName(int i)
		{
			return new String(headers[i]);
		}
		
		@Override
		public int getColumnCount() {

			return 2;
		}

		@Override
		public int getRowCount() {

			return this.variables.size();
		}

		@Override
		public Object getValueAt(int row, int col) {

			if (col > this.variables.size())
				return null;
			
			Set<String> keyset = this.variables.keySet();
			Object[] keys= keyset.toArray();
				
			// Column 0 is the key and column 1 its value; any other column gives null.
			if (col == 0)
				return keys[row];
			else if (col == 1)
				return this.variables.get((String)keys[row]);
		
			return null;
		}
		
		/**
		 * Only the value column is written. The new value goes into the shared map and the whole
		 * map is saved. The cell-updated event then reaches tableChanged, which repaints the
		 * dependent views and saves again; a failed save is printed and the table still updates.
		 */
		public void setValueAt(Object val, int row, int col)
		{
			if (col > this.variables.size())
				return;
			
			if (col == 1)
			{
				Set<String> keyset = this.variables.keySet();
				Object[] keys= keyset.toArray();

				this.variables.put((String)keys[row], (String)val);
				try 
				{
					storeVariables();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
	            fireTableCellUpdated(row,col);
			} 
		}
		
	    /**
	     * Variable names are fixed; only their values can be edited.
	     */
	    public boolean isCellEditable(int row, int col) 
	    {
	    	if (col == 0)
	    		return false;
	    	
			return true;
		}
	}
	
	/**
	 * A transparent holder for one element's view. Turning off optimized drawing tells Swing its
	 * children may overlap, so it paints them in order, and the empty paintComponent draws nothing
	 * of its own.
	 */
	class ContainerComp extends JComponent
	{
		static final long serialVersionUID = 1L;
		public ContainerComp()
		{
			super();
		}
		
		public boolean isOptimizedDrawingEnabled() { return false;  }
	    public boolean isOpaque() 				   { return false; }
	    
		public void paintComponent(Graphics g){
			
			
		}
	}

	/**
	 * Host services for one element: inputVars maps that element's input names to variable names,
	 * and variables is the shared map, so every lookup resolves in two steps.
	 */
	class MyUtils implements Utils
	{
		private final Map<String, String>  variables;
		private final Map<String, String>  inputVars;

		private ContainerComp   borderView;
		
		public MyUtils(Map<String, String> variables, Map<String, String> inputVars)
		{
			this.variables = variables;
			this.inputVars = inputVars;
		}

		public void setStateBorderView(ContainerComp borderView)
		{
			this.borderView = borderView;
		}
		
		public ContainerComp getStateBorderView()
		{
			return this.borderView;
		}
		
		/**
		 * Adds view under the variable that inputVariableName maps to. Input names without a
		 * mapping, or mapped to an empty name, are ignored. Repeated calls append, so one variable
		 * can collect many views.
		 */
		public void registerComponent(String inputVariableName, Component view)
		{
			if (this.inputVars.containsKey(inputVariableName))
			{
				String variableName = this.inputVars.get(inputVariableName);
				
				if ( variableName.equals(""))
					return;
				
				if(var2views.containsKey(variableName))
				{
					Vector<Component> compVector = var2views.get(variableName);
					compVector.add(view);
				}
				else
				{
					Vector<Component> compVector = new Vector<Component>();
					compVector.add(view);
					var2views.put(variableName, compVector);
				}
			}
			
		}
		public Border createLineBorder(int thickness)
		{
			return null;
		}
		public Border createStateBorder(DisplayState ds, int thickness)
		{
			return null;
		}

		public Border createStateBorder(DisplayState ds, Insets inset)
		{
			return null;
		}

		public Border createStateBorder(DisplayState ds, int top, int left, int bottom, int right)
		{
			return null;
		}
		public Color   getBackgroundColor()
		{
			return Color.gray;
		}
		public Color   getBorderColor()
		{
			return Color.black;			
		}
		public Color   getElementColor()
		{
			return Color.LIGHT_GRAY;
		}
		
	    public Color   getTextColor()
	    {
	    	return Color.black;
	    }

		/**
		 * Maps a state number to a fixed color given as a hex string. For example, state 3 gives
		 * "FFFF00", parsed in base 16 to 16776960, which is yellow. Any state outside 0 to 5 falls
		 * back to the same red as state 5.
		 */
		public Color   getStateColor(int state)
		{
			String rgb = "";
			switch ( state )
			{
				case 0: rgb  = "00FF00"; break; /* gruen */
				case 1: rgb  = "FFBBFF"; break; /* rosa */
				case 2: rgb  = "00FFFF"; break; /* cyan */
				case 3: rgb  = "FFFF00"; break; /* gelb */
				case 4: rgb  = "FFA500"; break; /* orange */
				case 5: rgb  = "FF0000"; break; /* rot */
				default: rgb = "FF0000"; break; /* rot */
			}

			int iColor = Integer.parseInt(rgb, 16);
			return  new Color(iColor);
		}
		
	    public Color   getStateColor()
		{
			// Standard State: 
			return getStateColor(0);
		}
		
		/**
		 * Passes the default in as its decimal text, then parses what getValue returns. For
		 * example, a variable still holding the empty value from map parsing fails to parse, and
		 * def is returned.
		 */
		public int     getIntValue(String inputVariableName, int def)
		{
			try
			{
				String stVal = getValue(inputVariableName, String.format("%d", def));
				
				return Integer.parseInt(stVal);
			} catch (Exception e) 
			{
				
			}
			
			return def;
		}
		
		/**
		 * Resolves the input name to a variable name, then that name to its value; a missing entry
		 * at either step returns def.
		 */
		public String getValue(String inputVariableName, String def)
		{
			try
			{
				if(!this.inputVars.containsKey(inputVariableName))
					return def;
				
				String variableName = this.inputVars.get(inputVariableName);
				
				if (!this.variables.containsKey(variableName))
					return def;
				
				return this.variables.get(variableName);
				
			} catch (Exception e) 
			{
				
			}
		
		return def;
		}
		
		/**
		 * The string overloads keep the event name as the action command; the Event overload uses
		 * the event's type and keeps no parameters.
		 */
		public Action createAction(String text,String eventname)
		{
			return new doAction(text, eventname, null);
		}	
		
		public Action createAction(String text,Event event)
		{
			return new doAction(text, event);
		}
		
		public Action createAction(String text,String eventname, Map<String,String> parameters)
		{
			return new doAction(text, eventname, parameters);
		}

		private class doAction extends AbstractAction
		{
			private static final long serialVersionUID = 1L;
			private ActionEvent actionEvent;
			private Map<String,String> parameters;
			
			doAction(String label, Event event)
			{
				super(label);
				// The stored command is what actionPerformed compares incoming commands against.
				this.actionEvent = new ActionEvent(this, 100, event.getType());
			}
			
			/**
			 * AcceleratorKey uses only its first character, combined with the platform menu
			 * shortcut modifier, so it must not be empty. ShortDescription becomes the action's
			 * short description. Any other keys are only printed with the command.
			 */
			doAction(String label,String command, Map<String,String> parameters)
			{
				super(label);				
				this.parameters = parameters;
				if(parameters != null)
				{
					if ( parameters.containsKey("AcceleratorKey"))
					{
						String ac 				= parameters.get("AcceleratorKey");
						char accelerator        = ac.charAt(0);
						
						putValue(AbstractAction.ACCELERATOR_KEY,
				                KeyStroke.getKeyStroke(
				                        accelerator,
				                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
				        
					}
					if ( parameters.containsKey("ShortDescription"))
					{
						putValue(AbstractAction.SHORT_DESCRIPTION, parameters.get("ShortDescription"));
					}
				}
				
				this.actionEvent = new ActionEvent(this, 100, command);
				
			}	
			
			public void actionPerformed(ActionEvent ae)
			{
				if ( (this.actionEvent != null) && (ae != null))
				{
					String cmd1 = ae.getActionCommand();
					String cmd2 = this.actionEvent.getActionCommand();
					
					// Re-dispatches the stored event when the incoming command differs; that inner
					// call carries the stored command itself, so it matches and prints the command
					// with its parameters, as the simulator sends and opens nothing.
					if(!cmd1.equals(cmd2))
						actionPerformed(this.actionEvent);
					else
						System.out.println("action: " + cmd2 + (parameters != null ? " " + parameters : ""));
				}
			}
		}

		public Action parseAction(Element element) 
		{		
			return null;
		}
		public JDialog parseDialog(Element element) throws Throwable
		{
		    return null;
		}
		public void registerTreeNode(
			String name, 
			TreeNode node,
			DefaultTreeModel model)
		{
			
		}
	    public void showModalDialog(JDialog dialog, Component owner)
	    {
	    
	    }
	}
	
	public void addComponentsToPane(final Container pane) 
	{

		
		// With no layout manager, each view is placed only by the bounds set below.
		pane.setLayout(null);
		pane.setBackground(Color.gray);

		Insets insets = pane.getInsets();
		DOMImplementationRegistry registry=null;

		try {
			registry = DOMImplementationRegistry.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		DOMImplementationLS domImpl = (DOMImplementationLS)registry.getDOMImplementation("LS");
		LSParser parser = domImpl.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);		

		// Parses testmap.xml synchronously, resolved as a relative URI.
		Document doc = parser.parseURI("testmap.xml");
		Element rootElement = doc.getDocumentElement();
		NodeList nodeList = rootElement.getElementsByTagName ("element");

		// Walks the siblings of the first node named element rather than the node list, so every
		// element node next to it is read, whatever its tag. Text nodes between them fail the type
		// check, and a map without any such element builds nothing.
		for ( Node mapElementNode = nodeList.item(0); mapElementNode != null; mapElementNode = mapElementNode.getNextSibling() ) 
		{
			if ( mapElementNode.getNodeType() == Node.ELEMENT_NODE ) 
			{
				Element element                = (Element) mapElementNode;
				// These are fresh for each element. conf, tree and inputVars hold attributes with
				// their prefix removed, and input holds the input names. Any x, y, width or height
				// left unset stays 0.
				Map<String,String> conf		   = new HashMap<String,String>();
				Map<String,String> tree		   = new HashMap<String,String>();
				Map<String, String> inputVars  = new HashMap<String, String>();
				Set<String> input              = new HashSet<String>();
				MyUtils utils                  = new MyUtils(variables, inputVars);
				int x							= 0;
				int y							= 0;
				int width 						= 0;
				int height 						= 0;
				String type						= "";
				String id 						= "";

				NamedNodeMap elementAttributes = element.getAttributes();

				// Branches are tried in order, so a name containing conf. goes to conf before
				// input. or tree. is checked. For example, input.state="v1" maps state to v1, adds
				// v1 with an empty value if it is new, and marks state as an input. A non-numeric
				// x, y, width or height throws NumberFormatException.
				for(int n=0; n<elementAttributes.getLength(); ++n) 
				{
					Node at = elementAttributes.item(n);


					System.out.println( "attribute: " + at.getNodeName() + " = " + at.getNodeValue() );

					if(at.getNodeName().contains("conf."))
					{
						String confName = at.getNodeName().replaceAll("conf.", "");
						String confValue = at.getNodeValue();
						conf.put(confName, confValue);
					}
					else if (at.getNodeName().contains("input."))
					{
						String confName = at.getNodeName().replaceAll("input.", "");
						String confValue = at.getNodeValue();
						inputVars.put(confName, confValue);
						
						addVariables(confValue,"");
						input.add(confName);
					}
					else if(at.getNodeName().contains("tree."))
					{
						String confName = at.getNodeName().replaceAll("tree.", "");
						String confValue = at.getNodeValue();
						tree.put(confName, confValue);
					}
					else if(at.getNodeName().equals("x"))
					{
						x = Integer.parseInt(at.getNodeValue());
					}
					else if(at.getNodeName().equals("y"))
					{
						y = Integer.parseInt(at.getNodeValue());
					}
					else if(at.getNodeName().equals("width"))
					{
						width = Integer.parseInt(at.getNodeValue());
					}
					else if(at.getNodeName().equals("height"))
					{
						height = Integer.parseInt(at.getNodeValue());
					}
					else if(at.getNodeName().equals("type"))
					{
						type = at.getNodeValue();
					}
					else if(at.getNodeName().equals("id"))
					{
						id = at.getNodeValue();
					}
				}

				// Only Base and ConnectionPath elements are built; elements of any other type are
				// read but not shown.
				DisplayElementProvider provider = null;
				if (type.equals("de.torlavia.coyonet.plugin.Base"))
					provider = new Base();
				else if (type.equals("de.torlavia.coyonet.plugin.ConnectionPath"))
					provider = new ConnectionPath();
				if (provider != null)
				{
					Node subNode = mapElementNode.getFirstChild();
					
					// Hands the element's first child to the provider as the sub-node; in a DOM
					// tree this can be a whitespace text node rather than an element.
					DisplayElement displayElement = provider.parse(width, height, conf, input, subNode, utils);
					this.elements.put(id, displayElement);

					ContainerComp view = new ContainerComp();
					JComponent viewElement = displayElement.createView();
	
					view.add(viewElement);
					// Only the element's state input is linked, so changing that variable repaints
					// this container.
					utils.registerComponent("state", view);
					
					this.id2views.put(id, view);
					
					
					// Bounds are shifted by the pane insets so map coordinates start inside the
					// border; the child fills its container from 0,0. The size is the element's
					// own, which is positive where the map gives a negative width or height.
					Dimension size = displayElement.getSize();
					view.setBounds(x + insets.left, y + insets.top, size.width, size.height);
					viewElement.setBounds(0,0,size.width,size.height);
					pane.add(view);
				}
			}
		}
	}

	private void createAndShowGUI() 
	{
		frame = new JFrame("coyoNET Mapsimulator");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		

		JPanel map = new JPanel();
		addComponentsToPane(map);

		// The sorter reorders only the view. The listener added on the model is what routes every
		// edit into tableChanged.
		JTable jt =  new JTable(this.qtm);
		jt.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jt.setColumnSelectionAllowed(true);
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(this.qtm);
		        jt.setRowSorter(rowSorter);
		        jt.getModel().addTableModelListener(this);
				
		JScrollPane scrollpane = new JScrollPane(jt);
		
		JSplitPane spp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,scrollpane, map);
		spp.setBackground(Color.GRAY);
		// Puts the table on the left and the map on the right, with the divider 500 pixels in.
		spp.setDividerLocation(500);
		
		frame.getContentPane().add(spp,BorderLayout.CENTER);


		// Display the window.
		Insets insets = frame.getInsets();
		frame.setSize(1200 + insets.left + insets.right, 600 + insets.top + insets.bottom);
		frame.setVisible(true);
		
		// Print the source of every dispatched action and component event
		AWTEventListener ael = new AWTEventListener(){
			  public void eventDispatched(AWTEvent event){
			    System.out.println("\n***" + event.getSource().toString());
			  }
			};
			long eventMask = AWTEvent.ACTION_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK;
			Toolkit.getDefaultToolkit().addAWTEventListener(ael, eventMask);

	}

	
	
	public static void main(String[] args) throws IOException
	{
		// Building the object first loads the variables, so the table and every element read the
		// file's values.
		CoyoNet_Test panel = new CoyoNet_Test();
		panel.createAndShowGUI();
	}

	@Override
	public void tableChanged(TableModelEvent e) 
	{
		// The event comes from the model, so row is a model index, and column 0 yields the right
		// variable name even when the table is sorted.
		int row = e.getFirstRow();
        TableModel model = (TableModel)e.getSource();
        String variableName = (String)model.getValueAt(row, 0);
        
        this.updateComponents(variableName);
        try 
        {
        	// Saves the file as it stands; setValueAt already copied the new value into it through
        	// storeVariables before firing the event.
        	this.varFile.store();
        }
        catch ( Exception ex )
        {
        	ex.printStackTrace();
        }
	}
}
