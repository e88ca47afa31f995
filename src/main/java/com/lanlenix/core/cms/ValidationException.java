package com.lanlenix.core.cms;

/**
 * Exception that should be thrown when signature or certificate 
 * validation fails.
 */
public class ValidationException extends PkiException {

    private static final long serialVersionUID = -9076872062159976725L;

    public ValidationException() {
        super();
    }

    public ValidationException(String msg) {
        super(msg);
    }

    public ValidationException(Throwable e) {
        super(e);
    }

    public ValidationException(String msg, Throwable e) {
        super(msg, e);
    }

}
