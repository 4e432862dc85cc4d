/*
 * Keeps a running calorie total and track statistics (distance, average speed, duration, ascent,
 * splits) current by feeding them only the points stored since the previous read. update() drives
 * everything: it reads the stored point count, rebuilds both computations when they are missing,
 * when rows have disappeared, or when the chosen activity changed, and then adds the new points.
 * Until update() first builds them, the getters return zero or an empty list. The activity calorie
 * table is built once in the constructor and shared by every CalorieComputation this helper
 * creates. lastUpdateDate and computedPoints are the read position and count, and reset() clears
 * both.
 */
package com.lordavex.trackino.model.application;

import android.content.Context;

import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.geo.calorie.CalorieComputation;
import com.lordavex.trackino.geo.calorie.CalorieComputer;
import com.lordavex.trackino.geo.track.AggregateDataComputer;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.geo.track.splitter.Split;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helper class for real time computations on incoming data points.
 */
public class ComputationHelper {
	/**
	 * Last update of the calorie computation.
	 */
	private long lastUpdateDate = 0;

	/**
	 * Number of points included in the computation.
	 */
	private int computedPoints = 0;

	/**
	 * Calorie computation.
	 */
	private CalorieComputation calorieComputation;

	/**
	 * Agregate data computation.
	 */
	private AggregateDataComputer aggregateDataComputer;

	/**
	 * Calorie activity computer.
	 */
	private CalorieComputer calorieComputer;

	/**
	 * Constructor of ComputationHelper.
	 */
	public ComputationHelper() {
		// The table is built once per helper; reset() never touches calorieComputer, so it
		// survives every rebuild.
		initCalorieComputer();
	}

	/**
	 * Update all the current computations with incoming points.
	 * 
	 * @param context Application context
	 * @return Total number of points
	 */
	public int update(final Context context) {
		// The count is read before fetching, and this is the value returned at the end.
		int countPointsInDb = PointsDao.count(context);
		// Fewer rows than already computed means rows were removed, such as after the table was
		// emptied. Example: computedPoints is 120 and the table now holds 3 rows, so 3 < 120
		// clears everything and the rebuild below re-reads from timestamp 0.
		if (countPointsInDb < computedPoints) {
			reset();
		}

		// Get the last activity
		String activityId = PreferenceUtil.getStringPreference(context, "pref_lastActivity2");
		// OTHER is the fallback id, so it must stay registered in initCalorieComputer().
		if (activityId == null) {
			// If the preference is not set, we set the activity to OTHER
			activityId = "OTHER";
		}

		// Rebuild the computation whenever it is missing or the activity has changed
		if (calorieComputation == null || aggregateDataComputer == null || !calorieComputation.getActivityId().equals(activityId)) {
			// Clearing lastUpdateDate to 0 makes the fetch below return the whole table, so the
			// new computations start from the first point.
			reset();
			JSONObject userInfo = AppContext.getInstance().getUserInfo();
			// Sex and weight are read only here, so a change to the user info takes effect on the
			// next rebuild.
			calorieComputation = new CalorieComputation(calorieComputer, activityId, UserUtil.isMale(userInfo), UserUtil.getWeight(userInfo));
			aggregateDataComputer = new AggregateDataComputer();
		}

		// Fetch and add new points
		List<Point> points = PointsDao.getPointsSince(context, lastUpdateDate);
		// This counts points fed since the last reset and is compared with the stored count on the
		// next call.
		computedPoints += points.size();
		for (Point point : points) {
			// The speed arrives as PointsDao stores it, in km/h.
			calorieComputation.addPoint(point.getTime(), point.getSpeed());
			aggregateDataComputer.addPoint(point);
		}

		// Save the last read position: the next call reads the points stored after the last point
		// read, whatever the clock says when this one ends.
		if (!points.isEmpty()) {
			lastUpdateDate = points.get(points.size() - 1).getTime();
		}

		// Rows inserted after the count at the start of the call may already be in the
		// computations but are not part of this number.
		return countPointsInDb;
	}

	/**
	 * Destroy the computations.
	 */
	private void reset() {
		// lastUpdateDate and computedPoints go back to zero together, so the next fetch and the
		// next row-count check both start over.
		calorieComputation = null;
		aggregateDataComputer = null;
		lastUpdateDate = 0;
		computedPoints = 0;
	}

	/**
	 * Getter of totalCalorie.
	 * 
	 * @return Value of totalCalorie
	 */
	public double getTotalCalorie() {
		// The computation is null only before the first update(), because update() rebuilds right
		// after every reset.
		if (calorieComputation == null) {
			return 0d;
		}

		return calorieComputation.getTotalCalorie();
	}

	/**
	 * Getter of distance.
	 * 
	 * @return Value of distance
	 */
	public long getDistance() {
		if (aggregateDataComputer == null) {
			return 0;
		}

		// A null distance reads as 0, and longValue() truncates, so 1234.9 becomes 1234.
		Double distance = aggregateDataComputer.getDistance();
		if (distance != null) {
			return distance.longValue();
		} else {
			return 0;
		}
	}

