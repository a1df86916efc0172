/*
 * Lists one user's collections through a CollectionAdapter that loads pages for the user id from
 * the arguments and is also the ListView adapter. Every fetch event is passed to a host
 * implementing FavoriteListListener. A tapped collection opens CollectionBlogListActivity for a
 * result. A receiver registered with each view reloads the list when collect_action is broadcast.
 */
package com.quatelin.taipeifoodblogs;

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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.DataFetcher;
import com.quatelin.models.ApiModels;
import com.quatelin.models.CollectionModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.List;

import retrofit2.Call;

/**
 * A user's collections, loaded page by page. A collection opens its posts (request 5890), and the
 * list loads anew on collect_action.
 */
public class FavoriteListFragment extends ListPageFragment implements DataFetcher.FetchListener, AdapterView.OnItemClickListener {
    private static final String ARG_USER_ID = "arg_user_id";
    /**
     * Made in onCreateView; the receiver reloads it from the first page.
     */
    private CollectionAdapter adapter;

    private final BroadcastReceiver collectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refresh();
        }
    };

    /**
     * Whoever hosts the collections; it is told of each load. Hosts implement what they need.
     */
    public interface FavoriteListListener {
        /**
         * Both methods have defaults, so a host overrides only what it uses.
         */
        default void onEvent(DataFetcher.FetchEvent event, Object data) {
        }

        default void onListCleared() {
        }
    }

    public static FavoriteListFragment newInstance(int position, String userId) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_list, container, false);
        // The adapter and its listener exist before setUpList hands the list over.
        adapter = new CollectionAdapter(getArguments().getString(ARG_USER_ID));
        adapter.setFetchListener(this);
        ListView list = (ListView) view.findViewById(R.id.colelction_list);
        list.setOnItemClickListener(this);
        setUpList(list);
        // Paired with the unregister in onDestroyView, so a destroyed view stops receiving.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(collectReceiver, new IntentFilter("collect_action"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(collectReceiver);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Started from the activity, not the fragment, so the result for request code 5890 goes to
        // the activity's onActivityResult; the collection and the user id travel as extras.
        getActivity().startActivityForResult(new Intent(getActivity(), CollectionBlogListActivity.class)
                .putExtra("collection_object", (CollectionModel) parent.getItemAtPosition(position))
                .putExtra("user_id", getArguments().getString(ARG_USER_ID)), 5890);
    }

    @Override
    protected DataFetcher<?, ?> getLoader() {
        return adapter;
    }

    @Override
    public void onFetchEvent(DataFetcher.FetchEvent event, Object data) {
        // Every event is forwarded, not only the finished one.
        if (getActivity() instanceof FavoriteListListener) {
            ((FavoriteListListener) getActivity()).onEvent(event, data);
        }
    }

    private class CollectionAdapter extends DataFetcher<ApiModels.CollectionListResponse, CollectionModel> {
        private final String userId;

        CollectionAdapter(String userId) {
            super(FavoriteListFragment.this.getActivity());
            this.userId = userId;
        }

        @Override
        protected Call<ApiModels.CollectionListResponse> createCall(int page) {
            return RetrofitHelper.getService().getUserCollections(userId, page);
        }

        @Override
        protected List<CollectionModel> getRows(ApiModels.CollectionListResponse body) {
            // An unsuccessful body yields null rather than rows.
            return body.success ? body.response : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.collection_item, parent, false);
            // blog_cnt both picks the plural form and fills it in, so counts of 1 and 3 each get
            // their own form showing that number.
            CollectionModel collection = getItem(position);
            ((TextView) row.findViewById(R.id.collection_title)).setText(collection.title);
            ((TextView) row.findViewById(R.id.blog_count)).setText(
                    context.getResources().getQuantityString(R.plurals.blog_favorites, collection.blog_cnt, collection.blog_cnt));
            return row;
        }
    }
}
