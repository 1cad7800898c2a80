/*
 * Builds a Swing label element from an XML node and its configuration attributes, and supplies the
 * text, colors and tooltip that a SubLabelView shows. The constructor reads font, alignment, popup
 * and border settings from conf. It then walks the node's child elements to fill the color and
 * text maps and to collect input names into inputs. At paint time the getters read current input
 * values through utils.getValue and map them to colors or text, falling back to defaults.
 * createView builds the view, makes this element its mouse listener and registers the view under
 * every name in inputs, so inputs must be complete before it is called.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.Utils;

import de.torlavia.coyonet.MenuAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as the mouse listener of its own view; events it does not handle because no popup exists
 * are passed on to parent.
 */
public class SubLabelElement implements DisplayElement, MouseListener {

	private final Utils utils;
	private final JLabel label;
	private String text;
	final Set<String> parentInputs;				// Set of parent input connectors
	/**
	 * Input names this element reads; registerComponent registers the view under each of them. It
	 * can hold the empty string when a color element has no input attribute, since DOM
	 * getAttribute returns "" for a missing attribute.
	 */
	final Set<String> inputs = new HashSet<String>();
	Map<String, String> parentConf;				// Parent port element configuration
	Map<String,String> conf = new HashMap<String, String>();
	private final Map<String, Color> backgroundColors = new HashMap<String, Color>();
	private final Map<String,Color> foregroundColors = new HashMap<String, Color>();
	/**
	 * Maps an input value to a text pattern, which parseText expands when shown; used only when
	 * hasTextMap is true.
	 */
	private final Map<String,String> textMap = new HashMap<String,String>();
	private Color backgroundDefaultColor = null;
	private String backgroundStateVariable = "";
	private Color foregroundDefaultColor = null;
	private String foregroundStateVariable = "";
	private String textDefaultText = "";
	private String textInputVariable = "";
	private JPopupMenu popup = null;
	private Action sysMapShowAction = null;	
	private String tooltipConf;
	private String tooltipInput;
	private final MouseListener parent;

	/**
	 * Selects the text mode in getText: false expands the element's own text content, true looks
	 * up the current input value in textMap.
	 */
	private boolean hasTextMap = false;

