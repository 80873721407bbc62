package com.pelvivia.service;

/**
 * Told of an uncaught exception (top activity and stack trace) before CrashHandler saves it.
 */
public interface ICrashHandler {

    /**
     * errorTrace holds the top activity and the stack trace as one text.
     */
    void uncaughtException(String errorTrace);
}
