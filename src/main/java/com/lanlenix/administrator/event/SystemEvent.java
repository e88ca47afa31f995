/*
 * Holds one system event: its type, source, component, detail text and success flag. The
 * four-argument constructor stamps it with the current date, a short formatted timestamp and a
 * random hex token. The timestamp text is computed from the date and can be redone for another
 * locale with localizeTimestamp or replaced with setTimestamp. Events order by date with the
 * newest first, so sorting a list puts the latest event at the front.
 */
package com.lanlenix.administrator.event;

import com.lanlenix.core.util.HexCodec;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SystemEvent implements Comparable, Serializable {

    /**
     * Not checked against the TYPE_ constants; the setter accepts any int.
     */
    private int type;
    private String source;
    private String component;
    private String detail;
    /**
     * Cached text of date, written only by the constructor, localizeTimestamp and setTimestamp.
     */
    private String timestamp;
    private Date date;
    private boolean succeeded;
    /**
     * Set only in the four-argument constructor and never changed afterwards, since it has no
     * setter.
     */
    private String token;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final String ADMINISTRATION_SERVICE = "Administration Service";
    public static final String AUTHENTICATION_SERVICE = "Authentication Service";
    public static final String POLICY_SERVICE = "Policy Service";
    public static final String ACCESS_POINT = "Access Point";
    public static final String USER_STORAGE = "User Storage";
    public static final String DIRECTORY_SERVICE = "Directory Service";
    public static final String EVENTS = "Events";
    public static final String DEBUG_LOGGING = "Debug logging";
    public static final String STARTED = "started";
    public static final String CONNECTED = "connected";
    public static final String NOT_CONNECTED = "not connected";
    public static final String LOST_CONNECTION = "lost connection";
    public static final String CONNECTION_RESTORED = "connection restored";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    public static boolean debugEnabled;

    /**
     * Leaves every field at its default, so date, timestamp and token stay null; such an event
     * needs a date before it can be compared or localized.
     */
    public SystemEvent() {
    }

    public SystemEvent(int theType, String theSource, String theComponent, String theDetail) {
        type = theType;
        source = theSource;
        component = theComponent;
        // date must be assigned before formatTimestamp, which reads it.
        date = new Date();
        formatTimestamp();
        succeeded = false;
        // The token comes from 8 bytes of java.util.Random output passed to HexCodec.encode.
        token = generateToken();
        detail = theDetail;
    }

    public int getType() {
        return type;
    }

    public void setType(int newType) {
        type = newType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String newSource) {
        source = newSource;
    }

    public Date getDate() {
        return date;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean newSucceeded) {
        succeeded = newSucceeded;
    }

    public String getToken() {
        return token;
    }

    private void formatTimestamp() {
        // Uses the JVM default locale; localizeTimestamp builds the same short date plus short
        // time layout for a chosen locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        String dates = dateFormat.format(date);
        String times = timeFormat.format(date);
        timestamp = dates + " " + times;
    }

    private String generateToken() {
        Random aRandom = new Random();
        byte[] bytes = new byte[8];
        aRandom.nextBytes(bytes);
        return HexCodec.encode(bytes);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String newDetail) {
        detail = newDetail;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String newComponent) {
        component = newComponent;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String newTimestamp) {
        timestamp = newTimestamp;
    }

    public void localizeTimestamp(Locale theLocale) {
        SimpleDateFormat aDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, theLocale);
        SimpleDateFormat aTimeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, theLocale);
        aDateFormat.get2DigitYearStart();
        String aDate = aDateFormat.format(date);
        String aTime = aTimeFormat.format(date);
        timestamp = aDate + " " + aTime;
    }

    /**
     * Reverses Date order. With this at 10:00 and that at 09:00, thatDate.compareTo(date) is
     * negative, so it returns -1 and this sorts first. Both events need a non-null date, and the
     * argument must be a SystemEvent or the cast fails.
     */
    @Override
    public int compareTo(Object thatEvent) {
        Date thatDate = ((SystemEvent) thatEvent).getDate();
        if (thatDate.compareTo(date) == 0) {
            return 0;
        }
        if (thatDate.compareTo(date) < 0) {
            return -1;
        }
        return 1;
    }
}