	/**
	 * Getter of averageSpeed.
	 * 
	 * @return Value of averageSpeed
	 */
	public double getAverageSpeed() {
		if (aggregateDataComputer == null) {
			return 0;
		}

		return aggregateDataComputer.getAverageSpeed();
	}

	/**
	 * Getter of duration.
	 * 
	 * @return Value of duration
	 */
	public long getDuration() {
		if (aggregateDataComputer == null) {
			return 0;
		}

		return aggregateDataComputer.getDuration();
	}

	/**
	 * Getter of ascent.
	 * 
	 * @return Value of ascent
	 */
	public double getAscent() {
		if (aggregateDataComputer == null) {
			return 0;
		}

		return aggregateDataComputer.getAscent();
	}

	/**
	 * Getter of splitList.
	 * 
	 * @return Value of splitList
	 */
	public List<Split> getSplitList() {
		if (aggregateDataComputer == null) {
			// A new empty list is returned on each call made before the first update().
			return new ArrayList<Split>();
		}

		// Return splits depending on the user defined unit system
		String unitSystem = FormatUtil.getCurrentUnitSystem();
		// Any unit system other than METRIC, including an unrecognised one, gets mile splits.
		if (unitSystem.equals("METRIC")) {
			return aggregateDataComputer.getKmSplitList();
		} else {
			return aggregateDataComputer.getMileSplitList();
		}
	}

