/*
 * Loads a restaurant's check-ins page by page into a RecyclerView adapter and reports each step to
 * a LoadListener. Both refresh and loadMore go through load, which asks for page loadedPages + 1.
 * On success load replaces or appends the rows, counts the page and decides from the page's size
 * whether more remain. The shared loading and complete flags keep loadMore from starting a second
 * request or asking past the last page.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatelin.framework.DataFetcher;
import com.quatelin.models.ApiModels;
import com.quatelin.models.CheckInModel;
import com.quatelin.models.RestaurantModel;
import com.quatelin.models.UserInfoModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A restaurant's check-ins, page by page, as a list (Mode.LIST). The listener hears of each load.
 */
public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.ViewHolder> {
    public enum Mode {
        LIST
    }

    public interface LoadListener {
        void onRefreshStarted();

        void onRefreshFinished();

        void onLoadStarted();

        void onLoadComplete();

        void onLoadMoreStarted();

        void onLoadFailed();
    }

    private final Context context;
    private final LoadListener listener;
    private final RestaurantModel restaurant;
    private final List<CheckInModel> checkIns = new ArrayList<>();
    /**
     * Pages loaded since the last refresh; the next request is for one more than this, so 0 asks
     * for page 1 and 2 asks for page 3.
     */
    private int loadedPages;
    /**
     * True from the start of load until its reply or failure.
     */
    private boolean loading;
    /**
     * Set once a page comes back shorter than PAGE_SIZE.
     */
    private boolean complete;

    /** The user and blog are those the list is opened for; the rows are the restaurant's. */
    public BlogListAdapter(Mode mode, Context context, LoadListener listener, RestaurantModel restaurant, UserInfoModel user, String blogId) {
        this.context = context;
        this.listener = listener;
        this.restaurant = restaurant;
    }

    /** Loads the first page in place of the rows shown. */
    public void refresh() {
        listener.onRefreshStarted();
        // Rows are not cleared here, only when the first page arrives, so a failed refresh leaves
        // the old rows showing.
        loadedPages = 0;
        complete = false;
        load(true);
    }

    /** Loads the next page, unless one is loading; past the last page it is complete at once. */
    public void loadMore() {
        if (complete) {
            listener.onLoadComplete();
        } else if (!loading) {
            // The listener hears onLoadMoreStarted first, then load's own onLoadStarted.
            listener.onLoadMoreStarted();
            load(false);
        }
    }

    private void load(final boolean refresh) {
        loading = true;
        listener.onLoadStarted();
        RetrofitHelper.getService().getCheckIns(restaurant.id, loadedPages + 1).enqueue(new Callback<ApiModels.CheckInListResponse>() {
            @Override
            public void onResponse(Call<ApiModels.CheckInListResponse> call, Response<ApiModels.CheckInListResponse> response) {
                // A missing body or false success flag goes through onFailure with no throwable,
                // so the page count and rows stay as they were and the same page is asked for next
                // time.
                if (response.body() == null || !response.body().success) {
                    onFailure(call, null);
                    return;
                }
                loading = false;
                if (refresh) {
                    checkIns.clear();
                }
                loadedPages++;
                // A full page of PAGE_SIZE rows leaves more to load; any shorter page, including
                // an empty one, ends paging.
                complete = response.body().response.size() < DataFetcher.PAGE_SIZE;
                checkIns.addAll(response.body().response);
                notifyDataSetChanged();
                // The listener hears onLoadComplete before onRefreshFinished.
                listener.onLoadComplete();
                if (refresh) {
                    listener.onRefreshFinished();
                }
            }

            @Override
            public void onFailure(Call<ApiModels.CheckInListResponse> call, Throwable t) {
                loading = false;
                listener.onLoadFailed();
                // A failed refresh still reports onRefreshFinished, so every onRefreshStarted is
                // matched by a finish.
                if (refresh) {
                    listener.onRefreshFinished();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return checkIns.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.check_in_layout_0, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CheckInModel checkIn = checkIns.get(position);
        // A check-in without a user shows "-" as the name; the name and the restaurant name fill
        // an HTML format string.
        String name = checkIn.user == null ? "-" : checkIn.user.getDisplayName();
        holder.action.setText(Html.fromHtml(String.format(context.getString(R.string.check_in_action_format), name, checkIn.restaurant.name)));
        holder.message.setText(checkIn.message);
        // Visibility is set on every bind so that a recycled row that had a photo does not keep it
        // for a check-in without one; Picasso loads only when there is a photo.
        holder.photo.setVisibility(TextUtils.isEmpty(checkIn.photo) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(checkIn.photo)) {
            Picasso.with(context).load(checkIn.photo).into(holder.photo);
        }
    }

    /**
     * Holds the three views, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView action;
        final TextView message;
        final ImageView photo;

        ViewHolder(View itemView) {
            super(itemView);
            action = (TextView) itemView.findViewById(R.id.check_action);
            message = (TextView) itemView.findViewById(R.id.check_in_message);
            photo = (ImageView) itemView.findViewById(R.id.check_in_photo);
        }
    }
}
