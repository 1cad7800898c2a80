/*
 * Builds a map display element from a configuration map and a chain of sibling DOM nodes, then
 * assembles its Swing view. The constructor reads labels, tooltip, size, style, border and
 * background from conf, then passes the node and each following sibling to parseNode, which
 * collects scroll panels, labels, images, ports, popup menu entries and expanded macros.
 * createView adds these to a BaseView and registers it for value updates, so it relies on parsing
 * being complete. Port lookup methods answer by id or number for routes and other sub-elements,
 * and the mouse handlers open the popup or run the map-show action.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.Utils;
import com.belrevia.tools.DOM;

import de.torlavia.coyonet.MenuAction;
import de.torlavia.coyonet.plugin.SubPortElement.PortType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class BaseElement implements DisplayElement, MouseListener {

    /**
     * Configuration key whose value is the target passed to utils.createAction; its presence alone
     * makes the constructor build the popup.
     */
    public static final String SYSMAPSHOW = "sys.map.show";
    private final Utils utils;
    private Dimension size;
    /**
     * Names of the input variables this element uses; registerComponent subscribes the optional
     * com.mode, work.mode and com.state values only when they are listed here.
     */
    Set<String> inputs;

    /**
     * Drawing styles selectable through the "style" configuration key; parseElementStyle maps
     * unknown or missing values to None.
     */
    public enum ElementStyle {

        StateBorderRectangle,
        StateBorderRectangleRounded,
        StateBorderEllipse,
        StateAreaRectangle,
        None
    }
    /**
     * Set only by createPopupMenu when sys.map.show has a non-empty value; mousePressed may run it
     * directly instead of showing the popup.
     */
    private Action sysMapShowAction = null;
    private Color backgroundColor = null;
    private Border border;
    private List<SubLabelElement> labels = new ArrayList<>();
    private List<SubImageElement> icons = new ArrayList<>();
    private List<SubPortElement> ports = new ArrayList<>();
    /**
     * Ports of the port, portleft, portright, porttop and portbottom types keyed by their id
     * attribute; ports without an id are only in the ports list, and a repeated id keeps the last
     * port in the map while both stay in the list.
     */
    private Map<String, SubPortElement> portmap = new HashMap<>();
    private List<SubRouteElement> routes = new ArrayList<>();
    /**
     * Routes keyed by the id of the destination port that declared them.
     */
    private Map<String, SubRouteElement> routemap = new HashMap<>();
    /**
     * Source ports keyed by id, by static number attribute, and by the name of an input variable
     * whose current value holds the number.
     */
    private Map<String, SubPortElement> sourceidmap = new HashMap<>();
    private Map<String, SubPortElement> sourcenumbermap = new HashMap<>();
    private Map<String, SubPortElement> inputSourceNumberMap = new HashMap<>();
    private List<SubPortElement> destinations = new ArrayList<>();
    private Map<String, SubPortElement> destinationmap = new HashMap<>();
    private List<SubPortElement> sources = new ArrayList<>();
    /**
     * Parallel to sources: entry i is the state of source port i, collected during parsing and
     * handed to every route view.
     */
    private List<String> sourceStates = new ArrayList<>();
    /**
     * Scroll panes built from scrollpanel elements, added to the view before the other
     * sub-elements.
     */
    private List<JScrollPane> scrollPanes = new ArrayList<>();
    private String tooltip;
    private final String label;
    private final String label2;
    private final String label3;
    private final String labelHeight;
    private final String label2Height;
    private final String label3Height;

    /**
     * Created lazily by createPopupMenu; stays null when no sys.map.show key and no menu element
     * exists, which disables both mouse handlers.
     */
    private JPopupMenu popup = null;

    private final ElementStyle elementStyle;

    BaseElement(int width, int height, Map<String, String> conf, Set<String> input, Node node, Utils utils) {
        this.utils = utils;
        // Copies the given input names so later changes to the caller's set do not reach this
        // element.
        this.inputs = new HashSet<>();
        for (String n : input) {
            this.inputs.add(n);
        }
        // The element's grandparent is used as the map node that holds macro definitions; when it
        // cannot be reached the exception is swallowed and mapNode stays null, which disables
        // macro expansion.
        Node mapNode = null;
        try {
            mapNode = node.getParentNode().getParentNode();// root element -> map
        } catch (Exception e) {
        }

        this.label = conf.get("label");
        this.label2 = conf.get("label2");
        this.label3 = conf.get("label3");
        this.labelHeight = conf.get("label.height");
        this.label2Height = conf.get("label2.height");
        this.label3Height = conf.get("label3.height");
        this.tooltip = conf.get("tooltip");
        // Width and height below 20 are raised to 20, so a 10 by 50 request becomes 20 by 50; the
        // raw width and height still go to parseNode and the ports.
        this.size = this.setSize(width, height);
        this.elementStyle = parseElementStyle(conf);
        this.border = parseBorder(conf);
        this.backgroundColor = parseSimpleBackgroundColor(conf);

        // Building the popup here, before the menu elements are parsed, puts the header and the
        // map-show item at the top of the menu.
        if (conf.containsKey(BaseElement.SYSMAPSHOW)) {
            createPopupMenu(conf);
        }
        // Parses the given node and each of its later siblings, so a whole child list of the
        // element description is handled in document order.
        for (; node != null; node = node.getNextSibling()) {
            parseNode(conf, width, height, node, mapNode);
        }

    }

    /**
     * Handles one DOM node; non-element nodes are ignored. The scrollpanel check is separate from
     * the if-else chain, but since the tag can match only one name at most one branch runs.
     */
    private void parseNode(Map<String, String> conf, int width, int height, Node node, Node mapNode) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element el = (Element) node;
            String tag = el.getTagName();
            if (tag.equals("scrollpanel")) {
                JPanel sliderPanel = new JPanel(null);
                sliderPanel.setBackground(new Color(192, 192, 192));
                sliderPanel.setBorder(BorderFactory.createEmptyBorder());
                int viewPortWidth = 0;
                int viewPortHeight = 0;
                int scrollX = DOM.getInteger(el, "x", 0);
                int scrollY = DOM.getInteger(el, "y", 0);
                int scrollWidth = DOM.getInteger(el, "width", 0);
                int scrollHeight = DOM.getInteger(el, "height", 0);
                JScrollPane slider = new JScrollPane(sliderPanel);
                slider.setBorder(BorderFactory.createEmptyBorder());
                slider.setBounds(scrollX, scrollY, scrollWidth, scrollHeight);

                // Collects label elements at any depth under the scroll panel; they are added to
                // the inner panel only and never enter the labels list.
                NodeList nl = el.getElementsByTagName("label");
                int panelHeight = 0;
                int panelWidth = 0;
                for (int i = 0; i < nl.getLength(); i++) {
                    Node n = nl.item(i);
                    Element elN = (Element) n;
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        int imageWidth = DOM.getInteger(elN, "width", 0);
                        int imageHeight = DOM.getInteger(elN, "height", 0);
                        int x = DOM.getInteger(elN, "x", 0);
                        int y = DOM.getInteger(elN, "y", 0);
                        // The panel must cover the far edge of every label: labels at x 10 width
                        // 100 and x 0 width 50 give a preferred width of max(110, 50) = 110, and y
                        // 5 height 20 plus y 30 height 20 give max(25, 50) = 50.
                        panelHeight = y + imageHeight;
                        panelWidth = x + imageWidth;
                        viewPortHeight = Math.max(viewPortHeight, panelHeight);
                        viewPortWidth = Math.max(viewPortWidth, panelWidth);
                        SubLabelElement label = new SubLabelElement(x, y, imageWidth, imageHeight, conf, this.inputs, n, utils, this);
                        sliderPanel.add(label.createView());
                    }
                }
                sliderPanel.repaint();
                slider.repaint();
                sliderPanel.setPreferredSize(new Dimension(viewPortWidth, viewPortHeight));
                // Each bar is shown by default; an attribute value of false sets its policy to
                // NEVER, otherwise it is always shown.
                boolean vBarVisible = DOM.getBoolean(el, "verticalSlider", true);
                boolean hBarVisible = DOM.getBoolean(el, "horizontalSlider", true);
                slider.getHorizontalScrollBar().setVisible(hBarVisible);
                slider.getVerticalScrollBar().setVisible(vBarVisible);
                slider.setVerticalScrollBarPolicy(vBarVisible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                slider.setHorizontalScrollBarPolicy(hBarVisible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                this.scrollPanes.add(slider);
            }
            // Each menu entry ensures the popup exists first, so a map without sys.map.show still
            // gets a header item and a separator before the first entry.
            if (tag.equals("menu-item") || tag.equals("menu")) {
                this.createPopupMenu(conf);
                MenuAction.addMenuItem(this.utils, this.inputs, node, popup);
            } else if (tag.equals("menu-separator")) {
                this.createPopupMenu(conf);
                popup.addSeparator();
            } else if (tag.equals("image")) {
                int imageWidth = DOM.getInteger(el, "width", 0);
                int imageHeight = DOM.getInteger(el, "height", 0);
                int x = DOM.getInteger(el, "x", 0);
                int y = DOM.getInteger(el, "y", 0);
                SubImageElement icon = new SubImageElement(x, y, imageWidth, imageHeight, conf, this.inputs, node, utils, this, mapNode);
                icons.add(icon);
            } else if (tag.equals("label")) {
                int imageWidth = DOM.getInteger(el, "width", 0);
                int imageHeight = DOM.getInteger(el, "height", 0);
                int x = DOM.getInteger(el, "x", 0);
                int y = DOM.getInteger(el, "y", 0);
                SubLabelElement label = new SubLabelElement(x, y, imageWidth, imageHeight, conf, inputs, node, utils, this);
                labels.add(label);
            } else if (tag.equals("port")) {
                this.parsePort(node, width, height);
            } else if (tag.equals("macro") && mapNode != null) {
                String id = el.getAttribute("id");
                Node sn = mapNode.getFirstChild();
                boolean search = true;
                for (; sn != null && search; sn = sn.getNextSibling()) {
                    if (sn.getNodeType() == Node.ELEMENT_NODE) {
                        Element sel = (Element) sn;
                        String stag = sel.getTagName();
                        String sid = sel.getAttribute("id");
                        if (stag.equals("macro") && sid.equals(id)) {
                            search = false;
                            for (Node cn = sn.getFirstChild(); cn != null; cn = cn.getNextSibling()) {
                                // The macro body is parsed with a null map node, so macro
                                // references inside a macro are not expanded, and images inside it
                                // receive no map node.
                                parseNode(conf, width, height, cn, null);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Swing paints earlier-added children above later ones, so the standard labels lie on top and
     * the images at the bottom of the stack.
     */
    @Override
    public JComponent createView() {
        JComponent view = new BaseView(this.utils, this);
        view.addMouseListener(this);
        // Subscribes the view to state and tooltip and to the optional inputs so it is refreshed
        // when those values change.
        registerComponent(view);

        // Each standard label is added only for a non-null, non-empty text; the index 1 to 3 and
        // the optional height string go to SubStdLabelView.
        if (this.label != null && !this.label.isEmpty()) {
            view.add(new SubStdLabelView(this.size, this.label, 1, this.labelHeight));
        }
        if (label2 != null && !label2.isEmpty()) {
            view.add(new SubStdLabelView(this.size, label2, 2, this.label2Height));
        }
        if (label3 != null && !label3.isEmpty()) {
            view.add(new SubStdLabelView(this.size, label3, 3, this.label3Height));
        }
        for (JScrollPane slider : this.scrollPanes) {
            view.add(slider);
        }
        for (SubLabelElement label : labels) {
            view.add(label.createView());
        }
        for (SubPortElement port : ports) {
            view.add(port.createView());
            view.add(port.createLabelView());
        }
        for (SubPortElement port : sources) {
            view.add(port.createView());
            view.add(port.createLabelView());
        }
        for (SubPortElement port : destinations) {
            view.add(port.createView());
            view.add(port.createLabelView());
        }
        for (SubRouteElement route : routes) {
            // Every route gets the same source state list, which lines up with the sources list by
            // index.
            view.add(route.createView(sourceStates));
        }
        for (SubImageElement icon : icons) {
            view.add(icon.createView());
        }
        return view;
    }

    /**
     * Matching ignores case, so "StateBorderEllipse" and "stateborderellipse" both select
     * StateBorderEllipse; missing or unrecognised values give None.
     */
    public static ElementStyle parseElementStyle(Map<String, String> conf) {
        String style = conf.get("style");
        if (style == null) {
            return ElementStyle.None;
        }
        style = style.toLowerCase();
        if (style.equals("none")) {
            return ElementStyle.None;
        }
        if (style.equals("stateborderrectangle")) {
            return ElementStyle.StateBorderRectangle;
        }
        if (style.equals("stateborderrectanglerounded")) {
            return ElementStyle.StateBorderRectangleRounded;
        }
        if (style.equals("stateborderellipse")) {
            return ElementStyle.StateBorderEllipse;
        }
        if (style.equals("statearearectangle")) {
            return ElementStyle.StateAreaRectangle;
        }
        return ElementStyle.None;
    }

    public ElementStyle getStyle() {
        return elementStyle;
    }

    /**
     * Reads background.color as hexadecimal RGB, so "FF0000" gives red; an unparsable value or a
     * missing key gives null.
     */
    public static Color parseSimpleBackgroundColor(Map<String, String> conf) {
        String bc = conf.get("background.color");
        if (bc != null) {
            try {
                return new Color(Integer.parseInt(bc, 16));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the menu only once; later calls return at once. The first item is a disabled header
     * showing the element's label, or "Menu" when the label is empty.
     */
    private void createPopupMenu(Map<String, String> conf) {
        if (popup == null) {
            popup = new JPopupMenu();
            String h = this.label;
            if (this.label == null || this.label.isEmpty()) {
                h = "Menu";
            }
            JMenuItem item = new JMenuItem(h);
            item.setEnabled(false);
            popup.add(item);
            popup.addSeparator();
            // Any exception while creating the map-show action is swallowed, leaving a popup with
            // only the header and separator.
            try {
                if (conf.containsKey(BaseElement.SYSMAPSHOW)) {
                    String confMapShow = conf.get(BaseElement.SYSMAPSHOW);
                    if (!confMapShow.isEmpty()) {
                        Map<String, String> args = new HashMap<>();
                        args.put("id", confMapShow);
                        this.sysMapShowAction = this.utils.createAction(confMapShow, SYSMAPSHOW, args);
                        item = new JMenuItem(this.sysMapShowAction);
                        popup.add(item);
                        popup.addSeparator();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Style names match case-sensitively; an unknown style or no border.style key gives an empty
     * border, and null comes back only when an exception escapes.
     */
    public static Border parseBorder(Map<String, String> conf) {
        try {
            if (conf.containsKey("border.style")) {
                String bs = conf.get("border.style");
                if (bs.equals("LineBorder")) {
                    // A line border defaults to black and thickness 1; an unparsable colour keeps
                    // black, and a thickness of 0, below 0 or unparsable becomes 1.
                    Color color = Color.black;
                    if (conf.containsKey("border.color")) {
                        try {
                            int iColor = Integer.parseInt(conf.get("border.color"), 16);
                            color = new Color(iColor);
                        } catch (Exception e) {
                        }
                    }
                    int bt = 1;
                    if (conf.containsKey("border.thickness")) {
                        try {
                            bt = Integer.parseInt(conf.get("border.thickness"));
                            if (bt <= 0) {
                                bt = 1;
                            }
                        } catch (Exception e) {
                        }
                    }
                    return BorderFactory.createLineBorder(color, bt);
                }
                if (bs.equals("RaisedEtchedBorder")) {
                    return BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
                }
                if (bs.equals("LoweredEtchedBorder")) {
                    return BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
                }
                if (bs.equals("LoweredBevelBorder")) {
                    return BorderFactory.createLoweredBevelBorder();
                }
                if (bs.equals("RaisedBevelBorder")) {
                    return BorderFactory.createRaisedBevelBorder();
                }

                return BorderFactory.createEmptyBorder();
            } else {
                return BorderFactory.createEmptyBorder();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorts a port element by its type attribute into general ports, destinations or sources and
     * indexes it; other type values are ignored. A SubPortElement constructor that throws
     * IllegalArgumentException makes the port be skipped silently.
     */
    private void parsePort(Node node, int width, int height) {
        Element e = (Element) node;
        String portTypeAtt = e.getAttribute("type");
        boolean unvisible = false;
        // The port is hidden when unvisible is "1" or "true" in any case.
        if (e.getAttribute("unvisible").equals("1") || e.getAttribute("unvisible").toLowerCase().equals("true")) {
            unvisible = true;
        }
        if (portTypeAtt.equals("port")
                || portTypeAtt.equals("portleft")
                || portTypeAtt.equals("portright")
                || portTypeAtt.equals("porttop")
                || portTypeAtt.equals("portbottom")) {
            try {
                // Plain "port" keeps the GENERAL type; the side suffixes choose LEFT, RIGHT, TOP
                // or BOTTOM.
                PortType portType = PortType.GENERAL;
                if (portTypeAtt.equals("portleft")) {
                    portType = PortType.LEFT;
                } else if (portTypeAtt.equals("portright")) {
                    portType = PortType.RIGHT;
                } else if (portTypeAtt.equals("porttop")) {
                    portType = PortType.TOP;
                } else if (portTypeAtt.equals("portbottom")) {
                    portType = PortType.BOTTOM;
                }
                Node subNode = node.getFirstChild();
                SubPortElement port = new SubPortElement(utils, e, inputs, portType, width, height, unvisible, subNode, this);
                ports.add(port);
                String id = e.getAttribute("id");
                if (id.length() > 0) {
                    this.portmap.put(id, port);
                }
            } catch (IllegalArgumentException ex) {
            }
        } else if (portTypeAtt.equals("destination")) {
            try {
                Node subNode = node.getFirstChild();
                SubPortElement destinationport = new SubPortElement(utils, e, inputs, PortType.DESTINATION, width, height, unvisible, subNode, this);
                destinations.add(destinationport);
                String destinationID = e.getAttribute("id");
                // A destination without an id is drawn but cannot be looked up, and only a
                // destination with both an id and a source attribute gets a route.
                if (destinationID.length() > 0) {
                    this.destinationmap.put(destinationID, destinationport);
                    String sourceNumber = e.getAttribute("source");
                    if (sourceNumber.length() > 0) {
                        SubRouteElement route = new SubRouteElement(utils, this, sourceNumber, destinationID);
                        routes.add(route);
                        routemap.put(destinationID, route);
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        } else if (portTypeAtt.equals("source")) {
            try {
                Node subNode = node.getFirstChild();
                SubPortElement sourceport = new SubPortElement(utils, e, inputs, PortType.SOURCE, width, height, unvisible, subNode, this);
                sources.add(sourceport);
                // Added right after the port so sourceStates stays index-aligned with sources.
                sourceStates.add(sourceport.getPortState());
                String id = e.getAttribute("id");
                if (id.length() > 0) {
                    this.sourceidmap.put(id, sourceport);
                }
                String number = e.getAttribute("number");
                if (number.length() > 0) {
                    this.sourcenumbermap.put(number, sourceport);
                }
                // input.number names an input variable whose current value is the number;
                // getSourcePortLocationByNumber and getSourcePortColorByNumber compare against it
                // when looked up.
                String inputNumber = e.getAttribute("input.number");
                if (inputNumber.length() > 0) {
                    this.inputSourceNumberMap.put(inputNumber, sourceport);
                }
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    @Override
    public Border getBorder() {
        return border;
    }

    /**
     * Static despite its name: it only returns a clamped Dimension and sets no field.
     */
    public static Dimension setSize(int width, int height) {
        if (width < 20) {
            width = 20;
        }
        if (height < 20) {
            height = 20;
        }
        return new Dimension(width, height);
    }

    @Override
    public Color getBackground() {
        return backgroundColor;
    }

    @Override
    public Point getOrigin() {
        return new Point(0, 0);
    }

    @Override
    public Dimension getSize() {
        // Returns a copy so callers cannot change the stored size.
        return new Dimension(size);
    }

    @Override
    public String getTooltip() {
        // Without a configured tooltip, the live "tooltip" value from utils is returned, which may
        // be null.
        if (this.tooltip == null) {
            return this.utils.getValue("tooltip", null);
        }
        return this.tooltip;
    }

    public int getState() {
        return utils.getIntValue("state", 0);
    }

    @Override
    public void registerTreeNode(TreeNode node, DefaultTreeModel model) {
        utils.registerTreeNode("state", node, model);
    }

    /**
     * Searches general ports first, then destinations, then sources, so an id used in several
     * groups resolves to the first group that has it; null when none match.
     */
    public Point getPortLocation(String id) {
        SubPortElement port = portmap.get(id);
        if (port != null) {
            return port.getLocation();
        }
        SubPortElement destination = destinationmap.get(id);
        if (destination != null) {
            return destination.getLocation();
        }
        SubPortElement source = sourceidmap.get(id);
        if (source != null) {
            return source.getLocation();
        }
        return null;
    }

    public Point getDestinationPortLocation(String id) {
        SubPortElement destination = destinationmap.get(id);
        if (destination != null) {
            return destination.getLocation();
        }
        return null;
    }

    public List<String> getSourcePortStates() {
        return sourceStates;
    }

    public Point getSourcePortLocation(String id) {
        SubPortElement source = sourceidmap.get(id);
        if (source != null) {
            return source.getLocation();
        }
        return null;
    }

    /**
     * A static number attribute wins; otherwise each input variable is read with a default of ""
     * and the first whose value equals the number gives the port. The isEmpty check keeps unset
     * variables from matching an empty number. HashMap iteration order is unspecified, so when two
     * variables hold the same number either port may be returned.
     */
    public Point getSourcePortLocationByNumber(String number) {
        SubPortElement source = sourcenumbermap.get(number);
        if (source != null) {
            return source.getLocation();
        }
        for (String inputVar : this.inputSourceNumberMap.keySet()) {
            String v = this.utils.getValue(inputVar, "");
            if (v.equals(number)) {
                if (!v.isEmpty()) {
                    source = this.inputSourceNumberMap.get(inputVar);
                    if (source != null) {
                        return source.getLocation();
                    }
                }
            }
        }
        return null;
    }

    public Color getDestinationPortColor(String id) {
        SubPortElement destination = destinationmap.get(id);
        if (destination != null) {
            return destination.getColor();
        }
        return null;
    }

    public Color getSourcePortColor(String id) {
        SubPortElement source = sourceidmap.get(id);
        if (source != null) {
            return source.getColor();
        }
        return null;
    }

    /**
     * Same lookup as getSourcePortLocationByNumber, returning the port colour, or null when
     * nothing matches.
     */
    public Color getSourcePortColorByNumber(String number) {
        SubPortElement source = sourcenumbermap.get(number);
        if (source != null) {
            return source.getColor();
        }
        for (String inputVar : this.inputSourceNumberMap.keySet()) {
            String v = this.utils.getValue(inputVar, "");
            if (v.equals(number)) {
                source = this.inputSourceNumberMap.get(inputVar);
                if (source != null) {
                    return source.getColor();
                }
            }
        }
        return null;
    }

    /**
     * The number is turned into its decimal text, so 3 matches only the key "3" and not "03".
     */
    public Color getSourcePortColorByNumber(int number) {
        String strNumber = new Integer(number).toString();
        SubPortElement source = sourcenumbermap.get(strNumber);
        if (source != null) {
            return source.getColor();
        }
        for (String inputVar : this.inputSourceNumberMap.keySet()) {
            String v = this.utils.getValue(inputVar, "");
            if (v.equals(strNumber)) {
                source = this.inputSourceNumberMap.get(inputVar);
                if (source != null) {
                    return source.getColor();
                }
            }
        }
        return null;
    }

    public int getComMode() {
        return utils.getIntValue("com.mode", 0);
    }

    public int getWorkMode() {
        return utils.getIntValue("work.mode", 0);
    }

    /**
     * Any non-zero com.state counts as not responding; a missing value defaults to 0 and counts as
     * responding.
     */
    public boolean isNotResponding() {
        if (utils.getIntValue("com.state", 0) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * state and tooltip are always registered; com.mode, work.mode and com.state only when
     * declared as inputs, matching what the element reads.
     */
    public void registerComponent(Component comp) {
        this.utils.registerComponent("state", comp);
        this.utils.registerComponent("tooltip", comp);
        if (this.inputs.contains("com.mode")) {
            this.utils.registerComponent("com.mode", comp);
        }
        if (this.inputs.contains("work.mode")) {
            this.utils.registerComponent("work.mode", comp);
        }
        if (this.inputs.contains("com.state")) {
            this.utils.registerComponent("com.state", comp);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // On a left press the popup opens, but when its only menu elements are the header and the
        // map-show item (separators are not counted by getSubElements) the action runs at once.
        if (e.getButton() == MouseEvent.BUTTON1) {
            if (popup != null) {
                if (popup.getSubElements().length == 2 && this.sysMapShowAction != null) {
                    ActionEvent ae = new ActionEvent(this, 100, SYSMAPSHOW);
                    this.sysMapShowAction.actionPerformed(ae);
                } else {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Covers platforms where the popup trigger arrives on release; left presses are handled in
        // mousePressed.
        if (e.isPopupTrigger()) {
            if (popup != null) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Splits an element's attributes by prefix: "conf.label" with value A puts label to A in
     * confMap, and "input.com.mode" adds com.mode to inputSet. Other attributes are ignored,
     * non-element nodes are skipped, and a null map or set skips its prefix.
     */
    public static void parseConfAttributes(Node node, Map<String, String> confMap, Set<String> inputSet) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element el = (Element) node;
        String confP = "conf.";
        String inputP = "input.";
        NamedNodeMap nnm = el.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            if (nnm.item(i).getNodeType() == Element.ATTRIBUTE_NODE) {
                Attr item = (Attr) nnm.item(i);
                String name = item.getName();
                if (confMap != null) {
                    if (name.startsWith(confP)) {
                        name = name.substring(confP.length());
                        confMap.put(name, item.getValue());
                    }
                }
                if (inputSet != null) {
                    if (name.startsWith(inputP)) {
                        name = name.substring(inputP.length());
                        inputSet.add(name);
                    }
                }
            }
        }
    }

}
