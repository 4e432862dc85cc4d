/*
 * Stores location fixes in the single SQLite table LOCATION_POINTS and reads them back as Point
 * objects, all through static methods that take the database from AppContext. createTable() must
 * run before any other method, and startNewTrack() empties the table. Each row is stamped with the
 * clock time at insertion, and every read orders or filters by that timestamp. Failures are
 * handled differently per method: addLocation logs them, startNewTrack ignores them, count and
 * getPointsSince return 0 or the points read so far, and list and getPosition let them propagate.
 */
package com.lordavex.trackino.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.lordavex.android.Log;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.model.application.AppContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class used to produce all DB operations on location points.
 */
public class PointsDao {
    /**
     * SQL constant.
     */
    private static final String TABLE_NAME = "LOCATION_POINTS";
    /**
     * These are the only two sort directions getPosition() puts into its query.
     */
    public static final String FIRST_POSITION = "ASC";
    public static final String LAST_POSITION = "DESC";
    
    /**
     * Add a location to the DB.
     * 
     * @param context
     * @param location 
     * @param lastLocation
     */
    public static void addLocation(Context context, Location location, Location lastLocation) {
    	try {
    	    SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            ContentValues values = new ContentValues();
            Date now = new Date();
            // The timestamp is the insertion time in milliseconds, not the fix's own time, so rows
            // sort in the order they were stored.
            values.put("GMTTIMESTAMP", now.getTime());
            values.put("LATITUDE", location.getLatitude());
            values.put("LONGITUDE", location.getLongitude());
            values.put("ALTITUDE", location.hasAltitude() ? location.getAltitude() : null);
            values.put("ACCURACY", location.hasAccuracy() ? location.getAccuracy() : null);
            // Speed is stored in km/h
            values.put("SPEED", location.hasSpeed() ? location.getSpeed() * 3.6D : null);
            values.put("BEARING", location.hasBearing() ? location.getBearing() : null);
            // The distance to the previous fix is in metres, and it is NULL when no previous
            // location is given, as for the first fix.
            values.put("DISTANCE", lastLocation != null ? location.distanceTo(lastLocation) : null);
            db.insert("LOCATION_POINTS", null, values); 
    	} catch (Exception e) {
			// Any failure is logged and swallowed, so the caller never learns that the fix was
			// dropped.
			Log.e("Database", "Error inserting row", e);
		}
    }
    
    /**
     * Create the table if it doesn't exist.
     * @param context
     */
    public static void createTable(Context context) {
        SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
        // The table has no key column, so GMTTIMESTAMP is the only ordering every reader relies
        // on.
        db.execSQL("CREATE TABLE IF NOT EXISTS LOCATION_POINTS (GMTTIMESTAMP INTEGER, LATITUDE REAL, LONGITUDE REAL," +
        		"ALTITUDE REAL, ACCURACY REAL, SPEED REAL, BEARING REAL, DISTANCE REAL);");
    }
    
    /**
     * Delete all the points to start a new track. 
     * @param context
     */
    public static void startNewTrack(Context context) {
        try {
            SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            // Any failure is ignored, so the old points may remain.
            db.execSQL("DELETE FROM LOCATION_POINTS");
        } catch (Exception ignore) {
        }
    }

