package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the users the current user subscribed to.
 * 
 */
public class SubscriptionAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;
    
    /**
     * Each element is a subscription object with a nested "user" object; null when the user info
     * holds no subscriptions.
     */
    private JSONArray items;
    
    public SubscriptionAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.subscription_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        JSONObject item = items.optJSONObject(position);
        if (item != null) {
            JSONObject user = item.optJSONObject("user");
            holder.txtFullName.setText(user.optString("fullName"));
            
            // The placeholder is also set when there is no picture, so a recycled cell never keeps
            // the previous user's image.
            JSONObject profileSmallDocument = user.optJSONObject("profileSmallDocument");
            if (profileSmallDocument != null) {
                String url = context.getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
                AppContext.getInstance().getApi(context).picasso().load(url).placeholder(R.drawable.default_profile).into(holder.profileImg);
            } else {
                holder.profileImg.setImageResource(R.drawable.default_profile);
            }
        }
        
        return view;
    }
    
    /**
     * View holder.
     * 
     */
    static class ViewHolder {
        TextView txtFullName;
        
        ImageView profileImg;

        ViewHolder(View v) {
            txtFullName = v.findViewById(R.id.txtFullName);
            profileImg = v.findViewById(R.id.profileImg);
        }
    }
}
