/* Stand-in for Adobe Media Heartbeat: where and as whom a heartbeat reports. */
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig
{
    public String trackingServer;
    public String channel;
    public String ovp;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
}
