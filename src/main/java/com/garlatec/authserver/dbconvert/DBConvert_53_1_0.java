/*
 * Converter that follows DBConvert_53_0_0; it makes no changes and returns the given connection as
 * it is.
 */
package com.garlatec.authserver.dbconvert;

import com.garlatec.h2a.database.conversion.AbstractConverter;

import java.sql.Connection;

public final class DBConvert_53_1_0 extends AbstractConverter
{
    public DBConvert_53_1_0()
	{
		super(DBConvert_53_0_0.class);
	}

	public final Connection convert(Connection connection)
	{
		return connection;
	}
}