	/**
	 * Initialize the activity calorie computation.
	 */
	private void initCalorieComputer() {
		// Each activity's entries are added with ascending non-null first values, and every
		// activity ends with an entry whose first value is null. The ids must match the strings
		// stored in the pref_lastActivity2 preference.
		calorieComputer = new CalorieComputer();
		calorieComputer.addActivityPower("ALPINE_SKIING", 1D, 1D);
		calorieComputer.addActivityPower("ALPINE_SKIING", null, 5.3D);

		calorieComputer.addActivityPower("CANOEING", 1D, 1D);
		calorieComputer.addActivityPower("CANOEING", 3.218688D, 2D);
		calorieComputer.addActivityPower("CANOEING", 6.437376D, 2.8D);
		calorieComputer.addActivityPower("CANOEING", 9.656064D, 5.8D);
		calorieComputer.addActivityPower("CANOEING", null, 12.5D);

		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", 1D, 1D);
		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", 4.02336D, 3.5D);
		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", 6.437376D, 6.8D);
		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", 8.04672D, 9D);
		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", 12.874752D, 12.5D);
		calorieComputer.addActivityPower("CROSS_COUNTRY_SKIING", null, 15D);

		// CYCLING alone has no entry at 1D; its first entry starts higher.
		calorieComputer.addActivityPower("CYCLING", 4.828032D, 1D);
		calorieComputer.addActivityPower("CYCLING", 8.04672D, 3D);
		calorieComputer.addActivityPower("CYCLING", 16.09344D, 4D);
		calorieComputer.addActivityPower("CYCLING", 19.312128D, 6.8D);
		calorieComputer.addActivityPower("CYCLING", 22.530816D, 8D);
		calorieComputer.addActivityPower("CYCLING", 25.749504D, 10D);
		calorieComputer.addActivityPower("CYCLING", 32.18688D, 12D);
		calorieComputer.addActivityPower("CYCLING", null, 15.8D);

		calorieComputer.addActivityPower("DRIVING", 1D, 1D);
		calorieComputer.addActivityPower("DRIVING", null, 2.5D);

		calorieComputer.addActivityPower("GEOCACHING", 1D, 1D);
		calorieComputer.addActivityPower("GEOCACHING", null, 3.5D);

		calorieComputer.addActivityPower("GOLFING", null, 4.8D);

		calorieComputer.addActivityPower("HIKING", 1D, 1D);
		calorieComputer.addActivityPower("HIKING", null, 6D);

		calorieComputer.addActivityPower("HORSE_RIDING", 1D, 1D);
		calorieComputer.addActivityPower("HORSE_RIDING", null, 5.5D);

		calorieComputer.addActivityPower("INLINE_SKATING", 1D, 1D);
		calorieComputer.addActivityPower("INLINE_SKATING", 8.04672D, 4D);
		calorieComputer.addActivityPower("INLINE_SKATING", 14.484096D, 7D);
		calorieComputer.addActivityPower("INLINE_SKATING", 17.702784D, 7.5D);
		calorieComputer.addActivityPower("INLINE_SKATING", 20.921472D, 9.8D);
		calorieComputer.addActivityPower("INLINE_SKATING", 24.14016D, 12.3D);
		calorieComputer.addActivityPower("INLINE_SKATING", null, 14D);

		calorieComputer.addActivityPower("KITE_SURFING", 1D, 1D);
		calorieComputer.addActivityPower("KITE_SURFING", null, 11D);

		calorieComputer.addActivityPower("MOTORCYCLING", 1D, 1D);
		calorieComputer.addActivityPower("MOTORCYCLING", null, 3.5D);

		calorieComputer.addActivityPower("MOUNTAINBIKING", 1D, 1D);
		calorieComputer.addActivityPower("MOUNTAINBIKING", null, 8.5D);

		calorieComputer.addActivityPower("NORDIC_SKIING", 1D, 1D);
		calorieComputer.addActivityPower("NORDIC_SKIING", 4.02336D, 3.5D);
		calorieComputer.addActivityPower("NORDIC_SKIING", 6.437376D, 6.8D);
		calorieComputer.addActivityPower("NORDIC_SKIING", 8.04672D, 9D);
		calorieComputer.addActivityPower("NORDIC_SKIING", 12.874752D, 12.5D);
		calorieComputer.addActivityPower("NORDIC_SKIING", null, 15D);

		calorieComputer.addActivityPower("NORDIC_WALKING", 1D, 1D);
		calorieComputer.addActivityPower("NORDIC_WALKING", 5.632704D, 2D);
		calorieComputer.addActivityPower("NORDIC_WALKING", 8.04672D, 4.8D);
		calorieComputer.addActivityPower("NORDIC_WALKING", null, 8.3D);

		calorieComputer.addActivityPower("OTHER", null, 1D);

		calorieComputer.addActivityPower("RACE_BIKING", 1D, 1D);
		calorieComputer.addActivityPower("RACE_BIKING", null, 8D);

		calorieComputer.addActivityPower("RESTING", null, 1D);

		calorieComputer.addActivityPower("ROWING", null, 7D);

		calorieComputer.addActivityPower("RUNNING", 1D, 1D);
		calorieComputer.addActivityPower("RUNNING", 3.218688D, 2D);
		calorieComputer.addActivityPower("RUNNING", 4.02336D, 3D);
		calorieComputer.addActivityPower("RUNNING", 4.828032D, 3.5D);
		calorieComputer.addActivityPower("RUNNING", 5.632704D, 4.3D);
		calorieComputer.addActivityPower("RUNNING", 6.437376D, 5D);
		calorieComputer.addActivityPower("RUNNING", 7.242048D, 7D);
		calorieComputer.addActivityPower("RUNNING", 8.04672D, 8.3D);
		calorieComputer.addActivityPower("RUNNING", 9.656064D, 9.8D);
		calorieComputer.addActivityPower("RUNNING", 11.265408D, 11D);
		calorieComputer.addActivityPower("RUNNING", 12.874752D, 11.8D);
		calorieComputer.addActivityPower("RUNNING", 14.484096D, 12.8D);
		calorieComputer.addActivityPower("RUNNING", 16.09344D, 14.5D);
		calorieComputer.addActivityPower("RUNNING", 17.702784D, 16D);
		calorieComputer.addActivityPower("RUNNING", 19.312128D, 19D);
		calorieComputer.addActivityPower("RUNNING", 20.921472D, 19.8D);
		calorieComputer.addActivityPower("RUNNING", 22.530816D, 23D);
		calorieComputer.addActivityPower("RUNNING", null, 23D);

		calorieComputer.addActivityPower("SAILING", null, 4.5D);

		calorieComputer.addActivityPower("SIGHTSEEING", null, 3.5D);

		calorieComputer.addActivityPower("SKI_TOURING", 1D, 1D);
		calorieComputer.addActivityPower("SKI_TOURING", null, 9D);

		calorieComputer.addActivityPower("SNOWBOARDING", 1D, 1D);
		calorieComputer.addActivityPower("SNOWBOARDING", null, 5.3D);

		calorieComputer.addActivityPower("SNOWSHOEING", 1D, 1D);
		calorieComputer.addActivityPower("SNOWSHOEING", 2D, 3D);
		calorieComputer.addActivityPower("SNOWSHOEING", 8D, 5.3D);
		calorieComputer.addActivityPower("SNOWSHOEING", null, 10D);

		calorieComputer.addActivityPower("SOARING", null, 3.5D);

		calorieComputer.addActivityPower("SWIMMING", 1D, 1D);
		calorieComputer.addActivityPower("SWIMMING", 3D, 5.8D);
		calorieComputer.addActivityPower("SWIMMING", 4.5D, 8.3D);
		calorieComputer.addActivityPower("SWIMMING", null, 10D);

		calorieComputer.addActivityPower("WALKING", 1D, 1D);
		calorieComputer.addActivityPower("WALKING", 3.218688D, 2D);
		calorieComputer.addActivityPower("WALKING", 4.02336D, 3D);
		calorieComputer.addActivityPower("WALKING", 4.828032D, 3.5D);
		calorieComputer.addActivityPower("WALKING", 5.632704D, 4.3D);
		calorieComputer.addActivityPower("WALKING", 6.437376D, 5D);
		calorieComputer.addActivityPower("WALKING", 7.242048D, 7D);
		calorieComputer.addActivityPower("WALKING", 8.04672D, 8.3D);
		calorieComputer.addActivityPower("WALKING", null, 9D);

		calorieComputer.addActivityPower("WINDSURFING", 1D, 1D);
		calorieComputer.addActivityPower("WINDSURFING", null, 5D);
	}
}
