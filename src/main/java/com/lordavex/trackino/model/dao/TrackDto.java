package com.lordavex.trackino.model.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Track waiting to be uploaded.
 * 
 */
public class TrackDto {
    
    /**
     * Track ID, also the name of the file holding the JSON.
     */
    private String id;
    
    /**
     * MediaStore IDs of the images to upload with the track.
     */
    private List<Long> selectedImages = new ArrayList<Long>();
    
    /**
     * Record date (ms).
     */
    private long date;
    
    /**
     * Distance (m).
     */
    private long distance;
    
    /**
     * Duration (s).
     */
    private long duration;
    
    /**
     * Activity ID.
     */
    private String activityId;
    
    /**
     * Exported track JSON.
     */
    private String json;
    
    /**
     * Share on Facebook.
     */
    private boolean facebookShare;
    
    /**
     * Share on Twitter.
     */
    private boolean twitterShare;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Long> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(List<Long> selectedImages) {
        this.selectedImages = selectedImages;
    }

    /**
     * Return the selected images as stored in the database: IDs separated by commas.
     * 
     * @return Image IDs separated by commas, empty if none
     */
    public String getRawSelectedImages() {
        StringBuilder sb = new StringBuilder();
        for (Long imageId : selectedImages) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(imageId);
        }
        return sb.toString();
    }

    /**
     * Set the selected images from their database form.
     * 
     * @param rawSelectedImages Image IDs separated by commas, empty or null if none
     */
    public void setSelectedImages(String rawSelectedImages) {
        selectedImages = new ArrayList<Long>();
        if (rawSelectedImages != null) {
            for (String imageId : rawSelectedImages.split(",")) {
                if (imageId.length() > 0) {
                    selectedImages.add(Long.valueOf(imageId));
                }
            }
        }
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isFacebookShare() {
        return facebookShare;
    }

    public void setFacebookShare(boolean facebookShare) {
        this.facebookShare = facebookShare;
    }

    public boolean isTwitterShare() {
        return twitterShare;
    }

    public void setTwitterShare(boolean twitterShare) {
        this.twitterShare = twitterShare;
    }
}
