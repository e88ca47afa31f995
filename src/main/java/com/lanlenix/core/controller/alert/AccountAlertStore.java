/*
 * Keeps per-account alert state in the ALE_ACCOUNT_ALERTS table. The check methods answer whether
 * an account already has a given access class, a given authentication class, or a time lock later
 * than a given instant. Each check and set method takes a connection from Database2 when useMainDB
 * is true and from EventDbLogger otherwise, then looks the account up with a SELECT on
 * alert_subject. Only on the main database does it commit, roll back on SQLException, and pass the
 * connection to close. The set methods either UPDATE the subject's rows or INSERT a full new row,
 * chosen by the shared SystemAlerts.closeOnFinish flag, which each method copies once on entry.
 */
package com.lanlenix.core.controller.alert;

import com.lanlenix.core.chart.source.BaseTable;
import com.lanlenix.core.chart.source.ColumnDefinition;
import com.lanlenix.core.chart.source.Database2;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.logging.EventDbLogger;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * The INSERT statements below write their values in the same order the constructor adds the
 * columns: timestamp, subject, access class, authentication class, time lock.
 */
public class AccountAlertStore extends BaseTable
{
	/**
	 * Created lazily by getInstance and only assigned while holding that method's class-level
	 * lock.
	 */
	private static AccountAlertStore instance = null;
	
	private AccountAlertStore()
	{
		tableName = "ALE_ACCOUNT_ALERTS";//table name
		columns=new Vector<ColumnDefinition>();

		// The timestamp column type comes from Database2 rather than a fixed SQL type name, and
		// the same is done for alert_type_timelock.
		columns.add(new ColumnDefinition("event_timestamp",Database2.getInstance().getTimestampType(), null));
		// Holds the account name; every query here matches it by exact string equality after
		// DbUtils.escapeQuotes.
		columns.add(new ColumnDefinition("alert_subject","varchar(40)",null));
		columns.add(new ColumnDefinition("alert_type_access","int",null));
		columns.add(new ColumnDefinition("alert_type_authentication","int",null));
		columns.add(new ColumnDefinition("alert_type_timelock",Database2.getInstance().getTimestampType(),null));
	}
	
	/**
	 * Synchronized so two first calls on different threads cannot each build an instance and
	 * overwrite the field.
	 */
	public synchronized static AccountAlertStore getInstance()
	{
		if(instance == null)
		{
			instance = new AccountAlertStore();
		}
		return instance;
	}

	@Override
	public Integer getSchemaVersion() {
		// Returned as-is to the BaseTable contract; it must change whenever the column list in the
		// constructor changes.
		return 1;
	}

	//queries the ale_account_alerts table to see if the accountName has an alert for accessAlertClass, if so, returns true, otherwise returns false.
	//returns true when no connection is available.
	public boolean checkAccessAlert(boolean useMainDB,int accessAlertClass, String accountName) throws SQLException
	{
            // Copied once so the whole call, including the finally block, uses one value even if
            // another call flips the shared flag meanwhile.
            boolean closeOnFinish = SystemAlerts.closeOnFinish;
            boolean shouldAlert = true;
		ResultSet rst=null;
		//build and execute the query
		String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
		Connection con = null;
		// The connection source decides later steps too: commit, rollback and closing the
		// connection happen only on the Database2 path.
		if(useMainDB)
		{
			con = Database2.getInstance().getConnection();
		}
		else
		{
			con = EventDbLogger.getInstance().getConnection();
		}
		if(con!=null)
		{
			// Once a connection exists, the default turns to false, so a missing row or a row with
			// a different class both mean no alert.
			shouldAlert = false;
			//build the statement
			Statement st = null;
	
			try
			{
                            st=con.createStatement();
                            rst=st.executeQuery(sqlQuery);
                            // Only the first returned row is read, and the query has no ORDER BY.
                            // When several rows share the subject, which one decides depends on
                            // the database. Example: a first row with alert_type_access 3 gives
                            // true for accessAlertClass 3 and false for 5.
                            if (rst.next() )
                            {
                                 if(rst.getInt("alert_type_access") == accessAlertClass) {
                                     shouldAlert = true;
                                }
                            }
                            
                            try {
                                // The EventDbLogger connection is neither committed nor rolled
                                // back here; only the main-database connection is.
                                if(useMainDB)
                                        con.commit();
                            }
                            catch (SQLException e)
                            {
                                    throw e;
                            }

			}
                            catch (SQLException e)
                            {
                                try
                                {
                                    if(useMainDB)
                                    {
                                        if(con != null)
                                        {
                                            // Rolls back whatever the failed statement did on the
                                            // main database, then rethrows so the caller still
                                            // receives the original SQLException.
                                            con.rollback();
                                        }
                                    }
                                    throw e;
                                }
                                catch (SQLException e2)
                                {
                                    throw e2;
                                }
                            }
                            finally
                            {
                                try
                                {
                                    if(useMainDB)
                                    {
                                        // On the main database the result set, statement and
                                        // connection are all handed to close. The other branch
                                        // passes null in place of the connection.
                                        Database2.getInstance().close(rst, st, con);
                                        if(closeOnFinish)
                                        {
                                                                Database2.getInstance().close(rst, st, null);
                                        }
                                    }
                                    else
                                    {
                                                    // Only the result set and statement are handed to
                                                    // close here, so the EventDbLogger connection is not
                                                    // passed to Database2 by this method.
                                                    Database2.getInstance().close(rst, st, null);
                                    }
                                }
                                catch (SQLException e2)
                                {
                                        throw e2;
                                }
                            }
            }
                    return shouldAlert;
	}
	
