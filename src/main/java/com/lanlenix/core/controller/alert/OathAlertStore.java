/*
 * Declares the ALE_OATH_ALERTS table as a lazily created singleton with event timestamp, subject
 * and a single alert type column. It runs no queries itself and only exposes its table name for
 * one database type.
 */
package com.lanlenix.core.controller.alert;

import com.lanlenix.core.chart.source.BaseTable;
import com.lanlenix.core.chart.source.ColumnDefinition;
import com.lanlenix.core.chart.source.Database2;

import java.util.Vector;

public class OathAlertStore extends BaseTable
{
	private static OathAlertStore instance = null;
	
	private OathAlertStore()
	{
		tableName = "ALE_OATH_ALERTS";//table name
		columns=new Vector<ColumnDefinition>();

		columns.add(new ColumnDefinition("event_timestamp",Database2.getInstance().getTimestampType(), null));
		columns.add(new ColumnDefinition("alert_subject","varchar(40)",null));
		columns.add(new ColumnDefinition("alert_type","int",null));
	}
	
	public synchronized static OathAlertStore getInstance()
	{
		if(instance == null)
		{
			instance = new OathAlertStore();
		}
		return instance;
	}

	@Override
	public Integer getSchemaVersion() {
		return 1;
	}
	
	//null unless the database type is 3
	public String getEnabledAlertName()
	{
		// Any other database type yields null, so callers must handle a null name.
		if(Database2.getInstance().getDatabaseType() == 3)
		{
			return getTableName();
		}
		else
		{
			return null;
		}
	}
}
