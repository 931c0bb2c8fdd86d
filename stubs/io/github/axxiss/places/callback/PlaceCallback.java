/*
 * Stand-in for the places client library's PlaceCallback: told the outcome of a request.
 */
package io.github.axxiss.places.callback;

import io.github.axxiss.places.Response;

public abstract class PlaceCallback {
    public abstract void onSuccess(Response response);

    public abstract void onException(Exception ex);
}
