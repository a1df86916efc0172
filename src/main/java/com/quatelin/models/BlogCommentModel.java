/*
 * Has getters only, so its fields can be filled only by reflection such as Gson's. A field missing
 * from the JSON leaves message and user null and created 0.
 */
package com.quatelin.models;

/**
 * A reader's comment on a blog post: its words, its writer and when it was written (seconds).
 */
public class BlogCommentModel extends AbstractModel {
    private String message;
    private UserInfoModel user;
    private long created;

    public String getMessage() {
        return message;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public long getCreated() {
        return created;
    }
}
