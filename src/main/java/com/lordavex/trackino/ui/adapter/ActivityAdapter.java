/*
 * Builds a flat list of the activity types to choose from, with non-clickable header rows between
 * the groups. The constructor fills items in display order and records in headers the index of
 * each header row. The list adapter methods then read both lists: a position found in headers is a
 * header view and cannot be selected. If a last-used activity is stored, it gets its own group at
 * the top.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavex.trackino.R;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the track type list
 * 
 */
public class ActivityAdapter extends BaseAdapter {
    /**
     * Activity list item type
     */
    private static final int ACTIVITY_ITEM = 0;
    
    /**
     * Separator header item type
     */
    private static final int HEADER_ITEM = 1;
    
    /**
     * Context
     */
    private Context context;
    
    /**
     * Items list
     */
    private List<ActivityItem> items = new ArrayList<ActivityItem>();
    
    /**
     * Headers list position
     */
    private List<Integer> headers = new ArrayList<Integer>();
    
    /**
     * Input is a JSON array of objects with a "name" id and a "date". A non-zero date marks an
     * activity as preferred.
     */
    public ActivityAdapter(Context context, JSONArray input) {
        this.context = context;
        
        // When no last activity is stored, this is null. The equals check below is then always
        // false, so no input entry is skipped.
        String lastActivityId = PreferenceUtil.getStringPreference(context, "pref_lastActivity2");
        if (lastActivityId != null) {
            ActivityItem item = new ActivityItem();
            item.name = context.getResources().getString(R.string.activity_header_last);
            // Records the header's index before adding it; the index equals items.size() at that
            // moment.
            headers.add(items.size());
            items.add(item);
            
            item = new ActivityItem();
            item.id = lastActivityId;
            item.name = ResourceUtil.getActivityName(context, lastActivityId);
            item.icon = ResourceUtil.getActivityDrawable(context, lastActivityId);
            items.add(item);
        }

        // preferredCount caps the preferred group at five entries. otherHeader makes sure the
        // "other" header is added only once.
        int preferredCount = 0;
        boolean otherHeader = false;
        for (int i = 0; i < input.length(); i++) {
            JSONObject json = input.optJSONObject(i);
            // Skips the last-used activity so it is not listed twice.
            if (!json.optString("name").equals(lastActivityId)) {
                ActivityItem item = new ActivityItem();
                item.id = json.optString("name");
                item.name = ResourceUtil.getActivityName(context, item.id);
                item.icon = ResourceUtil.getActivityDrawable(context, item.id);
                
                // Entries stay in input order. For example, with seven dated entries, the first
                // five go under the preferred header and the last two go under the other header.
                // If an undated entry comes first, the other header appears before the preferred
                // one.
                if (json.optLong("date") != 0 && preferredCount < 5) {
                    if (preferredCount == 0) {
                        ActivityItem header = new ActivityItem();
                        header.name = context.getResources().getString(R.string.activity_header_preferred);
                        headers.add(items.size());
                        items.add(header);
                    }
                    items.add(item);
                    preferredCount++;
                } else {
                    if (!otherHeader) {
                        ActivityItem header = new ActivityItem();
                        header.name = context.getResources().getString(R.string.activity_header_other);
                        headers.add(items.size());
                        items.add(header);
                        otherHeader = true;
                    }
                    items.add(item);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ActivityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types let the list recycle header and activity rows separately, so a row is
        // never reused for the other kind.
        return headers.contains(position) ? HEADER_ITEM : ACTIVITY_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return !headers.contains(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated only when none is given to reuse. The layout is chosen by type: a
        // plain text row for activities, or the header layout.
        if (v == null) {
            int type = getItemViewType(position);
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == ACTIVITY_ITEM) {
                v = vi.inflate(android.R.layout.simple_list_item_1, null);
            } else if (type == HEADER_ITEM) {
                v = vi.inflate(R.layout.activity_header_item, null);
            }
        }

        ActivityItem activityItem = getItem(position);
        ((TextView) v).setText(activityItem.name);
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(activityItem.icon, 0, 0, 0);

        return v;
    }
    
    /**
     * Header rows are ActivityItems with only a name set, so their id stays null.
     */
    public class ActivityItem {
        private String id;
        private String name;
        private int icon;
        
        public String getId() {
            return id;
        }
    }
}
