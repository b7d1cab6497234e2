/*
 * Loops on the queue it was built with and executes each task the queue hands out. A
 * ThreadClosedException from getTask or execute leaves the loop and quietly ends the thread.
 */
package com.daldavel.derbyday.network;

/**
 * A worker of NetworkTaskQueue: runs its tasks one after another until the queue is destroyed.
 */
public class NetworkThread extends Thread {

	private NetworkTaskQueue queue;

	public NetworkThread(NetworkTaskQueue queue, String name) {
		super(name);
		this.queue = queue;
	}

	public void run() {
		try {
			while (true) {
				queue.getTask().execute();
			}
		} catch (ThreadClosedException e) {
		}
	}
}
