/*
 * Shows the logged-in user's subscriptions in a grid, read from the cached user info rather than
 * from a request. When no user is logged in, it starts LoginActivity and finishes the host
 * activity instead of filling the grid. Tapping a subscription opens ViewActivity with the
 * subscribed user's id.
 */
package com.lordavex.trackino.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.LoginActivity;
import com.lordavex.trackino.activity.ViewActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.SubscriptionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the subscription view.
 */
public class SubscriptionFragment extends Fragment {
    /**
     * Released in onDestroyView; the bound views must not be used after that.
     */
    private Unbinder unbinder;

    @BindView(R.id.listSubscriptions)
    protected GridView listSubscriptions;

    @BindView(R.id.empty_listSubscriptions)
    protected View emptyListSubscriptions;

    /**
     * Create a new instance of this fragment.
     *
     * @return New instance
     */
    public static SubscriptionFragment newInstance() {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate view and obtain an instance of the binding class
        View view = inflater.inflate(R.layout.subscription_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // On the login path the grid gets no adapter or empty view, but the inflated view is still
        // returned.
        if (!AppContext.getInstance().isLoggedIn()) {
            // This activity needs a login, start the login activity
            startActivity(new Intent(getContext(), LoginActivity.class));
            getActivity().finish();
        } else {
            // optJSONArray gives null when the user info has no subscriptions array.
            JSONArray subscriptions = AppContext.getInstance().getUserInfo().optJSONArray("subscriptions");
            listSubscriptions.setAdapter(new SubscriptionAdapter(getContext(), subscriptions));
            listSubscriptions.setOnItemClickListener((parent, itemView, position, id) -> {
                // The adapter's items are JSONObjects, and the nested user id identifies the
                // profile to open.
                JSONObject subscription = ((SubscriptionAdapter) parent.getAdapter()).getItem(position);
                if (subscription != null) {
                    String userId = subscription.optJSONObject("user").optString("id");

                    // View the user details
                    Intent intent = new Intent(getContext(), ViewActivity.class);
                    intent.putExtra("com.lordavex.trackino.userId", userId);
                    startActivity(intent);
                }
            });
            // The list shows this view instead whenever the adapter has no items.
            listSubscriptions.setEmptyView(emptyListSubscriptions);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the base class has torn down the view.
        unbinder.unbind();
    }
}
