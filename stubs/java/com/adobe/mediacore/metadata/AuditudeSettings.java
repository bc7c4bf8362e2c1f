/* Stand-in for Adobe TVSDK: the ad server settings the player and the placement generator fill in. */
package com.adobe.mediacore.metadata;

public class AuditudeSettings extends AdvertisingMetadata
{
    private String domain;
    private String adRequestDomain;
    private String mediaId;
    private String defaultMediaId;
    private String zoneId;
    private String userAgent;
    private String crsRulesJsonUrl;
    private String creativeRepackagingFormat;
    private boolean creativeRepackagingEnabled;
    private boolean fallbackOnInvalidCreative;
    private boolean delayAdLoading;
    private Metadata targetingInfo = new Metadata();
    private Metadata customParameters = new Metadata();

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getAdRequestDomain() { return adRequestDomain; }
    public void setAdRequestDomain(String adRequestDomain) { this.adRequestDomain = adRequestDomain; }
    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public void setDefaultMediaId(String defaultMediaId) { this.defaultMediaId = defaultMediaId; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setCRSRulesJsonURL(String url) { this.crsRulesJsonUrl = url; }
    public void setCreativeRepackagingFormat(String format) { this.creativeRepackagingFormat = format; }
    public void setCreativeRepackagingEnabled(boolean enabled) { this.creativeRepackagingEnabled = enabled; }
    public void setFallbackOnInvalidCreative(boolean fallback) { this.fallbackOnInvalidCreative = fallback; }
    public void setDelayAdLoading(boolean delay) { this.delayAdLoading = delay; }
    public Metadata getTargetingInfo() { return targetingInfo; }
    public void setTargetingInfo(Metadata targetingInfo) { this.targetingInfo = targetingInfo; }
    public Metadata getCustomParameters() { return customParameters; }
    public void setCustomParameters(Metadata customParameters) { this.customParameters = customParameters; }
}
