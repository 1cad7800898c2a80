/*
 * Supplies a Swing table with one page of message rows at a time, read from an SQLMessageManager.
 * applyFilter() asks the manager for the total matching count and clamps the page offset,
 * refreshing any registered paging controls. It then fetches at most 50 rows for the current page
 * and turns each row into an array of strings. That list replaces the cached page only when it
 * differs from it. Filter values, comparison operators and sort settings live in three
 * MessageParameters objects, which the filter setters fill before a query runs. A lock guards the
 * cached rows and the total count, while severity colours are loaded into a map shared by every
 * instance and looked up by severity id.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;

import java.awt.Color;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The first two visible columns are icons derived from cache cells, and every later column c shows
 * cache element c-2, so the seventeen headers cover fifteen cache cells per row.
 */
public class QueryTableModel extends AbstractTableModel {

    /**
     * The icon column and the behaviour-symbol column share this two-space name, so
     * getColumnNameIndex(String) finds index 0 for either of them.
     */
    public static final String COLUMN_NAME_ICON = "  ";
    public static final String COLUMN_NAME_BEHAVIOUR_SYMBOL = "  ";
    public static final String COLUMN_NAME_START = "Start";
    public static final String COLUMN_NAME_END = "End";
    public static final String COLUMN_NAME_ENGINE = "Engine";
    public static final String COLUMN_NAME_ENGINETYPE = "Engine Type";
    public static final String COLUMN_NAME_SEVERITY_NAME = "Severity";
    public static final String COLUMN_NAME_INFO = "Info";
    public static final String COLUMN_NAME_SUBJECT = "Subject";
    public static final String COLUMN_NAME_ACKTIME = "Ack Time";
    public static final String COLUMN_NAME_ACKTSOURCE = "Ack Source";
    public static final String COLUMN_NAME_PENDING = "Pending";
    public static final String COLUMN_NAME_BEHAVIOUR_ID = "Behaviour";
    public static final String COLUMN_NAME_ID = "ID";
    public static final String COLUMN_NAME_SEVERITY = "Sev";

    /**
     * This and the colour-key constants below are not entries of headers, so
     * getColumnNameIndex(String) returns -1 for them.
     */
    public static final String COLUMN_SEVERITY_COLOR = "Color";

    public static final String COLUMN_ALARM_ID = "Alarm ID";
    public static final String COLUMN_ALARM_ENGINE = "Alarm Engine";

    public static final String COLUMN_BACKGROUND_PENDING_COLOR = "BG_P_C";
    public static final String COLUMN_BACKGROUND_CLEARED_COLOR = "BG_C_C";
    public static final String COLUMN_FOREGROUND_PENDING_COLOR = "FG_P_C";
    public static final String COLUMN_FOREGROUND_CLEARED_COLOR = "FG_C_C";

    /**
     * Shared by all instances; used both to format time cells and to compute the zero-time marker
     * in applyFilter().
     */
    static DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final long serialVersionUID = 1L;
	/**
	 * Rows per page; every page query asks for this many rows, starting at pageOffset * pageSize.
	 */
	private static final int pageSize = 50;
    /**
     * Zero-based page index; the paging methods move it, and testPageButtons() clamps it into
     * 0..getPageCount()-1 before each query.
     */
    private int pageOffset;
    private boolean pageChanged = false;
    /**
     * When false, applyFilter() returns at once without touching the database; forceApplyFilter()
     * overrides this for one call.
     */
    private boolean autoRefreshEnabled = true;

    private JButton upButton;
    private JButton downButton;
    private JButton firstButton;
    private JButton lastButton;
    private JLabel pageLabel;
    private JButton filterButton;

