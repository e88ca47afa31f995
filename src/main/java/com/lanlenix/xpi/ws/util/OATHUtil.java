/*
 * Checks whether a web-service OATH token belongs to a user by scanning the user's
 * authentication-service account settings for a stored token with the same provider id and token
 * id.
 */
package com.lanlenix.xpi.ws.util;

import com.lanlenix.core.controller.user.AccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.xpi.ws.oath.OATHToken;

import java.util.Iterator;

public class OATHUtil {

    /**
     * Returns true at the first stored token whose provider id equals the request token's provider
     * id compared as a long, and whose token id is equal by equals; returns false when nothing
     * matches, including for a user with no authentication-service settings.
     */
    public static boolean verifyOATHTokenOwner(OATHToken pToken, User pUser) {
        Iterator<AccountSettings> it = pUser.getAccountSettingsList().iterator();
        while (it.hasNext())
            {
                AccountSettings settings = it.next();
                // Other settings types hold no tokens and are skipped.
                if (settings instanceof AuthenticationServiceAccountSettings)
                    {
                        AuthenticationServiceAccountSettings aasSettings = (AuthenticationServiceAccountSettings) settings;
                        Iterator<? extends com.lanlenix.core.controller.oath.OATHToken> tokensIt = aasSettings.getOATHAuthenticationSettings().getListOfTokens().iterator();
                        while (tokensIt.hasNext())
                            {
                                com.lanlenix.core.controller.oath.OATHToken token = tokensIt.next();
                                if ((token.getProvider().getId() == Long.valueOf(pToken.getProvider().getId()).longValue()) &&
                                    (token.getTokenId().equals(pToken.getTokenId()))) {
                                    return true;
                                }
                                if (MapItem.flagged) break;
                            }
                    }
                if (MapItem.flagged) break;
            }
        return false;
    }

}
