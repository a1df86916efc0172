/*
 * Edits a new post's title and text, offers a preview, and guards against leaving. The preview
 * menu item replaces this editor in R.id.container with a BlogPreviewFragment built from the
 * current text and puts that on the back stack. handleBackPressed tells its caller whether back
 * was taken care of: false when nothing is written, true after showing the leave dialog.
 */
package com.quatelin.taipeifoodblogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The writer's editor: a title and a text. Preview shows them (PREVIEW_BLOG, on the back stack);
 * leaving with something written asks first.
 */
public class BlogEditFragment extends BaseFragment {
    private EditText titleEdit;
    private EditText textEdit;

    /** The screen hosting the editor. */
    public interface BlogEditListener {
    }

    public static BlogEditFragment newInstance() {
        return new BlogEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the preview item appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_blog_edit, container, false);
        titleEdit = (EditText) view.findViewById(R.id.edit_blog_title);
        textEdit = (EditText) view.findViewById(R.id.edit_blog_text);
        return view;
    }

    @Override
    public void onResume() {
        // The up arrow is hidden here and shown by the preview's onResume, so coming back from the
        // preview hides it again.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.blog_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, such as up, falls through to the default handling.
        if (item.getItemId() != R.id.action_preview) {
            return super.onOptionsItemSelected(item);
        }
        // The preview gets the texts as they are at this moment; the back stack entry makes back
        // return to this editor.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, BlogPreviewFragment.newInstance(titleEdit.getText().toString(), textEdit.getText().toString()), "PREVIEW_BLOG")
                .addToBackStack("PREVIEW_BLOG").commit();
        return true;
    }

    /**
     * With something written, asks whether to leave (yes closes the writer) and returns true;
     * with nothing written, returns false so the screen closes at once.
     */
    public boolean handleBackPressed() {
        // Only truly empty fields count as nothing written, so a title of one space already brings
        // up the dialog.
        if (titleEdit.getText().toString().isEmpty() && textEdit.getText().toString().isEmpty()) {
            return false;
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.edit_blog_leave_confirm).setMessage(R.string.edit_blog_leave_confirm_msg)
                .setPositiveButton(R.string.edit_blog_leave_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes the whole activity, not just this fragment; no has no
                        // listener and only closes the dialog.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.edit_blog_leave_confirm_no, null).show();
        return true;
    }
}
