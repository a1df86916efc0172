// Stand-in for the Places SDK's FindAutocompletePredictionsRequest (see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public class FindAutocompletePredictionsRequest {
    private final String mQuery;

    private FindAutocompletePredictionsRequest(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String mQuery;

        /**
         * Location bias, countries and session token are dropped here, so they never narrow or
         * rank the predictions.
         */
        public Builder setLocationBias(RectangularBounds bounds) {
            return this;
        }

        public Builder setCountries(String... countries) {
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(mQuery);
        }
    }
}
