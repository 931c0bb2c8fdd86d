/*
 * Stand-in for the places client library's PlaceDetails: a details request for one place.
 */
package io.github.axxiss.places.request;

public class PlaceDetails extends PlaceParams {
    public static PlaceDetails detailRequest(String reference) {
        PlaceDetails details = new PlaceDetails();
        details.mUrl = "details";
        details.put("reference", reference);
        return details;
    }
}
