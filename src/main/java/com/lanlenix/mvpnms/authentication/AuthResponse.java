/*
 * Holds the result of one username/password authentication: a status code, the mechanism that
 * produced it, and an optional message that is set after construction.
 */
package com.lanlenix.mvpnms.authentication;

public class AuthResponse
{

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_NOT_OK = 1;
    public static final int RESPONSE_DEFUNCT = 2;

    private String message;
    private int code;
    final UsernamePasswordMechanism mechanism;

    public AuthResponse(UsernamePasswordMechanism mechanism, int code)
    {
        this.mechanism = mechanism;
        // Any other value, such as 3, throws IllegalArgumentException, so getCode only ever
        // returns 0, 1 or 2.
        if ((code != RESPONSE_OK) && (code != RESPONSE_NOT_OK) && (code != RESPONSE_DEFUNCT))
        {
            try
            {
                throw new IllegalArgumentException("Response has to be either OK, NOT_OK or DEFUNCT.");
            }

            catch (IllegalArgumentException iae)
            {
                throw iae;
            }

        }
        this.code = code;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public int getCode()
    {
        return code;
    }
}
