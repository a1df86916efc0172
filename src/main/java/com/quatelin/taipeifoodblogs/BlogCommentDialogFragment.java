/*
 * Shows a post's comments in a dialog and lets a signed-in reader add one. On view creation it
 * reads the post id from the "blog_obj" argument, starts a paged CommentAdapter whose fetch events
 * come back to onFetchEvent to toggle the empty hint, and broadcasts read_blog_comment. Sending
 * posts the typed text; on success it clears the input, reloads the comments and broadcasts
 * post_comment_successful, and any failure shows one error message.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.DataFetcher;
import com.quatelin.framework.MessageUtils;
import com.quatelin.models.ApiModels;
import com.quatelin.models.BlogCommentModel;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;
import com.quatelin.taipeifoodblogs.utils.SpHelper;
import com.quatelin.taipeifoodblogs.utils.Utils;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A post's comments ("blog_obj"), read as the dialog opens (read_blog_comment), and a signed-in
 * reader's own comment sent (post_comment_successful).
 */
public class BlogCommentDialogFragment extends DialogFragment implements DataFetcher.FetchListener {
    /**
     * Paged comment loader that is also the list's adapter.
     */
    private CommentAdapter adapter;
    private TextView emptyHint;
    private String blogId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blog_comment_dialog, container, false);
        // blogId has to be set before fetch below, since createCall reads it for every page it
        // asks for.
        blogId = ((BlogPostModel) getArguments().getParcelable("blog_obj")).getId();
        emptyHint = (TextView) view.findViewById(R.id.comment_empty_hint);
        adapter = new CommentAdapter();
        // The listener is set before fetch so the first FETCH_FINISHED already reaches
        // onFetchEvent; emptyHint is found first for the same reason.
        adapter.setFetchListener(this);
        ((ListView) view.findViewById(R.id.comment_list)).setAdapter(adapter);
        adapter.fetch();

        // A stored "fb_id_key" value counts as signed in: the input form shows and the error hint
        // hides, and otherwise the reverse, so the send button cannot be reached.
        boolean signedIn = SpHelper.getDefaultSp().getString("fb_id_key", null) != null;
        view.findViewById(R.id.comment_input_form).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.comment_error_hint).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        final EditText input = (EditText) view.findViewById(R.id.comment_input);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is not sent, but text that is sent keeps its
                // spaces, because only this check trims.
                if (!input.getText().toString().trim().isEmpty()) {
                    send(input);
                }
            }
        });
        // Sent each time the view is created, that is, each time the comments are shown.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("read_blog_comment"));
        return view;
    }

    private void send(final EditText input) {
        // The body is a single "message" entry holding the input's text.
        RetrofitHelper.getService().postComment(blogId, Collections.singletonMap("message", input.getText().toString()))
                .enqueue(new Callback<ApiModels.BlogCommentResponse>() {
                    @Override
                    public void onResponse(Call<ApiModels.BlogCommentResponse> call, Response<ApiModels.BlogCommentResponse> response) {
                        // A missing body or a false success flag takes the failure path with no
                        // throwable, so both show the same message and the typed text stays for
                        // another try.
                        if (response.body() != null && response.body().success) {
                            input.setText("");
                            adapter.refresh();
                            // The application instance is used because it does not depend on the
                            // dialog still being attached when the reply arrives.
                            LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(new Intent("post_comment_successful"));
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiModels.BlogCommentResponse> call, Throwable t) {
                        MessageUtils.showMessage(CustomApplication.getInstance(), CustomApplication.getInstance().getString(R.string.comment_post_error));
                    }
                });
    }

    @Override
    public void onFetchEvent(DataFetcher.FetchEvent event, Object data) {
        // Only the finished event changes the hint, which shows when no comment was loaded.
        if (event == DataFetcher.FetchEvent.FETCH_FINISHED) {
            emptyHint.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class CommentAdapter extends DataFetcher<ApiModels.CommentListResponse, BlogCommentModel> {
        CommentAdapter() {
            super(BlogCommentDialogFragment.this.getActivity());
        }

        @Override
        protected Call<ApiModels.CommentListResponse> createCall(int page) {
            return RetrofitHelper.getService().getComments(blogId, page);
        }

        @Override
        protected List<BlogCommentModel> getRows(ApiModels.CommentListResponse body) {
            // An unsuccessful body yields null rather than rows.
            return body.success ? body.response : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its texts are replaced.
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.blog_comment_item, parent, false);
            // A comment with no user shows an empty author; created is multiplied by 1000 before
            // formatting, so a value of 90 reaches timestampToDate as 90000.
            BlogCommentModel comment = getItem(position);
            ((TextView) row.findViewById(R.id.comment_author)).setText(comment.getUser() == null ? "" : comment.getUser().getDisplayName());
            ((TextView) row.findViewById(R.id.comment_message)).setText(comment.getMessage());
            ((TextView) row.findViewById(R.id.comment_datetime)).setText(Utils.timestampToDate(comment.getCreated() * 1000));
            return row;
        }
    }
}
