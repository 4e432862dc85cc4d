package com.lordavex.trackino.geo.kalman;

import com.lordavex.trackino.util.math.MathUtil;

/**
 * GPS tracking with a constant velocity Kalman filter.
 * The state is [latitude, longitude, latitude velocity, longitude velocity] in degrees and
 * degrees/second; the observation is the measured position.
 * 
 */
public class Gps {
    
    /**
     * Meters in one degree of a great circle.
     */
    private static final double METERS_PER_DEGREE = MathUtil.EARTH_RADIUS * Math.PI / 180.0;
    
    /**
     * Meters in one mile.
     */
    private static final double METERS_PER_MILE = 1609.344;
    
    /**
     * Standard deviation of a measured position (m).
     */
    private static final double POSITION_DEVIATION = 10.0;
    
    /**
     * Standard deviation of the velocity before the second measurement (m/s).
     */
    private static final double INITIAL_VELOCITY_DEVIATION = 100.0;
    
    /**
     * Create a velocity filter on a 2D position.
     * 
     * @param noise Process noise: variance of the acceleration per second ((m/s2)2.s); a higher
     *              value follows speed changes faster, a lower one smoothes more
     * @return Kalman filter
     */
    public static KalmanFilter alloc_filter_velocity2d(double noise) {
        KalmanFilter f = new KalmanFilter(4, 2, noise);
        // Only the position is observed
        f.observationModel[0][0] = 1.0;
        f.observationModel[1][1] = 1.0;
        double positionVariance = toDegrees(POSITION_DEVIATION) * toDegrees(POSITION_DEVIATION);
        f.observationNoise[0][0] = positionVariance;
        f.observationNoise[1][1] = positionVariance;
        return f;
    }
    
    /**
     * Feed a new measured position to the filter.
     * The first position sets the state with a null velocity; the next ones predict the state
     * after the elapsed time then correct it with the position.
     * 
     * @param f Kalman filter
     * @param lat Latitude (degrees)
     * @param lon Longitude (degrees)
     * @param secondsSinceLastTimestep Time elapsed since the last position (s)
     */
    public static void update_velocity2d(KalmanFilter f, double lat, double lon, double secondsSinceLastTimestep) {
        if (!f.initialized) {
            double positionVariance = f.observationNoise[0][0];
            double velocityVariance = toDegrees(INITIAL_VELOCITY_DEVIATION) * toDegrees(INITIAL_VELOCITY_DEVIATION);
            f.state[0] = lat;
            f.state[1] = lon;
            f.state[2] = 0.0;
            f.state[3] = 0.0;
            f.covariance[0][0] = positionVariance;
            f.covariance[1][1] = positionVariance;
            f.covariance[2][2] = velocityVariance;
            f.covariance[3][3] = velocityVariance;
            f.initialized = true;
            return;
        }
        
        double dt = secondsSinceLastTimestep;
        // Position moves by velocity * dt
        f.stateTransition[0][2] = dt;
        f.stateTransition[1][3] = dt;
        
        // Continuous white noise acceleration, integrated over dt, on each axis
        double q = f.noise / (METERS_PER_DEGREE * METERS_PER_DEGREE);
        double positionNoise = q * dt * dt * dt / 3.0;
        double crossNoise = q * dt * dt / 2.0;
        double velocityNoise = q * dt;
        for (int axis = 0; axis < 2; axis++) {
            f.processNoise[axis][axis] = positionNoise;
            f.processNoise[axis][axis + 2] = crossNoise;
            f.processNoise[axis + 2][axis] = crossNoise;
            f.processNoise[axis + 2][axis + 2] = velocityNoise;
        }
        
        f.predict();
        f.update(new double[] { lat, lon });
    }
    
    /**
     * Return the estimated speed in miles per hour.
     * 
     * @param f Kalman filter
     * @return Speed (mph), 0 before any position
     */
    public static double get_mph(KalmanFilter f) {
        if (!f.initialized) {
            return 0.0;
        }
        // A degree of longitude shrinks with the cosine of the latitude
        double northSpeed = f.state[2] * METERS_PER_DEGREE;
        double eastSpeed = f.state[3] * METERS_PER_DEGREE * Math.cos(Math.toRadians(f.state[0]));
        double metersPerSecond = Math.sqrt(northSpeed * northSpeed + eastSpeed * eastSpeed);
        return metersPerSecond * 3600.0 / METERS_PER_MILE;
    }
    
    /**
     * Convert a distance along a great circle to degrees.
     * 
     * @param meters Distance (m)
     * @return Angle (degrees)
     */
    private static double toDegrees(double meters) {
        return meters / METERS_PER_DEGREE;
    }
}
