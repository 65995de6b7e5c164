/*
 * Looks up places matching the fixed query "mosque" in France near a given point using the Places
 * SDK, and reports what it finds only through the log. find builds a square box of 0.08 degrees on
 * each side of the centre and uses it as the location bias for one autocomplete request. It then
 * sends one place-details request per returned prediction to get its coordinates and address. All
 * of this work is asynchronous: find returns before any callback runs, and nothing is returned to
 * the caller. distanceBetweenLocation is a standalone great-circle distance, used here only to log
 * the box's size.
 */
package fr.ixvetia.apps.android.fragments;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

public class NearByPlace {
    private static final String TAG = "PLACES SDK";
    private static final String API_KEY = "";

    public static void find(Context context, LatLng center){
        // The offset is in degrees, so the box spans 0.16 degrees of latitude, about 17.8 km north
        // to south, while its east-west width in km shrinks with the cosine of the latitude.
        float degreeOffset = 0.08f;
        LatLng sw = new LatLng(center.latitude-degreeOffset, center.longitude-degreeOffset);
        LatLng ne = new LatLng(center.latitude+degreeOffset, center.longitude+degreeOffset);

        // These log the box diagonal and the two half-diagonals to check its size; the centre is
        // the midpoint in degrees, so the last two values come out close to half the first.
        Log.e(TAG, "distanceBetweenLocation "+distanceBetweenLocation(sw, ne));
        Log.e(TAG, "distanceBetweenLocation "+distanceBetweenLocation(sw, center));
        Log.e(TAG, "distanceBetweenLocation "+distanceBetweenLocation(center, ne));

        // Initialization and a fresh client happen on every call, before any request; the same
        // client serves the prediction request and every place fetch.
        Places.initialize(context, API_KEY);
        PlacesClient placesClient = Places.createClient(context);

        // Only these two fields are requested in each place fetch below.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS);

        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Define a request object to hold the request parameters.
        RectangularBounds orientationBox = RectangularBounds.newInstance(sw, ne);

        // The box only biases results toward it rather than restricting them, while setCountry
        // limits results to the "fr" region.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("fr")
                .setLocationBias(orientationBox)
                .setSessionToken(token)
                .setQuery("mosque")
                .build();

        Task<FindAutocompletePredictionsResponse> predRequest = placesClient.findAutocompletePredictions(request);

        predRequest.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                // Each prediction starts its own fetchPlace call, so N predictions lead to N
                // independent requests whose callbacks may finish in any order.
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    Log.e(TAG, prediction.getPlaceId());
                    Log.e(TAG, prediction.getPrimaryText(null).toString());
                    Log.e(TAG, prediction.getSecondaryText(null).toString());
                    Log.e(TAG, prediction.getFullText(null).toString());
                    for(Place.Type type :prediction.getPlaceTypes()){
                        Log.e(TAG, type.name());
                        Log.e(TAG, type.toString());
                    }
                    Log.e(TAG, prediction.a());
                    Log.e(TAG, prediction.b());
                    Log.e(TAG, prediction.c());
                    Log.e(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++");

                    final FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(prediction.getPlaceId(), placeFields).build();
                    placesClient.fetchPlace(placeRequest).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                        @Override
                        public void onSuccess(FetchPlaceResponse response) {
                            Place place = response.getPlace();
                            Log.e(TAG, "Place found: " + place.getName());
                            Log.e(TAG, "Place found: " + place.getLatLng().toString());
                            Log.e(TAG, "Place found: " + place.getAddress());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Only ApiException failures are logged; any other exception type is
                            // dropped without output.
                            if (exception instanceof ApiException) {
                                ApiException apiException = (ApiException) exception;
                                int statusCode = apiException.getStatusCode();
                                Log.e(TAG, "Place not found: " + exception.getMessage());
                            }
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // As with the fetch failures, only ApiException is logged, here by its status
                // code.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    Log.e(TAG, "Place not found: " + apiException.getStatusCode());
                }
            }
        });
    }

    /**
     * Haversine formula on a sphere of radius 6371 km, returning kilometres as a float. For
     * example, two points differing only by 0.08 degrees of latitude give latDistance ≈ 0.0013963
     * rad, a ≈ 4.87e-7, c ≈ 0.0013963 and a result of about 8.9 km.
     */
    public static float distanceBetweenLocation(LatLng from, LatLng to) {
        double lat1 = from.latitude,
                lon1 = from.longitude,
                lat2 = to.latitude,
                lon2 = to.longitude;

        final int R = 6371; // Radius of the earth in kilometers

        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return (float) (R * c);
    }
}
