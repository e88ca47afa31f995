/*
 * Builds an AgentHolder for a resource and parameter, gives it the agent lookup name, and stores
 * it through the TermHolderManager singleton before returning it.
 */
package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

public class AgentHolderFactory {

    public static AgentHolder createAgentHolder(String pResourceName,
						String pParameterName) throws StorageException {
	AgentHolder agentHolder = new AgentHolder(pResourceName);
	agentHolder.setLookupName(TermConstants.termNames[TermConstants.AGENT]);
	agentHolder.setParameterName(pParameterName);
	TermHolderManager.getInstance().storeHolder(agentHolder);
	return agentHolder;
    }
}
