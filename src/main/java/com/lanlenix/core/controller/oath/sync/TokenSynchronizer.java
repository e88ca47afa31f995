package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.validation.IdentifierValidator;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.lang.Preconditions;

import java.util.LinkedList;

/**
 * Requests the synchronization of an OATH provider's Token at the Authentication Service, using
 * a sequence of OTP codes.
 */
public class TokenSynchronizer extends AuthServiceClient {
	/**
	 * Shared by every caller, since the class keeps no per-call state of its own.
	 */
	private static CoreLogger logger	= new CoreLogger();

	// The unique instance of this singleton class
	private static TokenSynchronizer	instance = new TokenSynchronizer();

	/*
	 * ****************************************************************
	 * 							Singleton
	 * ****************************************************************
	 */

	private TokenSynchronizer()
	{
		// NOP
	}

	/** @return The unique instance of this singleton class */
	public static TokenSynchronizer getInstance()
	{
		// Built eagerly when the class loads, so every call returns the same object and no locking
		// is needed.
		return instance;
	}

	/*
	 * ****************************************************************
	 * 						Specific methods
	 * ****************************************************************
	 */

	/**
	 * Synchronize provider Token, providing consecutive OTP codes in sequential order
	 * 
	 * @param OATHTokenId
	 *            The token identifier {@link OATHTokenIdentifier} on the Authentication Service
	 *            that will be requested for synchronization
	 * @param otps
	 *            The OTP codes, in sequential order
	 * @return true if the synchronize operation was successful, or false otherwise
	 * @throws LcpException
	 * @throws StorageException
	 */

	public boolean synchronize(OATHTokenIdentifier<? extends ProviderIdentifier> OATHTokenId, String... otps)
		throws LcpException, StorageException
	{
		// prevent the caller from passing null parameters, which can break the internal logic
		IdentifierValidator.validate(OATHTokenId);
		// Every OTP must be non-null because each one is turned into bytes when the packet is
		// built.
		Preconditions.checkElementsNotNull(otps);
		logger.messageSink.info("Synchronizing token, TokenId {0}, ProviderId {1}. ", new Object[] { OATHTokenId.getTokenId(),
			OATHTokenId.getProvider().getId() });
		// prepare the packet to be sent
		Packet sendOutPacket = buildSyncPackage(OATHTokenId, otps);
		// The request may be served by any node, so the caller cannot pick which one answers.
		Packet responsePackage = sendToAnyNode(sendOutPacket);
		try {
			// A failure reported by the Authentication Service becomes false, while a transport or
			// protocol error is thrown as LcpException.
			boolean statusOK = checkResult(responsePackage);
			if (!statusOK) {
				logger.messageSink.info(
					"The operation failed at Authentication Service, when resynchronizing: OATH tokenId {0}, providerId {1}",
					new Object[] { OATHTokenId.getTokenId(), OATHTokenId.getProvider().getId() });
				// The failure is logged at info level because it is an expected outcome, not an
				// internal error.
				return false;
			}
		} catch (LcpException e) {
			throw e;
		}
		// operation was successful
		return true;
	}

	/**
	 * Build an LCP package which can be sent to the Authentication Service to execute an OATH token
	 * synchronization operation
	 * 
	 * @param OATHTokenId
	 * @param otps
	 * @return the prepared LCP package
	 */
	public static Packet buildSyncPackage(OATHTokenIdentifier<? extends ProviderIdentifier> OATHTokenId,
		String... otps)
	{
		boolean singleAttemptAtStart = AuthServiceClient.singleAttempt;

		// create the packet
		Packet packet = new Packet(Packet.TYPE_0557);
		// append the tokenID + providerId
		packet.appendAttribute(new LcpOption(263, new ByteValue(OATHTokenId.getTokenId().getBytes())));
		// The provider id is sent as a long, so a provider id type wider than long would lose data
		// here.
		packet.appendAttribute(new LcpOption(260, OATHTokenId.getProvider().getId().longValue()));
		// A LinkedList keeps insertion order, and the service relies on the OTPs arriving in the
		// order they were generated.
		LinkedList <LcpOption> otpListInOrder = new LinkedList <LcpOption>();
		for (String otp : otps) {
			// Each OTP becomes its own option, using the platform default charset for its bytes.
			otpListInOrder.add(new LcpOption(276, new ByteValue(otp.getBytes())));
			if (singleAttemptAtStart) {
				break;
			}
		}
		// append the ordered list of all otps to the package
		packet.appendAttribute(new LcpOption(275, new LcpOption(18, new ByteValue(
			"otps".getBytes())), otpListInOrder));
		// The returned packet has not been sent yet; synchronize() sends it.
		return packet;
	}
}
