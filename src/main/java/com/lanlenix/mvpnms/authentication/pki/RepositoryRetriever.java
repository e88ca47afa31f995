package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.sync.ChannelThread;

/**
 * Fetches a <em>single</em> CRL from a repository.
 * <p/>
 * RepositoryRetriever expects the <code>owner</code> PKIHandler to perform the timeout
 * on its receive operation. Hence, the "empty" reply in a timeout situation originates from the
 * PKIHandler.
 *
 */
class RepositoryRetriever extends ChannelThread {

	/**
	 * One thread per fetch. It sends exactly one reply and then ends.
	 */
	final RetrieveRequest request;
	final ChannelThread replyTo;
	final PkiHandler owner;

	/**
	 * To create a RepositoryRetriever an owner PKIHandler must be present.
	 * @param owner The owner of this fetch operation.
	 * @param request Request parameters
	 * @param replyTo Target of reply
	 */
	RepositoryRetriever(PkiHandler owner,RetrieveRequest request,ChannelThread replyTo) {

		super();

		this.owner         = owner;
		this.request       = request;
		this.replyTo       = replyTo;
	}


	/**
	 * Fetches the CRL and sends the reply.
	 */
	@Override
	public void run() {

		// stuff[0] is the CRL or null and stuff[1] the error. The request payload is echoed back
		// so the handler can find its CDP.
		Object[] stuff = CrlFetcher.fetch(request.getCdpInfo());
		// 2 is the reply event of PkiHandler
		send(replyTo, 2, new RetrieveReply(owner, stuff[0], request.getPayload(), stuff[1]));
	}
}
