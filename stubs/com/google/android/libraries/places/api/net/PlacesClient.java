// Stand-in for the Places SDK's PlacesClient (see Places): predictions are the given places whose
// name or address contains the query, ignoring case; fetchPlace finds a place by its id.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    class Impl implements PlacesClient {
        private final String mDataFile;

        public Impl(String dataFile) {
            mDataFile = dataFile;
        }

        private List<Place> places() throws ApiException {
            if (mDataFile == null) {
                // Missing or unreadable place data fails as NETWORK_ERROR, as if the Places
                // service could not be reached.
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "no place data"));
            }
            try (Reader reader = new FileReader(mDataFile)) {
                return Arrays.asList(new Gson().fromJson(reader, Place[].class));
            } catch (IOException e) {
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            }
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            try {
                String query = request.getQuery().toLowerCase(Locale.ROOT);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Place place : places()) {
                    // A plain substring test on name or address with no ranking; predictions keep
                    // the order of the data file.
                    if (place.getName().toLowerCase(Locale.ROOT).contains(query)
                            || place.getAddress().toLowerCase(Locale.ROOT).contains(query)) {
                        predictions.add(new AutocompletePrediction(place));
                    }
                }
                // The task is already complete when returned, where the Places SDK's completes
                // later, after its network call.
                return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
            } catch (ApiException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            try {
                for (Place place : places()) {
                    if (place.getId().equals(request.getPlaceId())) {
                        return Tasks.forResult(new FetchPlaceResponse(place));
                    }
                }
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND")));
            } catch (ApiException e) {
                return Tasks.forException(e);
            }
        }
    }
}
