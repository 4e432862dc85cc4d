/*
 * Checks how CalorieComputer maps an activity and speed to a power, and how CalorieComputation
 * turns timed points into calories.
 */
package com.lordavex.trackino.geo.calorie;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalorieComputerTest {

    @Test
    public void powerInterpolatedWithinARangeAndFlatBeyond() {
        CalorieComputer computer = new CalorieComputer();
        computer.addActivityPower("RUNNING", 4D, 3D);
        computer.addActivityPower("RUNNING", 8D, 5D);
        computer.addActivityPower("RUNNING", null, 9D);
        assertEquals(7, computer.getPower("RUNNING", 6D), 1e-9); // halfway from 4 to 8 km/h: powers 5 to 9
        // The entry without a speed gives the power used beyond the highest speed, while a missing
        // speed gets the lowest power, 3.
        assertEquals(9, computer.getPower("RUNNING", 20D), 1e-9);
        assertEquals(3, computer.getPower("RUNNING", null), 1e-9);
        // An activity with no entries falls back to power 1.
        assertEquals(1, computer.getPower("UNKNOWN", 6D), 1e-9);

        CalorieComputation computation = new CalorieComputation(computer, "RUNNING", true, 70);
        computation.addPoint(0L, 20D);
        computation.addPoint(3600000L, 20D); // one hour at power 9
        // 630 = power 9 × 70 kg × 1 h.
        assertEquals(630, computation.getTotalCalorie(), 1e-9);
    }
}
