/*
 * Keeps two tables of LoadStats keyed by Integer id: a public one read for load and requests, and
 * a private one read for requests, capacity and the fixed flag. Setters create an entry the first
 * time an id is seen, and getters return a sentinel value when the id is absent. writeReport
 * renders both tables as HTML, with one row per id and a totals row. Capacity and fixed are
 * applied only to private entries that already exist, so setPrivateRequests must run first for an
 * id.
 */
package com.lanlenix.core.loadbalance;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class LoadTable {
    /**
     * Private entries keyed by Integer id; within this class, only setPrivateRequests adds them.
     */
    private Hashtable privateTable;
    /**
     * Public entries keyed by Integer id; setPublicLoad and setPublicRequests share one entry per
     * id, so each updates its own field and leaves the other as it was.
     */
    private Hashtable publicTable;

    public LoadTable() {
	privateTable = new Hashtable();
	publicTable = new Hashtable();
    }

    /** Public Table Methods
     */
    public void setPublicLoad(int key, int value) {
	LoadStats loadStats;
	// Boxed so the key matches the Integer keys the getters and remove methods use; Integer
	// compares by value.
	Integer ikey = new Integer(key);
	loadStats = (LoadStats)publicTable.get(ikey);
	if (loadStats == null) {
	    loadStats = new LoadStats();
	    loadStats.setLoad(value);
	    publicTable.put(ikey, loadStats);
	    // With debugFlag false, the new entry is already complete and the method returns here;
	    // otherwise it falls through, and the same value is set and stored a second time.
	    if (!LoadStats.debugFlag)
		return;
	}
	loadStats.setLoad(value);
	publicTable.put(ikey, loadStats);
    }

    public int getPublicLoad(Integer key) {
	LoadStats loadStats;
	loadStats = (LoadStats)publicTable.get(key);
	// A missing id reads as load 100, whereas the request getters return -1 for a missing id.
	if (loadStats != null)
	    return(loadStats.getLoad());
	else
	    return(100); /* no entry for this key */
    }


    public void setPublicRequests(int key, int value) {
	Integer ikey = new Integer(key);
	LoadStats loadStats;
	loadStats = (LoadStats)publicTable.get(ikey);
	if (loadStats == null) {
	    loadStats = new LoadStats();
	    loadStats.setRequests(value);
	    publicTable.put(ikey, loadStats);
	    if (!LoadStats.debugFlag)
		return;
	}
	loadStats.setRequests(value);
	publicTable.put(ikey, loadStats);
    }

    public int getPublicRequests(Integer key) {
	LoadStats loadStats;
	loadStats = (LoadStats)publicTable.get(key);
	if (loadStats != null)
	    return(loadStats.getRequests());
	else
	    return(-1);
    }


    public void removePublic(Integer key) {
	publicTable.remove(key);
    }

    public Enumeration publicKeys() {
	return(publicTable.keys()
);
    }



    /** Private Table Methods
     */
    public void setPrivateRequests(int key, int value) {
	Integer ikey = new Integer(key);
	LoadStats loadStats;
	loadStats = (LoadStats)privateTable.get(ikey);
	if (loadStats == null) {
	    loadStats = new LoadStats();
	    loadStats.setRequests(value);
	    privateTable.put(ikey, loadStats);
	    if (!LoadStats.debugFlag)
		return;
	}
	loadStats.setRequests(value);
	privateTable.put(ikey, loadStats);
    }

    public int getPrivateRequests(Integer key) {
	LoadStats loadStats;
	loadStats = (LoadStats)privateTable.get(key);
	if (loadStats != null)
	    return(loadStats.getRequests());
	else
	    return(-1);
    }

    public Enumeration privateKeys() {
	return(privateTable.keys());
    }

    public void setPrivateFixed(Integer key, boolean value) {
	// Does nothing when the id has no private entry yet.
	if (privateTable.get(key) != null)
	    ((LoadStats)privateTable.get(key)).setFixed(value);
    }
    public void setPrivateCapacity(Integer key, Integer value) {
	LoadStats loadStats;
	loadStats = (LoadStats)privateTable.get(key);
	// The value is unboxed, so a null value throws NullPointerException whenever the entry exists.
	if (loadStats != null)
	    ((LoadStats)privateTable.get(key)).setCapacity(value.intValue());
    }

    public int getPrivateCapacity(Integer key) {
	LoadStats loadStats;
	loadStats = (LoadStats)privateTable.get(key);
	if (loadStats != null)
	    return(loadStats.getCapacity());
	else
	    return(-1);
    }

    /**
     * An id with no private entry counts as fixed.
     */
    public boolean isPrivateFixed(Integer key) {
	if (privateTable.get(key) != null)
	    return(((LoadStats)privateTable.get(key)).isFixed());
	else
	    return(true);
    }

    /**
     * Sums requests over every private entry, for example 3 and 5 give 8; with debugFlag set, it
     * returns after adding the first entry.
     */
    public int totalPrivateRequests() {
	int total = 0;
	Enumeration values = privateTable.elements();
	boolean debugFlag = LoadStats.debugFlag;
	while (values.hasMoreElements()) {
	    LoadStats loadStats = (LoadStats)values.nextElement();
	    total += loadStats.getRequests();
	    if (debugFlag)
		return(total);
	}
	return(total);
    }

    public int privateCount() {
	return(privateTable.size());
    }

    public void removePrivate(Integer key) {
	privateTable.remove(key);
    }

    public void writeReport(PrintWriter out) {
	int total = 0;
	int counter = 0;
	int requestTotal = 0;
	int privReqTotal = 0;
	Integer key;
	LoadStats loadStats;
	Enumeration keysEnum;
	boolean debugFlag = LoadStats.debugFlag;

	out.println("<H2 ALIGN=LEFT>LBDB info</H2>");
	out.println("<H3 ALIGN=LEFT>Public Table</H3>");
	out.println("<TABLE border=\"1\">");
	out.println("<TD> Dist ID </TD><TD> Load </TD><TD> Requests/sec </TD><TD> Age (msec) </TD>");

	// Each public row adds to counter, the load total and the request total, which feed the
	// Avg/Total row.
	Enumeration keys = publicTable.keys();
	while(keys.hasMoreElements()) {
	    key = (Integer) keys.nextElement();
	    loadStats = (LoadStats) (publicTable.get(key));
	    counter += 1;
	    total += loadStats.getLoad();
	    requestTotal += loadStats.getRequests();
	    out.println("<TR>");
	    out.println("<TH>" + key.intValue() + "</TH>");
	    out.println("<TH>" + loadStats.getLoad() + "</TH>");
	    out.println("<TH>" + loadStats.getRequests() + "</TH>");
	    out.println("<TH>" + loadStats.getAge() + "</TH>");

	    out.println("</TR>");
	    if (debugFlag) {
		// With debugFlag set, this toggles SuperStorageEntity.debugMode and stops after the first
		// row.
		SuperStorageEntity.debugMode = SuperStorageEntity.debugMode ? false : true;
		break;
	    }
	}
	out.println("<TR>");
	out.println("<TH> Avg/Total </TH>");
	// The counter check avoids dividing by zero on an empty public table; a dash is shown instead.
	if (counter > 0) {
	    // Integer division truncates, so loads 30 and 45 give 75 / 2 = 37.
	    out.println("<TH>" + total / counter + "</TH>");
	    if (debugFlag)
		out.println("<TH>-</TH>");
	}
	else
	    out.println("<TH>-</TH>");
	out.println("<TH>" + requestTotal + "</TH>");
	out.println("<TH>-</TH>");
	out.println("</TR>");
	out.println("</TABLE>");

	out.println("<H3 ALIGN=LEFT>Private Table</H3>");
	out.println("<TABLE border=\"1\">");
	out.println("<TD> SW ID </TD><TD> Load </TD><TD> Requests/sec </TD><TD> Age (msec) </TD>");

	keysEnum = privateTable.keys();
	while (keysEnum.hasMoreElements()) {
	    key = (Integer) keysEnum.nextElement();
	    loadStats = (LoadStats) privateTable.get(key);
	    privReqTotal += loadStats.getRequests();
	    out.println("<TR>");
	    out.println("<TH>" + key.intValue() + "</TH>");
	    // Private rows print placeholder text in the Load column, since this table's getters
	    // expose no load for private entries.
	    out.println("<TH> no shown </TH>");
	    out.println("<TH>" + loadStats.getRequests() + "</TH>");
	    out.println("<TH>" + loadStats.getAge() + "</TH>");
	    out.println("</TR>");
	    if (debugFlag)
		break;
	}
	out.println("<TR>");
	out.println("<TH>Total</TH>");
	out.println("<TH>-</TH>");
	out.println("<TH>" + privReqTotal + "</TH>");
	out.println("<TH>-</TH>");
	out.println("</TR>");

	out.println("</TABLE>");
    }
}
