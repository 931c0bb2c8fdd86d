/*
 * Stand-in for the places client library's Place: one place as the places web service describes
 * it, with the fields that the app keeps for a saved place (like status, comment, timestamps in
 * epoch seconds).
 */
package io.github.axxiss.places.model;

import io.github.axxiss.places.enums.LikeStatus;

import java.io.Serializable;

public class Place implements Serializable {
    public String id;
    public String reference;
    public String name;
    public String vicinity;
    public String formatted_address;
    public String formatted_phone_number;
    public String international_phone_number;
    public String website;
    public double rating;
    public String[] types = new String[0];
    public Geometry geometry = new Geometry();
    public LikeStatus likestatus = LikeStatus.NA;
    public String comment;
    public boolean details_retrieved;
    public long first_saved_timestamp;
    public long last_saved_timestamp;
    public long last_cached_timestamp;

    public LikeStatus getLikeStatus() {
        return likestatus == null ? LikeStatus.NA : likestatus;
    }

    public static class Geometry implements Serializable {
        public Location location = new Location();
    }

    public static class Location implements Serializable {
        public double lat;
        public double lng;
    }
}
