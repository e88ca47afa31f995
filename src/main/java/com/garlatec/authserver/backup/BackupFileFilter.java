/*
 * Rejects every file whose name starts with "authserverdata" or "db" and accepts all other files.
 */
package com.garlatec.authserver.backup;

import java.io.File;
import java.io.FileFilter;

/**
 * Excludes auth server data and database files.
 */
class BackupFileFilter implements FileFilter {
  final AuthServerBackup owner;
  
  BackupFileFilter( final AuthServerBackup owner ) {
    this.owner = owner;     
  }
  
  @Override
  public boolean accept( final File file ) {
    final String fileName = file.getName();
    if(    fileName.startsWith("authserverdata") 
        || fileName.startsWith("db") ) {
      return false;
    }
    
    return true;
  }
}
