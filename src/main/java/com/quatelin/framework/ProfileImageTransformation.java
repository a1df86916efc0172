/*
 * Adds nothing to CircleTransform; its key is the same, so both share Picasso's cached results.
 */
package com.quatelin.framework;

/**
 * A profile picture's crop: the same circle as CircleTransform.
 */
public class ProfileImageTransformation extends CircleTransform {
    public ProfileImageTransformation(boolean bordered) {
        super(bordered);
    }
}
