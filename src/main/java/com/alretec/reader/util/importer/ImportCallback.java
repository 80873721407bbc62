/*
 * Receives an importer's start, per-book error or success, and final finish calls.
 */
package com.alretec.reader.util.importer;

public interface ImportCallback {
    void error(String str);

    void finish(boolean z);

    void start();

    void success();
}
