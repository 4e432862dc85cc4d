package com.lordavex.trackino.geo.calorie;

/**
 * Activity power value.
 * 
 */
public class ActivityPower {
	
	/**
	 * Activity ID.
	 */
	private final String activityId;
	
	/**
	 * Maximum speed.
	 */
	private final Double speedMax;
	
	/**
	 * Power multiplier.
	 */
	private final Double power;

	/**
	 * Constructor of ActivityPower.
	 * 
	 * @param activityId Activity ID
	 * @param speedMax Maximum speed
	 * @param power Power multiplier
	 */
	public ActivityPower(String activityId, Double speedMax, Double power) {
		this.activityId = activityId;
		// A null speedMax means no upper bound: CalorieComputer sorts such an entry after every
		// bounded one, so it matches any speed not caught earlier.
		this.speedMax = speedMax;
		this.power = power;
	}

	public String getActivityId() {
		return activityId;
	}

	public Double getSpeedMax() {
		return speedMax;
	}

	public Double getPower() {
		return power;
	}

	@Override
	public String toString() {
		return "ActivityPower{" +
				"activityId='" + activityId + '\'' +
				", speedMax=" + speedMax +
				", power=" + power +
				'}';
	}
}
