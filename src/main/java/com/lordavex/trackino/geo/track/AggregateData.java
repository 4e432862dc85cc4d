package com.lordavex.trackino.geo.track;

/**
 * Data aggregated on time for a track.
 * 
 */
public class AggregateData {
    
    /**
     * Record date of the track.
     */
    private Long recordDate;
    
    /**
     * Latitude from the first point.
     */
    private Double placeLatitude;
    
    /**
     * Longitude from the first point.
     */
    private Double placeLongitude;
    
    /**
     * Lowest altitude.
     */
    private double altitudeMin = Double.MAX_VALUE;
    
    /**
     * Highest altitude.
     */
    private double altitudeMax;
    
    /**
     * Highest speed.
     */
    private double speedMax;
    
    /**
     * Highest pace.
     */
    private double paceMax;
    
    /**
     * Track ascent.
     */
    private double ascent;
    
    /**
     * Track descent.
     */
    private double descent;
    
    /**
     * Number of points in the track.
     */
    private long pointCount;
    
    /**
     * Compute data that should be initialized with the first point.
     * 
     * @param point First point of the GPX file
     */
    public void computeTrackLocation(Point point) {
        // Only the first non-null value is kept, so this can run on every point and later points
        // never move the record date or place.
        if (recordDate == null) {
            recordDate = point.getTime();
        }
        // Latitude and longitude are checked separately, so each is taken from the first point
        // that has it.
        if (placeLatitude == null) {
            // Save the first point coordinates of the track
            placeLatitude = point.getLat();
        }
        if (placeLongitude == null) {
            placeLongitude = point.getLon();
        }
    }

    public Long getRecordDate() {
        return recordDate;
    }

    public Double getPlaceLatitude() {
        return placeLatitude;
    }

    public Double getPlaceLongitude() {
        return placeLongitude;
    }

    /**
     * Stays Double.MAX_VALUE until a sample with a non-zero elevation arrives; callers must treat
     * that value as "unknown".
     */
    public double getAltitudeMin() {
        return altitudeMin;
    }

    public void setAltitudeMin(double altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    public double getAltitudeMax() {
        return altitudeMax;
    }

    public void setAltitudeMax(double altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    public double getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(double speedMax) {
        this.speedMax = speedMax;
    }

    public double getPaceMax() {
        return paceMax;
    }

    public void setPaceMax(double paceMax) {
        this.paceMax = paceMax;
    }

    public double getAscent() {
        return ascent;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public double getDescent() {
        return descent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public long getPointCount() {
        return pointCount;
    }

    public void setPointCount(long pointCount) {
        this.pointCount = pointCount;
    }
}
