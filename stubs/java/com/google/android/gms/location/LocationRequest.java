/* Stand-in for Google Play services' LocationRequest: how often, how far apart and how many location updates are wanted. */
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private float mSmallestDisplacement;
    private long mMaxWaitTime;
    private long mFastestInterval;
    private int mNumUpdates = Integer.MAX_VALUE;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        mPriority = priority;
        return this;
    }

    /**
     * Any value is stored here, unlike Play services, which throws IllegalArgumentException for a
     * negative distance.
     */
    public LocationRequest setSmallestDisplacement(float meters)
    {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis)
    {
        mMaxWaitTime = millis;
        return this;
    }

    /**
     * Any count is stored here, unlike Play services, which throws IllegalArgumentException for
     * zero or less.
     */
    public LocationRequest setNumUpdates(int numUpdates)
    {
        mNumUpdates = numUpdates;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        mFastestInterval = millis;
        return this;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public float getSmallestDisplacement()
    {
        return mSmallestDisplacement;
    }

    public long getMaxWaitTime()
    {
        return mMaxWaitTime;
    }

    public long getFastestInterval()
    {
        return mFastestInterval;
    }

    public int getNumUpdates()
    {
        return mNumUpdates;
    }
}
