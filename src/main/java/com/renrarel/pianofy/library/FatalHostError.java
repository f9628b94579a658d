/*
 * An unchecked exception, so callers need not declare it, carrying a message and optionally a
 * cause.
 */
package com.renrarel.pianofy.library;

public class FatalHostError extends RuntimeException {

    public FatalHostError(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalHostError(String message) {
        super(message);
    }
}
