package com.lordavex.trackino.geo.track;

import com.lordavex.trackino.geo.kalman.Gps;
import com.lordavex.trackino.geo.kalman.KalmanFilter;
import com.lordavex.trackino.geo.track.sampler.FixedIntervalSampler;
import com.lordavex.trackino.geo.track.sampler.OnNewSampledPoint;
import com.lordavex.trackino.geo.track.splitter.DistanceIntervalSplitter;
import com.lordavex.trackino.geo.track.splitter.Split;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Aggregate data computer, also splits every km and mile.
 * 
 */
public class AggregateDataComputer {
    
    /**
     * Kilometer splitter.
     */
    private DistanceIntervalSplitter kmIntervalSplitter = new DistanceIntervalSplitter();
    
    /**
     * Mile splitter.
     */
    private DistanceIntervalSplitter mileIntervalSplitter = new DistanceIntervalSplitter(1609.34);
    
    /**
     * GPS aggregated data.
     */
    private AggregateData aggregateData = new AggregateData();
    
    /**
     * Last point read.
     */
    private Point lastPoint;
    
    /**
     * Current instantaneous speed.
     */
    private double instantSpeed;
    
    /**
     * Total distance at last sample.
     */
    private double lastSampleDistance;
    
    /**
     * Total duration at last sample.
     */
    private long lastSampleDuration;
    
    /**
     * Total active duration at last sample.
     */
    private long lastSampleActiveDuration;
    
    /**
     * Speed Kalman filter.
     */
    private KalmanFilter speedKf = Gps.alloc_filter_velocity2d(1.0);
    
    /**
     * Fixed interval sampler.
     */
    private FixedIntervalSampler sampler = new FixedIntervalSampler();
    
    /**
     * Collection points.
     */
    private Collection<Point> pointCollector;
    
    /**
     * Constructor.
     */
    public AggregateDataComputer() {
    }
    
    /**
     * Constructor.
     * 
     * @param pointCollector Point collector
     * @param sampler Sampler
     */
    public AggregateDataComputer(Collection<Point> pointCollector, FixedIntervalSampler sampler) {
        // Runs the no-arg constructor; every field is already initialized at its declaration.
        this();
        this.pointCollector = pointCollector;
        // Replaces the default sampler; the callback in addPoint reads its interval values from
        // this field.
        this.sampler = sampler;
    }
    
    /**
     * Add a new point.
     * 
     * @param point Geographical point
     */
    public void addPoint(Point point) {
        // Compute the instantaneous speed using a Kalman filter
        long date = point.getTime();
        if (lastPoint != null) {
            // A point with no dilution value counts as precise enough; only values above 10 stop
            // the filter update.
            boolean dilutionTooHigh = isDilutionTooHigh(lastPoint) || isDilutionTooHigh(point);
            double dt = date - lastPoint.getTime();
            // dt is in milliseconds and the filter gets seconds. A duplicate or earlier timestamp
            // (dt <= 0) skips the update and keeps the previous instantSpeed.
            if (dt > 0 && !dilutionTooHigh) {
                Gps.update_velocity2d(speedKf, point.getLat(), point.getLon(), dt / 1000.0);
                // pointCount excludes the current point, so speed is first read on the third
                // point; the second point only feeds the filter.
                if (aggregateData.getPointCount() > 1) {
                    // Multiplying mph by 1.6093 gives km/h, e.g. 10 mph is 16.093 km/h.
                    instantSpeed = Gps.get_mph(speedKf) * 1.6093;
                }
            }
        } else {
            // Splitters are seeded with the first point's elevation, once per track.
            kmIntervalSplitter.initialize(point.getEle());
            mileIntervalSplitter.initialize(point.getEle());
        }
        aggregateData.computeTrackLocation(point);
        
        // The callback runs before the sampler resets its interval values, so the getters below
        // still return the interval that just finished.
        sampler.sample(point, instantSpeed, new OnNewSampledPoint() {
            @Override
            public void run(Point previousSamplePoint, Point samplePoint) {
                if (pointCollector != null) {
                    pointCollector.add(samplePoint);
                }
                // aggregate must run inside the callback; once the sampler resets, the finished
                // interval's distance and durations are lost.
                aggregate(previousSamplePoint, samplePoint);
                // 1609.34 m is one mile; both splitters get the same sample values.
                kmIntervalSplitter.split(sampler.getCurrentSampleDistance(), sampler.getCurrentSampleSpeed(), sampler.getCurrentSamplePace(), samplePoint.getEle());
                mileIntervalSplitter.split(sampler.getCurrentSampleDistance(), sampler.getCurrentSampleSpeed(), sampler.getCurrentSamplePace(), samplePoint.getEle());
            }
        });
        
        // These updates come after sampling, so the next call sees this point as the previous one
        // and pointCount as the number of earlier points.
        lastPoint = point;
        aggregateData.setPointCount(aggregateData.getPointCount() + 1);
    }

