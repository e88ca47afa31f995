package com.lanlenix.xpi.ws.session;

/**
 * Centrally defines the package name and the resource string keys of the
 * session web service.
 */
public final class Constants {

  /**
   * Exception and constant package.
   */
  public static final String PACKAGE_NAME = "com.lanlenix.xpi.ws.session";


  
   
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
   * Resource string key indicating that a given session is not valid.
   */
  public static final String INVALID_SESSION_KEY       = "general.invalidSession";
  
  /**
   * Resource string key indicating that the caller doesn't have sufficient
   * permissions to complete this action.
   */
  public static final String PERMISSION_DENIED_KEY     = "general.permissionDenied";
 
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
   * Resource string keys and action values concerning sessions.
   */
  public static final class Session {
  
    /**
     * Resource string key naming a session. 
     */
    public static final String SESSION_KEY                = "sesn.session";
  
    /**
     * Resource string key indicating an unknown session selector.
     */
    public static final String UNKNOWN_SELECTOR_KEY       = "sesn.unknownSelector";

    /**
     * Resource string key indicating that sessions have been successfully
     * retrieved.   
     */
    public static final String RETRIEVE_SUCCESS_KEY       = "sesn.retrieveSuccess";
  
    /**
     * Resource string key indicating that a session has been terminated.
     */
    public static final String TERMINATED_KEY             = "sesn.terminated";

    /**
     * Resource string key indicating that a session could not be terminated.
     */
    public static final String TERMINATE_FAILED_KEY       = "sesn.terminateFailed";
  
  
    /**
     * Action value for retrieving.
     */
    public final static int ACTION_RETRIEVE = 1;
  
    /**
     * Action value for terminating. 
     */
    public final static int ACTION_TERMINATE = 2;

  }

}
