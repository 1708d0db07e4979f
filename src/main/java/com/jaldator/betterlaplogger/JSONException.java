package com.jaldator.betterlaplogger;

/**
 * Thrown when JSON text is malformed or a value is missing or of the wrong kind. Unchecked, so
 * callers may let it pass without declaring it.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }
}
