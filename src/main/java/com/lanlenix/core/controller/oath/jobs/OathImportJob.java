/*
 * Runs an OATH token import through ImportRequest over one NodeBinding. startImport initiates the
 * import and succeeds only if the binding is valid afterwards; sendBatch takes up to ten queued
 * items per call and sends them; processResults fetches results and hands each to processEntry.
 * end stops the batch and cleanup signals that no more tokens follow. Send failures put the items
 * back in the queue, while fetch and shutdown failures are only logged.
 */
package com.lanlenix.core.controller.oath.jobs;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.sync.ImportRequest;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.LinkedList;
import java.util.List;

public class OathImportJob extends ImportJob
{

    /**
     * Static, so shared by all instances; one batch holds at most this many items.
     */
    private static int batchSize = 10;

    private static CoreLogger logger = new CoreLogger();

    private final NodeBinding binding = new NodeBinding();

    @Override
    protected int processResults()
    {
        try
        {
            List<ImportEntry> results = ImportRequest.getInstance().fetchResults(binding);
            for (ImportEntry entry : results)
            {
                processEntry(entry);
            }

            // Returns the number of fetched results, which equals the number passed to
            // processEntry.
            return results.size();
        }
        catch (LcpException lcpe)
        {
            logger.messageSink.error("Failed to get results from server. Message " + lcpe.getMessage());
            lcpe.printStackTrace();

            return 0;
        }
        catch (StorageException se)
        {
            logger.messageSink.error("Failed to get results from server. Message " + se.getMessage());
            se.printStackTrace();

            return 0;
        }
    }

    @Override
    public boolean startImport(long nodeId, String nodeName, int databaseCase, String backendDatabaseName, int coreTokenThreshold, int backupState, int maxNode, boolean cancelCurrent)
    {
        logger.messageSink.info("Starting OATH import...");

        try
        {
            ImportRequest importer = ImportRequest.getInstance();

            // A false answer from initiateImport fails the start without checking the binding.
            if (!importer.initiateImport(nodeId, nodeName, databaseCase, backendDatabaseName, coreTokenThreshold, backupState, maxNode, cancelCurrent, binding))
            {
                return false;
            }

            return binding.isValid();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.messageSink.error("Failed to initiate import of OATH tokens. " + e.getMessage());
        }

        return false;
    }

    @Override
    protected int sendBatch()
    {
        List<TokenItem> tokens = new LinkedList<TokenItem>();

        // The loop always makes batchSize calls to nextItem and skips null results, so a batch
        // holds between zero and ten items.
        for (int i = 0; i < batchSize; i++)
        {
            TokenItem item = nextItem();
            if (null != item)
            {
                tokens.add(item);
            }
        }

        // An empty batch sends nothing and returns 0.
        if (tokens.size() > 0)
        {
            try
            {
                ImportRequest.getInstance().addTokens(tokens, binding);
                return tokens.size();
            }
            catch (Exception e)
            {
                logger.messageSink.error("Failed to send batch of OATH Tokens to AS. " + e.getMessage());

                // On failure every taken item is requeued and 0 is returned, so a later call can
                // send them again.
                for (TokenItem item : tokens)
                {
                    requeue(item);
                }
            }
        }

        return 0;
    }

    @Override
    protected void end()
    {
        try
        {
            logger.messageSink.info("Ending OATH import.");
            // Exceptions from stopBatch are only logged, so ending never throws.
            ImportRequest.getInstance().stopBatch(binding);
        }
        catch (Exception e)
        {
            logger.messageSink.error("Failed to end OATH token import. " + e.getMessage());
        }
    }

    @Override
    protected void cleanup()
    {
        try
        {
            // Errors here are logged only, like those in end.
            ImportRequest.getInstance().sendNoMoreTokens(binding);
        }
        catch (Exception e)
        {
            logger.messageSink.error("Failed to communicate with server to end OATH token import" + e.getMessage());
        }
    }
}
