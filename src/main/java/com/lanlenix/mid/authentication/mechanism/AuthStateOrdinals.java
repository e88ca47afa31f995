/*
 * Maps each AuthAction and AuthState constant, indexed by its ordinal, to a small positive case
 * number so code can branch on a plain int. Any constant not listed here keeps the array default
 * of 0.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.mid.auth.policy.AuthAction;
import com.lanlenix.mid.auth.policy.AuthState;

/**
 * Ordinal lookup tables used when switching over authentication actions and states.
 */
class AuthStateOrdinals {
    /**
     * Sized from values() so every AuthAction ordinal is a valid index; the eight listed actions
     * get 1 to 8 in the order assigned below.
     */
    static final int[] decisionOrdinals = new int[AuthAction.values().length];
    static {
        // Each assignment has its own try so that a constant missing at load time raises
        // NoSuchFieldError for that entry only. The error is swallowed, that slot stays 0, and the
        // rest still fill.
        try {
            decisionOrdinals[AuthAction.CHECK_RESYNC_AND_PASSWORD_EXPIRY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.CHECK_PASSWORD_EXPIRY_THEN_PROMPT_FOR_OTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.CHECK_RESYNC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.RESYNC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.REJECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.PASSWORD_CHANGE_SUCCESS_THEN_PROMPT_FOR_OTP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.PROMPT_FOR_OTP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            decisionOrdinals[AuthAction.ACCEPT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }

    /**
     * The same scheme for AuthState: the four listed states get 1 to 4, and any other state reads
     * 0.
     */
    static final int[] challengeOrdinals = new int[AuthState.values().length];
    static {
        try {
            challengeOrdinals[AuthState.OTP_SENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            challengeOrdinals[AuthState.PASSWORD_AND_OTP_SENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            challengeOrdinals[AuthState.OTP_RESYNC_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            challengeOrdinals[AuthState.PASSWORD_SENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
