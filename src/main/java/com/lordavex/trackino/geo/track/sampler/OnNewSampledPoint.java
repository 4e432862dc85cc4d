package com.lordavex.trackino.geo.track.sampler;

import com.lordavex.trackino.geo.track.Point;

/**
 * Callback ran when a new point is sampled.
 * 
 */
public interface OnNewSampledPoint {
    /**
     * Run when a new point is sampled.
     * 
     * @param previousSamplePoint Previous sample point (start of the sampling interval)
     * @param samplePoint Sample point (end of the sampling interval)
     */
    void run(Point previousSamplePoint, Point samplePoint);
}
