package com.quatelin.models;

/**
 * A blog post as the server sends it, for example in a push message's target_blog_obj.
 */
public class BlogPostModel extends AbstractModel {
    private String title;

    public String getTitle() {
        return title;
    }
}
