// Stand-in for the Places SDK's AutocompleteSessionToken (see Places).
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public class AutocompleteSessionToken {
    private final String mToken = UUID.randomUUID().toString();

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
