package com.lanlenix.xpi.ws.user;

/**
 * Centrally defines the package name and the resource string keys of the
 * user web service.
 */
public final class Constants {

  /**
   * Exception and constant package.
   */
  public static final String PACKAGE_NAME = "com.lanlenix.xpi.ws.user";

  
  /*
   * RESOURCE STRING KEYS
   * 
   */
  /**
   * Resource string key indicating that the subject which was sent to the
   * web service appears to be invalid.
   */
  public static final String INVALID_SUBJECT_KEY       = "general.invalidSubject";
  
  /**
   * Resource string key indicating that a parameter sent to the web service
   * is not valid.
   */
  public static final String INVALID_ARGUMENT_KEY      = "general.invalidArgument";

  /**
   * Resource string key indicating that the caller doesn't have sufficient
   * permissions to complete a given request.
   */
  public static final String PERMISSION_DENIED_KEY     = "general.permissionDenied";
  
  /**
   * Resource string key indicating that the maximum limit of users has 
   * already been reached.
   */
  public static final String USER_LIMIT_REACHED_KEY    = "general.userLimitReached";
  
  /**
   * Resource string key indicating that an unexpected internal error occurred.
   */
  public static final String UNEXPECTED_INTERNAL_ERROR_KEY = "general.unexpectedInternalError";
  
  /**
   * Resource string key indicating that an internal reply didn't match the
   * expected structure.
   */
  public static final String UNEXPECTED_INTERNAL_REPLY_KEY = "general.unexpectedInternalReply";

  /**
   * Resource string keys concerning user accounts.
   */
  public static final class Account {
    /**
     * Resource string key naming an account. 
     */
    public static final String ACCOUNT_KEY                = "acnt.account";

    /**
     * Resource string key indicating an account was retrieved successfully. 
     */
    public static final String GET_SUCCESS_KEY            = "acnt.getSuccess";

    /**
     * Resource string key indicating an attempt to retrieve an account failed. 
     */
    public static final String GET_FAILED_KEY             = "acnt.getFailed";

    /**
     * Resource string key indicating that no account is defined.
     */
    public static final String NO_ACCOUNT_DEFINED_KEY     = "acnt.noAccountDefined";

    /**
     * Resource string key indicating that an account is already defined. 
     */
    public static final String ACCOUNT_ALREADY_DEFINED_KEY = "acnt.accountAlreadyDefined";

    /**
     * Resource string key indicating an account was added successfully. 
     */
    public static final String ADD_SUCCESS_KEY            = "acnt.addSuccess";

    /**
     * Resource string key indicating an account could not be added. 
     */
    public static final String ADD_FAILED_KEY             = "acnt.addFailed";

    /**
     * Resource string key indicating an account was updated successfully. 
     */
    public static final String UPDATE_SUCCESS_KEY         = "acnt.updateSuccess";

    /**
     * Resource string key indicating an account could not be updated. 
     */
    public static final String UPDATE_FAILED_KEY          = "acnt.updateFailed";

    /**
     * Resource string key indicating that a given account type is not
     * supported.
     */
    public static final String UNSUPPORTED_ACCOUNT_TYPE_KEY = "acnt.unsupportedAccountType";

    /**
     * Resource string key indicating an account was successfully unlocked.
     */
    public static final String UNLOCK_SUCCESS_KEY         = "acnt.unlockSuccess";
 
    /**
     * Resource string key indicating an account could not be unlocked. 
     */
    public static final String UNLOCK_FAILED_KEY          = "acnt.unlockFailed";

    /**
     * Resource string key indicating that the lock state of an account was
     * successfully checked. 
     */
    public static final String IS_LOCKED_SUCCESS_KEY      = "acnt.isLockedSuccess";

    /**
     * Resource string key indicating that the lock state of an account could
     * not be checked. 
     */
    public static final String IS_LOCKED_FAILED_KEY       = "acnt.isLockedFailed";

    /**
     * Resource string key indicating that an account was reset successfully. 
     */
    public static final String RESET_SUCCESS_KEY          = "acnt.resetSuccess";
  
    /**
     * Resource string key indicating that an account could not be reset. 
     */
    public static final String RESET_FAILED_KEY           = "acnt.resetFailed";

    /**
     * Resource string key indicating that an account was removed successfully. 
     */
    public static final String REMOVE_SUCCESS_KEY         = "acnt.removeSuccess";

    /**
     * Resource string key indicating that an account could not be removed. 
     */
    public static final String REMOVE_FAILED_KEY          = "acnt.removeFailed";
  
    /**
     * Resource string key indicating an account was enabled successfully. 
     */
    public static final String ENABLE_SUCCESS_KEY         = "acnt.enableSuccess";

    /**
     * Resource string key indicating an account could not be enabled. 
     */
    public static final String ENABLE_FAILED_KEY          = "acnt.enableFailed";

    /**
     * Resource string key indicating that it was successfully checked whether
     * an account is defined. 
     */
    public static final String IS_DEFINED_SUCCESS_KEY     = "acnt.isDefinedSuccess";

    /**
     * Resource string key indicating that it could not be checked whether
     * an account is defined. 
     */
    public static final String IS_DEFINED_FAILED_KEY      = "acnt.isDefinedFailed";

    /**
     * Resource string key indicating that it was successfully checked whether
     * an account is enabled. 
     */
    public static final String IS_ENABLED_SUCCESS_KEY     = "acnt.isEnabledSuccess";

    /**
     * Resource string key indicating that it could not be checked whether
     * an account is enabled. 
     */
    public static final String IS_ENABLED_FAILED_KEY      = "acnt.isEnabledFailed";

    /**
     * Resource string key indicating that an account was linked successfully. 
     */
    public static final String LINK_SUCCESS_KEY           = "acnt.linkSuccess";

    /**
     * Resource string key indicating that an account could not be linked. 
     */
    public static final String LINK_FAILED_KEY            = "acnt.linkFailed";

    /**
     * Resource string key indicating that an account was unlinked successfully. 
     */
     public static final String UNLINK_SUCCESS_KEY         = "acnt.unlinkSuccess";

    /**
     * Resource string key indicating that an account could not be unlinked. 
     */
    public static final String UNLINK_FAILED_KEY          = "acnt.unlinkFailed";

    /**
     * Resource string key indicating that locked accounts were retrieved
     * successfully. 
     */
    public static final String GET_LOCKED_SUCCESS_KEY     = "acnt.getLockedSuccess";
  
    /**
     * Resource string key indicating that locked accounts could not be
     * retrieved. 
     */
    public static final String GET_LOCKED_FAILED_KEY      = "acnt.getLockedFailed";

  }

}
