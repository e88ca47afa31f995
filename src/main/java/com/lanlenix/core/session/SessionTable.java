/*
 * Keeps sessions in a Hashtable keyed by session key and offers lookup, removal, check-out and
 * check-in by key, leaving the ownership rules to Session2. get touches the session on each hit,
 * while peek does not. getInfoAndRelease returns the pending changes as ByteData and then clears
 * them, whereas getInfo returns the full data and leaves change marks alone. dump writes an HTML
 * report with one row per session followed by a table of counts.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.linkcontrol.ByteData;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.sync.Endpoint;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

public class SessionTable
{
        private static CoreLogger logger = new CoreLogger();
	private Hashtable sessions;


	public SessionTable()
	{
		sessions = new Hashtable();
	}


	/**
	 * The key comes from the session itself; adding a second session with the same key replaces
	 * the first.
	 */
	public void add(Session2 session)
	{
		sessions.put(session.getSessionKey(), session);
	}


	/**
	 * A null key returns null without a lookup, since Hashtable rejects null keys; each hit
	 * updates the session's last access time.
	 */
	public Session2 get(String sessionKey)
	{
		Session2 session = null;
		
		if(sessionKey != null)
		{
			session = (Session2)sessions.get(sessionKey);
			if(session != null) {
				session.touch();
			}
		}
		return session;
	}

	/**
	 * Same lookup as get but without touching, so the idle time shown by getNotTouchedMs is left
	 * as it was.
	 */
	protected Session2 peek(String sessionId) {
		Session2 session = null;
		
		if(sessionId != null) {
			session = (Session2)sessions.get(sessionId);
		}
		return session;
	}

	/**
	 * The key must not be null, because Hashtable.remove rejects null.
	 */
	public void remove(String sessionKey)
	{
		sessions.remove(sessionKey);
	}

	/**
	 * Removes only when the EOW flag is true and the endpoint is the holder by reference, so a
	 * session nobody holds is removed only when null is passed.
	 */
	public boolean removeIfOwner(String sessionKey, Endpoint endpoint) {
		Session2 session = null;
		
		if((session = (Session2)sessions.get(sessionKey)) != null) {
			if(session.isEowFlag() && session.getCheckedOutBy() == endpoint) {
				sessions.remove(sessionKey);
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Returns null for an unknown key, for a session already held, and for one whose EOW flag is
	 * false.
	 */
	public Session2 checkOut(Endpoint who, String sessionKey)
	{
		Session2 session = (Session2)sessions.get(sessionKey);
		if(session != null)
		{
			return session.checkOut(who);
		}
		return null;
	}

	/**
	 * Returns null in every case, since Session2.checkIn always does.
	 */
	public Session2 checkIn(Endpoint who, String sessionKey)
	{
		if(sessionKey != null)
		{
			Session2 session = (Session2)sessions.get(sessionKey);
			if(session != null)
			{
				return session.checkIn(who);
			}
		}
		return null;
	}

	public Enumeration keys()
	{
		return sessions.keys();
	}

	public int count()
	{
		return sessions.size();
	}

	/**
	 * Changes are read before they are cleared; reversing the two steps would return an empty
	 * change set. Returns null for an unknown key.
	 */
	public ByteData getInfoAndRelease(String sessionKey)
	{
		ByteData result = null;
		Session2 session = null;

		if( ( (session = (Session2)sessions.get(sessionKey)) != null ) )
		{
			result = new ByteData(session.getChanges());
			session.clearChanges();
		}
		return result;
	}

	public ByteData getInfo(String sessionKey)
	{
		ByteData result = null;
		Session2 session = null;

		if( ( (session = (Session2)sessions.get(sessionKey)) != null ) )
		{
			result = new ByteData(session.getData());
		}
		return result;
	}


	public void dump(PrintWriter pw)
	{
		int skipRow = Session2.testMode;
		int rowCount = 0;
		int methodCount = 0;

		pw.println("<TABLE border=\"1\">");
		pw.println("<TD>" +
				" Session key " + "</TD>" +
				"<TD>" +" D "+"</TD>"+
				"<TD> CO "+"</TD>"+
				"<TD> CI "+"</TD>"+
				"<TD> L "+"</TD>"+
				"<TD> User id "+"</TD>"+
				"<TD> Methods "+"</TD>"+
				"<TD> Local "+"</TD>"+
				"<TD> Owner Dist Id "+"</TD>"+
				"<TD> Last kept resourse request "+"</TD>"+
				"<TD> Last auth request sent " +"</TD>"+
				"<TD> EOW flag "+"</TD>"+
				"<TD> EOW auth meth "+"</TD>"+
				"<TD> Channel "+"</TD>"+
				"<TD> not touched in (ms) "+"</TD>"+
				"<TD> extended timeout (ms) "+"</TD>"+
				"<TD> locked by "+"</TD>");

		// rowCount counts the rows actually written, and it feeds the summary table.
		Enumeration e = sessions.elements();

		while(e.hasMoreElements())
		{
			Session2 session = (Session2)e.nextElement();
			rowCount++;

			pw.println("<TR><TH>"+session.getSessionKey() + "</TH>");
			pw.println("<TH><A HREF=\"/deletesession/"+session.getSessionKey()+"\"" +
			"TARGET=\"indexFrame\">*</A>"+"</TH>");
			pw.println("<TH><A HREF=\"/checkoutsession/"+session.getSessionKey()+"\"" +
			"TARGET=\"indexFrame\">*</A>"+"</TH>");
			pw.println("<TH><A HREF=\"/checkinsession/"+session.getSessionKey()+"\"" +
			"TARGET=\"indexFrame\">*</A>"+"</TH>");
			pw.println("<TH><A HREF=\"/lookupsession/"+session.getSessionKey()+"\"" +
			"TARGET=\"indexFrame\">*</A>"+"</TH>");
		
			pw.println("<TH>"+escapeHtml(session.getUserId()) + "</TH>");

			pw.println("<TH>");

			// getAuthMethods returns a clone, so removeFirst empties only the copy; each method
			// prints as id(maxInactive), e.g. "3(600),".
			LinkedList am = session.getAuthMethods();

			if(am != null)
			{
				int len = am.size();
				for(int i=0; i< len; i++)
				{
					AuthenticationMethod tmp = (AuthenticationMethod)am.removeFirst();
					pw.print(tmp.getMechId()+"("+tmp.getMaxInactiveTime()+")"+",");
					// Counts methods over all sessions, so a session with two methods adds 2.
					methodCount++;
					if(skipRow != 0) break;
				}
			}

			pw.println("</TH>");

			pw.println("<TH>"+session.isEowFlag() + "</TH>");

			pw.println("<TH>");
			// The locker id is printed only when the EOW flag is false.
			if(! session.isEowFlag() )
			{
				pw.println(session.getLockedBy() );
			}

			pw.println("</TH>");

			pw.println("<TH>"+escapeHtml(session.getLastKeptRequest()) + "</TH>");

			pw.println("<TH>"+session.getMechanismId() + "</TH>");

			pw.println("<TH>" + "unimpl" +"</TH>");

			pw.println("<TH>"+ session.getExtendedTimeout() +"</TH>");
			pw.println("<TH>"+ "unimpl" +"</TH>");
			pw.println("<TH>"+ session.getNotTouchedMs() +"</TH>");
			pw.println("<TH>"+ session.getTimeoutExtension() +"</TH>");
			// Printed through the endpoint's toString, or "null" when the session is not checked
			// out.
			pw.println("<TH>"+ session.getCheckedOutBy() +"</TH></TR>");
			if(skipRow != 0) break;
		}

		pw.println("</TABLE>");

		pw.println("<TABLE border=\"1\">");
		pw.println("<TD>" + " Variable " + "</TD>" + "<TD> Value </TD>");
		pw.println("<TR><TH>Number of sessions "+"</TH>");
		pw.println("<TH>"+ rowCount + "</TH></TR>");
		pw.println("<TR><TH>Number of authentcated sessions "+"</TH>");
		pw.println("<TH>"+ methodCount + "</TH></TR>");
		pw.println("</TABLE>");

		if(SuperStorageEntity.debugMode) Session2.testMode++ ;
	}

	// Escapes markup characters of values written into the HTML dump.
	private static String escapeHtml(Object value)
	{
		// A null value becomes the text "null".
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			// Works character by character, so inserted entities are never escaped again, e.g.
			// "a<b&c" becomes "a&lt;b&amp;c".
			switch(ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

}
