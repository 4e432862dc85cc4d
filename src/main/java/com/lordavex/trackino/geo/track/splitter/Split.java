/*
 * Holds the figures of one finished distance split, set once by the constructor and read only
 * through getters; DistanceIntervalSplitter numbers them from 1 in creation order.
 */
package com.lordavex.trackino.geo.track.splitter;

public class Split {
  private int index;
  private double averageSpeed;
  /**
   * 60 divided by the average speed, or 0 when that speed is 0.
   */
  private double averagePace;
  /**
   * Altitude at the split's end minus altitude at its start, so negative on a descent.
   */
  private double deltaAscent;
  
  public Split(int index, double averageSpeed, double averagePace, double deltaAscent) {
    this.index = index;
    this.averageSpeed = averageSpeed;
    this.averagePace = averagePace;
    this.deltaAscent = deltaAscent;
  }
  
  public int getIndex() {
    return index;
  }
  
  public double getAverageSpeed() {
    return averageSpeed;
  }
  
  public double getAveragePace() {
    return averagePace;
  }
  
  public double getDeltaAscent() {
    return deltaAscent;
  }
}
