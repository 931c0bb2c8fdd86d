/*
 * Stand-in for the places client library's LikeStatus: what the user thinks of a saved place,
 * with the text that is stored for it.
 */
package io.github.axxiss.places.enums;

public enum LikeStatus {
    LIKED("liked"),
    DISLIKED("disliked"),
    FORLATER("forlater"),
    NA("na");

    public String mValue;

    LikeStatus(String value) {
        mValue = value;
    }

    /** The constant stored as value; NA for null or an unknown value. */
    public static LikeStatus getEnum(String value) {
        for (LikeStatus status : values()) {
            if (status.mValue.equals(value)) {
                return status;
            }
        }
        return NA;
    }
}
