// Stand-in for the Places SDK's AutocompletePrediction (see Places): the place's name and address.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final Place mPlace;

    public AutocompletePrediction(Place place) {
        mPlace = place;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        // matchStyle is ignored here, so no matched text is styled, unlike the Places SDK.
        return new SpannableString(mPlace.getName());
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(mPlace.getAddress());
    }

    public String getPlaceId() {
        return mPlace.getId();
    }
}
