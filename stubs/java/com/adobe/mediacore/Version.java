/* Stand-in for Adobe TVSDK: the library version, naming this stand-in. */
package com.adobe.mediacore;

public final class Version
{
    private Version()
    {
    }

    /**
     * Both values are fixed strings in this stub, whereas TVSDK reports the version of the library
     * that is actually loaded.
     */
    public static String getVersion()
    {
        return "0.0-stand-in";
    }

    public static String getDescription()
    {
        return "TVSDK stand-in";
    }
}