	SubLabelElement(int x, int y, int width, int height , 
			Map<String,String> parentConf, Set<String> 	parentInputs,
			Node node, 
			Utils utils, MouseListener parent )
	{
		this.utils = utils;
		this.parentInputs = parentInputs;
		this.parentConf = parentConf;
		this.parent =parent;

		// conf has to be filled first, because the tooltip, font, alignment, popup and border
		// steps below all read it.
		BaseElement.parseConfAttributes(node, conf, null);
		tooltipConf = conf.get("tooltip");
		tooltipInput = conf.get("input.tooltip");
		// A tooltip input is added to inputs so that the view is registered for that value as
		// well.
		if(tooltipInput != null && !tooltipInput.isEmpty())
		{
			inputs.add(tooltipInput);
		}

		label = new JLabel("?");
		// Non-positive sizes fall back to 8 high and 10 wide, so a label with no size given still
		// has an area.
		if(height <= 0)height=8;
		if(width <= 0)width=10;
		Dimension size = new Dimension(width, height);
		label.setBounds(x, y, (int)size.getWidth(), (int)size.getHeight());

		//Set the label's font from the configuration if present
		String fontname = label.getFont().getFontName();
		int fontstyle = label.getFont().getStyle();
		int fontsize = label.getFont().getSize();		
		// Each font property has its own try block, so a bad value such as font.size="abc" leaves
		// only the size at the label's default while the name and style still apply.
		try
		{
			if(conf.containsKey("font.name"))
			{
				String fn = conf.get("font.name");
				if (fn == null) fn="";
				if(!fn.isEmpty())
				{
					fontname = fn;
				}
			}
		}
		catch (Exception e){}
		try
		{
			if(conf.containsKey("font.style"))
			{
				String fs = conf.get("font.style");
				if (fs == null) fs="";
				if(!fs.isEmpty())
				{
					fs = fs.toLowerCase();
					// Case is ignored, so "Bold" gives BOLD, but an unknown non-empty style resets
					// to PLAIN instead of keeping the label's style.
					fontstyle = Font.PLAIN;
					if(fs.equals("plain"))fontstyle = Font.PLAIN;
					else if (fs.equals("bold"))fontstyle = Font.BOLD;
					else if (fs.equals("italic"))fontstyle = Font.ITALIC;
					else if (fs.equals("bold+italic"))fontstyle = Font.BOLD + Font.ITALIC;
				}
			}			
		} catch(Exception e)
		{

		}

		try
		{
			if(conf.containsKey("font.size"))
			{
				String fs = conf.get("font.size");
				if (fs == null) fs="";
				if(!fs.isEmpty())
				{
					fontsize = Integer.parseInt(fs);
				}
			}			
		} catch(Exception e)
		{

		}								
		try
		{
			Font font = new Font(fontname, fontstyle, fontsize);
			label.setFont(font);			
		} catch (Exception e) {}
		
	
		// Alignment values are case sensitive: "center" matches nothing and leaves the JLabel
		// default.
		if(conf.containsKey("alignment.horizontal"))
		{
			String ah = conf.get("alignment.horizontal");
			if( ah.equals("Center"))	label.setHorizontalAlignment(JLabel.CENTER );
			else if (ah.equals("Left"))	label.setHorizontalAlignment(JLabel.LEFT );
			else if (ah.equals("Right"))	label.setHorizontalAlignment(JLabel.RIGHT );
			else if (ah.equals("Leading"))	label.setHorizontalAlignment(JLabel.LEADING );
			else if (ah.equals("Trailing"))	label.setHorizontalAlignment(JLabel.TRAILING );
		}
		if(conf.containsKey("alignment.vertical"))
		{
			String av = conf.get("alignment.vertical");
			if( av.equals("Center"))	label.setVerticalAlignment(JLabel.CENTER );
			else if (av.equals("Top"))	label.setVerticalAlignment(JLabel.TOP );
			else if (av.equals("Bottom"))	label.setVerticalAlignment(JLabel.BOTTOM);	
		}		
		// Building the popup here puts the map-show entry directly after the title, ahead of any
		// menu children added in the loop below.
		if(conf.containsKey("sys.map.show"))
		{
			createPopupMenu(conf);		
		}



		//Read the color, text and menu child nodes with their state variables and mappings
		Node childNode = null;
		if (node != null)
			childNode = node.getFirstChild();
		// Only direct children are examined here, and text nodes and comments are skipped.
		for (; childNode != null; childNode = childNode.getNextSibling()) {
			if(childNode.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElement = (Element)childNode;
				String tag = childElement.getTagName();
				if(tag.equals("background-color"))
				{
					String attr = childElement.getAttribute("default");
					try{
						// Colors are hex RGB without a prefix, e.g. "FF0000" parses to 16711680,
						// which is red; an unparsable value leaves the default null.
						int iColor = Integer.parseInt(attr, 16);
						backgroundDefaultColor = new Color(iColor);
					}	catch (Exception e) {}	
					backgroundStateVariable =childElement.getAttribute("input");
					inputs.add(backgroundStateVariable);
					// getElementsByTagName finds map elements at any depth below this element; a
					// later map with the same input.value replaces an earlier one, and a map with
					// an empty input.value or a bad color is skipped.
					NodeList nl = childElement.getElementsByTagName("map");
					for (int i = 0 ; i<nl.getLength();i++)
					{
						Element m = (Element) nl.item(i);
						String inputValue = m.getAttribute("input.value");
						String inputColor = m.getAttribute("color");
						try {

							int iColor = Integer.parseInt(inputColor, 16);
							Color c = new Color(iColor);
							if(!inputValue.isEmpty())
							{
								backgroundColors.put(inputValue,c);
							}


						} catch(Exception e) {}
					}
				}
				else if(tag.equals("foreground-color"))
				{
					String attr = childElement.getAttribute("default");
					try{
						int iColor = Integer.parseInt(attr, 16);
						foregroundDefaultColor = new Color(iColor);
					}	catch (Exception e) {}	
					// Same handling as the background, but an unset foreground default makes
					// getForeground return black, not null.
					foregroundStateVariable =childElement.getAttribute("input");
					inputs.add(foregroundStateVariable);
					NodeList nl = childElement.getElementsByTagName("map");
					for (int i = 0 ; i<nl.getLength();i++)
					{
						Element m = (Element) nl.item(i);
						String inputValue = m.getAttribute("input.value");
						String inputColor = m.getAttribute("color");
						try {

							int iColor = Integer.parseInt(inputColor, 16);
							Color c = new Color(iColor);
							if(!inputValue.isEmpty())
							{
								foregroundColors.put(inputValue,c);
							}


						} catch(Exception e) {}
					}
				}
				else if(tag.equals("text"))
				{
					textDefaultText = childElement.getAttribute("default");
					textInputVariable =childElement.getAttribute("input");
					NodeList nl = childElement.getElementsByTagName("map");
					// Map mode needs a default, an input and at least one map element; if any is
					// missing, the element's full text content is used as a pattern, and parseText
					// adds its variable names to inputs.
					if(textDefaultText.isEmpty() || textInputVariable.isEmpty() || nl.getLength() == 0)
					{
						hasTextMap = false;
						text =childNode.getTextContent();
						parseText(utils, text, inputs, null);
					}
					else
					{
						hasTextMap = true;
						inputs.add(textInputVariable);
						for (int i = 0 ; i<nl.getLength();i++)
						{
							Element m = (Element) nl.item(i);
							String inputValue = m.getAttribute("input.value");
							String outputText = m.getAttribute("text");
							try {
								if(!inputValue.isEmpty())
								{
									textMap.put(inputValue,outputText);
								}

							} catch(Exception e) {}
						}						
					}
				}
				// add entries to the popup menu
				else if(tag.equals("menu-item") || tag.equals("menu"))
				{
					// createPopupMenu builds the menu only once, so all menu children add to the
					// same popup in document order.
					createPopupMenu(conf);
					MenuAction.addMenuItem(utils, parentInputs, childNode, popup);
				}
				else if(tag.equals("menu-separator"))
				{
					createPopupMenu(conf);
					popup.addSeparator();
				}
			}
		}

		// The border is read from the same conf that was filled from the node's attributes.
		label.setBorder(BaseElement.parseBorder(this.conf));

	}

