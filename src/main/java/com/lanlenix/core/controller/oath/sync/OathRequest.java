package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.jobs.ResultItem;
import com.lanlenix.core.controller.oath.jobs.TokenItem;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.storage.StorageException;

import java.util.List;

/**
 * Generic class representing OATH requests.
 */
public interface OathRequest {

    /**
     * stopBatch tells the Authentication Service that the current batch should end.
     * 
     * @param binding node binding
     * @throws LcpException
     * @throws StorageException
     */
    public void stopBatch(NodeBinding binding) throws LcpException, StorageException;


    /**
     * sendNoMoreTokens tells the Authentication Service that no more tokens will be added.
     * 
     * @param binding node binding
     * @throws LcpException
     * @throws StorageException
     */
    public void sendNoMoreTokens(NodeBinding binding) throws LcpException, StorageException;


    /**
     * addTokens
     * 
     * @param tokens tokens to send
     * @param binding node binding
     * @return true if the Authentication Service accepted the tokens
     * @throws LcpException
     * @throws StorageException
     */
    public boolean addTokens(List<? extends TokenItem> tokens, final NodeBinding binding)
            throws LcpException, StorageException;


    /**
     * fetchResults
     * 
     * @param binding node binding
     * @return the results of the request
     * @throws LcpException
     * @throws StorageException
     */
    public List<? extends ResultItem> fetchResults(final NodeBinding binding) throws LcpException,
            StorageException;


    /**
     * @return descriptive literal of the request
     */
    @Override
    public abstract String toString();
}
