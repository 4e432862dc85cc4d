package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.android.util.FormatUtil;
import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.ViewActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.util.ResourceUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for user posts
 */
public class PostAdapter extends BaseAdapter {
    /**
     * Context
     */
    private Context context;

    /**
     * User posts
     */
    private JSONArray posts;

    /**
     * Pending tracks
     */
    private List<TrackDto> tracks;

    /**
     * Total number of elements to retrieve
     */
    private int total;

    /**
     * Profile view
     */
    private View profileView;

    /**
     * Constructor of PostAdapter.
     *
     * @param context Context
     * @param posts User posts
     * @param total Total number of elements to retrieve
     */
    public PostAdapter(Context context, JSONArray posts, int total) {
        this.context = context;
        this.posts = posts;
        this.total = total;
    }

    /**
     * Constructor of PostAdapter.
     *
     * @param context Context
     * @param posts User posts
     * @param tracks Pending tracks
     * @param total Total number of elements to retrieve
     */
    public PostAdapter(Context context, JSONArray posts, List<TrackDto> tracks, int total) {
        this(context, posts, total);
        this.tracks = tracks;
    }

    /**
     * Constructor of PostAdapter.
     *
     * @param context Context
     * @param profileView Profile view
     * @param posts User posts
     * @param tracks Pending tracks
     * @param total Total number of elements to retrieve
     */
    public PostAdapter(Context context, View profileView, JSONArray posts, List<TrackDto> tracks, int total) {
        this(context, posts, total);
        this.tracks = tracks;
        this.profileView = profileView;

        // Remove profile view from parent
        if (profileView != null && profileView.getParent() instanceof LinearLayout) {
            // A view can have only one parent, so the list could not add the profile view while it
            // still sits in its LinearLayout. Other parent types are left attached.
            ViewGroup parent = (ViewGroup) profileView.getParent();
            if (parent != null) {
                parent.removeView(profileView);
            }
        }
    }

    /**
     * Row order is the optional profile header first, then pending tracks, then posts. getCount
     * and getItem must keep this same order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Handle profile view
        if (profileView != null && position == 0) {
            // The header may still carry LinearLayout params from its former parent, but a list
            // row needs AbsListView params.
            profileView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return profileView;
        }

        // Show the post row
        ViewHolder holder;
        // The header row can come back as convertView. It has no ViewHolder tag and not the post
        // layout, so a fresh row is inflated instead.
        if (view == null || view == profileView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.post_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Get data
        Object post = getItem(position);

        // Nothing to update
        if (post == null) {
            // optJSONObject yields null for a missing or non-object entry. The row is then
            // returned still showing whatever it last held.
            return view;
        }

        if (post instanceof JSONObject) {
            setupPost(holder, (JSONObject) post);
        } else if (post instanceof TrackDto) {
            setupTrack(holder, (TrackDto) post);
        }

        return view;
    }

    /**
     * Display the given track information.
     *
     * @param holder View holder
     * @param track Pending track
     */
    private void setupTrack(ViewHolder holder, TrackDto track) {
        // Sets date
        holder.txtPostDate.setText(DateUtils.getRelativeTimeSpanString(track.getDate(), new Date().getTime(), 0L).toString().toUpperCase(Locale.getDefault()));

        // Pending track, show the waiting image instead of a map. A map still loading for the
        // row's former post is cancelled, so it doesn't replace the waiting image.
        AppContext.getInstance().getApi(context).picasso().cancelRequest(holder.imgMapPreview);
        holder.imgMapPreview.setImageResource(R.drawable.sync_wait);

        // Summary
        String postSummary = context.getString(R.string.track_pending_summary, FormatUtil.formatDistance(track.getDistance()), FormatUtil.formatDuration(track.getDuration()));
        holder.txtInfo.setText(Html.fromHtml(postSummary));

        // Activity icon
        holder.imgActivity.setImageResource(ResourceUtil.getActivityDrawable(context, track.getActivityId()));

        // Hide useless elements
        holder.profileImg.setVisibility(View.GONE);
        // Holders are recycled between tracks and posts, so everything a post shows must be hidden
        // here. setupPost then shows it again.
        holder.txtComments.setVisibility(View.GONE);
        holder.txtMedias.setVisibility(View.GONE);
        holder.txtLikes.setVisibility(View.GONE);
    }

