/*
 * Mutable per-id record of load, request rate, capacity and a fixed flag. Setting load or requests
 * stamps the current time, so getAge reports the milliseconds since the last such update.
 */
package com.lanlenix.core.loadbalance;

/**
 * Load figures kept for one id in a LoadTable.
 */
public class LoadStats {

    public void setCapacity(int capacity) {
	this.capacity = capacity;
    }

    public int getCapacity() {
	return capacity;
    }

    public void setFixed(boolean fixed) {
	this.fixed = fixed;
    }

    public boolean isFixed() {
	return fixed;
    }

    public void setLoad(int load) {
	this.load = load;
	lastUpdate = System.currentTimeMillis();
    }

    public void setRequests(int reqs) {
	this.requests = reqs;
	lastUpdate = System.currentTimeMillis();
    }

    public int getLoad() {
	return load;
    }

    public int getRequests() {
	return requests;
    }

    /**
     * Before any setLoad or setRequests call, lastUpdate is still 0, so the age is the full
     * current epoch time in milliseconds.
     */
    public long getAge() {
	return (System.currentTimeMillis() - lastUpdate);
    }

    private int load;
    private int requests;
    private long lastUpdate;
    private boolean fixed;
    private int capacity;

    public static boolean debugFlag = false;
}
