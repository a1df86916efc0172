package com.quatelin.models;

/**
 * A reader's comment on a blog post.
 */
public class BlogCommentModel extends AbstractModel {
}
