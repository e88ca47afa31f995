/*
 * Turns password-policy failures reported through PasswordChangeCallback into reply packets for
 * one session. Each callback logs through the owning OATH mechanism, builds a reply from one of
 * the MessageKeys texts and stores it in result. The caller reads getResult after the check; it
 * stays null if no callback fired. When several callbacks fire, the last reply replaces the
 * earlier ones.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.Packet;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

class PasswordChangeListener implements PasswordChangeCallback {
    private final AuthenticationSession session;
    private Packet result;
    final OathAuthenticationMethod owner;

    public PasswordChangeListener(OathAuthenticationMethod idfOathAuth, AuthenticationSession as) {
        this.owner=idfOathAuth;
        session = as;
    }//end constructor

    public Packet getResult() {
        return result;
    }//end method

    @Override
    public  void onDisallowedCharacters(String characters) {
        owner.logMessage(session, "The {0} password selected by user contains disallowed charactersUser asked for a new one", owner.getMechanismName());
        // The offending characters are the message's only parameter.
        result = owner.createReply(session, MessageKeys.MSG_DISALLOWED_CHARS, new Object[]{characters});
    }

    @Override
    public void onRepeatedCharacters() {
        owner.logMessage(session, "The {0} password selected by user contains repeated characters. This is not allowed. User asked for a new one", owner.getMechanismName());
        // This reply takes no parameters, unlike the length, syntax and character replies.
        result = owner.createSimpleReply(session, MessageKeys.MSG_REPEATED_CHARS);
    }

    @Override
    public void onRecentlyUsed() {
        owner.logMessage(session, "The {0} password selected by user has recently been used. User asked for a new one", owner.getMechanismName());
        result = owner.createSimpleReply(session, MessageKeys.MSG_RECENTLY_USED);
    }

    @Override
    public void onWrongLength(int min,int max) {
        owner.logMessage(session, "User supplied a new {0} password with wrong number of characters", owner.getMechanismName());
        // Equal bounds pick the single-length text: min 8, max 8 selects MSG_WRONG_LENGTH_EQUAL,
        // while min 6, max 12 selects MSG_WRONG_LENGTH; both receive the two bounds as strings.
        Text msgKey = min == max ? MessageKeys.MSG_WRONG_LENGTH_EQUAL : MessageKeys.MSG_WRONG_LENGTH;
        Object[] params = new Object[]{String.valueOf(min), String.valueOf(max)};
        
        result = owner.createReply(session, msgKey,params);
    }

    @Override
    public void onWrongSyntax(int min,int max) {
        owner.logMessage(session, "User supplied a new {0} password with wrong syntax", owner.getMechanismName());
        // The enforcer passes the least number of digits, then of letters (msg.wrong.syntax).
        Object[] params = new Object[]{String.valueOf(min), String.valueOf(max)};
        result = owner.createReply(session, MessageKeys.MSG_WRONG_SYNTAX, params);
    }
}//end class PasswordChangeListener
