package com.lordavex.trackino.geo.kalman;

/**
 * Linear Kalman filter: a state estimate and its covariance, predicted through a state transition
 * model and corrected by observations.
 * 
 */
public class KalmanFilter {
    
    /**
     * State transition model (F).
     */
    final double[][] stateTransition;
    
    /**
     * Observation model (H).
     */
    final double[][] observationModel;
    
    /**
     * Process noise covariance (Q).
     */
    final double[][] processNoise;
    
    /**
     * Observation noise covariance (R).
     */
    final double[][] observationNoise;
    
    /**
     * State estimate (x).
     */
    final double[] state;
    
    /**
     * Estimate covariance (P).
     */
    final double[][] covariance;
    
    /**
     * Process noise scale, given by the caller.
     */
    final double noise;
    
    /**
     * False until the state is set from a first observation.
     */
    boolean initialized;
    
    /**
     * Constructor.
     * 
     * @param stateDimension Number of state variables
     * @param observationDimension Number of observed variables
     * @param noise Process noise scale
     */
    public KalmanFilter(int stateDimension, int observationDimension, double noise) {
        this.stateTransition = identity(stateDimension);
        this.observationModel = new double[observationDimension][stateDimension];
        this.processNoise = new double[stateDimension][stateDimension];
        this.observationNoise = new double[observationDimension][observationDimension];
        this.state = new double[stateDimension];
        this.covariance = new double[stateDimension][stateDimension];
        this.noise = noise;
    }
    
    /**
     * Predict the next state: x = F x, P = F P F' + Q.
     */
    public void predict() {
        double[] predictedState = multiply(stateTransition, state);
        System.arraycopy(predictedState, 0, state, 0, state.length);
        double[][] predictedCovariance = add(multiply(multiply(stateTransition, covariance), transpose(stateTransition)), processNoise);
        copy(predictedCovariance, covariance);
    }
    
    /**
     * Correct the predicted state with an observation.
     * 
     * @param observation Observed values (z)
     */
    public void update(double[] observation) {
        // Innovation y = z - H x and its covariance S = H P H' + R
        double[] expected = multiply(observationModel, state);
        double[] innovation = new double[observation.length];
        for (int i = 0; i < observation.length; i++) {
            innovation[i] = observation[i] - expected[i];
        }
        double[][] observationModelT = transpose(observationModel);
        double[][] innovationCovariance = add(multiply(multiply(observationModel, covariance), observationModelT), observationNoise);
        
        // Optimal gain K = P H' S^-1
        double[][] gain = multiply(multiply(covariance, observationModelT), invert(innovationCovariance));
        
        // x = x + K y
        double[] correction = multiply(gain, innovation);
        for (int i = 0; i < state.length; i++) {
            state[i] += correction[i];
        }
        
        // P = (I - K H) P, kept symmetric against rounding
        double[][] kh = multiply(gain, observationModel);
        double[][] ikh = identity(state.length);
        for (int i = 0; i < ikh.length; i++) {
            for (int j = 0; j < ikh.length; j++) {
                ikh[i][j] -= kh[i][j];
            }
        }
        double[][] updatedCovariance = multiply(ikh, covariance);
        for (int i = 0; i < updatedCovariance.length; i++) {
            for (int j = 0; j < updatedCovariance.length; j++) {
                covariance[i][j] = (updatedCovariance[i][j] + updatedCovariance[j][i]) / 2;
            }
        }
    }
    
    /**
     * Return the identity matrix.
     * 
     * @param size Matrix size
     * @return Identity matrix
     */
    static double[][] identity(int size) {
        double[][] out = new double[size][size];
        for (int i = 0; i < size; i++) {
            out[i][i] = 1.0;
        }
        return out;
    }
    
    /**
     * Matrix product.
     */
    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] out = new double[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                double sum = 0;
                for (int k = 0; k < b.length; k++) {
                    sum += a[i][k] * b[k][j];
                }
                out[i][j] = sum;
            }
        }
        return out;
    }
    
    /**
     * Matrix by vector product.
     */
    private static double[] multiply(double[][] a, double[] v) {
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            double sum = 0;
            for (int k = 0; k < v.length; k++) {
                sum += a[i][k] * v[k];
            }
            out[i] = sum;
        }
        return out;
    }
    
    /**
     * Matrix sum.
     */
    private static double[][] add(double[][] a, double[][] b) {
        double[][] out = new double[a.length][a[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                out[i][j] = a[i][j] + b[i][j];
            }
        }
        return out;
    }
    
    /**
     * Matrix transpose.
     */
    private static double[][] transpose(double[][] a) {
        double[][] out = new double[a[0].length][a.length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                out[j][i] = a[i][j];
            }
        }
        return out;
    }
    
    /**
     * Copy a matrix into another of the same size.
     */
    private static void copy(double[][] from, double[][] to) {
        for (int i = 0; i < from.length; i++) {
            System.arraycopy(from[i], 0, to[i], 0, from[i].length);
        }
    }
    
    /**
     * Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting.
     */
    private static double[][] invert(double[][] a) {
        int n = a.length;
        double[][] work = new double[n][];
        for (int i = 0; i < n; i++) {
            work[i] = a[i].clone();
        }
        double[][] out = identity(n);
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(work[row][col]) > Math.abs(work[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = work[col];
            work[col] = work[pivot];
            work[pivot] = swap;
            swap = out[col];
            out[col] = out[pivot];
            out[pivot] = swap;
            double p = work[col][col];
            for (int j = 0; j < n; j++) {
                work[col][j] /= p;
                out[col][j] /= p;
            }
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double factor = work[row][col];
                    for (int j = 0; j < n; j++) {
                        work[row][j] -= factor * work[col][j];
                        out[row][j] -= factor * out[col][j];
                    }
                }
            }
        }
        return out;
    }
}
