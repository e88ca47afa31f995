/*
 * Snapshot of one named session for display: the user name, the session id, and its creation and
 * last-access times as epoch milliseconds, formatted on demand for a given locale.
 */
package com.lanlenix.administrator.session;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionInfo implements Serializable {

    private String userName;
    private String sessionId;
    private long creationTime;
    private long lastAccessedTime;

    public SessionInfo(String theUserName, String theSessionId, long theCreationTime, long theLastAccessedTime) {
        userName = theUserName;
        sessionId = theSessionId;
        creationTime = theCreationTime;
        lastAccessedTime = theLastAccessedTime;
    }

    /**
     * Formatting at call time lets one stored snapshot be shown in each viewer's locale.
     */
    public String formatCreationTime(Locale theLocale) {
        return formatTime(creationTime, theLocale);
    }

    public String formatLastAccessedTime(Locale theLocale) {
        return formatTime(lastAccessedTime, theLocale);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Formats the locale's short date and short time separately and joins them with one space, the
     * same layout SystemEvent uses for its timestamps.
     */
    private String formatTime(long theTime, Locale theLocale) {
        SimpleDateFormat aDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, theLocale);
        SimpleDateFormat aTimeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, theLocale);
        aDateFormat.get2DigitYearStart();

        Date aDate = new Date(theTime);
        String aDateText = aDateFormat.format(aDate);
        String aTimeText = aTimeFormat.format(aDate);
        String aTimestamp = aDateText + " " + aTimeText;
        return aTimestamp;
    }
}
