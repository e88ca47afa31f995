/*
 * First converter in the chain and the base database version; it makes no changes and returns the
 * connection as given.
 */
package com.garlatec.authserver.dbconvert;

import com.garlatec.h2a.database.conversion.AbstractConverter;

import java.sql.Connection;

/**
 * Original database version 
 */
public final class DBConvert_53_0_0 extends AbstractConverter
{   
    public DBConvert_53_0_0()
    {
        super(true); 
    }

	public final Connection convert(Connection connection)
	{
		return connection;
	}
}
