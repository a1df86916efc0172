/*
 * Shows user search results in a ListView through a TYPE_SEARCH UserListAdapter. onCreate creates
 * the adapter with the query from an earlier setQuery, or else from the arguments, and
 * onCreateView attaches it and fetches. A "following_action" broadcast, received for the
 * fragment's whole life, redraws the rows so follow labels update and sets RESULT_OK on the
 * activity. Tapping a row opens ProfileActivity for that user.
 */
package com.quatelin.taipeifoodblogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The users whose name matches the query. Following one of them gives the screen the result OK.
 */
public class UserResultFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_QUERY = "arg_query";
    private UserListAdapter loader;
    /**
     * Holds a query given before onCreate, while loader doesn't exist yet.
     */
    private String query;

    /** Whoever hosts the results. */
    public interface UserSearchListener {
    }

    /**
     * getActivity is checked because the broadcast can arrive while the fragment is detached.
     */
    private final BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loader.notifyDataSetChanged();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    };

    public static UserResultFragment newInstance(String query) {
        UserResultFragment fragment = new UserResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new UserListAdapter(getActivity(), UserListAdapter.TYPE_SEARCH, null);
        // A query from setQuery made before onCreate takes precedence over the argument.
        loader.setQuery(query != null ? query : getArguments().getString(ARG_QUERY));
        // Registered in onCreate and removed in onDestroy, so follows made on another screen still
        // update this adapter while the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, new IntentFilter("following_action"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user_result, container, false);
        ListView list = (ListView) view.findViewById(R.id.user_list);
        list.setAdapter(loader);
        list.setOnItemClickListener(this);
        loader.fetch();
        return view;
    }

    public UserListAdapter getLoader() {
        return loader;
    }

    public void setQuery(String query) {
        this.query = query;
        // Only stores the query in an existing loader; it doesn't reload, so the results change on
        // the next fetch or refresh.
        if (loader != null) {
            loader.setQuery(query);
        }
    }

    /** Loads the results for the query anew. */
    public void refresh() {
        // Requires onCreate to have run, since loader is null before that.
        loader.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row's UserInfoModel under "arg_user_info".
        startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("arg_user_info", loader.getUser(position)));
    }
}
