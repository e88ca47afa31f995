package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.jobs.ResultItem;
import com.lanlenix.core.controller.oath.jobs.TokenSession;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

/**
 * The StatusPackageHandler is an abstract PackageHandler that dispatches the received packets
 * to the steps of a job (restore, backup) according to their operation id.
 */
public abstract class StatusPackageHandler extends PackageHandler implements ResponseHandler {

	/**
	 * Operation ids carried in the incoming packet that select which step of the job runs.
	 */
	public static final int				ACTION_INITIALIZE	= 1,
		ACTION_SYNC	= 2,	
		ACTION_FILL	= 3,
		ACTION_FINISH	= 4,
		ACTION_CANCEL	= 5;

	private static CoreLogger			logger	= new CoreLogger();

	protected StatusPackageHandler(String className, int... packageTypes)
	{
		super(className, packageTypes);
	}

	@Override
	public Packet handle(Packet incomingPacket) throws LcpException, StorageException {
		int depthAtStart = depth;
		Packet outgoingPacket = createResponse(incomingPacket);

		boolean operationResult = false;

		// Without an operation option no step runs and the reply reports failure.
		LcpOption operationAttr = incomingPacket.getAttribute(270);

		if (operationAttr != null) {
			// when depth is set, each case falls through to the following ones
			switch (operationAttr.getIntValue()) {
				case ACTION_INITIALIZE:
					// Packet with the required parameters initializing the restore or backup job
					operationResult = handleInit(incomingPacket, outgoingPacket);
					if (depthAtStart == 0) break;
				case ACTION_SYNC:
					// Packet with part of the data allowing to fill the job restore/backup
					operationResult = handleSync(incomingPacket, outgoingPacket);
					if (depthAtStart == 0) break;
				case ACTION_FILL:
					// The job's parameters are appended to the response
					operationResult = appendParameters(incomingPacket, outgoingPacket);
					if (depthAtStart == 0) break;
				case ACTION_FINISH:
					// Complete the backup/restore job
					operationResult = complete(incomingPacket);
					if (depthAtStart == 0) break;
				case ACTION_CANCEL:
					// Cancel the backup/restore job
					operationResult = cancel(incomingPacket);
					if (depthAtStart == 0) break;
				default:
					logger.messageSink.info("The sent package has an unknown OATH import state");
			}
		}

		// Every reply carries the result flag, including replies to unknown operations, where it
		// stays false.
		outgoingPacket.appendAttribute(new LcpOption(265, operationResult));
		return outgoingPacket;
	}

	protected TokenSession findTransaction(Packet incomingPacket) {
		int transactionId = super.getTransactionId(incomingPacket);

		// A transaction id of 0, from a packet without an id, is looked up like any other id.
		TokenSession job = OathServiceRegistry.getInstance().getJob(transactionId);

		// Returns null for an unknown transaction; callers treat that as a failed step.
		if (job == null) {
			logger.messageSink
				.error("Authentication Service sent a packet with unknown transaction ID: " + transactionId);
		}
		return job;
	}

	/**
	 * Appends the results of the job linked to the packet's transaction to the response.
	 * 
	 * @param incomingPacket
	 *            The request packet
	 * @param outgoingPacket
	 *            The response to be generated for the request packet
	 * @return Whether the operation was successful or not
	 */
	@Override
	public boolean appendParameters(Packet incomingPacket, Packet outgoingPacket) {
		int depthAtStart = depth;

		TokenSession job = findTransaction(incomingPacket);

		boolean jobStatusOK = (job != null);

		if (!jobStatusOK) {
			return false;
		}

		for (ResultItem result : job.getResults()) {
			// Each result is written as its own option, in the order the job lists them.
			outgoingPacket.appendAttribute(result.toOption());

			if (depthAtStart != 0) {
				break;
			}
		}
		return true;
	}

	/**
	 * Completes the job linked to the packet's transaction
	 */
	@Override
	public boolean complete(Packet incomingPacket) {
		TokenSession job = findTransaction(incomingPacket);

		boolean jobStatusOK = (job != null);

		if (!jobStatusOK) {
			return false;
		}

		// The job stays in the registry after it finishes; only cancel removes it.
		job.finish();
		return true;
	}

	/**
	 * Cancels the job linked to the packet's transaction
	 */
	@Override
	public boolean cancel(Packet incomingPacket) {
		TokenSession job = findTransaction(incomingPacket);
		// The id is read a second time because the job object alone is not used to remove its
		// registry entry.
		int transactionId = super.getTransactionId(incomingPacket);

		boolean jobStatusOK = (job != null);

		if (!jobStatusOK) {
			return false;
		}

		// cancel the job and remove it from the registry
		job.cancel();
		// Removes the job after cancelling it, so later packets with this id are reported as
		// unknown.
		OathServiceRegistry.getInstance().removeJob(transactionId);
		return true;
	}

	@Override
	public abstract boolean handleInit(Packet request, Packet response) throws LcpException;

	@Override
	public abstract boolean handleSync(Packet request, Packet response);
}
