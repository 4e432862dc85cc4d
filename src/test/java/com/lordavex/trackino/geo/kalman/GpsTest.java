package com.lordavex.trackino.geo.kalman;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of the GPS speed filter.
 */
public class GpsTest {

    @Test
    public void steadyWalkGivesItsSpeedInMph() {
        KalmanFilter filter = Gps.alloc_filter_velocity2d(1.0);
        assertEquals(0, Gps.get_mph(filter), 0);

        // 5 km/h (3.107 mph) north-east at 48 degrees of latitude, a fix every 5 s with a
        // few meters of alternating error
        double metersPerDegree = 6371000.0 * Math.PI / 180.0;
        double step = 5000.0 / 3600.0 * 5 / Math.sqrt(2);
        double mph = 0;
        for (int i = 0; i < 30; i++) {
            double error = (i % 2 == 0 ? 3 : -3);
            double lat = 48 + (step * i + error) / metersPerDegree;
            double lon = 2 + (step * i - error) / (metersPerDegree * Math.cos(Math.toRadians(48)));
            Gps.update_velocity2d(filter, lat, lon, 5);
            mph = Gps.get_mph(filter);
        }
        assertEquals(3.107, mph, 0.4);
    }
}