    /**
     * Return all locations.
     * 
     * @param context
     * @return List of locations
     * @throws Exception
     */
    public static List<Point> list(Context context) throws Exception {
        // This has no catch, so a SQLiteException reaches the caller, while finally still closes
        // the cursor.
        Cursor cursor = null;
        List<Point> out = new ArrayList<Point>();
        
        try {
            SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            
            String sql = "SELECT * FROM LOCATION_POINTS ORDER BY GMTTIMESTAMP ASC";
            cursor = db.rawQuery(sql, null);

            // Column indexes are resolved once before the loop, and getColumnIndexOrThrow throws
            // IllegalArgumentException when a column is absent.
            int idTimestamp = cursor.getColumnIndexOrThrow("GMTTIMESTAMP");
            int idLatitude = cursor.getColumnIndexOrThrow("LATITUDE");
            int idLongitude = cursor.getColumnIndexOrThrow("LONGITUDE");
            int idAltitude = cursor.getColumnIndexOrThrow("ALTITUDE");
            int idSpeed = cursor.getColumnIndexOrThrow("SPEED");
            int idAccuracy = cursor.getColumnIndexOrThrow("ACCURACY");
            // An empty table makes moveToFirst() false, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    Point point = getPointFromCursor(cursor, idTimestamp, idLatitude, idLongitude, idAltitude, idSpeed, idAccuracy);
                    out.add(point);
                } while (cursor.moveToNext());
            }
        } finally {
        	if (cursor != null && ! cursor.isClosed()){
        	    cursor.close();
        	}
        }
        return out;
    }
    
    /**
     * Count the locations in DB.
     * 
     * @param context
     * @return Number of locations referenced in the DB.
     */
    public static int count(Context context) {
        Cursor cursor = null;
        int idCount = 0;
        try {
            SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            String sql = "SELECT COUNT(*) AS NB FROM " + TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            idCount = cursor.getColumnIndexOrThrow("NB");
            // COUNT(*) always yields exactly one row, so moving to the first row needs no check.
            cursor.moveToFirst();
            return cursor.getInt(idCount);
        } catch (SQLiteException e) {
        	// A missing table reads as zero points.
        	return 0;
		} finally {
			if (cursor != null && ! cursor.isClosed()) {
			    cursor.close();
			}
		}
    }

    /**
     * Get the absolute position (first, last) from the DB.
     * 
     * @param context
     * @param position Sort the request (FIRST/LAST_POSITION)
     * @return Point
     */
    public static Point getPosition(Context context, String position) {
        Cursor cursor = null;
        Point out = null;
        try {
            SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            // Only the known sort directions go into the query
            String direction = LAST_POSITION.equals(position) ? LAST_POSITION : FIRST_POSITION;
            String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY GMTTIMESTAMP " + direction + " LIMIT 1";
            cursor = db.rawQuery(sql, null);

            int idTimestamp = cursor.getColumnIndexOrThrow("GMTTIMESTAMP");
            int idLatitude = cursor.getColumnIndexOrThrow("LATITUDE");
            int idLongitude = cursor.getColumnIndexOrThrow("LONGITUDE");
            int idAltitude = cursor.getColumnIndexOrThrow("ALTITUDE");
            int idSpeed = cursor.getColumnIndexOrThrow("SPEED");
            int idAccuracy = cursor.getColumnIndexOrThrow("ACCURACY");

            // When the table is empty, nothing is read and null is returned.
            if (cursor.moveToFirst()) {
                out = getPointFromCursor(cursor, idTimestamp, idLatitude, idLongitude, idAltitude, idSpeed, idAccuracy);
            }
        } finally {
        	if (cursor != null && ! cursor.isClosed()) {
        	    cursor.close();
        	}
        }
        return out;
    }

    /**
     * Get the list of positions since the given date.
     * 
     * @param context
     * @param date Exclusive lower bound of the timestamp
     * @return List of points
     */
    public static List<Point> getPointsSince(Context context, long date) {
        Cursor cursor = null;
        List<Point> out = new ArrayList<Point>();
        try {
            SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
            // The bound is exclusive, so passing the newest timestamp already read returns only
            // later rows; with 0, every row with a positive timestamp is returned.
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE GMTTIMESTAMP > ? ORDER BY GMTTIMESTAMP ASC";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(date)});

            int idTimestamp = cursor.getColumnIndexOrThrow("GMTTIMESTAMP");
            int idLatitude = cursor.getColumnIndexOrThrow("LATITUDE");
            int idLongitude = cursor.getColumnIndexOrThrow("LONGITUDE");
            int idAltitude = cursor.getColumnIndexOrThrow("ALTITUDE");
            int idSpeed = cursor.getColumnIndexOrThrow("SPEED");
            int idAccuracy = cursor.getColumnIndexOrThrow("ACCURACY");
            
            if (cursor.moveToFirst()) {
            	while (true) {
            		Point point = getPointFromCursor(cursor, idTimestamp, idLatitude, idLongitude, idAltitude, idSpeed, idAccuracy);
                    out.add(point);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (SQLiteException e) {
        	// On a database error this returns the points collected up to that moment, possibly
        	// none.
        	return out;
		} finally {
        	if (cursor != null && ! cursor.isClosed()) {
        	    cursor.close();
        	}
        }
        return out;
    }

    /**
     * Get a point from a cursor.
     * Don't take care of indexes.
     * @param cursor
     * @param idTimestamp
     * @param idLatitude
     * @param idLongitude
     * @param idAltitude
     * @param idSpeed
     * @param idAccuracy
     * @return Point
     */
    private static Point getPointFromCursor(Cursor cursor, int idTimestamp, int idLatitude, int idLongitude,
                                            int idAltitude, int idSpeed, int idAccuracy) {
        Point point = new Point();
        point.setTime(cursor.getLong(idTimestamp));
        point.setLat(cursor.getDouble(idLatitude));
        point.setLon(cursor.getDouble(idLongitude));
        point.setEle(cursor.getDouble(idAltitude));
        point.setSpeed(cursor.getDouble(idSpeed));
        // The stored accuracy is divided by 4, so an accuracy of 20 gives a dilution of 5.0.
        point.setDilution(cursor.getDouble(idAccuracy) / 4D);
        return point;
    }
}
