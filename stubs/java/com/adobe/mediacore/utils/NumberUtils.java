/* Stand-in for Adobe TVSDK: number parsing with a fallback. */
package com.adobe.mediacore.utils;

public final class NumberUtils
{
    private NumberUtils()
    {
    }

    /** The whole number in value (decimals truncated), or defaultValue if it is not a number. */
    public static long parseNumber(String value, long defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return (long) Double.parseDouble(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
