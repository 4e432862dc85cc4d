/*
 * Binds a JSON array of track comments to list rows. Each row shows the author's full name, the
 * comment text, a relative date and a profile picture, which is loaded from the API's document
 * endpoint or falls back to a default drawable. Rows are recycled, and each one keeps its
 * ViewHolder in its view tag. addComment and delete change the backing array and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the comments of a track.
 * 
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;
    
    /**
     * Each element is a comment object with a nested "user" object.
     */
    private JSONArray items;
    
    /**
     * The array is stored as given, not copied, so later puts from addComment also show up in the
     * caller's array.
     */
    public CommentAdapter(Context context, JSONArray items) {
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

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so after a delete every later comment's ID drops by one.
        return position;
    }
    
    /**
     * Add a comment at the end of the list.
     * 
     * @param comment New comment
     */
    public void addComment(JSONObject comment) {
        items.put(comment);
        notifyDataSetChanged();
    }
    
    /**
     * Delete a comment from the list.
     * 
     * @param position Comment position
     */
    public void delete(int position) {
        // JSONArray.remove needs API 19, so the list is copied without this comment
        JSONArray remaining = new JSONArray();
        // Rebuilds the array without one index: deleting position 1 of three items keeps items 0
        // and 2. An out-of-range position keeps all of them.
        for (int i = 0; i < items.length(); i++) {
            if (i != position) {
                remaining.put(items.opt(i));
            }
        }
        items = remaining;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // attached. Otherwise the holder is read back from the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.comment_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        JSONObject comment = items.optJSONObject(position);
        // optJSONObject gives null for a non-object element, and a recycled row then keeps what it
        // showed before.
        if (comment != null) {
            JSONObject user = comment.optJSONObject("user");
            holder.txtFullName.setText(user.optString("fullName"));
            holder.txtComment.setText(comment.optString("text"));
            
            // Relative date, e.g. "5 minutes ago"
            Date date = StringUtil.parseIsoDate(comment.optString("createDate"));
            // A null date sets empty text, so a recycled row never shows an older comment's date.
            holder.txtCommentDate.setText(date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), 0));
            
            JSONObject profileSmallDocument = user.optJSONObject("profileSmallDocument");
            if (profileSmallDocument != null) {
                String url = context.getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
                AppContext.getInstance().getApi(context).picasso().load(url).placeholder(R.drawable.default_profile).into(holder.profileImg);
            } else {
                // Resetting the image stops a recycled row from keeping the previous author's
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
        TextView txtFullName;
        
        TextView txtComment;
        
        TextView txtCommentDate;
        
        ImageView profileImg;

        ViewHolder(View v) {
            txtFullName = v.findViewById(R.id.txtFullName);
            txtComment = v.findViewById(R.id.txtComment);
            txtCommentDate = v.findViewById(R.id.txtCommentDate);
            profileImg = v.findViewById(R.id.profileImg);
        }
    }
}
