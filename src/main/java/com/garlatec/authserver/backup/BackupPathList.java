/*
 * Builds the fixed set of auth server paths to back up: five entries under the data directory, the
 * certificates directory, and the auth server directory's children other than "ds".
 */
package com.garlatec.authserver.backup;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.util.env.PathList;

import java.io.File;

final class BackupPathList extends PathList {

  public BackupPathList() {
    super();
    
    addPath(rootPrefix + "data" + separator + 
        "AuthenticationServerConfiguration.txt");
    
    // Certificate directory
    addPath(rootPrefix + "data" + separator + 
        "certificates");
    
    // Trust store
    addPath(rootPrefix + "data" + separator + 
        "certificates" + separator + 
        "SgAuthServer"  + "TrustStore.cacerts");
    
    //Default server certificate
    addPath(rootPrefix + "data" + separator + 
        "certificates" + separator + 
        "SgAuthServer"  + ".crt");
    
    //Default server CSR
    addPath(rootPrefix + "data" + separator + 
        "certificates" + separator + 
        "SgAuthServer"  + ".csr");
    
    // Key store
    addPath(rootPrefix + "data" + separator + 
        "certificates" + separator + 
        "SgAuthServerKeyStore" + ".keys");
    
    // Auth server directory, except entries named "ds"
    addMatching(new File(AuthServerConfiguration.authServerDir), 
                 "(?!ds$).*", true);
    
    // In debug mode each construction raises the shared counter. Because AuthServerBackup builds
    // one of these in its constructor, its later OpenDJ dump then throws NotInitializedException.
    if (SuperStorageEntity.debugMode) {
      ++ NotInitializedException.initCount;
    }
  }
}
