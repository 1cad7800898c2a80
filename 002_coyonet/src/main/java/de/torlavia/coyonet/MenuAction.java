/*
 * Builds Swing menus from DOM elements: a "menu-item" element becomes a CnMenuItem whose action is
 * chosen by its action attribute, and a "menu" element becomes a JMenu filled recursively from its
 * child elements. addMenuItem is the public entry that adds to a JPopupMenu, and addSubMenuItem
 * repeats the same dispatch for JMenu parents and recurses into nested menus. Three action names
 * get dedicated handling, and any other name is wrapped in an ElementPopupAction that receives the
 * element and the caller's input set.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuAction {

	public static final String SYSMAPSHOW = "sys.map.show";
	public static final String SENDMSG = "de.torlavia.coyonet.sendcmd";
	public static final String OPENMSGVIEWER = "de.torlavia.coyonet.openmsgviewer";
	
	/**
	 * Expects child to be an Element, since the cast fails otherwise; tags other than menu-item
	 * and menu are skipped, so a top-level menu-separator adds nothing here.
	 */
	public static void addMenuItem(Utils utils, Set<String> input, Node child, JPopupMenu popup) {
		Element e = (Element)child;
		String tag = e.getTagName();
		if(tag.equals("menu-item")) {
			try {
				String actionName = e.getAttribute("action");
				String itemState = e.getAttribute("state");
				// For the map-show action the arg.cmd value serves both as the item label and as
				// the id argument, e.g. arg.cmd="net1" gives a "net1" item with args {id=net1}.
				if(actionName.equals(SYSMAPSHOW)) {
					String confMapShow = e.getAttribute("arg.cmd");
					Map<String,String> args=new HashMap<String,String>();
					args.put("id",confMapShow);
					Action sysMapShowAct=utils.createAction(confMapShow, SYSMAPSHOW, args);
					CnMenuItem item=new CnMenuItem(sysMapShowAct, utils, itemState);
					popup.add(item);
				} else if(actionName.equals(SENDMSG)) {
					String label = e.getAttribute("label");
					String id = e.getAttribute("arg.id");
					String question = e.getAttribute("arg.question");
					// Without arg.question the item sends directly with args {id=arg.id}; with
					// one, a SendMessageDialog built from label, id and question becomes the
					// item's action instead.
					if(question.isEmpty()) {
						Map<String,String> args=new HashMap<String,String>();
						args.put("id",id);
						Action action = utils.createAction(label, SENDMSG, args);
						CnMenuItem item = new CnMenuItem(action, utils, itemState);
						popup.add(item);
					} else {
						SendMessageDialog msgDialogAction = new SendMessageDialog(utils, label, id, question);
						CnMenuItem item = new CnMenuItem(msgDialogAction, utils, itemState);
						popup.add(item);
					}
				} else if(actionName.equals(OPENMSGVIEWER)) {
					// createMsgViewerMenuItem returns null only for non-element nodes, which
					// cannot reach this point because child was already cast to Element.
					popup.add(createMsgViewerMenuItem(utils, e));
				}else {
					ElementPopupAction action = new ElementPopupAction(utils, e, input);
					String stateMib = e.getAttribute("state");
					if(!stateMib.isEmpty()) {
						CnMenuItem mainItem=new CnMenuItem(action, utils, itemState);
						popup.add(mainItem);
					} else {
						CnMenuItem mainItem=new CnMenuItem(action, utils, itemState);
						popup.add(mainItem);
					}
				}
			} catch(IllegalArgumentException e1) {	
				// in this case the menu item is not added
			}
		} else if(tag.equals("menu")) {
			String label = e.getAttribute("label");
			JMenu subMenu = new JMenu(label);
			// The submenu is attached before it is filled, so an empty menu element still yields
			// an empty submenu.
			popup.add(subMenu);
			// Walks direct children only, in document order; text and comment nodes fail the
			// node-type check, nested menu and menu-item elements recurse through addSubMenuItem,
			// and menu-separator adds a separator.
			for(Node ch = e.getFirstChild(); ch!=null; ch = ch.getNextSibling()) {
				if(ch.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element)ch;
					String subtag = el.getTagName();
					if(subtag.equals("menu-item") || subtag.equals("menu"))
						addSubMenuItem(utils, input, ch, subMenu);
					else if(subtag.equals("menu-separator"))
						subMenu.addSeparator();
				}
			}
		}
	}
	
	/**
	 * Same dispatch as addMenuItem but targets a JMenu; recursion depth equals the nesting depth
	 * of menu elements in the document.
	 */
	private static void addSubMenuItem(Utils utils, Set<String> input, Node child, JMenu parentMenu) {
		Element e = (Element)child;
		String tag = e.getTagName();
		if(tag.equals("menu-item")) {
			try {
				String actionName = e.getAttribute("action");
				String itemState = e.getAttribute("state");
				if(actionName.equals(SYSMAPSHOW)) {
					String confMapShow = e.getAttribute("arg.cmd");
					Map<String,String> args=new HashMap<String,String>();
					args.put("id", confMapShow);
					Action sysMapShowAct=utils.createAction(confMapShow, SYSMAPSHOW, args);
					CnMenuItem item=new CnMenuItem(sysMapShowAct, utils, itemState);
					parentMenu.add(item);
				} else if(actionName.equals(SENDMSG)) {
					String label = e.getAttribute("label");
					String id = e.getAttribute("arg.id");
					String question = e.getAttribute("arg.question");
					if(question.isEmpty()) {
						Map<String,String> args=new HashMap<String,String>();
						args.put("id",id);
						Action action = utils.createAction(label, SENDMSG, args);
						CnMenuItem item = new CnMenuItem(action, utils, itemState);
						parentMenu.add(item);
					} else {
						SendMessageDialog msgDialogAction = new SendMessageDialog(utils, label, id, question);
						CnMenuItem item = new CnMenuItem(msgDialogAction, utils, itemState);
						parentMenu.add(item);
					}
				} else if(actionName.equals(OPENMSGVIEWER)) {
					parentMenu.add(createMsgViewerMenuItem(utils, e));
				}else {
					ElementPopupAction action = new ElementPopupAction(utils, e, input);
					CnMenuItem mainItem=new CnMenuItem(action, utils, itemState);
					parentMenu.add(mainItem);
				}
			} catch(IllegalArgumentException e1) {	
				// in this case the menu item is not added
			}
		} else if(tag.equals("menu")) {
			String label = e.getAttribute("label");
			JMenu subMenu = new JMenu(label);
			parentMenu.add(subMenu);
			for(Node ch = e.getFirstChild(); ch!=null; ch = ch.getNextSibling()) {
				if(ch.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element)ch;
					String subtag = el.getTagName();
					if(subtag.equals("menu-item") || subtag.equals("menu"))
						addSubMenuItem(utils, input, ch, subMenu);
					else if(subtag.equals("menu-separator"))
						subMenu.addSeparator();
				}
			}
		}
	}
	
	/**
	 * Copies each non-empty arg.msg* attribute into the parameter map under its name without the
	 * "arg." prefix, e.g. arg.msgEngine="e1" becomes msgEngine=e1; getAttribute yields an empty
	 * string for an absent attribute, so unset keys are left out of the map.
	 */
	private static CnMenuItem createMsgViewerMenuItem(Utils utils, Node child) {
		Map<String,String> msgParameters=new HashMap<String,String>();
		if(child.getNodeType() != Node.ELEMENT_NODE)
			return null;
		Element element = (Element)child;
		String label = element.getAttribute("label");
		String msgValue=element.getAttribute("arg.msgPending");
		if(!msgValue.isEmpty())
			msgParameters.put("msgPending", msgValue);
		msgValue=element.getAttribute("arg.msgServerID");
		if(!msgValue.isEmpty())
			msgParameters.put("msgServerID", msgValue);
		msgValue=element.getAttribute("arg.msgEngineType");
		if(!msgValue.isEmpty())
			msgParameters.put("msgEngineType", msgValue);		
		msgValue=element.getAttribute("arg.msgEngine");
		if(!msgValue.isEmpty())
			msgParameters.put("msgEngine", msgValue);		
		msgValue=element.getAttribute("arg.msgBehaviour");
		if(!msgValue.isEmpty())
			msgParameters.put("msgBehaviour", msgValue);		
		msgValue=element.getAttribute("arg.msgSeverity");
		if(!msgValue.isEmpty())
			msgParameters.put("msgSeverity", msgValue);		
		Action action = utils.createAction(label, OPENMSGVIEWER, msgParameters);
		// Passes null as the state, while the other items pass the element's state attribute.
		return new CnMenuItem(action, utils, null);
	}
	
}
