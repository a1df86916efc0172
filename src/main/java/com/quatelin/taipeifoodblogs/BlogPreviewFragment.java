/*
 * Shows, read only, the title and text that BlogEditFragment's preview item hands over. Its
 * arguments hold the two strings under "title" and "text", and its onResume shows the up arrow
 * that the editor's onResume hides again.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The post as it will read: its title and text. Up or back returns to the editor.
 */
public class BlogPreviewFragment extends BaseFragment {

    /** The screen hosting the preview. */
    public interface BlogPreviewListener {
    }

    /**
     * The strings are the editor's texts at the moment of preview; later edits do not reach this
     * screen.
     */
    public static BlogPreviewFragment newInstance(String title, String text) {
        BlogPreviewFragment fragment = new BlogPreviewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_preview, container, false);
        ((TextView) view.findViewById(R.id.blog_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.preview_text)).setText(getArguments().getString("text"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
