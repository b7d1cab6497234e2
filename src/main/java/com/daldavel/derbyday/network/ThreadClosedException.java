/*
 * Checked signal from NetworkTaskQueue.getTask once destroyed and empty.
 */
package com.daldavel.derbyday.network;

public class ThreadClosedException extends Exception {
    public ThreadClosedException() {
        super();
    }
}
