/*
 * Tests BlogWriteActivity's preview and leaving. write builds the screen and fills its title and
 * text fields. The preview menu shows those texts in a fragment tagged PREVIEW_BLOG, and Up
 * removes that fragment with the editor text kept. Back with text in either field asks before
 * leaving; back with both fields empty finishes at once.
 */
package com.quatelin.taipeifoodblogs;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BlogWriteActivity: writing, the preview and Up from it, and leaving with or without text. */
public class BlogWriteActivityTest extends AppTestBase {

    private static BlogWriteActivity write(String title, String text) throws Exception {
        BlogWriteActivity activity = Robolectric.buildActivity(BlogWriteActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_blog_title)).setText(title);
        ((EditText) activity.findViewById(R.id.edit_blog_text)).setText(text);
        return activity;
    }

    @Test
    public void thePreviewShowsWhatWasWrittenAndUpReturnsToTheEditor() throws Exception {
        BlogWriteActivity activity = write("Night market", "Oyster omelette");
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_preview));
        settle();
        assertEquals("Night market", ((TextView) activity.findViewById(R.id.blog_title)).getText().toString());
        assertEquals("Oyster omelette", ((TextView) activity.findViewById(R.id.preview_text)).getText().toString());
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PREVIEW_BLOG"));
        assertEquals("Oyster omelette", ((EditText) activity.findViewById(R.id.edit_blog_text)).getText().toString());
    }

    @Test
    public void leavingWithTextAsksFirstAndWithoutLeavesAtOnce() throws Exception {
        // A title alone counts as text, so leaving has to ask.
        BlogWriteActivity activity = write("Night market", "");
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the post?", shadowOf(ask).getTitle().toString());
        // The negative button keeps the screen open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());

        BlogWriteActivity empty = write("", "");
        empty.onBackPressed();
        // No dialog is shown; the screen finishes on the first back press.
        assertTrue(empty.isFinishing());
    }
}
