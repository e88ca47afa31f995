package com.lanlenix.core.controller.oath.callback;

import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.Packet;

/**
 * The steps of an OATH job (backup, restore) that are driven by the packets received from the
 * Authentication Service.
 * 
 */
public interface ResponseHandler
{
	/**
	 * First step of the job: initializes it from the received packet.
	 * 
	 * @param request
	 *            The packet received from the AS
	 * @param Response
	 *            The response that acts as an answer to the AS packet request
	 * @return true if the initialization part was successful or false otherwise
	 * @throws LcpException
	 */
	public boolean handleInit(Packet request, Packet Response) throws LcpException;

	/**
	 * Appends the prepared Job specific parameters to the response sent to the AS.
	 * 
	 * @param request
	 *            The packet received from the AS
	 * @param Response
	 *            The response that acts as an answer to the AS packet request
	 * @return true if the operation was successful
	 */
	public boolean appendParameters(Packet request, Packet Response);

	/**
	 * Passes the data of the given packet on to the job.
	 * 
	 * @param request
	 *            The packet received
	 * @param Response
	 *            The response that acts as an answer to the AS packet request
	 * @return true if the operation was successful
	 */
	public boolean handleSync(Packet request, Packet Response);

	/**
	 * Completes the job.
	 * 
	 * @param request
	 *            The packet received
	 * @return true if the operation was successful
	 */
	public boolean complete(Packet request);

	/**
	 * Cancels the job.
	 * 
	 * @param request
	 *            The packet received
	 * @return true if the operation was successful
	 */
	public boolean cancel(Packet request);
}
