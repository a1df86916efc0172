package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelin.framework.DataFetcher;
import com.quatelin.models.ApiModels;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.List;

import retrofit2.Call;

/**
 * A list of blog posts of one kind (the type), loaded page by page.
 */
public class BlogListFragment extends ListPageFragment implements DataFetcher.FetchListener {
    /** A user's own posts; the id is the user's. */
    public static final int TYPE_USER_POSTS = 3;
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_ID = "arg_id";
    private BlogAdapter adapter;
    private TextView emptyText;
    private View progressBar;

    /**
     * Whoever hosts a blog list; it is told of each load. Hosts implement what they need.
     */
    public interface OnBlogListActionListener {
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

    public static BlogListFragment newInstance(int type, int position, String id) {
        BlogListFragment fragment = new BlogListFragment();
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
        adapter = new BlogAdapter(getArguments().getInt(ARG_TYPE), getArguments().getString(ARG_ID));
        adapter.setFetchListener(this);
        setUpList((ListView) view.findViewById(R.id.blog_list));
        return view;
    }

    @Override
    protected DataFetcher<?, ?> getLoader() {
        return adapter;
    }

    @Override
    public void onFetchEvent(DataFetcher.FetchEvent event, Object data) {
        progressBar.setVisibility(event == DataFetcher.FetchEvent.FETCH_PREPARE ? View.VISIBLE : View.GONE);
        if (event == DataFetcher.FetchEvent.FETCH_FINISHED) {
            emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (getActivity() instanceof OnBlogListActionListener) {
            ((OnBlogListActionListener) getActivity()).onDataEvent(event, data);
            ((OnBlogListActionListener) getActivity()).onFetchEvent(event, data);
        }
    }

    private class BlogAdapter extends DataFetcher<ApiModels.BlogListResponse, BlogPostModel> {
        private final int type;
        private final String id;

        BlogAdapter(int type, String id) {
            super(BlogListFragment.this.getActivity());
            this.type = type;
            this.id = id;
        }

        @Override
        protected Call<ApiModels.BlogListResponse> createCall(int page) {
            switch (type) {
                case TYPE_USER_POSTS:
                    return RetrofitHelper.getService().getUserBlogs(id, page);
                default:
                    throw new IllegalArgumentException("no blog list of type " + type);
            }
        }

        @Override
        protected List<BlogPostModel> getRows(ApiModels.BlogListResponse body) {
            return body.success ? body.response : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false);
            ((TextView) row.findViewById(R.id.blog_title)).setText(getItem(position).getTitle());
            return row;
        }
    }
}
