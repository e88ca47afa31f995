/*
 * Reports that the embedded server is not ready for a backup; the static initCount is shared
 * across the process and checked by AuthServerBackup before it dumps.
 */
package com.garlatec.authserver.backup;

import com.garlatec.util.exceptions.ApplicationException;
import com.garlatec.util.message.MessageTemplate;

@MessageTemplate("Authentication Server not initialized: {message}")
public final class NotInitializedException extends ApplicationException {
    
    public static int initCount = 0;
    
    public NotInitializedException() {
        super("Authentication Server not initialized.");      
    }
}
