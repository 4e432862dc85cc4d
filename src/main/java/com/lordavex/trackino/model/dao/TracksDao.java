package com.lordavex.trackino.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lordavex.android.Log;
import com.lordavex.trackino.model.application.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.acra.util.IOUtils;

/**
 * Tracks DAO.
 * 
 */
public class TracksDao {
    /**
    * Table name.
    */
    private static final String TABLE_NAME = "PENDING_TRACKS_4";
    
    /**
     * Add a track in the pending tracks database. This track is not uploaded yet. The JSON is saved as a file.
     * 
     * @param context Context
     * @param track Track entity
     * @return True when the track was stored
     */
    public static boolean addTrack(Context context, TrackDto track, boolean facebookShare, boolean twitterShare) {
        // The JSON file is written before the row is inserted, so a failed file write leaves no
        // row behind. Any exception is logged and the caller told that the track was not stored.
        try {
            SQLiteDatabase database = AppContext.getInstance().getDatabase(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("ID", track.getId());
            contentValues.put("SELECTED_IMAGES", track.getRawSelectedImages());
            contentValues.put("DATE", track.getDate());
            contentValues.put("DISTANCE", track.getDistance());
            contentValues.put("DURATION", track.getDuration());
            contentValues.put("ACTIVITY", track.getActivityId());
            // Booleans are stored as 1 or 0; getTrackFromCursor treats only 1 as true.
            contentValues.put("FACEBOOK_SHARE", facebookShare ? 1 : 0);
            contentValues.put("TWITTER_SHARE", twitterShare ? 1 : 0);
            // The file name is the track ID in app-private storage. list and delete use the same
            // name, so the ID must be a valid file name.
            try (FileOutputStream outputStream = context.openFileOutput(track.getId(), Context.MODE_PRIVATE)) {
                outputStream.write(track.getJson().getBytes());
            }
            // insert returns -1 when the row could not be written
            return database.insert(TABLE_NAME, null, contentValues) != -1;
        } catch (Exception e) {
            Log.e("TrackDatabaseDao", "Error inserting row", e);
            return false;
        }
    }

    /**
     * Creates the pending tracks table if it is absent; it does nothing if the table already
     * exists. Column names must match those used in addTrack and list.
     */
    public static void createTable(Context context) {
        SQLiteDatabase database = AppContext.getInstance().getDatabase(context);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (ID TEXT, SELECTED_IMAGES TEXT, DATE INTEGER, DISTANCE INTEGER, DURATION INTEGER, ACTIVITY TEXT, FACEBOOK_SHARE INTEGER, TWITTER_SHARE INTEGER);");
    }
    
    /**
     * List pending tracks.
     * 
     * @param context Context
     * @return List of tracks
     */
    public static List<TrackDto> list(Context context) {
        Cursor c = null;
        List<TrackDto> trackList = new ArrayList<TrackDto>();
        try {
            SQLiteDatabase database = AppContext.getInstance().getDatabase(context);
            c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            int idColumnIndex = c.getColumnIndex("ID");
            int selectedImagesColumnIndex = c.getColumnIndex("SELECTED_IMAGES");
            int dateColumnIndex = c.getColumnIndex("DATE");
            int distanceColumnIndex = c.getColumnIndex("DISTANCE");
            int durationColumnIndex = c.getColumnIndex("DURATION");
            int activityColumnIndex = c.getColumnIndex("ACTIVITY");
            int facebookShareColumnIndex = c.getColumnIndex("FACEBOOK_SHARE");
            int twitterShareColumnIndex = c.getColumnIndex("TWITTER_SHARE");
            // moveToFirst is false on an empty table, so an empty list is returned.
            if (c.moveToFirst()) {
                do {
                    TrackDto track = getTrackFromCursor(context, c, idColumnIndex, selectedImagesColumnIndex, dateColumnIndex, distanceColumnIndex, durationColumnIndex, activityColumnIndex, facebookShareColumnIndex, twitterShareColumnIndex);
                    // A row whose JSON file cannot be read is skipped, not deleted, so it stays in
                    // the table and is still counted by count.
                    if (track != null) {
                        trackList.add(track);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        
        return trackList;
    }
    
    /**
     * Delete a pending track from the database and the JSON.
     * @param context Context
     * @param id Track ID
     */
    public static void delete(Context context, String id) {
        SQLiteDatabase database = AppContext.getInstance().getDatabase(context);
        // The row is removed first. The result of File.delete is ignored, so a missing file does
        // not cause an error.
        database.delete(TABLE_NAME, "ID = ?", new String[] { id });
        new File(context.getFilesDir(), id).delete();
    }
    
    /**
     * Returns the number of pending tracks.
     * @param context Context
     * @return Number of pending tracks
     */
    public static int count(Context context) {
        Cursor c = null;
        int count;
        // Any SQLiteException, such as the table not existing yet, yields 0 instead of
        // propagating.
        try {
            SQLiteDatabase database = AppContext.getInstance().getDatabase(context);
            c = database.rawQuery("SELECT COUNT(*) AS NB FROM " + TABLE_NAME, null);
            int idColumnIndex = c.getColumnIndexOrThrow("NB");
            // COUNT(*) always returns exactly one row, so the result of moveToFirst is not
            // checked.
            c.moveToFirst();
            count = c.getInt(idColumnIndex);
        } catch(SQLiteException e) {
            count = 0;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        
        return count;
    }
    
    /**
     * Extract a track object from the cursor.
     * 
     * @param cursor Cursor
     * @param idColumnIndex ID column index
     * @param dateColumnIndex Date column
     * @param activityColumnIndex Activity column
     * @return Track object
     */
    private static TrackDto getTrackFromCursor(Context context, Cursor cursor, int idColumnIndex,
            int selectedImagesColumnIndex, int dateColumnIndex, int distanceColumnIndex, int durationColumnIndex, int activityColumnIndex, int facebookShareColumnIndex, int twitterShareColumnIndex) {
        // Returns null when the track's JSON file cannot be read.
        TrackDto track = new TrackDto();
        track.setId(cursor.getString(idColumnIndex));
        track.setSelectedImages(cursor.getString(selectedImagesColumnIndex));
        track.setDate(cursor.getLong(dateColumnIndex));
        track.setDistance(cursor.getLong(distanceColumnIndex));
        track.setDuration(cursor.getLong(durationColumnIndex));
        track.setActivityId(cursor.getString(activityColumnIndex));
        // Any stored value other than 1 reads as false.
        track.setFacebookShare(cursor.getInt(facebookShareColumnIndex) == 1);
        track.setTwitterShare(cursor.getInt(twitterShareColumnIndex) == 1);
        // The JSON comes from the file that addTrack wrote under the track ID.
        try {
            InputStream inputStream = context.openFileInput(track.getId());
            track.setJson(IOUtils.streamToString(inputStream));
            inputStream.close();
        } catch (IOException e) {
            track = null;
        }
        return track;
    }
}
