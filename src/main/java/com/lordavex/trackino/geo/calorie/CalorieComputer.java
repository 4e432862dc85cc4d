package com.lordavex.trackino.geo.calorie;

import com.lordavex.trackino.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calorie computer.
 * 
 */
public class CalorieComputer {
	
	/**
	 * Default power multiplier.
	 */
	private static final double DEFAULT_POWER = 1.0;
	
	/**
	 * Map of ActivityPower sorted by max speed.
	 */
	private Map<String, Set<ActivityPower>> activityMap = new HashMap<String, Set<ActivityPower>>();
	
	/**
	 * Comparator of activity list.
	 */
	private Comparator<ActivityPower> activityPowerComparator = new Comparator<ActivityPower>() {
		
		@Override
		public int compare(ActivityPower ac1, ActivityPower ac2) {
			// A null speedMax becomes Double.MAX_VALUE so unbounded entries sort last. Two entries
			// with equal speedMax compare equal.
			Double speed1 = ac1.getSpeedMax() != null ? ac1.getSpeedMax() : Double.MAX_VALUE;
			Double speed2 = ac2.getSpeedMax() != null ? ac2.getSpeedMax() : Double.MAX_VALUE;
			return speed1.compareTo(speed2);
		}
	};
	
	/**
	 * Add a power multiplier for an activity ID.
	 * 
	 * @param activityId Activity ID
	 * @param speedMax Maximum speed or null
	 * @param power Power multiplier
	 */
	public void addActivityPower(String activityId, Double speedMax, Double power) {
		Set<ActivityPower> activityPowerSet = activityMap.get(activityId);
		if (activityPowerSet == null) {
			activityPowerSet = new TreeSet<ActivityPower>(activityPowerComparator);
			activityMap.put(activityId, activityPowerSet);
		}
		
		ActivityPower activityPower = new ActivityPower(activityId, speedMax, power);
		// The TreeSet keeps the first entry for a given speedMax, so a later add with the same
		// speedMax is dropped.
		activityPowerSet.add(activityPower);
	}
	
	/**
	 * Get the current power multiplier for this activity ID and this speed.
	 * 
	 * @param activityId Activity ID
	 * @param speed Speed
	 * @return Power multiplier
	 */
	public double getPower(String activityId, Double speed) {
		Set<ActivityPower> activityPowerSet = activityMap.get(activityId);
		if (activityPowerSet != null) {
			// Copied to a list so the next entry's power can be read by index.
			List<ActivityPower> activityPowerList = new ArrayList<ActivityPower>(activityPowerSet);
			double currentPower = DEFAULT_POWER;
			double lastSpeedMax = 0d;
			
			int index = 0;
			for (ActivityPower activityPower : activityPowerList) {
				Double speedMax = activityPower.getSpeedMax();
				// Entries ascend by speedMax, so the first one above the speed is its range. A
				// null speed always takes the first entry.
				if (speedMax == null || speed == null || speed < speedMax) {
					// We're below, so it means we're on the right range
					// Interpolate between current power and the next one
					if (speedMax != null && speed != null && index != activityPowerList.size() - 1) {
						double power = activityPower.getPower();
						double nextPower = activityPowerList.get(index + 1).getPower();
						// Range runs from the previous speedMax (0 for the first entry) to this
						// one. The last entry has no next power, so it is not interpolated.
						return MathUtil.interpolate(speed, lastSpeedMax, power, speedMax, nextPower);
					}
					
					return activityPower.getPower();
				}
				currentPower = activityPower.getPower();
				
				if (speedMax != null) {
					lastSpeedMax = speedMax;
				}
				
				index++;
			}
			// Reached only when the speed is at or above every speedMax; the highest range's power
			// is used.
			return currentPower;
		} else {
			// Unknown activities use DEFAULT_POWER.
			return DEFAULT_POWER;
		}
	}
}