	/**
	 * Builds the popup once, with a disabled "Label" title and a separator, plus a map-show item
	 * and separator when sys.map.show is non-empty; later calls leave it unchanged. mousePressed
	 * depends on this layout when it counts the menu's entries.
	 */
	private void createPopupMenu(Map<String, String> conf) {
		if(popup == null)
		{
			popup = new JPopupMenu();
			JMenuItem item = new JMenuItem("Label");
			item.setEnabled(false);
			popup.add(item);
			popup.addSeparator();
			try
			{
				if(conf.containsKey("sys.map.show"))
				{
					String confMapShow = conf.get("sys.map.show");
					if(!confMapShow.isEmpty())
					{

						Map<String,String> args = new HashMap<String, String>();
						args.put("id", confMapShow);
						// The action is kept in a field so mousePressed can run it without opening
						// the menu.
						sysMapShowAction = utils.createAction(confMapShow, "sys.map.show", args);
						item= new JMenuItem(sysMapShowAction);
						popup.add(item);
						popup.addSeparator();

					}
				}			
			}
			catch (Exception e) {}	
		}

	}

	/**
	 * Expands {$name} to utils.getValue(name, ""), e.g. "T={$t} C" with t=21 gives "T=21 C". A "{"
	 * not followed by "$" is kept: "a{b" gives "a{b". An unclosed "{$x" at the end is lost. When
	 * inputSet is given, each name is added to it.
	 */
	private static String parseText(Utils utils, String pattern, Set<String>  inputSet, JLabel label)
	{
		// These returns also protect charAt(0) in the loop below from an empty pattern.
		if(pattern == null)return "";
		if(pattern.isEmpty())return "";
		if(utils == null) return "";
		String retText = "";
		String varName ="";
		//search the pattern and get the values from the config 
		int i = 0;
		boolean search = true;
		// state 0 copies plain characters, state 1 follows a "{", and state 2 collects a variable
		// name up to the closing "}".
		int state = 0;

		while(search)
		{

			char c = pattern.charAt(i);


			switch (state)
			{
			case 0:	// No variable name detected yet
				if(c == '{')
				{	
					state++;
					varName ="";

				}
				else
				{
					retText = retText + c;
				}

				break;
			case 1: //a { was found, check next one
				if(c == '$')
				{	
					state++;

				}
				else
				{
					// The held "{" is written out together with the current character, so "{{$a}"
					// gives "{{$a}" unchanged, because the second "{" is not rechecked.
					retText = retText + '{' + c;
					state = 0;
				}
				break;													
			case 2: //parse the variable name until enclosing }
				if(c == '}')
				{
					state = 0;
					if(inputSet != null)
					{
						inputSet.add(varName);
					}
					// The name is added to inputSet before the lookup, and each occurrence is
					// looked up again, so the same name used twice is read twice.
					String value = utils.getValue(varName, "");
					retText = retText + value;
				}
				else
				{
					varName = varName + c;
				}
				break;				
			}				
			i++;
			if(i >= pattern.length())
			{
				search = false;
			}
		}	
		//support for multi lined text using \n for new line
		if(retText.contains("\\n"))
		{
			// The check above looks for the two characters backslash and n, not for a newline.
			// Each one becomes <P> and the text is wrapped in HTML so that JLabel breaks the
			// lines, e.g. a\nb on a left-aligned label gives <html><div
			// align="left">a<P>b</div></html>.
			retText = retText.replaceAll( "\\\\n", "<P>" );
			if (label == null)
			{
				retText = "<html>" + retText + "</html>";
			}
			else
			{
				// CENTER, LEADING and TRAILING all fall to the default branch and are centered.
				switch(label.getHorizontalAlignment())
				{
				case JLabel.LEFT:
					retText = "<html><div align=\"left\">" + retText + "</div></html>";
					break;
				case JLabel.RIGHT:
					retText = "<html><div align=\"right\">" + retText + "</div></html>";
					break;
				default:		
					retText = "<html><div align=\"center\">" + retText + "</div></html>";
					break;

				}

			}
		} 

		//This one is there for compatibility with other types of line breaks
		retText = retText.replaceAll( "[\\t]", "" );
		// Real newlines and tabs from the XML text content are removed here, so only the
		// backslash-n form above starts a new line.
		retText = retText.replaceAll( "[\\r]", "" );
		retText = retText.replaceAll( "[\\n]", "" );

		return retText;

	}


