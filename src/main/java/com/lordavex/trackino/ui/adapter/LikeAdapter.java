/*
 * Shows the users who liked something, as rows with a full name and a profile picture. It reads
 * straight from the JSON array it is given; each entry holds a "user" object. Each row view keeps
 * a ViewHolder in its tag, so recycled rows skip the view lookups. Pictures are loaded from the
 * API's document endpoint through the app's shared Picasso instance.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the like activity list
 * 
 */
public class LikeAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;
    
    /**
     * Each entry is expected to hold a "user" object with "id", "fullName" and, optionally,
     * "profileSmallDocument".
     */
    private JSONArray items;
    
    public LikeAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return items.optJSONObject(position);
    }
    
    public String getUserId(int position) {
        JSONObject item = getItem(position);
        // Returns null when the position holds no object; otherwise it returns the nested user's
        // id.
        return item != null ? item.optJSONObject("user").optString("id") : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a holder; a recycled row already has its holder in its
        // tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.like_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        JSONObject item = items.optJSONObject(position);
        if (item != null) {
            JSONObject user = item.optJSONObject("user");
            holder.txtFullName.setText(user.optString("fullName"));
            
            JSONObject profileSmallDocument = user.optJSONObject("profileSmallDocument");
            if (profileSmallDocument != null) {
                // The image URL is the configured API base, then "/document/", then the small
                // profile document's id.
                String url = context.getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
                AppContext.getInstance().getApi(context).picasso().load(url).placeholder(R.drawable.default_profile).into(holder.profileImg);
            } else {
                // Set explicitly because a recycled row may still show the previous user's
                // picture.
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
        @BindView(R.id.txtFullName)
        TextView txtFullName;
        
        @BindView(R.id.profileImg)
        ImageView profileImg;

        ViewHolder(View v) {
            // Fills the annotated fields through the generated binding class.
            ButterKnife.bind(this, v);
        }
    }
}
