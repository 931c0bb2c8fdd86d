/*
 * Stand-in for the places client library's Response: the places web service's answer, read
 * from JSON by PlacesClient.
 */
package io.github.axxiss.places;

import io.github.axxiss.places.model.Place;

public class Response {
    public Place[] results = new Place[0];
    public Place result;
    public String[] html_attributions = new String[0];
}
