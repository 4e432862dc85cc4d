package com.lordavex.trackino.geo.track.sampler;

import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.util.math.MathUtil;

/**
 * Sample points at a fixed interval (default 30s).
 * 
 */
public class FixedIntervalSampler {
    
    /**
     * Sampling interval (ms).
     */
    private final double period;
    
    /**
     * Previous sample point.
     */
    private Point previousSamplePoint;
    
    /**
     * Accumulated number of sample points.
     */
    private long samplePointCount;
    
    /**
     * Accumulated speed of sample points.
     */
    private double samplePointTotalSpeed;
    
    /**
     * Sample distance.
     */
    private double currentSampleDistance;
    
    /**
     * Sample duration.
     */
    private long currentSampleDuration;

    /**
     * Sample active duration.
     */
    private long currentSampleActiveDuration;
    
    /**
     * Constructor.
     */
    public FixedIntervalSampler() {
        // 30000 ms is 30 s.
        this(30000);
    }
    
    /**
     * Constructor.
     * 
     * @param period Sampling interval (ms)
     */
    public FixedIntervalSampler(double period) {
        this.period = period;
    }
    
    /**
     * Sample the point.
     *  
     * @param point Point to sample
     * @param instantSpeed Instantaneous speed
     * @param onNewSampledPoint New sample point handler
     */
    public void sample(Point point, double instantSpeed, OnNewSampledPoint onNewSampledPoint) {
        // Every point, including the first, counts toward the average instantaneous speed of the
        // current interval.
        samplePointTotalSpeed += instantSpeed;
        samplePointCount++;
        
        if (previousSamplePoint == null) {
            // The first point only opens an interval; no callback runs for it.
            previousSamplePoint = point;
        } else {
            // Try to read the speed from the GPS
            Double samplePointSpeed = point.getSpeed();
            // A speed reported by the GPS is used first; otherwise the average includes this
            // point's instantaneous speed.
            if (samplePointSpeed == null) {
                // If no speed found, use the average instantaneous speed of the sample
                samplePointSpeed = getCurrentSampleSpeed();
            }
            
            // Clip the speed and write it back to the point
            samplePointSpeed = MathUtil.clip(samplePointSpeed, 0.0, 999.0);
            // The clipped speed is written back so the callback and later readers of the point get
            // a non-null value in 0..999.
            point.setSpeed(samplePointSpeed);

            // Each call overwrites this with the straight-line distance from the interval start,
            // not a sum over the points in between.
            currentSampleDistance = MathUtil.haversineDistance(point.getLat(), point.getLon(), previousSamplePoint.getLat(), previousSamplePoint.getLon());
            currentSampleDuration = point.getTime() - previousSamplePoint.getTime();
            if (point.getSpeed() > 1.0) {
                // Count the sample duration as active time when moving
                currentSampleActiveDuration = currentSampleDuration;
            }
            // The gap must be strictly longer than the period, e.g. 30001 ms with the default
            // period.
            if (point.getTime() - previousSamplePoint.getTime() > getPeriod()) {
                // Notify of a new point sampled
                onNewSampledPoint.run(previousSamplePoint, point);
                previousSamplePoint = point;
                // The reset comes after the callback, which reads the finished interval's values
                // through the getters.
                samplePointCount = 0;
                samplePointTotalSpeed = 0.0;
                currentSampleDistance = 0.0;
                currentSampleDuration = 0;
                currentSampleActiveDuration = 0;
            }
        }
    }

    /**
     * Return the sampling interval (ms).
     * 
     * @return Sampling interval
     */
    public double getPeriod() {
        return period;
    }

    /**
     * Return the current sample distance.
     * 
     * @return Current sample distance
     */
    public double getCurrentSampleDistance() {
        return currentSampleDistance;
    }

    /**
     * Return the current sample duration (ms).
     * 
     * @return Current sample duration
     */
    public long getCurrentSampleDuration() {
        return currentSampleDuration;
    }

    /**
     * Return the current sample active duration (ms).
     * 
     * @return Current sample duration
     */
    public long getCurrentSampleActiveDuration() {
        return currentSampleActiveDuration;
    }
    
    /**
     * Return the current sample speed (km/h).
     * 
     * @return Current sample speed
     */
    public double getCurrentSampleSpeed() {
        // The zero check covers a sampler that has not seen any point yet.
        return samplePointCount == 0 ? 0.0 : samplePointTotalSpeed / samplePointCount;
    }
    
    /**
     * Return the current sample pace (min/km).
     * 
     * @return Current sample pace
     */
    public double getCurrentSamplePace() {
        double speed = getCurrentSampleSpeed();
        // 60 / speed turns km/h into min/km, e.g. 12 km/h gives 5. A zero speed returns a pace of
        // 0 instead of dividing by zero.
        return speed == 0 ? 0.0 : 60 / speed;
    }
}