    /**
     * Returns true if positional dilution of precision is too high.
     * 
     * @param point Point
     * 
     * @return True if dilution for positional is > 10
     */
    private boolean isDilutionTooHigh(Point point) {
        return point.getDilution() != null && point.getDilution() > 10;
    }

    /**
     * Aggregate GPS values.
     * 
     * @param previousSamplePoint Previous sample point
     * @param samplePoint Sample point
     */
    private void aggregate(Point previousSamplePoint, Point samplePoint) {
        // Compute the altitude range
        if (samplePoint.getEle() < aggregateData.getAltitudeMin() && samplePoint.getEle() != 0) {
            // An elevation of exactly 0 is left out of the minimum but still counts for the
            // maximum.
            aggregateData.setAltitudeMin(samplePoint.getEle());
        }
        if (samplePoint.getEle() > aggregateData.getAltitudeMax()) {
            aggregateData.setAltitudeMax(samplePoint.getEle());
        }
        
        // Compute the maximum speed
        Double sampleSpeed = samplePoint.getSpeed();
        // The sampler has already written a non-null speed clipped to 0..999 before this callback.
        // The speed must exceed speedMax (at least 0), so 60 / speed never divides by zero.
        // Example: 12 km/h gives a pace of 5 min/km.
        if (sampleSpeed > aggregateData.getSpeedMax()) {
            aggregateData.setSpeedMax(sampleSpeed);
            aggregateData.setPaceMax(60 / sampleSpeed);
        }
        
        // Cumulate results
        lastSampleDistance += sampler.getCurrentSampleDistance();
        // These totals hold completed samples only; the getDistance and getDuration getters add
        // the sample still in progress.
        lastSampleDuration += sampler.getCurrentSampleDuration();
        lastSampleActiveDuration += sampler.getCurrentSampleActiveDuration();
        // Compute ascent and descent
        if (samplePoint.getEle() > previousSamplePoint.getEle()) {
            aggregateData.setAscent(aggregateData.getAscent() + samplePoint.getEle() - previousSamplePoint.getEle());
        } else {
            aggregateData.setDescent(aggregateData.getDescent() + previousSamplePoint.getEle() - samplePoint.getEle());
        }
    }
    
    /**
     * Notify all splitters the track is complete.
     */
    public void completeTrack() {
        kmIntervalSplitter.completeTrack();
        mileIntervalSplitter.completeTrack();
    }
    
    /**
     * Return the average speed (km/h).
     * 
     * @return Average speed
     */
    public double getAverageSpeed() {
        long duration = getDuration();
        // Meters over seconds times 3.6 gives km/h, e.g. 1000 m in 300 s gives 12 km/h. A zero
        // duration returns 0.
        return duration <= 0 ? 0.0 : getDistance() / duration * 3.6;
    }
    
    /**
     * Return the average active speed (km/h).
     * 
     * @return Average active speed
     */
    public double getAverageActiveSpeed() {
        long duration = getActiveDuration();
        return duration <= 0 ? 0.0 : getDistance() / duration * 3.6;
    }
    
    /**
     * Return the max speed (km/h).
     * 
     * @return Speed max
     */
    public double getSpeedMax() {
        return aggregateData.getSpeedMax();
    }
    
    /**
     * Return average pace (min/km).
     * 
     * @return Average pace
     */
    public double getAveragePace() {
        double distance = getDistance();
        // Seconds per meter times 1000 / 60 gives min/km, e.g. 300 s over 1000 m gives 5 min/km.
        // Any pace above 10000 is reported as 0.
        double pace = distance <= 0 ? 0.0 : (getDuration() / distance * 1000.0 / 60.0);
        return pace > 10000 ? 0.0 : pace;
    }
    
