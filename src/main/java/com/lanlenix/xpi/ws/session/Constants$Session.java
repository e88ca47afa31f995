package com.lanlenix.xpi.ws.session;

/**
 * Resource string keys and action values concerning sessions.
 */
public final class Constants$Session {
  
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
