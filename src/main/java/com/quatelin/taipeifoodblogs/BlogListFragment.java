/*
 * Shows one kind of blog post list, picked by the type argument, through a BlogAdapter that is
 * both the page loader and the ListView adapter. The type chooses the server call in createCall:
 * searches also read the query argument and the last known location, and browse history comes from
 * the posts kept on the device. Each fetch event updates the progress bar and empty text and is
 * passed on to a host activity that implements either listener interface. A receiver registered
 * and unregistered with each view reloads on refresh_blog_list or collect_action, and a tapped
 * post opens in BlogWebViewActivity.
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
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * A list of blog posts of one kind (the type), loaded page by page; a post opens in the reader.
 * It loads anew on refresh_blog_list and collect_action.
 */
public class BlogListFragment extends ListPageFragment implements DataFetcher.FetchListener, AdapterView.OnItemClickListener {
    /** Posts found for the query, near the last known location. */
    public static final int TYPE_SEARCH = 6;
    /** A user's own posts; the id is the user's. */
    public static final int TYPE_USER_POSTS = 3;
    /** The posts the user has opened, kept on the device. */
    public static final int TYPE_BROWSE_HISTORY = 16;
    /** A collection's posts, in the order the user sorts them by; the id is the collection's. */
    public static final int TYPE_COLLECTION = 17;
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_ID = "arg_id";
    /**
     * Readable by subclasses, which may set or read the query.
     */
    protected static final String ARG_QUERY = "arg_query";
    /**
     * Made in onCreateView, so refresh, the getters and the receiver are meant for use once the
     * view exists.
     */
    private BlogAdapter adapter;
    private TextView emptyText;
    /**
     * Visible only during FETCH_PREPARE.
     */
    private View progressBar;

    /**
     * Whoever hosts a blog list; it is told of each load. Hosts implement what they need.
     */
    public interface OnBlogListActionListener {
        /**
         * Every method has a default, so a host overrides only what it uses; for each event the
         * fragment calls onDataEvent and then onFetchEvent.
         */
        default void onDataEvent(DataFetcher.FetchEvent event, Object data) {
        }

        default void onFetchEvent(DataFetcher.FetchEvent event, Object data) {
        }

        default boolean isRefreshing() {
            return false;
        }

        default void onLocationRequested() {
        }

        default boolean isSelectionMode() {
            return false;
        }

        default void onListUpdated() {
        }

        default boolean isListEmbedded() {
            return false;
        }
    }

    /** A search screen hosting the list: it locates the user, and hears of each load. */
    public interface BlogListListener {
        /**
         * Called on each view creation when the host implements this interface.
         */
        void startLocating();

        boolean keepSearchOpen();

        void onFetchEvent(DataFetcher.FetchEvent event, Object data);
    }

    /**
     * Reloads from the first page whenever either subscribed action is broadcast.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refresh();
        }
    };

    /**
     * A list with no id, as for types that need none.
     */
    public static BlogListFragment newInstance(int type, int position) {
        return newInstance(type, position, null);
    }

    public static BlogListFragment newInstance(int type, String query) {
        // A search list has no position (-1); its query is stored in the arguments that searchArgs
        // reads.
        BlogListFragment fragment = newInstance(type, -1, null);
        fragment.getArguments().putString(ARG_QUERY, query);
        return fragment;
    }

    public static BlogListFragment newInstance(int type, int position, String id) {
        return withArguments(new BlogListFragment(), type, position, id);
    }

