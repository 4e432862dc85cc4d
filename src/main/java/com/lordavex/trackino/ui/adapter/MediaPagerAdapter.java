/*
 * Pages through a JSON array of media entries, one full-size image per page. Each page view is
 * created in instantiateItem, returned as the page key and removed again in destroyItem. The image
 * is loaded into the page from the API's document endpoint using the entry's "bigDocument" id.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaPagerAdapter extends PagerAdapter {
    private JSONArray items;
    
    static class ViewHolder {
        @BindView(R.id.imgMedia)
        ImageView imgMedia;
        
        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    public MediaPagerAdapter(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a view matches its page only by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view from instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.media_item, container, false);
        // The holder is used only here and is not kept, since each page is inflated fresh.
        ViewHolder holder = new ViewHolder(view);
        container.addView(view, 0);
        
        JSONObject item = items.optJSONObject(position);
        if (item != null) {
            // Uses the large document's id, so each page shows the full-size image.
            String mediaId = item.optJSONObject("bigDocument").optString("id");
            String imageUrl = container.getContext().getString(R.string.api_url) + "/document/" + mediaId;
            AppContext.getInstance().getApi(container.getContext()).picasso().load(imageUrl).into(holder.imgMedia);
        }
        
        return view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved for the pager.
        return null;
    }
}
