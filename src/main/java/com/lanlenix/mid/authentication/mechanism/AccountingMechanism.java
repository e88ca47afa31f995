/*
 * Turns a request into an audit record and an accounting-response packet instead of checking a
 * credential. verifyResponse reads selected numbered attributes from the session's packet and puts
 * each one present into a map keyed by SituationField. It logs that map as an
 * SMC-ACCOUNTING-SITUATION audit event under the user name and session id, then answers with a new
 * ACCOUNTING_RESPONSE packet. Apart from the mechanism name and the license check, the overrides
 * return null or zero or do nothing.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.license.License;

import com.lanlenix.mid.radius.sockets.Text;
import com.garlatec.authserver.server.UserNameValidator;

import java.util.HashMap;
import java.util.Map;

public class AccountingMechanism extends PasswordMechanism
{
	@Override
	public String getMechanismName()
	{
		return "Accounting";
	}

	@Override
	protected Text getFailureMessage()
	{
		return null;
	}

	@Override
	protected Text getLockedMessage()
	{
		return null;
	}

	@Override
	protected Text getSuccessMessage()
	{
		return null;
	}

	@Override
   protected Text getExpiredMessage()
   {
		return null;
   }

	@Override
   protected Text getExpiryWarningMessage()
   {
		return null;
   }

	@Override
   protected int getPasswordMaxAgeDays()
   {
		// Zero here, unlike the null-returning getters, is a plain int default.
		return 0;
   }


	@Override
   protected AuthenticationMechanismConfiguration getConfiguration()
   {
		return null;
   }

	@Override
	protected AuthenticationMechanismSettings getSettings(AuthenticationSession s)
	{
		return null;
	}

	@Override
	protected String getCredentialName()
	{
		return null;
	}

	@Override
	protected boolean isPasswordRequired()
	{
		boolean result;
		try
		{
			// Any exception from the license lookup falls through to false, so a failing license
			// check never makes a password required.
			result = License.getInstance().isSectionLicensed("Product/Authentication Service");
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

   @Override
   protected Packet verifyResponse(AuthenticationSession session)
   {
   	// Only attributes that are present get an entry, so a request without, say, attribute 42
   	// produces a record with no BYTES_RCVD key rather than an empty value.
   	Map<SituationField, String> auditMap = new HashMap<SituationField, String>();

   	// attribute 49 is read but not recorded
   	session.getPacket().getAttribute(49);

   	// accounting type
   	Attribute2 typeAttribute = session.getPacket().getAttribute(40);
   	if (typeAttribute != null)
   	{
   		auditMap.put(SituationField.RADIUS_ACCOUNTING_TYPE, typeAttribute.getValue().toString());
   	}

   	// bytes input
   	Attribute2 inputAttribute = session.getPacket().getAttribute(42);
   	if (inputAttribute != null)
   	{
   		auditMap.put(SituationField.BYTES_RCVD, inputAttribute.getValue().toString());
   	}

   	// bytes output
   	Attribute2 outputAttribute = session.getPacket().getAttribute(43);
   	if (outputAttribute != null)
   	{
   		auditMap.put(SituationField.BYTES_SENT, outputAttribute.getValue().toString());
   	}

   	// session time
   	Attribute2 sessionTimeAttribute = session.getPacket().getAttribute(46);
   	if (sessionTimeAttribute != null)
   	{
   		auditMap.put(SituationField.SESSION_TIME, sessionTimeAttribute.getValue().toString());
   	}

   	// user name
   	String userName = null;
   	Attribute2 userNameAttribute = session.getPacket().getAttribute(1);
   	if (userNameAttribute != null)
   	{
   		userName = userNameAttribute.getStringValue();
   		// The name is put into the audit map only after this call returns; no value from the call
   		// is used.
   		UserNameValidator.validate(userName);
   		auditMap.put(SituationField.USER_NAME, userName);
   	}

   	// session id
   	String sessionId = null;
   	Attribute2 sessionIdAttribute = session.getPacket().getAttribute(44);
   	if (sessionIdAttribute != null)
   	{
   		sessionId = sessionIdAttribute.getStringValue();
   		auditMap.put(SituationField.SESSION_ID, sessionId);
   	}

   	// MESSAGE is always set, so the logged map has at least one entry even when the packet carries
   	// none of the attributes read above.
   	auditMap.put(SituationField.MESSAGE, "Accounting");

		// userName and sessionId stay null when attributes 1 or 44 are absent, and are passed to
		// the audit log as they are.
		logger.audit.info(userName, sessionId, "SMC-ACCOUNTING-SITUATION", auditMap);

		// accounting response packet
		Packet packet = new Packet(Packet.ACCOUNTING_RESPONSE);

		return packet;
   }

	@Override
	protected void buildConditionalResponse(AuthenticationSession s, AuthResponse authResponse)
	{
	}

	@Override
	protected Packet buildInitialResponse(AuthenticationSession s)
   {
		return null;
   }

	@Override
	protected void buildMessageResponse(AuthenticationSession s, AuthResponse authResponse)
   {
	}

	@Override
	protected Packet buildChangeResponse(AuthenticationSession s)
   {
	   return null;
   }

	@Override
	protected void buildResponseWithMessage(AuthenticationSession s, AuthResponse r)
   {
   }

	@Override
	protected Packet buildDeniedResponse(AuthenticationSession s)
   {
	   return null;
   }

	@Override
	protected Packet buildAcceptResponse(AuthenticationSession s)
   {
	   return null;
   }

	@Override
	public UserPassword getChallengeResponse(AuthenticationSession s, int index)
   {
	   // No expected credential is kept; verifyResponse answers without comparing any response.
	   return null;
   }

	@Override
	public int getRetryCount(AuthenticationSession s)
	{
		return 0;
	}

	@Override
	public AuthResponse buildFailureResponse(AuthenticationSession s)
	{
	   return null;
	}

	@Override
	public AuthResponse buildCodeResponse(AuthenticationSession s, int code)
	{
		return null;
	}

}