    /**
     * Generic so that subclasses fill the same argument keys and get their own type back.
     */
    protected static <F extends BlogListFragment> F withArguments(F fragment, int type, int position, String id) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_list, container, false);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        progressBar = view.findViewById(R.id.blog_progressbar);
        // Type and id are read once here; of the arguments, only a later query change affects
        // loading.
        adapter = new BlogAdapter(getArguments().getInt(ARG_TYPE), getArguments().getString(ARG_ID));
        adapter.setFetchListener(this);
        ListView list = (ListView) view.findViewById(R.id.blog_list);
        list.setOnItemClickListener(this);
        setUpList(list);
        IntentFilter filter = new IntentFilter("refresh_blog_list");
        filter.addAction("collect_action");
        // Paired with the unregister in onDestroyView, so a destroyed view stops receiving.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
        if (getActivity() instanceof BlogListListener) {
            ((BlogListListener) getActivity()).startLocating();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * The loader the base class loads through.
     */
    @Override
    protected DataFetcher<?, ?> getLoader() {
        return adapter;
    }

    public BlogAdapter getAdapter() {
        return adapter;
    }

    /**
     * The same object as getAdapter, typed as a loader.
     */
    public DataFetcher<?, ?> getFetcher() {
        return adapter;
    }

    public void setQuery(String query) {
        // Takes effect at the next load, because searchArgs reads the argument for every page.
        getArguments().putString(ARG_QUERY, query);
    }

    /** Loads the first page anew. */
    public void refresh() {
        adapter.refresh();
    }

    public String getQueryTitle() {
        return getArguments().getString(ARG_QUERY);
    }

    /** What a search (TYPE_SEARCH) asks the server: the query, and where the user is when known. */
    protected Map<String, String> searchArgs() {
        Map<String, String> args = new HashMap<>();
        // q is "" when no query was given.
        args.put("q", getArguments().getString(ARG_QUERY, ""));
        LastKnownLocation location = new LastKnownLocation(getActivity());
        // A location counts as known only when its time is above 0; latitude 12.5 and longitude
        // 34.25 give "12.5,34.25".
        if (location.getTime() > 0) {
            args.put("latlng", location.getLatitude() + "," + location.getLongitude());
        }
        return args;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object post = parent.getItemAtPosition(position);
        // The cast requires each row item to be a BlogPostModel.
        startActivity(new Intent(getActivity(), BlogWebViewActivity.class).putExtra("blog_object", (BlogPostModel) post));
    }

    @Override
    public void onFetchEvent(DataFetcher.FetchEvent event, Object data) {
        // Any event other than FETCH_PREPARE hides the bar.
        progressBar.setVisibility(event == DataFetcher.FetchEvent.FETCH_PREPARE ? View.VISIBLE : View.GONE);
        if (event == DataFetcher.FetchEvent.FETCH_FINISHED) {
            emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Hosts hear every event, not only the finished one.
        if (getActivity() instanceof OnBlogListActionListener) {
            ((OnBlogListActionListener) getActivity()).onDataEvent(event, data);
            ((OnBlogListActionListener) getActivity()).onFetchEvent(event, data);
        }
        if (getActivity() instanceof BlogListListener) {
            ((BlogListListener) getActivity()).onFetchEvent(event, data);
        }
    }

    class BlogAdapter extends DataFetcher<ApiModels.BlogListResponse, BlogPostModel> {
        private final int type;
        private final String id;

        BlogAdapter(int type, String id) {
            super(BlogListFragment.this.getActivity());
            this.type = type;
            this.id = id;
        }

        /**
         * A new list of the loaded rows in list order; changing it leaves the adapter untouched.
         */
        public ArrayList<BlogPostModel> getBlogs() {
            ArrayList<BlogPostModel> blogs = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                blogs.add(getItem(i));
            }
            return blogs;
        }

        @Override
        protected Call<ApiModels.BlogListResponse> createCall(int page) {
            switch (type) {
                case TYPE_SEARCH:
                    return RetrofitHelper.getService().searchBlogs(searchArgs(), page);
                case TYPE_USER_POSTS:
                    return RetrofitHelper.getService().getUserBlogs(id, page);
                case TYPE_BROWSE_HISTORY:
                    // No server call; this type's posts are the history kept on the device, which
                    // getLocalRows returns.
                    return null;
                case TYPE_COLLECTION:
                    // A collection also sends the saved sort method (0 when unset) and the
                    // location, or null when it is unknown.
                    LastKnownLocation location = new LastKnownLocation(context);
                    return RetrofitHelper.getService().getCollectionBlogs(id, page,
                            SpHelper.getDefaultSp().getInt(SpHelper.FAVORITE_SORT_METHOD_KEY, 0),
                            location.getTime() > 0 ? location.getLatitude() + "," + location.getLongitude() : null);
                default:
                    // Any other type, such as 7, fails when the first page is requested.
                    throw new IllegalArgumentException("no blog list of type " + type);
            }
        }

        @Override
        protected List<BlogPostModel> getLocalRows() {
            // Returns the stored history whatever the type.
            return BrowseHistory.get();
        }

        @Override
        protected List<BlogPostModel> getRows(ApiModels.BlogListResponse body) {
            // An unsuccessful body yields null rather than rows.
            return body.success ? body.response : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its title is replaced.
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false);
            ((TextView) row.findViewById(R.id.blog_title)).setText(getItem(position).getTitle());
            return row;
        }
    }
}
