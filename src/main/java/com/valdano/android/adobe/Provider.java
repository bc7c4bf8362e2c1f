/*
 * Holds one provider's config values and dark-phase flag, and converts itself to and from a Base64
 * string of Java serialization so that screens can pass it as text. getUpdatedProvider uses the
 * same round trip to make a deep copy. It then fills that copy from the sign-in service's Mvpd
 * without touching the original.
 */
package com.valdano.android.adobe;

import android.util.Base64;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A TV provider (MVPD) from the provider config: its id, name, countries, primary-list order, images,
 * login page zoom and dark-phase state. It travels between the screens as a serialized string.
 */
public class Provider implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mvpd;
    private String displayName;
    private boolean primary;
    private int primaryOrder;
    /**
     * Starts empty, and setCountryCodes never sets null, so callers get an array even before any
     * codes are set.
     */
    private String[] countryCodes = new String[0];
    private Image cobrandImage;
    private Image cobrandRetinaImage;
    private Image pickerImage;
    private Image pickerRetinaImage;
    private String zoom;
    private String darkPhaseMessage;

    /** Set by the dark-phase config: the provider can no longer be used to sign in. */
    public boolean isInDarkPhase = false;

    public Provider(String mvpd)
    {
        this.mvpd = mvpd;
    }

    public String getMVPD()
    {
        return mvpd;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public boolean isPrimary()
    {
        return primary;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
    }

    public int getPrimaryOrder()
    {
        return primaryOrder;
    }

    public void setPrimaryOrder(int primaryOrder)
    {
        this.primaryOrder = primaryOrder;
    }

    public String[] getCountryCodes()
    {
        return countryCodes;
    }

    /** Takes a comma-separated list of country codes, e.g. "US,CA". */
    public void setCountryCodes(String countries)
    {
        // Spaces around the commas and at both ends are dropped, so " US , CA " gives ["US",
        // "CA"]. A blank string gives an empty array. split drops trailing empty entries, so "US,"
        // gives ["US"].
        countryCodes = countries.trim().isEmpty() ? new String[0] : countries.trim().split("\\s*,\\s*");
    }

    public void setCobrandImage(Image cobrandImage)
    {
        this.cobrandImage = cobrandImage;
    }

    public void setCobrandRetinaImage(Image cobrandRetinaImage)
    {
        this.cobrandRetinaImage = cobrandRetinaImage;
    }

    public void setPickerImage(Image pickerImage)
    {
        this.pickerImage = pickerImage;
    }

    public void setPickerRetinaImage(Image pickerRetinaImage)
    {
        this.pickerRetinaImage = pickerRetinaImage;
    }

    /** The picker image, the high-resolution one when retina is asked for. */
    public Image getPickerImage(boolean retina)
    {
        // May return null when the config gave no image of the requested kind.
        return retina ? pickerRetinaImage : pickerImage;
    }

    public String getZoom()
    {
        return zoom;
    }

    public void setZoom(String zoom)
    {
        this.zoom = zoom;
    }

    public String getDarkPhaseMessage()
    {
        return darkPhaseMessage;
    }

    public void setDarkPhaseMessage(String darkPhaseMessage)
    {
        this.darkPhaseMessage = darkPhaseMessage;
    }

    /**
     * A copy of this provider completed with what the sign-in service knows of it: its name and its
     * logo as picker image where the config gives none.
     */
    public Provider getUpdatedProvider(Mvpd mvpd)
    {
        // The round trip through serialize copies every field, the Image objects included, so the
        // changes below reach only the copy.
        Provider updated = deserializeQuietly(serialize());
        // Config values win; the service's name is used only when the config name is missing or
        // empty.
        if (updated.displayName == null || updated.displayName.isEmpty())
        {
            updated.displayName = mvpd.getDisplayName();
        }
        // Only the normal picker image is filled in from the logo, so getPickerImage(true) can
        // still return null.
        if (updated.pickerImage == null && mvpd.getLogoUrl() != null)
        {
            updated.pickerImage = new Image();
            updated.pickerImage.setUrl(mvpd.getLogoUrl());
        }
        return updated;
    }

    /** This provider as a string that {@link #deserialize(String)} reads back. */
    public String serialize()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            // NO_WRAP keeps the string on one line, and deserialize decodes with the same flag.
            // The public isInDarkPhase field is written too, so the flag survives the trip between
            // screens.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e)
        {
            // An IOException is rethrown as an unchecked IllegalStateException, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    public static Provider deserialize(String serialized) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.NO_WRAP)));
        try
        {
            return (Provider) in.readObject();
        } finally
        {
            in.close();
        }
    }

    private static Provider deserializeQuietly(String serialized)
    {
        try
        {
            return deserialize(serialized);
        } catch (Exception e)
        {
            // Used only on this class's own output, so any failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
