/*
 * Mutable holder for one location fix: coordinates in degrees, accuracy, fix time and provider
 * name, set field by field and read through getters.
 */
package com.dranonex.framework.extend.bean;

/**
 * A location fix as sent to JS.
 */
public class LocationBean {

    private double latitude;
    private double longitude;
    /**
     * Accuracy in meters as Location.getAccuracy reports it; 0 when never set.
     */
    private float accuracy;
    /**
     * Fix time in milliseconds since the epoch, as Location.getTime reports it.
     */
    private long time;
    private String provider;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
