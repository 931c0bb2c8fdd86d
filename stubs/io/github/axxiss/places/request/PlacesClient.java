/*
 * Stand-in for the places client library and the places web service behind it. The places are
 * read with Gson from a JSON file in the service's own shape ({"html_attributions": [...],
 * "results": [...]}), at the path in the system property places.data (default
 * stubs/places.json), and each request is answered from them on the calling thread.
 */
package io.github.axxiss.places.request;

import android.location.Location;

import com.google.gson.Gson;

import io.github.axxiss.places.Response;
import io.github.axxiss.places.callback.PlaceCallback;
import io.github.axxiss.places.model.Place;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlacesClient {
    private static final int MAX_RESULTS = 20;

    private PlacesClient() {
    }

    public static void sendRequest(PlaceParams params, PlaceCallback callback) {
        Response answer;
        try {
            answer = answer(params, read());
        } catch (Exception ex) {
            callback.onException(ex);
            return;
        }
        callback.onSuccess(answer);
    }

    private static Response read() throws Exception {
        try (Reader reader = new FileReader(System.getProperty("places.data", "stubs/places.json"))) {
            Response data = new Gson().fromJson(reader, Response.class);
            if (data == null || data.results == null) {
                throw new IllegalStateException("no results in the places file");
            }
            return data;
        }
    }

    private static Response answer(PlaceParams params, Response data) {
        if ("details".equals(params.mUrl)) {
            for (Place place : data.results) {
                if (place.reference != null && place.reference.equals(params.mParams.get("reference"))) {
                    Response response = new Response();
                    response.result = place;
                    response.html_attributions = data.html_attributions;
                    return response;
                }
            }
            throw new IllegalArgumentException("no place has the reference " + params.mParams.get("reference"));
        }
        boolean search = "search".equals(params.mUrl);
        if (!search && !"nearbysearch".equals(params.mUrl)) {
            throw new IllegalArgumentException("unknown request " + params.mUrl);
        }
        String location = params.mParams.get("location");
        // A nearby search with no radius gets here and matches at any distance, unlike the places
        // web service, which rejects a nearby search without a radius unless it ranks by distance.
        if (location == null && !search) {
            throw new IllegalArgumentException("a nearby search needs a location");
        }
        String name = search ? params.mParams.get("name") : null;
        name = name == null ? "" : name.replace("\"", "").toLowerCase();
        String types = params.mParams.get("types");
        List<String> wanted = types == null ? null : Arrays.asList(types.split("\\|"));
        // With no radius sent, no place is too far.
        int radius = Integer.parseInt(params.mParams.getOrDefault("radius", String.valueOf(Integer.MAX_VALUE)));

        List<Place> found = new ArrayList<Place>();
        for (Place place : data.results) {
            if ((wanted == null || !Collections.disjoint(wanted, Arrays.asList(place.types)))
                    && place.name != null && place.name.toLowerCase().contains(name)
                    && distance(location, place) <= radius) {
                found.add(place);
            }
        }
        // Nearest first, unlike the places web service, whose nearby search ranks by prominence
        // unless asked to rank by distance.
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Float.compare(distance(location, a), distance(location, b));
            }
        });
        Response response = new Response();
        // Anything past the first 20 is dropped and no next_page_token is given, unlike the places
        // web service, which hands out further pages through that token.
        response.results = found.subList(0, Math.min(MAX_RESULTS, found.size())).toArray(new Place[0]);
        response.html_attributions = data.html_attributions;
        return response;
    }

    /** Metres from the "lat,lng" location to the place; 0 when no location was given. */
    private static float distance(String location, Place place) {
        if (location == null) {
            return 0;
        }
        String[] latLng = location.split(",");
        float[] result = new float[1];
        Location.distanceBetween(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
                place.geometry.location.lat, place.geometry.location.lng, result);
        return result[0];
    }
}
