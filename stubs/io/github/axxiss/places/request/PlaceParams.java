/*
 * Stand-in for the places client library's PlaceParams: a request to the places web service,
 * its kind in mUrl ("nearbysearch", "search", "details") and its query parameters.
 */
package io.github.axxiss.places.request;

import io.github.axxiss.places.enums.PlaceType;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlaceParams {
    public String mUrl;
    final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public PlaceParams put(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public PlaceParams setLocation(double lat, double lng) {
        return put("location", lat + "," + lng);
    }

    public PlaceParams setRadius(int radius) {
        return put("radius", String.valueOf(radius));
    }

    public PlaceParams setTypes(PlaceType[] types) {
        StringBuilder joined = new StringBuilder();
        for (PlaceType type : types) {
            joined.append(joined.length() == 0 ? "" : "|").append(type.mValue);
        }
        return put("types", joined.toString());
    }
}
