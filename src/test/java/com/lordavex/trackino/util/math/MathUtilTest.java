package com.lordavex.trackino.util.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of the math utilities.
 */
public class MathUtilTest {

    @Test
    public void haversineDistanceIsInMeters() {
        // One degree of latitude along a meridian
        assertEquals(111195, MathUtil.haversineDistance(0, 0, 1, 0), 1);
        // One degree of longitude shrinks with the latitude
        assertEquals(78626, MathUtil.haversineDistance(45, 0, 45, 1), 1);
        // Paris to London, either way
        assertEquals(343556, MathUtil.haversineDistance(48.8566, 2.3522, 51.5074, -0.1278), 1);
        assertEquals(343556, MathUtil.haversineDistance(51.5074, -0.1278, 48.8566, 2.3522), 1);
        assertEquals(0, MathUtil.haversineDistance(48.8566, 2.3522, 48.8566, 2.3522), 0);
    }

    @Test
    public void interpolateIsLinear() {
        assertEquals(3.5, MathUtil.interpolate(5, 0, 2, 10, 5), 1e-9);
        assertEquals(2, MathUtil.interpolate(0, 0, 2, 10, 5), 1e-9);
        assertEquals(5, MathUtil.interpolate(10, 0, 2, 10, 5), 1e-9);
        // A single abscissa gives its value
        assertEquals(2, MathUtil.interpolate(3, 1, 2, 1, 5), 1e-9);
    }

    @Test
    public void clipBoundsTheValue() {
        assertEquals(0, MathUtil.clip(-3, 0, 999), 0);
        assertEquals(12.5, MathUtil.clip(12.5, 0, 999), 0);
        assertEquals(999, MathUtil.clip(1500, 0, 999), 0);
    }
}
