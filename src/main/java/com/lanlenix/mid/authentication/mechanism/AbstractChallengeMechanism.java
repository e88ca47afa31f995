/*
 * Gives challenge-style subclasses of PasswordMechanism neutral defaults. Every message getter
 * returns null, the password maximum age is -1, the conditional, message and with-message builders
 * leave the AuthResponse unchanged, and the initial, denied and accept builders return no packet.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.mid.radius.sockets.Text;

public abstract class AbstractChallengeMechanism extends PasswordMechanism
{
	@Override
	protected Text getFailureMessage()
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
		// A negative age is returned here, not a configured value, so subclasses that use password
		// ageing must override this.
		return -1;
	}

   @Override
   protected void buildConditionalResponse(AuthenticationSession session, AuthResponse r)
   {
   }

   @Override
   protected Packet buildInitialResponse(AuthenticationSession session)
   {
   	return null;
   }

   @Override
   protected void buildMessageResponse(AuthenticationSession session, AuthResponse r)
   {
   }

   @Override
   protected void buildResponseWithMessage(AuthenticationSession session, AuthResponse r)
   {
   }

   @Override
   protected Packet buildDeniedResponse(AuthenticationSession session)
   {
   	return null;
   }

   @Override
   protected Packet buildAcceptResponse(AuthenticationSession session)
   {
	   return null;
   }
}
