/*
 * Pairs an HttpSession with a user name that stays null until setUserName is called; the manager
 * lists only entries whose name is set.
 */
package com.lanlenix.administrator.session;

import javax.servlet.http.HttpSession;

public class SessionEntry {

    private String userName;
    private HttpSession session;
    public static int guard = 0;

    public SessionEntry(HttpSession theSession) {
        session = theSession;
    }

    protected synchronized String getUserName() {
        return userName;
    }

    protected synchronized void setUserName(String userName) {
        this.userName = userName;
    }

    protected synchronized HttpSession getSession() {
        return session;
    }
}
