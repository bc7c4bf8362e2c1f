/* Stand-in for Adobe Pass AccessEnabler: the error its factory and signing callers throw. */
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception
{
    public AccessEnablerException(String message)
    {
        super(message);
    }
}