    /**
     * Display the given post information.
     *
     * @param holder View holder
     * @param post User post
     */
    private void setupPost(ViewHolder holder, JSONObject post) {
        // Sets date
        Date postDate = StringUtil.parseIsoDate(post.optString("createDate"));
        // A minimum resolution of 0 allows the finest unit, e.g. "5 minutes ago" becomes "5
        // MINUTES AGO".
        holder.txtPostDate.setText(DateUtils.getRelativeTimeSpanString(postDate.getTime(), new Date().getTime(), 0L).toString().toUpperCase(Locale.getDefault()));

        // Sets map
        JSONObject user = post.optJSONObject("user");
        JSONObject track = post.optJSONObject("track");

        String enc = track.optString("googleEncodedPath");
        // The encoded path is URL-escaped because it is placed inside a query parameter value.
        String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?path=color:0xff4e00ff|weight:3|enc:" + StringUtil.encodeURL(enc) + "&size=800x400&key=" + context.getString(R.string.google_maps_api_key) + "&sensor=false";
        AppContext.getInstance().getApi(context).picasso()
                .load(mapUrl)
                .placeholder(R.drawable.map)
                .into(holder.imgMapPreview);

        // Get profile picture
        JSONObject profileSmallDocument = user.optJSONObject("profileSmallDocument");
        if (profileSmallDocument != null) {
            // The profile picture is fetched from the API as a document, by its id.
            String imageUrl = context.getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
            AppContext.getInstance().getApi(context).picasso()
                    .load(imageUrl)
                    .placeholder(R.drawable.default_profile)
                    .into(holder.profileImg);
        } else {
            // A picture still loading for the row's former post is cancelled first
            AppContext.getInstance().getApi(context).picasso().cancelRequest(holder.profileImg);
            holder.profileImg.setImageResource(R.drawable.default_profile);
        }
        // This is made visible again because a recycled row may last have shown a pending track,
        // which hides it.
        holder.profileImg.setVisibility(View.VISIBLE);

        // Open the user profile
        holder.profileImg.setOnClickListener(view -> {
            Intent intent = new Intent(context, ViewActivity.class);
            // The listener keeps the user object of this post. Binding a recycled row replaces the
            // listener.
            intent.putExtra("com.lordavex.trackino.userId", user.optString("id"));
            context.startActivity(intent);
        });

        // Sets post summary
        Long distance = track.optLong("distance", 0);
        Long ascent = track.optLong("ascent", 0);
        Long duration = track.optLong("duration", 0);

        String activityId = track.optJSONObject("activity").optString("name");
        String postSummary = context.getString(
                ResourceUtil.getPostSummary(context, activityId),
                user.optString("fullName"),
                FormatUtil.formatDistance(distance),
                FormatUtil.formatElevation(ascent),
                FormatUtil.formatDuration(duration),
                track.optString("placeNameShort"));
        holder.txtInfo.setText(Html.fromHtml(postSummary));

        // Post activity
        holder.imgActivity.setImageResource(ResourceUtil.getActivityDrawable(context, activityId));

        // Show the number of comments
        int commentCount = track.optInt("commentCount");
        // optInt gives 0 when the count is absent, so the badge is hidden. The else branch also
        // clears a badge left by a recycled row.
        if (commentCount > 0) {
            holder.txtComments.setText(String.valueOf(commentCount));
            holder.txtComments.setVisibility(View.VISIBLE);
        } else {
            holder.txtComments.setVisibility(View.GONE);
        }

        // Show the number of medias
        int mediaCount = track.optInt("mediaCount");
        if (mediaCount > 0) {
            holder.txtMedias.setText(String.valueOf(mediaCount));
            holder.txtMedias.setVisibility(View.VISIBLE);
        } else {
            holder.txtMedias.setVisibility(View.GONE);
        }

        // Show the number of likes
        int likeCount = track.optInt("likeCount");
        if (likeCount > 0) {
            holder.txtLikes.setText(String.valueOf(likeCount));
            holder.txtLikes.setVisibility(View.VISIBLE);
        } else {
            holder.txtLikes.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Rows are header + pending tracks + posts. For example, a profile view, 2 tracks and 10
        // posts give 13 rows.
        int trackCount = tracks != null ? tracks.size() : 0;
        int profileCount = profileView != null ? 1 : 0;
        return posts.length() + trackCount + profileCount;
    }

    @Override
    public boolean isEmpty() {
        // Only posts count here. A list showing just the header or pending tracks still reports
        // itself empty.
        return getPostCount() == 0;
    }

    /**
     * Return the number of posts.
     *
     * @return Number of posts
     */
    public int getPostCount() {
        return posts.length();
    }

    @Override
    public Object getItem(int position) {
        // With a header and 2 tracks, position 0 is the header (null), 1 and 2 are the tracks, and
        // 3 is the first post.
        if (profileView != null) {
            if (position == 0) {
                return null;
            } else {
                position--;
            }
        }

        if (tracks != null) {
            if (position < tracks.size()) {
                return tracks.get(position);
            } else {
                return posts.optJSONObject(position - tracks.size());
            }
        } else {
            return posts.optJSONObject(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever tracks or posts are inserted
        // before it.
        return position;
    }

    /**
     * Add new items to the existing list.
     * @param items Items to add
     */
    public void addItems(JSONArray items) {
        // New items are appended in order to the same array that getPosts returns. The list is
        // then refreshed.
        for (int i=0; i<items.length(); i++) {
            posts.put(items.optJSONObject(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Verify if we need to load more posts.
     *
     * @return If we need to load more posts
     */
    public boolean hasMorePosts() {
        // Only posts are compared with total; pending tracks and the header are not counted.
        return posts.length() < total;
    }

    /**
     * Return the list of all posts retrieved.
     *
     * @return List of all posts
     */
    public JSONArray getPosts() {
        // This is the adapter's own array, not a copy, so changes to it change what the adapter
        // shows.
        return posts;
    }

    /**
     * The row's views are cached in the row tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        @BindView(R.id.postDate)
        TextView txtPostDate;
        @BindView(R.id.txtInfo)
        TextView txtInfo;
        @BindView(R.id.txtComments)
        TextView txtComments;
        @BindView(R.id.txtMedias)
        TextView txtMedias;
        @BindView(R.id.txtLikes)
        TextView txtLikes;
        @BindView(R.id.imgMapPreview)
        ImageView imgMapPreview;
        @BindView(R.id.imgActivity)
        ImageView imgActivity;
        @BindView(R.id.profileImg)
        ImageView profileImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
