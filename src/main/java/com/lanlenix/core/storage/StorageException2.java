/*
 * Checked exception carrying a numeric error code alongside its message; toString appends the text
 * for that code.
 */
package com.lanlenix.core.storage;

public class StorageException2 extends Exception {

    private int errorCode = 0;

    public final static int noKeyError = 1;
    public final static int invalidLengthError = 2;
    public final static int invalidChecksumError = 3;
    public final static int invalidEncryptionMethodError = 4;
    public final static int invalidDecryptionMethodError = 5;

    /**
     * Indexed by error code, so slot 0 is the default "NO ERROR" and code 3 prints "INVALID
     * CHECKSUM".
     */
    private final static String [] errorMessages =  {
        "NO ERROR",
        "NO KEY",
        "INVALID LENGTH",
        "INVALID CHECKSUM",
        "INVALID ENCRYPTION METHOD",
        "INVALID DECRYPTION METHOD"
    };

    public StorageException2(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {

        // Codes outside 0 to 5 make this lookup throw ArrayIndexOutOfBoundsException.
        return super.toString() + " Error: " + errorMessages[getErrorCode()];
    }

}
