// Stand-in for the Places SDK's AutocompleteSessionToken (see Places).
package com.google.android.libraries.places.api.model;

public class AutocompleteSessionToken {
    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
