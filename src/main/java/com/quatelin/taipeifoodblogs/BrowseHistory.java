/*
 * Keeps opened posts as a JSON array in the default preferences, newest first and at most 100. get
 * parses the stored array and gives an empty list when nothing is stored. add removes every post
 * with the same id, puts the new one first and writes back the first 100.
 */
package com.quatelin.taipeifoodblogs;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.quatelin.framework.GsonProvider;
import com.quatelin.models.BlogPostModel;
import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts the user has opened, newest first, kept on the device; a post opened again moves to
 * the top.
 */
public class BrowseHistory {
    private static final String KEY = "browse_history";
    private static final int MAX_POSTS = 100;

    public static List<BlogPostModel> get() {
        List<BlogPostModel> posts = GsonProvider.getGson().fromJson(SpHelper.getDefaultSp().getString(KEY, "[]"),
                new TypeToken<ArrayList<BlogPostModel>>() { }.getType());
        return posts;
    }

    public static void add(BlogPostModel post) {
        List<BlogPostModel> posts = get();
        // Walks backward so that a removal does not shift an entry not yet checked; every copy
        // with the id goes.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).getId().equals(post.getId())) {
                posts.remove(i);
            }
        }
        posts.add(0, post);
        SharedPreferences.Editor editor = SpHelper.getDefaultSp().edit();
        // With 100 stored, a new post makes 101 and the oldest is dropped; a post already stored
        // stays at 100 and only moves to the top.
        editor.putString(KEY, GsonProvider.getGson().toJson(posts.subList(0, Math.min(posts.size(), MAX_POSTS)))).apply();
    }
}
