package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.oath.validation.IdentifierValidator;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.lang.Preconditions;

/**
 * This Class is used to set or get Revocation status for the providers tokens.
 * 
 */
public class RevocationStatusManager extends AuthServiceClient {
	/**
	 * One logger is shared by every instance of this class.
	 */
	private static CoreLogger logger	= new CoreLogger();

	// The shared instance of this class
	private static RevocationStatusManager instance = new RevocationStatusManager();

	/** @return The shared instance of this class */
	public static RevocationStatusManager getInstance()
	{
		// Created when the class loads, so this never returns null.
		return instance;
	}

	/*
	 * ****************************************************************
	 * 						Specific methods
	 * ****************************************************************
	 */

	/**
	 * This method retrieves revocation status of a providers Token
	 * 
	 * @param OATHTokenId
	 *            identifier {@link OATHTokenIdentifier} pointing to the Authentication Service's
	 *            Token whose status we want to retrieve
	 * @return The Revocation status of that Providers Token
	 * @throws LcpException
	 * @throws StorageException
	 */

	public TokenStatus getRevocationStatus(OATHTokenIdentifier<? extends ProviderIdentifier> OATHTokenId)
		throws LcpException, StorageException
	{
		// Logged before validation, so this message also appears for calls that are then rejected.
		logger.messageSink.debug("Getting revocation status over lcp");

		// prevent the caller from passing null parameters, which can break the internal logic
		IdentifierValidator.validate(OATHTokenId);

		// create the packet with identifier data
		Packet sendOutPacket = new Packet(Packet.TYPE_0551);
		// The token id and provider id together name the token, the same pair the synchronizer
		// sends.
		sendOutPacket.appendAttribute(new LcpOption(263, new ByteValue(OATHTokenId.getTokenId().getBytes())));
		sendOutPacket.appendAttribute(new LcpOption(260, OATHTokenId.getProvider().getId().longValue()));

		// send the package
		Packet responsePackage = sendToAnyNode(sendOutPacket);
		try {
			// A failure status from the service gives null, so callers must tell null apart from a
			// valid TokenStatus.
			boolean statusOK = checkResult(responsePackage);
			if (!statusOK) {
				logger.messageSink.info(
					"The operation failed at Authentication Service, when asking for status for: OATH tokenID {0}, providerID {1}",
					new Object[] { OATHTokenId.getTokenId(), OATHTokenId.getProvider().getId() });
				return null;
			}
		} catch (LcpException e) {
			throw e;
		}
		// extract the token status
		LcpOption StatusAttr = responsePackage.getAttribute(261);
		try {
			if (StatusAttr == null) {
				logger.messageSink
					.error("The Authentication Service returned a status package without status option.");
				throw new LcpException(1,
					"Authentication Service returned package with missing option(s).");
			}
		} catch (LcpException e) {
			throw e;
		}
		// if a status was given, set the status for the token
		TokenStatus status = new TokenStatus();
		// The status name is read back as a string and must match a name that TokenStatus accepts.
		String statusname = new String(StatusAttr.getLCPStringValue().getBytes());
		// A status name that TokenStatus does not recognise also gives null, the same as a failed
		// request.
		if (!status.trySetStatus(statusname)) {
			return null;
		}
		return status;
	}

	/**
	 * Sets Revocation status for a providers Token
	 * 
	 * @param OATHTokenId
	 *            The specific Authentication Service OATHToken's identifier
	 *            {@link OATHTokenIdentifier} for which we want to set a status
	 * @param newStatus
	 *            the new status that is going to be set on the affected Token
	 * @return Success True or False (for the status change operation)
	 * @throws LcpException
	 * @throws StorageException
	 */

	public boolean setRevocationStatus(OATHTokenIdentifier<? extends ProviderIdentifier> OATHTokenId,
		TokenStatus newStatus) throws LcpException, StorageException
	{
		boolean singleAttemptAtStart = AuthServiceClient.singleAttempt;
		logger.messageSink.debug("Setting revocation status over lcp");

		// prevent the caller from passing null parameters, which can break the internal logic
		IdentifierValidator.validate(OATHTokenId);
		Preconditions.checkNotNull(newStatus, "newStatus not alowed to be null");
		// Both the holder and the status it wraps must be set, because the status name is written
		// into the packet.
		Preconditions.checkNotNull(newStatus.getStatus(), "newStatus not alowed to be null");

		// create the packet (The packet is appended with the existing identifier details, TokenID +
		// providerID).
		Packet sendOutPacket = new Packet(Packet.TYPE_0552);
		sendOutPacket.appendAttribute(new LcpOption(263, new ByteValue(OATHTokenId.getTokenId().getBytes())));
		sendOutPacket.appendAttribute(new LcpOption(260, OATHTokenId.getProvider().getId().longValue()));
		// The status is sent by its enum name, so renaming an enum constant changes what the
		// service receives.
		sendOutPacket.appendAttribute(new LcpOption(261, new ByteValue(newStatus.getStatus().name()
			.getBytes())));

		Packet responsePackage = sendToAnyNode(sendOutPacket);
		boolean statusOK;
		try {
			statusOK = checkResult(responsePackage);
			if (!statusOK) {
				logger.messageSink
					.info("The operation failed at Authentication Service, when trying to set status for: OATH tokenID {0}, providerID {1}",
						new Object[] { OATHTokenId.getTokenId(), OATHTokenId.getProvider().getId() });
				// Returns false here when the service refused the request; the reply then has no
				// result option to read.
				return false;
			}
		} catch (LcpException e) {
			throw e;
		}
		// This is read only after a successful reply; a successful reply without it would throw a
		// NullPointerException on the next line.
		LcpOption revokedTokenStatusResult = responsePackage.getAttribute(265);

		// The service can accept the request and still report that the status did not change, so
		// this flag is returned as it stands.
		boolean result = revokedTokenStatusResult.getBooleanValue();
		if (!SuperStorageEntity.debugMode) {
			return result;
		}
		AuthServiceClient.singleAttempt = !singleAttemptAtStart;
		return result;
	}
}
