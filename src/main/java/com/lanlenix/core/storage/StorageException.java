/*
 * Carries a storage failure as an integer code plus either a naming exception or a plain
 * exception, with optional referenced or related entity lists and free payload, context and
 * attachment slots. Each constructor decides the code, and some fix it whatever they are given.
 * getMessage, toString and getThrowable look at the naming exception first and fall back to the
 * plain cause.
 */
package com.lanlenix.core.storage;

import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Storage exception with an error code that wraps either a regular exception
 * or a naming exception.
 */
public class StorageException extends Exception {

   public static final int ERROR_NONE = 0;
   public static final int ERROR_MISSING_KEY = 1;
   public static final int ERROR_INVALID_LENGTH = 2;
   public static final int ERROR_INVALID_CHECKSUM = 3;
   public static final int ERROR_CODE_4 = 4;
   public static final int ERROR_UNKNOWN_METHOD = 5;
   public static final int ERROR_CODE_6 = 6;
   public static final int ERROR_CODE_7 = 7;
   /**
    * Shares the value 7 with ERROR_CODE_7, so getErrorCode cannot tell the two apart.
    */
   public static final int ERROR_CODE_7_ALT = 7;
   public static final int ERROR_CODE_8 = 8;
   public static final int ERROR_CODE_9 = 9;
   public static final int ERROR_REFERENCED = 10;
   public static final int ERROR_CODE_11 = 11;
   public static final int ERROR_CODE_12 = 12;
   public static final int ERROR_CODE_13 = 13;
   public static final int ERROR_CODE_14 = 14;
   public static final int ERROR_CODE_15 = 15;
   public static final int ERROR_CODE_16 = 16;
   public static final int ERROR_CODE_17 = 17;
   public static final int ERROR_CODE_18 = 18;
   public static final int ERROR_CODE_19 = 19;
   public static final int ERROR_CODE_20 = 20;
   public static final int ERROR_CODE_21 = 21;

   /**
    * Stays ERROR_NONE for the constructors that take only a message or only an exception.
    */
   private int errorCode = ERROR_NONE;

   private NamingException namingException = null;
   private Exception cause = null;
   private Object payload = null;
   private Object context = null;
   private Object attachment = null;
   private Vector referencedEntities = null;
   private String detailMessage = null;
   private Vector relatedEntities = null;

   public static int bailOutFlag = 0;

   public StorageException(NamingException ex) {
      if (ex != null) {
         // Only NameNotFoundException sets a code here, ERROR_INVALID_CHECKSUM. Other naming
         // exceptions keep ERROR_NONE. A null argument leaves both exceptions null, so getMessage
         // returns the placeholder text.
         if (ex instanceof NameNotFoundException) {
            errorCode = ERROR_INVALID_CHECKSUM;
         }
         namingException =  ex;
      }
   }

   public StorageException(String errorMessage) {
      // Wrapping the text in a new Exception gives getMessage and toString a cause to read.
      cause = new Exception(errorMessage);
   }

   public StorageException(Exception ex) {
      if (ex != null) {
         // A naming exception is kept in both fields, and because the accessors check
         // namingException first, it takes precedence.
         if (ex instanceof NamingException) {
            this.namingException =  (NamingException)ex;
         }
      }
      this.cause = ex;
   }

   public StorageException(Exception ex, String detailMessage) {
      if (ex != null) {
         if (ex instanceof NamingException) {
            this.namingException =  (NamingException)ex;
         }
      }
      // The code is always ERROR_INVALID_LENGTH, whatever ex is. The detail text is kept apart and
      // getMessage never returns it.
      this.errorCode = ERROR_INVALID_LENGTH;
      this.cause = ex;
      this.detailMessage = detailMessage;
   }

   public StorageException(Exception ex, int errorCode) {
      if (ex != null) {
         if (ex instanceof NamingException) {
            this.namingException =  (NamingException)ex;
         }
      }
      this.cause = ex;
      this.errorCode = errorCode;
   }

   public StorageException(String errorMsg, int errorCode) {
      cause = new Exception(errorMsg);
      this.errorCode = errorCode;
   }

   public StorageException(int errorCode) {
      // An empty message makes getMessage return "" rather than the placeholder.
      cause = new Exception("");
      this.errorCode = errorCode;
   }

   public StorageException(Vector referencedEntities) {
      this.referencedEntities = referencedEntities;
      // The entities arrive through getReferencedEntities, and the message text is fixed.
      errorCode = ERROR_REFERENCED;
      cause = new Exception("remove failed, entity is referenced by other entites");
   }

   public StorageException(String message, Vector relatedEntities, int errorCode) {
      cause = new Exception(message);
      this.relatedEntities = relatedEntities;
      this.errorCode = errorCode;
   }

   @Override
   public String getMessage() {
      // Order is naming exception, then cause, then placeholder. A null message also yields the
      // placeholder, for example new StorageException((Exception) null).getMessage().
      if (namingException != null) {
         return namingException.getMessage() == null ? "(error message missing)" : namingException.getMessage();
      } else if (cause != null) {
         return cause.getMessage() == null ? "(error message missing)" : cause.getMessage();
      } else {
         return "(error message missing)";
      }
   }

   @Override
   public String toString() {
      if (namingException != null) {
         return namingException.toString();
      } else if (cause != null) {
         return cause.toString();
      } else {
         return "undefined error";
      }
   }

   public Throwable getRootThrowable() {
      if (namingException != null) {
         // Returns the naming exception's root cause, which may be null even though
         // namingException is set.
         return namingException.getRootCause();
      } else {
         return cause;
      }
   }

   public NamingException getNamingException() {
      return namingException;
   }

   public Vector getReferencedEntities() {
      return this.referencedEntities;
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public String getDetailMessage() {
      return this.detailMessage;
   }

   public Throwable getThrowable() {
      if (namingException != null) {
         // Unlike getRootThrowable, this returns the naming exception itself.
         return namingException;
      } else {
         return cause;
      }
   }

   public Object getPayload() {
      return payload;
   }

   /**
    * Payload, context and attachment are only stored and returned, never read by this class.
    */
   public void setPayload(Object payload) {
      this.payload = payload;
   }

   public Object getContext() {
      return context;
   }

   public void setContext(Object context) {
      this.context = context;
   }

   public Object getAttachment() {
      return attachment;
   }

   public void setAttachment(Object o) {
      attachment = o;
   }

   public Vector getRelatedEntities() {
      return relatedEntities;
   }
}
