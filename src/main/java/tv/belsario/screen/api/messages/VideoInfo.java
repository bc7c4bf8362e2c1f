/*
 * Holds the descriptive, stream and DRM fields of one video and carries them between Android
 * components as a Parcelable. Every field starts as an empty string, false or an empty JSON
 * object, and the public constructors chain down to the no-argument one, so only the fields they
 * name differ from those defaults. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order, with the two JSON objects sent as their string form. copy builds a
 * new instance through the setters, and equality and hashing look only at the GUID.
 */
package tv.belsario.screen.api.messages;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a video
 *
 */
public class VideoInfo implements Parcelable {

    private String guid;
    private String title;
    private String description;
    private boolean live;

    private String imageURL;
    private JSONObject customMetadata;

    private String videoURL;
    private JSONObject customStreamInfo;
    private String protocolType;

    private String drmType;
    private String drmLicenseURL;
    private String drmCustomData;

    /**
     * Lets Parcel unmarshalling rebuild instances through the private Parcel constructor; newArray
     * only allocates, leaving every slot null.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * Gives each field a non-null default, so writeToParcel and toString, which call toString on
     * the JSON objects and substring on the description, work on an instance nobody has filled in.
     */
    public VideoInfo() {
        this.guid = "";
        this.title = "";
        this.description = "";
        this.live = false;
        this.imageURL = "";
        this.customMetadata = new JSONObject();
        this.videoURL = "";
        this.customStreamInfo = new JSONObject();
        this.protocolType = "";
        this.drmType = "";
        this.drmLicenseURL = "";
        this.drmCustomData = "";
    }

    /**
     * Goes through VideoInfo(String) and so through the defaults, then overrides only live.
     */
    public VideoInfo(String guid, boolean live)
    {
        this(guid);
        this.live = live;
    }

    public VideoInfo(String guid, String videoURL, boolean live)
    {
        this(guid, live);
        this.videoURL = videoURL;
    }

    /**
     * For example, VideoInfo("a1", "Intro", url, true) leaves the description, image URL, protocol
     * and all DRM fields empty, and both JSON objects empty.
     */
    public VideoInfo(String guid, String title, String videoURL, boolean live)
    {
        this(guid, live);
        this.title = title;
        this.videoURL = videoURL;
    }

    public VideoInfo(String guid)
    {
        this();
        this.guid = guid;
    }
    
    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; a change in one method
     * must be mirrored in the other, or every later field shifts.
     */
    private VideoInfo(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false, so any non-zero byte counts as
        // live.
        this.live = in.readByte() != 0;
        this.imageURL = in.readString();
        // A string that does not parse as JSON yields an empty object rather than failing the
        // whole unmarshalling.
        try {
            this.customMetadata = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.customMetadata = new JSONObject(); // default to empty
        }
        this.videoURL = in.readString();
        try {
            this.customStreamInfo = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.customStreamInfo = new JSONObject(); // default to empty
        }
        this.protocolType = in.readString();
        this.drmType = in.readString();
        this.drmLicenseURL = in.readString();
        this.drmCustomData = in.readString();
    }

    /**
     * Strings are immutable, so sharing them is harmless, but the two JSONObject fields are passed
     * by reference: the copy and the original share the same custom metadata and stream info
     * objects, and a put on one shows in the other.
     */
    public VideoInfo copy() {
        VideoInfo copiedVideoInfo = new VideoInfo();

        copiedVideoInfo.setGUID(guid);
        copiedVideoInfo.setTitle(title);
        copiedVideoInfo.setDescription(description);
        copiedVideoInfo.setLive(live);
        copiedVideoInfo.setImageURL(imageURL);
        copiedVideoInfo.setCustomMetadata(customMetadata);

        copiedVideoInfo.setVideoURL(videoURL);
        copiedVideoInfo.setCustomStreamInfo(customStreamInfo);
        copiedVideoInfo.setProtocolType(protocolType);

        copiedVideoInfo.setDrmType(drmType);
        copiedVideoInfo.setDrmLicenseURL(drmLicenseURL);
        copiedVideoInfo.setDrmCustomData(drmCustomData);

        return copiedVideoInfo;
    }

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeByte((byte)(this.live ? 1 : 0));
        dest.writeString(this.imageURL);
        // JSON objects are flattened to their string form here and reparsed on the reading side.
        dest.writeString(this.customMetadata.toString());

        dest.writeString(this.videoURL);
        dest.writeString(this.customStreamInfo.toString());
        dest.writeString(this.protocolType);

        dest.writeString(this.drmType);
        dest.writeString(this.drmLicenseURL);
        dest.writeString(this.drmCustomData);
    }

    /**
     * Identity is the GUID alone. Two instances with the same GUID but different titles or URLs
     * are equal, and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        // Any object that is not a VideoInfo, null included, is unequal, since instanceof is false
        // for null.
        if (o instanceof VideoInfo) {
            return guid.equals(((VideoInfo) o).getGUID());
        } else return false;
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public String getDescription() {
        return description;
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public String getDrmLicenseURL() {
        return drmLicenseURL;
    }

    public String getDrmType() {
        return drmType;
    }

    public String getGUID() {
        return guid;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public boolean isLive() {
        return live;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    public void setDrmLicenseURL(String drmLicenseURL) {
        this.drmLicenseURL = drmLicenseURL;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    @Override
    public String toString() {

        // The description is cut to its first 20 characters: a 50-character description prints
        // characters 0 to 19, while a 12-character one prints whole because Math.min picks its
        // length.
        return  "\n\n" +
                "\tGUID             = " + guid + "\n" +
                "\tTitle            = " + title + "\n" +
                "\tDescription      = " + description.substring(0, Math.min(20, description.length())) + "\n" +
                "\tLive             = " + live + "\n" +
                "\tImage URL        = " + imageURL + "\n" +
                "\tCustomMetadata   = " + customMetadata.toString() + "\n" +
                "\tVideo URL        = " + videoURL + "\n" +
                "\tCustomStreamInfo = " + customStreamInfo.toString() + "\n" +
                "\tProtocol type    = " + protocolType + "\n" +
                "\tDRM type         = " + drmType + "\n" +
                "\tDRM License URL  = " + drmLicenseURL + "\n" +
                "\tDRM custom data  = " + drmCustomData;
    }

}