    /**
     * Return average active pace (min/km).
     * 
     * @return Average active pace
     */
    public double getAverageActivePace() {
        double distance = getDistance();
        double pace = distance <= 0 ? 0.0 : getActiveDuration() / distance * 1000.0 / 60.0;
        return pace > 10000 ? 0.0 : pace;
    }

    /**
     * Return max pace (min/km).
     * 
     * @return Pace max
     */
    public double getMaxPace() {
        double pace = aggregateData.getPaceMax();
        // This is 0 until a sample with a positive speed has been aggregated.
        return pace > 10000 ? 0.0 : pace;
    }
    
    /**
     * Return track record date.
     * 
     * @return Record date
     */
    public Long getRecordDate() {
        return aggregateData.getRecordDate();
    }
    
    /**
     * Return track place latitude.
     * 
     * @return Track place latitude
     */
    public Double getPlaceLatitude() {
        return aggregateData.getPlaceLatitude();
    }
    
    /**
     * Return track place longitude.
     * 
     * @return Track place longitude
     */
    public Double getPlaceLongitude() {
        return aggregateData.getPlaceLongitude();
    }
    
    /**
     * Return total distance (m).
     * 
     * @return Total distance
     */
    public double getDistance() {
        // The in-progress part is the straight-line distance from the last sample point to the
        // latest point.
        return lastSampleDistance + sampler.getCurrentSampleDistance();
    }

    /**
     * Return total duration (s).
     * 
     * @return Total duration
     */
    public long getDuration() {
        // Milliseconds to seconds with integer division, so 1999 ms gives 1 s.
        return (lastSampleDuration + sampler.getCurrentSampleDuration()) / 1000;
    }
    
    /**
     * Return total active duration (s).
     * 
     * @return Total duration
     */
    public long getActiveDuration() {
        return (lastSampleActiveDuration + sampler.getCurrentSampleActiveDuration()) / 1000;
    }

    /**
     * Return the altitude min (m).
     * 
     * @return Altitude min
     */
    public double getAltitudeMin() {
        double altitudeMin = aggregateData.getAltitudeMin();
        // MAX_VALUE means no non-zero elevation was sampled, so 0 is returned.
        return altitudeMin == Double.MAX_VALUE ? 0.0 : altitudeMin;
    }

    /**
     * Return the altitude max (m).
     * 
     * @return Altitude max
     */
    public double getAltitudeMax() {
        return aggregateData.getAltitudeMax();
    }

    /**
     * Return the ascent (m).
     * 
     * @return Ascent
     */
    public double getAscent() {
        return aggregateData.getAscent();
    }
    
    /**
     * Return the descent (m).
     * 
     * @return Descent
     */
    public double getDescent() {
        return aggregateData.getDescent();
    }
    
    /**
     * Return splits for every km.
     * 
     * @return Splits for every km
     */
    public List<Split> getKmSplitList() {
        List<Split> splitList = new ArrayList<Split>();
        splitList.addAll(kmIntervalSplitter.getSplitList());
        // Any distance left over is appended as a partial split, numbered one past the completed
        // ones.
        if (kmIntervalSplitter.getTotalDistanceToSplit() > 0) {
            splitList.add(new Split(splitList.size() + 1, kmIntervalSplitter.getAverageSpeed(), kmIntervalSplitter.getAveragePace(), kmIntervalSplitter.getAltitudeDiff()));
        }
        return splitList;
    }
    
    /**
     * Return the total distance to split (used to detect incomplete split).
     * 
     * @return Total distance to split
     */
    public double getKmSplitTotalDistanceToSplit() {
        return kmIntervalSplitter.getTotalDistanceToSplit();
    }
    
    /**
     * Return splits for every mile.
     * 
     * @return Splits for every mile
     */
    public List<Split> getMileSplitList() {
        List<Split> splitList = new ArrayList<>();
        splitList.addAll(mileIntervalSplitter.getSplitList());
        if (mileIntervalSplitter.getTotalDistanceToSplit() > 0) {
            splitList.add(new Split(splitList.size() + 1, mileIntervalSplitter.getAverageSpeed(), mileIntervalSplitter.getAveragePace(), mileIntervalSplitter.getAltitudeDiff()));
        }
        return splitList;
    }
    
    /**
     * Return the total distance to split (used to detect incomplete split).
     * 
     * @return Total distance to split
     */
    public double getMileSplitTotalDistanceToSplit() {
        return mileIntervalSplitter.getTotalDistanceToSplit();
    }
}
