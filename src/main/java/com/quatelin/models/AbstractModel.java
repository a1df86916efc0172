/*
 * Holds only the id. Subclasses add their own fields and parcelling, reading and writing the id
 * through getId and setId.
 */
package com.quatelin.models;

/**
 * Base of the server's models: each has a string id, filled from the "id" field of its JSON.
 */
public abstract class AbstractModel {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Models compare as equal unless a subclass orders them. */
    public int compareTo(Object object) {
        return 0;
    }
}
