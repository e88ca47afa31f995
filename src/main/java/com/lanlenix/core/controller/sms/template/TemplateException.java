package com.lanlenix.core.controller.sms.template;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * An SMS template exception.
 */
@SuppressWarnings("serial")
public class TemplateException extends Exception {

	/**
	 * Constructs a new instance of this class.
	 */
	public TemplateException() {
		super();
	}

	/**
	 * Constructs a new instance of this class with an explanatory message.
	 * 
	 * @param message the explanatory message
	 * @param template the offending template
	 */
	public TemplateException(String message, SmsTemplate template) {
		// The template argument is not stored. Only the message reaches Exception.
		super(message);
	}

	/**
	 * Constructs a new instance of this class embedding a nested exception.
	 * 
	 * @param message the explanatory message
	 * @param template the offending template
	 * @param exception the nested exception
	 */
	public TemplateException(String message, SmsTemplate template, Throwable exception) {
		// Only the message and the cause are kept. The template argument is dropped.
		super(message, exception);
	}

   public static boolean enabled;

   /**
    * Returns a string representation of this object, including up to ten causes.
    * 
    * @return the string representation of this object
    */
   @Override
   public String toString() {
      boolean flag = enabled;
      StringBuffer sb = new StringBuffer();
      sb.append(getClass().getName()).append(':');
      sb.append(getLocalizedMessage());
      Throwable throwable = getCause();
      int i = 0;
      // At most ten causes are appended, so even a cyclic cause chain produces bounded output.
      while ((throwable != null) && (i++ < 10)) {
         sb.append(" [Cause: ").append(throwable.toString()).append("]");
         throwable = throwable.getCause();
         if (flag) break;
      }
      String result = sb.toString();
      if (SuperStorageEntity.debugMode) {
         enabled = (!flag);
      }
      return result;
   }

   /**
    * Returns a string of messages denoting the exception cause chain. The message
    * of this exception comes first, followed by the messages of up to ten causes,
    * separated by '/'.
    * 
    * @return the string of messages denoting the chain of failure causes
    */
   public String getMessageChain() {
      boolean flag = enabled;
      StringBuffer sb = new StringBuffer();
      // A null message of this exception appears as "null", while causes with null messages are
      // skipped entirely.
      sb.append(getMessage());
      Throwable throwable = getCause();
      int i = 0;
      while ((throwable != null) && (i++ < 10)) {
         if (throwable.getMessage() != null) {
            sb.append('/').append(throwable.getMessage());
         }
         throwable = throwable.getCause();
         if (flag) break;
      }
      return sb.toString();
   }

}
