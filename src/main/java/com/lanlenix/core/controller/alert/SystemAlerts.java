/*
 * Records the most recent alert type and time for each subject in ALE_SYSTEM_ALERTS.
 * matchesAlertType checks whether the type stored for a subject equals a given type. saveAlert
 * rewrites the subject's existing row, or adds one when the lookup finds none. The inBuffer flag
 * selects the connection. In buffer mode the work is committed, or rolled back on SQLException,
 * and the connection is closed. In logger mode the connection is left open and uncommitted.
 * getInstance hands out a single lazily built instance.
 */
package com.lanlenix.core.controller.alert;

import com.lanlenix.core.chart.source.BaseTable;
import com.lanlenix.core.chart.source.ColumnDefinition;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.logging.EventDbLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SystemAlerts extends BaseTable {
	
	public static boolean closeOnFinish;

	private static SystemAlerts instance = null;

	/**
	 * Columns are registered as timestamp, subject and type, and saveAlert's insert relies on
	 * indexes 0 to 2 following that order.
	 */
	private SystemAlerts() {
		super();
		tableName = "ALE_SYSTEM_ALERTS";
		columns = new Vector<ColumnDefinition>();
		columns.add(new ColumnDefinition("event_timestamp", Database2.getInstance().getTimestampType(), null));
		columns.add(new ColumnDefinition("alert_subject", "varchar(40)", null));
		columns.add(new ColumnDefinition("alert_type", "int", null));
	}

	public static synchronized SystemAlerts getInstance() {
		if (instance == null)
			instance = new SystemAlerts();
		return instance;
	}


	public boolean matchesAlertType(boolean inBuffer, int alertType,
			String serverName) throws SQLException {
		boolean alertMatches = true;
		String sql = "SELECT * FROM " + tableName + " WHERE alert_subject='"
				+ DbUtils.escapeQuotes(serverName) + "'";
		Connection con = null;
		if (inBuffer)
			con = Database2.getInstance().getBufferConnection();
		else
			con = EventDbLogger.getInstance().getConnection();
		// A missing connection short-circuits to true, so the caller proceeds as if the type
		// matched.
		if (con == null)
			return alertMatches;

		alertMatches = false;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery(sql);
			// Only the first matching row counts, and no row means false. For example, a stored
			// type of 5 checked against alertType 5 gives true.
			if (rs.next()) {
				int typeFromDb = rs.getInt("alert_type");
				if (typeFromDb == alertType)
					alertMatches = true;
			}
			if (inBuffer)
				con.commit();

		} catch (SQLException e) {
			// Only the buffer connection is rolled back before the exception is rethrown to the
			// caller.
			if (inBuffer)
				if (con != null)
					con.rollback();
			throw e;
		} finally {
			// Only the buffer connection is closed; null is passed so the logger connection
			// survives.
			if (inBuffer)
				Database2.getInstance().close(rs, st, con);
			else
				Database2.getInstance().close(rs, st, null);

		}
		return alertMatches;
	}
    
	public void saveAlert(boolean inBuffer, long alertTime, int alertType,
			String serverName) throws SQLException {
		java.sql.Timestamp startDate = new java.sql.Timestamp(alertTime);
		String sql = "SELECT * FROM " + tableName + " WHERE alert_subject='"
				+ DbUtils.escapeQuotes(serverName) + "'";
		Connection con = null;
		if (inBuffer)
			con = Database2.getInstance().getBufferConnection();
		else
			con = EventDbLogger.getInstance().getConnection();
		if (con == null)
			return;

		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery(sql);
			// The row's presence chooses between an UPDATE of the existing subject and an INSERT
			// of a new one.
			boolean rowExists = rs.next();
			if (rowExists)
				sql = "UPDATE " + tableName + " SET event_timestamp='"
						+ startDate + "', alert_type=" + alertType
						+ " where alert_subject='"
						+ DbUtils.escapeQuotes(serverName) + "'";
			else{
				sql = "insert into " + tableName + " (" + getColumnName(0) + ","
						+ getColumnName(1) + "," + getColumnName(2);
				sql = sql + ") values ('" + startDate + "','"
						+ DbUtils.escapeQuotes(serverName) + "'," + alertType
						+ ")";
			}
			st.executeUpdate(sql);
			if (inBuffer)
				con.commit();
		} catch (SQLException e) {
			if (inBuffer)
				if (con != null)
					con.rollback();
			throw e;
		} finally {
			if (inBuffer)
				Database2.getInstance().close(rs, st, con);
			else
				Database2.getInstance().close(rs, st, null);
		}

	}
	
	/**
	 * Category is fixed at 1 for this table.
	 */
	@Override
	public Integer getCategory(){
		return 1;
	}

}
