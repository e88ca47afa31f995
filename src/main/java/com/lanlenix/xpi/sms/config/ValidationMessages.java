/*
 * Keys for configuration validation errors: a bad URL, bad success or failure codes, and an
 * account or password that basic authentication requires.
 */
package com.lanlenix.xpi.sms.config;

public interface ValidationMessages {
    String invalidUrl = "invalid-url";
    String invalidSuccessCodes = "invalid-success-codes";
    String invalidFailureCodes = "invalid-failure-codes";
    String useBasicAccountMandatory = "use-basic-account-mandatory";
    String useBasicPasswordMandatory = "use-basic-password-mandatory";
}
