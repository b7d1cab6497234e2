/*
 * Blocking first-in-first-out queue of NetworkTask objects. startThreads acts only in the
 * destroyed state, which is also the initial state: it clears the queue and starts one
 * NetworkThread per slot. putTask and getTask synchronize on the queue, so getTask waits while it
 * is empty. Once the queue is destroyed and empty, getTask throws ThreadClosedException; tasks
 * kept by destroy(false) still drain first.
 */
package com.daldavel.derbyday.network;

import java.util.Vector;

	public class NetworkTaskQueue {
		 private Vector<NetworkTask> queue = new Vector<NetworkTask>();
		    private NetworkThread[] thread;
		    private boolean destroyed = true;
		    private int putTaskCount = 0;
		    private int getTaskCount = 0;


		    public NetworkTaskQueue(int threadCount) {
		        thread = new NetworkThread[threadCount];
		    }

		    public void startThreads () {
		        if (destroyed) {
		            destroyed = false;
		            int count = 0;
		            queue.clear();

		            for (NetworkThread t : thread) {
		                // Each thread receives this queue and a name such as "1th Thread".
		                new NetworkThread(this, (++count) + "th Thread").start();
		            }
		        }
		    }

		    public boolean isEmpty() {
		        return queue.isEmpty();
		    }

		    public synchronized void putTask(NetworkTask r) {

		        queue.add(r);

		        notifyAll();
		    }

		    public synchronized NetworkTask getTask() throws ThreadClosedException {

		        // Interrupts are swallowed, so only a new task or destroy ends the wait.
		        while (queue.isEmpty()) {
		            if (destroyed) {
		                throw new ThreadClosedException();
		            }
		            try {
		                wait();
		            } catch (InterruptedException e) {  }
		        }

		        // Index 0 is the oldest task, giving arrival order.
		        NetworkTask r = queue.remove(0);
		        return r;
		    }

		    /**
		     * Repeated calls do nothing; notifyAll wakes waiting getTask callers so they see the
		     * flag.
		     */
		    public synchronized void destroy(boolean clearQueue) {
		        if (!destroyed ) {
		            if (clearQueue) {
		                queue.clear();
		            }
		            destroyed = true;
		            notifyAll();
		        }
		    }


		}
