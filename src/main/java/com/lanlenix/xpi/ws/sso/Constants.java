package com.lanlenix.xpi.ws.sso;

/**
 * Centrally defines the package name of the single sign on web service.
 */
public final class Constants {

  /**
   * Exception and constant package.
   */
  public static final String PACKAGE_NAME = "com.lanlenix.xpi.ws.sso";

  /**
   * Resource string keys concerning single sign on.
   */
  public static final class SSO {

    /**
     * These keys use the sso prefix rather than the general prefix of the session and user
     * constants, so they resolve to separate resource entries.
     */
    public static final String SINGLE_SIGN_ON_KEY = "sso.singlesignon";
    public static final String UNEXPECTED_INTERNAL_ERROR_KEY = "sso.unexpectedInternalError";
    public static final String UNEXPECTED_INTERNAL_REPLY_KEY = "sso.unexpectedInternalReply";
    public static final String INVALID_SUBJECT_KEY = "sso.invalidSubject";
    public static final String INVALID_ARGUMENT_KEY = "sso.invalidArgument";
    public static final String UPDATE_FAILED_KEY = "sso.updateFailed";
    public static final String UPDATE_SUCCESS_KEY = "sso.updateSuccess";
    public static final String DELETE_FAILED_KEY = "sso.deleteFailed";
    public static final String DELETE_SUCCESS_KEY = "sso.deleteSuccess";
    public static final String RETRIEVE_FAILED_KEY = "sso.retrieveFailed";
    public static final String RETRIEVE_SUCCESS_KEY = "sso.retrieveSuccess";

  }

}
