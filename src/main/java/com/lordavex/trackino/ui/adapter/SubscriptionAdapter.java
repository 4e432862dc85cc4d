package com.lordavex.trackino.ui.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * Adapter for the users the current user subscribed to: each element is a subscription object
 * with a nested "user" object, shown as the likes are.
 * 
 */
public class SubscriptionAdapter extends LikeAdapter {
    public SubscriptionAdapter(Context context, JSONArray items) {
        super(context, items);
    }
}
