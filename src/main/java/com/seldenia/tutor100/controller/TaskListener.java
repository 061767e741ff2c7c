/*
 * Callback through which a finished Task is handed back to its requester.
 */
package com.seldenia.tutor100.controller;

public interface TaskListener {
    void onTaskResult(Task task);
}
