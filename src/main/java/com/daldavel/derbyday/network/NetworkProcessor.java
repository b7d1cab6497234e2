/*
 * Process-wide singleton that wraps each request in a numbered NetworkTask and queues it on a
 * NetworkTaskQueue with one worker slot. The constructor starts the queue; a focus event destroys
 * it, and the next newNetworkPacket call restarts it before queuing.
 */
package com.daldavel.derbyday.network;

public class NetworkProcessor {
	
	private static NetworkProcessor processer = new NetworkProcessor(); 
	private final int 	THREAD_MAX 				= 1;
	private NetworkTaskQueue queue;
	private int 		nCurrentPacketNumber 	= 0;
	private boolean 	blnRunningThread		= false;
	
	public static NetworkProcessor getInstance () { return processer; }
	
	private NetworkProcessor () { 	start(); }
	
	public void start() {
		queue = new NetworkTaskQueue(THREAD_MAX);
		queue.startThreads();
		blnRunningThread = true;
	}
	
	public void putTask (NetworkTask task) { queue.putTask(task); }

	/**
	 * Acts only on true while running: the queue is destroyed with pending tasks dropped, and the
	 * cleared flag makes newNetworkPacket call start again.
	 */
	public void GameFoucusEventForNetworkProcessor(boolean GameFocus) {
		if (GameFocus) {
			if (blnRunningThread) {
				NetworkProcessor.getInstance().destroy(true);
				blnRunningThread = false;
			}
		}
	}
	
	public void destroy (boolean clearQueue) { 		
		queue.destroy(clearQueue);
		queue = null;
	}
	
	public void newNetworkPacket (String strURL, String strDATA, int nTimeOut, int nKeyValue, boolean cyper) {
		NetworkProcessor processor = NetworkProcessor.getInstance();
		
		if (processor.blnRunningThread == false) {
			processor.start();
		}
		
		// The counter is never reset, so names run "1th Task", "2th Task" and onward across
		// restarts.
		NetworkTask task = new NetworkTask( 	(++nCurrentPacketNumber) +"th Task", strURL, strDATA, nTimeOut, nKeyValue, cyper );
		processor.putTask(task);
	}
	
}
