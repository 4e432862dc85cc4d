package com.lordavex.trackino.geo.track.splitter;

import java.util.ArrayList;
import java.util.List;

/**
 * A splitter based on distance intervals.
 * 
 */
public class DistanceIntervalSplitter {
  /**
   * Size of split in meters, default 1km.
   */
  private final double splitDistance;

  private List<Split> splits = new ArrayList<>();

  /**
   * Total distance made since last split.
   */
  private double totalDistanceToSplit;

  private double averageSpeedSum;

  private int pointCount;

  /**
   * Altitude of the last track point.
   */
  private double currentAltitude;

  /**
   * Altitude at the start of the current split.
   */
  private Double previousAltitude;

  public DistanceIntervalSplitter() {
    this.splitDistance = 1000.0d;
  }
  
  public DistanceIntervalSplitter(double splitDistance) {
    this.splitDistance = splitDistance;
  }
  
  /**
   * Initialize the first altitude.
   */
  public void initialize(double altitude) {
    // Only the first altitude is kept; later calls do nothing until a split moves the reference
    // altitude.
    if (previousAltitude == null) {
      previousAltitude = altitude;
    }
  }

  /**
   * Split a track point. Take the speed between the last track point and this
   * one, as well as the altitude of this track point.
   */
  public void split(double distanceFromLastPoint, double speed, double pace, double altitude) {
    pointCount++;
    totalDistanceToSplit += distanceFromLastPoint;
    averageSpeedSum += speed;
    initialize(altitude);
    currentAltitude = altitude;
    boolean splitDone = false;
    // One point can cross several boundaries, adding one split per boundary with the same
    // averages, and the remainder carries over. With a split distance of 1000 and a running total
    // of 2300, two splits are added and 300 is kept.
    while (totalDistanceToSplit >= splitDistance) {
      splits.add(new Split(splits.size() + 1, getAverageSpeed(), getAveragePace(), getAltitudeDiff()));
      totalDistanceToSplit -= splitDistance;
      // After the first split of a loop, later splits from the same point get an altitude
      // difference of 0.
      previousAltitude = altitude;
      splitDone = true;
    }
    if (splitDone) {
      // Restart counters
      resetCounters();
    }
  }
  
  /**
   * Complete the track computation, create a last split and reset the split counters.
   */
  public void completeTrack() {
    // No split is added, and the speed counters are left as they are.
    if (totalDistanceToSplit <= 0) {
      // The track is finished precisely after a split, don't create useless split
      return;
    }
    splits.add(new Split(splits.size() + 1, getAverageSpeed(), getAveragePace(), getAltitudeDiff()));
    totalDistanceToSplit = 0;
    previousAltitude = currentAltitude;
    resetCounters();
  }

  private void resetCounters() {
    pointCount = 0;
    averageSpeedSum = 0;
  }
  
  public double getTotalDistanceToSplit() {
    return totalDistanceToSplit;
  }

  public double getAverageSpeed() {
    return pointCount == 0 ? 0d : averageSpeedSum / pointCount;
  }

  public double getAveragePace() {
    double averageSpeed = getAverageSpeed();
    // Pace is 60 divided by speed, so 12 gives 5. A speed of 0 yields a pace of 0, not infinity.
    return averageSpeed == 0.0d ? 0.0d : 60d / averageSpeed;
  }

  public double getAltitudeDiff() {
    return previousAltitude == null ? 0d : currentAltitude - previousAltitude;
  }

  public List<Split> getSplitList() {
    return splits;
  }
}
