/*
 * Spinner adapter with one entry, the display name of a single activity, drawn with that
 * activity's icon at its left. The constructor resolves the name from the id, while the id itself
 * is kept for getActivityId.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavex.trackino.util.ResourceUtil;

public class SingleActivitySpinnerAdapter extends ArrayAdapter<String> {

    private String activityId;

    public SingleActivitySpinnerAdapter(Context context, String activityId) {
        super(context, android.R.layout.simple_spinner_item, new String[] {
            ResourceUtil.getActivityName(context, activityId)
        });
        this.activityId = activityId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_spinner_item inflates a plain TextView.
        TextView view = (TextView)super.getView(position, convertView, parent);
        // Only getView adds the icon, so dropdown rows built by getDropDownView show the name
        // alone.
        view.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getActivityDrawable(getContext(), activityId), 0, 0, 0);
        return view;
    }

    /**
     * Callers read the id here because the adapter's single item is the display name, not the id.
     */
    public String getActivityId() {
        return activityId;
    }
}
