/*
 * A checked exception with a message only, so callers must catch or declare it.
 */
package com.valdano.android.adobe;

/** Thrown when the sign-in service cannot be set up. */
public class AuthenticationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message)
    {
        super(message);
    }
}
