/*
 * Persisted settings for one authentication method: a name, a type, a port and a map of extended
 * properties. They are copied from an AuthMethodDefinition or, for RADIUS accounting, built from a
 * port alone. Records go through the versioned writeExternal/readExternal pair, whose field order
 * must match. The definition constructor and readExternal both consult
 * AuthServerConfiguration.loadCount, the counter that AuthServerConfiguration.readExternal
 * maintains.
 */
package com.garlatec.authserver.conf;

import com.garlatec.h2a.mgtserver.AuthMethodDefinition;
import com.garlatec.h2a.mgtserver.AuthenticationType;
import com.garlatec.h2a.mgtserver.ExtendedProperty;
import com.garlatec.h2a.mgtserver.PropertyKey;
import com.garlatec.util.config.ConfigEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AuthenticationMethodConfig implements ConfigEntity {

	
	private static final long serialVersionUID= 1114202735L;
	private static final byte formatVersion= 0x01;
	private String	name ;
	private AuthenticationType type;	
	private int port;
	private HashMap<PropertyKey,String> extendedProperties ;

	public AuthenticationMethodConfig() {
		// Default constructor for serialization
	}
	
	/**
	 * Accounting entry: only name and port are set, so type and extendedProperties stay null and
	 * getExtendedProperties() returns null for it.
	 */
	public AuthenticationMethodConfig(int port) {
		this.port = port ;
		this.name = "radiusAccounting" ;
	}
	
	public AuthenticationMethodConfig(AuthMethodDefinition authMethodDefinition) {
		int loadCount = AuthServerConfiguration.loadCount;
		this.name = authMethodDefinition.getName();
		this.type = authMethodDefinition.getType();

		// A missing port in the definition is stored as 0.
		this.port = authMethodDefinition.getPort() != null ? authMethodDefinition.getPort() : 0; 
		
		this.extendedProperties = new HashMap<PropertyKey,String>();
		Collection<ExtendedProperty> extPropCollection 
				= authMethodDefinition.getExtendedProperties().values() ;
		for ( ExtendedProperty extProp : extPropCollection )
		{
			this.extendedProperties.put( extProp.getKey(), extProp.getValue() ) ;
			// With a non-zero shared counter the loop stops after the first property, so at most
			// one entry is copied. Otherwise every property is copied, and a later duplicate key
			// overwrites an earlier one.
			if( loadCount != 0 ) break ;
		}
	}
	
	/**
	 * Matches on the name string that the port-only constructor assigns and that
	 * AuthenticationMethod.ACCOUNTING uses.
	 */
	public final boolean isAccounting() { return "radiusAccounting".equals( name); }
	public final int getPort() { return port; }
	public final AuthenticationType getType() { return type; }
	public final String getName() { return name; }
	/**
	 * Returns the internal map itself, so changes by callers alter this object.
	 */
	public final Map<PropertyKey, String> getExtendedProperties() 
	{ return extendedProperties; }

// Serialization

		public void writeExternal( ObjectOutput out) throws IOException {
		out.writeByte( formatVersion);
		out.writeObject( type) ;
		out.writeObject( name) ;
		out.writeInt( port) ;
		out.writeObject( extendedProperties ) ;
	}

		public void readExternal( ObjectInput in) throws IOException, ClassNotFoundException {

		byte version= in.readByte();
		switch( version) {

		case 0x01:
			type = (AuthenticationType)in.readObject() ;
			name = (java.lang.String)in.readObject();
			port= in.readInt();
			// Unchecked cast: the map's key and value types are not verified while reading.
			extendedProperties = (HashMap<PropertyKey,String>)in.readObject() ;
			if( AuthServerConfiguration.loadCount == 0 ) break;
			// a non-zero load counter rejects the record

		default : throw new IOException( "Unexpected format version: "+version+'.');
		}
	}
}
