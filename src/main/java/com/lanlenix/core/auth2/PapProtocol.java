package com.lanlenix.core.auth2;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthException;
import com.lanlenix.core.auth.AuthProtocol;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.auth.AuthSession;
import com.garlatec.authserver.AuthServerSettings;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.util.paths.PathResolver;

import java.io.FileWriter;

public class PapProtocol extends AuthProtocol
{
	
	public static int guard;

	public static int flowCounter;
	
	@Override
	public String getName() {
		return "PAP";
	}
	
	@Override
	public AuthResponse authenticate(final AuthRequest request, final AuthSession authSession) throws AuthException {
		final Attribute2 attribute = request.getPacket().getAttribute(2);
		checkSingleValueRequiredAttribute(attribute, "user Password");
		return checkPassword(authSession, attribute.getValue());
	}
	
	public static AuthResponse checkPassword(final AuthSession authSession, final String password) {
		final UserPassword userPassword = new UserPassword(password);
		final int count = authSession.getCount();
		AuthResponse result = null;
		if( userPassword.getPassword() != null ) {
			for (int i = 0; i < count && result == null; ++i) {
				final UserPassword passwordAt = authSession.getPasswordAt(i);
				if (AuthServerSettings.dumpCorrectPasswords.isEnabled()) {
					try {
						final FileWriter fileWriter = new FileWriter(PathResolver.resolve("${SG_ROOT_DIR}") + "/tmp/" + "correctpasswords.txt", true);
						fileWriter.append("Received: " + password + " - Expected: " + passwordAt.getPassword());
						fileWriter.append(System.getProperty("line.separator"));
						fileWriter.close();
					}
					catch (Exception cause) {
						AuthServerLoggers.usersLogger.error("Failed to dump the correct password.", cause);
					}
				}
				if (passwordAt.equals(userPassword)) {
					result = authSession.getResultAt(i);
				}
			}
		}
		if (result == null) {
			result = authSession.getDefaultResult();
		}
		switch (result.getCode()) {
			case AuthResponse.ACCEPT: {
				result.setPacket(new Packet(Packet.ACCESS_ACCEPT));
				result.getPacket().setString(AttributeType.REPLY_MESSAGE, result.getMessage());
				break;
			}
			case AuthResponse.CHALLENGE: {
				result.setPacket(new Packet(Packet.ACCESS_CHALLENGE));
				result.getPacket().setString(AttributeType.REPLY_MESSAGE, result.getMessage());
				break;
			}
			default: {
				result.setPacket(new Packet(Packet.ACCESS_REJECT));
				result.getPacket().setString(AttributeType.REPLY_MESSAGE, result.getMessage());
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean isApplicable(final AuthRequest request) {
		return request.getPacket().getAttribute(2) != null;
	}
}
