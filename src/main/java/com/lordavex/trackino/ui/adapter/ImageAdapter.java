/*
 * Shows each SelectableImage as a thumbnail with a checkbox, and keeps the selection state in
 * those objects. A tap on a row flips the image's flag and the checkbox then mirrors it, and
 * getSelectedImagesId later collects the flagged IDs. Thumbnails load through the API's Picasso
 * instance from the MediaStore URI and are rotated by the image's stored orientation.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.SelectableImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the pictures of the gallery, each one selectable by a tap.
 * 
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;
    
    /**
     * Pictures of the MediaStore.
     */
    private List<SelectableImage> images;
    
    public ImageAdapter(Context context, List<SelectableImage> images) {
        this.context = context;
        // The list reference is kept as given, so selection changes land in the caller's own
        // SelectableImage objects.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public SelectableImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item ID is the MediaStore ID, so it follows the image rather than its position.
        return images.get(position).getId();
    }
    
    /**
     * Return the MediaStore IDs of the selected pictures.
     * 
     * @return Selected pictures IDs
     */
    public ArrayList<Long> getSelectedImagesId() {
        ArrayList<Long> selectedImagesId = new ArrayList<>();
        // IDs come out in list order: for images 5, 9 and 12 with only 9 selected, the result is
        // [9].
        for (SelectableImage image : images) {
            if (image.isSelected()) {
                selectedImagesId.add(image.getId());
            }
        }
        return selectedImagesId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.image_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        final SelectableImage image = images.get(position);
        
        // Thumbnail of the picture, turned upright
        AppContext.getInstance().getApi(context).picasso()
                .load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getId()))
                .rotate(image.getOrientation())
                .fit()
                .centerCrop()
                .into(holder.imgThumbnail);
        
        // A tap selects or unselects the picture
        final CheckBox chkSelected = holder.chkSelected;
        // The checkbox is set from the model on every bind because a recycled row still shows the
        // previous image's state.
        chkSelected.setChecked(image.isSelected());
        // The listener is replaced on each bind so a recycled row toggles the image it now shows,
        // not the one it showed before.
        view.setOnClickListener(v -> {
            image.setSelected(!image.isSelected());
            chkSelected.setChecked(image.isSelected());
        });
        
        return view;
    }
    
    /**
     * View holder.
     * 
     */
    static class ViewHolder {
        ImageView imgThumbnail;
        
        CheckBox chkSelected;

        ViewHolder(View v) {
            imgThumbnail = v.findViewById(R.id.imgThumbnail);
            chkSelected = v.findViewById(R.id.chkSelected);
        }
    }
}