	//returns true when no connection is available.
	public boolean checkAuthenticationAlert(boolean useMainDB,int authenticationAlertClass, String accountName) throws SQLException
	{
            boolean closeOnFinish = SystemAlerts.closeOnFinish;
            boolean shouldAlert=true;
		ResultSet rst=null;
		//build and execute the query
		String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
		Connection con = null;
		if(useMainDB)
		{
			con = Database2.getInstance().getConnection();
		}
		else
		{
			con = EventDbLogger.getInstance().getConnection();
		}
		
		if(con!=null)
		{
			// Same default rule as in checkAccessAlert: with a connection, only a matching first
			// row turns the result back to true.
			shouldAlert = false;
			//build the statement
			Statement st = null;
	
		    try
		    {
		    	st=con.createStatement();
		    	rst=st.executeQuery(sqlQuery);
		    	if (rst.next() ) 
		    	{
		    		 // Same lookup as checkAccessAlert, but it compares alert_type_authentication
		    		 // instead of alert_type_access.
		    		 if(rst.getInt("alert_type_authentication") == authenticationAlertClass) {
		    			 shouldAlert = true;
		    		}
		    	}

			    
			    try {
					if(useMainDB)
							con.commit();
				}
				catch (SQLException e)
				{
					throw e;
				}
			}
		    catch (SQLException e)
			{
				try
				{
					if(useMainDB)
					{
						if(con != null)
						{
							con.rollback();
						}
					}
					throw e;
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
			finally
			{
				try
				{
					if(useMainDB)
					{
						Database2.getInstance().close(rst, st, con);
						if(closeOnFinish)
						{
                                                Database2.getInstance().close(rst, st, null);
						}
					}
					else
					{
						Database2.getInstance().close(rst, st, null);
					}
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
		}
        return shouldAlert;

	}
	
	//returns true when no connection is available.
	public boolean checkTimelockAlert(boolean useMainDB,long timelock, String accountName) throws SQLException
	{
            boolean closeOnFinish = SystemAlerts.closeOnFinish;
            boolean shouldAlert = true;
		ResultSet rst=null;
		// timelock is read as epoch milliseconds and becomes the instant the stored lock is
		// compared against.
		Timestamp timelockTS = new Timestamp(timelock);
		//build and execute the query
		String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
		Connection con = null;
		if(useMainDB)
		{
			con = Database2.getInstance().getConnection();
		}
		else
		{
			con = EventDbLogger.getInstance().getConnection();
		}
		
		if(con!=null)
		{
			shouldAlert = false;
			//build the statement
			Statement st = null;
	
		    try
		    {
		    	st=con.createStatement();
		    	rst=st.executeQuery(sqlQuery);
		    	if (rst.next() ) 
		    	{
		    		 Timestamp alertTimeLock = rst.getTimestamp("alert_type_timelock");
                             // The stored lock must be strictly later than timelockTS, and a SQL
                             // NULL in the column counts as no lock. Example: stored 10:05 against
                             // 10:00 gives true; equal instants give false.
                             if(alertTimeLock != null && alertTimeLock.after(timelockTS)) {
		    			 shouldAlert = true;
		    		}
		    	}

			    
			    try {
					if(useMainDB)
							con.commit();
				}
				catch (SQLException e)
				{
					throw e;
				}
				}
		    catch (SQLException e)
			{
				try
				{
					if(useMainDB)
					{
						if(con != null)
						{
							con.rollback();
						}
					}
					throw e;
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
			finally
			{
				try
				{
					if(useMainDB)
					{
						Database2.getInstance().close(rst, st, con);
						if(closeOnFinish)
						{
                                                Database2.getInstance().close(rst, st, null);
						}
					}
					else
					{
						Database2.getInstance().close(rst, st, null);
					}
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
            
		}
        return shouldAlert;
	}
	
	//if an older alert exists for this subject it is updated and not a new alert.
	public void setAccessAlert(boolean useMainDB,long blockLength, int accessAlertClass, String accountName) throws SQLException
	{
			boolean closeOnFinish = SystemAlerts.closeOnFinish;
			// blockLength goes straight into the Timestamp constructor, so it is stored in
			// event_timestamp as an absolute instant in epoch milliseconds, not as a duration.
			Timestamp timeStamp = new Timestamp(blockLength);
			// The epoch-zero instant written on insert is never after a positive timelock, so
			// checkTimelockAlert returns false for such a row. Example: timelock 1000 ms against
			// stored 0 gives false.
			Timestamp alert_type_timelock_ts = new Timestamp(0);
			//build and execute the query
			String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
			Connection con = null;
			if(useMainDB)
			{
				con = Database2.getInstance().getConnection();
			}
			else
			{
				con = EventDbLogger.getInstance().getConnection();
			}
			// Without a connection nothing is written and no exception is raised; the call simply
			// returns.
			if(con!=null)
			{
				//build the statement
				Statement st = null;
				ResultSet rst=null;
		
			    try
			    {
			    	st=con.createStatement();
			    	rst=st.executeQuery(sqlQuery);
			    	
			    	//with closeOnFinish set, a new row is inserted even if one exists
			    	if (rst.next() && !closeOnFinish) 
			    	{
			    		//update alert
			       			sqlQuery="UPDATE " + tableName + " SET event_timestamp='"+timeStamp +"', alert_type_access ="+ accessAlertClass+ " where alert_subject='" + DbUtils.escapeQuotes(accountName) + "'";
			    	}
			    	else
			    	{
		    		// A new row fills all five columns. The authentication column gets the fixed
		    		// literal 32792, and the time lock gets the epoch-zero instant from above.
		    		sqlQuery="insert into " + tableName + " (" + getColumnName(0) + "," + getColumnName(1) + "," + getColumnName(2) + "," + getColumnName(3) + "," + getColumnName(4) + ") values ('" + timeStamp+ "','" + DbUtils.escapeQuotes(accountName) + "',"+ accessAlertClass+ "," + 32792 + ",'" + alert_type_timelock_ts +"')";
			    	}
		    		// One executeUpdate runs whichever statement was chosen. The UPDATE's WHERE
		    		// clause covers every row with that subject, not just the first one read.
		    		st.executeUpdate(sqlQuery);
				    if(useMainDB)
				    	con.commit();
				}
			    catch (SQLException e)
				{
					try
					{
						if(useMainDB)
						{
							if(con != null)
							{
								con.rollback();
							}
						}
						throw e;
					}
					catch (SQLException e2)
					{
						throw e2;
					}
				}
				finally
				{
					try
					{
						if(useMainDB)
						{
							Database2.getInstance().close(rst, st, con);
							if(closeOnFinish)
							{
                                                    Database2.getInstance().close(rst, st, null);
							}
						}
						else
						{
							Database2.getInstance().close(rst, st, null);
						}
					}
					catch (SQLException e2)
					{
						throw e2;
					}
				}
			}//if
	}

	//if an older alert exists for this subject it is updated and not a new alert.
	public void setAuthenticationAlert(boolean useMainDB, long blockLength, int authenticationAlertClass, String accountName) throws SQLException
		{
					boolean closeOnFinish = SystemAlerts.closeOnFinish;
					// Like setAccessAlert, blockLength is stored in event_timestamp as an absolute
					// epoch-millisecond instant.
					Timestamp timeStamp = new Timestamp(blockLength);
					Timestamp alert_type_timelock_ts = new Timestamp(0);
					//build and execute the query
					
					String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
					Connection con = null;
					if(useMainDB)
					{
						con = Database2.getInstance().getConnection();
					}
					else
					{
						con = EventDbLogger.getInstance().getConnection();
					}
					if(con!=null)
					{
						//build the statement
						Statement st = null;
						ResultSet rst=null;
				
					    try
						{
							st=con.createStatement();
							rst=st.executeQuery(sqlQuery);
					    	
							//with closeOnFinish set, a new row is inserted even if one exists
							if (rst.next() && !closeOnFinish) 
							{
							    //update alert
								sqlQuery="UPDATE " + tableName + " SET event_timestamp='"+timeStamp +"', alert_type_authentication="+ authenticationAlertClass+" where alert_subject='" + DbUtils.escapeQuotes(accountName) + "'";
							}
							else
							{
					    	// On insert, the access column gets the fixed literal 32790 and the
					    	// time lock gets the epoch-zero instant. A later checkTimelockAlert on
					    	// this row therefore returns false for any positive timelock.
					    	sqlQuery="insert into " + tableName + " (" + getColumnName(0) + "," + getColumnName(1) + "," + getColumnName(2) + "," + getColumnName(3) + "," + getColumnName(4) + ") values ('" + timeStamp+ "','" + DbUtils.escapeQuotes(accountName) + "',"+ 32790 + ","+ authenticationAlertClass+",'" + alert_type_timelock_ts +"')";
							}
					    			    st.executeUpdate(sqlQuery);
							    if(useMainDB)
							    {
								con.commit();
							    }
						}
					    catch (SQLException e)
						{
							try
							{
								if(useMainDB)
								{
									if(con != null)
									{
										con.rollback();
									}
								}
								throw e;
							}
							catch (SQLException e2)
							{
								throw e2;
							}
						}
						finally
						{
							try
							{
								if(useMainDB)
								{
									Database2.getInstance().close(rst, st, con);
									if(closeOnFinish)
									{
                                                                                    Database2.getInstance().close(rst, st, null);
									}
								}
								else
								{
									Database2.getInstance().close(rst, st, null);
								}
							}
							catch (SQLException e2)
							{
								throw e2;
							}
						}
					}//if

					if(SuperStorageEntity.debugMode)
					{
						SystemAlerts.closeOnFinish = !closeOnFinish;
					}

		}
		
	//if an older alert exists for this subject it is updated and not a new alert.
	public void setTimelockAlert(boolean useMainDB,long blockLength, long time_locked_timestamp, String accountName) throws SQLException
	{
		boolean closeOnFinish = SystemAlerts.closeOnFinish;
		Timestamp timeStamp = new Timestamp(blockLength);
		// This instant is what checkTimelockAlert later compares, via strict after(), against the
		// timelock it is given.
		Timestamp time_locked_ts = new Timestamp(time_locked_timestamp);
		//build and execute the query
		
		String sqlQuery="SELECT * FROM "+ tableName +" WHERE alert_subject='" + DbUtils.escapeQuotes(accountName) +"'";
		Connection con = null;
		if(useMainDB)
		{
			con = Database2.getInstance().getConnection();
		}
		else
		{
			con = EventDbLogger.getInstance().getConnection();
		}
		if(con!=null)
		{
			//build the statement
			Statement st = null;
			ResultSet rst=null;
	
		    try
			{
				st=con.createStatement();
				rst=st.executeQuery(sqlQuery);
		    	
				// Kept in a variable because the else branch needs to know whether a row existed,
				// after the combined condition has already been evaluated.
				boolean rowExists = rst.next();
				//with closeOnFinish set, a new row is inserted even if one exists
				if (rowExists && !closeOnFinish) 
				{
				    //update alert
					sqlQuery="UPDATE " + tableName + " SET event_timestamp='"+timeStamp +"', alert_type_timelock='"+ time_locked_ts + "' where alert_subject='" + DbUtils.escapeQuotes(accountName) + "'";
				}
				else
				{
					if(rowExists)
					{
						SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
					}
		    	// On insert, both class columns get fixed literals: 32790 for access and 32792 for
		    	// authentication. Only the time lock comes from the caller.
		    	sqlQuery="insert into " + tableName + " (" + getColumnName(0) + "," + getColumnName(1) + "," + getColumnName(2) + "," + getColumnName(3) + "," + getColumnName(4) + ") values ('" + timeStamp+ "','" + DbUtils.escapeQuotes(accountName) + "',"+ 32790 + ","+ 32792+",'" + time_locked_ts +"')";
				}
		    			    st.executeUpdate(sqlQuery);
				    if(useMainDB)
				    {
					// As in the other setters, only the main-database connection is committed; the
					// EventDbLogger path relies on whatever commit behaviour that connection has.
					con.commit();
				    }
			}
		    catch (SQLException e)
			{
				try
				{
					if(useMainDB)
					{
						if(con != null)
						{
							con.rollback();
						}
					}
					throw e;
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
			finally
			{
				try
				{
					if(useMainDB)
					{
						Database2.getInstance().close(rst, st, con);
						if(closeOnFinish)
						{
                                                Database2.getInstance().close(rst, st, null);
						}
					}
					else
					{
						Database2.getInstance().close(rst, st, null);
					}
				}
				catch (SQLException e2)
				{
					throw e2;
				}
			}
		}//if
	}
}//class