	/**
	 * The view calls this on every paint. An input value that has no textMap entry returns
	 * textDefaultText as it stands, without expanding variables, while a mapped text is expanded.
	 */
	public String getText()
	{
		if(!hasTextMap)
		{
			return parseText(utils, text, null, label);
		}
		else
		{
			String inputValue = utils.getValue(textInputVariable, "");
			if(!textMap.containsKey(inputValue))
			{
				if(textDefaultText != null)
				{
					return textDefaultText;
				}
				else
				{
					return "";
				}
			}
			String mapped = textMap.get(inputValue);
			return parseText(utils, mapped, null, label);
		}
	}

	/**
	 * A null result tells the view to paint transparent; it occurs when the value is unmapped and
	 * no valid default was parsed.
	 */
	public Color getBackground()
	{
		String stateValue = utils.getValue(backgroundStateVariable, "");
		if(!backgroundColors.containsKey(stateValue))
		{
			if(backgroundDefaultColor != null)
			{
				return backgroundDefaultColor;
			}
			else
			{
				return null;
			}
		}
		return backgroundColors.get(stateValue);
	}

	public Color getForeground()
	{
		String stateValue = utils.getValue(foregroundStateVariable, "");
		if(!foregroundColors.containsKey(stateValue))
		{
			if(foregroundDefaultColor != null)
			{
				return foregroundDefaultColor;
			}
			else
			{
				return Color.black;
			}
		}
		return foregroundColors.get(stateValue);
	}	

	public Border getBorder()
	{
		return label.getBorder();
	}

	public Rectangle getBounds()
	{
		return label.getBounds();
	}

	public Point getOrigin()
	{
		// Returns copies, so callers cannot move or resize the label through the returned objects.
		return new Point(label.getLocation());
	}

	public Dimension getSize()
	{
		return new Dimension(label.getSize());
	}

	public JComponent createView()
	{
		JComponent view = new SubLabelView(this);
		view.addMouseListener(this);
		registerComponent(view);
		return view;
	}

	public int getState()
	{
		return 0;
	}

	public void registerTreeNode(TreeNode node, DefaultTreeModel model)
	{
	}

	public Point getPortLocation(String id)
	{
		return null;
	}

	public void registerComponent(Component comp)
	{
		for(String input: inputs)
		{
			utils.registerComponent(input, comp);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		// Left-button presses either run the map-show action directly, open the popup, or, with no
		// popup, go to parent; other buttons are ignored here.
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			if(popup != null)
			{
				//only the title and the map action are in the menu: run the action directly
				if(popup.getSubElements().length == 2 && sysMapShowAction != null)
				{
					ActionEvent ae = new ActionEvent(this, 100, "sys.map.show");
					sysMapShowAction.actionPerformed(ae);
				}
				else
				{
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			else
			{
				if(parent != null)
				{
					parent.mousePressed(e);
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Popup triggers are checked on release because some platforms report the trigger there
		// rather than on press.
		if(e.isPopupTrigger())
		{
			if(popup != null)popup.show(e.getComponent(), e.getX(), e.getY());
			else
			{
				if(parent != null)
				{
					parent.mouseReleased(e);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public String getTooltip()
	{
		// An input tooltip takes precedence over the static one, and with neither the view gets
		// "".
		if(tooltipInput != null)
		{
			return  utils.getValue(tooltipInput, "");
		}
		else if (tooltipConf != null)
		{
			 return tooltipConf;
		}
		
		return "";
	}

	public Font getFont()
	{
		return label.getFont();
	}
	public int getVerticalAlignment()
	{
		return label.getVerticalAlignment();
	}

	public int getHorizontalAlignment()
	{
		return label.getHorizontalAlignment();
	}
}
