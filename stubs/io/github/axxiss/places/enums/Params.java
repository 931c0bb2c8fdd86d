/*
 * Stand-in for the places client library's Params: the request parameter names it uses.
 */
package io.github.axxiss.places.enums;

public enum Params {
    NAME("name");

    public String mValue;

    Params(String value) {
        mValue = value;
    }
}
