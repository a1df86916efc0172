/*
 * Shows the deal text of the post passed as "blog_obj" in a dialog whose cancel button dismisses
 * it. The text is read once, when the view is made.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quatelin.models.BlogPostModel;

/**
 * The deal that comes with a post ("blog_obj").
 */
public class DealDetailDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deal_dialog, container, false);
        ((TextView) view.findViewById(R.id.deal_content_text)).setText(((BlogPostModel) getArguments().getParcelable("blog_obj")).getDeal());
        view.findViewById(R.id.deal_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
