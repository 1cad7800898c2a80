/*
 * Builds Swing popup menus from a menu description held as DOM elements. A menu element becomes a
 * JMenu whose element children are added recursively, and menu-separator children become
 * separators. A menu-item becomes a CnMenuItem whose action depends on its action attribute: a
 * map-show or send action created through utils, a SendMessageDialog when a question is given, a
 * message viewer action, a FormOpenAction, or an ElementPopupAction for anything else. addMenuItem
 * fills a JPopupMenu, and addSubMenuItem applies the same rules inside nested JMenus. The input
 * set is handed to FormOpenAction and ElementPopupAction, which record placeholder names in it.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;
import com.belrevia.tools.DOM;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuAction {

    /**
     * Values matched against the action attribute; SYSMAPSHOW, SENDMSG and OPENMSGVIEWER are also
     * passed to utils.createAction as the action type.
     */
    public static final String SYSMAPSHOW = "sys.map.show";
    public static final String SENDMSG = "de.torlavia.coyonet.sendcmd";
    public static final String OPENMSGVIEWER = "de.torlavia.coyonet.openmsgviewer";
    public static final String OPENFORM = "de.torlavia.coyonet.openform";

    
    /**
     * node must be an Element or the cast throws ClassCastException; tags other than menu-item and
     * menu add nothing.
     */
    public static void addMenuItem(final Utils utils, final Set<String> input, final Node node, final JPopupMenu popup) {
        Element e = (Element) node;
        final String tag = e.getTagName();
        if (tag.equals("menu-item")) {
            // An IllegalArgumentException while building one item skips only that item, and the
            // rest of the menu is still built.
            try {
                // getAttribute returns an empty string for a missing attribute, so an item without
                // an action falls through to ElementPopupAction.
                final String actionName = e.getAttribute("action");
                final String itemState = e.getAttribute("state");
                if (actionName.equals(SYSMAPSHOW))
                {
                    // arg.cmd serves both as the action's label and as its id argument.
                    final String confMapShow = e.getAttribute("arg.cmd");
                    final Map<String, String> args = new HashMap<String, String>();
                    args.put("id", confMapShow);
                    final Action sysMapShowAct = utils.createAction(confMapShow, SYSMAPSHOW, args);
                    final CnMenuItem item = new CnMenuItem(sysMapShowAct, utils, itemState);
                    popup.add(item);                    
                }
                else if (actionName.equals(SENDMSG))
                {
                    final String label = e.getAttribute("label");
                    final String id = e.getAttribute("arg.id");
                    final String question = e.getAttribute("arg.question");
                    
                    // With no arg.question the send action comes straight from utils; otherwise
                    // SendMessageDialog gets the question along with the label and id.
                    if(question.isEmpty())
                    {
                        final Map<String, String> args = new HashMap<String, String>();
                        args.put("id", id);
                        final Action action = utils.createAction(label, SENDMSG, args);
                        final CnMenuItem item = new CnMenuItem(action, utils, itemState);
                        popup.add(item);
                    }
                    else
                    {
                        final SendMessageDialog msgDialogAction = new SendMessageDialog(utils, label, id, question);
                        final CnMenuItem item = new CnMenuItem(msgDialogAction, utils, itemState);
                        popup.add(item);                        
                    }
                }
                else if (actionName.equals(OPENMSGVIEWER))
                {
                  popup.add(createMsgViewerMenuItem(utils, e));
                }
                else if (actionName.equals(OPENFORM)) {
                	// FormOpenAction reads its arg.form-dir, arg.form-xml and other arg.* keys
                	// from this element's attributes.
                	popup.add(createForm(utils, e, input));
                } 
                else
                {
                    // Any other action name, including an empty one, becomes an ElementPopupAction
                    // that reads the element's own attributes.
                    final ElementPopupAction action = new ElementPopupAction(utils, e, input);
                    final String stateMib = e.getAttribute("state");
                    if (!stateMib.isEmpty()) {
                        final CnMenuItem mainItem = new CnMenuItem(action, utils, itemState);
                        popup.add(mainItem);
                    } else {
                        final CnMenuItem mainItem = new CnMenuItem(action, utils, itemState);
                        popup.add(mainItem);
                    }
                }
            } catch (final IllegalArgumentException e1) {
            }
        } else if (tag.equals("menu")) {
            // The submenu is added before its children, so an empty menu element still shows as an
            // empty JMenu.
            final String label = e.getAttribute("label");
            final JMenu subMenu = new JMenu(label);
            popup.add(subMenu);

            // Only element children count, so text and comment nodes between them are skipped; e
            // is reused for each child after label has been read.
            for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    e = (Element) child;
                    final String subtag = e.getTagName();
                    if (subtag.equals("menu-item") || subtag.equals("menu")) {
                        addSubMenuItem(utils, input, child, subMenu);
                    } else if (subtag.equals("menu-separator")) {
                        subMenu.addSeparator();
                    }
                }
            }
        }

    }

    /**
     * Repeats the addMenuItem rules for items inside a JMenu and calls itself for nested menus,
     * adding one level of recursion per nested menu element.
     */
    private static void addSubMenuItem(final Utils utils, final Set<String> input, final Node node, final JMenu parentMenu) {
        Element e = (Element) node;
        final String tag = e.getTagName();
        if (tag.equals("menu-item")) {
            try {
                final String actionName = e.getAttribute("action");
                final String itemState = e.getAttribute("state");
                if (actionName.equals(SYSMAPSHOW))
                {
                    final String confMapShow = e.getAttribute("arg.cmd");
                    final Map<String, String> args = new HashMap<String, String>();
                    args.put("id", confMapShow);
                    final Action sysMapShowAct = utils.createAction(confMapShow, SYSMAPSHOW, args);
                    final CnMenuItem item = new CnMenuItem(sysMapShowAct, utils, itemState);
                    parentMenu.add(item);
                }
                else if (actionName.equals(SENDMSG))
                {
                    final String label = e.getAttribute("label");
                    final String id = e.getAttribute("arg.id");
                    final String question = e.getAttribute("arg.question");
                    
                    if(question.isEmpty())
                    {
                        final Map<String, String> args = new HashMap<String, String>();
                        args.put("id", id);
                        final Action action = utils.createAction(label, SENDMSG, args);
                        final CnMenuItem item = new CnMenuItem(action, utils, itemState);
                        parentMenu.add(item);
                    }
                    else
                    {
                        final SendMessageDialog msgDialogAction = new SendMessageDialog(utils, label, id, question);
                        final CnMenuItem item = new CnMenuItem(msgDialogAction, utils, itemState);
                        parentMenu.add(item);                        
                    }
                }
                else if (actionName.equals(OPENMSGVIEWER))
                {
                  parentMenu.add(createMsgViewerMenuItem(utils, e));
                }
                else if (actionName.equals(OPENFORM)) {
                	parentMenu.add(createForm(utils, e, input));
                } 
                else
                {
                    // Fallback for any other action name, built from the element's own attributes.
                    final ElementPopupAction action = new ElementPopupAction(utils, e, input);
                    final CnMenuItem mainItem = new CnMenuItem(action, utils, itemState);
                    parentMenu.add(mainItem);
                }
            } catch (final IllegalArgumentException e1) {
            }
        } else if (tag.equals("menu")) {
            final String label = e.getAttribute("label");
            final JMenu subMenu = new JMenu(label);
            parentMenu.add(subMenu);

            for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    e = (Element) child;
                    final String subtag = e.getTagName();
                    if (subtag.equals("menu-item") || subtag.equals("menu")) {
                        addSubMenuItem(utils, input, child, subMenu);
                    } else if (subtag.equals("menu-separator")) {
                        subMenu.addSeparator();
                    }
                }
            }
        }
    }
    
    /**
     * Copies only the non-empty arg.msg* attributes and drops the "arg." prefix. For example,
     * arg.msgSeverity="2" becomes msgSeverity=2, and absent attributes are left out instead of
     * being passed as empty strings.
     */
    private static CnMenuItem createMsgViewerMenuItem(final Utils utils, final Node node)
    {
        final Map<String, String> msgParameters = new HashMap<String,String>();
        // Returns null for a node that is not an element; both callers pass elements.
        if(node.getNodeType() != Node.ELEMENT_NODE)
        {
            return null;
        }
        final Element element = (Element) node;
        final String label = element.getAttribute("label");
        String msgValue = element.getAttribute("arg.msgPending");
        if(!msgValue.isEmpty()){msgParameters.put("msgPending", msgValue);}
        msgValue = element.getAttribute("arg.msgServerID");
        if(!msgValue.isEmpty()){msgParameters.put("msgServerID", msgValue);}        
        msgValue = element.getAttribute("arg.msgEngineType");
        if(!msgValue.isEmpty()){msgParameters.put("msgEngineType", msgValue);}
        msgValue = element.getAttribute("arg.msgEngine");
        if(!msgValue.isEmpty()){msgParameters.put("msgEngine", msgValue);}            
        msgValue = element.getAttribute("arg.msgBehaviour");
        if(!msgValue.isEmpty()){msgParameters.put("msgBehaviour", msgValue);}
        msgValue = element.getAttribute("arg.msgSeverity");
        if(!msgValue.isEmpty()){msgParameters.put("msgSeverity", msgValue);}        
        msgValue = element.getAttribute("arg.msgText");
        if(!msgValue.isEmpty()){msgParameters.put("msgText", msgValue);}
        msgValue = element.getAttribute("arg.msgSubject");
        if(!msgValue.isEmpty()){msgParameters.put("msgSubject", msgValue);}

        final Action action = utils.createAction(label, OPENMSGVIEWER, msgParameters);
        // The item gets a null state instead of the element's state attribute.
        return new CnMenuItem(action, utils, null);
    }
    
    /**
     * FormOpenAction later looks up arg.form-dir, arg.form-xml, arg.form-xsl, arg.engineID and
     * related keys in the map built here.
     */
    private static CnMenuItem createForm(final Utils utils, final Node node, final Set<String> input)
    {
        if(node.getNodeType() != Node.ELEMENT_NODE)
        {
            return null;
        }
        final Element root = (Element) node;
        final String label = DOM.getAttribute(root, "label", "Properties");        
        final Map<String, String> msgParameters = DOM.getAttributeMap(root);
        final Action action = new FormOpenAction(label, msgParameters, input, utils);
        return new CnMenuItem(action, utils, null);
    }

}
