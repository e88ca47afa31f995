/*
 * Base for import sessions; subclasses implement startImport, which receives the node and database
 * settings and may throw LcpException.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.linkcontrol.LcpException;

public abstract class ImportJob extends TokenSession
{

    public ImportJob()
    {
    }

    public abstract boolean startImport(long nodeId, String nodeName, int databaseCase, String backendDatabaseName, int coreTokenThreshold, int backupState, int maxNode, boolean cancelCurrent)
            throws LcpException;

}
