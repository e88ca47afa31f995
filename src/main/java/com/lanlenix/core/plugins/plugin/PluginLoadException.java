package com.lanlenix.core.plugins.plugin;

/**
 * Exception thrown when a plugin fails to load properly.
 *
 */
public class PluginLoadException extends Exception {

   /**
    * Constructs a PluginLoadException with no detail message.
    */
   public PluginLoadException() { }

   //
   // ------------------------------------------------------
   //

   /**
    * Constructs a PluginLoadException with the specified detail message.
    *
    * @param msg the detail message
	 */
   public PluginLoadException(String msg) {
      // Message only, no cause.
      super(msg);
   }

   //
   // ------------------------------------------------------
   //

	/**
	 * Constructs a PluginLoadException with the specified detail message and cause.
	 *
	 * @param message		the detail message
	 * @param cause			the root cause
	 */
	public PluginLoadException(String message, Throwable cause) {
		// Keeps the cause for the stack trace.
		super(message, cause);
	}
}
