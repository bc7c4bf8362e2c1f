/*
 * A value object for one provider image, filled from the provider config. It is Serializable
 * because Provider holds four of them and is sent between screens as a serialized string.
 */
package com.valdano.android.adobe;

import java.io.Serializable;

/**
 * An image of a provider from the provider config: its URL, callback URL, size and whether it is the
 * high-resolution (retina) version.
 */
public class Image implements Serializable
{
    /**
     * Fixed, so that serialized providers read back with this same class.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String callbackUrl;
    private boolean retina;
    private int height;
    private int width;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setCallbackUrl(String callbackUrl)
    {
        this.callbackUrl = callbackUrl;
    }

    public boolean isRetina()
    {
        return retina;
    }

    public void setRetina(boolean retina)
    {
        this.retina = retina;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }
}
