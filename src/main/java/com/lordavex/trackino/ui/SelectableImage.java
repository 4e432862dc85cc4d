package com.lordavex.trackino.ui;

/**
 * Image of the MediaStore that can be selected.
 * 
 */
public class SelectableImage {
    /**
     * MediaStore image ID.
     */
    private long id;
    
    /**
     * Orientation (degrees).
     */
    private int orientation;
    
    /**
     * Selected by the user.
     */
    private boolean selected;
    
    /**
     * Constructor.
     * 
     * @param id MediaStore image ID
     */
    public SelectableImage(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
