/*
 * A file entry for a key store file. Its open method returns a local handle on the file at the
 * entry's name, whatever access mode is requested. It also keeps a reference to the owning
 * certificates agent.
 */
package com.garlatec.authserver.agent;

import com.garlatec.h2a.mgtserver.StorableId;
import com.garlatec.h2a.storage.access.AccessMode;
import com.garlatec.h2a.storage.access.FileEntry;
import com.garlatec.h2a.storage.access.FileHandle;
import com.garlatec.h2a.storage.access.LocalFileHandle;

import java.io.File;

class KeyStoreFileEntry extends FileEntry
{    
	final AuthServerCertificates owner;  
	
	KeyStoreFileEntry(AuthServerCertificates owner, String fileName, String displayName, StorableId storableId)
	{
		super(fileName, displayName, storableId);
		this.owner = owner;
	}

	public final FileHandle open(AccessMode mode)
	{
		return new LocalFileHandle(new File(getName()));
	}
}
