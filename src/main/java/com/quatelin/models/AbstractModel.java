package com.quatelin.models;

/**
 * Base of the server's models: each has a string id, filled from the "id" field of its JSON.
 */
public abstract class AbstractModel {
    private String id;

    public String getId() {
        return id;
    }
}