    /**
     * Resolves path relative to this class's package via getResource; a missing resource prints a
     * message to stderr and yields null, so getValueAt then returns null for that icon.
     */
    protected ImageIcon createImageIcon(String path) {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Maps a severity id to its colour set; static, so it is shared by every model. loadSeverity()
     * fills it and the static colour getters read it.
     */
    private static Map<String, Severity> severities = new HashMap<String, Severity>();

    /**
     * Current page of rows, one String array per row as built by applyFilter(); when the data
     * changes it is replaced as a whole under qtmLock.
     */
    private Vector<String[]> cache;
    /**
     * Column count of the last result set; both applyFilter() and loadSeverity() overwrite it, and
     * the change check compares this many cells per row.
     */
    private int colCount;
    /**
     * Total number of matching messages as reported by the manager, across all pages rather than
     * just the cached one; page counts are derived from it.
     */
    private int msgCountTotal = 0;

    private static final String[] headers = {
        COLUMN_NAME_ICON,
        COLUMN_NAME_BEHAVIOUR_SYMBOL,
        COLUMN_NAME_START,
        COLUMN_NAME_END,
        COLUMN_NAME_ENGINE,
        COLUMN_NAME_ENGINETYPE,
        COLUMN_NAME_SEVERITY_NAME,
        COLUMN_NAME_INFO,
        COLUMN_NAME_SUBJECT,
        COLUMN_NAME_ACKTIME,
        COLUMN_NAME_ACKTSOURCE,
        COLUMN_NAME_PENDING,
        COLUMN_NAME_BEHAVIOUR_ID,
        COLUMN_NAME_ID,
        COLUMN_NAME_SEVERITY,
        COLUMN_ALARM_ID,
        COLUMN_ALARM_ENGINE
    };

    /**
     * The two Icon entries make JTable render the first two columns as images; every other column
     * is shown as text.
     */
    private final Class[] columnClasses = {
    	Icon.class,
    	Icon.class,
    	String.class,
        String.class,
    	String.class,
    	String.class,
    	String.class,
    	String.class,
        String.class,
    	String.class,
    	String.class,
    	String.class,
    	String.class,
    	String.class,
    	String.class,
    	String.class,
        String.class
    };

    private SQLMessageManager msgMgr;

    private final Icon iconAck;
    private final Icon iconClearedByUser;
    private final String urlSystemMgrClientMsg;
    
    /**
     * Held around the cache swap in applyFilter() and around reads of cache and msgCountTotal in
     * the count methods, removeRow and the text columns of getValueAt.
     */
    final Lock qtmLock = new ReentrantLock();	// lock to have mutual exclusive access to class var's

    /**
     * Filter values, comparison operators and sort settings for the next query; the getters below
     * return these same objects, so changes a caller makes to them take effect on the next
     * applyFilter().
     */
    private MessageParameters mesgPar = new MessageParameters();
    private MessageParameters mesgComp = new MessageParameters();
    private MessageParameters mesgOrder = new MessageParameters();

    public MessageParameters getMesgPar() {
		return mesgPar;
	}

	public MessageParameters getMesgComp() {
		return mesgComp;
	}

	public MessageParameters getMesgOrder() {
		return mesgOrder;
	}

    /**
     * The placeholder row has one asterisk string per header. It is not shown while msgCountTotal
     * is 0, because getRowCount() then returns 0, and the first refresh whose result differs
     * replaces it.
     */
    QueryTableModel(SQLMessageManager msgMgr, String urlSystemMgrClientMsg) {
    	
    	this.msgMgr = msgMgr;
    	this.urlSystemMgrClientMsg = urlSystemMgrClientMsg;

        cache = new Vector<String[]>();
        String[] record = new String[headers.length];
        // create fake first record
        for (int i = 0; i < headers.length; i++) {
        	record[i] = "******************************";
        }
        cache.add(record);        
        
        iconAck = createImageIcon("images/Ack.gif");
        iconClearedByUser = createImageIcon("images/ClearedByUser.gif");        
    }

    /**
     * Matches against the table's own column names, so the index returned is a view index that
     * follows any column reordering in the JTable; -1 if the name is absent.
     */
    public static int getColumnNameIndex(JTable table, String name) {
    	for (int i = 0; i < table.getColumnCount(); i++) {
   			if (table.getColumnName(i).equals(name))
   				return i;
    	}
    	return -1;
    }    
    
    /**
     * Searches the fixed headers and gives a model index; the first match wins, and -1 means the
     * name is unknown.
     */
    public static int getColumnNameIndex(String name) {
    	for (int i = 0; i < headers.length; i++) {
   			if (headers[i].equals(name))
   				return i;
    	}
    	return -1;
    }    
    
    /**
     * Returns a fresh copy of the header text, or null for an index outside 0..16.
     */
    public String getColumnName(int i) {
        if (i >= 0 && i < headers.length)
            return new String(headers[i]);
        else
            return null;
    }

    public int getColumnCount() {
    	// get access to protected vars
        qtmLock.lock();
        int retVal = headers.length;
        // release lock
        qtmLock.unlock();
    	return retVal;
    }

    /**
     * Visible rows are what remains of the total after the earlier pages, capped by the page size
     * and by what the cache holds. For 120 messages at page offset 2 that is min(120-100, 50) =
     * 20, further limited by cache.size().
     */
    public int getRowCount() {
    	// get access to protected vars
        qtmLock.lock();
        int rest = msgCountTotal - pageSize * pageOffset;
        int retVal = Math.min(rest, pageSize);
        retVal = Math.min(retVal, cache.size());
        // release lock
        qtmLock.unlock();
        return retVal;
    }

    /**
     * Unlike getRowCount(), this is the full match count across all pages.
     */
    public int getRealRowCount() {
    	// get access to protected vars
        qtmLock.lock();
        int retVal = msgCountTotal;
        // release lock
        qtmLock.unlock();
        return retVal;
    }
    
    public int getPageOffset() {
        return pageOffset;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Rounds the total over the page size up; for example, 120 messages give ceil(2.4) = 3 pages.
     * Zero messages still count as one page, so the label reads 1/1.
     */
    public int getPageCount() {
    	int num = (int) Math.ceil(msgCountTotal / (double) pageSize);
        return (num == 0 ? 1 : num);
    }

    /**
     * Only moves the offset; the table content changes after the next applyFilter().
     */
    public void pageDown() {
        if ((pageOffset) < getPageCount() - 1)
            pageOffset++;
    }

    public void pageUp() {
        if (pageOffset > 0)
            pageOffset--;
    }

    public void pageFirst() {
        pageOffset = 0;
    }

    /**
     * For 120 messages this sets offset 2, the third page; with no messages it sets 0.
     */
    public void pageLast() {
        pageOffset = getPageCount() - 1;
    }

    /**
     * Any argument may be null; testPageButtons() skips controls that were not registered.
     */
    public void registerPageButtons(JButton upButton, JButton downButton,
            JButton firstButton, JButton lastButton, JLabel pageLabel, JButton filterButton) {
        
    	this.upButton = upButton;
        this.downButton = downButton;
        this.firstButton = firstButton;
        this.lastButton = lastButton;
        this.pageLabel = pageLabel;
        this.filterButton = filterButton;
    }

    /**
     * Called from applyFilter() once the count is known. The offset is clamped first so a
     * shrinking result cannot leave it past the last page, and the buttons and label then reflect
     * the clamped value.
     */
    public void testPageButtons() {
        // page offset past the last page
        if (pageOffset > getPageCount() - 1)
        	// set page offset to highest page
        	pageOffset = getPageCount() - 1;

        // page offset less than first page
        if (pageOffset < 0)
        	// set page offset to first page
            pageOffset = 0;

        // if up button registered
        if (this.upButton != null)
            this.upButton.setEnabled(pageOffset > 0);

        // if first button registered
        if (this.firstButton != null)
            this.firstButton.setEnabled(pageOffset > 0);

        // if down button registered
        if (this.downButton != null)
            this.downButton.setEnabled((pageOffset) < getPageCount() - 1);

        //if last button registered
        if (this.lastButton != null)
            this.lastButton.setEnabled((pageOffset) < getPageCount() - 1);

        // if page label registered
        if (this.pageLabel != null)
            this.pageLabel.setText(" " + (getPageOffset() + 1) + "/" + getPageCount() + " ");
    }

    /**
     * Uses the same rule as testPageButtons() applies to the first and up buttons, but reads the
     * current offset without clamping it.
     */
    public boolean getFirstPageButtonEnabled() {

        if (pageOffset > 0)
            return true;

        return false;
    }

    /**
     * Uses the same rule as for the down and last buttons: true whenever a later page exists.
     */
    public boolean getLastPageButtonEnabled() {

        if (pageOffset < getPageCount() - 1)
            return true;

        return false;
    }

    public boolean getPreviousPageButtonEnabled() {

        if (pageOffset > 0)
            return true;

        return false;
    }

    public boolean getNextPageButtonEnabled() {

        if (pageOffset < getPageCount() - 1)
            return true;

        return false;
    }

    /**
     * Columns 0 and 1 turn cache cells into icons. Column 0 shows the acknowledge icon when cache
     * element 8 (displayed as column 10) is a non-empty string. Column 1 shows the cleared-by-user
     * icon only when cache element 10 (displayed as column 12) parses as the integer 2. Anything
     * else, including null, yields null.
     */
    public Object getValueAt(int row, int col) {
        Object retVal = null;
        if (col == 0) {
            retVal = cache.elementAt(row)[8];
            if (retVal != null && retVal instanceof String) {
                String s = (String) retVal;
                if (!s.isEmpty()) {
                	return iconAck;
                }
            }
        	return null;
        }
        else if (col == 1) {
            retVal = cache.elementAt(row)[10];
            if (retVal != null && retVal instanceof String) {
                try {
                    // A value of "2" gives the icon; "3" gives null directly, and a non-number
                    // such as "x" gives null through the catch.
                    int s = Integer.parseInt((String) retVal);
                    if (s != 2) return null;
                    else return iconClearedByUser;
                } catch (Exception ex) {
                    return null;
                }
            }
        	return null;
        }        

        // get access to protected vars
        qtmLock.lock();
        // catch access failures within critical section
        try {
        	// getting desired value at position [row/col-2]
        	retVal = cache.elementAt(row)[col-2];
        } catch (Exception ex) {
       		// An out-of-range row or column is printed and null is returned instead of an
       		// exception reaching the table.
       		ex.printStackTrace();
        }
        // release lock
        qtmLock.unlock();
        
        return retVal;
    }

    /**
     * No bounds check is made; an index outside 0..16 throws ArrayIndexOutOfBoundsException.
     */
    public Class getColumnClass(int col) {
	 	return columnClasses[col];
	}    

    /**
     * Removes only the cached row; msgCountTotal is unchanged, so page counts still include that
     * row until the next applyFilter() rebuilds the page from the database.
     */
    public void removeRow(int row) {
    	// get access to protected vars
        qtmLock.lock();
        cache.remove(row);
        fireTableChanged(null);
        qtmLock.unlock();

    }

    /**
     * Order matters. Sort settings and operators are copied first, then the twelve-argument
     * overload stores the filter values. That overload also overwrites the operators for engine,
     * engine type, text and subject with LIKE or null, depending on whether those values contain
     * '%'. So operators passed in for those four fields do not survive.
     */
    public void applyFilter(MessageParameters mesgPar, MessageParameters mesgComp, MessageParameters mesgOrder) {
    	applyFilterOrder (mesgOrder.msgID, mesgOrder.msgServerID, mesgOrder.msgEngineType, mesgOrder.msgEngine, mesgOrder.msgPending, mesgOrder.msgBehaviour, mesgOrder.msgSeverity, mesgOrder.msgText, mesgOrder.msgSubject);
    	applyFilterComp (mesgComp.msgID, mesgComp.msgServerID, mesgComp.msgEngineType, mesgComp.msgEngine, mesgComp.msgPending, mesgComp.msgBehaviour, mesgComp.msgSeverity, mesgComp.msgText, mesgComp.msgSubject);
        this.applyFilter(mesgPar.msgID, mesgPar.msgServerID, mesgPar.msgEngineType, mesgPar.msgEngine, mesgPar.msgPending, mesgPar.msgBehaviour, mesgPar.msgSeverity, mesgPar.msgText, mesgPar.msgSubject, mesgPar.skipRow, mesgPar.rowCount, mesgPar.noClearMsg);
    }
    
    /**
     * Keeps the current operators and sort order; only the filter values are replaced before the
     * refresh.
     */
    public void applyFilter(MessageParameters mesgPar) {
         this.applyFilter(mesgPar.msgID, mesgPar.msgServerID, mesgPar.msgEngineType, mesgPar.msgEngine, mesgPar.msgPending, mesgPar.msgBehaviour, mesgPar.msgSeverity, mesgPar.msgText, mesgPar.msgSubject, mesgPar.skipRow, mesgPar.rowCount, mesgPar.noClearMsg);
    }

    /**
     * A '%' anywhere turns the field into a LIKE match: msgEngine "srv%" sets mesgComp.msgEngine
     * to "LIKE", while "srv1" or null sets it to null. The other operators are left as they were.
     * The final refresh is skipped when auto refresh is off, but the new values stay stored.
     */
    public void applyFilter(String msgID, String msgServerID, String msgEngineType, String msgEngine, String msgPending, String msgBehaviour, String msgSeverity, String msgText, String msgSubject, int skipRow, int rowCount, boolean noClearMsg) {
		mesgPar.msgID = msgID;
		mesgPar.msgServerID = msgServerID;
		mesgPar.msgPending = msgPending;
		mesgPar.msgBehaviour = msgBehaviour;
		mesgPar.msgSeverity = msgSeverity;
		mesgPar.skipRow = skipRow;
		mesgPar.rowCount = rowCount;
		mesgPar.noClearMsg = noClearMsg;

		mesgPar.msgEngine = msgEngine;
		if (msgEngine != null && msgEngine.contains("%"))
			mesgComp.msgEngine = "LIKE";
		else
			mesgComp.msgEngine = null;

		mesgPar.msgEngineType = msgEngineType;
		if (msgEngineType != null && msgEngineType.contains("%"))
			mesgComp.msgEngineType = "LIKE";
		else
			mesgComp.msgEngineType = null;

		mesgPar.msgText = msgText;
		if (msgText != null && msgText.contains("%"))
			mesgComp.msgText = "LIKE";
		else
			mesgComp.msgText = null;

		mesgPar.msgSubject = msgSubject;
		if (msgSubject != null && msgSubject.contains("%"))
			mesgComp.msgSubject = "LIKE";
		else
			mesgComp.msgSubject = null;

		this.applyFilter();
    }

    /**
     * Copies every operator field as given; the twelve-argument applyFilter later overrides four
     * of them.
     */
    private void applyFilterComp(String msgID, String msgServerID, String msgEngineType, String msgEngine, String msgPending, String msgBehaviour, String msgSeverity, String msgText, String msgSubject) {
		mesgComp.msgID = msgID;
		mesgComp.msgServerID = msgServerID;
		mesgComp.msgEngine = msgEngine;
		mesgComp.msgEngineType = msgEngineType;
		mesgComp.msgPending = msgPending;
		mesgComp.msgBehaviour = msgBehaviour;
		mesgComp.msgSeverity = msgSeverity;
		mesgComp.msgText = msgText;
		mesgComp.msgSubject = msgSubject;
    }

    /**
     * Copies the sort settings field by field; nothing here triggers a query.
     */
    private void applyFilterOrder(String msgID, String msgServerID, String msgEngineType, String msgEngine, String msgPending, String msgBehaviour, String msgSeverity, String msgText, String msgSubject) {
		mesgOrder.msgID = msgID;
		mesgOrder.msgServerID = msgServerID;
		mesgOrder.msgEngine = msgEngine;
		mesgOrder.msgEngineType = msgEngineType;
		mesgOrder.msgPending = msgPending;
		mesgOrder.msgBehaviour = msgBehaviour;
		mesgOrder.msgSeverity = msgSeverity;
		mesgOrder.msgText = msgText;
		mesgOrder.msgSubject = msgSubject;
    }

    /**
     * Runs one refresh even when auto refresh is off, then restores the previous setting; the
     * return value is applyFilter()'s change flag.
     */
    public boolean forceApplyFilter() {

    	boolean oldAutoRefreshEnabled = this.autoRefreshEnabled;
        this.autoRefreshEnabled = true;
        boolean retVal = this.applyFilter();
        this.autoRefreshEnabled = oldAutoRefreshEnabled;

        return retVal;
    }

    /**
     * Collects the first column of every row the manager returns. A row whose value cannot be read
     * is printed and skipped, and any failure of the query itself yields an empty list.
     */
    public synchronized Vector<String> getMsgEngines() {

    	Vector<String> newCache = new Vector<String>();
    	ResultSet rs = null;

        try {

            rs = msgMgr.getMesgEngines();

            while (rs.next()) {
                try {
                	newCache.addElement(rs.getString(1));
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

        	rs.close();

        } catch (Exception e) {
            newCache = new Vector<String>();
            e.printStackTrace();
        }
        return newCache;
    }

    /**
     * Follows the same pattern as getMsgEngines(), over the engine-type query.
     */
    public synchronized Vector<String> getMsgEngineTypes() {

    	Vector<String> newCache = new Vector<String>();
    	ResultSet rs = null;

        try {

            rs = msgMgr.getMesgEngineTypes();

            while (rs.next()) {
                try {
                	newCache.addElement(rs.getString(1));
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

        	rs.close();

        } catch (Exception e) {
            newCache = new Vector<String>();
            e.printStackTrace();
        }
        return newCache;
    }

    /**
     * Follows the same pattern as getMsgEngines(), over the alarm-engine query.
     */
    public synchronized Vector<String> getMsgAlarmEngines() {

        Vector<String> newCache = new Vector<String>();
        ResultSet rs = null;

        try {

            rs = msgMgr.getMesgAlarmEngines();
            while (rs.next()) {
                try {
                    newCache.addElement(rs.getString(1));
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            rs.close();

        } catch (Exception e) {
            newCache = new Vector<String>();
            e.printStackTrace();
        }
        return newCache;
    }

    // if autoRefresh enabled, then refresh
    public synchronized boolean applyFilter() {
    	// check if auto refresh disabled
        if (!autoRefreshEnabled) {
        	// return without refresh
            return false;
        }
        // Built separately and swapped in only when it differs, so listeners are notified only
        // when the page content actually changes.
        Vector<String[]> newCache = new Vector<String[]>();
        boolean dataChanged = false;
        ResultSet rs = null;
        ResultSetMetaData meta = null;

        try {
            // The count uses the filter values and operators but not the sort order.
            msgCountTotal = msgMgr.getMessageCount(mesgPar, mesgComp);

            // Must run after the count and before the page query, because the count may shrink and
            // the clamped offset decides which rows are fetched.
            testPageButtons();

            // Rows are fetched starting at pageOffset * pageSize; page offset 2, for example,
            // starts at row 100 and asks for 50 rows.
            rs = msgMgr.getMessage(mesgPar, mesgComp, mesgOrder, pageOffset * pageSize, pageSize);
      		// Meta Data ermöglicht Ermittlung der Anzahl der Spalten und deren Name
            meta = rs.getMetaData();
            // Parsed in the formatter's time zone, so this is local midnight of 1970-01-01; time
            // values equal to that moment are shown as empty cells.
            long nullTime = dateTimeFormatter.parse("1970-01-01 00:00:00").getTime();
            // if page changed
            if (pageChanged) {
            	// set to false
                pageChanged = false;
                // clear list
                cache.clear();
            }

            // Every record gets exactly this many cells, so the cache layout follows the query's
            // column order.
            colCount = meta.getColumnCount();
            while (rs.next()) {
            	// new row with defined cols
                String[] record = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    /*
                     * Versuch die DB Spaltentypen auszulesen zur Ermittlung des
                     * korrekten Datentyps
                     */
                	try
                	{
                		// Meta data indices start at 1 while record indices start at 0, hence i +
                		// 1.
                		int type = meta.getColumnType(i + 1);	// meta data columns start at 1
                        
                		if (type == java.sql.Types.TIME) {

                			Time t = rs.getTime(i+1);
                			// A SQL NULL returns null here, and the resulting exception lands in
                			// the catch below, which leaves an empty string.
                			if (t.getTime() == nullTime)
                				record[i] = "";
                			else
                				record[i] = dateTimeFormatter.format(t);
                    		
                    	} else if (type == java.sql.Types.TIMESTAMP) {

                    		Timestamp t = rs.getTimestamp(i+1);
                			if (t.getTime() == nullTime)
                				record[i] = "";
                			else
                				record[i] = dateTimeFormatter.format(t);

                    	} else {
                    		
                    		// Other types are read as strings; a NULL stays null in the record,
                    		// and getValueAt passes it through.
                    		record[i] = rs.getString(i+1);

                    	}
                	}catch(Exception er)
                	{
                		// A read or conversion failure blanks only this cell; the rest of the row
                		// is still read.
                		record[i] = "";
                	}

                }//colCount
                
                newCache.addElement(record);
            }//rsNext
        	// The change test runs only after all rows are read, comparing the new page against
        	// the cache cell by cell, and only when both have the same number of rows.
        	rs.close();

            // test if old and new cache size is equal
            if (cache.size() != newCache.size()) {
            	// set dataChanged to true
                dataChanged = true;
            }
            // if old and new cache size is equal
            else if (cache.size() == newCache.size()) {
            	// iterate all rows
                for (int row = 0; row < cache.size(); row++) {
                	// iterate all cols
                    for (int col = 0; col < colCount; col++) {
                    	// get value from cache cell
                        Object oldElement = cache.elementAt(row)[col];
                        // get value from new cache cell
                        Object newElement = newCache.elementAt(row)[col];
                        // a change from or to null counts too
                        if (!Objects.equals(oldElement, newElement)) {
                            // set dataChanged to true
                        	dataChanged = true;
                        	// end inner for loop
                            break;
                        }
                    } //col
                    // if dataChanged is true, end outer for loop
                    if (dataChanged)
                    	break;

                } //row
            }

            // if dataChanged is true
            if (dataChanged) {
            	// get access to protected vars
                qtmLock.lock();
            	// clear old cache
                cache.clear();
                // set cache to null
                cache = null;
        		// set cache to new cache
                cache = newCache;
                // Listeners that react to this call on the same thread re-enter getRowCount() or
                // getValueAt(), which the reentrant lock allows while it is still held.
                fireTableChanged(null);
                // release lock
                qtmLock.unlock();
            }

        } catch (Exception e) {
            // On any failure the cache becomes empty and true is returned, so callers treat it as
            // a change, and the table is told.
            qtmLock.lock();
            cache = new Vector<String[]>();
            fireTableChanged(null);
            qtmLock.unlock();
            e.printStackTrace();
            // set dataChanged to true
            dataChanged = true;
        }

        // return dataChanged
        return dataChanged;
    }


    /**
     * Only sets the flag; it does not itself trigger a refresh.
     */
    public void setAutoRefresh(boolean selected) {
        // set auto refresh to the given value
    	autoRefreshEnabled = selected;
    }

    public boolean getAutoRefresh() {
    	// get auto refresh value
        return autoRefreshEnabled;
    }

    public String getUrlSystemMgrClientMsg() {
        return urlSystemMgrClientMsg;
    }

    /**
     * Reads each row into the static map keyed by id, in the order id, name and four hex colours;
     * an id already present is overwritten. On any failure, default entries for ids 0 to 6 are put
     * in, replacing same-id entries and leaving other loaded ids in place, and false is returned.
     */
    public synchronized boolean loadSeverity() {
    	// get all severities from server
        ResultSet rs = null;
        ResultSetMetaData meta = null;

        try {

            rs = msgMgr.getSeverities();
            meta = rs.getMetaData();
            colCount = meta.getColumnCount();

            while (rs.next()) {
            	Severity s = new Severity(rs);
            	String id = s.getId();
                severities.put(id, s);
            }
            rs.close();

        } catch (Exception e) {
            // if no connection create default list of values
            severities.put("0", new Severity("0", "cleared", "FFFFFF","FFFFFF","000000","000000"));
            severities.put("1", new Severity("1", "critical", "FF0000","FFFFFF","FFFFFF","000000"));
            severities.put("2", new Severity("2", "major", "FFA500","FFFFFF","000000","000000"));
            severities.put("3", new Severity("3", "minor", "FFFF00","FFFFFF","000000","000000"));
            severities.put("4", new Severity("4", "warning", "00FFFF","FFFFFF","000000","000000"));
            severities.put("5", new Severity("5", "cleared", "00FF00","FFFFFF","000000","000000"));
            severities.put("6", new Severity("6", "information", "CCCCCC","CCCCCC","000000","000000"));
            return false;
        }
        return true;
    }
    
    /**
     * Falls back to pink for an id not in the map, the same default the database constructor uses
     * for an unreadable background colour; the foreground getters fall back to yellow in the same
     * way.
     */
    public static Color getBackgroundPendingColor(String id) {
    	if (!severities.containsKey(id))
    		return Color.pink;
    	return severities.get(id).getBackgroundPendingColor();
    }

    public static Color getBackgroundClearedColor(String id) {
    	if (!severities.containsKey(id))
    		return Color.pink;
    	return severities.get(id).getBackgroundClearedColor();
    }

    public static Color getForegroundPendingColor(String id) {
    	if (!severities.containsKey(id))
    		return Color.yellow;
    	return severities.get(id).getForegroundPendingColor();
    }

    public static Color getForegroundClearedColor(String id) {
    	if (!severities.containsKey(id))
    		return Color.yellow;
    	return severities.get(id).getForegroundClearedColor();
    }
	/**
	 * Holds one severity's id, name and four colours, fixed at construction; as an inner class,
	 * each instance belongs to a QueryTableModel instance even though the map holding them is
	 * static.
	 */
	public class Severity {
		private final String id;
		private final String name;
		private final Color background_pending_color;
		private final Color background_cleared_color;
		private final Color foreground_pending_color;
		private final Color foreground_cleared_color;
    	
    	/**
    	 * Reads columns 1 to 6 in order. A colour column that is null or not valid hex falls back
    	 * to pink for backgrounds and yellow for foregrounds, whereas a failure reading id or name
    	 * propagates as SQLException.
    	 */
    	Severity(ResultSet rs) throws SQLException 
    	{

    			int i = 0;
            	id=rs.getString(++i);
            	name=rs.getString(++i);
            	background_pending_color = getColor(rs,++i, Color.pink);
            	background_cleared_color = getColor(rs,++i, Color.pink);
            	foreground_pending_color = getColor(rs,++i, Color.yellow);
            	foreground_cleared_color = getColor(rs,++i, Color.yellow);
    	}

    	// colors are given as hex strings
    	Severity(String id, String name,String background_pending_color, String background_cleared_color, String foreground_pending_color,String foreground_cleared_color)
    	{
    			this.id=id;
    			this.name=name;
                // Each string is parsed as base-16 RGB, e.g. "FFA500" becomes red 255, green 165,
                // blue 0; unlike getColor, an invalid string throws NumberFormatException here.
                this.background_pending_color = new Color(Integer.parseInt(background_pending_color, 16));
                this.background_cleared_color = new Color(Integer.parseInt(background_cleared_color, 16));
                this.foreground_pending_color = new Color(Integer.parseInt(foreground_pending_color, 16));
                this.foreground_cleared_color = new Color(Integer.parseInt(foreground_cleared_color, 16));
    	}
    	
    	/**
    	 * Integer.parseInt on a null or malformed value throws, and the catch turns that into
    	 * defColor; "00FF00" yields green 255 with red and blue 0, while "zz" yields the default.
    	 */
    	private Color getColor(ResultSet rs, int index, Color defColor)
    	{
    		try
    		{
                String v=rs.getString(index);
                int c = Integer.parseInt(v, 16);
                return new Color(c);
    		}catch(Exception e){
    			return defColor;
    		}
    	}
    	
    	public Color getBackgroundPendingColor() {return background_pending_color;}
    	public Color getBackgroundClearedColor() {return background_cleared_color;}
    	public Color getForegroundPendingColor() {return foreground_pending_color;}
    	public Color getForegroundClearedColor() {return foreground_cleared_color;}
    	public String getId() {return id;}
    	public String getName() {return name;}
    }
}
