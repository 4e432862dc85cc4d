/*
 * Checks AggregateDataComputer on a steady 12 km/h track, and DistanceIntervalSplitter on its own.
 * The track has 25 points, 30 s and about 100 m apart. The computer keeps samples in the list it
 * was given, sums distance, time, ascent and descent, and builds kilometre and mile splits.
 */
package com.lordavex.trackino.geo.track;

import static org.junit.Assert.assertEquals;

import com.lordavex.trackino.geo.track.sampler.FixedIntervalSampler;
import com.lordavex.trackino.geo.track.splitter.DistanceIntervalSplitter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AggregateDataComputerTest {

    /**
     * Seconds become milliseconds, and longitude stays 6 so the track runs due north.
     */
    private static Point point(long seconds, double lat, double ele, Double speed) {
        Point point = new Point();
        point.setTime(seconds * 1000);
        point.setLat(lat);
        point.setLon(6);
        point.setEle(ele);
        point.setSpeed(speed);
        return point;
    }

    @Test
    public void samplesEveryPeriodAndSplitsPerKilometre() {
        List<Point> samples = new ArrayList<>();
        AggregateDataComputer computer = new AggregateDataComputer(samples, new FixedIntervalSampler(60000));
        for (int i = 0; i <= 24; i++) { // 100 m every 30 s, 2.4 km, climbing then going down
            // 0.000899° of latitude is about 100 m; elevation rises 1 m per point to 112 at i =
            // 12, then falls back to 100, giving 12 m up and 12 m down.
            computer.addPoint(point(i * 30, 45 + i * 0.000899, i <= 12 ? 100 + i : 124 - i, 12D));
        }
        assertEquals(8, samples.size()); // a sample once more than 60 s passed: every 90 s
        assertEquals(2400, computer.getDistance(), 2);
        // 24 gaps of 30 s; 2400 m in 720 s is 3.33 m/s, which is 12 km/h.
        assertEquals(720, computer.getDuration());
        assertEquals(12, computer.getAverageSpeed(), 0.1);
        assertEquals(12, computer.getAscent(), 1e-9);
        assertEquals(12, computer.getDescent(), 1e-9);
        assertEquals(3, computer.getKmSplitList().size()); // 2 whole km and the 400 m in progress
        assertEquals(5, computer.getKmSplitList().get(0).getAveragePace(), 1); // Kalman speed, about 12 km/h
        // 2400 m is about 1.49 miles: one whole mile and one in progress.
        assertEquals(2, computer.getMileSplitList().size());
    }

    @Test
    public void splitterAddsASplitPerBoundaryAndCarriesTheRemainder() {
        DistanceIntervalSplitter splitter = new DistanceIntervalSplitter();
        splitter.initialize(100);
        splitter.split(2300, 10, 6, 130);
        assertEquals(2, splitter.getSplitList().size());
        assertEquals(30, splitter.getSplitList().get(0).getDeltaAscent(), 1e-9);
        assertEquals(0, splitter.getSplitList().get(1).getDeltaAscent(), 1e-9);
        assertEquals(300, splitter.getTotalDistanceToSplit(), 1e-9);
    }
}
