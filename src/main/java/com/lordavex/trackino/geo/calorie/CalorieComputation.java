package com.lordavex.trackino.geo.calorie;

/**
 * Instance of calorie computation of an activity.
 * 
 */
public class CalorieComputation {

	/**
	 * Calorie computer.
	 */
	private CalorieComputer calorieComputer;
	
	/**
	 * Activity ID.
	 */
	private String activityId;
	
	/**
	 * User weight.
	 */
	private double weight;
	
	/**
	 * Current total calorie.
	 */
	private double totalCalorie;
	
	/**
	 * Time of the last point observed.
	 */
	private Long lastTime;

	/**
	 * Constructor of CalorieComputation.
	 * 
	 * @param calorieComputer Calorie computer
	 * @param activityId Activity ID
	 * @param male User gender : true is male, false is female (unused)
	 * @param weight User weight
	 */
	public CalorieComputation(CalorieComputer calorieComputer, String activityId, boolean male, double weight) {
		this.calorieComputer = calorieComputer;
		this.activityId = activityId;
		this.weight = weight;
		this.totalCalorie = 0;
		this.lastTime = null;
	}

	/**
	 * Add a point to compute calorie. Time must be continuous and chronological. No checks are made.
	 * @param time Timestamp (msec)
	 * @param speed Speed at this point
	 */
	public void addPoint(Long time, Double speed) {
		// The first point only records its time, since there is no interval yet. Each later
		// interval is charged at the speed of its closing point.
		if (lastTime != null) {
			// Compute the time spent with this speed
			double duration = time - lastTime;
			
			// Compute burned calorie from the power multiplier
			double power = calorieComputer.getPower(activityId, speed);
			// Duration is in milliseconds, so dividing by 1000 and 3600 gives hours. Example:
			// power 1.0 over 60000 ms at weight 70 gives 1.0 * 0.01667 * 70 = about 1.17.
			double calorie = power * duration / 1000 / 3600 * weight;
			
			// Add it to the global result
			totalCalorie += calorie;
		}
		// Updated on every call, so each interval is counted once.
		lastTime = time;
	}
	
	/**
	 * Return the total calorie from the beginning of the activity.
	 * @return Total calorie
	 */
	public double getTotalCalorie() {
		return totalCalorie;
	}
	
	/**
	 * Return the activity ID.
	 * @return Activity ID
	 */
	public String getActivityId() {
		return activityId;
	}
}
