/*
 * Nested enum naming the six lifecycle states a download task can report.
 */
package com.alneria.download;

public interface TaskStatusHolder {

    enum TaskStatus {
        Error, Success, Wait, Running, Cancel, Start
    }
}
