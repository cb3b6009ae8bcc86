/*
 * A checked exception that carries only a message and no cause.
 */
package com.valdanor.exception;

public class TrackException extends Exception {

    public TrackException(String message) {
        super(message);
    }
}
