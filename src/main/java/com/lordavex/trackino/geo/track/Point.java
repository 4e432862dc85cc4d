package com.lordavex.trackino.geo.track;

/**
 * Geographical point of a track.
 * 
 */
public class Point {
    
    /**
     * Timestamp (ms).
     */
    private long time;
    
    /**
     * Latitude (degrees).
     */
    private double lat;
    
    /**
     * Longitude (degrees).
     */
    private double lon;
    
    /**
     * Elevation (m), 0 when unknown.
     */
    private double ele;
    
    /**
     * Speed (km/h), null when unknown.
     */
    private Double speed;
    
    /**
     * Positional dilution of precision, null when unknown.
     */
    private Double dilution;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getEle() {
        return ele;
    }

    public void setEle(double ele) {
        this.ele = ele;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getDilution() {
        return dilution;
    }

    public void setDilution(Double dilution) {
        this.dilution = dilution;
    }
}
