/*
 * Adds a numeric error code to a PKI exception's message and cause. Constructors without a code
 * keep the default, while those that take one apply it through setErrorCode, which callers can
 * also use later.
 */
package com.lanlenix.core.cms;

/**
 * Describes an exception with a simple error code. 
 */
public class CodedPkiException extends PkiException {

	private static final long serialVersionUID = -5569618681705781119L;
	
	/**
	 * The default of 2001 matches the value of ErrorCode.GENERAL_ERROR.
	 */
	private int errorCode = 2001;
	
	public CodedPkiException() {
		super();
	}
	
	public CodedPkiException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public CodedPkiException(String msg) {
		super(msg);
	}
	
	public CodedPkiException(Exception ex) {
		super(ex);
	}
	
	public CodedPkiException(String msg, Throwable cause, int exitCode) {
		super(msg, cause);
		setErrorCode(exitCode);
	}
	
	public CodedPkiException(String msg, int exitCode) {
		super(msg);
		setErrorCode(exitCode);
	}
	
	public CodedPkiException(Exception ex, int exitCode) {
		super(ex);
		setErrorCode(exitCode);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int code) {
		this.errorCode = code;
	}
	
}
