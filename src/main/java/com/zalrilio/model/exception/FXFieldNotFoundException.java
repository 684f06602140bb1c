package com.zalrilio.model.exception;

/**
 * Custom exception class for retrieving rowset field that does not exist
 */
@SuppressWarnings("ALL")
public class FXFieldNotFoundException extends Exception {

    /**
     * Thrown when a requested rowset field does not exist.
     */
    public FXFieldNotFoundException(String s) {
        super(s);
    }
}
